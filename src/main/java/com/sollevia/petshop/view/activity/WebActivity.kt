/*
 * Shows an HTML document picked by the intent extra "type", which defaults to 1 when absent. For
 * type 20 the HTML comes from the "data" extra. For every other type it is fetched from the server
 * by getAgreement, with the type as a parameter. Both paths end in setWebView, which configures
 * the WebView and renders the string through HtmlHelper.getNewContent. The title also depends on
 * the type.
 */
package com.sollevia.petshop.view.activity

import android.os.Build
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.ProtocolBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.HtmlHelper
import com.sollevia.petshop.view.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web.*

/**
 *      描述：协议
 */
class WebActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun getTitleContent(): String {
        // Type 4 gives "About us", 5 gives "Terms of service" and 7 gives "Invitation rules". Type
        // 20, any other value and a missing extra all give an empty title.
        return if (intent.getIntExtra("type",1) == 4) {
             "关于我们"
        }else if (intent.getIntExtra("type",1) == 5){
            "服务条款"
        }else if (intent.getIntExtra("type",1) == 7){
            "邀请规则"
        }else if (intent.getIntExtra("type", 1) == 20){
            ""
        } else {
            ""
        }

    }

    override fun initView() {
        // A missing extra yields 1, which takes the server path.
        if (intent.getIntExtra("type",1)!=20){
            getAgreement()
        }else{
            // The !! throws if type 20 arrives without a "data" extra.
            var data : String = intent.getStringExtra("data")!!
            // Local data goes through HtmlHelper.getHtmlData here, then through getNewContent
            // inside setWebView.
            val newContent: String = HtmlHelper.getHtmlData(data)
            setWebView(newContent)

        }

    }

    override fun initEvent() {
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun getData() {

    }

    private fun getAgreement() {
        val params: HashMap<String, String> = HashMap<String, String>()
        // The type is sent as a string, so type 5 becomes "5".
        params["type"] = intent.getIntExtra("type",1).toString()
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/public/getAgreement",this, params, object :
            DialogCallback<ResponseBean<ProtocolBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<ProtocolBean>>) {
                // The response's data content is rendered unchanged by setWebView.
                val content: String = response.body().data.content
                setWebView(content)
            }
        })
    }

    private fun setWebView(content: String) {
        // 设置是否支持js
        webView.settings.javaScriptEnabled = true
        webView.settings.builtInZoomControls = false
        // 设置是否显示缩放工具
        webView.settings.displayZoomControls = false
        webView.settings.setSupportZoom(false)
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = WebViewClient()
        webView.settings.domStorageEnabled = true
        webView.scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        // 设置文本编码
        webView.settings.defaultTextEncodingName = "UTF-8"
        webView.settings.blockNetworkImage = false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // ALWAYS_ALLOW lets the rendered HTML load http resources even from a secure context,
            // unlike HtmlActivity's NEVER_ALLOW.
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        // With a null base URL the document has no real origin, so relative links and resources in
        // the content do not resolve to a server.
        webView.loadDataWithBaseURL(null, HtmlHelper.getNewContent(content), "text/html", "UTF-8", null)
    }

}
