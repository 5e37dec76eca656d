/*
 * Shows a one-second splash screen, then opens the main screen when a stored token is present, or
 * the login screen otherwise. The choice is made in onCreate and posted as a delayed message to
 * mHandler. handleMessage dispatches on the message code to goMain or goLogin, and each finishes
 * the splash. onDestroy drops pending messages, so leaving early launches nothing.
 */
package com.sollevia.petshop.view.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.sollevia.petshop.R
import com.sollevia.petshop.app.PreferencesManger
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.view.activity.login.LoginActivity

class SplashActivity : AppCompatActivity() {

    /**
     * Delay in milliseconds, so 1000 means one second.
     */
    private val time : Int = 1000
    /**
     * Message codes matched in handleMessage.
     */
    private val goLogin: Int = 100
    private val goMain: Int = 101
    var mHandler: Handler = object : Handler() {
        /*
         * (non-Javadoc)
         *
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                goMain -> {
                    goMain()
                }
                goLogin -> {
                    goLogin()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarColor(R.color.white)
        immersionBar.statusBarDarkFont(true)
        immersionBar.init()
        immersionBar.init()
        // A blank stored token, as judged by ComMethod.isBlank, routes to login, and any other
        // token routes to the main screen.
        if (ComMethod.isBlank(PreferencesManger.getToken())) {
            mHandler.sendEmptyMessageDelayed(goLogin, time.toLong())
        } else {
            mHandler.sendEmptyMessageDelayed(goMain, time.toLong())
        }
    }


    /**
     * finish removes the splash from the back stack, so back does not return here.
     */
    private fun goMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun goLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    /**
     * Passing null removes every pending callback and message, so a delayed navigation cannot fire
     * after the activity is gone.
     */
    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }


}
