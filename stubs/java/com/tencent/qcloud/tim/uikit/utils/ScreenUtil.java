/*
 * Stand-in for the chat UI kit's ScreenUtil (not served). Here the members the IM files call: the screen size and the window style of the kit's screens.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /** Width and height of the screen in pixels. */
    public static int[] getScreenSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** The kit's screens: a white status bar and navigation bar. */
    public static void setWindowAndNavStyle(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.WHITE);
        activity.getWindow().setNavigationBarColor(Color.WHITE);
    }
}
