/*
 * Binds each activity goods entry into the seckill row: the goods image into image_tag, a
 * crossed-out original price, the goods type tag, the seckill price and the name.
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

public class SecKillRvAdapter extends BaseQuickAdapter<SecKillListBean.ActivityGoodsListBean, BaseViewHolder> {
    public SecKillRvAdapter( List<SecKillListBean.ActivityGoodsListBean> data) {
        super(R.layout.rv_item_seckill, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SecKillListBean.ActivityGoodsListBean item) {
        TextView textPrice = helper.findView(R.id.text_original_price);
        // The strike-through flag is set again on every bind so the reused original-price view
        // always stays crossed out.
        textPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        GlideUtils.loadErrorImage(helper.itemView.getContext(), item.getGoodsImg(), helper.findView(R.id.image_tag));

        helper.setText(R.id.text_original_price, "原价￥" + item.getOriginalPrice());
        helper.setText(R.id.text_tag, item.getGoodsTypeName());
        // Here the seckill price gets only a ￥ prefix, while the original price line above adds
        // 原价￥.
        helper.setText(R.id.text_price, "￥" + item.getSecKillPrice());
        helper.setText(R.id.text_title, item.getName());

    }
}
