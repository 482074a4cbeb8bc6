/*
 * Stand-in for Weex's WXSDKInstance (the host's page instance; Weex is not served). It holds the page's
 * Context and hands each global event to the listener that the host sets, as Weex hands it to JS.
 */
package com.taobao.weex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class WXSDKInstance {

    /** What the host does with a global event; Weex passes it to the page's JS listeners. */
    public interface GlobalEventListener {
        void onGlobalEvent(String eventName, Map<String, Object> params);
    }

    private final Context mContext;
    private GlobalEventListener mGlobalEventListener;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setGlobalEventListener(GlobalEventListener listener) {
        mGlobalEventListener = listener;
    }

    public void runOnUiThread(Runnable runnable) {
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(runnable);
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        if (mGlobalEventListener != null) {
            mGlobalEventListener.onGlobalEvent(eventName, params);
        }
    }
}
