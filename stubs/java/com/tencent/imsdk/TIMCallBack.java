/*
 * Stand-in for the IM SDK's older TIMCallBack (Tencent's IM cloud client is not served).
 */
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
