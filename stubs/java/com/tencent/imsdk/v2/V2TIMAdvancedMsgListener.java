/*
 * Stand-in for the IM SDK's V2TIMAdvancedMsgListener (not served): the in-process server
 * (IMServer) calls it on the main thread for each new message that reaches the logged-in user.
 */
package com.tencent.imsdk.v2;

public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {
    }
}
