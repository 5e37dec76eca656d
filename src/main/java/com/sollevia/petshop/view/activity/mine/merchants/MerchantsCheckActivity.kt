/*
 * Displays a submitted merchant store application and its deposit, without allowing edits.
 * initView builds two three-column image grids backed by ChannelImageRvAdapter and starts the
 * deposit request. getData starts the application-info request, whose callback fills the text
 * views and hands comma-separated image lists to those grids. Both adapters are lateinit and are
 * used in that callback, so they must be assigned before a response is handled. initEvent wires
 * three labels that each open HtmlActivity on a fixed agreement page passed under the "path"
 * extra.
 */
package com.sollevia.petshop.view.activity.mine.merchants

import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.ApplyInfoBean
import com.sollevia.petshop.bean.DepositMoneyBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.view.activity.HtmlActivity
import com.sollevia.petshop.view.adapter.channel.ChannelImageRvAdapter
import com.sollevia.petshop.view.base.BaseActivity
import kotlinx.android.synthetic.main.activity_merchants_check.*

class MerchantsCheckActivity : BaseActivity() {

    // Grid adapter for the store photos; it starts empty and is filled from storeImg.
    private lateinit var imageRvAdapter1: ChannelImageRvAdapter
    // Grid adapter for the credential images; it starts empty and is filled from certificate.
    private lateinit var imageRvAdapter2: ChannelImageRvAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_merchants_check
    }

    override fun initView() {
        rv_store_img.layoutManager = GridLayoutManager(this, 3)
        imageRvAdapter1 = ChannelImageRvAdapter(ArrayList())
        rv_store_img.adapter = imageRvAdapter1

        rv_credentials.layoutManager = GridLayoutManager(this, 3)
        imageRvAdapter2 = ChannelImageRvAdapter(ArrayList())
        rv_credentials.adapter = imageRvAdapter2
        // The deposit request is sent here, during view setup, separately from the
        // application-info request made in getData.
        getMoney()
    }

    // Each listener passes a different page to HtmlActivity under the same "path" key.
    override fun initEvent() {
        text_protocol.setOnClickListener {
            startActivity(
                Intent(this, HtmlActivity::class.java).putExtra(
                    "path",
                    "https://www.shop.example/rules/business_standard.html"
                )
            )
        }

        text_protocol1.setOnClickListener {
            startActivity(
                Intent(this, HtmlActivity::class.java).putExtra(
                    "path",
                    "https://www.shop.example/rules/sale_agreement.html"
                )
            )
        }

        text_protocol2.setOnClickListener {
            startActivity(
                Intent(this, HtmlActivity::class.java).putExtra(
                    "path",
                    "https://www.shop.example/rules/bond_contract.html"
                )
            )
        }
    }

    override fun getData() {
        getApplyInfo()
    }

    /**
     * 获取申请信息
     */
    private fun getApplyInfo() {
        val reqUrl = "http://203.0.113.10:3303/api/storeApply/getApplyInfo"
        OkUtil.postHeaderRequest(reqUrl,
            this,
            object : DialogCallback<ResponseBean<ApplyInfoBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<ApplyInfoBean>>) {
                    initChild()
                    // The status text is set only when apply is true. Status 2 shows the in-review
                    // text and hides the time, and status 3 shows addTime through
                    // ComMethod.int2Date. Any other status leaves both views as they are.
                    if (response.body().data.apply) {
                        when (response.body().data.storeApply.status) {
                            2 -> {
                                text_status.text = "审核中"
                                text_time.visibility = View.GONE
                            }
                            3 -> {
                                text_time.text =
                                    ComMethod.int2Date(response.body().data.storeApply.addTime)
                                text_status.text = "申请成功"
                            }
                        }
                    }
                    // These fields are filled whether or not apply is true.
                    tv_store_name.text = response.body().data.storeApply.storeName
                    tv_type.text = response.body().data.storeTypeName
                    tv_area.text = response.body().data.storeApply.area
                    tv_address.text = response.body().data.storeApply.address
                    tv_name.text = response.body().data.storeApply.userName
                    tv_mobile.text = response.body().data.storeApply.userPhone
                    // An empty or null string leaves the section hidden and the grid empty.
                    // Otherwise the string is split on commas, one cell per item, so "a,b" fills
                    // two cells.
                    if (!TextUtils.isEmpty(response.body().data.storeApply.storeImg)) {
                        image_layout1.visibility = View.VISIBLE
                        var split: List<String> =
                            response.body().data.storeApply.storeImg.split(",")
                        imageRvAdapter1.setNewInstance(split as MutableList<String>)
                    }
                    // Same rule as the store photos, applied to the certificate string and the
                    // second grid.
                    if (!TextUtils.isEmpty(response.body().data.storeApply.certificate)) {
                        image_layout2.visibility = View.VISIBLE
                        var split: List<String> =
                            response.body().data.storeApply.certificate.split(",")
                        imageRvAdapter2.setNewInstance(split as MutableList<String>)
                    }
                }
            })
    }

    /**
     * 获取保证金
     */
    private fun getMoney() {
        val reqUrl = "http://203.0.113.10:3303/api/storeApply/getMoney"
        OkUtil.postHeaderRequest(reqUrl,
            this,
            object : DialogCallback<ResponseBean<DepositMoneyBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<DepositMoneyBean>>) {
                    // The amount is appended to the paid-amount label exactly as the response
                    // gives it, with no formatting.
                    tv_deposit.text = "已付￥：" + response.body().data.money
                }
            })
    }

    override fun getReturnData(): Boolean {
        return false
    }

    override fun getTitleContent(): String {
        // Screen title, meaning "merchant settlement application".
        return "商户入驻申请"
    }

}
