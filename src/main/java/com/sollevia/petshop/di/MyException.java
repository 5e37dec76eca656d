/*
 * IllegalStateException whose message must be a JSON object; the constructor parses it with a
 * fresh Gson into a BaseMessageBean, which getErrorBean exposes for code and msg checks.
 */
package com.sollevia.petshop.di;

import com.google.gson.Gson;
import com.sollevia.petshop.bean.net.BaseMessageBean;

public class MyException extends IllegalStateException {

    private BaseMessageBean errorBean;

    public MyException(String s) {
        super(s);
        Gson gson = new Gson();
        errorBean = gson.fromJson(s,BaseMessageBean.class);
    }

    public BaseMessageBean getErrorBean() {
        return errorBean;
    }
}
