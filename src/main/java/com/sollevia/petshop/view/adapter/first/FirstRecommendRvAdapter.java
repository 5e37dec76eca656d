/*
 * Binds a recommended item with its image, name, category, current price and struck-through
 * original price. Items with basis type 2 show a distance badge in place of the original price.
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

public class FirstRecommendRvAdapter extends BaseQuickAdapter<Record,BaseViewHolder> {
    public FirstRecommendRvAdapter(List<Record> recordList) {
        super(R.layout.rv_item_first_recommend,recordList);
    }

    @Override
    protected void convert(BaseViewHolder holder, Record record) {
        TextView oldPriceView = holder.findView(R.id.text_old_price);
        // Draws a line through the original price.
        oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        GlideUtils.loadErrorImage(holder.itemView.getContext(),record.getGoodsImg(),holder.findView(R.id.imageView));
        holder.setText(R.id.text_title,record.getName());
        holder.setText(R.id.text_type_goods,record.getGoodsTypeName());
        holder.setText(R.id.text_old_price,"原价￥"+record.getOriginalPrice());
        holder.setText(R.id.text_price,"￥"+record.getCurrentPrice());

        // Basis type 2 shows the distance, so a distance of 1.5 reads 距离1.5km, and hides the old
        // price. Every other value goes to the else branch.
        if (2 == record.getBasisType()){
            holder.setText(R.id.text_discount,"距离"+record.getDistance()+"km");
            holder.setVisible(R.id.layout_discount,true);
            holder.setGone(R.id.text_old_price,true);
        }else {
            // The old price shows and the distance is hidden again, because rows are recycled.
            holder.setVisible(R.id.text_old_price,true);
            holder.setGone(R.id.layout_discount,true);
        }
    }
}
