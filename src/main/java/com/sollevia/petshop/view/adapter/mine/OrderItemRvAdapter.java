/*
 * Binds one goods entry of an order-list record into the inner row layout that OrderRvAdapter's
 * nested list uses. It fills in the image, name, specification and price, and shows the quantity
 * as X followed by the number, so a quantity of 2 reads X2.
 */
package com.sollevia.petshop.view.adapter.mine;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.OrderListBean;
import com.sollevia.petshop.utils.GlideUtils;

import java.util.List;

/**
 * 订单Item适配器
 */
public class OrderItemRvAdapter extends BaseQuickAdapter<OrderListBean.RecordsBean.GoodsListBean, BaseViewHolder> {
    public OrderItemRvAdapter(List<OrderListBean.RecordsBean.GoodsListBean> data) {
        super(R.layout.rv_item_order_item, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, OrderListBean.RecordsBean.GoodsListBean item) {
        GlideUtils.loadErrorImage(helper.itemView.getContext(), item.getGoodsImg(), helper.findView(R.id.imageView));
        helper.setText(2131297466, item.getGoodsName());
        helper.setText(R.id.text_size, item.getSpecification());
        helper.setText(R.id.text_price, item.getPrice());
        helper.setText(R.id.text_num, "X"+item.getNumber());
    }
}
