package com.sollevia.petshop.bean.net;

/**
 * Server envelope {code, msg, data, sysTime} with a typed data.
 */
public class ResponseBean<T> {

    int code;
    String msg;
    T data;
    long sysTime;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public long getSysTime() {
        return sysTime;
    }
}
