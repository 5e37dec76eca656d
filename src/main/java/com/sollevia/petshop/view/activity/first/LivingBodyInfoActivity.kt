/*
 * Shows a pet detail screen with a transparent status bar and a header whose background turns
 * opaque as the page scrolls. Clicks are wrapped with rxClick and kept through addDisposable. They
 * open bottom sheets for choosing a size and for coupons, a title menu popup, and separate screens
 * for evaluations and ordering. The title menu click shows the popup and also runs toggleBright,
 * which animates the window alpha between 0.7 and 1. The bright flag decides the direction and
 * flips when each animation ends. mVals is filled in initView, before the size sheet builds its
 * tag adapter from it.
 */
package com.sollevia.petshop.view.activity.first

import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aries.ui.view.radius.RadiusTextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gyf.immersionbar.ImmersionBar
import com.sollevia.petshop.bean.CouponListBean
import com.sollevia.petshop.R
import com.sollevia.petshop.utils.AnimUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.view.adapter.first.CouponRvAdapter
import com.sollevia.petshop.view.base.BaseActivity
import com.sollevia.petshop.view.custom.ObservableScrollView
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class LivingBodyInfoActivity : BaseActivity() {

    /**
     * Created in initView and reused by showPop, which replaces its content view each time the
     * popup opens.
     */
    private var mPopupWindow: PopupWindow?=null
    private var animUtil: AnimUtil? = null
    /**
     * The window alpha most recently written by toggleBright; bright holds which way the next
     * animation runs.
     */
    private var bgAlpha = 1f
    private var bright = false
    /**
     * Animation length in milliseconds; startAlpha and endAlpha bound the dimming range.
     */
    private val duration: Long = 200
    private val startAlpha = 0.7f
    private val endAlpha = 1f
    /**
     * Assigned again each time the size sheet opens, so it refers to the adapter of the latest
     * sheet.
     */
    lateinit var mTagAdapter: TagAdapter<String>
    /**
     * Size labels shown as tags in the size sheet.
     */
    val mVals: MutableList<String> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_living_body_info
    }

    override fun getTitleContent(): String {
        return ""
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun initView() {
        // The base title bar is hidden; the layout's own top_layout serves as the header.
        getTitleLayout().visibility = View.GONE
        ImmersionBar.with(this)
            .fitsSystemWindows(false) //使用该属性,必须指定状态栏颜色
            .statusBarColor(R.color.transparent)
            .statusBarDarkFont(false)
            .transparentStatusBar()
            .init()
        // showPop and toggleBright dereference these with !!, so this must run before the title
        // menu can be clicked.
        mPopupWindow = PopupWindow(this)
        animUtil = AnimUtil()
        mVals.add("咖啡色(公）")
        mVals.add("咖啡色(母）")
        mVals.add("金色一岁(公）+ 到家套餐")
        mVals.add("金色两个月(母）")

    }

    override fun initEvent() {
        findViewById<ObservableScrollView>(R.id.scrollView).setScrollViewListener(object :
            ObservableScrollView.ScrollViewListener {
            override fun onScrollChanged(
                observableScrollView: ObservableScrollView,
                x: Int,
                y: Int,
                oldx: Int,
                oldy: Int
            ) {

                val toolbarHeight = 450 //滑动多少后标题栏完全不透明

                if (y >= 0) {
                    // Alpha grows linearly with the scroll offset: at y = 225, fa = 255 * 225 /
                    // 450 = 127.5, which toInt truncates to 127.
                    val fa = 255 * (y / toolbarHeight.toFloat())

                    // Past 450 px the else branch keeps the header at full alpha, so the value
                    // passed to argb never exceeds 255.
                    if (y <= toolbarHeight) {
                        this@LivingBodyInfoActivity.findViewById<ConstraintLayout>(R.id.top_layout)
                            .setBackgroundColor(Color.argb((fa).toInt(), 53, 120, 252))

                    } else {

                        //滑动到banner下面设置普通颜色
                        this@LivingBodyInfoActivity.findViewById<ConstraintLayout>(R.id.top_layout)
                            .setBackgroundColor(Color.argb(255, 53, 120, 252))

                    }

                }
            }
        })

        addDisposable(
            rxClick(findViewById<ImageView>(R.id.title_layout_back)).subscribe {

                finish()

            })

        // Opens the popup and starts the window dimming animation at the same time.
        addDisposable(rxClick(findViewById<ImageView>(R.id.title_menu)).subscribe {
            showPop()

            toggleBright()
        })

        addDisposable(
            rxClick(findViewById<ConstraintLayout>(R.id.size_layout)).subscribe {
                // A new sheet and view are built on each click, so nothing from an earlier opening
                // carries over.
                val dialog =
                    BottomSheetDialog(this@LivingBodyInfoActivity, R.style.dialog_bottom_full)

                val view =
                    layoutInflater.inflate(R.layout.dialog_pet_size, null)
                val textFlow = view.findViewById<TagFlowLayout>(R.id.tab_flow_layout)


                val textPrice = view.findViewById<TextView>(R.id.text_price)
                val mTvPaint: TextPaint = textPrice.paint
                // Draws the listed price with a line through it.
                mTvPaint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                // This subscription goes into the activity's disposables, so its lifetime follows
                // theirs rather than the dialog's.
                addDisposable(rxClick(view.findViewById<View>(R.id.image_close))
                    .subscribe {
                        dialog.dismiss()
                    })
                dialog.setContentView(view)


                // Each tag is inflated from tag_flow_size and shows one mVals entry as its text.
                mTagAdapter = object : TagAdapter<String>(mVals) {
                    override fun getView(parent: FlowLayout, position: Int, t: String): View {
                        val tv = LayoutInflater.from(this@LivingBodyInfoActivity)
                            .inflate(R.layout.tag_flow_size, parent, false) as TextView

                        tv.text = t

                        return tv
                    }
                }

                textFlow.adapter = mTagAdapter

                dialog.show()

            }
        )
        addDisposable(rxClick(findViewById<RelativeLayout>(R.id.coupon_layout)).subscribe {

            val dialog = BottomSheetDialog(this@LivingBodyInfoActivity, R.style.dialog_bottom_full)

            val view = layoutInflater.inflate(R.layout.dialog_pet_coupon, null)

            val recyclerView = view.findViewById<RecyclerView>(R.id.rv_list)

            recyclerView.layoutManager = LinearLayoutManager(this@LivingBodyInfoActivity)
            // The adapter is built over this local list.
            val data: MutableList<CouponListBean> = ArrayList()

            val adpater = CouponRvAdapter(data)

            recyclerView.adapter = adpater

            dialog.setContentView(view)

            // With more than four coupons the list height is fixed at 420 dp, so the list scrolls
            // inside the sheet; otherwise it wraps its content. The cast requires rv_list's parent
            // in dialog_pet_coupon to be a LinearLayout.
            if (adpater.data.size > 4) {
                (recyclerView.layoutParams as LinearLayout.LayoutParams).height =
                    ComMethod.dp2px(this@LivingBodyInfoActivity, 420)
            } else {
                (recyclerView.layoutParams as LinearLayout.LayoutParams).height =
                    ViewGroup.LayoutParams.WRAP_CONTENT
            }
            dialog.show()
        })


        addDisposable(rxClick(findViewById<TextView>(R.id.text_query_evaluate)).subscribe {
            startActivity(
                Intent(
                    this@LivingBodyInfoActivity,
                    MoreEvaluateActivity::class.java
                )
            )
        })

        addDisposable(rxClick(findViewById<RadiusTextView>(R.id.btn_buy)).subscribe {
            startActivity(
                Intent(
                    this@LivingBodyInfoActivity,
                    SingleConfirmOrderActivity::class.java
                )
            )
        })
    }

    override fun getData() {
    }

    /**
     * 标题点击事件菜单
     */
    private fun showPop() {
        // The content view is inflated again on each call, so the click bindings below attach to
        // fresh views.
        mPopupWindow!!.contentView = LayoutInflater.from(this).inflate(R.layout.pop_title_menu,null)
        mPopupWindow!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopupWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopupWindow!!.setBackgroundDrawable(ColorDrawable(0))
        mPopupWindow!!.animationStyle = R.style.pop_add
        mPopupWindow!!.isFocusable = true
        mPopupWindow!!.isTouchable = true
        mPopupWindow!!.isOutsideTouchable = true
        // Anchored below the title menu icon and shifted 100 px left and 35 px up.
        mPopupWindow!!.showAsDropDown(
            findViewById<ImageView>(R.id.title_menu),
            -100,
            -35
        )

        // Share item: opens the share sheet, then closes the popup.
        addDisposable(rxClick(mPopupWindow!!.contentView.findViewById<TextView>(R.id.tv_1))
            .subscribe {
                val dialog =
                    BottomSheetDialog(this@LivingBodyInfoActivity, R.style.dialog_bottom_full)

                val view =
                    layoutInflater.inflate(R.layout.dialog_share, null)
                dialog.setContentView(view)
                dialog.show()
                mPopupWindow!!.dismiss()
            })
        // Report item: opens ReportActivity, then closes the popup.
        addDisposable(rxClick(mPopupWindow!!.contentView.findViewById<TextView>(R.id.tv_2))
            .subscribe {
                startActivity(
                    Intent(
                        this@LivingBodyInfoActivity,
                        ReportActivity::class.java
                    )
                )
                mPopupWindow!!.dismiss()
            })

    }


    /**变亮和变暗的效果*/
    private fun toggleBright() {
        // The animator moves progress from 0.7 to 1 over 200 ms.
        animUtil!!.setValueAnimator(startAlpha, endAlpha, duration)
        animUtil!!.addUpdateListener(object : AnimUtil.UpdateListener {
            override fun progress(progress: Float) {
                // When bright is false, alpha is mirrored: progress 0.7 gives 1.0 and progress 1
                // gives 0.7, so the window dims. When bright is true, alpha follows progress and
                // the window brightens again.
                bgAlpha = if (bright) progress else startAlpha + endAlpha - progress
                window.attributes = window.attributes.apply { alpha = bgAlpha }
            }
        })
        animUtil!!.addEndListner(object : AnimUtil.EndListener {
            override fun endUpdate(anima: Animator) {
                // The flag flips only when an animation ends, so a call made while an animation is
                // still running uses the old direction.
                bright = !bright
            }
        })
        animUtil!!.startAnimator()
    }
}
