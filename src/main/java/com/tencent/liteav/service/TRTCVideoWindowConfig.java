/*
 * Keeps one process-wide set of floating video-call window settings and persists part of them in a
 * private SharedPreferences file separate from the audio one. getInstance builds the object with
 * defaults on first use. saveVideoWindowConfig stores the flags and geometry, and
 * sycnVideoWindowConfig overlays the stored geometry and isFullScreen onto the current values. The
 * float-window flag, userid, layout manager and context are not persisted.
 */
package com.tencent.liteav.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.liteav.trtcvideocalldemo.ui.videolayout.TRTCVideoLayoutManager;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

public class TRTCVideoWindowConfig {
    private static TRTCVideoWindowConfig obj;

    public static TRTCVideoWindowConfig getInstance() {
        if (obj == null) {
            obj = new TRTCVideoWindowConfig();
            // With a 1080-pixel-wide screen, x is 680, so the 400-wide default window ends exactly
            // at the right edge.
            obj.x = ScreenUtil.getScreenSize()[0]-400;
            obj.y = 50;
            obj.width = 400;
            obj.height = 640;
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
     * This flag and the userid, layout manager and context below are kept only in memory, so a new
     * process starts them at false or null.
     */
    public boolean isShowFloatWindow;
    public String userid;
    public TRTCVideoLayoutManager mLayoutManagerTrtc;
    public Context currentContext;

    public void saveVideoWindowConfig(Context applicationContext) {
        SharedPreferences prefs = applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isFullScreen", this.isFullScreen);
        editor.putBoolean("isChangeSize", this.isChangeSize);
        editor.putBoolean("showLocal", this.showLocal);
        // The Integer fields are unboxed here, so x, y, width and height must be non-null;
        // getInstance assigns all four.
        editor.putInt("x", this.x);
        editor.putInt("y", this.y);
        editor.putInt("width", this.width);
        editor.putInt("height", this.height);
        // commit blocks until the write finishes, and its boolean result is discarded.
        editor.commit();
    }

    private static final String PREFERENCES_NAME = "TRTCVideoWindowConfig";

    public void sycnVideoWindowConfig(Context applicationContext) {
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
