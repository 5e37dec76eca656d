/*
 * Collects feedback text, a phone number and up to nine picked images, and posts them as JSON
 * after uploading the images one by one through the OSS config. Both initView and each picker
 * result leave the image list ending with an empty LocalMedia that serves as the add slot, so the
 * real image count is the size minus one. On submit, the text and phone are checked first. The
 * form is then either posted at once or sent after an upload chain in which each success callback
 * appends a path and starts the next upload. The flag, uploadIndex and uploadPath fields carry
 * that state and are reset when the request finishes or an upload fails.
 */
package com.sollevia.petshop.view.activity.mine.setup

import android.Manifest
import android.text.TextUtils
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.Gson
import com.hjq.toast.ToastUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.di.JsonCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.utils.GlideEngine
import com.sollevia.petshop.utils.oss.AliYunOssUploadOrDownFileConfig
import com.sollevia.petshop.view.adapter.first.ImageChoiceRvAdapter
import com.sollevia.petshop.view.base.BaseActivity
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_feedback.*

/**
 * 反馈
 */
class FeedbackActivity : BaseActivity() {
    // Shows mImageList in a three-column grid and reports add and remove taps.
    private lateinit var mImageAdapter: ImageChoiceRvAdapter
    // Picked images plus one trailing empty item, e.g. three picked images give size 4.
    private val mImageList = ArrayList<LocalMedia>()
    // True while a submit is in progress; it is set before validation, so each early return must
    // clear it again.
    private var flag = false

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun getTitleContent(): String {
        return "意见反馈"
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun initView() {
        // Adds the empty add-slot item before the adapter is bound, so the grid starts with just
        // that slot.
        mImageList.add(LocalMedia())
        rv_img.layoutManager = GridLayoutManager(this, 3)
        mImageAdapter = ImageChoiceRvAdapter(mImageList)
        rv_img.adapter = mImageAdapter

        // initEvent dereferences config with !! to register the upload listener, so config must be
        // set and initialised before then.
        config = AliYunOssUploadOrDownFileConfig.getInstance(this)
        config!!.initOss()
    }

    override fun initEvent() {
        addDisposable(
            rxClick(tv_submit)
                .subscribe {
                    // Ignores taps while validation, an upload or the request is still running.
                    if (!flag) {
                        flag = true
                        if (TextUtils.isEmpty(et_content.text.toString())) {
                            ToastUtils.show("请输入反馈内容")
                            flag = false
                            return@subscribe
                        }
                        if (!ComMethod.isMobileNO(et_phone.text.toString())) {
                            ToastUtils.show("请输入正确的手机号")
                            flag = false
                            return@subscribe
                        }
                        showLoadingDialog()
                        // A size of 1 means only the add slot is present, so the form is posted
                        // without an images field.
                        if (mImageList.size <= 1) {  //等于1说明用户没有选中图片
                            val map = HashMap<String, String>()
                            map["content"] = et_content.text.toString()
                            map["phone"] = et_phone.text.toString()
                            feedback(map)
                        } else {
                            // uploadIndex is 0 here because every finish and every failure resets
                            // it, so the chain starts at the first picked image.
                            val localMedia = mImageList[uploadIndex]
                            val path: String? = localMedia.compressPath
                            uploadImage(path!!)
                        }
                    }
                }
        )

        // The picker opens only after storage and camera permissions are granted; a denial only
        // shows a toast.
        mImageAdapter.setOnItemClickListener { _, choiceList ->
            AndPermission.with(this)
                .runtime()
                .permission(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
                .onGranted {
                    pictureSelect(choiceList)
                }
                .onDenied {
                    ToastUtils.show("请授予相关权限")
                }
                .start()
        }

        mImageAdapter.setOnRemoveClickListener(object : ImageChoiceRvAdapter.OnRemoveClickListener {
            override fun onRemoveClickListener(position: Int) {
                // Removes from the backing list and notifies only that row, so the positions of
                // the other rows shift by one.
                mImageList.removeAt(position)
                mImageAdapter.notifyItemRemoved(position)
            }
        })

        config!!.setOnUploadFile(object : AliYunOssUploadOrDownFileConfig.OnUploadFile {
            override fun onUploadFileSuccess(path: String) {
                runOnUiThread {
                    // Each path gets a trailing comma, e.g. "a," then "a,b,".
                    uploadPath += "$path,"
                    uploadIndex++
                    if (uploadIndex >= mImageList.size - 1) {
                        val map = HashMap<String, String>()
                        map["content"] = et_content.text.toString()
                        map["phone"] = et_phone.text.toString()
                        // Drops the final comma, so "a,b," becomes "a,b".
                        val images = uploadPath.substring(0, uploadPath.length - 1)
                        map["images"] = images
                        feedback(map)
                    } else {
                        // Not all images are uploaded yet, so the upload for the next index
                        // starts.
                        val localMedia = mImageList[uploadIndex]
                        val path: String? = localMedia.compressPath
                        config!!.uploadImage(path)
                    }
                }
            }

            // Resets the chain state so that a later submit uploads every image again from the
            // first one.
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

    override fun getData() {

    }

    fun pictureSelect(choiceList: ArrayList<LocalMedia>) {
        val selectionModel = PictureSelector.create(this@FeedbackActivity)
            .openGallery(PictureMimeType.ofImage())
            .theme(R.style.picture_default_style)
            .maxSelectNum(9)
            .minSelectNum(1)
            .imageSpanCount(4)
            .imageEngine(GlideEngine.createGlideEngine())
            .selectionMode(PictureConfig.MULTIPLE)
            .isPreviewImage(true)
            .isPreviewVideo(true)
            .isCamera(true)
            .isZoomAnim(true)
            .isEnableCrop(false)
            .isCompress(true)
            .withAspectRatio(1, 1)
            .hideBottomControls(false)
            .isGif(false)
            .freeStyleCropEnabled(true)
            .circleDimmedLayer(false)
            .showCropFrame(true)
            .showCropGrid(true)
            .isOpenClickSound(true)
            .isPreviewEggs(true)
            .cutOutQuality(90)
            .minimumCompressSize(100)
            .synOrAsy(true)
            .rotateEnabled(true)
            .scaleEnabled(true)
            .isDragFrame(true)

        // Works on a copy so that trimming the add slot does not change the caller's list.
        val list = ArrayList<LocalMedia>()
        list.addAll(choiceList)

        // More than one item means real images exist; the add slot is dropped and the rest are
        // passed as preselected.
        if (list.size > 1) {
            list.removeAt(list.size - 1)
            selectionModel.selectionData(list)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>) {
                        // The picker result replaces the whole list, and the add slot is appended
                        // again at the end.
                        mImageList.clear()
                        mImageList.addAll(result)
                        mImageList.add(LocalMedia())
                        mImageAdapter.notifyDataSetChanged()
                    }

                    override fun onCancel() {

                    }
                })
        } else {
            // Only the add slot is present, so the picker opens with nothing preselected.
            selectionModel.selectionData(null)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>) {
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

    /**
     * 反馈
     */
    fun feedback(map: HashMap<String, String>) {
        // Sends the map as a JSON body; it holds an images key only after uploads have run.
        OkUtil.postHeaderRequest(
            "http://203.0.113.10:3303/api/public/feedback",
            this,
            Gson().toJson(map),
            object : JsonCallback<BaseMessageBean>() {
                // OkGo calls onFinish after the request ends either way, so the loading dialog and
                // the chain state are cleared on failure too.
                override fun onFinish() {
                    super.onFinish()
                    closeLoadingDialog()
                    flag = false
                    uploadIndex = 0
                    uploadPath = ""
                }

                // Shows the server's message and closes the screen.
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    val data = response.body()
                    ToastUtils.show(data.msg)
                    flag = false
                    finish()
                }
            })
    }

    var config: AliYunOssUploadOrDownFileConfig? = null
    // Comma-joined paths returned by the uploads so far.
    var uploadPath = ""
    // Index in mImageList of the image to upload next.
    var uploadIndex = 0

    private fun uploadImage(path: String?) {
        // Only starts the upload; its result arrives through the listener registered in initEvent.
        config!!.uploadImage(path)
    }
}
