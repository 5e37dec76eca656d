/*
 * Key names under which values are stored in the app's preferences file. PreferencesManger saves,
 * clears and reads the login token under TOKEN_KEY and a second token under RONG_TOKEN.
 */
package com.sollevia.petshop.app;

public class DbConstants {

    public static final String TOKEN_KEY = "token";
    public static final String RONG_TOKEN = "rongtoken";

    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String LOCATION_NAME = "location_name";
    public static final String LOCATION_CITY = "location_city";
    public static final String LOCATION_PROVINCE = "location_province";

}
