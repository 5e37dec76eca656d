/*
 * Shows a server-fetched list of activity coupons, and each row's button either claims the coupon
 * or opens a sheet for sharing a link to WeChat chat, WeChat timeline, QQ or Qzone. The shared
 * link is `url`, which comes from two chained requests: the user's profile supplies an invite
 * code, and that code is exchanged for the link. When a share is reported as successful,
 * `clockGroupGoods` sends the `couponId` saved at tap time and reloads the list. Success arrives
 * through the QQ listener for QQ and Qzone, and through the `WX_SHARE_SUCCESS` event for WeChat.
 */
package com.sollevia.petshop.view.fragment.share

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.ActivityCouponListBean
import com.sollevia.petshop.bean.TokenBean
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.JsonCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.utils.Util
import com.sollevia.petshop.view.adapter.first.ShareCouponRvAdapter
import com.sollevia.petshop.view.base.BaseRxFragment
import com.tencent.connect.share.QQShare
import com.tencent.connect.share.QzoneShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import kotlinx.android.synthetic.main.dialog_share.view.*
import kotlinx.android.synthetic.main.fragment_share_coupon.*

class ShareCouponFragment : BaseRxFragment() {

    private lateinit var adapter: ShareCouponRvAdapter
    private var mTencent: Tencent? = null
    private var qqCallback: IUiListener? = null
    private var params: Bundle? = null
    // Stays empty until `getShareUrl`'s response arrives, because the profile and share-link
    // requests run asynchronously after `initView`.
    private var url = ""
    // Set only when the share sheet opens, and read later by `clockGroupGoods`, so it must hold
    // the row being shared; the claim path passes its id directly instead.
    private var couponId = ""

    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = ShareCouponRvAdapter(ArrayList())
        recyclerView.adapter = adapter
        // Without this registration the child click listener in `initEvent` would never fire for
        // the row button.
        adapter.addChildClickViewIds(R.id.btn_layout)
        // Starts the profile-then-share-link chain that fills `url`, while `getList` below loads
        // the rows independently.
        getMineInfo()
        mTencent = Tencent.createInstance(ComNum.QQ_APP_ID,context)
        // One listener serves both `shareToQQ` and `shareToQzone` and is also handed to
        // `onActivityResultData`, so completion from either target triggers the clock-in; cancel,
        // error and warning are ignored.
        qqCallback = object : IUiListener {
            override fun onComplete(p0: Any?) {
                ToastUtils.show("分享成功")
                clockGroupGoods()
            }

            override fun onCancel() {

            }

            override fun onError(p0: UiError?) {

            }

            override fun onWarning(p0: Int) {

            }

        }
        getList()
    }

    override fun initEvent() {
        adapter.setOnItemChildClickListener { _, _, position ->
            if (adapter.getItem(position).meDays == adapter.getItem(position).days)
                receiveCoupon(adapter.getItem(position).couponId.toString())
            else {
                couponId = adapter.getItem(position).couponId.toString()
                val dialog = BottomSheetDialog(context!!, R.style.dialog_bottom_full)
                val view = layoutInflater.inflate(R.layout.dialog_share, null)
                // Only the two WeChat buttons raise `isShareCoupon`, because WeChat reports
                // success through the event bus, while QQ and Qzone report it through
                // `qqCallback`.
                addDisposable(rxClick(view.text_wx).subscribe {
                    isShareCoupon = true
                    shareWeiUrl(0)
                    dialog.dismiss()
                })
                addDisposable(rxClick(view.text_pyq).subscribe {
                    isShareCoupon = true
                    shareWeiUrl(1)
                    dialog.dismiss()
                })
                addDisposable(rxClick(view.text_qq).subscribe {
                    shareToQQ()
                    dialog.dismiss()
                })
                addDisposable(rxClick(view.text_kj).subscribe {
                    shareToQzone()
                    dialog.dismiss()
                })
                addDisposable(rxClick(view.btn_cancel).subscribe {
                    dialog.dismiss()
                })
                dialog.setContentView(view)
                dialog.show()
            }
        }
        // The flag is cleared on every event, so one coupon share triggers at most one clock-in,
        // and events arriving without a preceding WeChat coupon share are ignored.
        LiveEventBus.get(ComNum.WX_SHARE_SUCCESS, String::class.java).observe(this, {
            if (isShareCoupon) //如果是分享优惠券
                clockGroupGoods()
            isShareCoupon = false
        })
    }

    private fun getList() {
        // Replaces the whole adapter list with the server data; it is called again after a claim
        // or a clock-in to show updated counts.
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/activity/getCouponList", this, object : DialogCallback<ResponseBean<MutableList<ActivityCouponListBean>>>(context) {
            override fun onSuccess(response: Response<ResponseBean<MutableList<ActivityCouponListBean>>>) {
                adapter.setNewInstance(response.body().data)

            }
        })
    }

    // `isTimeLineCb` is passed straight through as the scene, so 0 sends to a chat session and 1
    // posts to the timeline.
    fun shareWeiUrl(isTimeLineCb: Int) {
        //获取app_id
        val api = WXAPIFactory.createWXAPI(context, ComNum.WX_APP_ID, true)
        //将app_id注册到微信
        api.registerApp(ComNum.WX_APP_ID)
        // If WeChat is missing the method returns after a toast, and nothing is sent.
        if (!api.isWXAppInstalled) {
            Toast.makeText(context, "请安装微信", Toast.LENGTH_SHORT).show()
            return
        }
        val webPage = WXWebpageObject() //创建网页对象
        webPage.webpageUrl = url
        val msg = WXMediaMessage(webPage)
        msg.title = "店铺优惠券"
        val bmp = BitmapFactory.decodeResource(resources, R.mipmap.login_logo)
        msg.thumbData = Util.bmpToByteArray(bmp, true)

        //构造消息对象
        val req: SendMessageToWX.Req = SendMessageToWX.Req()
        // A timestamp makes each transaction string distinct, so replies can be told apart per
        // request.
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = msg
        req.scene = isTimeLineCb
        api.sendReq(req)

    }

    private fun shareToQQ() {
        // A fresh bundle is built for each share, so no keys are carried over from an earlier QQ
        // or Qzone call.
        params = Bundle()
        params!!.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        params!!.putString(QQShare.SHARE_TO_QQ_TITLE, ComMethod.getAppName(context))
        params!!.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url)
        params!!.putString(QQShare.SHARE_TO_QQ_SUMMARY, "店铺优惠券")
        mTencent!!.shareToQQ(activity, params, qqCallback)

    }

    // Same link and summary as `shareToQQ`, but sent as the image-text Qzone type through the
    // shared `qqCallback`.
    private fun shareToQzone() {
        params = Bundle()
        params!!.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT)
        params!!.putString(QzoneShare.SHARE_TO_QQ_TITLE, ComMethod.getAppName(context))
        params!!.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url)
        params!!.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, "店铺优惠券")
        mTencent!!.shareToQzone(activity, params, qqCallback)
    }

    // The QQ SDK delivers its share result here; forwarding it with `qqCallback` is what makes
    // `onComplete` run.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Tencent.onActivityResultData(requestCode, resultCode, data, qqCallback)
    }

    private var isShareCoupon = false
    // Reports the shared coupon with type "2", toasts the server's message text, and reloads the
    // list.
    private fun clockGroupGoods() {
        val map = HashMap<String, String>()
        map["couponId"] = couponId
        map["type"] = "2"
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/clockIn/clockInGoods", this, map, object : JsonCallback<BaseMessageBean>() {
            override fun onSuccess(response: Response<BaseMessageBean>) {
                ToastUtils.show(response.body().data)
                getList()
            }

        })
    }

    // Claims the coupon by the given id, then toasts the server's reply and refreshes the list the
    // same way as the clock-in.
    fun receiveCoupon(id: String) {
        val map = HashMap<String, String>()
        map["couponId"] = id
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/clockIn/receiveCoupon", this, map, object : JsonCallback<BaseMessageBean>() {
            override fun onSuccess(response: Response<BaseMessageBean>) {
                ToastUtils.show(response.body().data)
                getList()
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_share_coupon
    }

    // The returned invite code is passed on to `getShareUrl`, so the share link exists only after
    // both requests succeed.
    private fun getMineInfo() {
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/userCenter/getUserById", this, object : DialogCallback<ResponseBean<TokenBean>>(context) {
            override fun onSuccess(response: Response<ResponseBean<TokenBean>>) {
                getShareUrl(response.body().data.inviteCode)
            }
        })
    }

    private fun getShareUrl(code: String) {
        val map = HashMap<String, String>()
        map["inviteCode"] = code
        // The response's `data` string is stored as the link used by all four share targets.
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/public/getShareUrl", this, map, object : JsonCallback<BaseMessageBean>() {
            override fun onSuccess(response: Response<BaseMessageBean>) {
                url = response.body().data
            }
        })
    }
}
