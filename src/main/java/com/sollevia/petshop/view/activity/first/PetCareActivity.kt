/*
 * Shows a paged, sortable list of service goods near the user's stored location, and opens a goods
 * detail screen when an item is tapped. initView sets up the list and fetches the first page.
 * initEvent wires the search, item-tap, load-more and four sort-header clicks. Each sort click
 * resets paging to 1 and calls getList again. getList builds a JSON body from pageIndex, the
 * stored coordinates, sortIndex and the arrow icon of the active header. Its callback then clears
 * or appends the adapter data and either advances pageIndex or marks the end of the data.
 */
package com.sollevia.petshop.view.activity.first

import android.content.Intent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.PreferencesManger
import com.sollevia.petshop.bean.ServeListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.adapter.first.PetCareRvAdapter
import com.sollevia.petshop.view.base.BaseActivity

import kotlinx.android.synthetic.main.activity_pet_care.*

class PetCareActivity : BaseActivity() {
    // Chooses which request key getList sends: 0 sends isDefault, 1 sends score, 2 sends price and
    // 3 sends distance.
    private var sortIndex = 0   //排序条件 0：综合 1：好评 2：价格 3：距离
    // The next page to request, starting at 1. It is reset to 1 by every sort click and only
    // advanced by a successful response that leaves records still unloaded.
    private var pageIndex = 1   //页码
    private lateinit var adapter: PetCareRvAdapter

    override fun initView() {
        val drawable = ContextCompat.getDrawable(this, R.mipmap.icon_bule_location)
        titleTitle.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        titleView.visibility = View.GONE

        recyclerView.layoutManager = LinearLayoutManager(this)
        // Starts empty; getList fills it through clear and addData.
        adapter = PetCareRvAdapter(arrayListOf())
        recyclerView.adapter = adapter
        // Pull-to-refresh is off, so new data comes only from load-more and the sort headers.
        refreshLayout.setEnableRefresh(false)

        // Header labels are set here, so the visible text does not follow the view ids: test_sales
        // shows 好评, text_score shows 价格 and text_price shows 距离.
        test_sales.text = "好评"
        text_score.text = "价格"
        text_price.text = "距离"

        // Loads page 1 with sortIndex 0 and whatever arrow image_synthesize currently shows.
        getList()
    }

    override fun getReturnData(): Boolean= true

    override fun getData() {
    }

    override fun getLayoutId(): Int = R.layout.activity_pet_care

    override fun initEvent() {
        addDisposable(rxClick(search_layout).subscribe {
            startActivity(Intent(this, SearchActivity::class.java))
        })

        // Sends the tapped row's id as a string extra named goodsId.
        adapter.setOnItemClickListener(OnItemClickListener { _, _, position ->
            startActivity(
                Intent(
                    this,
                    GoodsInfoActivity::class.java
                ).putExtra("goodsId", adapter.data[position].id.toString())
            )
        })

        // Requests pageIndex, which the previous successful response has already incremented.
        refreshLayout.setOnLoadMoreListener {
            getList()
        }

        addDisposable(rxClick(layout_synthesize).subscribe {
            // Clears any earlier end-of-data state, because the new ordering starts the list again
            // from page 1.
            refreshLayout.setNoMoreData(false)
            pageIndex = 1

            // Clicking the header that is already active only flips its arrow between down and up.
            // Clicking another header turns its text mainColor, greys the other three and switches
            // sortIndex, and it leaves that header's arrow unchanged.
            if (sortIndex == 0) {
                // An arrow is treated as down when its drawable constantState matches the
                // ic_arrows_down resource. getList repeats the same check to choose the boolean it
                // sends.
                if(image_synthesize.drawable.current.constantState == ContextCompat.getDrawable(this, R.mipmap.ic_arrows_down)!!.current.constantState){
                    image_synthesize.setImageResource(R.mipmap.icon_arrow_up)
                } else {
                    image_synthesize.setImageResource(R.mipmap.ic_arrows_down)
                }
            } else {
                text_synthesize.setTextColor(ContextCompat.getColor(this, R.color.mainColor))
                test_sales.setTextColor(ContextCompat.getColor(this, R.color.black3))
                text_score.setTextColor(ContextCompat.getColor(this, R.color.black3))
                text_price.setTextColor(ContextCompat.getColor(this, R.color.black3))
                sortIndex = 0
            }
            getList()
        })

        // Selects sortIndex 1, which uses image_sales and sends the score key.
        addDisposable(rxClick(layout_sales).subscribe {
            refreshLayout.setNoMoreData(false)
            pageIndex = 1

            if (sortIndex == 1) {
                if(image_sales.drawable.current.constantState == ContextCompat.getDrawable(this, R.mipmap.ic_arrows_down)!!.current.constantState){
                    image_sales.setImageResource(R.mipmap.icon_arrow_up)
                } else {
                    image_sales.setImageResource(R.mipmap.ic_arrows_down)
                }
            } else {
                text_synthesize.setTextColor(ContextCompat.getColor(this, R.color.black3))
                test_sales.setTextColor(ContextCompat.getColor(this, R.color.mainColor))
                text_score.setTextColor(ContextCompat.getColor(this, R.color.black3))
                text_price.setTextColor(ContextCompat.getColor(this, R.color.black3))
                sortIndex = 1
            }
            getList()
        })

        // Selects sortIndex 2, which uses image_score and sends the price key.
        addDisposable(rxClick(layout_score).subscribe {
            refreshLayout.setNoMoreData(false)
            pageIndex = 1

            if (sortIndex == 2) {
                if(image_score.drawable.current.constantState == ContextCompat.getDrawable(this, R.mipmap.ic_arrows_down)!!.current.constantState){
                    image_score.setImageResource(R.mipmap.icon_arrow_up)
                } else {
                    image_score.setImageResource(R.mipmap.ic_arrows_down)
                }
            } else {
                text_synthesize.setTextColor(ContextCompat.getColor(this, R.color.black3))
                test_sales.setTextColor(ContextCompat.getColor(this, R.color.black3))
                text_score.setTextColor(ContextCompat.getColor(this, R.color.mainColor))
                text_price.setTextColor(ContextCompat.getColor(this, R.color.black3))
                sortIndex = 2
            }
            getList()
        })

        // Selects sortIndex 3, which uses image_price and sends the distance key.
        addDisposable(rxClick(layout_price).subscribe {
            refreshLayout.setNoMoreData(false)
            pageIndex = 1

            if (sortIndex == 3) {
                if(image_price.drawable.current.constantState == ContextCompat.getDrawable(this, R.mipmap.ic_arrows_down)!!.current.constantState){
                    image_price.setImageResource(R.mipmap.icon_arrow_up)
                } else {
                    image_price.setImageResource(R.mipmap.ic_arrows_down)
                }
            } else {
                text_synthesize.setTextColor(ContextCompat.getColor(this, R.color.black3))
                test_sales.setTextColor(ContextCompat.getColor(this, R.color.black3))
                text_score.setTextColor(ContextCompat.getColor(this, R.color.black3))
                text_price.setTextColor(ContextCompat.getColor(this, R.color.mainColor))
                sortIndex = 3
            }
            getList()
        })
    }

    override fun getTitleContent(): String {
        // The title text is the location name stored under location_name, converted to a string.
        return PreferencesManger.getValue("location_name",String::class.java).toString()
    }

    // Posts one page request. The body holds current, lat, lon, size and exactly one sort key,
    // which is true when that header's arrow shows ic_arrows_down.
    private fun getList() {
        val map = HashMap<String, Any>()
        map["current"] = pageIndex
        // The coordinates are read from preferences as strings on every call, so the list follows
        // the stored location.
        map["lat"] = PreferencesManger.getValue("latitude",String::class.java).toString()
        map["lon"] = PreferencesManger.getValue("longitude",String::class.java).toString()
        // Ten records per page, sent as a string, while current is sent as a number.
        map["size"] = "10"
        when (sortIndex) {
            0 -> {
                map["isDefault"] = image_synthesize.drawable.current.constantState == ContextCompat.getDrawable(this, R.mipmap.ic_arrows_down)!!.current.constantState
            }
            1 -> {
                map["score"] = image_sales.drawable.current.constantState == ContextCompat.getDrawable(this, R.mipmap.ic_arrows_down)!!.current.constantState
            }
            2 -> {
                map["price"] = image_score.drawable.current.constantState == ContextCompat.getDrawable(this, R.mipmap.ic_arrows_down)!!.current.constantState
            }
            3 ->{
                map["distance"] = image_price.drawable.current.constantState == ContextCompat.getDrawable(this, R.mipmap.ic_arrows_down)!!.current.constantState
            }
        }
        // For example, page 2 sorted by distance with a down arrow gives
        // {"current":2,"lat":…,"lon":…,"size":"10","distance":true}. Key order follows the
        // HashMap.
        val json = Gson().toJson(map)

        OkUtil.postHeaderRequest(
            "http://203.0.113.10:3303/api/homePage/searchServiceGoods",
            this,
            json,
            object : DialogCallback<ResponseBean<ServeListBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<ServeListBean>>) {
                    // Page 1 replaces the list. This clear runs before the completeness check, so
                    // the check counts only the new records. With a total of 25: page 1 gives
                    // 0+10<25, page 2 gives 10+10<25 and page 3 gives 20+5>=25, which stops
                    // load-more.
                    if (pageIndex == 1) adapter.data.clear()

                    //判断是否加载完全部数据
                    if (adapter.data.size + response.body().data.records!!.size >= response.body().data.total) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        // Only advanced while more records remain, so the next load-more asks for
                        // the following page.
                        pageIndex++
                    }

                    adapter.addData(response.body().data.records!!)
                }

                override fun onFinish() {
                    super.onFinish()
                    // Runs after success or failure and ends any running footer load, so load-more
                    // can fire again.
                    refreshLayout.closeHeaderOrFooter()
                }
            }
        )
    }
}
