/*
 * Binds one cart item per row inside a store. The row shows the selection tick, image, name,
 * specification, current price and quantity.
 */
package com.sollevia.petshop.view.adapter.car;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.ShoppingCarListBean;
import com.sollevia.petshop.utils.GlideUtils;

import java.util.List;

/**
 * 购物车店铺内的商品列表
 */
public class ShoppingCarItemRvAdapter extends BaseQuickAdapter<ShoppingCarListBean.GoodsListBean, BaseViewHolder> {
    public ShoppingCarItemRvAdapter(List<ShoppingCarListBean.GoodsListBean> data) {
        super(R.layout.rv_item_shopping_car_item, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ShoppingCarListBean.GoodsListBean item) {
        // The tick follows the bean's selected flag on each bind, so changing the flag and
        // notifying the row is what updates it. This adapter attaches no click handling itself.
        helper.setImageResource(R.id.image_flag, item.isSelected() ? R.mipmap.icon_option_selected : R.mipmap.icon_option1);
        GlideUtils.loadErrorImage(helper.itemView.getContext(), item.getImg(), helper.findView(R.id.imageView));
        helper.setText(R.id.text_name, item.getName());
        helper.setText(R.id.text_size, "规格：" + item.getSpecification());
        helper.setText(R.id.text_price, "￥" + item.getCurrentPrice());
        helper.setText(R.id.text_num, "x" + item.getNum());
    }
}
