/*
 * Shows a paged two-column grid of goods for one goods type, with a right-side drawer listing type
 * groups and their tags. Three sort headers (composite, score, price) and the drawer tags reset
 * paging, change shared state and call getList again; load-more calls getList with the state
 * unchanged. The active sort is kept in sortIndex, and its direction is kept only in that header's
 * arrow image. getList reads the image and sends whether it shows the down arrow. The drawer's
 * selected tag starts from intent extras and is marked when the type list arrives.
 */
package com.sollevia.petshop.view.activity.first

import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aries.ui.view.radius.RadiusLinearLayout
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sollevia.petshop.R
import com.sollevia.petshop.app.PreferencesManger
import com.sollevia.petshop.bean.AllTypeListBean
import com.sollevia.petshop.bean.GoodsListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.adapter.first.DrawClassifyRvAdapter
import com.sollevia.petshop.view.adapter.first.FirstRecommendRvAdapter
import com.sollevia.petshop.view.base.BaseActivity

  class AllGoodsListActivity : BaseActivity() {

      private var sortIndex = 0          // 0：综合   1：评分  2：价格  默认综合
      /**
       * Group index and tag index within that group that are marked selected in the drawer. Both
       * are kept so the old flag can be cleared before a new one is set.
       */
      private var outSelectedPosition = 0
      private var inSelectedPosition = 0
      /**
       * One-based page number of the next request. It is set back to 1 on every reset and is
       * increased only in onSuccess while more records remain.
       */
      private var pageIndex = 1
      private lateinit var adapter: FirstRecommendRvAdapter
      private lateinit var drawAdapter: DrawClassifyRvAdapter
      /**
       * When this is non-empty it is the goodsTypeId of every request, and it overrides the
       * getList argument.
       */
      private var mGoodsTypeId = "";

      override fun getLayoutId(): Int {
          return R.layout.activity_food_in
      }

      override fun getReturnData(): Boolean {
          return true
      }

      override fun getTitleContent(): String {
          return ""
      }

      override fun initView() {

          // The base class title bar is hidden; back and close are wired to title_back and
          // title_end in initEvent.
          getTitleLayout().visibility = View.GONE
          findViewById<LinearLayout>(R.id.reset_layout).visibility = View.GONE

          // Both default to 0 and are used by getType to pre-select the drawer tag. They must be
          // valid indices into the fetched list.
          outSelectedPosition = intent.getIntExtra("outPosition", 0)
          inSelectedPosition = intent.getIntExtra("inPosition", 0)

          findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 2)
          adapter = FirstRecommendRvAdapter(arrayListOf())
          findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

          // Pull-to-refresh is off, so the list reloads only through load-more, the sort headers
          // and the drawer tags.
          findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)

          findViewById<RecyclerView>(R.id.draw_recyclerView).layoutManager = LinearLayoutManager(this)
          drawAdapter = DrawClassifyRvAdapter(arrayListOf())
          findViewById<RecyclerView>(R.id.draw_recyclerView).adapter = drawAdapter

          // The !! throws if the caller did not pass "typeId". Because the field is set first,
          // getList sends this same value.
          mGoodsTypeId = intent.getStringExtra("typeId")!!
          getList(mGoodsTypeId)
          getType()

      }

      override fun initEvent() {

          // Both the back arrow and title_end close the screen.
          addDisposable(rxClick(findViewById<ImageView>(R.id.title_back)).subscribe {
              finish()
          })

          addDisposable(rxClick(findViewById<TextView>(R.id.title_end)).subscribe {
              finish()
          })

          addDisposable(rxClick(findViewById<RadiusLinearLayout>(R.id.search_layout)).subscribe {
              startActivity(Intent(this, SearchActivity::class.java))
          })

          // The tapped item's id is passed to the detail screen as a string extra.
          adapter.setOnItemClickListener { _, _, position ->
              startActivity(
                  Intent(this, GoodsInfoActivity::class.java)
                      .putExtra("goodsId", adapter.data[position].id.toString())
              )
          }

          addDisposable(rxClick(findViewById<RadiusLinearLayout>(R.id.text_all)).subscribe {
              findViewById<DrawerLayout>(R.id.dlShow).openDrawer(Gravity.RIGHT)
          })

          // Load-more sends the current type, sort and pageIndex. pageIndex already points to the
          // next page if the previous success found more records.
          findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
              getList()
          }

          // Resets paging and re-enables load-more, which an earlier last page may have disabled,
          // before the sort state changes.
          addDisposable(rxClick(findViewById<RadiusLinearLayout>(R.id.layout_synthesize)).subscribe {
              findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
              pageIndex = 1
              // The header is already active, so a tap only flips direction. The arrow's constant
              // state is compared with a freshly loaded ic_arrows_down; a match means it currently
              // points down. Example: active with the down arrow, a tap shows the up arrow and
              // getList sends isDefault=false.
              if (sortIndex == 0) {
                  // 本次点击综合排序  并且和上次一样
                  if (findViewById<ImageView>(R.id.image_synthesize).drawable.current.constantState == ContextCompat.getDrawable(
                          this,
                          R.mipmap.ic_arrows_down
                      )!!.current.constantState
                  ) {
                      findViewById<ImageView>(R.id.image_synthesize).setImageResource(R.mipmap.icon_arrow_up)
                  } else {
                      findViewById<ImageView>(R.id.image_synthesize).setImageResource(R.mipmap.ic_arrows_down)
                  }
              } else {
                  // Switching from another sort highlights this header and greys the other two.
                  // The arrow is not touched, so the direction sent is whatever this header's icon
                  // last showed.
                  findViewById<TextView>(R.id.text_synthesize).setTextColor(
                      ContextCompat.getColor(
                          this,
                          R.color.mainColor
                      )
                  )
                  findViewById<TextView>(R.id.text_score).setTextColor(
                      ContextCompat.getColor(
                          this,
                          R.color.black3
                      )
                  )
                  findViewById<TextView>(R.id.text_price).setTextColor(
                      ContextCompat.getColor(
                          this,
                          R.color.black3
                      )
                  )
                  sortIndex = 0
              }
              // getList runs after the state changes because it reads sortIndex and the arrow
              // image.
              getList()
          })

          // Same pattern as the composite header, with sortIndex 1 and image_score.
          addDisposable(rxClick(findViewById<RadiusLinearLayout>(R.id.layout_score)).subscribe {
              findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
              pageIndex = 1
              if (sortIndex == 1) {

                  // 本次点击评分排序 并且和上次一样
                  if (findViewById<ImageView>(R.id.image_score).drawable.current.constantState == ContextCompat.getDrawable(
                          this,
                          R.mipmap.ic_arrows_down
                      )!!.current.constantState
                  ) {
                      findViewById<ImageView>(R.id.image_score).setImageResource(R.mipmap.icon_arrow_up)
                  } else {
                      findViewById<ImageView>(R.id.image_score).setImageResource(R.mipmap.ic_arrows_down)
                  }

              } else {
                  findViewById<TextView>(R.id.text_synthesize).setTextColor(
                      ContextCompat.getColor(
                          this,
                          R.color.black3
                      )
                  )
                  findViewById<TextView>(R.id.text_score).setTextColor(
                      ContextCompat.getColor(
                          this,
                          R.color.mainColor
                      )
                  )
                  findViewById<TextView>(R.id.text_price).setTextColor(
                      ContextCompat.getColor(
                          this,
                          R.color.black3
                      )
                  )
                  sortIndex = 1
              }
              getList()
          })

          // Same pattern, with sortIndex 2 and image_price.
          addDisposable(rxClick(findViewById<RadiusLinearLayout>(R.id.layout_price)).subscribe {
              findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
              pageIndex = 1
              if (sortIndex == 2) {
                  // 本次点击价格排序 并且和上次一样
                  if (findViewById<ImageView>(R.id.image_price).drawable.current.constantState == ContextCompat.getDrawable(
                          this,
                          R.mipmap.ic_arrows_down
                      )!!.current.constantState
                  ) {
                      findViewById<ImageView>(R.id.image_price).setImageResource(R.mipmap.icon_arrow_up)
                  } else {
                      findViewById<ImageView>(R.id.image_price).setImageResource(R.mipmap.ic_arrows_down)
                  }
              } else {
                  findViewById<TextView>(R.id.text_synthesize).setTextColor(
                      ContextCompat.getColor(
                          this,
                          R.color.black3
                      )
                  )
                  findViewById<TextView>(R.id.text_score).setTextColor(
                      ContextCompat.getColor(
                          this,
                          R.color.black3
                      )
                  )
                  findViewById<TextView>(R.id.text_price).setTextColor(
                      ContextCompat.getColor(
                          this,
                          R.color.mainColor
                      )
                  )
                  sortIndex = 2
              }
              getList()
          })

          // Clears the old tag's flag and redraws its group row, then flags the new tag and
          // redraws that row. If both tags are in one group, the same row is redrawn twice.
          drawAdapter.setOnTagItemClickListener { typeId, out, inside ->
              drawAdapter.data[outSelectedPosition].typeList[inSelectedPosition].selectedFlag = false
              drawAdapter.notifyItemChanged(outSelectedPosition)

              outSelectedPosition = out
              inSelectedPosition = inside
              drawAdapter.data[outSelectedPosition].typeList[inSelectedPosition].selectedFlag = true
              drawAdapter.notifyItemChanged(outSelectedPosition)

              // Paging is reset and mGoodsTypeId replaced before getList, so later load-more pages
              // keep the new type.
              findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
              pageIndex = 1

              mGoodsTypeId = typeId
              getList(typeId)
              findViewById<DrawerLayout>(R.id.dlShow).closeDrawer(Gravity.RIGHT)

          }

      }

      override fun getData() {}


      /**
       * The default "0" is used only when mGoodsTypeId is empty. Otherwise the field wins over the
       * argument.
       */
      private fun getList(goodsTypeId :String = "0") {
          val paramsMap = HashMap<String, String>()

          paramsMap["basisType"] = "0"
          paramsMap["current"] = pageIndex.toString()

          if (TextUtils.isEmpty(mGoodsTypeId)){
              paramsMap["goodsTypeId"] = goodsTypeId
          }else{
              paramsMap["goodsTypeId"] = mGoodsTypeId
          }

          // The stored coordinates are sent as strings.
          paramsMap["lat"] = PreferencesManger.getValue("latitude",String::class.java).toString()
          paramsMap["lon"] = PreferencesManger.getValue("longitude",String::class.java).toString()
          // Page size; onSuccess compares it with the total to decide whether more pages exist.
          paramsMap["size"] = "10"

          // Only the active sort's key is sent. Its value is "true" when that header shows the
          // down arrow and "false" when it shows the up arrow.
          when (sortIndex) {
              0 -> {
                  paramsMap["isDefault"] = (findViewById<ImageView>(R.id.image_synthesize).drawable.current.constantState == ContextCompat.getDrawable(
                      this,
                      R.mipmap.ic_arrows_down
                  )!!.current.constantState).toString()
              }
              1 -> {
                  paramsMap["score"] = (findViewById<ImageView>(R.id.image_score).drawable.current.constantState == ContextCompat.getDrawable(
                      this,
                      R.mipmap.ic_arrows_down
                  )!!.current.constantState).toString()
              }
              2 -> {
                  paramsMap["price"] = (findViewById<ImageView>(R.id.image_price).drawable.current.constantState == ContextCompat.getDrawable(
                      this,
                      R.mipmap.ic_arrows_down
                  )!!.current.constantState).toString()
              }
          }

          // The map is serialized to a JSON body for the header-carrying POST.
          val map = Gson().toJson(paramsMap)
          OkUtil.postHeaderRequest("http://203.0.113.1:3303/api/goods/getGoodsByBasisType", this, map, object :
              DialogCallback<ResponseBean<GoodsListBean>>(this) {
              override fun onSuccess(response: Response<ResponseBean<GoodsListBean>>) {
                  // Page 1 replaces the list instead of appending, so resets start from empty.
                  if (pageIndex == 1) adapter.data.clear()
                  // Uses the count before this page is added. Example: 20 shown, 10 returned,
                  // total 30 gives 30 >= 30, so no more data and pageIndex stays. With a total of
                  // 45, pageIndex advances to the next page.
                  if (adapter.data.size + response.body()!!.data!!.records!!.size >= response.body()!!.data!!.total!!) {
                      findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                  } else {
                      pageIndex++
                  }
                  adapter.addData(response.body()!!.data!!.records!!)
              }

              // Runs once the request ends, so the load-more footer stops animating after success
              // or failure.
              override fun onFinish() {
                  super.onFinish()
                  findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
              }
          })
      }

      /**
       * Loads every type group once for the drawer. It runs independently of the first goods
       * request.
       */
      private fun getType() {
          val paramsMap = HashMap<String, String>()
          paramsMap["basisType"] = "0"
          OkUtil.getHeaderRequest(
              "http://203.0.113.1:3303/api/homePage/getAllGoodsType",
              this,
              paramsMap,
              object : DialogCallback<ResponseBean<List<AllTypeListBean>>>(this) {
                  override fun onSuccess(response: Response<ResponseBean<List<AllTypeListBean>>>) {
                      // The initial tag is flagged on the fetched data before the adapter receives
                      // it, using the intent indices.
                      response.body()!!.data!![outSelectedPosition].typeList[inSelectedPosition].selectedFlag = true
                      // Replaces the drawer's list with the fetched one. The cast is needed
                      // because setNewInstance takes a MutableList.
                      drawAdapter.setNewInstance(response.body()!!.data!! as MutableList<AllTypeListBean>)
                  }
              })
      }


  }
