/*
 * Carries the WeChat pay parameters inside the typed ResponseBean envelope, so getData returns a
 * DataBean. The fields have no setters or constructor, so only reflection, such as a JSON parser,
 * can fill them.
 */
package com.sollevia.petshop.bean;

import com.sollevia.petshop.bean.net.ResponseBean;

/**
 * WeChat pay answer: the ResponseBean envelope with the pay request's parameters.
 */
public class WxPayParams extends ResponseBean<WxPayParams.DataBean> {

    /**
     * Each getter returns its field as stored; a field that was never set stays null.
     */
    public static class DataBean {
        private String appid;
        private String partnerId;
        private String prepayId;
        private String nonceStr;
        private String timeStamp;
        private String packageStr;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getPackageStr() {
            return packageStr;
        }

        public String getSign() {
            return sign;
        }
    }
}
