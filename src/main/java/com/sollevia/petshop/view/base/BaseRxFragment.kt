/*
 * Ties a fragment's Rx streams to its lifecycle. Each callback pushes its FragmentEvent into one
 * subject, and lifecycle(), bindUntilEvent and bindToLifecycle all read that subject. Opening
 * events go out after the superclass call and closing events before it, so subscribers see each
 * event while the fragment is still in that state.
 */
package com.sollevia.petshop.view.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jakewharton.rxbinding4.view.clicks
import com.lzy.okgo.OkGo
import com.trello.rxlifecycle4.LifecycleProvider
import com.trello.rxlifecycle4.LifecycleTransformer
import com.trello.rxlifecycle4.RxLifecycle
import com.trello.rxlifecycle4.android.FragmentEvent
import com.trello.rxlifecycle4.android.RxLifecycleAndroid
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * Fragment base: inflates getLayoutId(), then runs initView() and initEvent() once the view
 * exists; click streams and subscriptions end with the fragment's lifecycle, and the requests it
 * sent (tagged with it) end with its view.
 */
abstract class BaseRxFragment : Fragment(), LifecycleProvider<FragmentEvent> {

    /**
     * A BehaviorSubject replays the latest event to each new subscriber, so a stream bound partway
     * through the lifecycle still knows which closing event to wait for.
     */
    private val lifecycleSubject = BehaviorSubject.create<FragmentEvent>()
    /**
     * Cleared rather than disposed in onDestroyView, so it can take new disposables when the view
     * is created again, for example from the back stack.
     */
    private val mCompositeDisposable = CompositeDisposable()

    protected abstract fun getLayoutId(): Int
    protected abstract fun initView()
    protected abstract fun initEvent()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        lifecycleSubject.onNext(FragmentEvent.ATTACH)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(FragmentEvent.CREATE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW)
        // initView runs before initEvent, so the event wiring can rely on the views set up in
        // initView.
        initView()
        initEvent()
    }

    /** Debounced clicks (one per second), ending with the view. */
    fun rxClick(view: View): Observable<Unit> =
        view.clicks().compose(bindToLifecycle()).throttleFirst(1, TimeUnit.SECONDS)

    fun addDisposable(mDisposable: Disposable) {
        mCompositeDisposable.add(mDisposable)
    }

    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(FragmentEvent.START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(FragmentEvent.RESUME)
    }

    override fun onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP)
        super.onStop()
    }

    override fun onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW)
        // Disposes every subscription added through addDisposable at view teardown, since the
        // fragment instance can outlive its view and callbacks would otherwise reach views that
        // are gone.
        mCompositeDisposable.clear()
        // Cancels pending OkGo requests tagged with this fragment, so no answer arrives after the
        // view is destroyed.
        OkGo.getInstance().cancelTag(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY)
        super.onDestroy()
    }

    override fun onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH)
        super.onDetach()
    }

    /**
     * hide() hands out the stream without exposing the subject, so callers cannot push events into
     * it.
     */
    override fun lifecycle(): Observable<FragmentEvent> = lifecycleSubject.hide()

    override fun <T : Any?> bindUntilEvent(event: FragmentEvent): LifecycleTransformer<T> =
        RxLifecycle.bindUntilEvent(lifecycleSubject, event)

    override fun <T : Any?> bindToLifecycle(): LifecycleTransformer<T> =
        RxLifecycleAndroid.bindFragment(lifecycleSubject)
}
