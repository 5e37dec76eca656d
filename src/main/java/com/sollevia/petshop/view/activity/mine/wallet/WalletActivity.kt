/*
 * Shows the user's wallet balance and leads to the cash-out and balance-detail screens. initView
 * sets a transparent status bar and fetches the user info. The success callback stores the result
 * in mInfoBean and writes its balance into the balance text view. initEvent turns taps into click
 * streams, and each subscription is passed to addDisposable. It also observes REFRESH_MINE so the
 * fetch runs again. The cash-out tap relies on mInfoBean having been set by a completed fetch, and
 * until then it does nothing.
 */
package com.sollevia.petshop.view.activity.mine.wallet

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import com.aries.ui.view.radius.RadiusLinearLayout
import com.gyf.immersionbar.ImmersionBar
import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.TokenBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.base.BaseNoTitleActivity

class WalletActivity : BaseNoTitleActivity() {

    /**
     * Assigned only in getMineInfo's success callback and read by the cash-out tap, which checks
     * isInitialized before touching it.
     */
    private lateinit var mInfoBean : TokenBean

    override fun getLayoutId(): Int {
        return R.layout.activity_wallet
    }

    override fun initView() {
        ImmersionBar.with(this)
            .fitsSystemWindows(false)
            .statusBarColor(R.color.transparent)
            .statusBarDarkFont(false).init()

        getMineInfo()
    }

    override fun initEvent() {

        //提现
        val layoutCash = findViewById<RadiusLinearLayout>(R.id.layout_cash)
        var disposable = layoutCash.rxClick().subscribe {
            // A tap before the first fetch succeeds is ignored, since reading an unassigned
            // lateinit property would throw.
            if (!::mInfoBean.isInitialized) return@subscribe

            // balance is a string parsed as a float. For example, "0.00" gives 0 and shows the
            // insufficient-balance toast, while "12.5" opens CashOutActivity with the original
            // string as the "balance" extra.
            if (mInfoBean.balance.toFloat() <= 0) {
                ToastUtils.show("您的余额不足，无法提现")
                return@subscribe
            } else {
                startActivity(
                    Intent(this, CashOutActivity::class.java).putExtra("balance", mInfoBean.balance)
                )
            }
        }
        addDisposable(disposable)

        //返回
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        disposable = ivBack.rxClick().subscribe {
            finish()
        }
        addDisposable(disposable)

        //明细
        val tvInfo = findViewById<TextView>(R.id.tv_info)
        disposable = tvInfo.rxClick().subscribe {
            startActivity(
                Intent(this, WalletInfoActivity::class.java)
            )
        }
        addDisposable(disposable)

        //收到通知后刷新数据
        LiveEventBus.get(ComNum.REFRESH_MINE, String::class.java).observe(this, {
            // Any post on REFRESH_MINE fetches the user info again, so the balance on screen
            // updates. The observer is bound to this activity's lifecycle.
            getMineInfo()
        })
    }

    /**
     * 获取个人信息
     */
    private fun getMineInfo() {
        // Each success replaces mInfoBean, so a refetch triggered by REFRESH_MINE also changes the
        // balance that a later cash-out tap passes on.
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/userCenter/getUserById", this, object : DialogCallback<ResponseBean<TokenBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<TokenBean>>) {
                mInfoBean = response.body().data
                val textBalance = findViewById<TextView>(R.id.text_balance)
                textBalance.text = response.body().data.balance
            }
        })
    }
}
