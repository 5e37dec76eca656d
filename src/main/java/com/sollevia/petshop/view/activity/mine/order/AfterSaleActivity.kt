/*
 * Shows the after-sale request screen for one goods entry of an order, collects a reason tag, a
 * contact name and phone, and optional photos, and posts the request as JSON. initView reads the
 * order, type and item index from the intent and builds the item list, reason tags and photo grid;
 * initEvent wires the submit button, picker, tags and upload callbacks. With no photos, submit
 * posts at once. Otherwise photos upload one by one through the OSS config, whose success callback
 * starts the next upload and submits after the last. The fields flag, uploadIndex and uploadPath
 * carry this state and are reset when a request ends or an upload fails.
 */
package com.sollevia.petshop.view.activity.mine.order

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aries.ui.view.radius.RadiusEditText
import com.google.gson.Gson
import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.OrderInfoBean
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.di.JsonCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.utils.GlideEngine
import com.sollevia.petshop.utils.oss.AliYunOssUploadOrDownFileConfig
import com.sollevia.petshop.view.adapter.first.ImageChoiceRvAdapter
import com.sollevia.petshop.view.adapter.mine.AfterSaleItemRvAdapter
import com.sollevia.petshop.view.base.BaseActivity
import com.yanzhenjie.permission.AndPermission
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * 申请售后
 */
class AfterSaleActivity : BaseActivity() {

    /**
     * Request type read from the intent. It is sent as the type parameter, and a value of 3
     * changes the third reason tag.
     */
    var type = 0

    /**
     * Index in mImageList of the photo now uploading. It advances on each upload success and goes
     * back to 0 when a request ends or an upload fails.
     */
    var uploadIndex = 0

    /**
     * Order passed in under the intent key data. It is set in initView and read for the order
     * number, the status and the id sent as orderDetailId.
     */
    private lateinit var mInfoBean: OrderInfoBean
    //图片上传多个
    private var config: AliYunOssUploadOrDownFileConfig? = null

    /**
     * Holds exactly one goods entry, so submit reads adapter.data[0] for goodsId.
     */
    private lateinit var adapter: AfterSaleItemRvAdapter

    /**
     * True while a submit is running; the submit click does nothing while it is set.
     */
    private var flag = false

    private lateinit var mTagAdapter: TagAdapter<String>
    val mVals = mutableListOf<String>()
    /**
     * Position of the chosen reason tag in mVals, or -1 while none is picked; submit stops with a
     * toast at -1.
     */
    var tagIndex = -1

    private lateinit var mImageAdapter: ImageChoiceRvAdapter
    /**
     * Selected photos followed by one empty LocalMedia placeholder, so the real photo count is
     * size - 1 and a size of 1 means no photos.
     */
    val mImageList = ArrayList<LocalMedia>()

    /**
     * 已上传图片地址  逗号分割
     */
    var uploadPath = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_after_sale
    }

    /**
     * Nothing to load here; all data comes from the intent in initView.
     */
    override fun getData() {

    }

    override fun initView() {
        // Casts without a check, so the screen needs an OrderInfoBean under data in its intent.
        mInfoBean = intent.getSerializableExtra("data") as OrderInfoBean
        type = intent.getIntExtra("type", 0)
        findViewById<TextView>(R.id.text_order_no).text = "订单编号：${mInfoBean.subOrderNo}"
        // Status codes not listed here leave the status view's text as the layout set it.
        when (mInfoBean.status) {
            1 -> findViewById<TextView>(R.id.text_status).text = "待支付"
            2 -> findViewById<TextView>(R.id.text_status).text = "待发货"
            3 -> findViewById<TextView>(R.id.text_status).text = "待收货"
            4 -> findViewById<TextView>(R.id.text_status).text = "待评价"
            5 -> findViewById<TextView>(R.id.text_status).text = "已完成"
            8 -> findViewById<TextView>(R.id.text_status).text = "待使用"
            9 -> findViewById<TextView>(R.id.text_status).text = "售后中"
            10 -> findViewById<TextView>(R.id.text_status).text = "团购中"
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = AfterSaleItemRvAdapter(ArrayList())
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        // The item shown is goodsList at the intent's index, default 0; clearing first keeps the
        // list to that one entry.
        adapter.data.clear()
        adapter.addData(mInfoBean.goodsList[intent.getIntExtra("index", 0)])

        // Five reason tags. The fifth, at index 4, is the one whose reason is taken from the
        // free-text box on submit.
        mVals.add("价格变化")
        mVals.add("拍错商品")
        if (type == 3) {
            mVals.add("拍错规格")
        } else {
            mVals.add("不喜欢")
        }
        mVals.add("不想买")
        mVals.add("其他")
        mTagAdapter = object : TagAdapter<String>(mVals) {

            // Draws the tag at tagIndex with the main color and stroke and all others in the plain
            // style; notifyDataChanged in the click listener redraws them.
            override fun getView(parent: FlowLayout, position: Int, s: String?): View {
                val tv = LayoutInflater.from(this@AfterSaleActivity)
                    .inflate(R.layout.tag_flow_after_sale, parent, false) as TextView
                tv.text = s
                if (tagIndex == position) {
                    tv.setTextColor(ContextCompat.getColor(this@AfterSaleActivity, R.color.mainColor))
                    tv.setBackgroundResource(R.drawable.round_stroke_main_5)
                } else {
                    tv.setTextColor(ContextCompat.getColor(this@AfterSaleActivity, R.color.black3))
                    tv.setBackgroundResource(R.drawable.round_stroke_b9_5)
                }
                return tv
            }
        }
        findViewById<TagFlowLayout>(R.id.tagFlowLayout).adapter = mTagAdapter

        // The list starts with the placeholder entry alone.
        mImageList.add(LocalMedia())
        // Four columns fit the at most three photos the picker allows, plus the placeholder.
        findViewById<RecyclerView>(R.id.image_recycler).layoutManager = GridLayoutManager(this, 4)
        mImageAdapter = ImageChoiceRvAdapter(mImageList)
        findViewById<RecyclerView>(R.id.image_recycler).adapter = mImageAdapter
        findViewById<RecyclerView>(R.id.image_recycler).isNestedScrollingEnabled = false

        // initEvent registers its upload listener on this config with !!, so it must be set before
        // initEvent runs.
        config = AliYunOssUploadOrDownFileConfig.getInstance(this)
        config!!.initOss()

    }


    override fun initEvent() {
        // Checks the reason, the contact and the phone in that order, and stops at the first that
        // fails with a toast.
        addDisposable(rxClick(findViewById<Button>(R.id.btn_commit)).subscribe {
            //提交
            if (!flag) {
                if (tagIndex == -1) {
                    ToastUtils.show("请选择退款理由")
                    return@subscribe
                }
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.edit_username).text.toString())) {
                    ToastUtils.show("请输入联系人")
                    return@subscribe
                }
                if (!ComMethod.isMobileNO(findViewById<EditText>(R.id.edit_phone).text.toString())) {
                    ToastUtils.show("请输入正确的手机号")
                    return@subscribe
                }
                // Set before the network call so repeated taps are ignored while a submit is in
                // progress. The request's end or a failed upload clears it.
                flag = true
                // The dialog closes in the request's onFinish or on upload failure.
                showLoadingDialog()

                // A size of 1 or less means only the placeholder is present.
                if (mImageList.size <= 1) {
                    //没有图片  直接提交
                    //提交申请
                    val paramsMap = HashMap<String, String>()
                    paramsMap["orderDetailId"] = mInfoBean.id.toString()
                    paramsMap["goodsId"] = adapter.data[0].goodsId.toString()
                    // At index 4 the typed text is the reason; otherwise the tag text is. The
                    // typed text is always sent as labels as well.
                    if (tagIndex == 4) {
                        paramsMap["reason"] = findViewById<RadiusEditText>(R.id.edit_content).text.toString()
                    } else {
                        paramsMap["reason"] = mVals[tagIndex]
                    }
                    paramsMap["type"] = type.toString()
                    paramsMap["labels"] = findViewById<RadiusEditText>(R.id.edit_content).text.toString()
                    paramsMap["userName"] = findViewById<EditText>(R.id.edit_username).text.toString()
                    paramsMap["userPhone"] = findViewById<EditText>(R.id.edit_phone).text.toString()
                    commentOrder(paramsMap)
                } else {
                    // Photos upload one at a time, starting at uploadIndex. Each success callback
                    // starts the next upload, and the last one submits the form.
                    // Uses compressPath because the picker is set to compress, and that is the
                    // file uploaded.
                    uploadImage(mImageList[uploadIndex].compressPath)
                }

            }

        })

        // Asks for storage and camera permission on each grid tap and opens the picker only once
        // they are granted.
        mImageAdapter.setOnItemClickListener(object : ImageChoiceRvAdapter.OnItemClickListener {
            override fun onItemClickListener(position: Int, imageList: ArrayList<LocalMedia>?) {
                AndPermission.with(this@AfterSaleActivity)
                    .runtime()
                    .permission(
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.CAMERA"
                    )
                    .onGranted { pictureSelect(imageList!!) } //同意权限
                    .onDenied { ToastUtils.show("请授予相关权限") }
                    .start()
            }

        })

        mImageAdapter.setOnRemoveClickListener(object : ImageChoiceRvAdapter.OnRemoveClickListener {
            override fun onRemoveClickListener(position: Int) {
                // Removing shifts later photos down, and notifyItemRemoved updates just that one
                // cell.
                mImageList.removeAt(position)
                mImageAdapter.notifyItemRemoved(position)
            }
        })

        findViewById<TagFlowLayout>(R.id.tagFlowLayout).setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                // Records the tapped tag and redraws all tags so only that one shows as selected.
                tagIndex = position
                mTagAdapter.notifyDataChanged()
                return true
            }

        })

        config!!.setOnUploadFile(object : AliYunOssUploadOrDownFileConfig.OnUploadFile {
            override fun onUploadFileSuccess(path: String) {
                // runOnUiThread moves the work to the main thread, where the views are read and
                // the shared fields change.
                runOnUiThread {
                    // Each path is appended with a trailing comma, and the comma after the last
                    // one is cut off when img is built.
                    uploadPath = "$uploadPath${path},"
                    // Example: two photos give a list of size 3. After the first success
                    // uploadIndex is 1 and photo 1 uploads. After the second it is 2, which meets
                    // size - 1, so the form goes out with img "a,b" built from "a,b,".
                    uploadIndex++
                    if (uploadIndex >= mImageList.size - 1) {
                        //最后一个了  提交
                        val paramsMap = HashMap<String, String>()
                        paramsMap["orderDetailId"] = mInfoBean.id.toString()
                        paramsMap["goodsId"] = adapter.data[0].goodsId.toString()
                        if (tagIndex == 4) {
                            paramsMap["reason"] = findViewById<RadiusEditText>(R.id.edit_content).text.toString()
                        } else {
                            paramsMap["reason"] = mVals[tagIndex]
                        }
                        paramsMap["labels"] = findViewById<RadiusEditText>(R.id.edit_content).text.toString()
                        paramsMap["img"] = uploadPath.substring(0, uploadPath.length - 1)
                        paramsMap["type"] = type.toString()
                        paramsMap["userName"] = findViewById<EditText>(R.id.edit_username).text.toString()
                        paramsMap["userPhone"] = findViewById<EditText>(R.id.edit_phone).text.toString()
                        commentOrder(paramsMap)
                    } else {
                        uploadImage(mImageList[uploadIndex].compressPath)
                    }
                }
            }

            override fun onUploadFileFailed(errorCode: String?) {
                // Resets the same state as the request's onFinish, so the next tap starts
                // uploading again from the first photo with an empty path string.
                runOnUiThread {
                    closeLoadingDialog()
                    flag = false
                    uploadIndex = 0
                    uploadPath = ""
                    ToastUtils.show("图片上传失败")
                }
            }
        })
    }

    /**
     * Opens the gallery for one to three images with compression on; photos already chosen are
     * passed in as the preselection.
     */
    fun pictureSelect(imageList: ArrayList<LocalMedia>) {
        val selectionMedia = PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage()) //全部.ofAll(),选择图片.ofImage(),视频.ofVideo(),音频.ofAudio()
            .theme(R.style.picture_default_style) //主题样式
            .maxSelectNum(3) //最大图片选择数量 int
            .minSelectNum(1) //最小选择数量 int
            .imageSpanCount(4) //每行显示个数 int
            .imageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎
            .selectionMode(2) //多选
            .isPreviewImage(true) //是否可预览图片 true or false
            .isPreviewVideo(true) //是否可预览视频 true or false
            .isCamera(true) //是否显示拍照按钮 ture or false
            .isZoomAnim(true) //图片列表点击 缩放效果
            .isEnableCrop(false) //是否裁剪 true or false
            .isCompress(true) //是否压缩 true or false
            .withAspectRatio(1, 1)
            .hideBottomControls(false) //是否隐藏uCrop工具栏
            .isGif(false) //是否显示gif图片 true or false
            .freeStyleCropEnabled(true) //裁剪框是否可拖拽 true or false
            .circleDimmedLayer(false) //是否圆形裁剪 true or false
            .showCropFrame(true) //是否显示裁剪矩形边框
            .showCropGrid(true) //是否显示裁剪矩形网格
            .isOpenClickSound(true) //是否开启点击声音 true or false
            .isPreviewEggs(true) //预览图片时 是否增强左右滑动图片体验 true or false
            .cutOutQuality(90) //裁剪输出质量
            .minimumCompressSize(100) // 小于100kb的图片不压缩
            .synOrAsy(true)
            .rotateEnabled(true) //裁剪是否可旋转图片 true or false
            .scaleEnabled(true) //裁剪是否可放大缩小图片 true or false
            .isDragFrame(true) //是否可拖动裁剪框(固定)
        val mList = ArrayList<LocalMedia>()
        mList.addAll(imageList)
        // Copies the list and drops the trailing placeholder before handing it to the picker. With
        // only the placeholder there is nothing to preselect, so null is passed.
        if (mList.size > 1) {
            mList.removeAt(mList.size - 1)
            selectionMedia
                .selectionData(mList)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        // The picker's result replaces the whole list, and then the placeholder
                        // goes back at the end.
                        mImageList.clear()
                        mImageList.addAll(result!!)
                        mImageList.add(LocalMedia())
                        mImageAdapter.notifyDataSetChanged()
                    }

                    override fun onCancel() {}
                })
        } else {
            selectionMedia
                .selectionData(null)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        mImageList.clear()
                        mImageList.addAll(result!!)
                        mImageList.add(LocalMedia())
                        mImageAdapter.notifyDataSetChanged()
                    }

                    override fun onCancel() {}
                })
        }
    }


    /**
     * Posts paramsMap as a JSON body. onSuccess shows the server's data message, broadcasts a
     * refresh and closes the screen; onFinish closes the dialog and resets flag, uploadIndex and
     * uploadPath.
     */
    fun commentOrder(paramsMap: HashMap<String, String>) {
        OkUtil.postHeaderRequest(
            "http://203.0.113.10:3303/api/orderDeal/applyDeal",
            this,
            Gson().toJson(paramsMap),
            object : JsonCallback<BaseMessageBean>() {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show(response.body().data)
                    flag = false
                    // Listeners on REFRESH_ORDER_LIST are notified before finish().
                    LiveEventBus.get<Any>(ComNum.REFRESH_ORDER_LIST).post("")
                    finish()
                }

                override fun onFinish() {
                    super.onFinish()
                    closeLoadingDialog()
                    flag = false
                    uploadIndex = 0
                    uploadPath = ""
                }
            })
    }

    /**
     * Starts one upload; the result arrives through the listener set in initEvent.
     */
    fun uploadImage(path: String) {
        config!!.uploadImage(path)
    }

    /**
     * Text shown as the screen's title.
     */
    override fun getTitleContent(): String {
        return "申请退款"
    }

    override fun getReturnData(): Boolean {
        return true
    }
}
