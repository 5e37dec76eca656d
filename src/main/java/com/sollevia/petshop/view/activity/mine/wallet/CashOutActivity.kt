/*
 * Lets the user choose a withdrawal amount and a payout channel, then hands off to
 * CashOutAlipayActivity to finish the request. For type 1, the click only starts WeChat
 * authorization, and the next screen opens later from the WX_LOGIN_SUCCESS observer with the
 * openid. Type 2 opens the next screen directly. A REFRESH_MINE event, posted after a successful
 * submission, closes this screen too.
 */
package com.sollevia.petshop.view.activity.mine.wallet

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.aries.ui.view.radius.RadiusTextView
import com.gyf.immersionbar.ImmersionBar
import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.WXUserInfo
import com.sollevia.petshop.utils.ScreenUtils
import com.sollevia.petshop.view.base.BaseNoTitleActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 *  @功能描述 : 提现
 *
 */
class CashOutActivity : BaseNoTitleActivity() {
    /**
     * Parsed in initView. The cash-out click rejects any amount above it, but an amount equal to
     * it passes.
     */
    private var balance = 0f
    /**
     * The channel is 1 for WeChat authorization and 2 for the direct account form, and it is
     * forwarded as the "type" extra.
     */
    var type = 1
    var mScrollY = 0

    override fun initView() {
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarColor(R.color.transparent)
            .statusBarDarkFont(false).init()
        // The extra must be present and numeric: !! throws when it is missing, and toFloat throws
        // on text such as "abc".
        balance = intent.getStringExtra("balance")!!.toFloat()
        findViewById<TextView>(R.id.text_balance).text = intent.getStringExtra("balance")!!
    }

    override fun initEvent() {
        // Reads et_money and type when the event arrives, so any edits made during authorization
        // are what gets forwarded.
        LiveEventBus.get(ComNum.WX_LOGIN_SUCCESS, WXUserInfo::class.java).observe(this) {
            //拿到openid
            startActivity(
                Intent(
                    this,
                    CashOutAlipayActivity::class.java
                ).putExtra(
                    "account",
                    it.openid
                ).putExtra("money", findViewById<EditText>(R.id.et_money).text.toString())
                    .putExtra("type", type)
            )
        }
        addDisposable(rxClick(findViewById<RadiusTextView>(R.id.tv_cash_out)).subscribe {
            if (TextUtils.isEmpty(
                    findViewById<EditText>(R.id.et_money).text.toString()
                )
            ) {
                ToastUtils.show("请输入提现金额")
                return@subscribe
            }
            // Non-numeric text becomes 0 and fails here. For example, 0.5 is rejected and 1
            // passes.
            if ((findViewById<EditText>(R.id.et_money).text.toString().toFloatOrNull() ?: 0f) < 1) {
                ToastUtils.show("提现金额需要大于1元哦~")
                return@subscribe
            }
            // toFloat cannot throw here because the previous check already proved the text parses.
            if (findViewById<EditText>(R.id.et_money).text.toString().toFloat() > balance) {
                ToastUtils.show("提现金额不能大于余额哦~")
                return@subscribe
            }
            // Only the auth request is sent here. The screen changes when a WXUserInfo is posted
            // to WX_LOGIN_SUCCESS.
            if (type == 1) {
                val api = WXAPIFactory.createWXAPI(
                    this,
                    "YOUR_WECHAT_APP_ID", true
                )
                // 将该app注册到微信
                api.registerApp("YOUR_WECHAT_APP_ID")
                if (api.isWXAppInstalled) {
                    val req = SendAuth.Req()
                    req.scope = "snsapi_userinfo"
                    req.state = "wechat_sdk_demo_test_neng"
                    api.sendReq(req)
                } else {
                    ToastUtils.show("用户未安装微信")
                }
            } else {
                // No "account" extra is set, so CashOutAlipayActivity reads the account from its
                // own input field.
                startActivity(
                    Intent(
                        this,
                        CashOutAlipayActivity::class.java
                    ).putExtra("money", findViewById<EditText>(R.id.et_money).text.toString())
                        .putExtra("type", type)
                )
            }

        })
        // The two rows act as a radio pair: each one sets type and swaps both icons so exactly one
        // shows as checked.
        addDisposable(rxClick(findViewById<LinearLayout>(R.id.layout_wx)).subscribe {
            type = 1
            findViewById<ImageView>(R.id.iv_choose_wx).setImageResource(R.mipmap.ic_pay_option_check)
            findViewById<ImageView>(R.id.iv_choose_alipay).setImageResource(R.mipmap.ic_pay_option)

        })
        addDisposable(rxClick(findViewById<LinearLayout>(R.id.layout_alipay)).subscribe {
            type = 2
            findViewById<ImageView>(R.id.iv_choose_wx).setImageResource(R.mipmap.ic_pay_option)
            findViewById<ImageView>(R.id.iv_choose_alipay).setImageResource(R.mipmap.ic_pay_option_check)
        })
        addDisposable(rxClick(findViewById<ImageView>(R.id.iv_back)).subscribe {
            finish()
        })
        addDisposable(rxClick(findViewById<TextView>(R.id.tv_cash_record)).subscribe {
            startActivity(Intent(this, CashOutRecordActivity::class.java))
        })
        var lastScrollY = 0
        val h: Int = ScreenUtils.dip2px(this, 190F)
        // Clears the alpha byte so that an alpha computed from the scroll can be OR-ed into the
        // top byte.
        val color: Int = Color.parseColor("#4470FF") and 0x00ffffff
        findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener { _: NestedScrollView?, _: Int, y: Int, _: Int, _: Int ->
            var y = y
            // Recomputes only while the last position was below h. Once the bar reaches h,
            // lastScrollY is stored as h and updates stop until a position below h is recorded
            // again.
            if (lastScrollY < h) {
                y = Math.min(h, y)
                mScrollY = if (y > h) h else y
                // Alpha is mScrollY*255/h. With h = 570 px and y = 285, alpha is 127 (half
                // opaque), and at y = h it is 255.
                findViewById<LinearLayout>(R.id.layout_top).setBackgroundColor(color or (mScrollY * 255 / h shl 24))
            }
            lastScrollY = y
        }
        //监听提交成功
        LiveEventBus.get(ComNum.REFRESH_MINE, String::class.java).observe(this) {
            // CashOutAlipayActivity posts this after a successful submission, so the whole
            // withdrawal flow closes together.
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cash_out
    }
}
