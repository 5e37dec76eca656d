/*
 * Collects a store-joining application (store name, type, area, address, contact name, ID number,
 * phone and two groups of pictures) and submits it. Submitting sends the form as JSON, then opens
 * the deposit screen with the returned id. When pictures were picked, they are first uploaded one
 * at a time through the shared OSS config. Each success callback starts the next upload until the
 * last one submits the form with the joined paths. The two picture lists, the upload counters and
 * the busy flag are shared by the click handlers, the picker callbacks and the upload listener.
 */
package com.sollevia.petshop.view.activity.mine.merchants

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.hjq.toast.ToastUtils
import com.jakewharton.rxbinding4.view.clicks
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.app.PreferencesManger
import com.sollevia.petshop.bean.ApplyStoreInfoBean
import com.sollevia.petshop.bean.ApplyStoreTypeBean
import com.sollevia.petshop.bean.JsonBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.JsonCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.utils.GetJsonDataUtil
import com.sollevia.petshop.utils.GlideEngine
import com.sollevia.petshop.utils.oss.AliYunOssUploadOrDownFileConfig
import com.sollevia.petshop.view.activity.HtmlActivity
import com.sollevia.petshop.view.adapter.first.ImageChoiceRvAdapter
import com.sollevia.petshop.view.base.BaseNoTitleActivity

import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

import io.reactivex.rxjava3.functions.Consumer

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_merchants_apply.*

import org.json.JSONArray

class MerchantsApplyActivity : BaseNoTitleActivity() {

    /**
     * Adapters for the store-picture grid (up to 15) and the credentials grid (up to 6); created
     * in initView and given click and remove listeners in initEvent.
     */
    private lateinit var mImageAdapter1: ImageChoiceRvAdapter
    private lateinit var mImageAdapter2: ImageChoiceRvAdapter
    /**
     * Set in initView and dereferenced with !! in initEvent and uploadImage, so both depend on
     * initView having run first.
     */
    var config:AliYunOssUploadOrDownFileConfig?=null
    /**
     * Store pictures; the last entry is always an empty LocalMedia placeholder that the grid shows
     * as its add cell.
     */
    val mImageList1 = ArrayList<LocalMedia>()
    private val mImageList2 = ArrayList<LocalMedia>()
    /**
     * Store pictures (without their placeholder) followed by credential pictures (with theirs),
     * rebuilt for each upload run; its final placeholder entry is never uploaded.
     */
    val mImageListAll = ArrayList<LocalMedia>()

    /**
     * Uploaded store-picture paths, each followed by a comma; the trailing comma is dropped when
     * the form is sent. uploadPath6 does the same for credentials.
     */
    var uploadPath15 = ""

    var uploadPath6 = ""
    /**
     * Index in mImageListAll of the picture currently uploading; reset to 0 at the start of each
     * upload run.
     */
    var uploadIndex = 0
    val mTypeList = mutableListOf<ApplyStoreTypeBean>()
    /**
     * Position in mTypeList chosen in the type picker; stays -1 until a type is picked.
     */
    var selectTypeIndex = -1


    /**
     * Three parallel levels for the area picker: provinces, each province's city names, and each
     * city's area names, all filled by initJsonData.
     */
    var options1Items = listOf<JsonBean>()
    val options2Items = mutableListOf<List<String>>()
    val options3Items = mutableListOf<MutableList<List<String>>>()
    /**
     * Set when a submission starts and cleared on upload failure or when the join request
     * finishes, so repeated taps on next are ignored meanwhile.
     */
    private var flag = false

    /**
     * Kept in a field so the custom layout's buttons, wired before build returns, can reach the
     * picker later.
     */
    var pvCustomOptions:OptionsPickerView<Any>?=null

    override fun getLayoutId(): Int {
        return R.layout.activity_merchants_apply
    }

    override fun initView() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .keyboardEnable(true)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true)
            .init()
        // Seed each list with its placeholder before the adapter is built, so the grid starts with
        // just the add cell.
        mImageList1.add(LocalMedia())
        val gridLayoutManager = GridLayoutManager(this,3)
        rv_store_img.layoutManager = gridLayoutManager
        mImageAdapter1 = ImageChoiceRvAdapter(mImageList1)
        // The limit given to each adapter matches the maxNum passed to pictureSelect for that
        // grid.
        mImageAdapter1.setSize(15)
        rv_store_img.adapter = mImageAdapter1
        mImageList2.add(LocalMedia())
        val gridLayoutManager2 = GridLayoutManager(this,3)
        rv_credentials.layoutManager = gridLayoutManager2
        mImageAdapter2 = ImageChoiceRvAdapter(mImageList2)
        mImageAdapter2.setSize(6)
        rv_credentials.adapter = mImageAdapter2

        // Province data comes from a bundled asset and is ready at once, while store types arrive
        // asynchronously from getType.
        initJsonData()
        getType()

        // initOss runs here so that the listener set in initEvent and every uploadImage call use a
        // ready client.
        config = AliYunOssUploadOrDownFileConfig.getInstance(this)
        config!!.initOss()
    }

    override fun initEvent() {

        // A payment-success event posted elsewhere closes this screen while it is observed under
        // this activity's lifecycle.
        LiveEventBus.get(ComNum.APPLY_PAY_SUCCESS, String::class.java)
            .observe(this, object : Observer<String> {
                override fun onChanged(s: String) {
                    finish()
                }
            })
        // Toggles the agreement checkbox. The checked state is not stored anywhere; it is read
        // back by comparing the ImageView's current drawable constantState with that of
        // icon_check.
        var disposable = protocol_layout.clicks()
            .subscribe(object: Consumer<Unit> {
                override fun accept(t: Unit) {
                    if (image_choice.drawable.current.constantState == ContextCompat.getDrawable(this@MerchantsApplyActivity,
                            R.mipmap.icon_check
                        )!!.current.constantState) {
                       image_choice.setImageDrawable(ContextCompat.getDrawable(this@MerchantsApplyActivity,R.mipmap.icon_checked))
                    } else {
                        image_choice.setImageDrawable(ContextCompat.getDrawable(this@MerchantsApplyActivity,R.mipmap.icon_check))

                    }
                }
            })
        addDisposable(disposable)

        text_protocol.setOnClickListener {
            startActivity(Intent(this,HtmlActivity::class.java).putExtra("path","https://www.shop.example/rules/business_standard.html"))
        }

        text_protocol1.setOnClickListener {
            startActivity(Intent(this,HtmlActivity::class.java).putExtra("path","https://www.shop.example/rules/sale_agreement.html"))
        }

        // Validates the fields in order and stops at the first failure with a toast, then either
        // sends the form directly or starts the picture upload chain.
        disposable = tv_next.rxClick().subscribe(object:Consumer<Unit>{
            override fun accept(t: Unit?) {
                // While a submission is in progress, taps do nothing.
                if (!flag) {
                    if (image_choice.drawable.current.constantState == ContextCompat.getDrawable(this@MerchantsApplyActivity,
                            R.mipmap.icon_check
                        )!!.current.constantState) {
                        ToastUtils.show("请先同意用户协议")
                        return
                    }

                    if (TextUtils.isEmpty(et_store_name.text.toString())) {
                        ToastUtils.show("请填写店铺名称")
                        return
                    }
                    if (TextUtils.isEmpty(tv_type.text.toString())) {
                        hideSoftInput()
                        ToastUtils.show("请选择店铺类型")
                        return
                    }
                    if (TextUtils.isEmpty(tv_area.text.toString())) {
                        ToastUtils.show("请选择所在区域")
                        return
                    }
                    if (TextUtils.isEmpty(et_address.text.toString())) {
                        ToastUtils.show("请填写详细地址")
                        return
                    }
                    if (TextUtils.isEmpty(et_name.text.toString())) {
                        ToastUtils.show("请输入联系人名称")
                        return
                    }

                    // Accepts either an 18-character ID (six digits, a year, month and day, three
                    // digits and a final digit or X/x) or a 15-digit ID with a two-digit year.
                    if (!Pattern.matches("(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{2}$)",et_idcard.text.toString())) {
                        ToastUtils.show("请输入正确的身份证号")
                        return
                    }

                    if (!ComMethod.isMobileNO(et_mobile.text.toString())) {
                        ToastUtils.show("请输入正确的手机号")

                        return
                    }

                    // The flag is set before the loading dialog opens; every path that ends the
                    // submission clears it again.
                    flag = true
                    showLoadingDialog()
                    // Each list still holds its trailing "add" placeholder, so <= 2 means no picture was chosen
                    if(mImageList1.size + mImageList2.size <= 2){
                        val map = hashMapOf<String,String>()
                        map["address"] = et_address.text.toString()
                        map["area"] = tv_area.text.toString()
                        map["idCard"] = et_idcard.text.toString()
                        map["lat"] = PreferencesManger.getValue("latitude", String::class.java).toString()
                        map["lon"] = PreferencesManger.getValue("longitude", String::class.java).toString()
                        map["storeName"] = et_store_name.text.toString()
                        // Safe to index only because the tv_type check above ensures the type
                        // picker has set selectTypeIndex.
                        map["storeTypeId"] = mTypeList[selectTypeIndex].id.toString()
                        map["userName"] = et_name.text.toString()
                        map["userPhone"] = et_mobile.text.toString()
                        joinStore(map)
                    }else {
                        // Upload state is cleared before each run so that paths from an earlier
                        // failed run are not carried over.
                        mImageListAll.clear()
                        uploadIndex = 0
                        uploadPath15 = ""
                        uploadPath6 = ""
                        // Example: 2 store pictures plus placeholder and 1 credential plus
                        // placeholder give an all-list of 4 entries, of which indices 0 to 2 are
                        // uploaded.
                        mImageListAll.addAll(mImageList1.dropLast(1))
                        mImageListAll.addAll(mImageList2)
                        // Only the first upload starts here; the rest are chained from
                        // onUploadFileSuccess.
                        uploadImage(mImageListAll[uploadIndex].compressPath)
                    }
                }
            }
        })
        addDisposable(disposable)

        disposable = layout_type.rxClick().subscribe(object:Consumer<Unit>{
            override fun accept(t: Unit?) {
                // The picker is rebuilt from mTypeList on each tap, so it lists only the types
                // that getType has loaded by then.
                val pickerView = OptionsPickerBuilder(this@MerchantsApplyActivity,OnOptionsSelectListener { options1, option2, options3, v ->
                    selectTypeIndex = options1
                    tv_type.text = mTypeList[options1].name
                }).build<ApplyStoreTypeBean>()
                pickerView.setPicker(mTypeList)
                pickerView.show()
            }
        })
        addDisposable(disposable)

        disposable = layout_area.rxClick().subscribe(object:Consumer<Unit>{
            override fun accept(t: Unit?) {
                // The area text is the province, city and area names joined with no separator; for
                // a city with no areas the third part is the empty string added by initJsonData.
                pvCustomOptions = OptionsPickerBuilder(this@MerchantsApplyActivity,OnOptionsSelectListener { options1, option2, options3, v -> //返回的分别是三个级别的选中位置
                    val tx = options1Items[options1].pickerViewText
                        .toString() + options2Items[options1][option2] + (options3Items[options1][option2][options3])

                    tv_area.text = tx
                })
                    .setLayoutRes(R.layout.area_custom,object:CustomListener{
                        override fun customLayout(v: View?) {
                            // The custom layout supplies its own confirm and cancel buttons, so
                            // they are wired here instead of using the picker's defaults.
                            var submeit = v!!.findViewById<TextView>(R.id.btnSubmit)
                            var cancel = v!!.findViewById<TextView>(R.id.btnCancel)
                            submeit.setOnClickListener(object:View.OnClickListener{
                                override fun onClick(v: View?) {
                                    // returnData triggers the OnOptionsSelectListener above, which
                                    // writes tv_area, before the picker closes.
                                    pvCustomOptions!!.returnData()
                                    pvCustomOptions!!.dismiss()
                                }

                            })

                            cancel.setOnClickListener(object:View.OnClickListener{
                                override fun onClick(v: View?) {
                                    pvCustomOptions!!.dismiss()
                                }

                            })
                        }

                    })
                    .isDialog(false)
                    .setContentTextSize(19)
                    .setDecorView(root_view)
                    .setLineSpacingMultiplier(2.2f)
                    .setDividerColor(Color.parseColor("#4470FF"))
                    .setOutSideCancelable(true)
                    .build()

                // setPicker needs the three levels to have matching nesting, which initJsonData
                // keeps by giving every city at least one area entry.
                pvCustomOptions!!.setPicker(options1Items,options2Items,options3Items)
                pvCustomOptions!!.show()
            }
        })
        addDisposable(disposable)

        // Opening the gallery requires storage and camera permissions; on denial only a toast is
        // shown.
        mImageAdapter1.setOnItemClickListener(object: ImageChoiceRvAdapter.OnItemClickListener{
            override fun onItemClickListener(position: Int, beanList: ArrayList<LocalMedia>?) {
                AndPermission.with(this@MerchantsApplyActivity).runtime()
                    .permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA")
                    .onGranted(object: Action<List<String>> {
                        override fun onAction(permissions: List<String>) {
                            pictureSelect(15,beanList!!)
                        }
                    })
                    .onDenied {
                            ToastUtils.show("请授予相关权限")
                    }
                    .start()
            }
        })

        // Removes the tapped picture from the backing list and animates only that row.
        mImageAdapter1.setOnRemoveClickListener(object: ImageChoiceRvAdapter.OnRemoveClickListener{
            override fun onRemoveClickListener(position: Int) {
                mImageList1.removeAt(position)
                mImageAdapter1.notifyItemRemoved(position)
            }
        })

        mImageAdapter2.setOnItemClickListener(object: ImageChoiceRvAdapter.OnItemClickListener{
            override fun onItemClickListener(position: Int, beanList: ArrayList<LocalMedia>?) {
                AndPermission.with(this@MerchantsApplyActivity).runtime()
                    .permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA")
                    .onGranted(object: Action<List<String>> {
                        override fun onAction(permissions: List<String>) {
                            pictureSelect(6,beanList!!)
                        }
                    })
                    .onDenied {
                        ToastUtils.show("请授予相关权限")
                    }
                    .start()
            }
        })

        mImageAdapter2.setOnRemoveClickListener(object: ImageChoiceRvAdapter.OnRemoveClickListener{
            override fun onRemoveClickListener(position: Int) {
                mImageList2.removeAt(position)
                mImageAdapter2.notifyItemRemoved(position)
            }
        })


        // Upload results come back through this one listener and are handled on the UI thread,
        // since they read views and update the shared counters.
        config!!.setOnUploadFile(object: AliYunOssUploadOrDownFileConfig.OnUploadFile{
            override fun onUploadFileSuccess(path: String) {
                runOnUiThread(object:Runnable{
                    override fun run() {
                        // Indices below the store-picture count (list size minus its placeholder)
                        // are store pictures; later ones are credentials. With 2 store pictures,
                        // indices 0 and 1 go to uploadPath15 and index 2 to uploadPath6.
                        if (mImageList1.size - 1 >uploadIndex) {
                            uploadPath15 +=  path + ","
                        }else {
                            uploadPath6 += path + ","
                        }
                        uploadIndex++
                        // The last entry of mImageListAll is the placeholder of the second list
                        if (uploadIndex >= mImageListAll.size -1) {
                            val map = hashMapOf<String,String>()
                            map["address"] = et_address.text.toString()
                            map["area"] = tv_area.text.toString()
                            map["idCard"] = et_idcard.text.toString()
                            map["storeName"] = et_store_name.text.toString()
                            map["storeTypeId"] = mTypeList[selectTypeIndex].id.toString()
                            map["lat"] = PreferencesManger.getValue("latitude", String::class.java).toString()
                            map["lon"] = PreferencesManger.getValue("longitude", String::class.java).toString()
                            map["userName"] = et_name.text.toString()
                            map["userPhone"] = et_mobile.text.toString()
                            // dropLast(1) removes the trailing comma; an empty group stays an
                            // empty string.
                            map["storeImg"] = uploadPath15.dropLast(1)
                            map["certificate"] = uploadPath6.dropLast(1)
                            joinStore(map)
                        }else {
                            // Next picture in sequence, so uploads never overlap and paths keep
                            // the order of mImageListAll.
                            config!!.uploadImage(mImageListAll[uploadIndex].compressPath)
                        }
                    }

                })
            }

            // Clearing the flag lets the user tap next again, which restarts the whole upload run
            // from index 0.
            override fun onUploadFileFailed(errCode: String?) {
                runOnUiThread {
                    closeLoadingDialog()
                    flag = false
                    ToastUtils.show("图片上传失败")
                }
            }
        })

    }

    /**
     * Opens the multi-select gallery (max maxNum, camera allowed, compression on) and replaces the
     * matching list with the result. maxNum 15 selects the store list; any other value selects the
     * credentials list.
     */
    fun pictureSelect(maxNum:Int,list: ArrayList<LocalMedia>){
        val model = PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage()) // 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频 .ofAudio()
            .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles   用法：R.style.picture.white.style
            .maxSelectNum(maxNum)// 最大图片选择数量
            .minSelectNum(1)// 最小选择数量
            .imageSpanCount(4)// 每行显示个数
            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
            .selectionMode(2)// 多选
            .isPreviewImage(true)// 是否可预览图片
            .isPreviewVideo(true)// 是否可预览视频
            .isCamera(true)// 是否显示拍照按钮
            .isZoomAnim(true) // 图片列表点击 缩放效果 默认true
            .isEnableCrop(false)// 是否裁剪
            .isCompress(true)// 是否压缩
            .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
            .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
            .isGif(false)// 是否显示gif图片
            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
            .circleDimmedLayer(false)// 是否圆形裁剪
            .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
            .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
            .isOpenClickSound(true)// 是否开启点击声音
            .isPreviewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
            .cutOutQuality(90)// 裁剪输出质量 默认100
            .minimumCompressSize(100)// 小于100kb的图片不压缩
            .synOrAsy(true)//同步true或异步false 压缩 默认同步
            .rotateEnabled(true) // 裁剪是否可旋转图片
            .scaleEnabled(true)// 裁剪是否可放大缩小图片
            .isDragFrame(true)// 是否可拖动裁剪框(固定)


        // The list is copied so that dropping the placeholder does not change the list the adapter
        // holds.
        val selectList:ArrayList<LocalMedia> = ArrayList<LocalMedia>()
        selectList.addAll(list)

        // More than one entry means real pictures exist; the placeholder is removed and the rest
        // are preselected. Otherwise nothing is preselected.
        if (selectList.size >1) {
            selectList.removeAt(selectList.size -1)
            model.selectionData(selectList).forResult(object: OnResultCallbackListener<LocalMedia>{
                override fun onResult(result: MutableList<LocalMedia>) {
                    if (maxNum == 15) {
                        mImageList1.clear()
                        mImageList1.addAll(result)
                        mImageList1.add(LocalMedia())
                        mImageAdapter1.notifyDataSetChanged()
                    }else {
                        mImageList2.clear()
                        mImageList2.addAll(result)
                        mImageList2.add(LocalMedia())
                        mImageAdapter2.notifyDataSetChanged()
                    }
                }

                override fun onCancel() {

                }
            })
        } else {
            // Either way the result replaces the whole list and a new placeholder is appended;
            // cancelling leaves the list untouched.
            model.selectionData(null).forResult(object: OnResultCallbackListener<LocalMedia>{
                override fun onResult(result: MutableList<LocalMedia>) {
                    if (maxNum == 15) {
                        mImageList1.clear()
                        mImageList1.addAll(result)
                        mImageList1.add(LocalMedia())
                        mImageAdapter1.notifyDataSetChanged()
                    }else {
                        mImageList2.clear()
                        mImageList2.addAll(result)
                        mImageList2.add(LocalMedia())
                        mImageAdapter2.notifyDataSetChanged()
                    }
                }

                override fun onCancel() {

                }
            })
        }

    }

    /**
     * Appends the server's store types to mTypeList; it is called once from initView, so the list
     * is not cleared first.
     */
    private fun getType() {
        OkUtil.postHeaderRequest("http://203.0.113.10:3303/api/storeApply/getStoreType",this,object: DialogCallback<ResponseBean<List<ApplyStoreTypeBean>>>(this){
            override fun onSuccess(response: Response<ResponseBean<List<ApplyStoreTypeBean>>>) {
                mTypeList.addAll(response.body().data)
            }
        })
    }


    /**
     * Turns the bundled province JSON into the three parallel picker levels, keeping one entry per
     * province in each level and one area list per city.
     */
    private fun initJsonData() {

        val jsonData: String = GetJsonDataUtil().getJson(this, "province.json") //获取assets目录下的json文件数据

        val jsonBean: ArrayList<JsonBean> = parseData(jsonData) //用Gson 转成实体

        options1Items = jsonBean


        // Example: a province with 2 cities, one having no areas, adds a 2-item city list and a
        // 2-item area list whose second entry is a single empty string.
        for (i in 0 until jsonBean.size) { //遍历省份
            val cityList: ArrayList<String> = ArrayList<String>() //该省的城市列表（第二级）
            val province_AreaList: ArrayList<List<String>> = ArrayList<List<String>>() //该省的所有地区列表（第三极）
            for (c in 0 until jsonBean[i].cityList.size) { //遍历该省份的所有城市
                val cityName: String = jsonBean[i].cityList[c].name
                cityList.add(cityName) //添加城市
                val city_AreaList: ArrayList<String> = ArrayList<String>() //该城市的所有地区列表
                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean[i].cityList[c].area == null || jsonBean[i].cityList[c].area.size == 0) {
                    city_AreaList.add("")
                } else {
                    city_AreaList.addAll(jsonBean[i].cityList[c].area)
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
     * Parses each array element into a JsonBean; on any exception the stack trace is printed and
     * the entries parsed so far are returned, so invalid input gives an empty list.
     */
    private fun parseData(result: String): ArrayList<JsonBean> {//Gson 解析
        var detail: ArrayList<JsonBean> = ArrayList()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity: JsonBean = gson.fromJson(data.optJSONObject(i).toString(), JsonBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return detail
    }

    /**
     * The result is reported asynchronously through the listener set in initEvent.
     */
    private fun uploadImage(path:String){
        config!!.uploadImage(path)
    }

    /**
     * Sends the form as a JSON body. On success it opens the deposit screen with the returned id
     * converted through Int to text; onFinish then closes the dialog and clears the flag.
     */
    fun joinStore(map:HashMap<String,String>){
        OkUtil.postHeaderRequest("http://203.0.113.10:3303/api/storeApply/storeJoin",this,Gson().toJson(map),object: JsonCallback<ResponseBean<ApplyStoreInfoBean>>(){
            override fun onSuccess(response: Response<ResponseBean<ApplyStoreInfoBean>>) {
                flag = false
                startActivity(Intent(this@MerchantsApplyActivity,DepositActivity::class.java).putExtra("id",response.body().data.id.toInt().toString()))
            }

            // onFinish handles success and failure alike, so the loading dialog and the busy flag
            // are reset either way.
            override fun onFinish() {
                super.onFinish()
                closeLoadingDialog()
                flag = false
            }
        })
    }
}
