/*
 * Shows one article's detail screen: the article record arrives as a serializable intent extra,
 * fills the header, counters and a WebView, and drives follow, collect and like toggles plus a
 * horizontal list of linked goods. Every action reads and mutates the same mInfoBean, so its flags
 * always decide both the request's type value and which icon is shown next. Each toggle sends "1"
 * to turn a state on and "2" to turn it off, and the local state changes only in the success
 * callback. After a successful toggle, an empty string is posted on ComNum.REFRESH_ARTICLE.
 */
package com.sollevia.petshop.view.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.app.GlideApp
import com.sollevia.petshop.bean.ArticleVideoListBean
import com.sollevia.petshop.bean.GraphicGoodsListBean
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.utils.HtmlHelper
import com.sollevia.petshop.view.activity.first.GoodsInfoActivity
import com.sollevia.petshop.view.adapter.channel.HisListRvAdapter
import com.sollevia.petshop.view.base.BaseActivity
import kotlinx.android.synthetic.main.activity_article_info.*

import java.util.HashMap

/**
 * 文章详情
 */
class ArticleInfoActivity : BaseActivity() {
    /**
     * The single source of truth for this screen. It is lateinit, so getReturnData must assign it
     * before initView, an action or a request touches it, or an
     * UninitializedPropertyAccessException is thrown.
     */
    private lateinit var mInfoBean: ArticleVideoListBean.RecordsBean
    /**
     * Created in initView; initEvent and the getGraphic callback both use it, so initView must run
     * before either.
     */
    private lateinit var adapter: HisListRvAdapter
    override fun getLayoutId(): Int {
        return R.layout.activity_article_info
    }

    override fun getTitleContent(): String {
        return "文章详情"
    }

    /**
     * Builds the UI purely from mInfoBean; no network data is needed here except the linked goods,
     * which load later.
     */
    override fun initView() {
        val mContext: Context = this
        val layoutManager = LinearLayoutManager(mContext)
        //设置LinearLayoutManager水平滑动
        layoutManager.orientation = RecyclerView.HORIZONTAL
        recyclerView.layoutManager = layoutManager
        // Starts empty; getGraphic replaces the whole list when its response arrives.
        adapter = HisListRvAdapter(arrayListOf())
        recyclerView.adapter = adapter

        recyclerView.isFocusable = false

        GlideApp.with(this)
            .load(mInfoBean.headImg)
            .into(roundImageView)

        text_name.text = mInfoBean.storeName
        // addTime is converted to Long before formatting, so any fractional part is dropped.
        text_time.text = ComMethod.getDateToString(mInfoBean.addTime.toLong())

        val htmlData = HtmlHelper.getHtmlData(mInfoBean.content)
        setWebView(htmlData)

        // Counts go through toInt so a numeric value such as 5.0 shows as "5".
        text_collect.text = mInfoBean.collections.toInt().toString()
        text_like.text = mInfoBean.gives.toInt().toString()

        // Followed articles show the "取消关注" text with no icon, and unfollowed ones show "关注" with
        // the add icon; focus() repeats this same branch after a toggle.
        if (mInfoBean.focus) {
            text_attention.text = "取消关注"
            text_attention.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else {
            text_attention.text = "关注"
            text_attention.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    mContext, R.mipmap.icon_add
                ), null, null, null
            )
        }

        if (mInfoBean.collection) {
            text_collect.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    mContext, R.mipmap.icon_sc_selected
                ), null, null, null
            )
        } else {
            text_collect.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    mContext, R.mipmap.icon_sc
                ), null, null, null
            )
        }

        if (mInfoBean.give) {
            text_like.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    mContext, R.mipmap.icon_like_selected
                ), null, null, null
            )
        } else {
            text_like.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    mContext, R.mipmap.icon_like
                ), null, null, null
            )
        }
    }

    /**
     * Relies on adapter already being set in initView.
     */
    override fun initEvent() {
        focus_layout.setOnClickListener {
            focus()
        }

        text_collect.setOnClickListener {
            collect()
        }

        text_like.setOnClickListener {
            like()
        }

        // Opens the goods page for the tapped row, passing its id as an integer string under
        // "goodsId".
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(
                Intent(this@ArticleInfoActivity, GoodsInfoActivity::class.java)
                    .putExtra("goodsId",
                        adapter.data[position].id.toInt().toString()))
        }
    }

    /**
     * Fetching data means only the linked goods list; article content already came from the
     * intent.
     */
    override fun getData() {
        getGraphic()
    }

    /**
     * Reads the record passed under "data". The cast is non-null, so a missing or differently
     * typed extra throws here.
     */
    override fun getReturnData(): Boolean {
        mInfoBean = intent.getSerializableExtra("data") as ArticleVideoListBean.RecordsBean
        return false
    }

    //关注或取消
    private fun focus() {
        // The type value is chosen from the current state, for example focus true gives "2" to
        // unfollow.
        val map = HashMap<String, String>()
        map["storeId"] = mInfoBean.storeId.toInt().toString()
        map["type"] = if (mInfoBean.focus) "2" else "1"
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/graphic/graphicFocusOn",
            this,
            map,
            object : DialogCallback<BaseMessageBean>(this) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show(response.body().data)
                    // Here the flag flips first and the UI is drawn from the new value, unlike
                    // collect and like, which branch on the old value.
                    mInfoBean.focus = !(mInfoBean.focus)
                    if (mInfoBean.focus) {
                        text_attention.text = "取消关注"
                        text_attention.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    } else {
                        text_attention.text = "关注"
                        text_attention.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                this@ArticleInfoActivity, R.mipmap.icon_add
                            ), null, null, null
                        )
                    }
                    // Posted only on success, so a failed request leaves both the local state and
                    // any listeners unchanged.
                    LiveEventBus.get<String>(ComNum.REFRESH_ARTICLE).post("")
                }
            })

    }

    //收藏或取消
    private fun collect() {
        // Example: with collection true and collections 5, this sends type "2", and on success the
        // count becomes 4, the icon becomes icon_sc, and the flag becomes false.
        val map = HashMap<String, String>()
        map["graphicId"] = mInfoBean.id.toInt().toString()
        map["type"] = if (mInfoBean.collection) "2" else "1"
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/graphic/collectGraphic",
            this,
            map,
            object : DialogCallback<BaseMessageBean>(this) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show(response.body().data)
                    LiveEventBus.get<String>(ComNum.REFRESH_ARTICLE).post("")
                    // This branches on the old flag, so the count and icon move to the opposite
                    // state. The flag must stay unflipped until after this block.
                    if (mInfoBean.collection) {
                        mInfoBean.collections = mInfoBean.collections.toInt() - 1
                        text_collect.text = mInfoBean.collections.toInt().toString()
                        text_collect.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                this@ArticleInfoActivity, R.mipmap.icon_sc
                            ), null, null, null
                        )
                    } else {
                        mInfoBean.collections = mInfoBean.collections.toInt() + 1
                        text_collect.text = mInfoBean.collections.toInt().toString()
                        text_collect.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                this@ArticleInfoActivity, R.mipmap.icon_sc_selected
                            ), null, null, null
                        )
                    }
                    // Flipped last, because the branch above depends on the pre-toggle value.
                    // Moving this line earlier would invert the count change.
                    mInfoBean.collection = !mInfoBean.collection
                }
            })
    }

    //点赞或取消点赞
    private fun like() {
        val map = HashMap<String, String>()
        map["graphicId"] = mInfoBean.id.toInt().toString()
        // Follows the same pattern as collect: the old give flag chooses the type, the count
        // direction and the icon, and the flag is flipped only at the end of onSuccess.
        map["type"] = if (mInfoBean.give) "2" else "1"
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/graphic/graphicGiveLike",
            this,
            map,
            object : DialogCallback<BaseMessageBean>(this) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show(response.body().data)
                    LiveEventBus.get<String>(ComNum.REFRESH_ARTICLE).post("")
                    if (mInfoBean.give) {
                        mInfoBean.gives = mInfoBean.gives.toInt() - 1
                        text_like.text = mInfoBean.gives.toInt().toString()
                        text_like.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                this@ArticleInfoActivity, R.mipmap.icon_like
                            ), null, null, null
                        )
                    } else {
                        mInfoBean.gives = mInfoBean.gives.toInt() + 1
                        text_like.text = mInfoBean.gives.toInt().toString()
                        text_like.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                this@ArticleInfoActivity, R.mipmap.icon_like_selected
                            ), null, null, null
                        )
                    }
                    mInfoBean.give = !mInfoBean.give
                }
            })
    }

    //获取关联商品
    private fun getGraphic() {
        // The article id is sent as an integer string to fetch the goods linked to it.
        val map = HashMap<String, String>()
        map["graphicId"] = mInfoBean.id.toInt().toString()
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/graphic/getGraphicGoods",
            this,
            map,
            object : DialogCallback<ResponseBean<List<GraphicGoodsListBean>>>(this) {
                override fun onSuccess(response: Response<ResponseBean<List<GraphicGoodsListBean>>>) {
                    // Runs before the list is replaced, and the returned data is copied into a
                    // mutable list as setNewInstance needs.
                    initChild()
                    adapter.setNewInstance(response.body().data.toMutableList())
                }
            })
    }

    /**
     * Configures the WebView with JavaScript and DOM storage on and zoom off, then renders the
     * article HTML inline.
     */
    private fun setWebView(content: String) {

        val ws = webView.settings;
        ws.javaScriptEnabled = true;
        ws.builtInZoomControls = false;
        ws.displayZoomControls = false;
        //不支持放大缩小
        webView.settings.setSupportZoom(false)
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = WebViewClient()
        webView.settings.domStorageEnabled = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webView.settings.defaultTextEncodingName = "UTF-8"
        webView.settings.blockNetworkImage = false
        // mixedContentMode only exists from Lollipop onward, so older devices skip this setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        // With a null base URL, the page has no origin, so any images or links in the HTML must
        // use absolute addresses to load.
        webView.loadDataWithBaseURL(
            null, HtmlHelper.getNewContent(content),
            "text/html", "UTF-8", null
        );

    }

}
