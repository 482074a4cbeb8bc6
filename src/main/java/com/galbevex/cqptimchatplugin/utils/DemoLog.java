/*
 * Forwards all five QLog levels with the tag prefixed by "TUIKitDemo-". For example, d("Chat",
 * msg) logs under the tag "TUIKitDemo-Chat".
 */
package com.galbevex.cqptimchatplugin.utils;

import com.tencent.imsdk.log.QLog;

public class DemoLog extends QLog {
    private static final String PRE = "TUIKitDemo-";
    private static String mixTag(String tag) {
        return PRE + tag;
    }

    public static void v(String tag, String string) {
        QLog.v(mixTag(tag), string);
    }

    public static void d(String tag, String string) {
        QLog.d(mixTag(tag), string);
    }

    public static void i(String tag, String string) {
        QLog.i(mixTag(tag), string);
    }

    public static void w(String tag, String string) {
        QLog.w(mixTag(tag), string);
    }

    public static void e(String tag, String string) {
        QLog.e(mixTag(tag), string);
    }

}
