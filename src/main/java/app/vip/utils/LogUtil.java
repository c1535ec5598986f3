package app.vip.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "cmhb";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    // Formats only when arguments are given, so a lone message may hold '%'
    public static void infoFormat(String format, Object... args) {
        Log.i(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void infoWithTag(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
