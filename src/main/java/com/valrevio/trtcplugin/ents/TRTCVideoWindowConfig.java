/*
 * Holds one shared, lazily created set of floating video window settings, namely position, size
 * and display flags, which callers reach through getInstance. saveVideoWindowConfig persists the
 * fields to the private preferences file TRTCVideoWindowConfig, and sycnVideoWindowConfig reads
 * part of them back into the same instance.
 */
package com.valrevio.trtcplugin.ents;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.weex.WXSDKInstance;

public class TRTCVideoWindowConfig {
    public Integer x;               //浮窗相对左上角位移
    public Integer y;               //浮窗相对左上角位移
    public Integer width;           //浮窗宽度
    public Integer height;          //浮窗高度
    public boolean isFullScreen;    //进入全屏
    public boolean isChangeSize;    //改变大小
    public boolean showLocal;       //显示自己
    public boolean isShowFloatWindow;       //显示浮窗
    public WXSDKInstance mWXSDKInstance;
    public Context currentContext;

    private static TRTCVideoWindowConfig obj;

    /**
     * The first call fixes the defaults (origin 0,40, size 400x640, full screen, resizable, local
     * view shown, float window hidden); later calls return that same object.
     */
    public static TRTCVideoWindowConfig getInstance(){
        if (obj == null){
            obj = new TRTCVideoWindowConfig();
            obj.x = 0;
            obj.y = 40;
            obj.width = 400;
            obj.height = 640;
            obj.isFullScreen = true;
            obj.isChangeSize = true;
            obj.showLocal = true;
            obj.isShowFloatWindow = false;
        }
        return obj;
    }

    /**
     * x, y, width and height must be non-null because putInt unboxes them. commit writes
     * synchronously and its result is ignored; isShowFloatWindow is not stored.
     */
    public void saveVideoWindowConfig(Context context){
        SharedPreferences preferences = context.getSharedPreferences("TRTCVideoWindowConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFullScreen",this.isFullScreen);
        editor.putBoolean("isChangeSize",this.isChangeSize);
        editor.putBoolean("showLocal",this.showLocal);
        editor.putInt("x",x);
        editor.putInt("y",y);
        editor.putInt("width",width);
        editor.putInt("height",height);
        editor.commit();
    }
    /**
     * Restores only isFullScreen, position and size. A missing key keeps the current value, the
     * getInstance defaults at first.
     */
    public void sycnVideoWindowConfig(Context context){
        SharedPreferences preferences = context.getSharedPreferences("TRTCVideoWindowConfig", Context.MODE_PRIVATE);
        isFullScreen = preferences.getBoolean("isFullScreen",isFullScreen);
        x = preferences.getInt("x",x);
        y = preferences.getInt("y",y);
        width = preferences.getInt("width",width);
        height = preferences.getInt("height",height);
    }
}
