/*
 * Binds each activity goods entry, the same type SecKillRvAdapter uses, into the share-clock row:
 * the image into image_tag, a crossed-out original price, the type tag and the name.
 */
package com.sollevia.petshop.view.adapter.first;

import android.graphics.Paint;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.SecKillListBean;
import com.sollevia.petshop.utils.GlideUtils;

import java.util.List;

public class ShareClockRvAdapter extends BaseQuickAdapter<SecKillListBean.ActivityGoodsListBean, BaseViewHolder> {
    public ShareClockRvAdapter(List<SecKillListBean.ActivityGoodsListBean> data) {
        super(R.layout.rv_item_share_clock, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SecKillListBean.ActivityGoodsListBean item) {
        TextView textPrice = helper.findView(R.id.text_original_price);
        // Strike-through is applied again on each bind because row views are recycled.
        textPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        GlideUtils.loadErrorImage(helper.itemView.getContext(), item.getGoodsImg(), helper.findView(R.id.image_tag));

        // The original price is prefixed with 原价￥, so 99 shows as 原价￥99.
        helper.setText(R.id.text_original_price, "原价￥" + item.getOriginalPrice());
        helper.setText(R.id.text_tag, item.getGoodsTypeName());
        helper.setText(R.id.text_title, item.getName());

    }
}
