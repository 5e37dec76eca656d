/*
 * Handles sign-in with phone number and password, and links to the agreement pages, registration,
 * password recovery and code-based login. The login button runs three checks in order: phone
 * format, non-blank password and ticked agreement. Only then does login post a JSON body and, on
 * success, store the returned tokens and replace this screen with MainActivity. The agreement
 * state is not kept in a field; it is read from whichever drawable image_choice shows, and the
 * protocol row toggles that drawable.
 */
package com.sollevia.petshop.view.activity.login

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.aries.ui.view.radius.RadiusEditText
import com.google.gson.Gson
import com.hjq.toast.ToastUtils
import com.jakewharton.rxbinding4.view.clicks
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.PreferencesManger
import com.sollevia.petshop.bean.TokenBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.view.activity.HtmlActivity
import com.sollevia.petshop.view.activity.MainActivity
import com.sollevia.petshop.view.activity.WebActivity
import com.sollevia.petshop.view.base.BaseActivity

class PwdLoginActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_login_pwd
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun getTitleContent(): String {
        return ""
    }

    override fun initView() {
        getTitleLayout().visibility = View.GONE
    }

    override fun initEvent() {
        addDisposable(findViewById<TextView>(R.id.text_protocol).rxClick().subscribe {
            startActivity(Intent(this@PwdLoginActivity, WebActivity::class.java).putExtra("type", 5))
        })
        addDisposable(findViewById<TextView>(R.id.text_protocol2).rxClick().subscribe {
            val intentA = Intent(this@PwdLoginActivity, HtmlActivity::class.java)
            intentA.putExtra("path","https://www.app-site.example/rules/privacy_policy.html")
            startActivity(intentA)
        })
        addDisposable(findViewById<TextView>(R.id.text_code_login).rxClick().subscribe {
            // Finishing swaps the code-login screen in for this one instead of stacking them, so
            // back does not return to the password form.
            startActivity(Intent(this@PwdLoginActivity, LoginActivity::class.java))
            finish()
        })
        addDisposable(findViewById<LinearLayout>(R.id.register_layout).rxClick().subscribe {
            startActivity(Intent(this@PwdLoginActivity, RegisterActivity::class.java))
        })
        // This screen is not finished here; ForgetPwdActivity stays above it and closes through
        // its own FORGET_PWD listener.
        addDisposable(findViewById<TextView>(R.id.text_forget).rxClick().subscribe {
            startActivity(Intent(this@PwdLoginActivity, ForgetPwdActivity::class.java))
        })
        addDisposable(
            findViewById<Button>(R.id.btn_login).rxClick().subscribe {
                if (!ComMethod.isMobileNO(findViewById<EditText>(R.id.edit_phone).text.toString())) {
                    ToastUtils.show("请输入正确的手机号")
                    return@subscribe
                }
                if (ComMethod.isBlank(findViewById<RadiusEditText>(R.id.edit_pwd).text.toString())) {
                    ToastUtils.show("请输入密码")
                    return@subscribe
                }
                // Consent is checked by comparing constant states: if image_choice still shows
                // icon_check, the unticked image, login is blocked with a toast. For example, a
                // valid phone and password with the box never tapped stop here; after one tap on
                // protocol_layout the image is icon_checked and login runs.
                if (findViewById<ImageView>(R.id.image_choice).drawable.current.constantState == ContextCompat.getDrawable(
                        this,
                        R.mipmap.icon_check
                    )!!.current.constantState
                ) {
                    ToastUtils.show("请先同意用户协议")
                    return@subscribe
                }
                login()
            }
        )
        // Each tap flips image_choice between icon_check and icon_checked, and this drawable is
        // the only consent record the login button reads. This handler uses RxBinding clicks()
        // directly rather than rxClick().
        addDisposable(findViewById<LinearLayout>(R.id.protocol_layout).clicks().subscribe {
            if (findViewById<ImageView>(R.id.image_choice).drawable.current.constantState == ContextCompat.getDrawable(
                    this,
                    R.mipmap.icon_check
                )!!.current.constantState
            ) {
                findViewById<ImageView>(R.id.image_choice).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.mipmap.icon_checked
                    )
                )
            } else {
                findViewById<ImageView>(R.id.image_choice).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.mipmap.icon_check
                    )
                )
            }
        })
    }

    private fun login() {
        val params = HashMap<String, String>()
        params["phone"] = findViewById<EditText>(R.id.edit_phone).text.toString()
        // The password is not sent as typed; the body carries the output of ComMethod.stringToMd5
        // for the entered text.
        params["password"] = ComMethod.stringToMd5(findViewById<RadiusEditText>(R.id.edit_pwd).text.toString())
        params["type"] = "1"
        // Gson serialises the params into a JSON string, which is posted as the request body.
        OkUtil.postRequest(
            "http://203.0.113.10:3303/api/user/login",
            this,
            Gson().toJson(params),
            object : DialogCallback<ResponseBean<TokenBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<TokenBean>>) {
                    // The response carries two tokens, jwtToken and rongToken, and both are saved
                    // before MainActivity starts; finish then removes the login screen so back
                    // does not return to it.
                    PreferencesManger.saveToken(response.body().data.jwtToken, response.body().data.rongToken)
                    startActivity(Intent(this@PwdLoginActivity, MainActivity::class.java))
                    finish()
                }
            }
        )
    }

    override fun getData() {
    }
}
