/*
 * Shows favourited stores in the search-shop row layout. convert loads the store's head image,
 * fills in the name, address and distance, and shows the score both as text and on a StarBar.
 */
package com.sollevia.petshop.view.adapter.mine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.CollectShopBean;
import com.sollevia.petshop.utils.GlideUtils;
import com.sollevia.petshop.view.custom.StarBar;

import java.util.List;

/**
 * 收藏的门店适配器
 */
public class CollectShopRvAdapter extends BaseQuickAdapter<CollectShopBean.RecordsBean, BaseViewHolder> {
    public CollectShopRvAdapter(@Nullable List<CollectShopBean.RecordsBean> data) {
        super(R.layout.rv_item_search_shop, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CollectShopBean.RecordsBean item) {
        GlideUtils.loadErrorImage(helper.itemView.getContext(), item.getHeadImg(), helper.findView(R.id.imageView));
        helper.setText(2131297426, item.getName());
        helper.setText(2131297364, item.getAddress());
        helper.setText(R.id.text_distance, "距离" + item.getDistance() + "km");
        // The same score feeds both the text and the StarBar, so a score of 4 reads 4分 and is also
        // passed as 4 to setStarCount.
        helper.setText(2131297450, item.getScore() + "分");
        StarBar starBar = helper.findView(R.id.starBar);
        starBar.setStarCount(item.getScore());
    }
}
