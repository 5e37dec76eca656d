/*
 * Binds a group-buy item to a row with its image, category, name and group price, loading the
 * image through GlideUtils.loadErrorImage.
 */
package com.sollevia.petshop.view.adapter.first;


import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.SecKillListBean;
import com.sollevia.petshop.utils.GlideUtils;

import java.util.List;

public class GroupBookingRvAdapter extends BaseQuickAdapter<SecKillListBean.ActivityGoodsListBean, BaseViewHolder> {

    public GroupBookingRvAdapter(List<SecKillListBean.ActivityGoodsListBean> activityGoodsListBeans) {
        super(R.layout.rv_item_group_booking, activityGoodsListBeans);
    }

    @Override
    protected void convert(BaseViewHolder holder, SecKillListBean.ActivityGoodsListBean activityGoodsListBean) {
        GlideUtils.loadErrorImage(holder.itemView.getContext(),activityGoodsListBean.getGoodsImg(),holder.findView(R.id.image_goods));
        holder.setText(R.id.text_type_goods,activityGoodsListBean.getGoodsTypeName());
        // Only the group-buy price is shown, after the yuan sign. This row has no original price
        // and no discount.
        holder.setText(R.id.text_price,"￥"+activityGoodsListBean.getGroupBuyPrice());
        holder.setText(R.id.text_title,activityGoodsListBean.getName());
    }
}
