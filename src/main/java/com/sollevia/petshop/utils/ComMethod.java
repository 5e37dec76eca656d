package com.sollevia.petshop.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.sollevia.petshop.view.custom.DialogYesOrNoCallBack;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Common helpers: input checks, MD5, date and countdown texts, app and device facts, a yes/no
 * dialog. Times are epoch milliseconds in the device's time zone.
 */
public class ComMethod {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** Null, empty or only whitespace. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** An 11-digit mainland mobile number: 1, then 3-9, then 9 digits. */
    public static boolean isMobileNO(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /** Lower-case hex MD5 of the UTF-8 bytes, 32 characters. */
    public static String stringToMd5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Two-button dialog: left button calls onLeftClick, right button onRightClick. */
    public static void openYesOrNoDialog(Context context, String msg, String left, String right,
                                         DialogYesOrNoCallBack callBack) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setNegativeButton(left, (d, w) -> callBack.onLeftClick())
                .setPositiveButton(right, (d, w) -> callBack.onRightClick())
                .show();
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /** yyyy.MM.dd */
    public static String int2Date(long time) {
        return format("yyyy.MM.dd", time);
    }

    /** yyyy-MM-dd */
    public static String int2ymdDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    /** yyyy-MM-dd HH:mm */
    public static String int2ymdhmDate(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /** MM-dd HH:mm */
    public static String int2mdhmDate(long time) {
        return format("MM-dd HH:mm", time);
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String int2DateLong(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /** yyyy-MM-dd HH:mm */
    public static String getDateToString(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /** Remaining milliseconds as {hours, minutes, seconds}, two digits each; below zero is 0. */
    public static String[] getLookTime(long millis) {
        long s = Math.max(0, millis / 1000);
        return new String[]{String.format(Locale.US, "%02d", s / 3600),
                String.format(Locale.US, "%02d", s / 60 % 60),
                String.format(Locale.US, "%02d", s % 60)};
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStateBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Whether GPS or network location is switched on. */
    public static boolean isOPen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Deletes the file at path if it is a file; true when it was deleted. */
    public static boolean deleteSingleFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
