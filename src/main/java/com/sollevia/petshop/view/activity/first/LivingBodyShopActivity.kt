/*
 * Shows a paged product list with a right-side drawer of goods categories and three sort headers,
 * all feeding one request builder. initView attaches both adapters, then starts the first page
 * load and the category load. initEvent wires the clicks that change the filter, the sort order or
 * the page. Every filter or sort change resets pageIndex to 1 and clears the no-more-data flag
 * before calling getList, so the success callback replaces the list instead of appending to it.
 * The current sort direction is not kept in a field; it is read back from the arrow image shown in
 * each header.
 */
package com.sollevia.petshop.view.activity.first

import android.content.Intent
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.AllTypeListBean
import com.sollevia.petshop.bean.GoodsListBean
import com.sollevia.petshop.bean.Record
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.adapter.first.DrawClassifyRvAdapter
import com.sollevia.petshop.view.adapter.first.SearchPetRvAdapter
import com.sollevia.petshop.view.base.BaseActivity
import kotlinx.android.synthetic.main.activity_living_body_shop.*

/*
    活体商城
 */
class LivingBodyShopActivity : BaseActivity() {
    // Product list adapter; getList clears it when page 1 arrives and appends to it for later
    // pages.
    private lateinit var adapter: SearchPetRvAdapter
    // Next page to request, starting at 1; it is raised only after a page arrives and more records
    // remain.
    private var pageIndex = 1
    // Drawer adapter whose groups each hold a typeList of tags; getType fills it.
    private lateinit var drawAdapter: DrawClassifyRvAdapter
    // Group index and tag index of the tag currently marked in drawAdapter; both are 0 until a tag
    // is picked.
    private var outSelectedPosition = 0
    private var inSelectedPosition = 0
    // Active sort header: 0 for synthesize, 1 for score, 2 for price; it selects which direction
    // parameter getList sends.
    private var sortIndex = 0
    // Category sent as goodsTypeId; reset restores it to "0".
    private var mGoodsTypeId = "0"
    override fun getLayoutId(): Int {
        return R.layout.activity_living_body_shop
    }

    // Pull-to-refresh is turned off, so the list grows only through load more. Both load calls run
    // after the adapters are attached because their callbacks write into those adapters.
    override fun initView() {
        titleLayout.visibility = View.GONE
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = SearchPetRvAdapter(arrayListOf())
        recyclerView.adapter = adapter
        refreshLayout.setEnableRefresh(false)
        draw_recyclerView.layoutManager = LinearLayoutManager(this)
        drawAdapter = DrawClassifyRvAdapter(arrayListOf())
        draw_recyclerView.adapter = drawAdapter
        getList()
        getType()
    }

    override fun initEvent() {
        addDisposable(
            rxClick(title_back)
                .subscribe {
                    finish()
                }
        )
        addDisposable(
            rxClick(title_end)
                .subscribe {
                    finish()
                }
        )
        addDisposable(
            rxClick(search_layout)
                .subscribe {
                    startActivity(Intent(this, SearchActivity::class.java))
                }
        )
        // Opens the product detail and passes the tapped Record's id as a string extra.
        adapter.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(this, GoodsInfoActivity::class.java).putExtra("goodsId",(adapter.data[position] as Record).id.toString()))
        }
        addDisposable(
            rxClick(text_all).subscribe {
                dlShow.openDrawer(Gravity.RIGHT)
            }
        )
        addDisposable(
            rxClick(btn_reset).subscribe {
                // Unmarks the previously chosen tag and redraws its group before the indices go
                // back to 0.
                drawAdapter.data.getOrNull(outSelectedPosition)?.typeList?.get(inSelectedPosition)?.selectedFlag = false
                drawAdapter.notifyItemChanged(outSelectedPosition)
                outSelectedPosition = 0
                inSelectedPosition = 0
                mGoodsTypeId = "0"
                // Clearing the no-more-data state and restarting at page 1 lets the unfiltered
                // list load again from the start.
                refreshLayout.setNoMoreData(false)
                pageIndex=1
                getList()
                dlShow.closeDrawer(Gravity.RIGHT)
            }
        )
        /**
         * 加载更多
         */
        refreshLayout.setOnLoadMoreListener {
            getList()
        }

        /**
         * 综合排序
         */
        addDisposable(
            rxClick(layout_synthesize).subscribe {
                refreshLayout.setNoMoreData(false)
                pageIndex=1
                // Tapping the active header flips its arrow between down and up. Tapping an
                // inactive header only highlights it and makes it active, keeping whatever arrow
                // it last showed. getList then turns that arrow into the direction flag.
                if (sortIndex==0){
                    // Constant states are compared because the two drawable instances differ. If
                    // the current image is not the down arrow it becomes down; otherwise it
                    // becomes up.
                    if (image_synthesize.drawable.current.constantState!=ContextCompat.getDrawable(this, R.mipmap.ic_arrows_down)!!.current.constantState){
                        image_synthesize.setImageResource(R.mipmap.ic_arrows_down)
                    }else{
                        image_synthesize.setImageResource(R.mipmap.icon_arrow_up)
                    }
                }else{
                    text_synthesize.setTextColor(ContextCompat.getColor(this, R.color.mainColor))
                    text_score.setTextColor(ContextCompat.getColor(this, R.color.black3))
                    text_price.setTextColor(ContextCompat.getColor(this, R.color.black3))
                    sortIndex=0
                }
                getList()
            }
        )
        /**
         * 评分排序
         */
        addDisposable(
        rxClick(layout_score).subscribe {
            refreshLayout.setNoMoreData(false)
            pageIndex=1
            if (sortIndex==1){
                if (image_score.drawable.current.constantState!=ContextCompat.getDrawable(this, R.mipmap.ic_arrows_down)!!.current.constantState){
                    image_score.setImageResource(R.mipmap.ic_arrows_down)
                }else{
                    image_score.setImageResource(R.mipmap.icon_arrow_up)
                }
            }else{
                text_synthesize.setTextColor(ContextCompat.getColor(this, R.color.black3))
                text_score.setTextColor(ContextCompat.getColor(this, R.color.mainColor))
                text_price.setTextColor(ContextCompat.getColor(this, R.color.black3))
                sortIndex=1
            }
            getList()
        }
        )
        /**
         * 价格排序
         */
        addDisposable(
            rxClick(layout_price).subscribe {
                refreshLayout.setNoMoreData(false)
                pageIndex=1
                if (sortIndex==2){
                    if (image_price.drawable.current.constantState!=ContextCompat.getDrawable(this, R.mipmap.ic_arrows_down)!!.current.constantState){
                        image_price.setImageResource(R.mipmap.ic_arrows_down)
                    }else{
                        image_price.setImageResource(R.mipmap.icon_arrow_up)
                    }
                }else{
                    text_synthesize.setTextColor(ContextCompat.getColor(this, R.color.black3))
                    text_score.setTextColor(ContextCompat.getColor(this, R.color.black3))
                    text_price.setTextColor(ContextCompat.getColor(this, R.color.mainColor))
                    sortIndex=2
                }
                getList()
            }
        )

        // Moves the single selection mark: clears the flag on the old group and tag, sets it on
        // the tapped one and redraws both groups. It then stores typeId so that later pages and
        // sort changes keep this filter.
        drawAdapter.setOnTagItemClickListener { typeId, outPosition, inPositon ->
            drawAdapter.data[outSelectedPosition].typeList[inSelectedPosition].selectedFlag = false
            drawAdapter.notifyItemChanged(outSelectedPosition)
            outSelectedPosition = outPosition
            inSelectedPosition = inPositon
            drawAdapter.data[outSelectedPosition].typeList[inSelectedPosition].selectedFlag = true
            drawAdapter.notifyItemChanged(outSelectedPosition)
            refreshLayout.setNoMoreData(false)
            pageIndex=1
            mGoodsTypeId = typeId
            getList(typeId)
            dlShow.closeDrawer(Gravity.RIGHT)
        }
    }

    override fun getData() {
    }

    // Builds the query from the page, the category, a fixed page size of 10 and, for the active
    // sort only, a flag that is "true" when its header shows the down arrow. The default argument
    // is read at each call, so callers that pass nothing use the last chosen category.
    private fun getList(goodsTypeId: String=mGoodsTypeId) {
        val params = HashMap<String, String>()
        params["basisType"] = "3"
        params["current"] = pageIndex.toString()
        params["goodsTypeId"] = goodsTypeId
        params["size"] = "10"
        when(sortIndex){
            0->{
                params["isDefault"] = (image_synthesize.drawable.current.constantState==ContextCompat.getDrawable(this, R.mipmap.ic_arrows_down)!!.current.constantState).toString()
            }
            1->{
                params["score"] = (image_score.drawable.current.constantState==ContextCompat.getDrawable(this, R.mipmap.ic_arrows_down)!!.current.constantState).toString()
            }
            2->{
                params["price"] = (image_price.drawable.current.constantState==ContextCompat.getDrawable(this, R.mipmap.ic_arrows_down)!!.current.constantState).toString()
            }
        }
        OkUtil.getHeaderRequest(
            "http://203.0.113.10:3303/api/homePage/getGoodsByBasis",
            this,
            params,
            object : DialogCallback<ResponseBean<GoodsListBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<GoodsListBean>>) {
                    // Results for page 1 replace the list; results for later pages are appended.
                    if (pageIndex==1){
                        adapter.data.clear()
                    }
                    val lastSize=adapter.data.size
                    // Stops paging once the shown count plus the received count reaches total.
                    // With total 25: page 1 gives 0+10<25, so pageIndex becomes 2; page 2 gives
                    // 10+10<25, so it becomes 3; page 3 gives 20+5=25, so load more is marked
                    // finished and pageIndex stays 3.
                    if (lastSize+response.body().data.records!!.size >= response.body().data.total!!) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }else{
                        pageIndex++
                    }
                    adapter.addData(response.body().data.records!!)
                }

                // Ends the load-more spinner on both success and failure.
                override fun onFinish() {
                    super.onFinish()
                    refreshLayout.closeHeaderOrFooter()
                }
            })
    }
    // Fetches all category groups in one request and replaces the drawer adapter's contents with
    // them.
    private fun getType() {
        val params = HashMap<String, String>()
        params["basisType"] = "3"
        OkUtil.getHeaderRequest(
            "http://203.0.113.10:3303/api/homePage/getAllGoodsType",
            this,
            params,
            object : DialogCallback<ResponseBean<MutableList<AllTypeListBean>>>(this) {
                override fun onSuccess(response: Response<ResponseBean<MutableList<AllTypeListBean>>>) {
                    drawAdapter.setNewInstance(response.body().data)
                }
            })
    }

    override fun getReturnData(): Boolean {
        return true
    }

    // Empty title text, while initView hides the title bar.
    override fun getTitleContent(): String {
        return ""
    }
}
