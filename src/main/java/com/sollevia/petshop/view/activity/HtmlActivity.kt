/*
 * Shows the web page whose address arrives in the intent extra "path" inside this activity's
 * WebView. It fills the base activity's hooks, and all of its work happens in initView. Link
 * clicks stay in the same view, and the back key walks the page history before it closes the
 * activity. On destroy it tears down the view and clears every cookie held by the shared
 * CookieManager, plus the WebView cache.
 */
package com.sollevia.petshop.view.activity

import android.os.Build
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.sollevia.petshop.R
import com.sollevia.petshop.view.base.BaseActivity
import kotlinx.android.synthetic.main.activity_html.*

class HtmlActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_html
    }

    // An empty title, so the page itself supplies the only heading content.
    override fun getTitleContent(): String {
        return ""
    }

    override fun initView() {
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

        // mixedContentMode exists only from API 21. NEVER_ALLOW stops an https page from loading
        // http subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        webView.settings.domStorageEnabled = true
        // getStringExtra returns null when "path" is missing. The client assigned next replaces
        // the plain WebViewClient set above.
        webView.loadUrl(intent.getStringExtra("path"))
        // Each navigation the page starts is loaded again in this same WebView. Returning true
        // marks it as handled, so no external browser opens and the back history keeps growing.
        webView.webViewClient = object : WebViewClient() {
            // 设置拦截WebView跳转
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                webView.loadUrl(url)
                return true
            }
        }
    }

    override fun initEvent() {
    }

    override fun getReturnData(): Boolean {
        return true
    }


    // The back key first steps back through web history. With no history left it finishes the
    // activity, and both cases return true to consume the key. Every other key goes to the default
    // handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        } else {
            return super.onKeyDown(keyCode, event)
        }
        return true
    }

    // The view is destroyed before cookies are cleared. Clearing goes through the process-wide
    // CookieManager, so cookies from every WebView in the app are removed. CookieSyncManager is
    // created first so that its getInstance call does not fail.
    override fun onDestroy() {
        if (webView != null) {
            webView.destroy()
            CookieSyncManager.createInstance(this)
            CookieManager.getInstance().removeAllCookie()
            CookieSyncManager.getInstance().sync()
            webView.webChromeClient = null
            webView.webViewClient = null
            webView.settings.javaScriptEnabled = false
            webView.clearCache(true)
        }
        super.onDestroy()
    }

    override fun getData() {
    }
}
