/*
 * Shows the daily sign-in screen: a header whose background fades in as the page scrolls, the
 * user's points, a sign-in button and an agreement page rendered in a WebView. initView starts two
 * requests, getMineInfo and getAgreement, while initEvent wires the clicks and the scroll fade. A
 * successful signIn tells other screens through LiveEventBus and then re-runs getMineInfo. The
 * button's own text, "已签到", is the state that blocks a repeat sign-in; both getMineInfo and signIn
 * set it.
 */
package com.sollevia.petshop.view.activity.first

import android.annotation.SuppressLint
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.widget.NestedScrollView

import com.gyf.immersionbar.ImmersionBar
import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.ProtocolBean
import com.sollevia.petshop.bean.TokenBean
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.HtmlHelper
import com.sollevia.petshop.utils.ScreenUtils
import com.sollevia.petshop.view.base.BaseNoTitleActivity

import io.rong.imkit.RongIM
import io.rong.imlib.model.UserInfo

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_sign_in.*

class SignInActivity : BaseNoTitleActivity() {

    // nestedScrollView 滑动的Y轴距离
    var mScrollY: Int = 0

    override fun getLayoutId(): Int = R.layout.activity_sign_in

    override fun initView() {
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarColor(R.color.transparent)
            .statusBarDarkFont(false).init()
        getMineInfo()
        getAgreement()
    }

    override fun initEvent() {
        addDisposable(rxClick(tv_rule).subscribe {
        })
        addDisposable(rxClick(iv_back).subscribe {
            finish()
        })
        addDisposable(rxClick(tv_sign_in).subscribe {
            // Once the label reads "已签到", either from the server's clockIn flag or from a
            // successful signIn, clicks do nothing.
            if (tv_sign_in.text.toString() != "已签到") {
                signIn()
            }
        })

        // 头部滑动渐变
        scroll_view.setOnScrollChangeListener(
            object : NestedScrollView.OnScrollChangeListener {
                private var lastScrollY = 0
                // Fade distance: the header reaches full opacity after 203dp of scrolling.
                private val h =
                    ScreenUtils.dip2px(this@SignInActivity, 203f)
                private val color = Color.parseColor("#4470FF") and 0x00ffffff
                override fun onScrollChange(
                    v: NestedScrollView,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int
                ) {
                    var scrollY: Int = scrollY
                    // If the previous offset had already reached h, this call leaves the colour as
                    // it is. It still records the raw offset, so scrolling back above h fades the
                    // header again.
                    if (lastScrollY < h) {
                        scrollY = h.coerceAtMost(scrollY)
                        mScrollY = if (scrollY > h) h else scrollY
                        // Alpha is mScrollY*255/h in the top byte, so at half the fade distance it
                        // is about 127, and at h it is fully opaque 255.
                        layout_top.setBackgroundColor(mScrollY * 255 / h shl 24 or color)
                    }
                    lastScrollY = scrollY
                }
            })
    }

    /**
     * 我的信息获取
     */
    private fun getMineInfo() {
        OkUtil.getHeaderRequest(
            "http://203.0.113.10:3303/api/userCenter/getUserById",
            this,
            object : DialogCallback<ResponseBean<TokenBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<TokenBean>>) {
                    // Refreshes the RongIM user cache so chat screens show the current name and
                    // avatar; the id is passed in whole-number string form.
                    val userInfo = UserInfo(
                        response.body().data.id.toInt().toString(),
                        response.body().data.name,
                        Uri.parse(response.body().data.headImg.toString())
                    )
                    RongIM.getInstance().refreshUserInfoCache(userInfo)
                    tv_score.text = response.body().data.integral.toInt().toString()
                    // Only a true clockIn changes the label, so a false value leaves the layout's
                    // default text.
                    if (response.body().data.clockIn) {
                        tv_sign_in.text = "已签到"
                    }
                }
            })

    }

    /**
     * 签到
     */
    private fun signIn() {
        OkUtil.getHeaderRequest(
            "http://203.0.113.10:3303/api/userCenter/userSignIn",
            this,
            object : DialogCallback<BaseMessageBean>(this) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    // Other screens listening on REFRESH_MINE reload; the empty string is only a
                    // trigger.
                    LiveEventBus
                        .get<Any>(ComNum.REFRESH_MINE)
                        .post("")
                    // Re-fetching the user's info updates the points total shown after signing in.
                    getMineInfo()
                    ToastUtils.show(response.body().msg)
                    tv_sign_in.text = "已签到"
                }
            })
    }

    /**
     * 获取协议
     */
    private fun getAgreement() {
        val map = HashMap<String, String>()
        // Request parameter type is sent as "6" to select which agreement the server returns.
        map["type"] = "6"
        OkUtil.getHeaderRequest(
            "http://203.0.113.10:3303/api/public/getAgreement",
            this,
            map,
            object : DialogCallback<ResponseBean<ProtocolBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<ProtocolBean>>) {
                    setWebView(response.body().data.content)
                }
            })
    }

    //加载webView
    @SuppressLint("SetJavaScriptEnabled")
    private fun setWebView(endData: String) {
        webView.settings.javaScriptEnabled = true
        webView.settings.builtInZoomControls = false
        webView.settings.displayZoomControls = false
        webView.settings.setSupportZoom(false)
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = WebViewClient()
        webView.settings.domStorageEnabled = true
        //滚动条不占位置
        webView.scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY
        //排版适应屏幕
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL// 排版适应屏幕
        //字体编码
        webView.settings.defaultTextEncodingName = "UTF-8"
        webView.settings.blockNetworkImage = false//解决图片不显示
        // mixedContentMode exists only from API 21, so older devices skip this setting.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.settings.mixedContentMode =
                WebSettings.MIXED_CONTENT_ALWAYS_ALLOW //适配5.0不允许http和https混合使用情况
        }
        // With a null base URL, relative links in the HTML have no origin to resolve against; the
        // content is passed through HtmlHelper.getNewContent before loading.
        webView.loadDataWithBaseURL(null, HtmlHelper.getNewContent(endData), "text/html", "UTF-8", null)
    }

}
