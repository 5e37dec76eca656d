/*
 * Shows the goods of one order and decides which action buttons each goods row offers. The order
 * status is held in one field shared by all rows and set through setStatus. convert reads it on
 * each bind, so it must be set before the rows are bound, or the rows must be rebound after a
 * change.
 */
package com.sollevia.petshop.view.adapter.mine;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.OrderInfoBean;
import com.sollevia.petshop.utils.GlideUtils;

import java.util.List;

/**
 * 订单Item适配器
 */
public class OrderInfoItemRvAdapter extends BaseQuickAdapter<OrderInfoBean.GoodsListBean, BaseViewHolder> {
    /**
     * Starts at 0, which falls to the default branch and hides both buttons.
     */
    private int status = 0;

    public OrderInfoItemRvAdapter(List<OrderInfoBean.GoodsListBean> data) {
        super(R.layout.rv_item_confirm_order_item, data);
    }

    public void setStatus(int s) {
        status = s;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, OrderInfoBean.GoodsListBean item) {
        GlideUtils.loadErrorImage(helper.itemView.getContext(), item.getGoodsImg(), helper.findView(R.id.imageView));
        helper.setText(2131297426, item.getGoodsName());
        helper.setText(R.id.text_size, "规格：" + item.getSpecification());
        helper.setText(R.id.text_num, "数量：" + item.getNumber());
        helper.setText(R.id.text_price, item.getPrice() + "");
        // Hidden buttons also get empty text, so a recycled row carries no old label.
        switch (status) {
            // Statuses 2 and 4 share one layout: the left button is gone and the right button
            // reads 申请售后.
            case 2:
            case 4:
                helper.setGone(R.id.text_btn_left, true);
                helper.setVisible(R.id.text_btn_right, true);
                helper.setText(R.id.text_btn_left, "");
                helper.setText(R.id.text_btn_right, "申请售后");
                break;
            case 5:
                // With status 5, goods whose basisType is 2 get no buttons; any other basisType
                // gets only the right button, reading 申请售后.
                if (item.getBasisType() == 2) {
                    helper.setGone(R.id.text_btn_left, true);
                    helper.setGone(R.id.text_btn_right, true);
                    helper.setText(R.id.text_btn_left, "");
                    helper.setText(R.id.text_btn_right, "");
                } else {
                    helper.setGone(R.id.text_btn_left, true);
                    helper.setVisible(R.id.text_btn_right, true);
                    helper.setText(R.id.text_btn_left, "");
                    helper.setText(R.id.text_btn_right, "申请售后");
                }
                break;
            // Status 8 is the only case that shows both buttons: 申请售后 on the left and 去使用 on the
            // right.
            case 8:
                helper.setVisible(R.id.text_btn_left, true);
                helper.setVisible(R.id.text_btn_right, true);
                helper.setText(R.id.text_btn_left, "申请售后");
                helper.setText(R.id.text_btn_right, "去使用");
                break;
            default:
                helper.setGone(R.id.text_btn_left, true);
                helper.setGone(R.id.text_btn_right, true);
                helper.setText(R.id.text_btn_left, "");
                helper.setText(R.id.text_btn_right, "");
                break;

        }
    }
}
