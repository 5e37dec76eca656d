/*
 * A fragment that shows a paged list of articles in a RecyclerView inside a SmartRefreshLayout.
 * initView builds an empty adapter and starts an automatic refresh. initEvent wires item clicks to
 * ArticleInfoActivity, pull-to-refresh to a reload from page 1, load-more to the next page, and
 * two bus keys to a fresh refresh. getList requests page pageIndex (size 10, type 1), replaces or
 * appends the data, and then either advances the page or marks the list finished. adapter is
 * lateinit and assigned in initView, so initEvent relies on initView having run first.
 */
package com.sollevia.petshop.view.fragment.channel

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.ArticleVideoListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.JsonCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.activity.ArticleInfoActivity
import com.sollevia.petshop.view.adapter.channel.ChannelArticleRvAdapter
import com.sollevia.petshop.view.base.BaseRxFragment

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

/**
 * Bundle keys written by newInstance and read back in initView.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ChannelArticleFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ChannelArticleFragment : BaseRxFragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * The 1-based page that getList requests next; refresh resets it, and it advances only after a
     * page that leaves items still to load.
     */
    private var pageIndex=1
    private lateinit var adapter:ChannelArticleRvAdapter
    override fun initView() {

        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

        requireView().findViewById<RecyclerView?>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        adapter = ChannelArticleRvAdapter(ArrayList())
        requireView().findViewById<RecyclerView?>(R.id.recyclerView).adapter = adapter
        // This triggers the refresh listener registered in initEvent, which loads page 1.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun getLayoutId()=R.layout.fragment_channel_artictle

    override fun initEvent() {
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Opens the detail screen with the clicked item passed as the Serializable extra
                // "data".
                startActivity(Intent(context,ArticleInfoActivity::class.java).putExtra("data",adapter.data[position] as Serializable))
            }

        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener{
            getList()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Re-enables load-more after an earlier last page disabled it with
            // finishLoadMoreWithNoMoreData.
            it.setNoMoreData(false);
            pageIndex=1
            getList()
        }
        // Posts on either REFRESH_VIDEO or REFRESH_ARTICLE reload the list from page 1.
        LiveEventBus.get(ComNum.REFRESH_VIDEO, String::class.java).observe(this, Observer {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        })
        LiveEventBus.get(ComNum.REFRESH_ARTICLE, String::class.java).observe(this, Observer {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        })
    }

    private fun getList() {
        val params = HashMap<String, String?>()
        params["current"] = pageIndex.toString()
        params["type"] = "1"
        params["size"] = "10"
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/graphic/getGraphicList", this, params,object :
            JsonCallback<ResponseBean<ArticleVideoListBean>>() {
            override fun onSuccess(response: Response<ResponseBean<ArticleVideoListBean>>) {
                // Page 1 replaces the list, and later pages append to it.
                if (pageIndex==1)
                    adapter.data.clear()
                // The size check counts the new records before they are added. With total 25: page
                // 1 gives 0+10<25, so the next page is 2; page 2 gives 10+10<25, so 3; page 3
                // gives 20+5>=25, so no more data.
                if (adapter.data.size+ response.body().data.records.size>=response.body().data.total!!){
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                }else{
                    pageIndex++
                }
                adapter.addData(response.body().data.records)
            }

            override fun onFinish() {
                // onFinish runs after success and after failure, stopping whichever header or
                // footer animation is active.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
            }
        })
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ChannelArticleFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ChannelArticleFragment().apply {
                // Values go into the arguments Bundle, so they are still there when the system
                // recreates the fragment.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
