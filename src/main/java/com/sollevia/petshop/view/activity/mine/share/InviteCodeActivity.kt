/*
 * Shows the invite code passed in the launching intent, asks the server for a share link for that
 * code, and renders that link as a 200 dp square QR code with the app logo in it. The `url` field
 * is the shared state: `getShareUrl` fills it asynchronously on success, and every share path
 * reads it, so a share made before the response arrives carries the initial empty string. The
 * top-right icon opens a bottom sheet whose buttons start a WeChat share through `shareWeiUrl` or
 * a QQ share through `mTencent`. QQ results come back through `onActivityResult`, which hands them
 * to the SDK so that `qqCallback` runs.
 */
package com.sollevia.petshop.view.activity.mine.share

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.app.GlideApp
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.di.JsonCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.utils.Util
import com.sollevia.petshop.view.activity.WebActivity
import com.sollevia.petshop.view.base.BaseActivity
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.yzq.zxinglibrary.encode.CodeCreator

import kotlinx.android.synthetic.main.activity_invite_code.*

class InviteCodeActivity : BaseActivity() {
    // Replaced with a fresh Bundle on every QQ share, so it only ever holds the most recent
    // request's keys.
    private var params = Bundle()
    // Assigned in `initView` and also used by `onActivityResult`, so `initView` must run before
    // any QQ result is delivered; only `onComplete` reacts, by showing a toast.
    private lateinit var qqCallback: IUiListener
    // Set in `initView`; both QQ share methods dereference it with `!!` and so rely on that order.
    private var mTencent: Tencent? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_invite_code
    }

    // Starts empty and is overwritten with the server's `data` field when the share-link request
    // succeeds.
    private var url: String = ""
    override fun initView() {
        // The same "code" extra is read with `!!` in `getShareUrl`, so the activity needs it to be
        // present.
        tv_invite_code.text = intent.getStringExtra("code")
        findViewById<ImageView>(R.id.iv_right).setImageResource(R.mipmap.icon_share_invite)
        findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE
        mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", applicationContext)
        qqCallback = object : IUiListener {
            override fun onComplete(o: Any) {
                ToastUtils.show("分享成功")
            }

            override fun onError(uiError: UiError) {

            }

            override fun onCancel() {

            }

            override fun onWarning(i: Int) {

            }

        }
        // Runs once per `initView`, and no retry happens if the request fails.
        getShareUrl()
    }

    override fun initEvent() {
        addDisposable(
            findViewById<ImageView>(R.id.iv_right).rxClick()
                .subscribe {
                    // Each tap on the share icon builds a new dialog and inflates a new view, then
                    // adds new click subscriptions for that view's buttons.
                    val bottomSheetDialog =
                        BottomSheetDialog(this, R.style.dialog_bottom_full)
                    val shareDialogView =
                        layoutInflater.inflate(R.layout.dialog_share, null)
                    bottomSheetDialog.setContentView(shareDialogView)
                    bottomSheetDialog.show()
                    addDisposable(shareDialogView.findViewById<View>(R.id.text_wx).rxClick()
                        .subscribe {
                            // Passes 0 as the WeChat scene for a chat share; `shareWeiUrl` copies
                            // this value straight into `req.scene`.
                            shareWeiUrl(0)
                            bottomSheetDialog.dismiss()
                        })
                    addDisposable(shareDialogView.findViewById<View>(R.id.text_pyq).rxClick()
                        .subscribe {
                            // Passes 1 as the WeChat scene for a Moments share.
                            shareWeiUrl(1)
                            bottomSheetDialog.dismiss()
                        })
                    addDisposable(shareDialogView.findViewById<View>(R.id.text_qq).rxClick()
                        .subscribe {
                            shareToQQ()
                            bottomSheetDialog.dismiss()
                        })
                    addDisposable(shareDialogView.findViewById<View>(R.id.text_kj).rxClick()
                        .subscribe {
                            shareToQzone()
                            bottomSheetDialog.dismiss()
                        })
                    addDisposable(shareDialogView.findViewById<View>(R.id.btn_cancel)
                        .rxClick().subscribe {
                            bottomSheetDialog.dismiss()
                        })
                })
        addDisposable(
            tv_rule.rxClick()
                .subscribe {
                    // Opens the rule page as a `WebActivity` with extra "type" set to 7.
                    startActivity(
                        Intent(this, WebActivity::class.java)
                            .putExtra("type", 7)
                    )
                })
        LiveEventBus.get<String>(ComNum.WX_SHARE_SUCCESS, String::class.java).observe(this) {
        }
    }

    /**
     * 方法描述:分享到微信或者朋友圈
     *
     * @param isTimeLineCb 0 分享到会话，1 分享到朋友圈
     */
    private fun shareWeiUrl(isTimeLineCb: Int) {
        val weixinappId = "WX_APP_ID_PLACEHOLDER"
        // A new API object is created and registered on every share call instead of being kept in
        // a field.
        val api: IWXAPI = WXAPIFactory.createWXAPI(this, weixinappId, true)
        api.registerApp(weixinappId)
        //判断是否安装了微信客户端
        if (!api.isWXAppInstalled) {
            Toast.makeText(this, "请安装微信", Toast.LENGTH_SHORT).show()
            return
        }
        //初始化一个WXWebpageObject，填写url
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        val msg = WXMediaMessage(webpage)
        msg.title = ComMethod.getAppName(this)
        msg.description = "欢迎注册噜哆哆，n个好玩的宠物等你撸～"
        val bmpCe =
            BitmapFactory.decodeResource(resources, R.mipmap.login_logo)
        // The thumbnail bytes come from the same `login_logo` resource that is drawn into the QR
        // code.
        msg.thumbData = Util.bmpToByteArray(bmpCe, true)
        //构造一个Req
        val req = SendMessageToWX.Req()
        // Appends the current epoch milliseconds to make each request's transaction id distinct,
        // giving for example "webpage" followed by a 13-digit time.
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = msg
        // No range check is done here, so callers must pass only 0 or 1 as the doc comment
        // describes.
        req.scene = isTimeLineCb
        api.sendReq(req)
    }

    /**
     * 方法描述:获取分享链接并生成二维码
     */
    private fun getShareUrl() {
        val map: MutableMap<String, String> = mutableMapOf()
        // Throws a NullPointerException if the activity was started without a "code" extra.
        map["inviteCode"] = intent.getStringExtra("code")!!
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/public/getShareUrl", this, map,
            object : JsonCallback<BaseMessageBean>() {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    url = response.body().data
                    //获取图片
                    val bitmap = BitmapFactory.decodeResource(
                        resources,
                        R.mipmap.login_logo
                    )
                    //获取宽度
                    val widthPixels: Int = ComMethod.dp2px(this@InviteCodeActivity, 200)
                    val bitmap1 = CodeCreator.createQRCode(
                        url,
                        widthPixels,
                        widthPixels,
                        bitmap
                    )
                    // If no QR bitmap is created, `iv_qr` keeps whatever it showed before.
                    if (bitmap1 != null) {
                        GlideApp.with(this@InviteCodeActivity).load(bitmap1).into(iv_qr)
                    }
                }
            })
    }

    fun shareToQQ() {
        // A fresh Bundle per call keeps keys from an earlier share from carrying over.
        params = Bundle()
        params.putInt(
            QQShare.SHARE_TO_QQ_KEY_TYPE,
            QQShare.SHARE_TO_QQ_TYPE_DEFAULT
        )
        params.putString(QQShare.SHARE_TO_QQ_TITLE, ComMethod.getAppName(this))
        params.putString(
            QQShare.SHARE_TO_QQ_SUMMARY,
            "欢迎注册噜哆哆，n个好玩的宠物等你撸～"
        )
        // Reads `url` at call time, so the link is whatever `getShareUrl` has stored by then.
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url)
        // 异步调用分享接口
        mTencent!!.shareToQQ(this, params, qqCallback)
    }

    // Builds the same default-type bundle as `shareToQQ` and sends it through the same
    // `mTencent.shareToQQ` call.
    fun shareToQzone() {
        params = Bundle()
        params.putInt(
            QQShare.SHARE_TO_QQ_KEY_TYPE,
            QQShare.SHARE_TO_QQ_TYPE_DEFAULT
        )
        params.putString(QQShare.SHARE_TO_QQ_TITLE, ComMethod.getAppName(this))
        params.putString(
            QQShare.SHARE_TO_QQ_SUMMARY,
            "欢迎注册噜哆哆，n个好玩的宠物等你撸～"
        )
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url)
        // 异步调用分享接口
        mTencent!!.shareToQQ(this, params, qqCallback)
    }

    override fun getData() {
    }

    override fun getTitleContent(): String {
        return "我的邀请码"
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result to the Tencent SDK, which then calls `qqCallback` for shares that
        // return through an activity result.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqCallback)
    }

}
