/*
 * Reuses ConfirmOrderRvAdapter with the group layout and the group flag set. Nested items show
 * group prices, and the coupon text is never set.
 */
package com.sollevia.petshop.view.adapter.car;

import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.ShoppingCarListBean;

import java.util.List;

/**
 * 拼团确认订单：店铺行同确认订单，商品按拼团价显示，留言框为 text_remark，无优惠券
 */
public class ConfirmGroupOrderRvAdapter extends ConfirmOrderRvAdapter {
    public ConfirmGroupOrderRvAdapter(List<ShoppingCarListBean> data) {
        super(R.layout.rv_item_confirm_group_order, data, true);
    }
}
