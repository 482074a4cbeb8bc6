/*
 * Holds one process-wide set of floating audio-call window settings and copies part of them to and
 * from private SharedPreferences. getInstance creates the object with defaults on first call.
 * saveAudioWindowConfig writes the flags and geometry, and sycnAudioWindowConfig later reloads
 * geometry and isFullScreen over the current values. The float-window flag, userid, layout manager
 * and context live only in memory.
 */
package com.tencent.liteav.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.liteav.trtcaudiocalldemo.ui.audiolayout.TRTCAudioLayoutManager;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

public class TRTCAudioWindowConfig {
    private static TRTCAudioWindowConfig obj;

    public static TRTCAudioWindowConfig getInstance() {
        if (obj == null) {
            obj = new TRTCAudioWindowConfig();
            // Places the window relative to the right edge of the screen: with a 1080-pixel-wide
            // screen, x is 900.
            obj.x = ScreenUtil.getScreenSize()[0]-180;
            obj.y = 100;
            obj.width = 250;
            obj.height = 360;
            obj.isFullScreen = true;
            obj.isChangeSize = true;
            obj.showLocal = true;
            obj.isShowFloatWindow = false;
        }

        return obj;
    }

    public boolean isFullScreen;
    public boolean isChangeSize;
    public boolean showLocal;
    public Integer x;
    public Integer y;
    public Integer width;
    public Integer height;
    /**
     * isShowFloatWindow and the three fields below are never written to preferences, so each new
     * process starts them at false or null.
     */
    public boolean isShowFloatWindow;
    public String userid;
    public TRTCAudioLayoutManager mLayoutManagerTrtc;
    public Context currentContext;

    public void saveAudioWindowConfig(Context applicationContext) {
        SharedPreferences prefs = applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isFullScreen", this.isFullScreen);
        editor.putBoolean("isChangeSize", this.isChangeSize);
        editor.putBoolean("showLocal", this.showLocal);
        // putInt unboxes the Integer fields, so x, y, width and height must be non-null;
        // getInstance sets all four.
        editor.putInt("x", this.x);
        editor.putInt("y", this.y);
        editor.putInt("width", this.width);
        editor.putInt("height", this.height);
        // commit writes to disk before returning, and its success result is ignored.
        editor.commit();
    }

    private static final String PREFERENCES_NAME = "TRTCAudioWindowConfig";

    public void sycnAudioWindowConfig(Context applicationContext) {
        SharedPreferences prefs = applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Keys that were never saved keep their current values, the getInstance defaults at first;
        // isChangeSize and showLocal are not read.
        this.isFullScreen = prefs.getBoolean("isFullScreen", this.isFullScreen);
        this.x = prefs.getInt("x", this.x);
        this.y = prefs.getInt("y", this.y);
        this.width = prefs.getInt("width", this.width);
        this.height = prefs.getInt("height", this.height);
    }
}
