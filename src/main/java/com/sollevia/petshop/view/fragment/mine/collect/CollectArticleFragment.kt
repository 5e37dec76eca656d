/*
 * Shows the user's collected articles as a paged list and opens an article's detail screen on tap.
 * A refresh resets pageIndex to 1, and both refresh and load-more call getCollectList. Its
 * callback appends records and decides whether paging ends. A REFRESH_ARTICLE event restarts the
 * list from page 1 through autoRefresh.
 */
package com.sollevia.petshop.view.fragment.mine.collect

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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

class CollectArticleFragment : BaseRxFragment() {
    /**
     * Next page to request, starting at 1; it advances only after a successful page that leaves
     * records unloaded.
     */
    private var pageIndex = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_collect_artictle
    }

    private lateinit var adapter : ChannelArticleRvAdapter

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        adapter = ChannelArticleRvAdapter(arrayListOf())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun initEvent() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            getCollectList()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Resets the no-more-data flag so load-more is re-enabled after a previous last page.
            it.setNoMoreData(false)
            pageIndex = 1
            getCollectList()
        }

        // Passes the tapped item as the "data" extra; the cast requires each list item to
        // implement Serializable.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(context,ArticleInfoActivity::class.java).putExtra("data",adapter.data[position] as Serializable))
        }

        // Reload the list whenever REFRESH_ARTICLE is posted
        LiveEventBus.get(ComNum.REFRESH_ARTICLE, String::class.java).observe(this, {
            // Registered with observe(this, ...), so the observer is tied to the fragment's
            // lifecycle rather than kept forever.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        })
    }

    private fun getCollectList() {
        val params = HashMap<String, String>().apply {
            put("current",pageIndex.toString())
            put("size","10")
            // Fixed filter value sent with every page request; only current changes between calls.
            put("type","5")
        }
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/userCollect/getCollectGraphic",this,params,object :
            JsonCallback<ResponseBean<ArticleVideoListBean>>() {
            override fun onSuccess(response: Response<ResponseBean<ArticleVideoListBean>>) {
                // Clearing on page 1 keeps a refresh from duplicating rows, and makes the end
                // check below count only the new list.
                if (pageIndex == 1) {
                    adapter.data.clear()
                }

                // Example: with total 12, the first page gives 0+10<12, so pageIndex becomes 2;
                // the second page gives 10+2>=12 and marks no more data.
                if ((adapter.data.size + response.body().data.records!!.size) >= response.body().data.total!!) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                } else {
                    pageIndex += 1
                }

                adapter.addData(response.body().data.records!!)
            }

            override fun onFinish() {
                // Called after success or failure, so the spinner stops either way.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
            }
        })
    }
}
