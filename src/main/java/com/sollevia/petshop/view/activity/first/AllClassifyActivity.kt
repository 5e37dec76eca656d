/*
 * Two-pane category browser: a left list of top-level categories and a three-column grid of the
 * subtypes belonging to the selected one. One request in initView loads every category with its
 * subtypes, so switching categories only swaps the grid's data and makes no new call.
 * categorySelectedIndex links both panes: it marks the highlighted row, picks the grid's contents
 * and is passed on when a subtype is opened.
 */
package com.sollevia.petshop.view.activity.first

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.AllTypeListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.adapter.first.ClassifyListRvAdapter
import com.sollevia.petshop.view.adapter.first.ClassifyRvAdapter
import com.sollevia.petshop.view.base.BaseActivity
import kotlinx.android.synthetic.main.activity_all_classify.*
import java.util.ArrayList
import java.util.HashMap

//全部分类
class AllClassifyActivity : BaseActivity() {

    private lateinit var mClassifyRvAdapter: ClassifyRvAdapter
    private lateinit var mClassifyListRvAdapter: ClassifyListRvAdapter
    /**
     * Index into mClassifyRvAdapter.data of the highlighted category; starts at 0 so the first
     * category is selected once data arrives.
     */
    private var categorySelectedIndex = 0

    override fun getLayoutId(): Int = R.layout.activity_all_classify

    override fun getTitleContent(): String = ""

    override fun getReturnData(): Boolean = true

    override fun initView() {
        titleLayout.visibility = View.GONE
        recyclerView1.layoutManager = LinearLayoutManager(this)
        mClassifyRvAdapter = ClassifyRvAdapter(ArrayList())
        recyclerView1.adapter = mClassifyRvAdapter

        recyclerView2.layoutManager = GridLayoutManager(this, 3)
        mClassifyListRvAdapter = ClassifyListRvAdapter(ArrayList())
        recyclerView2.adapter = mClassifyListRvAdapter
        // Called here, after both adapters exist, because onSuccess writes to both of them.
        getType()
    }

    override fun initEvent() {

        addDisposable(rxClick(title_back).subscribe {
            finish()
        })
        addDisposable(rxClick(title_end).subscribe {
            finish()
        })
        addDisposable(rxClick(search_layout).subscribe {
            startActivity(Intent(this, SearchActivity::class.java))
        })

        mClassifyRvAdapter.setOnItemClickListener { _, _, position ->
            if (position == categorySelectedIndex) return@setOnItemClickListener
            // Clear the old flag before moving the index, so exactly one row stays selected; e.g.
            // going from 0 to 2 unsets row 0, then sets row 2.
            mClassifyRvAdapter.data[categorySelectedIndex].selected = false
            categorySelectedIndex = position
            mClassifyRvAdapter.data[categorySelectedIndex].selected = true
            // Both the old and new rows change, so the whole list is refreshed.
            mClassifyRvAdapter.notifyDataSetChanged()
            mClassifyListRvAdapter.setNewInstance(mClassifyRvAdapter.data[categorySelectedIndex].typeList)
        }
        // typeId is sent as a string built from the id's Int value; outPosition and inPosition
        // record which category and which subtype were tapped.
        mClassifyListRvAdapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(this, AllGoodsListActivity::class.java)
                    .putExtra("typeId", mClassifyListRvAdapter.data[position].id.toInt().toString())
                    .putExtra("outPosition", categorySelectedIndex)
                    .putExtra("inPosition", position))
        }
    }

    override fun getData() {

    }

    private fun getType() {
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/homePage/getAllGoodsType", this, HashMap(), object : DialogCallback<ResponseBean<List<AllTypeListBean>>>(this) {
            override fun onSuccess(response: Response<ResponseBean<List<AllTypeListBean>>>) {
                // The flag is set on the response data before it reaches the adapter so the first
                // row is drawn highlighted; an empty list is skipped because index 0 would be out
                // of range.
                if (response.body().data.isNotEmpty()) response.body().data.get(categorySelectedIndex).selected = true
                mClassifyRvAdapter.setNewInstance(response.body().data.toMutableList())
                // On an empty response the grid keeps its current (initially empty) contents.
                if (response.body().data.isNotEmpty()) mClassifyListRvAdapter.setNewInstance(response.body().data.get(categorySelectedIndex).typeList)
            }
        })
    }
}
