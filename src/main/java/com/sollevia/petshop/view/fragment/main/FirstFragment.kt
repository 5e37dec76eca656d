/*
 * Builds the shop's home screen: a pull-to-refresh view that loads six home-page lists from the
 * server and fills a banner, a seckill row, a discount grid, share/group slots, a category grid,
 * and a tab-bound pager of category pages. initView creates the three adapters and starts the
 * refresh. initEvent wires clicks to those adapters and to the share/group lists that getShare and
 * getGroup store. Each request's success callback refills its own section. Only the type-list
 * request closes the refresh header. App-bar scrolling fades the title bar in through changeAlpha.
 */
package com.sollevia.petshop.view.fragment.main

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.app.PreferencesManger
import com.sollevia.petshop.bean.DiscountBean
import com.sollevia.petshop.bean.FirstBannerBean
import com.sollevia.petshop.bean.SecKillBean
import com.sollevia.petshop.bean.ShareClockBean
import com.sollevia.petshop.bean.TypeListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.GlideUtils
import com.sollevia.petshop.view.activity.HtmlActivity
import com.sollevia.petshop.view.activity.WebActivity
import com.sollevia.petshop.view.activity.first.AllClassifyActivity
import com.sollevia.petshop.view.activity.first.DiscountActivity
import com.sollevia.petshop.view.activity.first.FoodInActivity
import com.sollevia.petshop.view.activity.first.GoodsInfoActivity
import com.sollevia.petshop.view.activity.first.LivingBodyShopActivity
import com.sollevia.petshop.view.activity.first.PetCareActivity
import com.sollevia.petshop.view.activity.first.SearchActivity
import com.sollevia.petshop.view.activity.first.SecKillActivity
import com.sollevia.petshop.view.activity.first.ShareClockActivity
import com.sollevia.petshop.view.activity.first.SignInActivity
import com.sollevia.petshop.view.activity.first.UpGroupBookingActivity
import com.sollevia.petshop.view.adapter.BannerImageAdapter
import com.sollevia.petshop.view.adapter.FragmentVPAdapter
import com.sollevia.petshop.view.adapter.first.FirstDiscountRvAdapter
import com.sollevia.petshop.view.adapter.first.FirstSecKillRvAdapter
import com.sollevia.petshop.view.adapter.first.FirstTypeRvAdapter
import com.sollevia.petshop.view.base.BaseRxFragment
import com.sollevia.petshop.view.custom.ColorFlipPagerTitleView
import com.sollevia.petshop.view.custom.indicator.FirstDotPagerIndicator
import com.sollevia.petshop.view.fragment.first.FirstRecommendFragment
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator

import kotlinx.android.synthetic.main.fragment_first.*

import kotlin.math.abs

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class FirstFragment : BaseRxFragment(), AppBarLayout.OnOffsetChangedListener {

    /**
     * Pages for viewPager, one per category; initFragment clears and refills it on each type-list
     * response.
     */
    private val fragments = ArrayList<Fragment>()

    /**
     * Recreated on every type-list success, so it always matches the current fragments list.
     */
    private lateinit var adapterFragment: FragmentVPAdapter
    /**
     * The lateinit adapters are assigned in initView; initEvent registers their item clicks, so it
     * must run after initView or it throws.
     */
    private lateinit var adapter: FirstSecKillRvAdapter
    private lateinit var discountAdapter: FirstDiscountRvAdapter
    private lateinit var typeAdapter: FirstTypeRvAdapter

    /**
     * Hold the last group-buy and share lists so the fixed slot clicks can find their goods; they
     * stay empty until the requests succeed.
     */
    private var mGroupInfoList : List<ShareClockBean> = ArrayList()
    private var mShareInfoList : List<ShareClockBean> = ArrayList()

    override fun getLayoutId(): Int = R.layout.fragment_first

    override fun initView() {
        // Sets the header to the main color but with alpha 0, so the title bar starts transparent
        // until onOffsetChanged fades it in.
        val headerColor = ContextCompat.getColor(context!!, R.color.mainColor)
        home_title_layout.setBackgroundColor(headerColor)
        home_title_layout.background.alpha = 0
        // Only pull-down refresh is used; all content comes from the refresh listener, not from
        // paging.
        refreshLayout.setEnableLoadMore(false)
        //秒杀
        val secKillManager = LinearLayoutManager(context)
        secKillManager.orientation = RecyclerView.HORIZONTAL
        seckill_recycler.layoutManager = secKillManager
        adapter = FirstSecKillRvAdapter(ArrayList())
        seckill_recycler.adapter = adapter
        //每日特价
        val dailyManager = GridLayoutManager(context, 4)
        discount_recycler.layoutManager = dailyManager
        discountAdapter = FirstDiscountRvAdapter(ArrayList())
        discount_recycler.adapter = discountAdapter

        //功能分类
        val typeManager = GridLayoutManager(context, 5)
        type_recyclerView.layoutManager = typeManager
        typeAdapter = FirstTypeRvAdapter(ArrayList())
        type_recyclerView.adapter = typeAdapter

        // Starts a refresh; the listener set in initEvent issues all six home-page requests.
        refreshLayout.autoRefresh()
    }

    //初始化fragment和标题
    private fun initFragment(list: List<TypeListBean>) {
        // Titles and fragments are built in the same loop, so index i of each refers to the same
        // category, which the title click and the pager adapter rely on.
        val titles = ArrayList<String>()
        fragments.clear()
        for (i in list.indices) {
            titles.add(list[i].name)
            // id and basisType are converted through Int first; if id is a floating value such as
            // 12.0, the string passed is "12".
            fragments.add(
                FirstRecommendFragment.newInstance(
                    list[i].id.toInt().toString(),
                    list[i].basisType.toInt()
                )
            )
        }
        adapterFragment = FragmentVPAdapter(childFragmentManager, fragments, titles)
        viewPager.adapter = adapterFragment
        //指示器
        val commonNavigator = CommonNavigator(context)
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            // The tab count comes from the titles captured above, so it always equals the number
            // of pages.
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ColorFlipPagerTitleView(context)
                colorTransitionPagerTitleView.text = titles[index]
                colorTransitionPagerTitleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                colorTransitionPagerTitleView.normalColor =
                    ContextCompat.getColor(context!!, R.color.black99)
                colorTransitionPagerTitleView.selectedColor =
                    ContextCompat.getColor(context, R.color.black3)
                // Tapping a title switches the pager to that page; the reverse direction (swipe
                // updating the tabs) comes from ViewPagerHelper.bind below.
                colorTransitionPagerTitleView.setOnClickListener { viewPager.currentItem = index }
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                //指示器样式
                return FirstDotPagerIndicator(context)
            }
        }//绑定ViewPager和MagicIndicator
        tabLayout.navigator = commonNavigator
        // Keeps the indicator's selection and scroll in step with the pager's scroll events.
        ViewPagerHelper.bind(tabLayout, viewPager)
    }


    override fun initEvent() {
        // Each pull fires all six requests together; they complete independently and in any order.
        refreshLayout.setOnRefreshListener {
            getBanner()
            getSecKill()
            getDiscount()
            getShare()
            getGroup()
            getTypeList()
        }
        home_appbarLayout.addOnOffsetChangedListener(this)
        // Every click subscription goes through addDisposable so the base class can manage its
        // lifetime.
        addDisposable(
            rxClick(search_layout).subscribe { startActivity(Intent(context,SearchActivity::class.java)) }
        )
        addDisposable(
            rxClick(btn_living_body_shop).subscribe { startActivity(Intent(context,LivingBodyShopActivity::class.java)) }
        )
        addDisposable(
            rxClick(btn_food_in).subscribe { startActivity(Intent(context,FoodInActivity::class.java)) }
        )
        addDisposable(
            rxClick(text_more_seckill).subscribe {
                startActivity(
                    Intent(
                        context,
                        SecKillActivity::class.java
                    )
                )
            }
        )
        addDisposable(
            rxClick(text_discount).subscribe { startActivity(Intent(context, DiscountActivity::class.java)) }
        )
        addDisposable(
            rxClick(layout_share_clock).subscribe {
                startActivity(
                    Intent(
                        context,
                        ShareClockActivity::class.java
                    )
                )
            }
        )
        addDisposable(
            rxClick(layout_group_booking).subscribe {
                startActivity(
                    Intent(
                        context,
                        UpGroupBookingActivity::class.java
                    )
                )
            }
        )
        // The four fixed slots open goods details for item 0 or 1 of the stored list; getOrNull
        // makes a tap on a slot with no data do nothing.
        addDisposable(
            rxClick(layout_group_booking1).subscribe {
                mGroupInfoList.getOrNull(0)?.let { startActivity(Intent(context,GoodsInfoActivity::class.java).putExtra("goodsId",it.id.toString())) }
            }
        )
        addDisposable(
            rxClick(layout_group_booking2).subscribe {
                mGroupInfoList.getOrNull(1)?.let { startActivity(Intent(context,GoodsInfoActivity::class.java).putExtra("goodsId",it.id.toString())) }
            }
        )
        addDisposable(
            rxClick(layout_share_clock1).subscribe {
                mShareInfoList.getOrNull(0)?.let { startActivity(Intent(context,GoodsInfoActivity::class.java).putExtra("goodsId",it.id.toString())) }
            }
        )
        addDisposable(
            rxClick(layout_share_clock2).subscribe {
                mShareInfoList.getOrNull(1)?.let { startActivity(Intent(context,GoodsInfoActivity::class.java).putExtra("goodsId",it.id.toString())) }
            }
        )
        // Item clicks read the adapter's current data, so they always open the goods from the
        // latest response.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(context,GoodsInfoActivity::class.java).putExtra("goodsId",adapter.data[position].goodsId.toString()))
        }
        discountAdapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(context,GoodsInfoActivity::class.java).putExtra("goodsId",discountAdapter.data[position].goodsId.toString()))
        }
        // The grid's first and last items are blank placeholders inserted by getTypeList: position
        // 0 opens sign-in and the last opens the full category list. The middle items open an
        // activity chosen by basisType, and other basisType values do nothing. With an empty
        // server list the grid holds just the two placeholders, so positions 0 and 1 go to sign-in
        // and all categories.
        typeAdapter.setOnItemClickListener { _, _, position ->
            when {
                position == 0 -> {
                    startActivity(Intent(context, SignInActivity::class.java))
                }
                position == typeAdapter.data.size - 1 -> {
                    startActivity(Intent(context, AllClassifyActivity::class.java))
                }
                else -> {
                    when(typeAdapter.data[position].basisType){
                        1 -> startActivity(Intent(context,FoodInActivity::class.java))
                        2 -> startActivity(Intent(context,PetCareActivity::class.java))
                        3 -> startActivity(Intent(context,LivingBodyShopActivity::class.java))
                    }
                }
            }
        }
        // The event payload is ignored; the city text is re-read from preferences under
        // "location_city", defaulting to an empty string, each time the location-success event
        // arrives while this fragment's lifecycle is active.
        LiveEventBus.get<String>(ComNum.LOCATION_SUCCESS,String::class.java).observe(this, Observer {
            text_title_address.text = PreferencesManger.getValue("location_city","").toString()
        })
    }

    /**
     * The fade fraction is three times the scrolled share of the app bar's range, so the header
     * reaches full color after a third of the range. Example: range 300 and offset -50 give
     * 50*3/300 = 0.5, half the color's alpha.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        home_title_layout.setBackgroundColor(
            changeAlpha(
                ContextCompat.getColor(context!!, R.color.mainColor),
                abs(verticalOffset * 1.0f) * 3 / appBarLayout!!.totalScrollRange
            )
        )
    }

    /**
     * Keeps the RGB channels and scales only the alpha. A fraction above 1 keeps the original
     * alpha, so opacity never exceeds the color's own. Example: alpha 255 and fraction 0.5 give
     * 127 after truncation.
     */
    private fun changeAlpha(color: Int, fraction: Float): Int {
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        val alpha = if (fraction > 1) Color.alpha(color) else (Color.alpha(color) * fraction).toInt()
        return Color.argb(alpha, red, green, blue)
    }

    private fun getBanner() {
        // The callback type fixes the JSON shape: a ResponseBean wrapping a list of
        // FirstBannerBean.
        OkUtil.getHeaderRequest("http://203.0.113.1:3303/api/homePage/getBannerList", this@FirstFragment,object : DialogCallback<ResponseBean<ArrayList<FirstBannerBean>>>(context){
            override fun onSuccess(response: Response<ResponseBean<ArrayList<FirstBannerBean>>>) {
                val bannerAdapter = BannerImageAdapter(response.body().data)
                (banner as Banner<FirstBannerBean, BannerImageAdapter>?)?.apply {
                    addBannerLifecycleObserver(this@FirstFragment)
                    setIndicator(CircleIndicator(this@FirstFragment.context))
                    setBannerRound(30f)
                    setAdapter(bannerAdapter)
                }
                (banner as Banner<FirstBannerBean, BannerImageAdapter>?)?.setOnBannerListener { bean, _ ->
                    if (bean.type == 1){
                        startActivity(Intent(context,WebActivity::class.java).putExtra("data",bean.content).putExtra("type",20))
                    }else if (bean.type == 2){
                        startActivity(Intent(context,HtmlActivity::class.java).putExtra("path",bean.link))
                    }

                }
            }
        })
    }

    private fun getSecKill() {
        OkUtil.getHeaderRequest("http://203.0.113.1:3303/api/homePage/getSecKillActivity", this@FirstFragment,object : DialogCallback<ResponseBean<ArrayList<SecKillBean>>>(context){
            override fun onSuccess(response: Response<ResponseBean<ArrayList<SecKillBean>>>) {
                // Replaces the row's data; the section is only made visible once the list has at
                // least one item.
                adapter.setNewInstance(response.body().data)
                if (adapter.data.size > 0) secKill_layout.visibility = View.VISIBLE

            }
        })
    }

    private fun getDiscount(){
        OkUtil.getHeaderRequest("http://203.0.113.1:3303/api/homePage/getDiscountActivity", this@FirstFragment,object : DialogCallback<ResponseBean<ArrayList<DiscountBean>>>(context){
            override fun onSuccess(response: Response<ResponseBean<ArrayList<DiscountBean>>>) {
                // Same pattern as the seckill row: the discount section is shown only when the
                // response has items.
                discountAdapter.setNewInstance(response.body().data)
                if (discountAdapter.data.size > 0) discount_layout.visibility = View.VISIBLE

            }
        })
    }

    private fun getShare(){
        OkUtil.getHeaderRequest("http://203.0.113.1:3303/api/homePage/getShareActivity",this@FirstFragment,object : DialogCallback<ResponseBean<ArrayList<ShareClockBean>>>(context){
            override fun onSuccess(response: Response<ResponseBean<ArrayList<ShareClockBean>>>) {
                // Stored for the slot click handlers before the views are updated. The activity
                // area is shown if this list or the group list has any item. A missing item 0 or 1
                // sets its slot INVISIBLE, which keeps its space so the other slot's position does
                // not shift.
                mShareInfoList = response.body().data
                if (response.body().data.size > 0){
                    activity_layout.visibility = View.VISIBLE
                    GlideUtils.loadErrorImage(this@FirstFragment.context!!, response.body().data[0].goodsImg,image_share_clock1)
                }else{
                    layout_share_clock1.visibility = View.INVISIBLE
                }

                if (response.body().data.size > 1){
                    GlideUtils.loadErrorImage(this@FirstFragment.context!!, response.body().data[1].goodsImg,image_share_clock2)
                }else{
                    layout_share_clock2.visibility = View.INVISIBLE
                }
            }
        })
    }

    private fun getGroup(){
        OkUtil.getHeaderRequest("http://203.0.113.1:3303/api/homePage/getGroupBuyActivity",this@FirstFragment,object : DialogCallback<ResponseBean<ArrayList<ShareClockBean>>>(context){
            override fun onSuccess(response: Response<ResponseBean<ArrayList<ShareClockBean>>>) {
                // Mirrors getShare for the group-buy slots; it writes mGroupInfoList and shares
                // activity_layout with it.
                mGroupInfoList = response.body().data
                if (response.body().data.size > 0){
                    activity_layout.visibility = View.VISIBLE
                    GlideUtils.loadErrorImage(this@FirstFragment.context!!, response.body().data[0].goodsImg,image_group_booking1)
                }else{
                    layout_group_booking1.visibility = View.INVISIBLE
                }

                if (response.body().data.size > 1){
                    GlideUtils.loadErrorImage(this@FirstFragment.context!!, response.body().data[1].goodsImg,image_group_booking2)
                }else{
                    layout_group_booking2.visibility = View.INVISIBLE
                }
            }
        })
    }

    private fun getTypeList(){
        val map = HashMap<String, String>()
        // parentId "0" is sent as a request parameter through the map overload of
        // getHeaderRequest.
        map["parentId"] = "0"
        OkUtil.getHeaderRequest("http://203.0.113.1:3303/api/homePage/getGoodsTypeList",this@FirstFragment,map,object : DialogCallback<ResponseBean<ArrayList<TypeListBean>>>(context){
            override fun onSuccess(response: Response<ResponseBean<ArrayList<TypeListBean>>>) {

                // The full list drives the pager tabs, while the grid below uses only the first
                // three entries.
                initFragment(response.body().data)
                // Builds the grid list: up to three server categories, then a blank TypeListBean
                // added at each end. Example: seven categories from the server give five items
                // (blank, 1, 2, 3, blank), and one category gives three.
                val typeList = ArrayList<TypeListBean>()
                for (bean in response.body().data){
                    typeList.add(bean)
                    if (typeList.size >= 3) break
                }
                typeList.add(0,TypeListBean())
                typeList.add(TypeListBean())
                typeAdapter.setNewInstance(typeList)

            }

            // onFinish ends the pull-to-refresh animation. Only this request calls
            // closeHeaderOrFooter, so the header closes when the type list finishes, whatever
            // state the other five requests are in.
            override fun onFinish() {
                super.onFinish()
                refreshLayout.closeHeaderOrFooter()
            }
        })
    }
}
