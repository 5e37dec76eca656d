package com.sollevia.petshop.utils

import android.content.Context
import android.os.CountDownTimer
import android.os.SystemClock
import android.widget.TextView

/**
 * The 60 s wait between two SMS code requests, kept per SMS type while the application lives, so
 * a screen opened during the wait shows the rest of it.
 */
object SmsTimeUtils {
    private const val WAIT = 60_000L
    private val sentAt = HashMap<Int, Long>()
    private var type = 0
    // The application the waits belong to; null until the first countdown after a send claims them
    private var owner: Context? = null

    /**
     * isCheck true: is a wait for this type still running? isCheck false: a code was just sent,
     * the wait starts now.
     */
    fun check(type: Int, isCheck: Boolean): Boolean {
        this.type = type
        if (!isCheck) {
            sentAt[type] = SystemClock.elapsedRealtime()
            owner = null
            return true
        }
        val at = sentAt[type] ?: return false
        return SystemClock.elapsedRealtime() - at < WAIT
    }

    /** Disables the button and counts the rest of the wait of the last checked type on it. */
    fun startCountdown(textView: TextView) {
        val app = textView.context.applicationContext
        if (owner == null) owner = app
        if (owner !== app) { // waits left by an earlier application instance do not count
            sentAt.clear()
            owner = app
            return
        }
        val left = WAIT - (SystemClock.elapsedRealtime() - (sentAt[type] ?: return))
        if (left <= 0) return
        val text = textView.text
        textView.isEnabled = false
        object : CountDownTimer(left, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                textView.text = "${(millisUntilFinished + 999) / 1000}s后重新获取"
            }

            override fun onFinish() {
                textView.text = text
                textView.isEnabled = true
            }
        }.start()
    }
}
