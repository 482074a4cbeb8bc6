/*
 * Stand-in for the chat UI kit's ToastUtil (not served): a toast on the main thread.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.os.Handler;
import android.view.Gravity;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.qcloud.tim.uikit.TUIKit;

public class ToastUtil {
    private static Toast middleToast;

    public static void toastLongMessage(String message) {
        toast(message, Toast.LENGTH_LONG);
    }

    public static void toastShortMessage(String message) {
        toast(message, Toast.LENGTH_SHORT);
    }

    /** A long toast in the middle of the screen; seconds is how long the caller means it to stay. */
    public static void toastLongMiddleMessage(final String message, int seconds) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cancelLongMiddleMessage();
                middleToast = Toast.makeText(TUIKit.getAppContext(), message, Toast.LENGTH_LONG);
                middleToast.setGravity(Gravity.CENTER, 0, 0);
                middleToast.show();
            }
        });
    }

    public static void cancelLongMiddleMessage() {
        if (middleToast != null) {
            middleToast.cancel();
            middleToast = null;
        }
    }

    private static void toast(final String message, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TUIKit.getAppContext(), message, duration).show();
            }
        });
    }
}
