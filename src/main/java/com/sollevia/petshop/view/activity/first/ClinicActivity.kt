/*
 * Clinic list screen that only sets up its views: the title text gets a location icon on its left,
 * the title view is hidden, and the list is given an empty adapter. No data is requested, and
 * initEvent and getData do nothing, so the list stays empty.
 */
package com.sollevia.petshop.view.activity.first

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.sollevia.petshop.R
import com.sollevia.petshop.view.adapter.first.ClinicRvAdapter
import com.sollevia.petshop.view.base.BaseActivity
import kotlinx.android.synthetic.main.activity_clinic.*
import java.util.ArrayList

class ClinicActivity : BaseActivity() {

    private lateinit var adapter: ClinicRvAdapter

    override fun getLayoutId(): Int = R.layout.activity_clinic

    override fun getTitleContent(): String = "示例地址..."

    override fun getReturnData(): Boolean = true

    override fun initView() {
        // The icon is drawn on the left of the title text, before any text.
        getTitleTitle().setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.icon_bule_location), null, null, null)
        getTitleView().visibility = View.GONE
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = ClinicRvAdapter(ArrayList())
        recyclerView.adapter = adapter

    }

    override fun initEvent() {

    }

    override fun getData() {

    }
}
