/*
 * Shows the user's avatar and links to the profile, phone-binding, login-password and
 * payment-password screens, and lets the user replace the avatar. The avatar flow is: a tap on the
 * head row asks for storage and camera permissions and opens the picture selector with request
 * code 188. onActivityResult previews the compressed image and hands its path to the OSS config
 * for upload. On a successful upload, updateUserInfo posts the new headImg and then sends
 * REFRESH_MINE. This activity observes that event, so getMineInfo reloads the profile and fills
 * mInfoBean. Handlers that need mInfoBean do nothing until the first load has succeeded.
 */
package com.sollevia.petshop.view.activity.mine.setup

import android.content.Intent
import android.net.Uri
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.app.GlideApp
import com.sollevia.petshop.bean.TokenBean
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.GlideEngine
import com.sollevia.petshop.utils.oss.AliYunOssUploadOrDownFileConfig
import com.sollevia.petshop.view.base.BaseActivity
import com.sollevia.petshop.view.custom.RoundImageView
import com.yanzhenjie.permission.AndPermission
import io.rong.imkit.RongIM
import io.rong.imlib.model.UserInfo
import java.util.HashMap

/**
 * 描述：安全中心
 */
class CenterActivity : BaseActivity() {

    /**
     * Assigned and initialised in initView. initEvent registers the upload listener on it, so it
     * must run after initView; reading this lateinit field earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var config: AliYunOssUploadOrDownFileConfig
    /**
     * Set only inside the getMineInfo success callback. Click handlers check isInitialized before
     * reading it.
     */
    private lateinit var mInfoBean: TokenBean

    override fun getTitleContent(): String {
        return "安全中心"
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_center
    }

    override fun initView() {
        config = AliYunOssUploadOrDownFileConfig.getInstance(this)
        config.initOss()
        // Loads the profile as soon as the screen opens, which fills the avatar and mInfoBean.
        getMineInfo()
    }

    override fun initEvent() {
        addDisposable(rxClick(findViewById<RelativeLayout>(R.id.layout_head)).subscribe {
            // The selector opens only if both permissions are granted. A denial shows a toast and
            // leaves the avatar unchanged.
            AndPermission.with(this)
                .runtime()
                .permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA")
                .onGranted { pictureSelect() }
                .onDenied { ToastUtils.show("请授予相关权限") }
                .start()
        })

        addDisposable(rxClick(findViewById<TextView>(R.id.tv_user_info)).subscribe {
            // Until the profile has loaded, the tap is ignored, so the next screen never receives
            // a missing name or introduction.
            if (!::mInfoBean.isInitialized) return@subscribe
            startActivity(
                Intent(
                    this@CenterActivity,
                    UserInfoActivity::class.java
                ).putExtra("name", mInfoBean.name).putExtra("sign", mInfoBean.introduction)
            )
        })

        addDisposable(rxClick(findViewById<TextView>(R.id.tv_mobile)).subscribe {
            startActivity(Intent(this@CenterActivity, EditBindMobileActivity::class.java))
        })

        addDisposable(rxClick(findViewById<TextView>(R.id.tv_edit_login_pwd)).subscribe {
            if (!::mInfoBean.isInitialized) return@subscribe
            startActivity(Intent(this@CenterActivity, EditLoginPwdActivity::class.java).putExtra("phone", mInfoBean.phone))
        })

        addDisposable(rxClick(findViewById<TextView>(R.id.tv_edit_pay_pwd)).subscribe {
            startActivity(Intent(this@CenterActivity, EditPayPwdActivity::class.java))
        })

        // The success callback wraps updateUserInfo in runOnUiThread, so the request and its
        // progress dialog start on the main thread whichever thread delivers the callback.
        config.setOnUploadFile(object : AliYunOssUploadOrDownFileConfig.OnUploadFile {
            override fun onUploadFileFailed(errCode: String?) {
            }

            override fun onUploadFileSuccess(path: String) {
                runOnUiThread {
                    updateUserInfo(path)
                }
            }
        })

        // The observer is bound to this activity's lifecycle. It fires both for this screen's own
        // updateUserInfo and for any other sender of REFRESH_MINE, and each event triggers a fresh
        // profile request.
        LiveEventBus.get<String>(ComNum.REFRESH_MINE, String::class.java).observe(this@CenterActivity, Observer {
            getMineInfo()
        })
    }

    override fun getData() {

    }

    /**
     * The request code 188 passed to forResult must match the check in onActivityResult, or the
     * chosen image is never uploaded.
     */
    fun pictureSelect() {
        PictureSelector.create(this@CenterActivity)
            .openGallery(PictureMimeType.ofImage())
            .theme(R.style.picture_default_style)// 主题样式(不设置为默认样式)
            .maxSelectNum(9)
            .minSelectNum(1)// 最小选择数量
            .imageSpanCount(4)
            .imageEngine(GlideEngine.createGlideEngine()) // Extend engine
            .selectionMode(1) // 多选or单选
            .isPreviewImage(true)
            .isPreviewVideo(true)
            .isCamera(true)
            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
            .isEnableCrop(true)
            .isCompress(true)
            .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
            .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
            .isGif(false)
            .selectionData(null)
            .freeStyleCropEnabled(false)
            .circleDimmedLayer(false)
            .showCropFrame(true)
            .showCropGrid(true)
            .isOpenClickSound(true)
            .isPreviewEggs(true)
            .cutOutQuality(90)
            .minimumCompressSize(100)
            .synOrAsy(true)
            .rotateEnabled(true) // 裁剪是否可旋转图片
            .scaleEnabled(true) // 裁剪是否可放大缩小图片
            .isDragFrame(true)
            .forResult(188)
        //结果回调onActivityResult code
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results without data and results for other request codes are skipped. Only the first
        // selected item's compressPath is used, both for the local preview and for the upload.
        if (data != null) {
            if (requestCode == 188) {
                val selectList = PictureSelector.obtainMultipleResult(data)
                // The local preview appears before the upload finishes. The server copy replaces
                // it only after the REFRESH_MINE reload.
                GlideApp.with(this)
                    .load(selectList[0].compressPath)
                    .into(findViewById<RoundImageView>(R.id.iv_head))

                config.uploadPortrait(selectList[0].compressPath)
            }
        }
    }

    /**
     * 获取用户个人信息
     */
    private fun getMineInfo() {
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/userCenter/getUserById",
            this@CenterActivity, object : DialogCallback<ResponseBean<TokenBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<TokenBean>>) {
                    // Refreshes the chat library's cached user entry, so chat screens show the
                    // current name and avatar. The id is passed through toInt() before becoming
                    // the string key.
                    RongIM.getInstance().refreshUserInfoCache(UserInfo(response.body().data.id.toInt().toString(),
                        response.body().data.name, Uri.parse(response.body().data.headImg.toString())))
                    // Stored after the cache refresh; from this point the guarded click handlers
                    // can read the name, introduction and phone.
                    mInfoBean = response.body().data
                    GlideApp.with(this@CenterActivity)
                        .load(response.body().data.headImg)
                        .placeholder(ContextCompat.getDrawable(this@CenterActivity, R.mipmap.img_head_default))
                        .into(findViewById<RoundImageView>(R.id.iv_head))
                }
            })
    }

    /**
     * 修改用户基本信息
     */
    fun updateUserInfo(headImg: String) {
        // The body is a JSON object with a single key, for example {"headImg":"<uploaded path>"},
        // so only the avatar field is sent.
        val map = HashMap<String, String>()
        map["headImg"] = headImg
        OkUtil.postHeaderRequest("http://203.0.113.10:3303/api/userCenter/updateUserInfo",
            this@CenterActivity, Gson().toJson(map),
            object : DialogCallback<BaseMessageBean>(this) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show(response.body().msg)
                    // Posting REFRESH_MINE reaches this activity's own observer, which reloads the
                    // profile from the server.
                    LiveEventBus.get<Any>(ComNum.REFRESH_MINE).post("")
                }
            })
    }
}
