/*
 * Binds each shop record into the shop search row: the head image, name, address and distance,
 * plus a score shown both as text and as filled stars.
 */
package com.sollevia.petshop.view.adapter.first;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.ShopListBean;
import com.sollevia.petshop.utils.GlideUtils;
import com.sollevia.petshop.view.custom.StarBar;

import java.util.List;

public class SearchShopRvAdapter extends BaseQuickAdapter<ShopListBean.RecordsBean, BaseViewHolder> {
    public SearchShopRvAdapter(List<ShopListBean.RecordsBean> data) {
        super(R.layout.rv_item_search_shop, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopListBean.RecordsBean item) {
        GlideUtils.loadErrorImage(helper.itemView.getContext(), item.getHeadImg(), helper.findView(R.id.imageView));


        helper.setText(R.id.text_name, item.getName());
        helper.setText(R.id.text_address, item.getAddress());
        // The distance is printed unrounded between the 距离 prefix and the km suffix.
        helper.setText(R.id.text_distance, "距离" + item.getDistance() + "km");
        helper.setText(R.id.text_score, item.getScore() + "分");
        StarBar starBar = helper.findView(R.id.star_bar);
        // intValue drops the fraction, so a score of 4.7 reads 4.7分 in the text but fills 4 stars.
        starBar.setStarCount(item.getScore().intValue());

    }

}
