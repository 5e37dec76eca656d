/*
 * Shows favourited services in the search-service row layout, using the same record type as
 * favourited goods. convert loads the image and fills in the name, store name, distance and
 * current price.
 */
package com.sollevia.petshop.view.adapter.mine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.CollectGoodsBean;
import com.sollevia.petshop.utils.GlideUtils;

import java.util.List;

/**
 * 收藏服务适配器
 */
public class CollectServeRvAdapter extends BaseQuickAdapter<CollectGoodsBean.RecordsBean, BaseViewHolder> {
    public CollectServeRvAdapter(@Nullable List<CollectGoodsBean.RecordsBean> data) {
        super(R.layout.rv_item_search_serve, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CollectGoodsBean.RecordsBean item) {
        GlideUtils.loadErrorImage(helper.itemView.getContext(), item.getGoodsImg(), helper.findView(R.id.imageView));
        helper.setText(2131297426, item.getGoodsName());
        helper.setText(2131297458, item.getStoreName());
        // The distance is shown as given with km appended, so a value of 2.5 reads 距离2.5km; no
        // unit conversion happens here.
        helper.setText(R.id.text_distance, "距离" + item.getDistance() + "km");
        helper.setText(R.id.text_price, item.getCurrentPrice() + "");
    }
}
