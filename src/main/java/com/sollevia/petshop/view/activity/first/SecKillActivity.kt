/*
 * Fetches a list of activity goods with their start and end times, shows them in a RecyclerView
 * and runs a countdown to the end time that updates once per second. getList is started from
 * initView. It fills the adapter, writes the period text, sets endTime to the server's end time
 * minus its reported system time, and posts the first tick. The run Runnable and mHandler share
 * endTime; each tick reschedules itself until the time reaches zero, and onDestroy removes any
 * pending tick. Tapping a row opens GoodsInfoActivity with that row's goodsId.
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
import com.sollevia.petshop.view.adapter.first.SecKillRvAdapter
import com.sollevia.petshop.view.base.BaseActivity

class SecKillActivity : BaseActivity() {
    private lateinit var adapter: SecKillRvAdapter
    /**
     * Milliseconds left until the activity ends, set from the server response and decremented by
     * run.
     */
    private var endTime: Long = 0

    /**
     * Created on the main thread with the no-arg constructor, so it posts to the main looper and
     * ticks may update views directly.
     */
    private val mHandler = object : Handler() {}

    // Countdown tick: takes one second off the remaining time and reschedules itself until it reaches zero
    private var run: Runnable = object : Runnable {
        override fun run() {
            // Example: with 2500 left, the ticks give 1500, then 500, then -500, which is clamped
            // to 0; the display shows zero and no further tick is posted.
            endTime -= 1000
            if (endTime <= 0)
                endTime = 0
            val lookTime = ComMethod.getLookTime(endTime)
            findViewById<RadiusTextView>(R.id.text_hour).text = lookTime[0]
            findViewById<RadiusTextView>(R.id.text_minute).text = lookTime[1]
            findViewById<RadiusTextView>(R.id.text_second).text = lookTime[2]
            if (endTime > 0)
                mHandler.postDelayed(this, 1000)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_seckill
    }

    override fun initView() {
        titleLayout.visibility = View.GONE
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarColor(R.color.transparent)
            .statusBarDarkFont(false)
            .transparentStatusBar().init()
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = SecKillRvAdapter(ArrayList())
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        getList()
    }

    override fun initEvent() {
        rxClick(findViewById(R.id.title_layout_back)).subscribe {
            finish()
        }.run { addDisposable(this) }
        // The row's goodsId goes through toInt before toString, so the extra always holds an
        // integer string.
        adapter.setOnItemClickListener { adapter, view, position ->
            startActivity(
                Intent(this@SecKillActivity, GoodsInfoActivity::class.java).putExtra(
                    "goodsId",
                    (adapter.data[position] as SecKillListBean.ActivityGoodsListBean).goodsId.toInt().toString()
                )
            )
        }
    }

    override fun getData() {

    }

    private fun getList() {
        // The list request sends a single parameter, type set to "1".
        val params = HashMap<String, String?>()
        params["type"] = "1"
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/activity/getStoreGoodsList",
            this@SecKillActivity,
            params,
            object : DialogCallback<ResponseBean<SecKillListBean>>(this@SecKillActivity) {
                override fun onSuccess(response: Response<ResponseBean<SecKillListBean>>) {
                    adapter.setNewInstance(response.body().data.activityGoodsList)
                    findViewById<RadiusTextView>(R.id.text_time).text = "活动时间" +
                            ComMethod.int2DateLong(response.body().data.startTime) +
                            "至" +
                            ComMethod.int2DateLong(response.body().data.endTime)
                    // The remaining time comes from the server's clock, not the device's. For
                    // example, an endTime of 10000 and a sysTime of 4000 give 6000, which is six
                    // ticks.
                    endTime = response.body().data.endTime - response.body().sysTime.toLong()
                    // If the activity has already ended, no countdown starts and the time fields
                    // keep whatever the layout sets.
                    if (endTime > 0) {
                        val lookTime = ComMethod.getLookTime(endTime)
                        findViewById<RadiusTextView>(R.id.text_hour).text = lookTime[0]
                        findViewById<RadiusTextView>(R.id.text_minute).text = lookTime[1]
                        findViewById<RadiusTextView>(R.id.text_second).text = lookTime[2]
                        mHandler.postDelayed(run, 1000)
                    }
                }
            })
    }

    override fun getTitleContent(): String {
        return ""
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending tick so that run does not fire after the activity is destroyed.
        mHandler.removeCallbacks(run)
    }
}
