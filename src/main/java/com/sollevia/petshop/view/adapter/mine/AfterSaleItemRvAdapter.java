/*
 * Binds one goods entry of an order into a row of the after-sale layout. BaseQuickAdapter calls
 * convert for each row it shows, and convert loads the goods image and fills in the name,
 * specification, quantity and price texts.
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
 * 售后Item适配器
 */
public class AfterSaleItemRvAdapter extends BaseQuickAdapter<OrderInfoBean.GoodsListBean, BaseViewHolder> {
    public AfterSaleItemRvAdapter(List<OrderInfoBean.GoodsListBean> data) {
        super(R.layout.rv_item_after_sale_item, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, OrderInfoBean.GoodsListBean item) {
        GlideUtils.loadErrorImage(helper.itemView.getContext(), item.getGoodsImg(), helper.findView(R.id.imageView));
        helper.setText(2131297426, item.getGoodsName());
        helper.setText(R.id.text_size, "规格：" + item.getSpecification());
        helper.setText(R.id.text_num, "数量：" + item.getNumber());
        // Appending an empty string turns the price into text whatever its type, so a price of
        // 12.5 shows as 12.5.
        helper.setText(R.id.text_price, item.getPrice() + "");
    }
}
