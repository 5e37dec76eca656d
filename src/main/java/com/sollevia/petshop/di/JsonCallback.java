/*
 * Base OkGo callback that turns an HTTP response into T by delegating to JsonConvert, and reports
 * failures to the user as toasts. The target type comes from a constructor argument or, when none
 * is given, from the generic argument of the concrete or anonymous subclass. onError sorts the
 * failure by exception class: timeouts and socket errors get fixed messages, a MyException shows
 * the server's message, and anything else shows a generic message with the HTTP status code.
 */
package com.sollevia.petshop.di;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;
import com.sollevia.petshop.app.AppApplication;
import com.sollevia.petshop.app.ComNum;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import okhttp3.Response;

public abstract class JsonCallback<T> extends AbsCallback<T> {

    private Class<T> clazz;
    private Type type;

    public JsonCallback() {
    }

    public JsonCallback(Type type) {
        this.type = type;
    }

    public JsonCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        if(type == null){
            if(clazz == null){
                // With neither constructor argument, the type is read from the subclass's generic
                // superclass. For example, new DialogCallback<Foo>(ctx){} yields Foo, and the
                // result is cached in type for later calls. The subclass must be parameterised, or
                // the cast fails.
                Type genType = getClass().getGenericSuperclass();
                type = ((ParameterizedType) genType).getActualTypeArguments()[0];
            }else{
                // A class argument goes straight to JsonConvert's class path and leaves type
                // untouched.
                return new JsonConvert<T>(clazz).convertResponse(response);
            }
        }
        return new JsonConvert<T>(type).convertResponse(response);
    }

    @Override
    public void onError(com.lzy.okgo.model.Response<T> response) {
        super.onError(response);


        int statusCode = response.code();
        // A 404 is only logged here and still falls through to the toast branches below.
        if (statusCode == 404) {
            Log.d("Tag","404 当前链接不存在");
        }


        if (response.getException() instanceof SocketTimeoutException) {
            Toast.makeText(AppApplication.Companion.getInstance(), "请求超时", Toast.LENGTH_SHORT).show();
            Log.d("JsonCallback","请求超时");

        } else if (response.getException() instanceof SocketException) {
            Toast.makeText(AppApplication.Companion.getInstance(), "服务器异常", Toast.LENGTH_SHORT).show();
            Log.d("JsonCallback","服务器异常");
        } else if (response.getException() instanceof MyException) {

            // The server message is shown only when it is non-empty and not the literal text
            // "null", which is what JsonConvert puts in the message when msg was null.
            if (!TextUtils.isEmpty(((MyException) response.getException()).getErrorBean().getMsg())
                    && !"null".equals(((MyException) response.getException()).getErrorBean().getMsg())) {
                Toast.makeText(AppApplication.Companion.getInstance(), ((MyException) response.getException()).getErrorBean().getMsg(), Toast.LENGTH_SHORT).show();
            }

            // Code 700 is posted on the event bus key OUT_LOGIN with an empty payload, so observers
            // elsewhere can react.
            if(((MyException)response.getException()).getErrorBean().getCode()==700){
                LiveEventBus.get(ComNum.OUT_LOGIN).post("");
            }
        } else {
            // Any other failure, including parse errors, shows the generic server message with the
            // status code appended. For example, a 500 response shows that message followed by
            // 500.
            Toast.makeText(AppApplication.Companion.getInstance(), "服务器异常"+statusCode, Toast.LENGTH_SHORT).show();
        }
    }
}
