/*
 * Binds each service search record into the same row layout as PetCareRvAdapter, filling the goods
 * image, name, store name, distance and price the same way.
 */
package com.sollevia.petshop.view.adapter.first;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.ServeListBean;
import com.sollevia.petshop.utils.GlideUtils;

import java.util.List;

public class SearchServeRvAdapter extends BaseQuickAdapter<ServeListBean.RecordsBean, BaseViewHolder> {
    public SearchServeRvAdapter(List<ServeListBean.RecordsBean> data) {
        super(R.layout.rv_item_search_serve, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ServeListBean.RecordsBean item) {
        GlideUtils.loadErrorImage(helper.itemView.getContext(), item.getGoodsImg(), helper.findView(R.id.imageView));


        helper.setText(R.id.text_name, item.getName());
        helper.setText(R.id.text_shop_name, item.getStoreName());
        // A distance of 3 shows as 距离3km; the value is printed as it comes, with no rounding.
        helper.setText(R.id.text_distance, "距离" + item.getDistance() + "km");
        // The price goes through string concatenation, so setText receives text.
        helper.setText(R.id.text_price, item.getPrice() + "");
    }
}
