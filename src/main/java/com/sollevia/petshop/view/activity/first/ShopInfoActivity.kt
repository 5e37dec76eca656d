/*
 * Shows one store's detail screen. initView requests the store record for the "storeId" extra. Its
 * success fills the header views and the cover-image banner, then requests the store's goods
 * types, and each type becomes a tab with its own ShopInfoFragment page. mInfoBean is the state
 * the click handlers share, and they return early until the first response has assigned it.
 * Collecting sends the toggle to the server, then flips the local flag and posts an event on
 * LiveEventBus. The title-right button opens a popup menu and animates the window alpha between
 * dim and bright.
 */
package com.sollevia.petshop.view.activity.first

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.app.GlideApp
import com.sollevia.petshop.app.PreferencesManger
import com.sollevia.petshop.bean.StoreInfoBean
import com.sollevia.petshop.bean.StoreTypeBean
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.AnimUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.view.activity.MainActivity
import com.sollevia.petshop.view.adapter.FragmentVPAdapter
import com.sollevia.petshop.view.adapter.first.ShopBannerAdapter
import com.sollevia.petshop.view.base.BaseActivity
import com.sollevia.petshop.view.custom.DialogYesOrNoCallBack
import com.sollevia.petshop.view.custom.ColorFlipPagerTitleView
import com.sollevia.petshop.view.custom.indicator.FirstDotPagerIndicator
import com.sollevia.petshop.view.fragment.first.ShopInfoFragment
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import kotlinx.android.synthetic.main.activity_shop_info.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

import java.util.HashMap

class ShopInfoActivity : BaseActivity() {
    /**
     * Assigned only in getStoreInfo's success callback, so any handler that reads it checks
     * isInitialized first, because the user can tap before the response arrives.
     */
    lateinit var mInfoBean: StoreInfoBean
    private lateinit var mPopupWindow: PopupWindow
    /**
     * Alpha last written to the window by toggleBright's update listener.
     */
    private var bgAlpha = 1.0f
    private var bright = false  //窗口背景亮暗切换标志
    private val duration: Long = 200 //动画时间
    private val startAlpha = 0.7f//开始透明度
    private val endAlpha = 1.0f//结束透明度
    private lateinit var animUtil: AnimUtil
    var adapterFragment: FragmentVPAdapter? = null
    /**
     * Filled in getStoreType in the same order as the tab titles, so fragment i belongs to title
     * i.
     */
    val fragments: ArrayList<Fragment> = ArrayList()

    override fun getLayoutId() = R.layout.activity_shop_info

    override fun getReturnData() = true

    override fun getTitleContent() = ""

    /**
     * Loading starts here. The goods-type tabs are requested only after the store info succeeds,
     * so they depend on that first call.
     */
    override fun initView() {
        mPopupWindow = PopupWindow(this)
        animUtil = AnimUtil()
        getStoreInfo()
    }

    override fun getData() {}

    @SuppressLint("CheckResult")
    override fun initEvent() {
        // Opening the menu and starting the dim animation happen together on the same click.
        titleRight.setOnClickListener {
            showPop()
            toggleBright()
        }
        // The dial is behind a confirmation dialog. ACTION_DIAL only opens the dialer with the
        // number filled in, so no call is placed without the user.
        addDisposable(rxClick(text_call_phone).subscribe {
            ComMethod.openYesOrNoDialog(this, "是否拨打商家电话？", "取消", "确定", object : DialogYesOrNoCallBack {
                override fun onRightClick() {
                    if (!::mInfoBean.isInitialized) return
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${mInfoBean.phone}"))
                    startActivity(intent)
                }

                override fun onLeftClick() {

                }

            })
        })
        addDisposable(rxClick(image_activity_goods).subscribe {
            if (!::mInfoBean.isInitialized) return@subscribe
            // The store id goes through toInt() and then toString(), so the next screen receives
            // it as a whole-number string.
            startActivity(Intent(this, ActivityGoodsActivity::class.java).putExtra("storeId",mInfoBean.id.toInt().toString()))
        })
        text_collect.setOnClickListener {
            collect()
        }
        btn_shopping_car.setOnClickListener {
            // The event is posted before MainActivity is started, so the shopping-cart request is
            // already on the bus when that screen comes up.
            LiveEventBus.get<Any>(ComNum.GO_SHOPPING_CAR).post("")
            startActivity(Intent(this, MainActivity::class.java))
        }
        text_msg.setOnClickListener {
            if (!::mInfoBean.isInitialized) return@setOnClickListener
            // Opens a private chat with the store's service account, using serversId as the target
            // id and serverName as the title.
            RongIM.getInstance().startConversation(
                this,
                Conversation.ConversationType.PRIVATE,
                mInfoBean.serversId,
                mInfoBean.serverName,
                null
            )
        }
    }

    /**
     * storeId comes from the launching intent and the !! throws if the extra is missing. Latitude
     * and longitude are read from preferences and sent as text, so a null stored value would be
     * sent as "null".
     */
    private fun getStoreInfo() {
        val map = HashMap<String, String>()
        map["storeId"] = intent.getStringExtra("storeId")!!
        map["lat"] = PreferencesManger.getValue("latitude", String::class.java).toString()
        map["lon"] = PreferencesManger.getValue("longitude", String::class.java).toString()
        OkUtil.getHeaderRequest(
            "http://203.0.113.1:3303/api/store/getStoreById",
            this,
            map,
            object : DialogCallback<ResponseBean<StoreInfoBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<StoreInfoBean>>) {
                    initChild()
                    mInfoBean = response.body().data
                    // Chained from this success so the tabs are built only once the store itself
                    // has loaded.
                    getStoreType()
                    // A list such as "a.jpg,b.jpg," splits into ["a.jpg", "b.jpg", ""]. remove("")
                    // then drops the first empty entry, leaving the two image URLs for the banner.
                    val coverImg = mInfoBean.coverImg.split(",").toMutableList()
                    coverImg.remove("")
                    val adapter = ShopBannerAdapter(coverImg)
                    (goods_banner as Banner<String, ShopBannerAdapter>?)?.apply {
                        addBannerLifecycleObserver(this@ShopInfoActivity)
                        indicator = CircleIndicator(this@ShopInfoActivity)
                        setAdapter(adapter)
                    }
                    GlideApp.with(this@ShopInfoActivity).load(mInfoBean.headImg).into(image_store)
                    titleTitle.text = mInfoBean.name
                    text_name.text = mInfoBean.name
                    text_address.text = mInfoBean.address
                    text_distance.text = "距离${mInfoBean.distance}km"
                    text_score.text = "${mInfoBean.score}分"
                    text_shop_brief.text = mInfoBean.introduction
                    // The star count and the score text come from the same score field.
                    ratingBar.setStarCount(mInfoBean.score)
                    // The collection flag picks both the label and the top drawable. collect()
                    // repeats the same two branches after a toggle.
                    if (mInfoBean.collection) {
                        text_collect.text = "已收藏"
                        text_collect.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            ContextCompat.getDrawable(
                                this@ShopInfoActivity,
                                R.mipmap.icon_sc_selected
                            ), null, null
                        )
                    } else {
                        text_collect.text = "收藏"
                        text_collect.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            ContextCompat.getDrawable(this@ShopInfoActivity, R.mipmap.icon_sc),
                            null,
                            null
                        )
                    }
                }
            })
    }

    /**
     * Does nothing until the store has loaded. The request type is "2" when the store is already
     * collected and "1" when it is not.
     */
    private fun collect() {
        if (!::mInfoBean.isInitialized) return
        val map = HashMap<String, String>()
        map["storeId"] = mInfoBean.id.toInt().toString()
        map["type"] = if (mInfoBean.collection) "2" else "1"
        OkUtil.getHeaderRequest(
            "http://203.0.113.1:3303/api/store/collectStore",
            this,
            map,
            object : DialogCallback<BaseMessageBean>(this) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show(response.body().data)
                    // The local flag flips only after the server reports success, so the label
                    // keeps matching the server state when the request fails.
                    mInfoBean.collection = !mInfoBean.collection
                    if (mInfoBean.collection) {
                        text_collect.text = "已收藏"
                        text_collect.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            ContextCompat.getDrawable(
                                this@ShopInfoActivity,
                                R.mipmap.icon_sc_selected
                            ), null, null
                        )
                    } else {
                        text_collect.text = "收藏"
                        text_collect.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            ContextCompat.getDrawable(this@ShopInfoActivity, R.mipmap.icon_sc),
                            null,
                            null
                        )
                    }
                    // Other screens listening on COLLECT_STORE are told after the label has
                    // already been updated here.
                    LiveEventBus.get<Any>(ComNum.COLLECT_STORE).post("")
                }
            })
    }

    /**
     * The "storeId" extra is read again here and in every fragment below, so all tabs query the
     * same store as the header.
     */
    private fun getStoreType() {
        val map = HashMap<String, String>()
        map["storeId"] = intent.getStringExtra("storeId")!!
        OkUtil.getHeaderRequest(
            "http://203.0.113.1:3303/api/store/getStoreGoodsType",
            this,
            map,
            object : DialogCallback<ResponseBean<MutableList<StoreTypeBean>>>(this) {
                override fun onSuccess(response: Response<ResponseBean<MutableList<StoreTypeBean>>>) {
                    val mTitleList =
                        ArrayList<String>()
                    response.body().data.apply {
                        // A synthetic entry titled "全部" is inserted at position 0, so it becomes
                        // the first tab and the first fragment.
                        add(0, StoreTypeBean(intent.getStringExtra("storeId")!!, 0, "全部"))
                        this.forEach { storeType ->
                            mTitleList.add(storeType.goodsTypeName)
                            // Each page receives its goods type id as a whole-number string
                            // together with the store id.
                            fragments.add(
                                ShopInfoFragment.newInstance(
                                    storeType.goodsTypeId.toInt().toString(),
                                    intent.getStringExtra("storeId")!!
                                )
                            )
                        }
                    }
                    // The adapter gets the fragments and titles only after the loop, so both lists
                    // have the same length.
                    adapterFragment =
                        FragmentVPAdapter(
                            supportFragmentManager,
                            fragments,
                            mTitleList
                        )
                    viewPager.adapter = adapterFragment
                    val mCommonNavigator =
                        CommonNavigator(this@ShopInfoActivity)
                    mCommonNavigator.scrollPivotX = 0.65f
                    mCommonNavigator.adapter =
                        object : CommonNavigatorAdapter() {
                            override fun getCount(): Int {
                                return mTitleList.size
                            }

                            override fun getTitleView(
                                context: Context,
                                index: Int
                            ): IPagerTitleView? {
                                val simplePagerTitleView =
                                    ColorFlipPagerTitleView(context)
                                // Titles are bold. normalColor and selectedColor give the
                                // unselected and selected tab colours.
                                simplePagerTitleView.text = mTitleList[index]
                                simplePagerTitleView.typeface =
                                    Typeface.defaultFromStyle(Typeface.BOLD)
                                simplePagerTitleView.normalColor = ContextCompat.getColor(
                                    context,
                                    R.color.black99
                                )
                                simplePagerTitleView.selectedColor = ContextCompat.getColor(
                                    context,
                                    R.color.black3
                                )
                                // Tapping a tab moves the pager to the matching page.
                                simplePagerTitleView.setOnClickListener { viewPager.currentItem = index }
                                return simplePagerTitleView
                            }

                            override fun getIndicator(context: Context): IPagerIndicator {
                                return FirstDotPagerIndicator(context)
                            }
                        }
                    tabLayout.navigator = mCommonNavigator
                    // Binding keeps the tab indicator in step with swipes on the pager, while the
                    // click listener above covers the other direction.
                    ViewPagerHelper.bind(tabLayout, viewPager)
                }
            })
    }

    @SuppressLint("CheckResult")
    private fun showPop() {
        // The content view is inflated again on every call, so views and click subscriptions from
        // the previous popup are not reused.
        mPopupWindow.contentView =
            LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null)
        mPopupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        //设置透明背景
        mPopupWindow.setBackgroundDrawable(ColorDrawable(0))
        //设置动画
        mPopupWindow.animationStyle = R.style.pop_add
        // Focusable together with outside-touchable lets a touch outside the popup dismiss it.
        mPopupWindow.isFocusable = true
        mPopupWindow.isTouchable = true
        mPopupWindow.isOutsideTouchable = true
        // The offsets are pixels relative to the bottom-left of titleRight, shifting the menu left
        // and up.
        mPopupWindow.showAsDropDown(titleRight, -100, -35)
        // Only the first menu entry stays visible.
        mPopupWindow.contentView.findViewById<View>(R.id.tv_2).visibility =
            View.GONE
        addDisposable(rxClick(mPopupWindow.contentView.findViewById(R.id.tv_1)).subscribe {

        })
    }

    //设置窗口背景亮暗切换的方法
    private fun toggleBright() {
        animUtil.setValueAnimator(startAlpha, endAlpha, duration)
        animUtil.addUpdateListener(object : AnimUtil.UpdateListener {
            override fun progress(progress: Float) {
                // The bright case uses the progress value directly. In the dark case, alpha = 0.7
                // + 1.0 − progress, so progress 0.7 gives 1.0 and progress 1.0 gives 0.7, the
                // reverse of the bright case.
                bgAlpha = if (bright) progress else (startAlpha + endAlpha - progress)
                // The attributes are assigned back to the window so the new alpha takes effect.
                window.attributes = window.attributes.apply { alpha = bgAlpha }
            }
        })
        animUtil.addEndListner(object : AnimUtil.EndListener {
            override fun endUpdate(animator: Animator?) {
                // The flag flips only at the end of the animation, so the next call runs in the
                // opposite direction.
                bright = !bright
            }
        })
        animUtil.startAnimator()
    }
}
