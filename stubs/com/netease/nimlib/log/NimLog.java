// Stand-in for the NetEase IM SDK's com.netease.nimlib.log.NimLog: writes to android.util.Log.
package com.netease.nimlib.log;

import android.util.Log;

public final class NimLog {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void log(String msg) {
        Log.i("NIM", msg);
    }
}
