/*
 * Static logging wrapper. Each level method routes to print_log, which does nothing unless
 * ENABLE_LOG is true. When enabled, it can replace the caller's tag with the shared TAG and
 * prefixes each message with the caller's file name and line number.
 */
package com.alronor.temperature310.util;

import android.util.Log;

public class PTDLog {

	public static String TAG = "PTD-100";
	public static boolean ENABLE_TAG_NAME = true;

	public static boolean ENABLE_LOG = false;

	public static void e(String tag, String msg) {
		print_log(Log.ERROR, tag, msg);
	}

	public static void e( String msg) {
		print_log(Log.ERROR, TAG, msg);
	}

	public static void i(String tag, String msg) {
		print_log(Log.INFO, tag, msg);
	}

	public static void d(String tag, String msg) {
		print_log(Log.DEBUG, tag, msg);
	}

	public static void v(String tag, String msg) {
		print_log(Log.VERBOSE, tag, msg);
	}

	public static void w(String tag, String msg) {
		print_log(Log.WARN, tag, msg);
	}

	public static void print_log(int level, String tag, String msg) {
		if ( ENABLE_LOG ) {
			// With ENABLE_TAG_NAME on, the tag argument is ignored and every line uses TAG.
			if ( ENABLE_TAG_NAME ) {
				tag = TAG;
			}

			// Frame 0 is print_log and frame 1 is the level method, so index 2 is the code that
			// called e/i/d/v/w. A direct call to print_log instead reports one frame higher.
			StackTraceElement traceElement = ((new Exception()).getStackTrace())[2];
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			sb.append(traceElement.getFileName());
			sb.append(":");
			sb.append(traceElement.getLineNumber());
			sb.append("] ");

			msg = sb.toString() + " " + msg;

			Log.println(level, tag, msg);
		}
	}
}
