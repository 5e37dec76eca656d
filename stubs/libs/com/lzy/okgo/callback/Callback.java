// Stand-in for OkGo's request callback (com.lzy.okgo.callback.Callback).
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> extends Converter<T> {
    /** Caller's thread, before the call is sent. */
    void onStart(Request<T, ? extends Request> request);

    /** Main thread. */
    void onSuccess(Response<T> response);

    /** Main thread; the cause is in response.getException(). */
    void onError(Response<T> response);

    /** Main thread, after onSuccess or onError. */
    void onFinish();
}
