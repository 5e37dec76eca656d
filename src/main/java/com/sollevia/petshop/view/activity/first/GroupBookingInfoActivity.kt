/*
 * Product detail screen with a group-buy option. It hides the base title bar and makes the status
 * bar transparent, then fades the top bar's blue background in as the page scrolls. A size picker
 * bottom sheet lists the tags in mVals, and the title menu opens a popup while the window alpha is
 * animated. The popup and AnimUtil are created in initView, and the click handlers use both.
 */
package com.sollevia.petshop.view.activity.first

import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.gyf.immersionbar.ImmersionBar
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sollevia.petshop.R
import com.sollevia.petshop.utils.AnimUtil
import com.sollevia.petshop.view.base.BaseActivity
import com.sollevia.petshop.view.custom.ObservableScrollView
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.activity_group_booking_info.*

/**
 * 立即拼单
 */
class GroupBookingInfoActivity : BaseActivity() {

    private lateinit var mTagAdapter: TagAdapter<String>
    private var mPopupWindow: PopupWindow? = null
    /**
     * 屏幕背景透明度
     */
    private var bgAlpha = 1.0f
    // Flipped by the end listener after each animation. It starts false, so the first toggle dims
    // the window and the next one restores it.
    private var bright = false
    /**
     * 变暗或是变灰暗的时间
     */
    private val duration: Long = 200
    /**
     * 背景灰色值
     */
    private val startAlpha = 0.7f
    /**
     * 恢复亮度
     */
    private val endAlpha = 1.0f
    private var animUtil: AnimUtil? = null
    override fun getTitleContent(): String {
        return ""
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_group_booking_info
    }

    override fun getReturnData(): Boolean {

        return true
    }

    override fun initView() {
        titleLayout.visibility = View.GONE
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarColor(R.color.transparent)
                .statusBarDarkFont(false)
                .transparentStatusBar()
                .init()
        mPopupWindow = PopupWindow(this)
        animUtil = AnimUtil()

        mVals.add("咖啡色(公）")
        mVals.add("咖啡色(母）")
        mVals.add("金色一岁(公）+ 到家套餐")
        mVals.add("金色两个月(母）")
    }

    // Filled in initView and read by each TagAdapter built for the size dialog.
    val mVals = mutableListOf<String>()

    override fun initEvent() {

        scrollView.setScrollViewListener(object : ObservableScrollView.ScrollViewListener {
            override fun onScrollChanged(scrollView: ObservableScrollView, x: Int, y: Int, oldx: Int, oldy: Int) {
                run {
                    // Fade length in pixels. Alpha is y / 450 * 255, so y = 225 gives 127.5, which
                    // becomes argb alpha 127. Past 450 the bar is fully opaque, and negative y
                    // leaves the colour unchanged.
                    var distance: Int = 450
                    if (y >= 0) {
                        val alpha = (y.toFloat() / distance) * 255
                        if (y <= distance) {
                            // 随着Y值变化对控件做操作
                            top_layout.setBackgroundColor(Color.argb(alpha.toInt(), 0x35, 0x78, 0xFC))
                        } else {
                            top_layout.setBackgroundColor(Color.argb(255, 0x35, 0x78, 0xFC))
                        }
                    }
                }
            }
        })

        addDisposable(rxClick(title_layout_back).subscribe { finish() })

        addDisposable(rxClick(title_menu).subscribe {
            showPop()
            toggleBright()
        })
        addDisposable(rxClick(size_layout).subscribe {
            // A new dialog and adapter are built on every click, so the tags always reflect the
            // current contents of mVals.
            val dialog = BottomSheetDialog(this@GroupBookingInfoActivity, R.style.dialog_bottom_full)
            val view = layoutInflater.inflate(R.layout.dialog_pet_size, null)

            val mFlowLayout = view.findViewById<TagFlowLayout>(R.id.tab_flow_layout)

            val tv_unit_price=view.findViewById<TextView>(R.id.text_old_price)
            // Assigning flags replaces the paint's other flags, leaving only strike-through. This
            // marks the old price.
            tv_unit_price.paint.apply {
                flags= Paint.STRIKE_THRU_TEXT_FLAG
            }

            addDisposable(rxClick(view.findViewById<View>(R.id.image_close)).subscribe {
                dialog.dismiss()
            })

            dialog.setContentView(view)

            // Because this field is lateinit, it exists only after the size dialog has been opened
            // once.
            mTagAdapter = object : TagAdapter<String>(mVals) {
                override fun getView(parent: FlowLayout, position: Int, t: String): View {
                    val view = LayoutInflater.from(this@GroupBookingInfoActivity)
                            .inflate(R.layout.tag_flow_size, parent, false) as TextView
                    view.text = t
                    return view
                }
            }

            mFlowLayout.adapter = mTagAdapter

            dialog.show()
        })

        addDisposable(rxClick(text_query_evaluate).subscribe {
            startActivity(Intent(this,MoreEvaluateActivity::class.java))
        })

        addDisposable(rxClick(btn_go_shop).subscribe {
            startActivity(Intent(this,ShopInfoActivity::class.java))
        })
    }
    // Content and settings are applied again on every call. The offsets shift the popup 100 px
    // left and 35 px up from title_menu. With focusable and outside-touchable set, a tap outside
    // dismisses it.
    private fun showPop() {
        mPopupWindow!!.contentView = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null)
        mPopupWindow!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopupWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mPopupWindow!!.animationStyle = R.style.pop_add
        mPopupWindow!!.isFocusable = true
        mPopupWindow!!.isTouchable = true
        mPopupWindow!!.isOutsideTouchable = true
        mPopupWindow!!.showAsDropDown(title_menu, -100, -35)

    }

    // Runs the animator from startAlpha to endAlpha over duration ms. When bright is false,
    // bgAlpha is 0.7 + 1.0 − progress, so progress 0.7→1.0 becomes 1.0→0.7 and the window dims.
    // When bright is true, progress is used directly and the window brightens back.
    private fun toggleBright() {
        // 三个参数分别为：起始值 结束值 时长
        animUtil!!.setValueAnimator(startAlpha, endAlpha, duration)
        animUtil!!.addUpdateListener(object : AnimUtil.UpdateListener {
            override fun progress(progress: Float) {
                bgAlpha = if (bright) {
                    progress
                } else {
                    startAlpha + endAlpha - progress
                }
                // The attributes are assigned back to the window so that the new alpha is applied.
                window.attributes = window.attributes.apply { alpha = bgAlpha }
            }
        })

        animUtil!!.addEndListner(object : AnimUtil.EndListener {
            override fun endUpdate(animator: Animator) {
                bright = !bright
            }
        })
        // 开始动画
        animUtil!!.startAnimator()
    }

    // No data is loaded here. The size tags come from the fixed list set in initView.
    override fun getData() {

    }
}
