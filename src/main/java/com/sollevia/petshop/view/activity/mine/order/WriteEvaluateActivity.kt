/*
 * Lets the user write a review for one ordered item, with a star score, text and up to nine
 * images, and submits it to the order-comment endpoint. initView reads the item and store id from
 * the intent, fills the header views, seeds the image grid and prepares the upload client.
 * initEvent wires the submit button, the grid clicks and the upload callbacks. On submit, the
 * selected images are uploaded one at a time, and each success triggers the next upload until the
 * last one, which calls commentOrder. The shared fields flag, uploadIndex and uploadPath carry the
 * state of one submit attempt and are reset when it ends.
 */
package com.sollevia.petshop.view.activity.mine.order

import android.text.TextUtils
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.Gson
import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.CommentGoodsListBean
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.di.JsonCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.GlideEngine
import com.sollevia.petshop.utils.GlideUtils
import com.sollevia.petshop.utils.oss.AliYunOssUploadOrDownFileConfig
import com.sollevia.petshop.view.adapter.first.ImageChoiceRvAdapter
import com.sollevia.petshop.view.base.BaseActivity
import com.sollevia.petshop.view.custom.StarBar
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import kotlinx.android.synthetic.main.activity_write_evaluate.*

class WriteEvaluateActivity : BaseActivity() {

    private lateinit var mImageAdapter: ImageChoiceRvAdapter
    // The list always ends with one empty LocalMedia that acts as the add slot, so the real images
    // sit at indices 0 to size-2.
    private val mImageList = ArrayList<LocalMedia>()

    private lateinit var storeId: String
    private lateinit var mInfoBean: CommentGoodsListBean.GoodsListBean
    override fun getLayoutId(): Int {
        return R.layout.activity_write_evaluate
    }

    override fun initView() {
        // Both the "data" and "storeId" extras must be present; a missing or mistyped extra throws
        // here.
        mInfoBean = intent.getSerializableExtra("data") as CommentGoodsListBean.GoodsListBean
        storeId = intent.getStringExtra("storeId")!!
        GlideUtils.loadErrorImage(this, mInfoBean.goodsImg, image_goods)
        text_title.text = mInfoBean.goodsName
        text_price.text = mInfoBean.price
        text_spec.text = mInfoBean.specification
        text_num.text = "X" + mInfoBean.number


        // trailing empty item is the "add image" slot
        mImageList.add(LocalMedia())
        // Four columns match imageSpanCount(4) in the picker.
        rv_img.layoutManager = GridLayoutManager(this, 4)
        mImageAdapter = ImageChoiceRvAdapter(mImageList)
        rv_img.adapter = mImageAdapter
        rv_img.isNestedScrollingEnabled = false

        // Must run before initEvent, because initEvent registers the upload listener on this
        // instance through config!!.
        config = AliYunOssUploadOrDownFileConfig.getInstance(this)
        config!!.initOss()
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun getTitleContent(): String {
        return "写评价"
    }

    override fun getData() {

    }

    // Guards against a second submit while one is running. It is cleared on empty content, upload
    // failure and request finish.
    private var flag = false
    override fun initEvent() {

        addDisposable(btn_commit.rxClick().subscribe {
            if(!flag){
                flag = true
                if(TextUtils.isEmpty(et_content.text.toString())){
                    ToastUtils.show("请输入评价内容")
                    flag = false
                    return@subscribe
                }
                showLoadingDialog()
                // A size of 1 means only the add slot is present, so the review is posted at once
                // without an img field.
                if(mImageList.size <= 1){
                    val map = HashMap<String,String>();
                    map["content"] = et_content.text.toString()
                    map["goodsId"] = mInfoBean.goodsId.toInt().toString()
                    map["orderId"] = mInfoBean.orderId.toInt().toString()
                    map["score"] = ratingBar.starMark.toInt().toString()
                    map["storeId"] = storeId
                    commentOrder(map)
                }else{
                    // Starts the sequential chain at uploadIndex, which is 0 after any earlier
                    // reset; the listener on config continues it.
                    uploadImage(mImageList[uploadIndex].compressPath)
                }
            }
        })

        mImageAdapter.setOnItemClickListener(object :ImageChoiceRvAdapter.OnItemClickListener{
            override fun onItemClickListener(
                position: Int,
                dataList: ArrayList<LocalMedia>
            ) {
               // Storage and camera permission are requested on every grid tap; the picker opens
               // only when both are granted.
               AndPermission.with(this@WriteEvaluateActivity)
                   .runtime()
                   .permission(Permission.READ_EXTERNAL_STORAGE,Permission.CAMERA)
                   .onGranted(object : Action<MutableList<String>>{
                       override fun onAction(permissions: MutableList<String>?) {
                           pictureSelect(dataList)
                       }
                   })

                   .onDenied(object : Action<MutableList<String>>{
                       override fun onAction(permissions: MutableList<String>?) {
                           ToastUtils.show("请授予相关权限")
                       }
                   })
                   .start();

            }
        })

        mImageAdapter.setOnRemoveClickListener(object :ImageChoiceRvAdapter.OnRemoveClickListener{
            override fun onRemoveClickListener(position: Int) {
                // Removes the tapped entry and animates only that row; the trailing add slot stays
                // last.
                mImageList.removeAt(position)
                mImageAdapter.notifyItemRemoved(position)
            }
        })

        ratingBar.setOnStarChangeListener(object : StarBar.OnStarChangeListener{
            override fun onStarChange(mark: Float) {
                // Reads starMark from the bar itself rather than using the mark argument.
                text_score.text = ratingBar.starMark.toString() + "分"
            }
        })

        config!!.setOnUploadFile(object : AliYunOssUploadOrDownFileConfig.OnUploadFile {
            override fun onUploadFileSuccess(path: String) {
                runOnUiThread(object : Runnable{
                    override fun run() {
                        // Collects the returned remote paths as a comma-separated string, with a
                        // trailing comma that is cut off at submit time.
                        uploadPath += path + ","
                        uploadIndex ++
                        if(uploadIndex >= mImageList.size -1){
                            val map = HashMap<String,String>();
                            map["content"] = et_content.text.toString()
                            map["goodsId"] = mInfoBean.goodsId.toInt().toString()
                            map["orderId"] = mInfoBean.orderId.toInt().toString()
                            map["score"] = ratingBar.starMark.toInt().toString()
                            map["storeId"] = storeId
                            // Drops the final comma, so "a,b,c," becomes "a,b,c".
                            map["img"] = uploadPath.substring(0, uploadPath.length - 1)
                            commentOrder(map)
                        }else{
                            // Uploads the next image only after the previous one succeeds, so
                            // uploads never overlap.
                            config!!.uploadImage(mImageList[uploadIndex].compressPath)
                        }

                    }
                })
            }

            // Resets the chain so the next submit starts again from the first image with an empty
            // path string.
            override fun onUploadFileFailed(errCode: String?) {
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

    // Opens the gallery with the current images preselected. The result replaces the whole list,
    // so deselecting in the picker also removes the image here.
    fun pictureSelect(dataList:ArrayList<LocalMedia>){
        val picture = PictureSelector.create(this@WriteEvaluateActivity)
            .openGallery(PictureMimeType.ofImage())
            .theme(R.style.picture_default_style)
            .maxSelectNum(9)// 最大图片选择数量
            .minSelectNum(1)// 最小选择数量
            .imageSpanCount(4)// 每行显示个数
            .imageEngine(GlideEngine.createGlideEngine())
            .selectionMode(PictureConfig.MULTIPLE)
            .isPreviewImage(true)// 是否可预览图片
            .isPreviewVideo(true)// 是否可预览视频
            .isCamera(true)// 是否显示拍照按钮
            .isZoomAnim(true)// 图片列表点击 缩放效果
            .isEnableCrop(false)// 是否裁剪
            .isCompress(true)// 是否压缩
            .withAspectRatio(1,1)// 裁剪比例
            .hideBottomControls(false)// 是否隐藏uCrop工具栏
            .isGif(false) // 是否显示gif图片
            .freeStyleCropEnabled(true) // 裁剪框是否可拖拽
            .circleDimmedLayer(false) // 是否圆形裁剪
            .showCropFrame(true) // 是否显示裁剪矩形边框 圆形裁剪时建议设为false
            .showCropGrid(true) // 是否显示裁剪矩形网格 圆形裁剪时建议设为false
            .isOpenClickSound(true) // 是否开启点击声音
            .isPreviewEggs(true) // 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
            .cutOutQuality(90) // 裁剪输出质量
            .minimumCompressSize(100) // 小于多少kb的图片不压缩
            .synOrAsy(true) //同步true或异步false 压缩
            .rotateEnabled(true) // 裁剪是否可旋转图片
            .scaleEnabled(true)// 裁剪是否可放大缩小图片
            .isDragFrame(true)
        val dataList2 = ArrayList<LocalMedia>()
        dataList2.addAll(dataList)
        // More than one entry means at least one real image exists. The add slot is stripped
        // before preselection, so the picker never sees the empty entry.
        if (dataList2.isNotEmpty() && dataList2.size > 1) {
            dataList2.removeAt(dataList2.size - 1)// remove last
            picture.selectionData(dataList2).forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>) {
                    mImageList.clear()
                    mImageList.addAll(result)
                    // Re-appends the add slot that every other method expects at the end.
                    mImageList.add(LocalMedia())
                    mImageAdapter.notifyDataSetChanged()
                }

                override fun onCancel() {

                }
            })
        } else {
            // With only the add slot present, the picker opens with nothing preselected.
            picture.selectionData(null).forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>) {
                    mImageList.clear()
                    mImageList.addAll(result)
                    mImageList.add(LocalMedia())
                    mImageAdapter.notifyDataSetChanged()
                }
                override fun onCancel() {
                }
            })
        }
    }

    // uploadPath and uploadIndex belong to one submit attempt. commentOrder and the upload-failure
    // handler clear both.
    private var uploadPath = ""
    private var uploadIndex = 0

    private fun uploadImage(path: String) {
        config!!.uploadImage(path)
    }

    private var config: AliYunOssUploadOrDownFileConfig? = null

    fun commentOrder(map: HashMap<String,String>){
        // Sends the map as a JSON body. On success it shows the server message, posts
        // REFRESH_ORDER_LIST so order lists can reload, and closes this screen.
        OkUtil.postHeaderRequest("http://203.0.113.10:3303/api/order/commentOrder", this, Gson().toJson(map), object : JsonCallback<BaseMessageBean>() {
            override fun onSuccess(response: Response<BaseMessageBean>) {
                ToastUtils.show(response.body().data)
                flag = false
                LiveEventBus.get<Any>(ComNum.REFRESH_ORDER_LIST).post("")
                finish()
            }
            // Closes the dialog and clears the submit state here as well as on success, so a
            // failed request leaves the form ready to submit again.
            override fun onFinish() {
                super.onFinish()
                closeLoadingDialog()
                flag = false
                uploadIndex = 0
                uploadPath = ""
            }
        })
    }
}
