/*
 * Converts between dp and px with the context's display density, read on each call.
 */
package com.valrevio.trtcplugin.utils;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class ToolsUtil {

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Math.round rounds halves up: 3 dp at density 1.5 gives 4.5, then 5.
        return Math.round(dpValue * scale);
    }

    /**
     * px 转 dp，四舍五入
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // 5 px at density 2 gives 2.5, rounded to 3.
        return Math.round(pxValue / scale);
    }
}
