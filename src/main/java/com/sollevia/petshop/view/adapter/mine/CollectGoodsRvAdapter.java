/*
 * Shows favourited goods in the recommend-list row layout. For each row, convert strikes through
 * the original price, loads the goods image and fills in the name, type name and both prices, with
 * the original price prefixed by 原价￥ and the current one by ￥.
 */
package com.sollevia.petshop.view.adapter.mine;

import android.graphics.Paint;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.CollectGoodsBean;
import com.sollevia.petshop.utils.GlideUtils;

import java.util.List;

/**
 * 收藏商品适配器
 */
public class CollectGoodsRvAdapter extends BaseQuickAdapter<CollectGoodsBean.RecordsBean, BaseViewHolder> {
    public CollectGoodsRvAdapter(@Nullable List<CollectGoodsBean.RecordsBean> data) {
        super(R.layout.rv_item_first_recommend, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CollectGoodsBean.RecordsBean item) {
        TextView textOldPrice = helper.findView(R.id.text_old_price);
        // setFlags replaces the paint's whole flag set with the strike-through flag alone; it runs
        // on every bind because rows are recycled.
        textOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        GlideUtils.loadErrorImage(helper.itemView.getContext(), item.getGoodsImg(), helper.findView(R.id.imageView));
        helper.setText(2131297466, item.getGoodsName());
        helper.setText(2131297469, item.getGoodsTypeName());
        helper.setText(R.id.text_old_price, "原价￥" + item.getOriginalPrice());
        helper.setText(R.id.text_price, "￥" + item.getCurrentPrice());
    }
}
