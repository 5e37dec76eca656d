/*
 * Lets the user add a delivery address, or edit or delete one passed in through the "address"
 * intent extra. On start it loads a province, city and area tree from province.json into three
 * parallel lists that feed a three-level options picker. Picking a region writes the joined names
 * into text_choice_address. Save checks the form fields, then posts them as JSON, adding the
 * existing id when editing. Delete asks for confirmation first; both successful requests show the
 * server message, post a REFRESH_ADDRESS event and close the screen.
 */
package com.sollevia.petshop.view.activity.first

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.hjq.toast.ToastUtils
import com.jakewharton.rxbinding4.view.clicks
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.AddressListBean
import com.sollevia.petshop.bean.JsonBean
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.utils.GetJsonDataUtil
import com.sollevia.petshop.view.base.BaseNoTitleActivity
import com.sollevia.petshop.view.custom.DialogYesOrNoCallBack

import kotlinx.android.synthetic.main.activity_add_address.*

import org.json.JSONArray

class AddAddressActivity: BaseNoTitleActivity() {

    /**
     * Built again on every click of area_layout. The custom layout's buttons read this field, so
     * it must be assigned before they are tapped.
     */
    var pvCustomOptions: OptionsPickerView<Any>? = null
    /**
     * Indexes line up across the three lists: options2Items[p] holds the city names of province p,
     * and options3Items[p][c] holds the area names of city c in province p. This lets the three
     * picker positions index them directly.
     */
    var options1Items: List<JsonBean> = ArrayList()
    val options2Items: MutableList<List<String>> = ArrayList()
    val options3Items: MutableList<List<List<String>>> = ArrayList()
    /**
     * Set only in edit mode. Its id is added to the save request and is the id sent by delete.
     */
    private var addressListBean: AddressListBean? = null

    /**
     * Starts true for a new address, is overwritten from the bean in edit mode, is flipped by
     * text_default and is sent as "true" or "false".
     */
    private var isDefault = true

    override fun getLayoutId(): Int {
        return R.layout.activity_add_address
    }

    override fun initView() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .keyboardEnable(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true).init()

        // Fills the picker lists before any click on area_layout can open the picker.
        initJsonData()

        // The presence of this extra switches the screen to edit mode: it changes the title, shows
        // the delete button and prefills every field.
        if (intent.hasExtra("address")){
            title_title.text = "编辑收货地址"

            addressListBean = intent.getParcelableExtra("address")
            title_right.visibility = View.VISIBLE
            text_choice_address.text = addressListBean?.address
            edit_detail_address.setText(addressListBean?.addressDetails)
            edit_name.setText(addressListBean?.userName)
            edit_phone.setText(addressListBean?.userPhone)
            isDefault = addressListBean?.isDefault!!

            // Shows the initial default state with the same two drawables that the text_default
            // toggle uses.
            if (isDefault){
                text_default.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.icon_option_selected1),null,null,null)
            }else{
                text_default.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.ic_pay_option),null,null,null)
            }
        }

    }

    override fun initEvent() {
        addDisposable(rxClick(title_back).subscribe {
            finish()
        })

        addDisposable(rxClick(area_layout).subscribe {
            // Takes the three wheel positions and joins the names with no separator. For example,
            // positions (0, 1, 2) give province 0's name, then city 1 of that province, then area
            // 2 of that city. For a city without area data the third list holds only "", so the
            // result is just the province and city names.
            pvCustomOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
                //返回的分别是三个级别的选中位置
                val tx = options1Items[options1].pickerViewText.toString() +
                        options2Items[options1][option2] +
                        options3Items[options1][option2][options3]
                text_choice_address.text = tx
            })
                    .setLayoutRes(R.layout.area_custom, CustomListener { v ->
                        val areaSubmit = v.findViewById<TextView>(R.id.btnSubmit)
                        val cancel = v.findViewById<TextView>(R.id.btnCancel)
                        //确定
                        areaSubmit.setOnClickListener {
                            // returnData passes the current wheel positions to the
                            // OnOptionsSelectListener above. Dismiss is called afterwards to close
                            // the picker.
                            pvCustomOptions!!.returnData()
                            pvCustomOptions!!.dismiss()
                        }
                        //取消
                        cancel.setOnClickListener {
                            pvCustomOptions!!.dismiss()
                        }
                    })
                    .isDialog(false)
                    .setContentTextSize(19)
                    .setDecorView(root_view)
                    .setLineSpacingMultiplier(2.2f)
                    .setDividerColor(Color.parseColor("#4470FF"))
                    .setOutSideCancelable(true)
                    .build()

            //设置省, 市, 县三个集合
            pvCustomOptions!!.setPicker(options1Items, options2Items, options3Items)
            pvCustomOptions!!.show()
        })

        // Changes the flag and the icon together so the icon always matches the value that will be
        // sent.
        addDisposable(text_default.clicks().subscribe {
            if (isDefault){
                isDefault = false
                text_default.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.ic_pay_option),null,null,null)
            }else{
                isDefault = true
                text_default.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.icon_option_selected1),null,null,null)
            }
        })

        addDisposable(rxClick(btn_save).subscribe {
            // The checks run in this order and stop at the first failure, so only one toast is
            // shown per tap and the request is sent only when all four pass.
            if (!ComMethod.isMobileNO(edit_phone!!.text.toString())){
                ToastUtils.show("请输入正确的手机号")
                return@subscribe
            }
            // This text comes either from the picker or from the bean in edit mode.
            if (ComMethod.isBlank(text_choice_address.text.toString())){
                ToastUtils.show("请选择所在市区")
                return@subscribe
            }
            if (ComMethod.isBlank(edit_detail_address!!.text.toString())){
                ToastUtils.show("请输入详细地址")
                return@subscribe
            }
            if (ComMethod.isBlank(edit_name!!.text.toString())){
                ToastUtils.show("请输入收货人姓名")
                return@subscribe
            }
            addAddress()
        })

        addDisposable(rxClick(title_right).subscribe {
            // Only the right-hand button deletes; the left-hand callback does nothing.
            ComMethod.openYesOrNoDialog(this@AddAddressActivity,"确定删除该地址？","否","是", object: DialogYesOrNoCallBack {
                override fun onRightClick() {
                    deleteAddress()
                }

                override fun onLeftClick() {

                }
            })
        })

    }

    //解析数据
    private fun initJsonData() { //Pull地址数据
        // Reads province.json through GetJsonDataUtil as one string, which parseData turns into
        // province beans.
        val str = GetJsonDataUtil().getJson(this, "province.json") //获取json文件数据
        val jsonBean: ArrayList<JsonBean> = parseData(str) //用Gson 转成实体
        /**
         * 添加省份数据
         */
        options1Items = jsonBean
        val options1Items_size = options1Items.size
        // For each province, builds the city-name list and the matching list of per-city area
        // lists, keeping the same order as cityList.
        for (i in 0 until options1Items_size) { //遍历省份
            val cityList: ArrayList<String> = ArrayList() //该省的城市列表（第二级）
            val province_AreaList: MutableList<List<String>> = ArrayList() //该省的所有地区列表（第三级）

            for (c in 0 until options1Items[i].cityList.size) { //遍历该省份的所有城市
                val cityName: String = options1Items[i].cityList[c].name
                cityList.add(cityName) //添加城市
                val city_AreaList: ArrayList<String> = ArrayList() //该城市的所有地区列表

                //无地区数据时添加空字符串
                val area_size = options1Items[i].cityList[c].area
                // A null or empty area list becomes a single "" entry. The third wheel then always
                // has an item, so options3Items[p][c][0] is valid for every city.
                if (area_size != null) {
                    if (area_size.size == 0) {
                        city_AreaList.add("")
                    } else {
                        city_AreaList.addAll(area_size)
                    }
                } else {
                    city_AreaList.add("")
                }
                province_AreaList.add(city_AreaList) //添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList)

            /**
             * 添加地区数据
             */
            options3Items.add(province_AreaList)
        }
    }

    /**
     * Converts each array element to a JsonBean with Gson. Any exception stops parsing, and the
     * beans already added are returned, possibly none, which leaves the picker empty.
     */
    private fun parseData(result: String): ArrayList<JsonBean> { //Gson 解析
        val detail: ArrayList<JsonBean> = ArrayList()
        try {
            val data = JSONArray(result)
            val gson = com.google.gson.Gson()
            for (i in 0 until data.length()) {
                val entity: JsonBean = gson.fromJson(data.optJSONObject(i).toString(), JsonBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return detail
    }

    // 新增/编辑收货地址
    private fun addAddress(){
        // Every value is sent as a string. For example, isDefault false becomes "false".
        val params = HashMap<String,String>()
        params["address"] = text_choice_address.text.toString()
        params["addressDetails"] = edit_detail_address.text.toString()
        params["isDefault"] = isDefault.toString()
        params["userName"] = edit_name.text.toString()
        params["userPhone"] = edit_phone.text.toString()
        if (addressListBean != null) {
            params["id"] = addressListBean!!.id.toString()
        }

        // The map is serialised as one flat JSON object and sent as the body through
        // OkUtil.postHeaderRequest. The same request serves both adding and editing, told apart
        // only by the "id" key.
        var requestBody = Gson().toJson(params)
        OkUtil.postHeaderRequest(
            "http://203.0.113.10:3303/api/userAddress/editorAddress",
            this@AddAddressActivity,
            requestBody,
            object : DialogCallback<BaseMessageBean>(this@AddAddressActivity) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show(response.body().data)
                    // The REFRESH_ADDRESS event is posted before finish(), so it goes out while
                    // this screen is still open.
                    LiveEventBus.get<Any>(ComNum.REFRESH_ADDRESS).post("")
                    finish()
                }
            })
    }

    // 删除地址
    fun deleteAddress(){
        val params = HashMap<String,String>()
        // The id goes in a params map under "addressId" through OkUtil.getHeaderRequest, not in a
        // JSON body as save does.
        params["addressId"] = addressListBean?.id.toString()
        OkUtil.getHeaderRequest(
            "http://203.0.113.10:3303/api/userAddress/deleteAddress",
            this@AddAddressActivity,
            params,
            object : DialogCallback<BaseMessageBean>(this@AddAddressActivity) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show(response.body().data)
                    LiveEventBus.get<Any>(ComNum.REFRESH_ADDRESS).post("")
                    finish()
                }
            })
    }
}
