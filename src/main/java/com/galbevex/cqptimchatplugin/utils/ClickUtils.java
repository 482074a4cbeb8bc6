/*
 * Detects repeated clicks per message sequence number. A static map keeps the last click time for
 * each msgSeq. A click within 2000 ms of the previous one for the same key counts as a repeat.
 */
package com.galbevex.cqptimchatplugin.utils;

import java.util.HashMap;

public class ClickUtils {
    private static final int MIN_CLICK_DELAY_TIME = 2000;
    private static HashMap<Integer, Long> sLastClickTimeMap = new HashMap<>();

    /**
     * 防止快速点击
     * 2秒间隔内认为是同一条消息的重复点击
     *
     * @return true 是，false 否
     */
    public static boolean isFastClick(int msgSeq) {
        boolean flag = false;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - getLastClickTime(msgSeq)) < MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        // The time is stored even for a repeat, so clicks at 0, 1500 and 3000 ms return false,
        // true and true.
        sLastClickTimeMap.put(msgSeq, currentClickTime);
        return flag;
    }

    public static void clear() {
        sLastClickTimeMap.clear();
    }

    private static Long getLastClickTime(int msgSeq) {
        Long lastClickTime = sLastClickTimeMap.get(msgSeq);
        // A key never seen before reads as 0, so its first click is never a repeat.
        return lastClickTime == null ? 0 : lastClickTime;
    }
}
