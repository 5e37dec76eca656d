/*
 * Binds each pet goods record into the pet search row: the goods image through
 * GlideUtils.loadErrorImage, the name, the goods type tag, a crossed-out original price and the
 * current price.
 */
package com.sollevia.petshop.view.adapter.first;

import android.graphics.Paint;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.Record;
import com.sollevia.petshop.utils.GlideUtils;

import java.util.List;

/**
 * 宠物搜索适配器
 */
public class SearchPetRvAdapter extends BaseQuickAdapter<Record, BaseViewHolder> {
    public SearchPetRvAdapter( List<Record> data) {
        super(R.layout.rv_item_search_pet, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Record item) {
        TextView textPrice = helper.findView(R.id.text_original_price);
        // Sets the paint flags to strike-through so a line is drawn through the original price;
        // this is done on every bind because the view is reused.
        textPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        GlideUtils.loadErrorImage(helper.itemView.getContext(), item.getGoodsImg(), helper.findView(R.id.imageView));

        helper.setText(R.id.text_title, item.getName());
        helper.setText(R.id.text_tag, item.getGoodsTypeName());
        helper.setText(R.id.text_original_price, "原价￥" + item.getOriginalPrice());
        helper.setText(R.id.text_price, item.getCurrentPrice() + "");
    }
}
