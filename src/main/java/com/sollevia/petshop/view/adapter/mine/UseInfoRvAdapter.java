/*
 * Binds each goods entry of a UseInfoBean into one rv_item_use_info row showing its price, goods
 * name and specification, using the constructor's list as the adapter data.
 */
package com.sollevia.petshop.view.adapter.mine;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.UseInfoBean;

import java.util.List;

public class UseInfoRvAdapter extends BaseQuickAdapter<UseInfoBean.GoodsListBean, BaseViewHolder> {
    public UseInfoRvAdapter(List<UseInfoBean.GoodsListBean> data) {
        super(R.layout.rv_item_use_info, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, UseInfoBean.GoodsListBean goodsListBean) {
        // The price is prefixed with a fullwidth yen sign, so a price of 12.5 is shown as ￥12.5.
        baseViewHolder.setText(R.id.tv_money,"￥"+goodsListBean.getPrice());
        baseViewHolder.setText(R.id.text_title,goodsListBean.getGoodsName());
        baseViewHolder.setText(R.id.text_size,goodsListBean.getSpecification());
    }
}
