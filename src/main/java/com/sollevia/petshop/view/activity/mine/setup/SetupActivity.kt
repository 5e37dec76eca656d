/*
 * Settings screen that shows the current cache size and version name, then wires each option to a
 * throttled click stream through rxClick and addDisposable. Clearing the cache, opening the about
 * and privacy pages, and opening feedback act directly. Logout and install-update first ask for
 * confirmation in a yes/no dialog. Logout clears the stored token, logs out of RongIM and restarts
 * LoginActivity in a fresh task. The version check first requests storage write permission, then
 * asks the server for the latest version and compares it with the installed version code before
 * offering the download.
 */
package com.sollevia.petshop.view.activity.mine.setup

import android.content.Intent
import android.os.Handler
import android.os.Message

import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.app.PreferencesManger
import com.sollevia.petshop.bean.VersionBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.utils.DataCleanManager
import com.sollevia.petshop.view.activity.HtmlActivity
import com.sollevia.petshop.view.activity.WebActivity
import com.sollevia.petshop.view.activity.login.LoginActivity
import com.sollevia.petshop.view.base.BaseActivity
import com.sollevia.petshop.view.custom.DialogYesOrNoCallBack
import com.yanzhenjie.permission.AndPermission

import io.rong.imkit.RongIM
import kotlinx.android.synthetic.main.activity_setup.*

import java.util.HashMap

class SetupActivity : BaseActivity() {

    companion object {
        private const val CLEAR_CACHE = 0X01
    }


    override fun getTitleContent(): String {
        return "设置"
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setup
    }

    override fun getData() {

    }

    override fun initView() {
        // If measuring the cache size throws, the label keeps its layout default.
        try {
            tv_cache_size.text = DataCleanManager.getTotalCacheSize(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The version name gets a "V" prefix, so "1.2.0" is shown as "V1.2.0".
        text_version.text = "V" + ComMethod.getVersionName(this)
    }

    override fun initEvent() {
        addDisposable(rxClick(layout_clear_cache).subscribe {
            val message = Message()
            try {
                DataCleanManager.clearAllCache(applicationContext)
                message.what = CLEAR_CACHE
            } catch (e: Exception) {
                e.printStackTrace();
            }
            ToastUtils.show("清除成功")
            // After 500 ms the label is set to a fixed zero value instead of being measured again.
            Handler().postDelayed(Runnable {
                tv_cache_size.text = "0.0KB"
            }, 500)
        })
        addDisposable(rxClick(tv_about).subscribe {
            startActivity(Intent(this, WebActivity::class.java)
                .putExtra("type", 4))
        })
        addDisposable(rxClick(tv_xieyi).subscribe {
            startActivity(Intent(this, HtmlActivity::class.java)
                .putExtra("path", "https://shop.example/rules/privacy_policy.html"))

        })
        addDisposable(rxClick(tv_feedback).subscribe {
            startActivity(Intent(this, FeedbackActivity::class.java))
        })
        addDisposable(rxClick(tv_logout).subscribe {
            ComMethod.openYesOrNoDialog(this, "是否退出登录？", "取消", "确定", object :
                DialogYesOrNoCallBack {
                override fun onRightClick() {
                    PreferencesManger.clearToken()
                    RongIM.getInstance().logout()
                    val intent = Intent(this@SetupActivity, LoginActivity::class.java)
                    // NEW_TASK together with CLEAR_TASK drops the existing back stack, so pressing
                    // back on the login screen cannot return to settings.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }

                override fun onLeftClick() {

                }

            })

        })
        addDisposable(rxClick(tv_version_update).subscribe {
            // The version request is sent only if storage write permission is granted; on denial a
            // toast is shown and no request is made.
            AndPermission.with(this)
                .runtime()
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .onGranted {
                    getVersion()
                }
                .onDenied {
                    ToastUtils.show("请授予相关权限")
                }
                .start()
        })

    }

    fun getVersion() {
        val params: MutableMap<String, String> = HashMap()
        params["type"] = "1"
        OkUtil.postHeaderRequest("http://203.0.113.10:3303/api/public/getVersion",
            this, params, object : DialogCallback<ResponseBean<VersionBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<VersionBean>>) {
                    // A response with null data shows nothing at all.
                    if (response.body().data != null) {
                        try {
                            // The server version string is parsed as an integer and compared with
                            // the local version code. For example, "12" against a local 11 opens
                            // the install dialog, and "12" against 12 shows the up-to-date toast.
                            // A non-integer value such as "1.2" throws NumberFormatException,
                            // which is caught below, so nothing is shown.
                            if (response.body().data.version.toInt() > ComMethod.getVersionCode(this@SetupActivity)) {
                                ComMethod.openYesOrNoDialog(this@SetupActivity, "发现新版本，是否安装？", "取消", "确定", object :
                                    DialogYesOrNoCallBack {
                                    override fun onRightClick() {
                                        // The download URL is published on the
                                        // ComNum.DOWNLOAD_VERSION event channel; this screen does
                                        // not download anything itself.
                                        LiveEventBus.get<Any>(ComNum.DOWNLOAD_VERSION).post(response.body().data.url)
                                    }

                                    override fun onLeftClick() {

                                    }

                                })

                            } else {
                                ToastUtils.show("当前已是最新版本")
                            }
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()

                        }
                    }
                }
            }
        )
    }
}
