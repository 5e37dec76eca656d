/*
 * Binds the goods of one store inside a confirm-order row: image, name, specification, quantity
 * and price. The group flag is fixed at construction. ConfirmOrderRvAdapter creates one of these
 * per store row and passes its own flag.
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
 * 确认订单商品列表（布局同订单详情商品项）
 */
public class ConfirmOrderItemRvAdapter extends BaseQuickAdapter<ShoppingCarListBean.GoodsListBean, BaseViewHolder> {
    /** 拼团订单显示拼团价 */
    private final boolean group;

    /**
     * The one-argument form is the normal order, which shows current prices.
     */
    public ConfirmOrderItemRvAdapter(List<ShoppingCarListBean.GoodsListBean> data) {
        this(data, false);
    }

    public ConfirmOrderItemRvAdapter(List<ShoppingCarListBean.GoodsListBean> data, boolean group) {
        super(R.layout.rv_item_confirm_order_item, data);
        this.group = group;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ShoppingCarListBean.GoodsListBean item) {
        GlideUtils.loadErrorImage(helper.itemView.getContext(), item.getImg(), helper.findView(R.id.imageView));
        helper.setText(R.id.text_name, item.getName());
        helper.setText(R.id.text_size, "规格：" + item.getSpecification());
        helper.setText(R.id.text_num, "数量：" + item.getNum());
        // Group mode uses getGroupPrice as returned, while normal mode converts getCurrentPrice
        // with String.valueOf. A current price of 9.9 shows as ￥9.9.
        helper.setText(R.id.text_price, "￥" + (group ? item.getGroupPrice() : String.valueOf(item.getCurrentPrice())));
    }
}
