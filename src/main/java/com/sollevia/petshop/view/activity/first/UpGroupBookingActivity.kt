/*
 * Shows the goods list for activity type "4", the activity's date range and a live countdown of
 * its remaining time. initView sets up the list and calls getList. When the request succeeds,
 * getList fills the adapter, works out endTime from two server values and posts run. run then
 * ticks once a second, updating the hour, minute and second views until endTime reaches zero.
 * onDestroy removes any pending tick. Tapping a row opens GoodsInfoActivity for that row's
 * goodsId.
 */
package com.sollevia.petshop.view.activity.first

import android.content.Intent
import android.os.Handler
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aries.ui.view.radius.RadiusTextView
import com.gyf.immersionbar.ImmersionBar
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.SecKillListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.view.adapter.first.GroupBookingRvAdapter
import com.sollevia.petshop.view.base.BaseActivity

class UpGroupBookingActivity : BaseActivity() {

    private lateinit var adapter: GroupBookingRvAdapter
    //活动剩余时间（毫秒）
    private var endTime: Long = 0
    /**
     * The no-argument Handler uses the looper of the thread that creates the activity, the main
     * thread, so run can update views directly.
     */
    private val mHandler: Handler = object : Handler() {}
    /**
     * Each tick removes one second and clamps at zero so the display never goes negative, then
     * reposts itself only while time remains. For example, 2500 becomes 1500 and reposts, then 500
     * and reposts, then -500 is clamped to 0 and the ticking stops.
     */
    private var run: Runnable = object : Runnable {
        override fun run() {
            endTime -= 1000
            if (endTime <= 0)
                endTime = 0
            val s = ComMethod.getLookTime(endTime)
            findViewById<RadiusTextView>(R.id.text_hour).text = s[0]
            findViewById<RadiusTextView>(R.id.text_minute).text = s[1]
            findViewById<RadiusTextView>(R.id.text_second).text = s[2]
            if (endTime > 0)
                mHandler.postDelayed(this, 1000)
        }
    }

    override fun initView() {
        titleLayout.visibility = View.GONE
        //透明状态栏，浅色状态栏图标
        ImmersionBar.with(this)
            .fitsSystemWindows(false)
            .statusBarColor(R.color.transparent)
            .statusBarDarkFont(false)
            .transparentStatusBar()
            .init()
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@UpGroupBookingActivity)
            // The activity's own adapter field is assigned here because initEvent reads it to
            // attach the click listener. The qualified names are needed because, inside apply, a
            // bare adapter refers to the RecyclerView's property.
            this@UpGroupBookingActivity.adapter = GroupBookingRvAdapter(mutableListOf())
            this.adapter = this@UpGroupBookingActivity.adapter
        }
        getList()
    }

    override fun initEvent() {
        addDisposable(
            rxClick(findViewById(R.id.title_layout_back)).subscribe {
                finish()
            }
        )
        // goodsId is passed as the string of its integer value under the extra key "goodsId".
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(
                Intent(
                    this,
                    GoodsInfoActivity::class.java
                ).putExtra("goodsId", adapter.data[position].goodsId.toInt().toString())
            )
        }
    }

    /**
     * 活动商品列表API
     */
    private fun getList() {
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/activity/getStoreGoodsList",
            this, mutableMapOf("type" to "4"), object : DialogCallback<ResponseBean<SecKillListBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<SecKillListBean>>) {
                    adapter.setNewInstance(response.body().data.activityGoodsList)
                    findViewById<RadiusTextView>(R.id.text_time).text =
                        "活动时间${ComMethod.int2DateLong(response.body().data.startTime)}至${ComMethod.int2DateLong(response.body().data.endTime)}"
                    // The remaining time is the end time minus the server's sysTime, so the device
                    // clock plays no part. For example, 1000000 minus 940000 gives 60000, which
                    // shows one minute.
                    endTime = response.body().data.endTime - response.body().sysTime.toLong()
                    // If the result is zero or less, the countdown views are left as they are and
                    // nothing is posted.
                    if (endTime>0){
                        val s = ComMethod.getLookTime(endTime)
                        findViewById<RadiusTextView>(R.id.text_hour).text = s[0]
                        findViewById<RadiusTextView>(R.id.text_minute).text = s[1]
                        findViewById<RadiusTextView>(R.id.text_second).text = s[2]
                        // The first tick is delayed one second because the starting value has just
                        // been shown.
                        mHandler.postDelayed(run, 1000)
                    }
                }

            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the pending tick stops run from firing after the activity is destroyed.
        mHandler.removeCallbacks(run)
    }

    override fun getLayoutId(): Int = R.layout.activity_up_group_booking

    override fun getReturnData(): Boolean = true

    override fun getData() {
    }

    override fun getTitleContent(): String = ""
}
