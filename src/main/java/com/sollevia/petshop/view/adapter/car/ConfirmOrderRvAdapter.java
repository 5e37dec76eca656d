/*
 * Lays out order confirmation one store per row. Each row nests that store's goods list and shows
 * freight, coupon choice and subtotal. The group flag from the protected constructor goes to the
 * nested adapter and stops the coupon text from being set. ConfirmGroupOrderRvAdapter passes its
 * own layout and flag through that constructor.
 */
package com.sollevia.petshop.view.adapter.car;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.ShoppingCarListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单：每个店铺一行，内嵌商品列表、运费、优惠券、留言和小计
 */
public class ConfirmOrderRvAdapter extends BaseQuickAdapter<ShoppingCarListBean, BaseViewHolder> {
    /** 拼团订单：商品显示拼团价，行内无优惠券 */
    private final boolean group;

    public ConfirmOrderRvAdapter(List<ShoppingCarListBean> data) {
        this(R.layout.rv_item_confirm_order, data, false);
    }

    protected ConfirmOrderRvAdapter(int layoutResId, List<ShoppingCarListBean> data, boolean group) {
        super(layoutResId, data);
        this.group = group;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ShoppingCarListBean item) {
        helper.setText(R.id.txt_store, item.getStoreName());
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        // A new nested adapter and layout manager are made on every bind, so a recycled row never
        // keeps the goods of the store it showed before.
        ConfirmOrderItemRvAdapter adapter = new ConfirmOrderItemRvAdapter(new ArrayList<>(), group);
        recyclerView.setLayoutManager(new LinearLayoutManager(helper.itemView.getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setNewInstance(item.getGoodsList());

        // Freight is shown alone here and also added into the subtotal, which rounds to two
        // decimals. A couponPrice of 59.9 and freight of 10 give Math.round(6990.0) / 100.0 =
        // 69.9.
        helper.setText(R.id.text_freight, "￥" + item.getFreight());
        if (!group) {
            helper.setText(R.id.btn_coupon, item.getCouponName() == null ? "选择优惠券" : item.getCouponName());
        }
        // couponPrice 为使用优惠券后的商品金额（未用券时等于商品总价）
        helper.setText(R.id.text_store_price, "小计：￥" + Math.round((item.getCouponPrice() + item.getFreight()) * 100) / 100.0);
    }
}
