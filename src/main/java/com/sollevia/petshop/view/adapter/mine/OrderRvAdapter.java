/*
 * Shows the user's order list. Each row holds a nested list of that order's goods through
 * OrderItemRvAdapter, the sub-order number, and a status label with up to two action buttons
 * chosen by the order status. Statuses 1 to 5, 7 and 8 each set a fixed label and buttons, 9 takes
 * its label from dealStatus, and 10 shows only a right button. Any other status leaves the label
 * and buttons as the recycled row last had them.
 */
package com.sollevia.petshop.view.adapter.mine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.OrderListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表适配器
 */
public class OrderRvAdapter extends BaseQuickAdapter<OrderListBean.RecordsBean, BaseViewHolder> {
    public OrderRvAdapter(@Nullable List<OrderListBean.RecordsBean> data) {
        super(R.layout.rv_item_order, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, OrderListBean.RecordsBean item) {
        RecyclerView recyclerView = helper.findView(R.id.recyclerView);
        // A new layout manager and adapter are made on each bind, since the row view is recycled
        // and must show only this order's goods.
        recyclerView.setLayoutManager(new LinearLayoutManager(helper.itemView.getContext()));
        OrderItemRvAdapter rvAdapter = new OrderItemRvAdapter(new ArrayList<>());
        // Each touch on the inner list is passed to the row view's onTouchEvent. When that returns
        // true, the inner list does not handle the event itself, so taps on the goods reach the
        // row.
        recyclerView.setOnTouchListener((view, motionEvent) -> (helper.itemView).onTouchEvent(motionEvent));
        // Stops the inner list from joining nested scrolling with its parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(rvAdapter);
        rvAdapter.setNewInstance(item.getGoodsList());
        helper.setText(R.id.text_order_num, "订单编号：" + item.getSubOrderNo());
        // Each branch that uses a button makes it visible again, because a recycled row may have
        // hidden it; status 1 gives 取消订单 and 付款.
        if (item.getStatus() == 1) {
            helper.setText(R.id.text_status, "待付款");
            helper.setVisible(R.id.btn_layout, true);
            helper.setVisible(R.id.text_btn_left, true);
            helper.setVisible(R.id.text_btn_right, true);
            helper.setText(R.id.text_btn_left, "取消订单");
            helper.setText(R.id.text_btn_right, "付款");
        } else if (item.getStatus() == 2) {
            helper.setText(R.id.text_status, "待发货");
            helper.setVisible(R.id.btn_layout, true);
            helper.setVisible(R.id.text_btn_left, true);
            helper.setVisible(R.id.text_btn_right, true);
            helper.setText(R.id.text_btn_left, "申请售后");
            helper.setText(R.id.text_btn_right, "提醒发货");
        } else if (item.getStatus() == 3) {
            // Status 3 removes the left button and keeps only 确认收货 on the right.
            helper.setText(R.id.text_status, "待收货");
            helper.setVisible(R.id.btn_layout, true);
            helper.setGone(R.id.text_btn_left, true);
            helper.setVisible(R.id.text_btn_right, true);
            helper.setText(R.id.text_btn_right, "确认收货");
        } else if (item.getStatus() == 4) {
            helper.setText(R.id.text_status, "待评价");
            helper.setVisible(R.id.btn_layout, true);
            helper.setVisible(R.id.text_btn_left, true);
            helper.setVisible(R.id.text_btn_right, true);
            helper.setText(R.id.text_btn_left, "申请售后");
            helper.setText(R.id.text_btn_right, "评价");
        } else if (item.getStatus() == 5) {
            helper.setText(R.id.text_status, "已完成");
            helper.setVisible(R.id.btn_layout, true);
            helper.setVisible(R.id.text_btn_left, true);
            helper.setVisible(R.id.text_btn_right, true);
            helper.setText(R.id.text_btn_left, "删除订单");
            helper.setText(R.id.text_btn_right, "申请售后");
        } else if (item.getStatus() == 7) {
            // Status 7, like 3, keeps only the right button, here reading 删除订单.
            helper.setText(R.id.text_status, "已取消");
            helper.setVisible(R.id.btn_layout, true);
            helper.setGone(R.id.text_btn_left, true);
            helper.setVisible(R.id.text_btn_right, true);
            helper.setText(R.id.text_btn_right, "删除订单");
        } else if (item.getStatus() == 8) {
            helper.setText(R.id.text_status, "待使用");
            helper.setVisible(R.id.btn_layout, true);
            helper.setVisible(R.id.text_btn_left, true);
            helper.setVisible(R.id.text_btn_right, true);
            helper.setText(R.id.text_btn_left, "申请售后");
            helper.setText(R.id.text_btn_right, "使用");
        } else if (item.getStatus() == 9) {
            // For status 9, dealStatus 1, 2 or 3 gives 处理中, 同意 or 驳回, and any other value leaves
            // the label unchanged; the whole button area is hidden.
            if (item.getDealStatus() == 1) {
                helper.setText(R.id.text_status, "处理中");
            } else if (item.getDealStatus() == 2) {
                helper.setText(R.id.text_status, "同意");
            } else if (item.getDealStatus() == 3) {
                helper.setText(R.id.text_status, "驳回");
            }
            helper.setGone(R.id.btn_layout, true);
        } else if (item.getStatus() == 10) {
            // Status 10 ends with the button area visible and only the right button, reading 取消订单.
            helper.setText(R.id.text_status, "团购中");
            helper.setGone(R.id.btn_layout, true);
            helper.setVisible(R.id.btn_layout, true);
            helper.setGone(R.id.text_btn_left, true);
            helper.setVisible(R.id.text_btn_right, true);
            helper.setText(R.id.text_btn_right, "取消订单");
        }
    }
}
