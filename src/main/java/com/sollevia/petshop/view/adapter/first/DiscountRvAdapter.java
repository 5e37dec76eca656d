/*
 * Binds a sale item to a row with its image, category, name, struck-through original price, a
 * discounted price and the discount in tenths. The discounted price is not read from the bean. It
 * is worked out on the device from the original price text and the discount factor.
 */
package com.sollevia.petshop.view.adapter.first;

import android.graphics.Paint;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.SecKillListBean;
import com.sollevia.petshop.utils.GlideUtils;

import java.text.DecimalFormat;
import java.util.List;

public class DiscountRvAdapter extends BaseQuickAdapter<SecKillListBean.ActivityGoodsListBean, BaseViewHolder> {

    public DiscountRvAdapter(List<SecKillListBean.ActivityGoodsListBean> activityGoodsListBeans) {
        super(R.layout.rv_item_discount, activityGoodsListBeans);
    }

    @Override
    protected void convert(BaseViewHolder holder, SecKillListBean.ActivityGoodsListBean activityGoodsListBean) {
        TextView oldPriceView = holder.findView(R.id.text_old_price);
        // Draws a line through the original price.
        oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        GlideUtils.loadErrorImage(holder.itemView.getContext(),activityGoodsListBean.getGoodsImg(),holder.findView(R.id.image_goods));
        holder.setText(R.id.text_old_price,"原价￥"+activityGoodsListBean.getOriginalPrice());
        holder.setText(R.id.text_type_goods,activityGoodsListBean.getGoodsTypeName());
        // Double.parseDouble throws NumberFormatException if the original price text is not a
        // decimal number, and the bind stops there.
        double oldPrice = Double.parseDouble(activityGoodsListBean.getOriginalPrice());
        double newPrice = oldPrice * activityGoodsListBean.getDiscount();
        // Rounds to two decimals. A price of 9.99 at a discount of 0.5 gives 4.995, times 100 is
        // 499.5, Math.round gives 500, and the row shows ￥5.0.
        newPrice = Math.round(newPrice * 100) / 100.0;
        holder.setText(R.id.text_price,"￥"+newPrice);
        holder.setText(R.id.text_title,activityGoodsListBean.getName());
        // Tenths, to one place. A discount of 0.85 gives 8.5, which is shown as "8.5折", and 0.8 as "8折".
        holder.setText(R.id.text_discount,new DecimalFormat("0.#").format(activityGoodsListBean.getDiscount()*10)+"折");
    }
}
