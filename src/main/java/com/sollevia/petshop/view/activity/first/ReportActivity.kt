/*
 * Lets the user write a report about a goods item, attach optional pictures and post it to the
 * server. Picked images are kept in mImageList with an empty LocalMedia as the last entry, and the
 * adapter shows that list. Tapping the adapter opens the picker once permissions are granted. On
 * submit, a report with no real images is sent at once. Otherwise images upload one at a time
 * through the OSS config: its success callback starts the next upload and finally calls report
 * with the joined paths. flag, uploadIndex and uploadPath hold the in-progress state and are reset
 * on failure or when the request finishes.
 */
package com.sollevia.petshop.view.activity.first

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
import com.sollevia.petshop.utils.GlideEngine
import com.sollevia.petshop.utils.oss.AliYunOssUploadOrDownFileConfig
import com.sollevia.petshop.view.adapter.first.ImageChoiceRvAdapter
import com.sollevia.petshop.view.base.BaseActivity
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_report.*
import java.util.ArrayList
import java.util.HashMap

class ReportActivity : BaseActivity() {

    private lateinit var mImageAdapter: ImageChoiceRvAdapter
    /**
     * initEvent dereferences this with !!, so it relies on initView having assigned it first.
     */
    var config: AliYunOssUploadOrDownFileConfig? = null
    /**
     * Position in mImageList of the image being uploaded; it advances after each successful upload
     * and returns to 0 on failure or when the request finishes.
     */
    var uploadIndex: Int = 0

    /**
     * Collects uploaded paths, each followed by a comma; the trailing comma is cut off before
     * sending.
     */
    var uploadPath: String = ""

    /**
     * Blocks a second submit while one is running; it is cleared on empty content, on upload
     * failure and when the request finishes.
     */
    private var flag = false

    /**
     * Holds the real picks plus a trailing empty item, so the number of real images is size - 1.
     */
    val mImageList: ArrayList<LocalMedia> = arrayListOf()

    override fun getLayoutId(): Int {
        return R.layout.activity_report
    }

    override fun initView() {
        // the trailing empty item is the "add image" cell
        mImageList.add(LocalMedia())

        rv_img.layoutManager = GridLayoutManager(this, 3)
        mImageAdapter = ImageChoiceRvAdapter(mImageList)

        rv_img.adapter = mImageAdapter

        // The OSS client is set up here so that the upload calls and the listener registered in
        // initEvent can use it.
        config = AliYunOssUploadOrDownFileConfig.getInstance(this)
        config!!.initOss()

    }

    override fun getData() {
    }

    override fun initEvent() {
        addDisposable(
            rxClick(tv_submit).subscribe {
                if (flag){
                    return@subscribe
                }
                flag = true
                if (TextUtils.isEmpty(et_content.text.toString())) {
                    ToastUtils.show("请输入举报内容")
                    flag = false
                    return@subscribe
                }
                // Only the placeholder is present, so nothing needs uploading and the report is
                // sent directly without the loading dialog.
                if (mImageList.size <= 1) {
                    val map = hashMapOf<String, String>()
                    map["content"] = et_content.text.toString()
                    map["goodsId"] = intent.getStringExtra("goodsId")!!
                    report(map)
                } else {
                    showLoadingDialog()
                    // Uploads only the first image; each later image is started from
                    // onUploadFileSuccess.
                    uploadImage(mImageList[uploadIndex].compressPath)
                }
            })

        mImageAdapter.setOnItemClickListener(object : ImageChoiceRvAdapter.OnItemClickListener {
            override fun onItemClickListener(position: Int, list: ArrayList<LocalMedia>) {
                AndPermission.with(this@ReportActivity)
                    .runtime()
                    .permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA")
                    .onGranted {
                        pictureSelect(list)
                    }
                    .onDenied {
                        ToastUtils.show("请授予相关权限")
                    }
                    .start()
            }
        })
        mImageAdapter.setOnRemoveClickListener(object : ImageChoiceRvAdapter.OnRemoveClickListener {
            override fun onRemoveClickListener(position: Int) {
                mImageList.removeAt(position)
                mImageAdapter.notifyItemRemoved(position)
            }
        })

        config!!.setOnUploadFile(object : AliYunOssUploadOrDownFileConfig.OnUploadFile {
            override fun onUploadFileSuccess(path: String) {
                // Both listener bodies are posted to the main thread because they change activity
                // state and read views.
                runOnUiThread {
                    uploadPath += "$path,"

                    uploadIndex++
                    if (uploadIndex >= mImageList.size - 1) {
                        val map = hashMapOf<String, String>()
                        map["content"] = et_content.text.toString()
                        map["goodsId"] = intent.getStringExtra("goodsId")!!
                        map["images"] = uploadPath.substring(0, uploadPath.length - 1)
                        report(map)
                    } else {
                        config!!.uploadImage(mImageList[uploadIndex].compressPath)
                    }
                }
            }

            // Clears all upload state so the next submit starts again from the first image; paths
            // uploaded before the failure are dropped.
            override fun onUploadFileFailed(errCode: String) {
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

    override fun getTitleContent(): String {
        return "我要举报"
    }

    override fun getReturnData(): Boolean {
        return true
    }


    /**
     * Opens the picker for up to nine images. The current picks, without the placeholder, are
     * passed as the preselection. The result replaces mImageList, and a new empty item is added
     * back at the end.
     */
    fun pictureSelect(list: ArrayList<LocalMedia>) {
        val selectionModel = PictureSelector.create(this)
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

        val list1 = arrayListOf<LocalMedia>()
        list1.addAll(list)
        if (list1.size > 1) {
            list1.removeAt(list1.size - 1)
            selectionModel.selectionData(list1).forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>) {
                    mImageList.clear()
                    mImageList.addAll(result)
                    mImageList.add(LocalMedia())
                    mImageAdapter.notifyDataSetChanged()
                }

                override fun onCancel() {

                }
            })
        } else {
            // Only the placeholder exists, so no preselection is passed.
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
     * Sends the map as JSON; on success it shows the server's message and closes the screen.
     */
    fun report(map: HashMap<String, String>) {
        OkUtil.postHeaderRequest("http://203.0.113.10:3303/api/goods/reportGoods", this, Gson().toJson(map), object : JsonCallback<BaseMessageBean>() {
            override fun onSuccess(response: Response<BaseMessageBean>) {
                ToastUtils.show(response.body().msg)
                flag = false
                finish()
            }

            // Runs when the request ends, successful or not, so the dialog is closed and the
            // upload state is reset here as well.
            override fun onFinish() {
                super.onFinish()
                closeLoadingDialog()
                flag = false
                uploadIndex = 0
                uploadPath = ""
            }

        })
    }

    private fun uploadImage(path: String) {
        config!!.uploadImage(path)
    }

}
