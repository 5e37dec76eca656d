/*
 * Shows one customer-service contact per row. Only the phone number is bound into rv_item_service,
 * so every other view in the row keeps whatever the layout itself defines.
 */
package com.sollevia.petshop.view.activity.mine.setup;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.ServiceBean;

import java.util.List;

/**
 * 客服人员列表；tv_call 由页面注册为子控件点击
 */
public class ServiceAdapter extends BaseQuickAdapter<ServiceBean, BaseViewHolder> {
    public ServiceAdapter(List<ServiceBean> data) {
        super(R.layout.rv_item_service, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ServiceBean item) {
        helper.setText(R.id.text_phone, item.getPhone());
    }
}
