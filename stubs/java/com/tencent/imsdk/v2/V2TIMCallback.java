/*
 * Stand-in for the IM SDK's V2TIMCallback (Tencent's IM cloud client is not served): the answer of a
 * call that returns no value.
 */
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
