/*
 * Binds a goods card for a list: the goods image through GlideUtils.loadErrorImage, the goods
 * name, and the current price with a yuan sign in front.
 */
package com.sollevia.petshop.view.adapter.channel;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.GraphicGoodsListBean;
import com.sollevia.petshop.utils.GlideUtils;

import java.util.List;

public class HisListRvAdapter extends BaseQuickAdapter<GraphicGoodsListBean, BaseViewHolder> {

    public HisListRvAdapter(List<GraphicGoodsListBean> data) {
        super(R.layout.rv_item_his_like, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, GraphicGoodsListBean item) {
        GlideUtils.loadErrorImage(helper.itemView.getContext(), item.getGoodsImg(), (ImageView) helper.findView(R.id.imageView));
        helper.setText(R.id.txt_content, item.getName());
        // The price is concatenated in its string form with no rounding or padding, so a value of
        // 12.5 shows as ￥12.5.
        helper.setText(R.id.txt_price, "￥" + item.getCurrentPrice());
    }
}
