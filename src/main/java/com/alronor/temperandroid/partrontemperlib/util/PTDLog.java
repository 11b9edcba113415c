/*
 * Wraps android.util.Log so that ENABLE_LOG silences all output, and while ENABLE_TAG_NAME is true
 * every message goes under TAG instead of the caller's tag. Each level method funnels into
 * print_log, which prefixes the caller's file name and line number.
 */
package com.alronor.temperandroid.partrontemperlib.util;

import android.util.Log;

public class PTDLog {

    public static boolean ENABLE_LOG = true;
    public static boolean ENABLE_TAG_NAME = true;
    public static String TAG = "PTD-100";

    public static void d(String tag, String msg)
    {
        print_log(Log.DEBUG, tag, msg);
    }

    public static void e(String tag, String msg)
    {
        print_log(Log.ERROR, tag, msg);
    }

    public static void e(String msg)
    {
        print_log(Log.ERROR, TAG, msg);
    }


    public static void i(String tag, String msg)
    {
        print_log(Log.INFO, tag, msg);
    }

    public static void v(String tag, String msg)
    {
        print_log(Log.VERBOSE, tag, msg);
    }

    public static void w(String tag, String msg)
    {
        print_log(Log.WARN, tag, msg);
    }

    public static void print_log(int logType, String tag, String msg)
    {
        if(!ENABLE_LOG)return;

        if(ENABLE_TAG_NAME)tag = TAG;

        // Frame 0 is print_log, 1 is the level method, and 2 is its caller. Calling print_log
        // directly reports one frame further up.
        int fullTrace = 2;
        StackTraceElement lineNo = new Exception().getStackTrace()[fullTrace];
        String snLineNo = "[" + lineNo.getFileName() + ":" + lineNo.getLineNumber() + "] ";

        Log.println(logType, tag, snLineNo + " " + msg);
    }

}
