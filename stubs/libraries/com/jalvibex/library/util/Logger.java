// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.util;

import android.util.Log;

public class Logger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    /** Always-logged messages go out at info level, the others at debug level. */
    public static void info(String tag, String message, boolean always) {
        if (always) Log.i(tag, message); else Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
