/*
 * Writes every message to Android's log at info level.
 */
package com.renlelio.mshield.sof.utils;

import android.util.Log;

/**
 * 日志输出，写到 Android 日志。
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
