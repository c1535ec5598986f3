/*
 * Thin wrappers on android.util.Log; info and debug use the fixed tag below, and infoWithTag lets
 * the caller choose one.
 */
package app.vip.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "cmhb";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void infoWithTag(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
