/*
 * Holds app-wide constants: an object storage endpoint with its key id and secret, app ids and a
 * secret under WX and QQ prefixes, a set of numeric string codes, one non-numeric key and one int.
 * Every field is a compile-time constant, so Java copies these values into each class that uses
 * them, and those classes must be rebuilt after a value changes here.
 */
package com.sollevia.petshop.app;

public class ComNum {

    public static final String OSS_ENDPOINT = "http://oss-cn-beijing.aliyuncs.com";
    public static final String OSS_ACCESS_KEY_ID = "YOUR_OSS_ACCESS_KEY_ID";
    public static final String OSS_ACCESS_KEY_SECRET = "YOUR_OSS_ACCESS_KEY_SECRET";

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * The codes from 700 to 718 are all distinct, so comparing them with equals tells any two
     * apart. A new code needs a value that is not already taken; OUT_LOGIN holds 700, below the
     * rest.
     */
    public static final String FORGET_PWD = "701";
    public static final String LOCATION_SUCCESS = "702";
    public static final String REFRESH_ADDRESS = "703";
    public static final String REFRESH_MINE = "704";
    public static final String REFRESH_VIDEO = "705";
    public static final String REFRESH_ARTICLE = "706";
    public static final String CREATE_ORDER = "707";
    public static final String GO_SHOPPING_CAR= "708";
    public static final String REFRESH_ORDER_LIST= "709";
    public static final String WX_PAY_SUCCESS= "710";
    public static final String APPLY_PAY_SUCCESS= "711";
    public static final String WX_LOGIN_SUCCESS= "712";
    public static final String WX_SHARE_SUCCESS= "713";
    public static final String ADD_CAR= "714";
    public static final String UPDATE_SHOPPING_CAR= "715";
    public static final String ORDER_PAY_SUCCESS= "716";
    public static final String COLLECT_GOODS= "717";
    public static final String COLLECT_STORE= "718";
    public static final String OUT_LOGIN= "700";
    /**
     * This value is a word rather than a number, so it cannot collide with the numeric codes
     * above.
     */
    public static final String DOWNLOAD_VERSION = "downloadVersion";

    public static final int TAB_HOST_WIDTH = 5;
}
