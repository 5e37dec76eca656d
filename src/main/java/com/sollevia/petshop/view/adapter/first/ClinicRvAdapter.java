/*
 * Clinic list adapter that shows clinics with the shop search rows, passing its data straight to
 * SearchShopRvAdapter.
 */
package com.sollevia.petshop.view.adapter.first;

import com.sollevia.petshop.bean.ShopListBean;

import java.util.List;

/**
 * 诊所列表：诊所即店铺，行与店铺搜索结果相同
 */
public class ClinicRvAdapter extends SearchShopRvAdapter {
    public ClinicRvAdapter(List<ShopListBean.RecordsBean> data) {
        super(data);
    }
}
