/*
 * Shows the user's score, passed in by the calling screen, above an agreement page fetched from
 * the server and rendered as HTML in a WebView. initView makes the status bar transparent, sets
 * the score text and requests agreement type 2. The success callback hands the returned content to
 * setWebView, which configures the WebView and then loads it. Click subscriptions open the score
 * detail list or close the screen, and each is registered through addDisposable.
 */
package com.sollevia.petshop.view.activity.mine.score

import android.content.Intent
import android.os.Build
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient
import com.gyf.immersionbar.ImmersionBar
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.ProtocolBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.HtmlHelper
import com.sollevia.petshop.view.base.BaseNoTitleActivity
import kotlinx.android.synthetic.main.activity_score_manage.*

class ScoreManageActivity : BaseNoTitleActivity() {

    override fun initView() {
        ImmersionBar.with(this)
            .fitsSystemWindows(false)
            .statusBarColor(R.color.transparent)
            .statusBarDarkFont(false)
            .init()
        // The caller must put the score under the key "score"; if it is absent the extra is null
        // and the text view shows nothing.
        val score=intent.getStringExtra("score")
        text_score.text=score
        getAgreement()

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_score_manage
    }

    override fun initEvent() {
        addDisposable(rxClick(tv_score_info).subscribe{
            startActivity(Intent(this,ScoreInfoActivity::class.java))
        })
        addDisposable(rxClick(iv_back).subscribe {
            finish()
        })
    }

    private fun getAgreement() {
        val map=HashMap<String,String>()
        map.set("type","2")
        // Only onSuccess is overridden, so when the request fails setWebView is never called and
        // the WebView stays empty.
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/public/getAgreement",this,map,object :
            DialogCallback<ResponseBean<ProtocolBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<ProtocolBean>>) {
                setWebView(response.body().data.content)
            }
        })
    }

    private fun setWebView(content: String) {
        webView.settings.javaScriptEnabled = true
        webView.settings.builtInZoomControls = false
        webView.settings.displayZoomControls = false
        webView.settings.setSupportZoom(false)
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = WebViewClient()
        webView.settings.domStorageEnabled = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webView.settings.defaultTextEncodingName = "UTF-8"
        webView.settings.blockNetworkImage = false

        // The mixedContentMode setter exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        // The content first passes through HtmlHelper.getNewContent, and with a null base URL any
        // relative resources in it have no page origin to resolve against.
        webView.loadDataWithBaseURL(
            null, HtmlHelper.getNewContent(content),
            "text/html", "UTF-8", null
        )
    }


}
