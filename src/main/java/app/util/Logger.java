/*
 * Passes messages to android.util.Log only after init has set a static flag and drops them before
 * that; the Context is not used, and nothing here clears the flag.
 */
package app.util;

import android.content.Context;
import android.util.Log;

/**
 * 日志工具类
 * Writes through android.util.Log, and nothing before init has run; init(null) is allowed.
 */
public class Logger {

    private static boolean initialized = false;

    public static void init(Context context) {
        initialized = true;
    }

    public static void debug(String tag, String msg) {
        if (initialized) {
            Log.d(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (initialized) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (initialized) {
            Log.e(tag, msg, tr);
        }
    }
}
