/*
 * OkGo converter that reads a response body into T with Gson and turns an application-level error
 * code into an exception. convertResponse picks a parser from the declared type: a plain class, a
 * parameterised type or any other Type. For bodies wrapped in ResponseBean or BaseMessageBean, the
 * code is compared with SUCCESS_CODE, and a mismatch throws MyException. Its message is a small
 * JSON object with the code and msg, which JsonCallback.onError reads back. The Gson parse paths
 * close the response after reading.
 */
package com.sollevia.petshop.di;

import com.google.gson.stream.JsonReader;
import com.lzy.okgo.convert.Converter;
import com.sollevia.petshop.bean.net.BaseMessageBean;
import com.sollevia.petshop.bean.net.ResponseBean;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonConvert<T> implements Converter<T> {

    /**
     * Every wrapped response code is compared against this value. It is a non-final static that
     * defaults to 0, so until it is assigned only code 0 counts as success.
     */
    public static int SUCCESS_CODE;

    private Type type;
    private Class<T> clazz;

    public JsonConvert() {
    }

    public JsonConvert(Type type) {
        this.type = type;
    }

    public JsonConvert(Class<T> clazz) {
        this.clazz = clazz;
    }
    @Override
    public T convertResponse(Response response) throws Throwable {
        if(type == null){
            if(clazz == null){
                Type genType = getClass().getGenericSuperclass();
                type = ((ParameterizedType)genType).getActualTypeArguments()[0];
            }else{
                return parseClass(response, clazz);
            }
        }
        // Dispatch order: a ParameterizedType such as ResponseBean<Foo> goes to
        // parseParameterizedType, a raw Class to parseClass, and any other Type, such as a generic
        // array, to parseType.
        if(type instanceof ParameterizedType){
            return parseParameterizedType(response, (ParameterizedType) type);
        }else if(type instanceof Class){
            return parseClass(response, (Class<?>) type);
        }else{
            return parseType(response, type);
        }
    }
    /** 该方法是子线程处理，不能做ui相关的工作 */
    private T parseClass(Response response, Class<?> rawType) throws Exception {

        if (rawType == null) return null;

        ResponseBody body = response.body();
        if (body == null) return null;
        // The reader is created for every class, but the String, JSONObject and JSONArray branches
        // read the body with string() instead, so only the Gson branch below consumes it.
        JsonReader jsonReader = new JsonReader(body.charStream());

        if (rawType == String.class) {
            return (T)body.string();
        } else if (rawType == JSONObject.class) {
            return (T) new JSONObject(body.string());
        } else if (rawType == JSONArray.class) {
            return (T) new JSONArray(body.string());
        } else {
            T t = Convert.fromJson(jsonReader, rawType);
            response.close();

            if (t instanceof BaseMessageBean) {
                BaseMessageBean baseMessageBean = (BaseMessageBean) t;
                int code = baseMessageBean.getCode();
                if (code != SUCCESS_CODE) {
                    // For example, code 401 with msg bad becomes the message
                    // {"code":401,"msg":"bad"}, which MyException parses back into its error bean.
                    throw new MyException("{\"code\":" + code + ",\"msg\":" + "\"" + baseMessageBean.getMsg() + "\"}");
                }
                return t;

            } else if (t instanceof ResponseBean) {
                ResponseBean responseBean = (ResponseBean) t;
                int code = responseBean.getCode();
                if (code != SUCCESS_CODE) {
                    throw new MyException("{\"code\":" + code + ",\"msg\":" + "\"" + responseBean.getMsg() + "\"}");
                }
                return t;
            } else {
                return t;
            }
        }

    }

    /** 该方法是子线程处理，不能做ui相关的工作 */
    private T parseType(Response response, Type type) throws Exception {
        // Unlike the other parsers, this one never checks a code: the whole body is parsed as the
        // given type and returned as is.
        if (type == null) return null;
        ResponseBody body = response.body();
        if (body == null) return null;
        JsonReader jsonReader = new JsonReader(body.charStream());
        T t = Convert.fromJson(jsonReader, type);
        response.close();
        return t;
    }

    /** 该方法是子线程处理，不能做ui相关的工作 */
    private T parseParameterizedType(Response response, ParameterizedType type) throws Exception {
        if (type == null) return null;

        ResponseBody body = response.body();
        if (body == null) return null;

        JsonReader jsonReader = new JsonReader(body.charStream());

        Type rawType = type.getRawType();                     // 泛型的实际类型
        Type typeArgument = type.getActualTypeArguments()[0]; // 泛型的参数


        // Only ResponseBean<...> gets a code check on this path; other generic types such as
        // List<Foo> are returned unchecked.
        if (rawType != ResponseBean.class) {                 // 非ResponseBean包装,直接整体解析
            T t = Convert.fromJson(jsonReader, type);
            response.close();
            return t;
        } else {                                           // 有数据类型,需要解析最外层结构
            // ResponseBean<Void> is parsed through BaseMessageBean and converted with
            // toResponseBean(). Its code is not compared with SUCCESS_CODE, so a failing code
            // still reaches onSuccess.
            if (typeArgument == Void.class) {                // 无数据类型,不需要解析内部数据
                BaseMessageBean baseMessageBean = Convert.fromJson(jsonReader, BaseMessageBean.class);
                response.close();
                return (T) baseMessageBean.toResponseBean();
            } else {
                ResponseBean responseBean = Convert.fromJson(jsonReader, type);
                // The response is closed before the code check, so throwing MyException below does
                // not skip the close.
                response.close();
                int code = responseBean.getCode();
                String msg = responseBean.getMsg();
                if (code != SUCCESS_CODE) {
                    throw new MyException("{\"code\":" + code + ",\"msg\":" + "\"" + msg + "\"}");
                }
                return (T) responseBean;
            }
        }

    }
}
