// Stand-in for OkGo's entry point (com.lzy.okgo.OkGo): holds the OkHttpClient that every request runs on, and
// cancels requests by tag.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private Application context;
    private OkHttpClient okHttpClient = new OkHttpClient();
    /** Calls sent whose answer has not yet been handed to their callback (Request adds and removes them). */
    public final Set<Call> pending = ConcurrentHashMap.newKeySet();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
    }

    public void setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** Cancels the calls sent with this tag: they deliver no answer, not even onFinish. Main thread. */
    public void cancelTag(Object tag) {
        for (Call call : pending) {
            if (tag.equals(call.request().tag()) && pending.remove(call)) {
                call.cancel();
            }
        }
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}
