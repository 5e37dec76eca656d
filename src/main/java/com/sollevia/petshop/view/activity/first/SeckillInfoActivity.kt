/*
 * Drives a product detail screen with a custom top bar that fades in as the page scrolls, and
 * click handlers that open a title menu popup, size and coupon bottom sheets, and other screens.
 * Clicks reach the handlers through rxClick streams, and each subscription is registered with
 * addDisposable. initView creates the popup, the animation helper and the size labels, so those
 * click handlers depend on it having run first. The bright flag is shared between toggleBright's
 * update and end listeners: it decides whether the next animation dims or restores the window, and
 * it flips only when an animation ends.
 */
package com.sollevia.petshop.view.activity.first

import android.animation.Animator
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gyf.immersionbar.ImmersionBar
import com.sollevia.petshop.R
import com.sollevia.petshop.utils.AnimUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.view.adapter.first.CouponRvAdapter
import com.sollevia.petshop.view.base.BaseActivity
import com.sollevia.petshop.view.custom.ObservableScrollView
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import kotlinx.android.synthetic.main.activity_seckill_info.*

class SeckillInfoActivity : BaseActivity() {

    // False while the window is at full alpha, so the next toggleBright dims it; true after a
    // dimming animation has ended.
    private var bright = false
    private var mPopupWindow: PopupWindow? = null
    private var animUtil: AnimUtil? = null
    private val duration: Long = 200
    private val startAlpha = 0.7f
    private val endAlpha = 1.0f
    private var bgAlpha = 1.0f
    lateinit var mTagAdapter: TagAdapter<String>
    val mVals = mutableListOf<String>()

    override fun getLayoutId(): Int {
        return R.layout.activity_seckill_info
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun getTitleContent(): String {
        return ""
    }

    override fun initView() {
        // The base title bar is hidden because top_layout, drawn under a transparent status bar,
        // serves as the header instead.
        getTitleLayout().visibility= View.GONE
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarColor(R.color.transparent)
                .statusBarDarkFont(false)
                .transparentStatusBar()
                .init()
        mPopupWindow= PopupWindow(this)
        animUtil= AnimUtil()
        mVals.add("咖啡色(公）")
        mVals.add("咖啡色(母）")
        mVals.add("金色一岁(公）+ 到家套餐")
        mVals.add("金色两个月(母）")
    }

    override fun getData() {

    }

    override fun initEvent() {
        scrollView.setScrollViewListener(object :ObservableScrollView.ScrollViewListener{
            override fun onScrollChanged(
                scrollView: ObservableScrollView?,
                x: Int,
                y: Int,
                oldx: Int,
                oldy: Int
            ) {
                // 顶部栏随滚动渐变，滚动 450 后完全不透明
                if(y >= 0 ){
                    // Alpha grows linearly with scroll offset, for example y = 225 gives 225 / 450
                    // * 255 = 127.5, truncated to 127; past 450 the value would exceed 255, hence
                    // the clamped branch below.
                    val alpha = (y / 450f* 255).toInt()
                    if (y<=450){
                        top_layout.setBackgroundColor(Color.argb(alpha, 53, 120, 252))
                    }else{
                        top_layout.setBackgroundColor(Color.argb(255, 53, 120,252));
                    }

                }
            }
        })
        var disposable= rxClick(title_layout_back).subscribe {
            finish()
        }
        addDisposable(disposable)
        // One tap both shows the popup and starts the window alpha animation, so the dim runs
        // alongside the popup's own enter animation.
        var disposable1= rxClick(title_menu).subscribe {
            showPop()
            toggleBright()
        }
        addDisposable(disposable1)
        // Every tap builds a fresh dialog, view and adapter, and registers another close-button
        // subscription.
        val disposable2= rxClick(size_layout).subscribe {
            var dialog = BottomSheetDialog(this,R.style.dialog_bottom_full)
            var view= layoutInflater.inflate(R.layout.dialog_pet_size,null)
            var oldPrice= view.findViewById<TextView>(R.id.text_old_price)
            var mFlowLayout= view.findViewById<TagFlowLayout>(R.id.tab_flow_layout)
            oldPrice.paint.flags= Paint.STRIKE_THRU_TEXT_FLAG
            val disposable= rxClick(view.findViewById<View>(R.id.image_close)).subscribe {
                dialog.dismiss()
            }
            addDisposable(disposable)
            dialog.setContentView(view)
            // mTagAdapter is lateinit and is first assigned here, so reading it before the size
            // sheet has been opened throws.
            mTagAdapter= object :TagAdapter<String>(mVals){
                override fun getView(parent: FlowLayout, position: Int, t: String?): View{
                    val tv = LayoutInflater.from(this@SeckillInfoActivity).inflate(R.layout.tag_flow_size,
                            parent, false) as TextView
                    tv.text = t
                    return tv
                }

            }
            mFlowLayout.adapter = mTagAdapter
            dialog.show()
        }
        addDisposable(disposable2)
        val disposable3= rxClick(coupon_layout).subscribe {
            var dialog = BottomSheetDialog(this,R.style.dialog_bottom_full)
            var view= layoutInflater.inflate(R.layout.dialog_pet_coupon,null)
            var recyclerView= view.findViewById<RecyclerView>(R.id.rv_list)
            var layoutManager= LinearLayoutManager(this)
            recyclerView.layoutManager= layoutManager
            // The adapter starts with an empty list, so data.size is 0 and the WRAP_CONTENT branch
            // is taken; with more than four coupons the list would be capped at 420dp.
            var adapter= CouponRvAdapter(mutableListOf())
            recyclerView.adapter= adapter
            dialog.setContentView(view)
            if (adapter.data.size>4){
                // This cast requires the RecyclerView's parent in dialog_pet_coupon to be a
                // LinearLayout; the height is changed after setContentView but before show, so the
                // first layout uses it.
                val params  = recyclerView.layoutParams as LinearLayout.LayoutParams
                params.height = ComMethod.dp2px(this@SeckillInfoActivity, 420)
            }else{
                val params  = recyclerView.layoutParams as LinearLayout.LayoutParams
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT
            }

            dialog.show()
        }
        addDisposable(disposable3)
        val disposable4= rxClick(text_query_evaluate).subscribe {
            startActivity(Intent(this,MoreEvaluateActivity::class.java))
        }
        addDisposable(disposable4)
        val disposable5= rxClick(btn_go_shop).subscribe {
            startActivity(Intent(this,ShopInfoActivity::class.java))
        }
        addDisposable(disposable5)
    }

    private fun showPop(){
        val mContentView = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null)
        val win = mPopupWindow!!
        win.contentView = mContentView
        win.width = ViewGroup.LayoutParams.WRAP_CONTENT
        win.height = ViewGroup.LayoutParams.WRAP_CONTENT

        //设置背景
        win.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //设置进入退出动画
        win.animationStyle = R.style.pop_add
        //设置可获取焦点
        win.isFocusable = true
        //设置可触摸
        win.isTouchable = true
        //点击外部popupWindow消失
        win.isOutsideTouchable = true

        //显示的位置
        win.showAsDropDown(title_menu, -100, -35)
    }

    // Each call animates the window alpha across the 0.7 to 1.0 range in 200 ms, in the direction
    // chosen by bright.
    private fun toggleBright() {
        animUtil!!.setValueAnimator(startAlpha, endAlpha, duration)
        //设置监听得到当前的Value
        animUtil!!.addUpdateListener(object : AnimUtil.UpdateListener {
            override fun progress(progress: Float) {
                bgAlpha = if (bright) {
                    progress
                } else {
                    // 普通模式
                    startAlpha + endAlpha - progress
                }
                // Reassigning window.attributes, rather than only mutating the returned object, is
                // what pushes the new alpha to the window.
                window.attributes = window.attributes.apply { alpha = bgAlpha }
            }

        })
        //结束的监听
        animUtil!!.addEndListner(object : AnimUtil.EndListener {
            override fun endUpdate(animator: Animator?) {
                // Flipping only at the end means a second tap during a running animation still
                // uses the old direction.
                bright = !bright
            }

        })
        //开启动画
        animUtil!!.startAnimator()
    }
}
