/*
 * A base activity that sets the subclass's layout and pushes each lifecycle callback into a
 * BehaviorSubject, so RxLifecycle transformers can end streams at the matching event. It also
 * keeps a CompositeDisposable that is cleared in onDestroy. It listens on the event bus key
 * ComNum.OUT_LOGIN. When the posted string is blank or equals this activity's class name, it shows
 * a dialog that cannot be cancelled and starts a one-second countdown through handler message 2.
 * Either the countdown reaching zero or a tap on the button clears the token and opens
 * LoginActivity in a fresh task. Subclasses supply getPersonLayoutId, and rxClick gives click
 * streams that are throttled and tied to the lifecycle.
 */
package com.sollevia.petshop.view.base

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.jakewharton.rxbinding4.view.clicks
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.app.PreferencesManger
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.view.activity.login.LoginActivity
import com.sollevia.petshop.view.custom.LoadingDialog
import com.trello.rxlifecycle4.LifecycleProvider
import com.trello.rxlifecycle4.LifecycleTransformer
import com.trello.rxlifecycle4.RxLifecycle
import com.trello.rxlifecycle4.android.ActivityEvent
import com.trello.rxlifecycle4.android.RxLifecycleAndroid

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.BehaviorSubject

import java.util.Objects
import java.util.concurrent.TimeUnit

/**
 * description Activity基类
 **/
abstract class BasePersonActivity : AppCompatActivity() , LifecycleProvider<ActivityEvent> {
    //CompositeDisposable在Rxjava中代表了disposable容器。主要功能是方便管理观察者和被观察者的事件管理。
    private var mCompositeDisposable: CompositeDisposable? = null

    /**
     * Holds the latest lifecycle event and replays it to each new subscriber; every lifecycle
     * override below feeds it, and bindToLifecycle and bindUntilEvent read it.
     */
    private val lifecycleSubject = BehaviorSubject.create<ActivityEvent>()
    private var mDialog: Dialog? = null
    var textTime: TextView? = null
    /**
     * Seconds left on the logout dialog; the OUT_LOGIN observer resets it to 5 and each message 2
     * lowers it by one.
     */
    private var countDown = 5
    // 登录失效弹窗的倒计时，归零后自动跳转登录页
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Message 2 is a one-second tick: starting from 5, ticks show 4, 3, 2 and 1, and
                // the fifth tick reaches 0, so it opens login instead of scheduling another tick.
                2 -> {
                    countDown--
                    if (countDown == 0) {
                        PreferencesManger.clearToken()
                        // NEW_TASK together with CLEAR_TASK removes every activity in the task,
                        // leaving login as the only screen.
                        startActivity(Intent(this@BasePersonActivity, LoginActivity::class.java).setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    } else {
                        // The next tick is scheduled on every non-zero count to keep the chain
                        // running; textTime has already been set by the observer that sent the
                        // first tick.
                        this.sendEmptyMessageDelayed(2, 1000)
                        textTime!!.text = "（" + countDown + "秒后自动返回）"
                    }
                }
            }
        }
    }
    protected abstract fun getPersonLayoutId(): Int
    override fun onCreate(savedInstanceState: Bundle?) {
        //设置Activity的生命周期之一onCreate
        super.onCreate(savedInstanceState)
        // 设置布局,让子类重写getPersonLayoutId()方法自定义布局
        setContentView(getPersonLayoutId())

        mDialog = LoadingDialog.createLoadingDialog(this@BasePersonActivity)
        lifecycleSubject.onNext(ActivityEvent.CREATE)
        mCompositeDisposable = CompositeDisposable()
        // The observer is bound to this activity as lifecycle owner. A blank payload reaches every
        // open subclass, while a class name reaches only that activity.
        LiveEventBus.get(ComNum.OUT_LOGIN, String::class.java).observe(this, Observer {
            if(it==this@BasePersonActivity::class.java.name||ComMethod.isBlank(it)){
                val dialog = Dialog(this, R.style.loading_dialog)
                val inflate = LayoutInflater.from(this).inflate(R.layout.dialog_out_login, null)

                // Kept in a field so handleMessage can update the countdown text.
                textTime = inflate.findViewById(R.id.textView)
                inflate.findViewById<View>(R.id.dialog_ok_btn).setOnClickListener {
                    PreferencesManger.clearToken()
                    startActivity(Intent(this, LoginActivity::class.java).setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    // Drops the pending tick so the countdown does not open login a second time.
                    handler.removeMessages(2)

                }
                // With both outside touch and back disabled, the dialog is left only through its
                // button or the countdown.
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(false)
                dialog.setContentView(inflate)
                // Restarts from 5 when the event arrives again.
                countDown = 5
                handler.sendEmptyMessageDelayed(2, 1000)
                // show() can throw when the activity window is no longer valid; the error is only
                // printed, and the countdown started above keeps running.
                try {
                    dialog.show()
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        })

    }


    /**
     * 像RxBinding的防抖动操作与RXJava的生命周期绑定
     * @param view
     * @return
     */
    fun rxClick(view: View):Observable<Unit> {
        // throttleFirst passes the first click and drops any others within the next second.
        // bindToLifecycle completes the stream at the closing event that matches the current one,
        // for example at PAUSE when subscribed after RESUME.
        return view.clicks()
                .compose(bindToLifecycle())
                .throttleFirst(1,TimeUnit.SECONDS)
    }
    /**
     * The extension compiles to the same JVM signature as rxClick(View), so it needs a distinct
     * JVM name.
     */
    @JvmName("rxClickSelf")
    fun View.rxClick(): Observable<Unit> = rxClick(this)
    /**
     * 添加disposable
     * @param mDisposable
     */
    fun addDisposable(mDisposable: Disposable) {
        // Recreates the container if onCreate has not set it up yet.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = CompositeDisposable()
        }
        mCompositeDisposable?.add(mDisposable)
    }
    /**
     * 清除CompositeDisposable添加过的所有请求
     */
    private fun clearDisposable() {
        // clear() disposes every added item but leaves the container usable, unlike dispose().
        mCompositeDisposable?.clear()
    }
    open fun showLoadingDialog(){

    }
    fun closeLoadingDialog(){

    }
    override fun onDestroy() {
        super.onDestroy()
        // Emitting DESTROY ends streams bound to it before the pending requests are cleared.
        lifecycleSubject.onNext(ActivityEvent.DESTROY)
        clearDisposable()
    }

    override fun lifecycle(): Observable<ActivityEvent> {
        // hide() lets callers observe events without being able to push their own into the
        // subject.
        return lifecycleSubject.hide()
    }

    override fun <T : Any?> bindUntilEvent(event: ActivityEvent): LifecycleTransformer<T> {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event)
    }

    override fun <T : Any?> bindToLifecycle(): LifecycleTransformer<T> {
        return RxLifecycleAndroid.bindActivity(lifecycleSubject)
    }
    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(ActivityEvent.START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(ActivityEvent.RESUME)
    }

    override fun onPause() {
        // PAUSE and STOP are emitted before calling super, so bound streams end before the
        // framework pauses or stops the activity.
        lifecycleSubject.onNext(ActivityEvent.PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP)
        super.onStop()
    }

    /**
     * 隐藏输入法
     */
    fun hideSoftInput() {
        // The focused view supplies the window token; with nothing focused there is nothing to
        // hide.
        if (currentFocus != null) {
            (Objects.requireNonNull(getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager).hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}
