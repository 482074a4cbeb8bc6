/*
 * Stand-in for the chat UI kit's TUIKit entry (the kit is not served): init, login and logout over
 * the IM SDK stand-in, keeping the app context and the logged-in identity in the configs.
 */
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

public class TUIKit {
    private static final String MODULE = "TUIKit";
    private static Context appContext;
    private static int sdkAppID;

    public static void init(Context context, int sdkAppID, TUIKitConfigs configs) {
        appContext = context.getApplicationContext();
        if (!V2TIMManager.getInstance().initSDK(appContext, sdkAppID)) {
            throw new IllegalArgumentException("invalid sdkAppID " + sdkAppID);
        }
        TUIKit.sdkAppID = sdkAppID;
    }

    public static void login(final String userId, final String userSig, final IUIKitCallBack callback) {
        V2TIMManager.getInstance().login(userId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                getConfigs().getGeneralConfig().setUserId(userId);
                getConfigs().getGeneralConfig().setUserSig(userSig);
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(MODULE, code, desc);
            }
        });
    }

    public static void logout(final IUIKitCallBack callback) {
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                getConfigs().getGeneralConfig().setUserSig(null);
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(MODULE, code, desc);
            }
        });
    }

    public static TUIKitConfigs getConfigs() {
        return TUIKitConfigs.getConfigs();
    }

    /** The app's id at the IM and TRTC clouds, as init was given it. */
    public static int getSdkAppID() {
        return sdkAppID;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
