/*
 * Shows a paged two-column grid of goods with basisType "1", three sort tabs and a right-side
 * drawer of goods types that acts as a filter. initView builds both lists and fires the first
 * goods request and the type request, and initEvent wires every click. Each change of sort, filter
 * or reset sets pageIndex back to 1 and clears the no-more-data flag before calling getList, so
 * the next response replaces the list instead of appending. The sort direction is kept in no
 * field: getList reads it back from which arrow drawable the active tab's image shows.
 */
package com.sollevia.petshop.view.activity.first

import android.content.Intent
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.AllTypeListBean
import com.sollevia.petshop.bean.GoodsListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.adapter.first.DrawClassifyRvAdapter
import com.sollevia.petshop.view.adapter.first.FirstRecommendRvAdapter
import com.sollevia.petshop.view.base.BaseActivity
import kotlinx.android.synthetic.main.activity_food_in.*
import java.util.ArrayList
import java.util.HashMap

class FoodInActivity : BaseActivity() {

    private lateinit var adapter: FirstRecommendRvAdapter
    private lateinit var drawAdapter: DrawClassifyRvAdapter
    /**
     * Active sort tab: 0 is synthesize, 1 is score, 2 is price. It picks the single sort key
     * getList sends and the tab drawn in mainColor.
     */
    private var sortIndex = 0
    /**
     * Next page to request, starting at 1. The success handler raises it only when the server
     * still has items beyond those shown.
     */
    private var pageIndex = 1
    /**
     * Together with outSelectedPosition, locates the drawer tag marked selected:
     * outSelectedPosition is the group row, and this is the index inside that group's typeList.
     * Both return to 0 on reset.
     */
    private var inSelectedPosition = 0
    private var outSelectedPosition = 0
    /**
     * Set by a drawer tag click and put back to "0" by reset, so load-more pages keep using the
     * chosen filter.
     */
    private var mGoodsTypeId = "0"

    override fun getReturnData(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_food_in
    }

    override fun getTitleContent(): String {
        return ""
    }

    /**
     * Nothing is loaded here; the first requests are started at the end of initView.
     */
    override fun getData() {

    }

    override fun initView() {
        titleLayout.visibility=View.GONE
        recyclerView.layoutManager = GridLayoutManager(this,2)
        adapter = FirstRecommendRvAdapter(ArrayList())
        recyclerView.adapter = adapter
        // Pull-to-refresh is off, so the only way to fetch more is load-more at the bottom, which
        // relies on pageIndex.
        refreshLayout.setEnableRefresh(false)

        draw_recyclerView.layoutManager = LinearLayoutManager(this)
        drawAdapter = DrawClassifyRvAdapter(ArrayList())
        draw_recyclerView.adapter = drawAdapter
        // The two requests are independent, so the goods grid may fill before the drawer has its
        // types.
        getList()
        getType()
    }

    /**
     * Without an argument the request uses the type picked in the drawer ("0" for all).
     */
    private fun getList(goodsTypeId:String=mGoodsTypeId) {
        // Page size is fixed at 10, and current is the 1-based pageIndex.
        val map=HashMap<String,String>()
        map["basisType"]="1"
        map["current"]=pageIndex.toString()
        map["goodsTypeId"]=goodsTypeId
        map["size"]="10"
        // the sort direction is taken from the arrow icon currently shown
        when(sortIndex){
            0->{
                map["isDefault"]=(image_synthesize.drawable.current.constantState==ContextCompat.getDrawable(this,R.mipmap.ic_arrows_down)!!.current.constantState).toString()
            }
            1->{
                map["score"]=(image_score.drawable.current.constantState==
                        ContextCompat.getDrawable(this,R.mipmap.ic_arrows_down)!!.current.constantState).toString()
            }
            2->{
                map["price"]=(image_price.drawable.current.constantState==
                        ContextCompat.getDrawable(this,R.mipmap.ic_arrows_down)!!.current.constantState).toString()
            }
        }
        OkUtil.getHeaderRequest("http://203.0.113.1:3303/api/homePage/getGoodsByBasis",this,map,object : DialogCallback<ResponseBean<GoodsListBean>>(this){
            override fun onSuccess(response: Response<ResponseBean<GoodsListBean>>) {
                // A first page replaces the old items rather than adding to them.
                if(pageIndex==1){
                    adapter.data.clear()
                }
                // Example: total 25, 20 items shown and 5 returned gives 25 >= 25, so the footer
                // is marked as having no more data and pageIndex stays. With 10 shown and 10
                // returned, 20 < 25, so pageIndex goes from 2 to 3.
                if(adapter.data.size+response.body().data.records!!.size>=response.body().data.total!!){
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }else{
                    pageIndex++
                }
                adapter.addData(response.body().data.records!!)
            }

            // onFinish also runs after an error, so the load-more footer stops spinning either
            // way.
            override fun onFinish() {
                super.onFinish()
                refreshLayout.closeHeaderOrFooter()
            }

        })
    }

    private fun getType(){
        val map=HashMap<String,String>()
        map["basisType"]="1"
        OkUtil.getHeaderRequest("http://203.0.113.1:3303/api/homePage/getAllGoodsType",this,map,object : DialogCallback<ResponseBean<MutableList<AllTypeListBean>>>(this){
            override fun onSuccess(response: Response<ResponseBean<MutableList<AllTypeListBean>>>) {
                // The drawer's group list is replaced wholesale by the response.
                drawAdapter.setNewInstance(response.body().data)
            }

        })
    }

    override fun initEvent() {
        rxClick(title_back).subscribe {
            finish()
        }.let { addDisposable(it) }
        rxClick(title_end).subscribe {
            finish()
        }.let { addDisposable(it) }
        rxClick(search_layout).subscribe {
            startActivity(Intent(this,SearchActivity::class.java))
        }.let { addDisposable(it) }
        // Unmarks the selected tag, returns the filter to all types, reloads page 1 and closes the
        // drawer.
        rxClick(btn_reset).subscribe {
            drawAdapter.data.getOrNull(outSelectedPosition)?.typeList?.get(inSelectedPosition)?.selectedFlag=false
            drawAdapter.notifyItemChanged(outSelectedPosition)
            outSelectedPosition=0
            inSelectedPosition=0
            mGoodsTypeId="0"
            refreshLayout.setNoMoreData(false)
            pageIndex=1
            getList()
            dlShow.closeDrawer(Gravity.RIGHT)
        }.let { addDisposable(it) }
        // Opens details for the tapped item, passing its id as the string extra "goodsId".
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(this,GoodsInfoActivity::class.java)
                .putExtra("goodsId",this.adapter.data[position].id.toString()))
        }

        rxClick(text_all).subscribe {
            dlShow.openDrawer(Gravity.RIGHT)
        }.let { addDisposable(it) }

        // Uses the pageIndex already advanced by the previous successful page.
        refreshLayout.setOnLoadMoreListener {
            getList()
        }

        // Tapping the active tab flips its arrow, which reverses the order. Tapping another tab
        // only recolours the tab labels and makes it active, so its arrow keeps the direction it
        // last had. getList then reads that arrow.
        rxClick(layout_synthesize).subscribe {
            refreshLayout.setNoMoreData(false)
            pageIndex=1
            if(sortIndex==0){
                if(image_synthesize.drawable.current.constantState==ContextCompat.getDrawable(this,R.mipmap.ic_arrows_down)!!.current.constantState){
                    image_synthesize.setImageResource(R.mipmap.icon_arrow_up)
                }else{
                    image_synthesize.setImageResource(R.mipmap.ic_arrows_down)
                }
            }else{
                text_synthesize.setTextColor(ContextCompat.getColor(this,R.color.mainColor))
                text_score.setTextColor(ContextCompat.getColor(this,R.color.black3))
                text_price.setTextColor(ContextCompat.getColor(this,R.color.black3))
                sortIndex=0
            }
            getList()
        }.let { addDisposable(it) }
        // Same pattern as the synthesize tab, for score at index 1.
        rxClick(layout_score).subscribe {
            refreshLayout.setNoMoreData(false)
            pageIndex=1
            if(sortIndex==1){
                if(image_score.drawable.current.constantState==
                    ContextCompat.getDrawable(this,R.mipmap.ic_arrows_down)!!.current.constantState){
                    image_score.setImageResource(R.mipmap.icon_arrow_up)
                }else{
                    image_score.setImageResource(R.mipmap.ic_arrows_down)
                }
            }else{
                text_synthesize.setTextColor(ContextCompat.getColor(this,R.color.black3))
                text_score.setTextColor(ContextCompat.getColor(this,R.color.mainColor))
                text_price.setTextColor(ContextCompat.getColor(this,R.color.black3))
                sortIndex=1
            }
            getList()
        }.let { addDisposable(it) }
        // Same pattern for price at index 2.
        rxClick(layout_price).subscribe {
            refreshLayout.setNoMoreData(false)
            pageIndex=1
            if(sortIndex==2){
                if(image_price.drawable.current.constantState==ContextCompat.getDrawable(this,R.mipmap.ic_arrows_down)!!.current.constantState){
                    image_price.setImageResource(R.mipmap.icon_arrow_up)
                }else{
                    image_price.setImageResource(R.mipmap.ic_arrows_down)
                }
            }else{
                text_synthesize.setTextColor(ContextCompat.getColor(this,R.color.black3))
                text_score.setTextColor(ContextCompat.getColor(this,R.color.black3))
                text_price.setTextColor(ContextCompat.getColor(this,R.color.mainColor))
                sortIndex=2
            }
            getList()
        }.let { addDisposable(it) }

        // Clears the flag on the previously selected tag and sets it on the tapped one, refreshing
        // both group rows. It then stores the new type and loads page 1 of it before closing the
        // drawer.
        drawAdapter.setOnTagItemClickListener { goodsTypeId, outSelectedPositionCurrent, inSelectedPositionCurrent ->
            (drawAdapter.data[outSelectedPosition].typeList[inSelectedPosition]).selectedFlag=false
            drawAdapter.notifyItemChanged(outSelectedPosition)
            outSelectedPosition=outSelectedPositionCurrent
            inSelectedPosition=inSelectedPositionCurrent
            (drawAdapter.data[outSelectedPosition].typeList[inSelectedPosition]).selectedFlag=true
            drawAdapter.notifyItemChanged(outSelectedPosition)
            refreshLayout.setNoMoreData(false)
            pageIndex=1
            mGoodsTypeId=goodsTypeId
            getList(goodsTypeId)
            dlShow.closeDrawer(Gravity.RIGHT)
        }
    }

}
