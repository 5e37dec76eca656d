/*
 * Shows a paged list of type 2 records and opens any tapped item in the video screen. initView
 * attaches an empty adapter and starts a refresh. The refresh and load-more listeners from
 * initEvent both call getList, which asks for the page in pageIndex. The callback clears the rows
 * on page one and appends the new records, then either advances pageIndex or marks the end once
 * the rows reach the server's total. A post on the video refresh channel reloads the list from
 * page one.
 */
package com.sollevia.petshop.view.fragment.channel

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.ArticleVideoListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.JsonCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.activity.VideoInfoActivity
import com.sollevia.petshop.view.adapter.channel.ChannelVideoRvAdapter
import com.sollevia.petshop.view.base.BaseRxFragment
import kotlinx.android.synthetic.main.fragment_channel_video.*
import java.util.HashMap

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ChannelVideoFragment : BaseRxFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_channel_video

    private var param1: String? = null
    private var param2: String? = null


    /**
     * One-based page index; a refresh resets it to 1, and it grows only after a page that leaves
     * records unfetched.
     */
    private var pageIndex = 1
    /**
     * Set in initView; initEvent and the callback depend on it, so they need initView to have run
     * first.
     */
    private lateinit var adapter: ChannelVideoRvAdapter


    override fun initView() {
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = ChannelVideoRvAdapter(arrayListOf())
        recyclerView.adapter = adapter
        refreshLayout.autoRefresh()
    }

    override fun initEvent() {
        // The lambda parameter named adapter shadows the field, hence this.adapter in the body.
        adapter.setOnItemClickListener { adapter, view, position ->
            startActivity(
                Intent(context,VideoInfoActivity::class.java).putExtra(
                    "data",
                    this.adapter.data[position]
                )
            )
        }
        refreshLayout.setOnLoadMoreListener {
            getList()
        }
        refreshLayout.setOnRefreshListener {
            // Undoes a previous end-of-data state so that load-more can fire again after
            // restarting at page 1.
            it.setNoMoreData(false)
            pageIndex = 1
            getList()
        }
        // The observer is tied to this fragment's lifecycle; any post on the channel triggers a
        // full reload through the refresh listener.
        LiveEventBus.get(ComNum.REFRESH_VIDEO, String::class.java).observe(this, {
            refreshLayout.autoRefresh()
        })
    }


    private fun getList() {
        val map = HashMap<String, String>()
        map["current"] = pageIndex.toString()
        // This is the same type value that the attention list sends to the video screen.
        map["type"] = "2"
        map["size"] = "10"
        OkUtil.getHeaderRequest(
            "http://203.0.113.1:3303/api/graphic/getGraphicList",
            this,
            map,
            object : JsonCallback<ResponseBean<ArticleVideoListBean>>() {
                override fun onSuccess(response: Response<ResponseBean<ArticleVideoListBean>>) {
                    // Page one replaces the rows, so a refresh does not stack them.
                    if (pageIndex == 1) adapter.data.clear()
                    // With 20 rows shown, 10 received and a total of 35, 30 < 35, so pageIndex
                    // advances. With a total of 30 the footer shows no more data. records and
                    // total are asserted non-null.
                    if (adapter.data.size + response.body().data.records!!.size >= response.body().data.total!!)
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    else {
                        pageIndex++
                    }
                    adapter.addData(response.body().data.records)
                }

                // Runs after either outcome and closes the active header or footer.
                override fun onFinish() {
                    refreshLayout.closeHeaderOrFooter()
                }
            }

        )
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ChannelVideoFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ChannelVideoFragment().apply {
                // Stores both parameters so initView can read them when the view is set up.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
