/*
 * Static wrapper that sends every JSON parse and serialise call through one shared Gson instance,
 * which a nested holder class builds lazily. The JsonReader overload is the only one that handles
 * malformed input itself: it shows a short toast on the application context and then rethrows the
 * same exception, so callers still see the failure. The other overloads pass Gson's exceptions
 * straight through.
 */
package com.sollevia.petshop.di;

import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.sollevia.petshop.app.AppApplication;

import java.io.Reader;
import java.lang.reflect.Type;

public class Convert {
    private static Gson create() {
        return GsonHolder.gson;
    }

    public static <T> T fromJson(String json, Class<T> clazz) throws JsonIOException, JsonSyntaxException {
        return create().fromJson(json, clazz);
    }
    public static <T> T fromJson(String json, Type type) {
        return create().fromJson(json, type);
    }

    /**
     * JsonConvert parses response bodies through this overload, so a syntax error during a request
     * both shows the toast here and reaches the callback's error handling.
     */
    public static <T> T fromJson(JsonReader json, Type type) throws JsonIOException, JsonSyntaxException {

        try {
            return create().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            Toast.makeText(AppApplication.Companion.getInstance(), "数据转换异常", Toast.LENGTH_SHORT).show();
            throw e;
        }
    }


    public static <T> T fromJson(Reader json, Class<T> classOfT) throws JsonSyntaxException, JsonIOException {
        return create().fromJson(json, classOfT);
    }

    public static <T> T fromJson(Reader json, Type typeOfT) throws JsonIOException, JsonSyntaxException {
        return create().fromJson(json, typeOfT);
    }

    public static String toJson(Object o) {
        return create().toJson(o);
    }

    public static String toJson(Object o, Type type) {
        return create().toJson(o, type);
    }
    /**
     * Holder idiom: the JVM initialises this class, and so builds the Gson, only when create()
     * first touches it, and class initialisation runs once, so all callers share one instance.
     */
    private static class GsonHolder{
        private static Gson gson = new Gson();
    }
}
