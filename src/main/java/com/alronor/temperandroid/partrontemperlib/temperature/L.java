package com.alronor.temperandroid.partrontemperlib.temperature;

import android.util.Log;

/**
 * Logger shared by the library and the app: prints through android.util.Log, tagged with the
 * prefix given to initialize, and only when initialize turned it on.
 */
public class L {

    private static String prefix = "";
    private static boolean enabled;

    public static void initialize(String prefix, boolean enabled) {
        L.prefix = prefix;
        L.enabled = enabled;
    }

    public static void d(String msg) {
        if (enabled) Log.d(prefix, msg);
    }

    public static void e(String msg) {
        if (enabled) Log.e(prefix, msg);
    }

    public static void i(String msg) {
        if (enabled) Log.i(prefix, msg);
    }

    public static void w(String msg) {
        if (enabled) Log.w(prefix, msg);
    }
}
