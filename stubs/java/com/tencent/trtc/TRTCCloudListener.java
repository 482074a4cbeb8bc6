/*
 * Stand-in for the TRTC SDK's TRTCCloudListener (the native video engine is not served): the callbacks
 * that the TRTCCloud stand-in makes, on the main thread. The app overrides those it needs.
 */
package com.tencent.trtc;

import android.os.Bundle;

public abstract class TRTCCloudListener {

    /** result > 0: the room was entered, in that many ms; result < 0: the error code. */
    public void onEnterRoom(long result) {
    }

    public void onExitRoom(int reason) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    /** A user in the room has started (true) or stopped (false) sending video. */
    public void onUserVideoAvailable(String userId, boolean available) {
    }

    /** The first frame of a video has been drawn; userId is null for the local camera. */
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
    }

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }
}
