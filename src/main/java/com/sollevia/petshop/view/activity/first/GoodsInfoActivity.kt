/*
 * Shows one product's detail page and runs its cart, favourite, coupon, review preview, group-buy
 * countdown and WeChat/QQ sharing. The server record mInfoBean decides both the layout
 * (getLayoutId) and the handlers initEvent wires, using one shared test: plain goods,
 * share-and-clock-in goods (activity type 3), or any other activity goods such as flash sale,
 * discount and group buy. getData starts the detail and share-link requests, and the detail reply
 * goes to GoodsInfoGetGoodsInfoCallback, which is given this activity. The spec dialog, the order
 * screens and the cart request all read the shared selection state mVals, specIndex and specNum,
 * so those must be filled before any buy button is used.
 */
package com.sollevia.petshop.view.activity.first

import android.animation.Animator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.aries.ui.view.radius.RadiusTextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.hjq.toast.ToastUtils
import com.jakewharton.rxbinding4.view.clicks
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.app.GlideApp
import com.sollevia.petshop.bean.CommentListBean
import com.sollevia.petshop.bean.CouponListBean
import com.sollevia.petshop.bean.GoodsInfoBean
import com.sollevia.petshop.bean.Specification
import com.sollevia.petshop.bean.ShoppingCarListBean
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.JsonCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.AnimUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.utils.GlideUtils
import com.sollevia.petshop.utils.HtmlHelper
import com.sollevia.petshop.utils.Util
import com.sollevia.petshop.view.activity.ConfirmGroupOrderActivity
import com.sollevia.petshop.view.activity.ConfirmOrderActivity
import com.sollevia.petshop.view.activity.MainActivity
import com.sollevia.petshop.view.base.BaseActivity
import com.sollevia.petshop.view.custom.ObservableScrollView
import com.sollevia.petshop.view.custom.RoundImageView
import com.sollevia.petshop.view.custom.StarBar
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import kotlin.math.roundToInt

/**
 * goodsId must be assigned by getReturnData before getData, the comment request or the report menu
 * entry runs, because reading an unset lateinit property throws
 * UninitializedPropertyAccessException.
 */
class GoodsInfoActivity : BaseActivity() {

    private lateinit var goodsId: String
    /**
     * Product detail from the server. getLayoutId, initEvent and most handlers read it, so it must
     * be assigned before any of them runs, or the lateinit access throws.
     */
    lateinit var mInfoBean: GoodsInfoBean
    private var qqCallback: IUiListener? = null
    private lateinit var mTagAdapter: TagAdapter<Specification>
    private var animUtil: AnimUtil? = null
    /**
     * One window is reused across showPop calls, and only its content view is replaced each time.
     */
    var mPopupWindow: PopupWindow? = null
    /**
     * False while the window is at full alpha. toggleBright reads it to choose between dimming and
     * restoring, and flips it when each animation ends.
     */
    private var bright: Boolean = false
    private var bgAlpha = 1.0f
    private val duration: Long = 200
    private val startAlpha = 0.7f
    private val endAlpha = 1.0f
    /**
     * Specifications shown as tags in the spec dialog. Every price, image and spec read indexes it
     * with specIndex, so it must hold an entry at that index.
     */
    val mVals: MutableList<Specification> = arrayListOf()
    /**
     * Filled only by getCouponList, which replaces the whole content on each success.
     */
    val mCouponList: MutableList<CouponListBean> = arrayListOf()
    var specIndex = 0//当前选中规格
    /**
     * Kept as a field, so the chosen count survives closing and reopening the spec dialog. The
     * minus button never takes it below 1.
     */
    var specNum = 1//选中数量
    private var mTencent: Tencent? = null
    private var params: Bundle? = null
    /**
     * Share link stored by getShareUrl. It stays empty until that request succeeds, and the WeChat
     * and QQ shares send whatever it holds at that moment.
     */
    private var url = ""
    /**
     * Thumbnail for the WeChat share. shareWeiUrl waits for it to become non-null before building
     * the message.
     */
    var thumbBmp: Bitmap? = null
    /**
     * Counts 100 ms waits in shareWeiUrl. Because it is a field, the 30-wait budget is used up
     * across calls rather than per call.
     */
    private var sleepIndex = 0


    /**
     * Hides the base title bar and makes the status bar transparent, so the page's own top_layout
     * sits under it. Also prepares the QQ SDK instance, the QQ result listener and the popup used
     * by the menu button.
     */
    public override fun initView() {
        titleLayout.visibility = View.GONE
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarColor(R.color.transparent)
            .statusBarDarkFont(false).transparentStatusBar().init()

        mTencent = Tencent.createInstance(ComNum.QQ_APP_ID, applicationContext)
        // QQ share results reach this through onActivityResult. Only success is acted on, by
        // toasting and registering the clock-in; cancel, error and warning are ignored.
        qqCallback = object : IUiListener {
            override fun onComplete(p0: Any?) {
                ToastUtils.show("分享成功")
                clockGroupGoods()
            }

            override fun onCancel() {
            }

            override fun onError(p0: UiError?) {
            }

            override fun onWarning(p0: Int) {
            }

        }

        mPopupWindow = PopupWindow(this)
        animUtil = AnimUtil()
    }

    public override fun initEvent() {
        // Uses the same activity/type test as getLayoutId, so each handler only looks up ids that
        // exist in the layout that was inflated.
        when {
            mInfoBean.activity != false -> {//商品是活动
                when (mInfoBean.activityInfo.type) {
                    3 -> {//分享打卡商品
                        initEventShare()
                    }
                    else -> {
                        initEventGroup()//其他商品
                        initEventComment()
                    }
                }
            }
            else -> {
                initEventGoods()//商品
                initEventComment()
            }
        }
        findViewById<ObservableScrollView>(R.id.scrollView).setScrollViewListener(object : ObservableScrollView.ScrollViewListener {
            override fun onScrollChanged(
                scrollView: ObservableScrollView?,
                x: Int,
                y: Int,
                oldx: Int,
                oldy: Int
            ) {
                if (y >= 0) {
                    // Fades the top bar in over the first 450 px of scroll. For example, y = 225
                    // gives alpha 0.5 and an alpha byte of 127. Past 450 the bar is fully opaque,
                    // and a negative y leaves it unchanged.
                    val alpha = y.toFloat() / 450

                    if (y <= 450) {
                        findViewById<ConstraintLayout>(R.id.top_layout).setBackgroundColor(Color.argb((255 * alpha).toInt(), 53, 120, 252))
                    } else {
                        findViewById<ConstraintLayout>(R.id.top_layout).setBackgroundColor(Color.argb(255, 53, 120, 252))
                    }
                }
            }
        })
        findViewById<ImageView>(R.id.title_layout_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.title_menu).setOnClickListener {
            showPop()
            toggleBright()//使背景变亮
        }
        // Type 1 only writes the chosen spec, count and prices back onto the page. It orders
        // nothing.
        findViewById<ConstraintLayout>(R.id.size_layout).setOnClickListener {
            createSizeDialog(1)
        }
        findViewById<RadiusTextView>(R.id.btn_go_shop).setOnClickListener {
            // The store id is passed as a String extra.
            startActivity(
                Intent(this, ShopInfoActivity::class.java).putExtra(
                    "storeId",
                    mInfoBean.storeId.toString()
                )
            )
        }
    }

    /**
     * Wired for plain goods and for non-share activity goods, whose layouts both carry the coupon,
     * review and chat views.
     */
    private fun initEventComment() {//评价
        findViewById<RelativeLayout>(R.id.coupon_layout).setOnClickListener(GoodsInfoCouponClickListener(this))
        findViewById<TextView>(R.id.text_query_evaluate).setOnClickListener {
            startActivity(
                Intent(this, MoreEvaluateActivity::class.java)
                    .putExtra("goodsId", mInfoBean.id.toString())
            )
        }

        findViewById<TextView>(R.id.text_msg).setOnClickListener {
            // Opens a private RongIM chat with the product's service account. serversId is the
            // conversation target and serverName is its displayed title.
            RongIM.getInstance()
                .startConversation(
                    this,
                    Conversation.ConversationType.PRIVATE,
                    mInfoBean.serversId,
                    mInfoBean.serverName,
                    null
                )//type,会话id,会话昵称
        }
    }

    /**
     * Only plain goods get the add-to-cart, favourite, cart and buy-now handlers. The cart dialog
     * is type 2 and buy-now is type 3.
     */
    private fun initEventGoods() {//商品
        findViewById<RadiusTextView>(R.id.text_add_car).setOnClickListener {
            createSizeDialog(2)
        }
        findViewById<TextView>(R.id.text_collect).setOnClickListener {
            collect()
        }
        findViewById<TextView>(R.id.btn_shopping_car).setOnClickListener {
            // Posts GO_SHOPPING_CAR first and then brings up MainActivity. What the event does
            // depends on whoever observes it.
            LiveEventBus.get<Any>(ComNum.GO_SHOPPING_CAR).post("")
            startActivity(Intent(this, MainActivity::class.java))
        }
        findViewById<RadiusTextView>(R.id.text_go_buy).setOnClickListener {
            createSizeDialog(3)
        }
        // Observed with this activity as lifecycle owner, so the listener ends with the page. Any
        // REFRESH_ORDER_LIST post reloads the product details.
        LiveEventBus.get(ComNum.REFRESH_ORDER_LIST, String::class.java).observe(this, {
            getGoodsInfo()
        })
    }

    private fun initEventShare() {//分享
        findViewById<RadiusTextView>(R.id.btn_bottom).setOnClickListener(ShareOnClickListener(this))
        // WX_SHARE_SUCCESS triggers the same clock-in request that qqCallback sends after a QQ
        // share.
        LiveEventBus.get(ComNum.WX_SHARE_SUCCESS, String::class.java).observe(this, {
            clockGroupGoods()
        })
    }

    private fun initEventGroup() {//拼团
        findViewById<RadiusTextView>(R.id.btn_bottom_left).setOnClickListener(GoodsInfoGroupClickListener(this))
        findViewById<RadiusTextView>(R.id.btn_bottom_right).setOnClickListener {
            // endTime is set only by initViewGroup and is then counted down by run. While it is 0,
            // either because details have not loaded or because the activity has elapsed, buying
            // is refused.
            if (endTime <= 0) {
                ToastUtils.show("该活动已结束，下次来早一点哦~")
                return@setOnClickListener
            }
            when (mInfoBean.activityInfo.type) {
                4 -> {
                    // For group buy, groupBuy true means the user is already in a group, so no
                    // dialog opens. Otherwise, and for flash sale or discount, the buy-now dialog
                    // (type 3) opens.
                    if (mInfoBean.activityInfo.groupBuy) {//团已经开了，并且自己在
                        ToastUtils.show("您已参加了该拼团")
                    } else {//没开团
                        createSizeDialog(3)
                    }

                }
                else -> {
                    createSizeDialog(3)
                }
            }
        }
    }


    override fun getData() {
        // The two requests run independently and neither waits for the other.
        getGoodsInfo()
        getShareUrl()
    }

    override fun getReturnData(): Boolean {
        // The caller must pass goodsId as a String extra; without it, !! throws
        // NullPointerException.
        goodsId = intent.getStringExtra("goodsId")!!
        return false
    }

    override fun getLayoutId(): Int {
        // Share-clock-in products (type 3) get their own layout, every other activity type uses
        // the group-booking layout, and plain goods use the standard one. Because mInfoBean is
        // read here, it must be set before the layout is requested.
        return if (mInfoBean.activity != false) {
            when (mInfoBean.activityInfo.type) {
                3 -> R.layout.activity_share_clock_info
                else -> R.layout.activity_group_booking_info
            }
        } else {
            R.layout.activity_goods_info
        }
    }

    /**
     * Builds a new bottom sheet on every call. type decides what the confirm button does: 1 writes
     * the spec and count back to the page, 2 adds to cart, 3 opens the group or normal order
     * confirmation, and 4 opens the share confirmation and hides the quantity row.
     */
    fun createSizeDialog(type: Int) {//规格对话框
        val dialog = BottomSheetDialog(this, R.style.dialog_bottom_full)
        val view = layoutInflater.inflate(R.layout.dialog_pet_size, null)
        val oldPrice = view.findViewById<TextView>(R.id.text_old_price)
        val tabFlowLayout = view.findViewById<TagFlowLayout>(R.id.tab_flow_layout)
        val imageSpec = view.findViewById<RoundImageView>(R.id.image_spec)
        val textPrice = view.findViewById<TextView>(R.id.text_price)
        val textSpec = view.findViewById<TextView>(R.id.text_spec)
        val btnSub = view.findViewById<ImageView>(R.id.btn_sub)
        val textNum = view.findViewById<RadiusTextView>(R.id.text_num)
        val btnAdd = view.findViewById<ImageView>(R.id.btn_add)
        val numLayout = view.findViewById<LinearLayout>(R.id.num_layout)
        if (type == 4) {
            numLayout.visibility = View.GONE
        }
        val flag = oldPrice.paint
        // Assigning flags replaces any other paint flags, which leaves only the strike-through on
        // the original price.
        flag.flags = Paint.STRIKE_THRU_TEXT_FLAG
        GlideUtils.loadErrorImage(this, mVals[specIndex].img, imageSpec)
        if (mInfoBean.activity) {
            // Activity types 1, 2 and 4 set the dialog price. Any other activity type leaves the
            // layout's default price text.
            when (mInfoBean.activityInfo.type) {
                1 -> {//秒杀
                    textPrice.text = mInfoBean.activityInfo.secKillPrice
                }
                2 -> {//折扣
                    // Rounds to cents. For example, originalPrice 45.5 with discount "0.75" gives
                    // 34.125; times 100 that is 3412.5, roundToInt rounds the tie up to 3413, and
                    // 34.13 is shown.
                    val price = (mInfoBean.originalPrice * mInfoBean.activityInfo.discount.toDouble() * 100).roundToInt()/100.0
                    textPrice.text = price.toString()
                }
                4 -> {
                    textPrice.text = mInfoBean.activityInfo.groupBuyPrice
                }
                else -> {
                }
            }
        } else {
            textPrice.text = mVals[specIndex].currentPrice.toString()
        }

        oldPrice.text = "原价￥${mVals[specIndex].originalPrice}"
        textSpec.text = "已选：${mVals[specIndex].specification}"
        textNum.text = specNum.toString()
        // The minus icon shows whether a decrement is possible: a count above 1 gets the active
        // icon.
        if (specNum > 1) {
            btnSub.setImageResource(R.mipmap.icon_sub_num1)
        } else {
            btnSub.setImageResource(R.mipmap.icon_sub_num)
        }

        // The close, plus, minus and confirm clicks are Rx streams whose disposables go to
        // addDisposable. Each dialog opening adds four more, because each opening creates new
        // views.
        var disposable = rxClick(view.findViewById(R.id.image_close)).subscribe(GoodsInfoSizeDialogConsumer(dialog))
        addDisposable(disposable)
        disposable = btnAdd.clicks().subscribe {
            specNum++
            textNum.text = specNum.toString()
            // The icon only changes on the step from 1 to 2, since higher counts already show the
            // active icon.
            if (specNum == 2) {
                btnSub.setImageResource(R.mipmap.icon_sub_num1)
            }
        }
        addDisposable(disposable)
        disposable = btnSub.clicks().subscribe {
            // Presses at a count of 1 are ignored, so the count never drops below 1.
            if (specNum > 1) {
                specNum--
                textNum.text = specNum.toString()
                if (specNum == 1) {
                    btnSub.setImageResource(R.mipmap.icon_sub_num)
                }
            }
        }
        addDisposable(disposable)
        disposable = rxClick(view.findViewById(R.id.btn_ok)).subscribe {
            when (type) {
                1 -> {//选择规格
                    // These lookups go through the activity, not the dialog view, so they update
                    // the product page behind the sheet.
                    val specification = findViewById<TextView>(R.id.text_spec)
                    specification.text =
                        "${mVals[specIndex].specification}  数量x$specNum"
                    if (mInfoBean.activity) {
                        when (mInfoBean.activityInfo.type) {
                            1 -> {//秒杀
                                val price = findViewById<TextView>(R.id.text_price)
                                price.text = mInfoBean.activityInfo.secKillPrice
                            }
                            2 -> {//折扣
                                val price = (mInfoBean.originalPrice * mInfoBean.activityInfo.discount.toDouble() * 100).roundToInt()/100.0
                                textPrice.text = price.toString()
                            }
                            4 -> {
                                val price = findViewById<TextView>(R.id.text_price)
                                price.text = mInfoBean.activityInfo.groupBuyPrice
                            }
                            else -> {
                            }
                        }
                    } else {
                        val price = findViewById<TextView>(R.id.text_price)
                        price.text = mVals[specIndex].currentPrice.toString()
                    }

                    val oldPrice = findViewById<TextView>(R.id.text_old_price)
                    oldPrice.text = "原价￥${mVals[specIndex].originalPrice}"
                }
                2 -> {//加入购物车
                    addCar()
                }
                3 -> {//立即购买
                    // Takes the first non-empty image. remove("") drops only the first empty
                    // entry, so ",a.jpg" gives "a.jpg". An empty goodsImg leaves the list empty,
                    // and imgs[0] then throws.
                    val imgs =
                        mInfoBean.goodsImg.split(",").toMutableList()
                    imgs.remove("")
                    val imgUrl = imgs[0]
                    val list: ArrayList<ShoppingCarListBean> = arrayListOf()
                    val goodsList: ArrayList<ShoppingCarListBean.GoodsListBean> =
                        arrayListOf()
                    // Plain goods pass the spec's current price and "0" as the last argument.
                    // Activity goods use the flash-sale, discounted or group price as the unit
                    // price and pass groupBuyPrice last. Other activity types add no line, so the
                    // store entry carries an empty goods list.
                    if (mInfoBean.activityInfo == null) {
                        goodsList.add(
                            ShoppingCarListBean.GoodsListBean(
                                mInfoBean.id, mInfoBean.name, imgUrl,
                                mVals[specIndex].specification, mVals[specIndex].originalPrice,
                                mVals[specIndex].currentPrice, specNum, mInfoBean.basisType,
                                mInfoBean.freight, "0"
                            )
                        )
                    } else {
                        when (mInfoBean.activityInfo.type) {
                            1 -> {//秒杀
                                goodsList.add(
                                    ShoppingCarListBean.GoodsListBean(
                                        mInfoBean.id, mInfoBean.name, imgUrl,
                                        mVals[specIndex].specification, mVals[specIndex].originalPrice,
                                        mInfoBean.activityInfo.secKillPrice.toDouble(), specNum, mInfoBean.basisType,
                                        mInfoBean.freight, mInfoBean.activityInfo.groupBuyPrice
                                    )
                                )
                            }
                            2 -> {//折扣
                                val price = (mInfoBean.originalPrice * mInfoBean.activityInfo.discount.toDouble() * 100).roundToInt()/100.0
                                goodsList.add(
                                    ShoppingCarListBean.GoodsListBean(
                                        mInfoBean.id, mInfoBean.name, imgUrl,
                                        mVals[specIndex].specification, mVals[specIndex].originalPrice,
                                        price, specNum, mInfoBean.basisType,
                                        mInfoBean.freight, mInfoBean.activityInfo.groupBuyPrice
                                    )
                                )
                            }
                            4 -> {//拼团
                                goodsList.add(
                                    ShoppingCarListBean.GoodsListBean(
                                        mInfoBean.id, mInfoBean.name, imgUrl,
                                        mVals[specIndex].specification, mVals[specIndex].originalPrice,
                                        mInfoBean.activityInfo.groupBuyPrice.toDouble(), specNum, mInfoBean.basisType,
                                        mInfoBean.freight, mInfoBean.activityInfo.groupBuyPrice
                                    )
                                )
                            }
                            else -> {
                            }
                        }
                    }
                    // The order screens receive one store entry that wraps the single goods line.
                    // The ArrayList goes through the Serializable putExtra overload, so its
                    // elements must be serializable.
                    list.add(
                        ShoppingCarListBean(
                            mInfoBean.storeId, mInfoBean.storeName, goodsList
                        )
                    )
                    // Group buy opens the group order screen and returns early. This skips both
                    // the normal order screen and the shared dismiss below.
                    if (mInfoBean.activity){
                        when(mInfoBean.activityInfo.type){
                            4->{//拼团
                                startActivity(
                                    Intent(this, ConfirmGroupOrderActivity::class.java)
                                        .putExtra("data", list)
                                )
                                dialog.dismiss()
                                return@subscribe
                            }
                        }
                    }
                    startActivity(
                        Intent(this, ConfirmOrderActivity::class.java)
                            .putExtra("data", list)
                    )
                }
                4 -> {//分享
                    // The share flow always uses the spec's current price, whatever the activity
                    // type. Only the last constructor argument depends on whether activityInfo is
                    // present.
                    val imgs =
                        mInfoBean.goodsImg.split(",").toMutableList()
                    imgs.remove("")
                    val imgUrl = imgs[0]

                    val list: ArrayList<ShoppingCarListBean> = arrayListOf()
                    val goodsList: ArrayList<ShoppingCarListBean.GoodsListBean> =
                        arrayListOf()
                    if (mInfoBean.activityInfo==null){
                        goodsList.add(
                            ShoppingCarListBean.GoodsListBean(
                                mInfoBean.id, mInfoBean.name, imgUrl,
                                mVals[specIndex].specification, mVals[specIndex].originalPrice,
                                mVals[specIndex].currentPrice, specNum, mInfoBean.basisType,
                                mInfoBean.freight, "0"
                            )
                        )
                    }else{
                        goodsList.add(
                            ShoppingCarListBean.GoodsListBean(
                                mInfoBean.id, mInfoBean.name, imgUrl,
                                mVals[specIndex].specification, mVals[specIndex].originalPrice,
                                mVals[specIndex].currentPrice, specNum, mInfoBean.basisType,
                                mInfoBean.freight, mInfoBean.activityInfo.groupBuyPrice
                            )
                        )
                    }
                    list.add(
                        ShoppingCarListBean(
                            mInfoBean.storeId, mInfoBean.storeName, goodsList
                        )
                    )
                    startActivity(
                        Intent(this, ConfirmShareActivity::class.java)
                            .putExtra("data", list)
                    )
                }
            }
            // Closes the sheet for every confirm type except the early-returning group buy. For
            // type 2 it closes before the cart request finishes.
            dialog.dismiss()

        }
        addDisposable(disposable)
        // A new adapter is made per dialog and kept in mTagAdapter so the tag click handler can
        // redraw it. Selection colouring comes from each Specification's isSelected flag, not from
        // TagFlowLayout's own checked state.
        val tags = object : TagAdapter<Specification>(mVals) {
            override fun getView(
                parent: FlowLayout,
                position: Int,
                t: Specification?
            ): View {
                val tag = LayoutInflater.from(this@GoodsInfoActivity)
                    .inflate(
                        R.layout.tag_flow_size,
                        parent, false
                    ) as TextView
                tag.text = t!!.specification
                if (t.isSelected) {
                    tag.setTextColor(ContextCompat.getColor(this@GoodsInfoActivity, R.color.mainColor))
                    tag.setBackgroundResource(R.drawable.round_ecf0ff_40)
                } else {
                    tag.setTextColor(ContextCompat.getColor(this@GoodsInfoActivity, R.color.black3))
                    tag.setBackgroundResource(R.drawable.round_f2_40)
                }
                return tag
            }
        }
        mTagAdapter = tags
        tabFlowLayout.adapter = tags
        // Activity goods are locked to their current spec. For other goods, a new position moves
        // the isSelected flag, updates the image, prices and spec text, and redraws the tags.
        // Tapping the already-selected tag changes nothing, the count is kept, and returning true
        // consumes the click.
        tabFlowLayout.setOnTagClickListener((object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                when {
                    mInfoBean.activity -> {//活动
                        ToastUtils.show("活动商品不能选择其他规格哦~")
                    }
                    position != specIndex -> {
                        mVals[specIndex].isSelected = false
                        specIndex = position
                        mVals[specIndex].isSelected = true
                        GlideUtils.loadErrorImage(this@GoodsInfoActivity, mVals[specIndex].img, imageSpec)
                        textPrice.text = mVals[specIndex].currentPrice.toString()
                        oldPrice.text = "原价￥${mVals[specIndex].originalPrice}"
                        textSpec.text = "已选：${mVals[specIndex].specification}"
                        mTagAdapter.notifyDataChanged()
                    }
                }
                return true
            }
        }))

        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Inflates a fresh menu view into the shared window on every call, so its click subscriptions
     * are new each time too. The transparent background and the focusable and outside-touchable
     * flags let a tap outside close it. It drops below the menu icon, shifted 100 px left and 35
     * px up.
     */
    private fun showPop() {
        mPopupWindow!!.contentView = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null)
        mPopupWindow!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopupWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopupWindow!!.setBackgroundDrawable(ColorDrawable(0x00000000))
        mPopupWindow!!.animationStyle = R.style.pop_add
        mPopupWindow!!.isFocusable = true
        mPopupWindow!!.isTouchable = true
        mPopupWindow!!.isOutsideTouchable = true
        mPopupWindow!!.showAsDropDown(findViewById<ImageView>(R.id.title_menu), -100, -35)
        val disposable = rxClick(mPopupWindow!!.contentView.findViewById<View>(R.id.tv_1))
            .subscribe(SharePopConsumer(this))
        addDisposable(disposable)
        //举报
        val disposable1 = rxClick(mPopupWindow!!.contentView.findViewById<View>(R.id.tv_2)).subscribe {
            // Reports by the goodsId from the intent, not by mInfoBean's id.
            startActivity(Intent(this, ReportActivity::class.java).putExtra("goodsId", goodsId))
            mPopupWindow!!.dismiss()
        }
        addDisposable(disposable1)
    }

    private fun toggleBright() {
        // Reconfigures the shared AnimUtil and adds new update and end listeners on each call
        // before starting it.
        animUtil!!.setValueAnimator(startAlpha, endAlpha, duration)
        animUtil!!.addUpdateListener(object : AnimUtil.UpdateListener {
            override fun progress(progress: Float) {
                // When bright is true the window alpha follows progress directly. Otherwise it is
                // mirrored inside the 0.7 to 1.0 range as 1.7 minus progress, so a progress of 0.7
                // gives 1.0 and 1.0 gives 0.7.
                val pro = if (bright) {
                    progress
                } else {
                    startAlpha + endAlpha - progress
                }
                bgAlpha = pro
                // Reassigning window.attributes is what applies the new alpha; changing the
                // returned object alone would not update the window.
                window.attributes = window.attributes.apply { alpha = bgAlpha }
            }
        })
        animUtil!!.addEndListner(object : AnimUtil.EndListener {
            override fun endUpdate(animator: Animator?) {
                // Flipping bright at the end makes the next call run in the opposite direction.
                bright = !bright
            }
        })
        animUtil!!.startAnimator()
    }

    private fun getGoodsInfo() {
        val params: MutableMap<String, String> = HashMap()
        params["goodsId"] = goodsId
        // Also reruns after a clock-in, a group cancel or a REFRESH_ORDER_LIST post. The reply is
        // handled by GoodsInfoGetGoodsInfoCallback, which is given this activity.
        OkUtil.getHeaderRequest(
            "http://203.0.113.1:3303/api/goods/getGoodsInfoById",
            this,
            params,
            GoodsInfoGetGoodsInfoCallback(this, this)
        )
    }

    fun initViewGoods(){
        // basisType 2 hides add-to-cart and any other value shows it.
        if (mInfoBean.basisType == 2) {
            findViewById<RadiusTextView>(R.id.text_add_car).visibility = View.GONE
        } else {
            findViewById<RadiusTextView>(R.id.text_add_car).visibility = View.VISIBLE
        }
        // An off-shelf product (status false) relabels and disables buy-now. Nothing here enables
        // it again.
        if (!mInfoBean.status) {
            findViewById<RadiusTextView>(R.id.text_go_buy).text = "已下架"
            findViewById<RadiusTextView>(R.id.text_go_buy).isEnabled = false
        }
        val textPrice = findViewById<TextView>(R.id.text_price)
        textPrice.text = mVals[specIndex].currentPrice.toString()
        // The favourite label and icon follow collection, and collect() applies the same pair
        // after it toggles.
        if (mInfoBean.collection) {
            findViewById<TextView>(R.id.text_collect).text = "已收藏"
            findViewById<TextView>(R.id.text_collect).setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(this, R.mipmap.icon_sc_selected), null, null
            )
        } else {
            findViewById<TextView>(R.id.text_collect).text = "收藏"
            findViewById<TextView>(R.id.text_collect).setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(this, R.mipmap.icon_sc), null, null
            )
        }
    }

    fun initViewComment(){
        // Used by the plain and group layouts. It shows the selected spec's original price struck
        // through.
        val oldPrice = findViewById<TextView>(R.id.text_old_price)
        oldPrice.text = "原价￥${mVals[specIndex].originalPrice}"
        var flag = oldPrice.paint
        flag.flags = Paint.STRIKE_THRU_TEXT_FLAG

        val type = findViewById<RadiusTextView>(R.id.text_type)
        type.text = mInfoBean.goodsTypeName
    }

    fun initViewShare(){
        val allShare = findViewById<TextView>(R.id.text_all_share)
        // totalDays and days are Strings parsed with toInt, so a non-numeric value throws. For
        // example, totalDays "7" with days "3" shows the share label, and days "7" shows the claim
        // label.
        allShare.text = "连续分享${mInfoBean.activityInfo.totalDays}天获得"
        val nowShare = findViewById<TextView>(R.id.text_now_share)
        nowShare.text = mInfoBean.activityInfo.days
        if (mInfoBean.activityInfo.totalDays.toInt() > mInfoBean.activityInfo.days.toInt()) {
            val btn = findViewById<RadiusTextView>(R.id.btn_bottom)
            btn.text = "去分享"
        } else{
            val btn = findViewById<RadiusTextView>(R.id.btn_bottom)
            btn.text = "获取商品"
        }
        // Off-shelf status overrides either label and disables the button.
        if (!mInfoBean.status){
            val btn = findViewById<RadiusTextView>(R.id.btn_bottom)
            btn.text = "已下架"
            btn.isEnabled = false
        }
    }

    fun initViewGroup(){
        // Sets the price, the price label and the bottom buttons for each activity type. Any other
        // type keeps the layout defaults, and afterwards the off-shelf check and the countdown run
        // for all types.
        when (mInfoBean.activityInfo.type) {
            1 -> {//秒杀
                val price = findViewById<TextView>(R.id.text_price)
                price.text = mInfoBean.activityInfo.secKillPrice
                val activityType = findViewById<TextView>(R.id.text_activity_type)
                activityType.text = "秒杀价"
                val bottomLeft = findViewById<RadiusTextView>(R.id.btn_bottom_left)
                bottomLeft.visibility = View.GONE
                val bottomRight = findViewById<RadiusTextView>(R.id.btn_bottom_right)
                bottomRight.text = "立即购买"
            }
            2 -> {//折扣
                val price = (mInfoBean.originalPrice * mInfoBean.activityInfo.discount.toDouble() * 100).roundToInt()/100.0
                val priceView = findViewById<TextView>(R.id.text_price)
                priceView.text = price.toString()
                val activityType = findViewById<TextView>(R.id.text_activity_type)
                activityType.text = "折扣价"
                val bottomLeft = findViewById<RadiusTextView>(R.id.btn_bottom_left)
                bottomLeft.visibility = View.GONE
                val bottomRight = findViewById<RadiusTextView>(R.id.btn_bottom_right)
                bottomRight.text = "立即购买"
            }
            4 -> {//拼团
                val price = findViewById<TextView>(R.id.text_price)
                price.text = mInfoBean.activityInfo.groupBuyPrice
                val activityType = findViewById<TextView>(R.id.text_activity_type)
                activityType.text = "拼团价"
                if (mInfoBean.activityInfo.groupBuy) {
                    // For example, buyNumber 2 of number 3 shows "(2/3)" with the in-progress
                    // label and reveals the left button. At 3 of 3 the group is complete and the
                    // left button is hidden.
                    if (mInfoBean.activityInfo.buyNumber < mInfoBean.activityInfo.number) {
                        val bottomLeft = findViewById<RadiusTextView>(R.id.btn_bottom_left)
                        bottomLeft.visibility = View.VISIBLE
                        val bottomRight = findViewById<RadiusTextView>(R.id.btn_bottom_right)
                        bottomRight.text =
                            "(${mInfoBean.activityInfo.buyNumber}/${mInfoBean.activityInfo.number})拼团中"
                    } else {
                        val bottomLeft = findViewById<RadiusTextView>(R.id.btn_bottom_left)
                        bottomLeft.visibility = View.GONE
                        val bottomRight = findViewById<RadiusTextView>(R.id.btn_bottom_right)
                        bottomRight.text = "拼团成功"
                    }
                } else {
                    val bottomLeft = findViewById<RadiusTextView>(R.id.btn_bottom_left)
                    bottomLeft.visibility = View.GONE
                    val bottomRight = findViewById<RadiusTextView>(R.id.btn_bottom_right)
                    bottomRight.text = "去拼团"
                }
            }
            else -> {
            }
        }
        if (!mInfoBean.status) {
            val bottomRight = findViewById<RadiusTextView>(R.id.btn_bottom_right)
            bottomRight.text = "已下架"
            bottomRight.isEnabled = false
        }
        val time = mInfoBean.activityInfo.endTime
        // Both times come from the server, so the countdown does not depend on the device clock.
        // The tick subtracts 1000 per second, so the value is treated as milliseconds; 3,600,000
        // remaining is one hour.
        endTime = time - mInfoBean.activityInfo.sysTime
        if (endTime > 0) {
            // getLookTime's result is read as hours, minutes and seconds at indices 0, 1 and 2, so
            // it must hold at least three entries.
            val arr = ComMethod.getLookTime(endTime)
            val hour = findViewById<RadiusTextView>(R.id.text_hour)
            hour.text = arr[0]
            val minute = findViewById<RadiusTextView>(R.id.text_minute)
            minute.text = arr[1]
            val second = findViewById<RadiusTextView>(R.id.text_second)
            second.text = arr[2]
            mHandler.postDelayed(run, 1000)
        }
    }

    /**
     * Remaining activity time. It stays 0 until initViewGroup computes it and is clamped to 0 once
     * the time runs out.
     */
    private var endTime = 0L
    private val mHandler: Handler = GoodsInfoHandler()
    /**
     * Ticks once per second. It subtracts 1000, clamps at 0, redraws hours, minutes and seconds,
     * and reschedules itself only while time remains.
     */
    private var run: Runnable = object : Runnable {
        override fun run() {

            endTime -= 1000
            if (endTime <= 0) {
                endTime = 0
            }
            val arr = ComMethod.getLookTime(endTime)
            val hour = findViewById<RadiusTextView>(R.id.text_hour)
            hour.text = arr[0]
            val minute = findViewById<RadiusTextView>(R.id.text_minute)
            minute.text = arr[1]
            val second = findViewById<RadiusTextView>(R.id.text_second)
            second.text = arr[2]
            if (endTime > 0) {
                mHandler.postDelayed(this, 1000)
            } else {
                // At zero it also clears any other pending post of this runnable.
                mHandler.removeCallbacks(this)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the pending tick so it no longer writes to this destroyed activity's views.
        mHandler.removeCallbacks(run)
    }

    fun setWebView(content: String) {
        // Renders the product description HTML, after HtmlHelper.getNewContent, with JavaScript
        // and DOM storage on and zooming off.
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.builtInZoomControls = false
        webView.settings.displayZoomControls = false
        webView.settings.setSupportZoom(false)
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = WebViewClient()
        webView.settings.domStorageEnabled = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView.settings.layoutAlgorithm =
            WebSettings.LayoutAlgorithm.NORMAL
        webView.settings.defaultTextEncodingName = "UTF-8"
        webView.settings.blockNetworkImage = false
        // mixedContentMode exists from API 21. This setting lets http resources load inside the
        // page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        // A null base URL makes the content load with about:blank as its base, so relative links
        // have nothing to resolve against.
        webView.loadDataWithBaseURL(
            null,
            HtmlHelper.getNewContent(content),
            "text/html",
            "UTF-8",
            null
        )
    }

    fun getCommentList() {
        val params: MutableMap<String, String> = HashMap()
        params["goodsId"] = goodsId
        params["type"] = "0"
        // Requests page 1 with size 1, so only the first review comes back as a preview, while
        // total supplies the count for the header.
        params["current"] = "1"
        params["size"] = "1"
        OkUtil.getHeaderRequest(
            "http://203.0.113.1:3303/api/goods/getCommentList",
            this,
            params,
            object : DialogCallback<ResponseBean<CommentListBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<CommentListBean>>) {
                    when {
                        // Plain goods and non-share activity goods fill the same preview views,
                        // and the share layout (type 3) leaves them untouched. records[0] is read
                        // only when total is above 0.
                        mInfoBean.activity == false -> {
                            findViewById<TextView>(R.id.text_comment_num).text = "商品评价(${response.body().data.total})"
                            if (response.body().data.total.toInt() > 0) {
                                findViewById<ConstraintLayout>(R.id.comment_layout).visibility = View.VISIBLE
                                GlideApp.with(this@GoodsInfoActivity)
                                    .load(response.body().data.records[0].headImg)
                                    .into(findViewById<RoundImageView>(R.id.comment_image))
                                findViewById<TextView>(R.id.comment_name).text = response.body().data.records[0].userName
                                findViewById<TextView>(R.id.comment_time).text =
                                    ComMethod.int2ymdDate(response.body().data.records[0].addTime)
                                findViewById<TextView>(R.id.comment_content).text = response.body().data.records[0].content
                                findViewById<TextView>(R.id.comment_score).text = "${response.body().data.records[0].score}分"
                                findViewById<StarBar>(R.id.ratingBar).setStarCount(
                                    response.body().data.records[0].score
                                )
                            } else {
                                findViewById<ConstraintLayout>(R.id.comment_layout).visibility = View.GONE
                            }
                        }
                        else -> {
                            when (mInfoBean.activityInfo.type) {
                                3 -> {

                                }
                                else -> {
                                    findViewById<TextView>(R.id.text_comment_num).text =
                                        "商品评价(${response.body().data.total})"

                                    if (response.body().data.total.toInt() > 0) {
                                        findViewById<ConstraintLayout>(R.id.comment_layout).visibility = View.VISIBLE
                                        GlideApp.with(this@GoodsInfoActivity)
                                            .load(response.body().data.records[0].headImg)
                                            .into(findViewById<RoundImageView>(R.id.comment_image))
                                        findViewById<TextView>(R.id.comment_name).text = response.body().data.records[0].userName
                                        findViewById<TextView>(R.id.comment_time).text =
                                            ComMethod.int2ymdDate(response.body().data.records[0].addTime)
                                        findViewById<TextView>(R.id.comment_content).text =
                                            response.body().data.records[0].content
                                        val score = response.body().data.records[0].score
                                        findViewById<TextView>(R.id.comment_score).text = "${score}分"
                                        findViewById<StarBar>(R.id.ratingBar).setStarCount(score)
                                    } else {
                                        findViewById<ConstraintLayout>(R.id.comment_layout).visibility = View.GONE
                                    }
                                }
                            }
                        }
                    }
                }
            })
    }

    fun getCouponList() {
        val params: MutableMap<String, String> = HashMap()
        // Coupons are requested per store, not per product.
        params["storeId"] = mInfoBean.storeId.toString()
        OkUtil.getHeaderRequest(
            "http://203.0.113.1:3303/api/goods/getGoodsCoupon",
            this,
            params,
            object : DialogCallback<ResponseBean<List<CouponListBean>>>(this) {
                override fun onSuccess(response: Response<ResponseBean<List<CouponListBean>>>) {
                    mCouponList.clear()
                    mCouponList.addAll(response.body().data)
                    // The coupon row is shown once any coupons exist; an empty result does not
                    // hide it again.
                    if (mCouponList.size > 0) {
                        findViewById<RelativeLayout>(R.id.coupon_layout).visibility = View.VISIBLE
                    }
                }
            })
    }

    private fun addCar() {
        // Sends a JSON body in which num and price are numbers, together with the selected spec's
        // id. The unit price is always the spec's current price, even for activity goods.
        val params: MutableMap<String, Any> = HashMap()
        params["goodsId"] = mInfoBean.id.toString()
        params["num"] = specNum
        params["price"] = mVals[specIndex].currentPrice
        params["specificationId"] = mVals[specIndex].id
        OkUtil.postHeaderRequest(
            "http://203.0.113.1:3303/api/goods/addGoodsCar",
            this,
            Gson().toJson(params),
            object : DialogCallback<BaseMessageBean>(this) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    // ADD_CAR is posted so observers elsewhere can react to the new cart item.
                    LiveEventBus.get<Any>(ComNum.ADD_CAR).post("")
                    ToastUtils.show(response.body().data)
                }
            })
    }

    //收藏
    private fun collect() {
        val map: MutableMap<String, String> = HashMap()
        map["goodsId"] = mInfoBean.id.toString()
        // Sends "2" when the product is already collected and "1" otherwise. The local flag flips
        // only after the request succeeds, and the label, icon and COLLECT_GOODS event follow it.
        map["type"] = if (mInfoBean.collection) {
            "2"
        }else{
            "1"
        }
        OkUtil.getHeaderRequest(
            "http://203.0.113.1:3303/api/goods/collectGoods",
            this,
            map,
            object : DialogCallback<BaseMessageBean>(this) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show(response.body().data)
                    mInfoBean.collection = !mInfoBean.collection
                    if (mInfoBean.collection) {
                        findViewById<TextView>(R.id.text_collect).text = "已收藏"
                        findViewById<TextView>(R.id.text_collect).setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            ContextCompat.getDrawable(this@GoodsInfoActivity, R.mipmap.icon_sc_selected),
                            null,
                            null
                        )
                    } else {
                        findViewById<TextView>(R.id.text_collect).text = "收藏"
                        findViewById<TextView>(R.id.text_collect).setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            ContextCompat.getDrawable(this@GoodsInfoActivity, R.mipmap.icon_sc),
                            null,
                            null
                        )
                    }
                    LiveEventBus.get<Any>(ComNum.COLLECT_GOODS).post("")
                }
            })
    }

    /**
     * Sends the clock-in with type "1" and reloads the details, so initViewShare shows the new day
     * count. It uses a plain JsonCallback instead of DialogCallback.
     */
    private fun clockGroupGoods(){
        val params: MutableMap<String, String> = HashMap()
        params["goodsId"] = mInfoBean.id.toString()
        params["type"] = "1"
        OkUtil.getHeaderRequest(
            "http://203.0.113.1:3303/api/clockIn/clockInGoods",
            this,
            params,
            object : JsonCallback<BaseMessageBean>() {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show(response.body().data)
                    getGoodsInfo()
                }
            })
    }

    /**
     * Sends the group-cancel request for this product and reloads the details, so initViewGroup
     * redraws the group buttons.
     */
    fun cancelGroupOrder(){
        val params: MutableMap<String, String> = HashMap()
        params["goodsId"] = mInfoBean.id.toString()
        OkUtil.getHeaderRequest(
            "http://203.0.113.1:3303/api/groupBuy/cancelGroupBuy",
            this,
            params,
            object : DialogCallback<BaseMessageBean>(this) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show(response.body().data)
                    getGoodsInfo()
                }
            })
    }

    private fun getShareUrl(){
        val params: MutableMap<String, String> = HashMap()
        params["goodsId"] = goodsId
        OkUtil.getHeaderRequest(
            "http://203.0.113.1:3303/api/public/getGoodsShareUrl",
            this,
            params,
            object : JsonCallback<BaseMessageBean>() {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    // Only stores the link. Until this succeeds, url keeps its previous value.
                    url = response.body().data
                }
            })
    }

    /**
     * Claims the coupon by id, then reloads mCouponList so the list reflects the claim.
     */
    fun receiveCoupon(id: String) {
        val map: MutableMap<String, String> = HashMap()
        map["couponId"] = id
        OkUtil.getHeaderRequest(
            "http://203.0.113.1:3303/api/coupon/receive",
            this,
            map,
            object : DialogCallback<BaseMessageBean>(this) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show(response.body().data)
                    getCouponList()
                }
            })
    }

    /**
     * isTimeLineCb becomes the WeChat scene value, which selects the target such as a chat or
     * moments. The loop blocks the calling thread for up to 30 sleeps of 100 ms while waiting for
     * thumbBmp.
     */
    @Throws(InterruptedException::class)
    fun shareWeiUrl(isTimeLineCb: Int) {
        val iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        iwxapi.registerApp("YOUR_WECHAT_APP_ID")
        if (!iwxapi.isWXAppInstalled) {
            Toast.makeText(this, "请安装微信", Toast.LENGTH_SHORT).show()
            return
        }
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val msg = WXMediaMessage(webpage)
        msg.title = mInfoBean.name
        msg.description = mInfoBean.name
        // wait up to 3 seconds for the thumbnail to be loaded
        while (thumbBmp == null) {
            if (sleepIndex < 30) {
                Thread.sleep(100)
                sleepIndex++
            } else {
                break
            }
        }
        if (thumbBmp == null) {
            thumbBmp = BitmapFactory.decodeResource(resources, R.mipmap.login_logo)
        } else {
            // Thumbnail bytes are attached only when thumbBmp was ready before the wait ended.
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true)
        }
        val req = SendMessageToWX.Req()
        // The timestamp makes the transaction tag unique per request, and WeChat echoes that tag
        // back in its response.
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = msg
        req.scene = isTimeLineCb
        iwxapi.sendReq(req)
    }

    fun shareToQQ() {
        // Builds a fresh bundle for each share. The image is the first comma-separated entry of
        // goodsImg, even when that entry is empty, and the result comes back through
        // onActivityResult to qqCallback.
        params = Bundle()
        params!!.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        params!!.putString(QQShare.SHARE_TO_QQ_TITLE, ComMethod.getAppName(this))
        params!!.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url)
        //图片链接
        params!!.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mInfoBean.goodsImg.split(",")[0])
        params!!.putString(QQShare.SHARE_TO_QQ_SUMMARY, mInfoBean.name)
        mTencent!!.shareToQQ(this, params, qqCallback)
    }

    fun shareToQzone() {
        // Sends the same bundle shape through mTencent.shareToQQ, and results reach qqCallback
        // just as with shareToQQ.
        params = Bundle()
        params!!.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        params!!.putString(QQShare.SHARE_TO_QQ_TITLE, ComMethod.getAppName(this))
        params!!.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url)
        params!!.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mInfoBean.goodsImg.split(",")[0])
        params!!.putString(QQShare.SHARE_TO_QQ_SUMMARY, mInfoBean.name)
        mTencent!!.shareToQQ(this, params, qqCallback)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the QQ SDK's result on to qqCallback. Without this, onComplete and its clock-in
        // would never run.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqCallback)
    }

    /**
     * Empty because initView hides the base title bar.
     */
    override fun getTitleContent(): String = ""
}
