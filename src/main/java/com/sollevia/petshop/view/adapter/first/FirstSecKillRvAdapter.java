/*
 * Binds a flash-sale item to a tile by loading its image with Glide and showing its name and
 * flash-sale price.
 */
package com.sollevia.petshop.view.adapter.first;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.app.GlideApp;
import com.sollevia.petshop.bean.SecKillBean;

import java.util.List;
import java.util.Objects;

public class FirstSecKillRvAdapter extends BaseQuickAdapter<SecKillBean, BaseViewHolder> {

    public FirstSecKillRvAdapter(List<SecKillBean> secKillBeans) {
        super(R.layout.rv_item_first_seckill, secKillBeans);
    }

    @Override
    protected void convert(BaseViewHolder holder, SecKillBean bean) {
        // requireNonNull throws at once if the layout has no ImageView with this id.
        GlideApp.with(holder.itemView.getContext()).load(bean.getGoodsImg()).into(Objects.requireNonNull((ImageView) holder.findView(R.id.imageView)));
        holder.setText(R.id.text_title,bean.getName());
        // Adding an empty string turns the price into text, so the CharSequence form of setText is
        // the one used.
        holder.setText(R.id.text_price,bean.getSecKillPrice()+"");
    }
}
