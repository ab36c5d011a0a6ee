package com.zallelio.bageafooddeliverypartner.helper;

/**
 * Logging wrapper over android.util.Log. Messages are often getMessage() of an error, which can be
 * null; android.util.Log throws on a null message, so null is logged as "null" here.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }
}
