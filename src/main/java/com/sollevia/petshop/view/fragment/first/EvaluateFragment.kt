/*
 * Shows a paged list of comments for one goods item, fetched ten at a time from a remote endpoint.
 * initView reads the type and goods id that newInstance stored in the arguments, sets up the
 * adapter and starts a refresh; the refresh listener resets to page 1 and fetches, while load more
 * fetches the next page. pageIndex is shared by both listeners and the success callback, which
 * advances it only while records remain.
 */
package com.sollevia.petshop.view.fragment.first

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.CommentListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.JsonCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.adapter.first.EvaluateRvAdapter
import com.sollevia.petshop.view.base.BaseRxFragment
import kotlinx.android.synthetic.main.fragment_evaluate.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [EvaluateFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class EvaluateFragment : BaseRxFragment() {
    private var type: String? = null
    private var goodsId: String? = null
    /**
     * Page number sent as "current"; it is reset to 1 on refresh and raised only after a page that
     * leaves more records.
     */
    private var pageIndex = 1
    private lateinit var adapter: EvaluateRvAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_evaluate
    }

    override fun initView() {
        arguments?.let {
            type = it.getString(ARG_PARAM1)
            goodsId = it.getString(ARG_PARAM2)
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = EvaluateRvAdapter(arrayListOf())
        recyclerView.adapter = adapter
        // The first page is loaded through the refresh listener, not fetched directly here.
        refreshLayout.autoRefresh()
    }

    override fun initEvent() {
        refreshLayout.setOnLoadMoreListener {
            getCommentList()
        }
        refreshLayout.setOnRefreshListener {
            // Re-enables load more after an earlier end of list.
            it.setNoMoreData(false)
            pageIndex = 1
            getCommentList()
        }
    }

    private fun getCommentList() {
        val params = HashMap<String, String>()
        // Throws if the goods id argument was absent.
        params["goodsId"] = goodsId!!
        params["type"] = type.toString()
        params["current"] = pageIndex.toString()
        params["size"] = "10"
        OkUtil.getHeaderRequest<ResponseBean<CommentListBean>>(
            "http://203.0.113.10:3303/api/goods/getCommentList",
            this,
            params,
            object : JsonCallback<ResponseBean<CommentListBean>>() {
                override fun onSuccess(response: Response<ResponseBean<CommentListBean>>) {
                    // Page 1 replaces the list rather than appending to it.
                    if (pageIndex == 1) {
                        adapter.data.clear()
                    }
                    // For example, with total 25 and 20 items held, a page of 5 gives 25 >= 25, so
                    // no more data and pageIndex stays put.
                    if (adapter.data.size + response.body().data.records!!.size >= response.body().data.total!!) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        pageIndex++
                    }
                    adapter.addData(response.body().data.records)
                }

                override fun onFinish() {
                    // Runs after success or failure, closing whichever header or footer is open.
                    refreshLayout.closeHeaderOrFooter()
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
         * @return A new instance of fragment EvaluateFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            EvaluateFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
