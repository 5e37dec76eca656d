/*
 * Static wrapper around one private preferences file named "PetShop". Either init or the
 * constructor must run first to set the shared field; any other method called before that throws
 * NullPointerException. Writes go through apply, so they are visible in memory at once but reach
 * disk in the background.
 */
package com.sollevia.petshop.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManger {

    private static final String PREFERENCES_NAME = "PetShop";

    private static SharedPreferences mSharedPreferences;

    public static void init(Context mContext) {
        mSharedPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The store method is chosen by the value's runtime type. A null or unsupported type, such as
     * a Double, writes nothing, although apply still runs.
     */
    public static void saveValue(String key, Object value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        editor.apply();
    }

    /**
     * The read type follows the default's type; with a null or unsupported default it reads a
     * string and returns "" when the key is missing. Reading a key that was stored as another type
     * throws ClassCastException.
     */
    public static Object getValue(String key, Object defValue) {
        if (defValue instanceof Boolean) {
            return mSharedPreferences.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return mSharedPreferences.getInt(key, (Integer) defValue);
        } else if (defValue instanceof String) {
            return mSharedPreferences.getString(key, (String) defValue);
        } else if (defValue instanceof Float) {
            return mSharedPreferences.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return mSharedPreferences.getLong(key, (Long) defValue);
        } else {
            return mSharedPreferences.getString(key, "");
        }
    }

    public PreferencesManger(Application application) {
        mSharedPreferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The token is trimmed, so a null token throws NullPointerException before anything is
     * written; rongToken is stored as it is. Both values go into one editor, so they are applied
     * together.
     */
    public static void saveToken(String token,String rongToken){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(DbConstants.TOKEN_KEY,token.trim());
        editor.putString(DbConstants.RONG_TOKEN,rongToken);
        editor.apply();
    }

    /**
     * Writes empty strings rather than removing the keys, so getToken returns "" both after a
     * logout and when no token was ever saved.
     */
    public static void clearToken(){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(DbConstants.TOKEN_KEY,"");
        editor.putString(DbConstants.RONG_TOKEN,"");
        editor.apply();
    }

    public static String getToken(){
       return mSharedPreferences.getString(DbConstants.TOKEN_KEY,"");
    }

}
