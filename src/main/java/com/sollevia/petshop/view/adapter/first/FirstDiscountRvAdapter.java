/*
 * Shows discounted goods as image tiles, each labelled with its discount in tenths and the 折 mark,
 * and never shows more than four tiles.
 */
package com.sollevia.petshop.view.adapter.first;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.app.GlideApp;
import com.sollevia.petshop.bean.DiscountBean;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;

public class FirstDiscountRvAdapter extends BaseQuickAdapter<DiscountBean,BaseViewHolder> {

    public FirstDiscountRvAdapter(List<DiscountBean> discountBeans) {
        super(R.layout.rv_item_first_discount,discountBeans);
    }

    @Override
    public int getItemCount() {
        // Caps the count at four. Ten beans draw only the first four and three beans draw all
        // three. The data list itself is left whole.
        return Math.min(super.getItemCount(), 4);
    }

    @Override
    protected void convert(BaseViewHolder holder, DiscountBean discountBean) {
        GlideApp.with(holder.itemView.getContext()).load(discountBean.getGoodsImg()).into(Objects.requireNonNull((ImageView) holder.findView(R.id.imageView)));
        // Tenths, to one place. A discount of 0.75 gives 7.5, which is shown as "7.5折".
        holder.setText(R.id.text_title, new DecimalFormat("0.#").format(discountBean.getDiscount()*10)+"折");
    }
}
