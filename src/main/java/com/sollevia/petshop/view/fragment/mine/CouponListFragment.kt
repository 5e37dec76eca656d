/*
 * Shows a paged list of the user's coupons, filtered by a status string passed in at creation.
 * newInstance stores two strings in the arguments bundle, and initView reads them and wires the
 * RecyclerView. The SmartRefreshLayout listeners set in initEvent drive getList, which requests
 * page pageIndex with 10 rows per page. Its callback appends the records, advances pageIndex and
 * closes the refresh header or load-more footer.
 */
package com.sollevia.petshop.view.fragment.mine

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.MyCouponListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.JsonCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.adapter.first.CouponRvAdapter
import com.sollevia.petshop.view.base.BaseRxFragment

/**
 * Bundle keys written by newInstance and read back in initView.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [CouponListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CouponListFragment : BaseRxFragment() {
    private lateinit var adapter: CouponRvAdapter
    private var param1: String? = null
    private var param2: String? = null
    /**
     * One-based page number that the next getList call requests; refresh resets it to 1, and a
     * successful load raises it only while more records remain.
     */
    private var pageIndex = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_coupon_list
    }

    override fun initView() {
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        adapter = CouponRvAdapter(arrayListOf())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setMineType(true)
        // Starts the first load, which reaches getList through the refresh listener registered in
        // initEvent.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun initEvent() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            getList()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Clears the no-more-data state left by an earlier last page, so load-more works again
            // after a refresh.
            it.setNoMoreData(false)
            pageIndex = 1
            getList()
        }
    }

    private fun getList() {
        val params = HashMap<String,String>().apply {
            put("current", pageIndex.toString())
            put("size", "10")
            // Needs the fragment to be built through newInstance so param1 is non-null; otherwise
            // the !! throws.
            put("status", param1!!)
        }

        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/coupon/getMyCouponList", this, params, object :
            JsonCallback<ResponseBean<MyCouponListBean>>() {
            override fun onSuccess(response: Response<ResponseBean<MyCouponListBean>>) {
                // On page 1 the old rows are dropped, so a refresh replaces the list instead of
                // appending to it, and the size check below counts only fresh rows.
                if (pageIndex == 1) {
                    adapter.data.clear()
                }

                // Ends paging once the rows shown plus the rows received reach the server total.
                // With total 25, the pages give 0+10, then 10+10, then 20+5=25, so the third page
                // ends paging and pageIndex stays 3.
                if (adapter.data.size + response.body().data.records!!.size>= response.body().data.total!!) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                } else {
                    pageIndex++
                }

                adapter.addData(response.body().data.records)
            }

            override fun onFinish() {
                // Runs after success or failure, so the header or footer that started the request
                // always closes.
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
         * @return A new instance of fragment CouponListFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            CouponListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
