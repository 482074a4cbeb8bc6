/*
 * Stand-in for the chat UI kit's TUIKitLog (not served): the kit's log, written to android.util.Log.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.util.Log;

public class TUIKitLog {
    private static final String PRE = "TUIKit-";

    public static void v(String tag, String msg) {
        Log.v(PRE + tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(PRE + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PRE + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PRE + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PRE + tag, msg);
    }
}
