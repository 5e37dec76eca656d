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
 * 拼团确认订单：每个店铺一行，商品按拼团价显示，另有运费、备注和小计
 */
public class ConfirmGroupOrderRvAdapter extends BaseQuickAdapter<ShoppingCarListBean, BaseViewHolder> {
    public ConfirmGroupOrderRvAdapter(List<ShoppingCarListBean> data) {
        super(R.layout.rv_item_confirm_group_order, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ShoppingCarListBean item) {
        helper.setText(R.id.txt_store, item.getStoreName());
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        ConfirmOrderItemRvAdapter adapter = new ConfirmOrderItemRvAdapter(new ArrayList<>(), true);
        recyclerView.setLayoutManager(new LinearLayoutManager(helper.itemView.getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setNewInstance(item.getGoodsList());

        helper.setText(R.id.text_freight, "￥" + item.getFreight());
        helper.setText(R.id.text_store_price, "小计：￥" + Math.round((item.getAllPrice() + item.getFreight()) * 100) / 100.0);
    }
}
