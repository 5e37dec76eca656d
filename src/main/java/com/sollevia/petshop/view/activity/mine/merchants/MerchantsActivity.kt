/*
 * Shows the store entry application layout under a fixed title, returns true from getReturnData,
 * and leaves data loading, views and events empty.
 */
package com.sollevia.petshop.view.activity.mine.merchants

import com.sollevia.petshop.R
import com.sollevia.petshop.view.base.BaseActivity

class MerchantsActivity :BaseActivity() {
    override fun getData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_merchants
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun getTitleContent(): String? {
        return "商户入驻申请"
    }

    override fun initEvent() {
    }

    override fun initView() {
    }

}
