/*
 * Static helpers; the only state is one timestamp read and updated by isFastClick, so all callers
 * in the process share a single 500 ms window.
 */
package com.galbevex.cqptimchatplugin.utils;

import android.content.Context;

/**
 * 聊天界面的小工具：防连点、倒计时文字、性别文字、dp 转 px。
 */
public class Utils {
    private static final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starts at 0, so the first click is always let through.
     */
    private static long lastClickTime;

    /**
     * 防止连点：距上次放行超过 500 毫秒才放行。
     *
     * @return true 放行这次点击，false 忽略
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /** 秒数转成 时:分:秒，如 3725 得 01:02:05。 */
    public static String getTimeString(int seconds) {
        // Hours are not capped: 90000 gives 25:00:00.
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** 性别代码转文字：1/MALE 为男，2/FEMALE 为女，其余原样返回。 */
    public static String getSexString(String sex) {
        if ("1".equals(sex) || "MALE".equalsIgnoreCase(sex)) {
            return "男";
        }
        if ("2".equals(sex) || "FEMALE".equalsIgnoreCase(sex)) {
            return "女";
        }
        // Null gives an empty string; the equals calls above already accept null.
        return sex == null ? "" : sex;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to nearest: 10 dp at density 1.5 gives
        // 15.5, cast to 15.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
