/*
 * Lets the user view and edit a nickname and an introduction, then sends them to the server. The
 * two fields start with the "sign" and "name" extras from the launching intent. The title-bar
 * right button toggles isEdit: entering edit mode enables the fields, and leaving it disables them
 * and calls updateUserInfo. A successful save shows the server's message, posts on the
 * REFRESH_MINE bus and closes the screen.
 */
package com.sollevia.petshop.view.activity.mine.setup

import android.graphics.Color
import android.widget.EditText
import android.widget.TextView

import com.google.gson.Gson
import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.base.BaseActivity

class UserInfoActivity : BaseActivity() {

    /**
     * True while the fields are editable and the right button is labelled to save. It starts
     * false, so the screen opens read-only.
     */
    var isEdit = false

    override fun getData() {

    }

    override fun initView() {
        findViewById<EditText>(R.id.et_intro).setText(intent.getStringExtra("sign"))
        findViewById<EditText>(R.id.et_nickname).setText(intent.getStringExtra("name"))
        findViewById<TextView>(R.id.title_right).setTextColor(Color.parseColor("#cc222222"))
        // Applies whatever isEdit holds when initView runs. The same label and enabled settings
        // are repeated in the click handler, so a change to one branch must be made in both
        // places.
        if (isEdit) {
            findViewById<TextView>(R.id.title_right).text = "保存"
            findViewById<EditText>(R.id.et_nickname).isEnabled = true
            findViewById<EditText>(R.id.et_intro).isEnabled = true
        } else {
            findViewById<TextView>(R.id.title_right).text = "编辑"
            findViewById<EditText>(R.id.et_nickname).isEnabled = false
            findViewById<EditText>(R.id.et_intro).isEnabled = false
        }
    }

    override fun initEvent() {
        // Toggles edit mode; leaving edit mode saves the changes
        addDisposable(rxClick(findViewById<TextView>(R.id.title_right)).subscribe {
            // Flipping the flag before branching means the else branch runs on the second, fourth
            // and later clicks, when edit mode ends.
            isEdit = !isEdit
            if (isEdit) {
                findViewById<TextView>(R.id.title_right).text = "保存"
                findViewById<EditText>(R.id.et_nickname).isEnabled = true
                findViewById<EditText>(R.id.et_intro).isEnabled = true
            } else {
                findViewById<TextView>(R.id.title_right).text = "编辑"
                findViewById<EditText>(R.id.et_nickname).isEnabled = false
                findViewById<EditText>(R.id.et_intro).isEnabled = false
                updateUserInfo()
            }
        })
    }

    /**
     * Reads both fields when edit mode ends and serialises them with Gson, e.g. intro "hi" and
     * nickname "Tom" give a JSON object with introduction "hi" and name "Tom".
     */
    private fun updateUserInfo() {
        val httpParams = HashMap<String, String>()
        httpParams["introduction"] = findViewById<EditText>(R.id.et_intro).text.toString()
        httpParams["name"] = findViewById<EditText>(R.id.et_nickname).text.toString()
        OkUtil.postHeaderRequest("http://203.0.113.10:3303/api/userCenter/updateUserInfo", this, Gson().toJson(httpParams), object : DialogCallback<BaseMessageBean>(this) {
            override fun onSuccess(response: Response<BaseMessageBean>) {
                ToastUtils.show(response.body().msg)
                // Posts an empty string on REFRESH_MINE so that observers of that key can reload.
                // In this code the activity closes only after a successful response.
                LiveEventBus.get<Any>(ComNum.REFRESH_MINE).post("")
                finish()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_info
    }

    override fun getTitleContent(): String {
        return "个人信息"
    }

    override fun getReturnData(): Boolean {
        return true
    }
}
