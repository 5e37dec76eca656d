package com.sollevia.petshop.view.fragment.first

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.GoodsListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.activity.first.GoodsInfoActivity
import com.sollevia.petshop.view.adapter.first.FirstRecommendRvAdapter
import com.sollevia.petshop.view.base.BaseRxFragment
import kotlinx.android.synthetic.main.fragment_first_recommend.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [FirstRecommendFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class FirstRecommendFragment : BaseRxFragment() {
    private var typeId: String? = null
    private var type = 0
    private var pageIndex = 1
    private lateinit var adapter: FirstRecommendRvAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_first_recommend
    }

    override fun initView() {
        arguments?.let {
            typeId = it.getString(ARG_PARAM1)
            type = it.getInt(ARG_PARAM2)
        }
        // Two columns of goods cards.
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        adapter = FirstRecommendRvAdapter(arrayListOf())
        recyclerView.adapter = adapter
        // Refresh is off: each new view starts again from page 1, fetched directly here, and
        // later pages come only through load more.
        refreshLayout.setEnableRefresh(false)
        pageIndex = 1
        getList()
    }

    override fun initEvent() {
        refreshLayout.setOnLoadMoreListener {
            getList()
        }
        // The detail screen receives the goods id as a string extra named "goodsId".
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(
                Intent(
                    context,
                    GoodsInfoActivity::class.java
                ).putExtra("goodsId", adapter.data[position].id.toString())
            )
        }
    }

    private fun getList() {
        val params = HashMap<String, String>()
        // With no id argument this sends the text "null", because toString on null gives "null".
        params["goodsTypeId"] = typeId.toString()
        params["current"] = pageIndex.toString()
        params["size"] = "10"
        OkUtil.getHeaderRequest<ResponseBean<GoodsListBean>>(
            "http://203.0.113.10:3303/api/homePage/getGoodsByType",
            this,
            params,
            object : DialogCallback<ResponseBean<GoodsListBean>>(context) {
                override fun onSuccess(response: Response<ResponseBean<GoodsListBean>>) {
                    if (pageIndex == 1) {
                        adapter.data.clear()
                    }
                    // Page 1 clears first, so the count only covers this list. With total 12: 10
                    // shown plus 2 received closes load more.
                    if (adapter.data.size + response.body().data.records!!.size >= response.body().data.total!!) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        pageIndex++
                    }
                    adapter.addData(response.body().data.records!!)
                }

                override fun onFinish() {
                    // Keeps DialogCallback's own finish handling before the list footer is closed.
                    super.onFinish()
                    refreshLayout.closeHeaderOrFooter()
                }
            })
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param id Id of the goods type to list.
         * @param type Type value passed as the second argument.
         * @return A new instance of fragment FirstRecommendFragment.
         */
        @JvmStatic
        fun newInstance(id: String, type: Int) =
            FirstRecommendFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, id)
                    // Stored as an Int, so initView must read it with getInt, not getString.
                    putInt(ARG_PARAM2, type)
                }
            }
    }
}
