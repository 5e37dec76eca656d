/*
 * Static shortcuts that build OkGo GET and POST requests and hand them to a JsonCallback, which
 * parses the response and reports errors. Each method sets a tag, then may add a token header and
 * either form parameters or a JSON body. The Header variants read the token from PreferencesManger
 * at call time, and one getRequest overload takes the token as an argument. The rest send no token
 * header.
 */
package com.sollevia.petshop.di;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;
import com.sollevia.petshop.app.PreferencesManger;

import java.util.Map;

public class OkUtil {

    public static<T> void getRequest(String url, Object tag, String token, Map<String,String> params, JsonCallback<T> callback){
        HttpHeaders headers=new HttpHeaders();
        // The caller's token is sent under the header name token, with no null or empty check
        // here.
        headers.put("token",token);

        // The tag lets callers cancel every request that shares it through OkGo, for example when
        // a screen closes.
        OkGo.<T>get(url)//
                .tag(tag)//
                .params(params)//
                .headers(headers)//
                .execute(callback);//
    }
    public static<T> void getRequest(String url, Object tag, Map<String,String> params, JsonCallback<T> callback){

        OkGo.<T>get(url)//
                .tag(tag)//
                .params(params)//
                .execute(callback);//
    }
    public static<T> void getRequest(String url, Object tag, JsonCallback<T> callback){

        OkGo.<T>get(url)//
                .tag(tag)//
                .execute(callback);//
    }
    public static<T> void getHeaderRequest(String url, Object tag, Map<String,String> params, JsonCallback<T> callback){
        HttpHeaders headers=new HttpHeaders();
        // The token is read from PreferencesManger on each call, so a newly stored token is used
        // by the next request.
        headers.put("token", PreferencesManger.getToken());

        OkGo.<T>get(url)//
                .tag(tag)//
                .headers(headers)//
                .params(params)//
                .execute(callback);//
    }
    public static<T> void getHeaderRequest(String url, Object tag, JsonCallback<T> callback){
        HttpHeaders headers=new HttpHeaders();
        headers.put("token", PreferencesManger.getToken());

        OkGo.<T>get(url)//
                .tag(tag)//
                .headers(headers)//
                .execute(callback);//
    }

    /**
     * With OkGo, POST params are sent as form fields in the request body.
     */
    public static<T> void postRequest(String url, Object tag, Map<String,String> params, JsonCallback<T> callback){

        OkGo.<T>post(url)//
                .tag(tag)//
                .params(params)//
                .execute(callback);//
    }
    public static<T> void postHeaderRequest(String url, Object tag, Map<String,String> params, JsonCallback<T> callback){
        HttpHeaders headers=new HttpHeaders();
        headers.put("token", PreferencesManger.getToken());

        OkGo.<T>post(url)//
                .tag(tag)//
                .headers(headers)//
                .params(params)//
                .execute(callback);//
    }
    /**
     * Token-only POST with no form fields or body.
     */
    public static<T> void postHeaderRequest(String url, Object tag, JsonCallback<T> callback){
        HttpHeaders headers=new HttpHeaders();
        headers.put("token", PreferencesManger.getToken());

        OkGo.<T>post(url)//
                .tag(tag)//
                .headers(headers)//
                .execute(callback);//
    }
    /**
     * upJson sends the string as a JSON request body instead of form fields, and the string is not
     * validated here.
     */
    public static<T> void postRequest(String url, Object tag, String jsonString, JsonCallback<T> callback){

        OkGo.<T>post(url)//
                .tag(tag)//
                .upJson(jsonString)
                .execute(callback);//
    }
    /**
     * Same as the JSON postRequest, plus the stored token header.
     */
    public static<T> void postHeaderRequest(String url, Object tag, String jsonString, JsonCallback<T> callback){
        HttpHeaders headers=new HttpHeaders();
        headers.put("token", PreferencesManger.getToken());

        OkGo.<T>post(url)//
                .tag(tag)//
                .headers(headers)
                .upJson(jsonString)
                .execute(callback);//
    }
}
