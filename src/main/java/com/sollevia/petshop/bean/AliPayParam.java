package com.sollevia.petshop.bean;

import com.sollevia.petshop.bean.net.BaseMessageBean;

/**
 * Alipay order string answer: the BaseMessageBean envelope, data being the order string.
 */
public class AliPayParam extends BaseMessageBean {
}
