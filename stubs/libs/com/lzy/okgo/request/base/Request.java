// Stand-in for OkGo's request builder base (com.lzy.okgo.request.base.Request): builds the OkHttp call and runs the callback.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Object tag;

    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(Map<String, String> params) {
        this.params.putAll(params);
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        this.headers.putAll(headers.toMap());
        return (R) this;
    }

    /** Method, URL and body; execute adds headers and tag. */
    protected abstract okhttp3.Request.Builder newBuilder();

    /**
     * onStart here; convertResponse on OkHttp's dispatcher thread; onSuccess or onError, then
     * onFinish, on the main thread, unless cancelled. A non-2xx status is an error without conversion.
     */
    public void execute(Callback<T> callback) {
        okhttp3.Request.Builder builder = newBuilder().tag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        callback.onStart(this);
        Call sent = OkGo.getInstance().getOkHttpClient().newCall(builder.build());
        OkGo.getInstance().pending.add(sent);
        sent.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, callback, new Response<>(-1, null, e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                int code = response.code();
                try {
                    if (!response.isSuccessful()) {
                        deliver(call, callback, new Response<>(code, null, new IOException("HTTP " + code)));
                        return;
                    }
                    deliver(call, callback, new Response<>(code, callback.convertResponse(response), null));
                } catch (Throwable t) {
                    deliver(call, callback, new Response<>(code, null, t));
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Hands the answer over unless the call was cancelled (OkGo.cancelTag) before it got there. */
    private static <T> void deliver(Call call, Callback<T> callback, Response<T> response) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!OkGo.getInstance().pending.remove(call)) {
                return;
            }
            if (response.getException() == null) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
            callback.onFinish();
        });
    }
}
