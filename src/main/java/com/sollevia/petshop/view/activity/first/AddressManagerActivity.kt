/*
 * Shows the user's saved shipping addresses, fetched with an authenticated GET and placed into a
 * single list adapter. When the launching intent carries a "choice" extra, the screen acts as a
 * picker: tapping a row returns that address to the caller and closes. Otherwise a tap opens
 * AddAddressActivity to edit it. The list is fetched once in initEvent and again each time a
 * REFRESH_ADDRESS event is posted.
 */
package com.sollevia.petshop.view.activity.first

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.AddressListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.adapter.first.ManagerAddressRvAdapter
import com.sollevia.petshop.view.base.BaseActivity
import kotlinx.android.synthetic.main.activity_address_manager.*

class AddressManagerActivity : BaseActivity() {

    // Assigned in initView and used by the listeners in initEvent, so initView must run first or
    // the lateinit access throws.
    private lateinit var adapter: ManagerAddressRvAdapter

    override fun getLayoutId(): Int = R.layout.activity_address_manager

    // The same "choice" extra also switches the click behaviour in initEvent, so title and mode
    // always agree.
    override fun getTitleContent(): String = if (intent.hasExtra("choice")) "选择收货地址" else "地址管理"

    override fun getReturnData(): Boolean = true

    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = ManagerAddressRvAdapter(ArrayList())
        recyclerView.adapter = adapter
        // Registering the edit icon as a child view lets its taps reach
        // setOnItemChildClickListener instead of the row click listener.
        adapter.addChildClickViewIds(R.id.image_edit)
    }

    override fun initEvent() {
        addDisposable(rxClick(layout_add_address).subscribe {
            startActivity(Intent(this, AddAddressActivity::class.java))
        })
        adapter.setOnItemClickListener { _, _, position ->
            if (intent.hasExtra("choice")) {
                val data = Intent()
                data.putExtra("data", adapter.data[position])
                setResult(Activity.RESULT_OK,data)
                finish()
            } else startActivity(Intent(this, AddAddressActivity::class.java).putExtra("address", adapter.data[position]))
        }
        // In picker mode the edit icon still opens the editor, so an address can be edited without
        // being picked.
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.image_edit)
                startActivity(Intent(this, AddAddressActivity::class.java).putExtra("address", this.adapter.data[position]))
        }
        // Observing with this activity as lifecycle owner limits refreshes to while the screen is
        // alive, for example after AddAddressActivity saves.
        LiveEventBus.get(ComNum.REFRESH_ADDRESS, String::class.java).observe(this, Observer {
            getAddressList()
        })
        getAddressList()
    }

    override fun getData() {

    }

    private fun getAddressList() {
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/userAddress/getUserAddressList", this, object : DialogCallback<ResponseBean<List<AddressListBean>>>(this) {
            override fun onSuccess(response: Response<ResponseBean<List<AddressListBean>>>) {
                // Each response replaces the whole adapter list rather than appending to it.
                adapter.setNewInstance(response.body().data.toMutableList())
            }
        })
    }
}
