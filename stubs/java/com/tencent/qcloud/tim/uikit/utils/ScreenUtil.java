/*
 * Stand-in for the chat UI kit's ScreenUtil (the kit is not served): the screen's size, from the
 * system's display metrics.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /** {width, height} of the screen in px. */
    public static int[] getScreenSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
