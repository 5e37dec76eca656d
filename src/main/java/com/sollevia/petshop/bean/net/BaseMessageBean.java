package com.sollevia.petshop.bean.net;

/**
 * Server envelope {code, msg, data} whose data is a plain string.
 */
public class BaseMessageBean {

    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    /** The same envelope without data, for ResponseBean<Void>. */
    public ResponseBean<Void> toResponseBean() {
        ResponseBean<Void> bean = new ResponseBean<>();
        bean.code = code;
        bean.msg = msg;
        return bean;
    }
}
