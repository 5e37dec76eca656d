/*
 * Shows the check-in detail page (打卡详情). As the scroll view moves, the header fades from
 * transparent to solid blue. The menu icon opens a drop-down popup and animates the window's
 * brightness through AnimUtil. The size row opens a bottom sheet that lists the options in mVals
 * as tags, and two buttons open ShopInfoActivity and ConfirmShareActivity. mPopupWindow and
 * animUtil are created in initView and used with `!!` in the click handlers, so initView must run
 * before initEvent's clicks can fire. The bright flag carries the brightness state from one menu
 * click to the next.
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
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.aries.ui.view.radius.RadiusTextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gyf.immersionbar.ImmersionBar
import com.sollevia.petshop.R
import com.sollevia.petshop.utils.AnimUtil
import com.sollevia.petshop.view.base.BaseActivity
import com.sollevia.petshop.view.custom.ObservableScrollView
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * 打卡详情
 */
class ShareClockInfoActivity : BaseActivity() {


    /**
     * Created once in initView and reconfigured on every showPop call instead of being rebuilt.
     */
    private var mPopupWindow: PopupWindow? = null
    private var animUtil: AnimUtil? = null //动画帮助类类

    /**
     * This flag is flipped only when an animation ends. toggleBright reads it to decide whether to
     * dim or to restore the window.
     */
    private var bright = false //true为当前处于最亮状态
    /**
     * Holds the window alpha last written by the animation's progress callback.
     */
    private var bgAlpha = 1f
    private val duration: Long = 200 //整体动画时长
    private val startAlpha: Float = 0.7f //初始透明度
    private val endAlpha: Float = 1f //最终透明度

    lateinit var mTagAdapter: TagAdapter<String>
    /**
     * Sample size options that the bottom-sheet tag adapter renders. They are filled in initView.
     */
    val mVals: MutableList<String> = ArrayList()

    override fun getLayoutId(): Int = R.layout.activity_share_clock_info

    override fun getReturnData(): Boolean = true

    override fun getTitleContent(): String = ""

    override fun getData() {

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

    override fun initEvent() {
        // 设置监听器
        val scrollView = findViewById<ObservableScrollView>(R.id.scrollView)
        scrollView.setScrollViewListener(object : ObservableScrollView.ScrollViewListener {
            override fun onScrollChanged(view: ObservableScrollView?, x: Int, y: Int, oldx: Int, oldy: Int) {
                if (y >= 0) {
                    // The alpha scales linearly over the first 450 px of scroll, so y = 225 gives
                    // 255 × 0.5 = 127.5, which truncates to 127. Past 450 px the header stays
                    // fully opaque. A negative y, such as from overscroll, leaves the last colour
                    // unchanged.
                    val alpha = (255 * (y.toFloat() / 450)).toInt()
                    if (y <= 450) {
                        findViewById<ConstraintLayout>(R.id.top_layout).setBackgroundColor(Color.argb(alpha, 53, 120, 252))
                    } else {
                        findViewById<ConstraintLayout>(R.id.top_layout).setBackgroundColor(Color.argb(255, 53, 120, 252))
                    }
                }
            }
        })

        // 返回
        val back = findViewById<ImageView>(R.id.title_layout_back)
        addDisposable(rxClick(back).subscribe {
            finish()
        })

        val title_menu = findViewById<ImageView>(R.id.title_menu)
        // Every click both opens the popup and reverses the brightness, so clicks alternate
        // between dimming and restoring.
        addDisposable(rxClick(title_menu).subscribe {
            showPop()
            // 切换亮度
            toggleBright()
        })

        val size_layout = findViewById<ConstraintLayout>(R.id.size_layout)
        addDisposable(rxClick(size_layout).subscribe {

            // A new dialog, view and tag adapter are built on each click, so the sheet always
            // starts from the current contents of mVals.
            val mBottomSheetDialog = BottomSheetDialog(this, R.style.dialog_bottom_full)
            val sheetView = layoutInflater.inflate(R.layout.dialog_pet_size,  null)
            val tvOriginalCost = sheetView.findViewById<TextView>(R.id.text_old_price)
            val tagFlowLayout = sheetView.findViewById<TagFlowLayout>(R.id.tab_flow_layout)
            // This draws the original price with a strike-through line.
            tvOriginalCost.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            val image_close: View = sheetView.findViewById(R.id.image_close)
            addDisposable(rxClick(image_close).subscribe {
                mBottomSheetDialog.dismiss()
            })

            mBottomSheetDialog.setContentView(sheetView)
            mTagAdapter = object : TagAdapter<String>(mVals) {

                override fun getView(parent: FlowLayout, position: Int, s: String?): View {
                    // The view is inflated with attachToRoot set to false because the flow layout
                    // adds the returned view to itself.
                    val tv = LayoutInflater.from(this@ShareClockInfoActivity).inflate(R.layout.tag_flow_size, parent, false) as TextView
                    tv.text = s
                    return tv
                }
            }
            tagFlowLayout.adapter = mTagAdapter

            mBottomSheetDialog.show()

        })

        val btn_go_shop = findViewById<RadiusTextView>(R.id.btn_go_shop)
        addDisposable(rxClick(btn_go_shop).subscribe {
            startActivity(Intent(this,ShopInfoActivity::class.java))
        })

        val btn_bottom = findViewById<RadiusTextView>(R.id.btn_bottom)
        addDisposable(rxClick(btn_bottom).subscribe {
            startActivity(Intent(this,ConfirmShareActivity::class.java))

        })
    }

    /**
     * 显示标题菜单弹窗
     */
    private fun showPop() {
        val contentView = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null)
        mPopupWindow!!.contentView = contentView
        mPopupWindow!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopupWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it. Focusable lets the popup take key events such as Back.
        mPopupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mPopupWindow!!.animationStyle = R.style.pop_add
        mPopupWindow!!.isFocusable = true
        mPopupWindow!!.isTouchable = true
        mPopupWindow!!.isOutsideTouchable = true
        val moreView = findViewById<ImageView>(R.id.title_menu)
        // The popup appears below the menu icon, shifted 100 px left and 35 px up, since these
        // offsets are in pixels.
        mPopupWindow!!.showAsDropDown(moreView, -100, -35)

    }

    //切换亮度
    private fun toggleBright() {
        //三个参数分别为：初始值，结束值，动画时长
        animUtil!!.setValueAnimator(
            startAlpha,
            endAlpha,
            duration
        )
        animUtil!!.addUpdateListener(object : AnimUtil.UpdateListener {
            override fun progress(progress: Float) {
                // This assumes progress runs from startAlpha to endAlpha (0.7 → 1). While not
                // bright, alpha = 1.7 − progress, which moves from 1.0 to 0.7 and dims the window.
                // While bright, alpha equals progress, which moves from 0.7 back to 1.0.
                bgAlpha = if (!bright) startAlpha + endAlpha - progress else progress
                // The attributes are assigned back to the window so the new alpha is applied; this
                // alpha fades the whole activity window.
                window.attributes = window.attributes.apply { alpha = bgAlpha }
            }
        })
        animUtil!!.addEndListner(object : AnimUtil.EndListener {
            override fun endUpdate(animator: Animator?) {
                // The state flips only after the animation finishes, which sets the direction that
                // the next menu click will animate in.
                bright = !bright //切换亮度状态
            }
        })
        animUtil!!.startAnimator()
    }
}
