/*
 * Stand-in for the calling demo's TRTCVideoCallActivity (not served): the video call screen (see
 * CallScreen) with each user's video in TRTCVideoLayoutManager. While it is open the liteav
 * TRTCVideoWindowConfig points at it, so that the chat's 结束 can hang up (hangupActivity).
 */
package com.tencent.liteav.trtcvideocalldemo.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.tencent.liteav.CallScreen;
import com.tencent.liteav.login.UserModel;
import com.tencent.liteav.service.TRTCVideoWindowConfig;
import com.tencent.liteav.trtcvideocalldemo.ui.videolayout.TRTCVideoLayoutManager;

import java.util.List;

public class TRTCVideoCallActivity extends CallScreen {
    private TRTCVideoLayoutManager layoutManager;

    public static void startCallSomeone(Context context, List<UserModel> models) {
        start(context, TRTCVideoCallActivity.class, models);
    }

    @Override
    protected String callName() {
        return "视频通话";
    }

    @Override
    protected LinearLayout userViews() {
        return layoutManager = new TRTCVideoLayoutManager(this, null);
    }

    @Override
    protected void showUser(String userId, String name) {
        layoutManager.addUser(userId, name);
    }

    @Override
    protected void userLeft(String userId) {
        trtcCloud.stopRemoteView(userId);
        layoutManager.removeUser(userId);
    }

    @Override
    protected void startLocal() {
        trtcCloud.startLocalPreview(true, layoutManager.addUser(selfId, "我"));
    }

    @Override
    protected void remoteVideo(String userId, boolean available) {
        if (available) {
            trtcCloud.startRemoteView(userId, layoutManager.addUser(userId, userId));
        } else {
            trtcCloud.stopRemoteView(userId);
        }
    }

    @Override
    protected void setCurrent(boolean current) {
        TRTCVideoWindowConfig config = TRTCVideoWindowConfig.getInstance();
        if (current) {
            config.currentContext = this;
            config.mLayoutManagerTrtc = layoutManager;
        } else if (config.currentContext == this) {
            config.currentContext = null;
            config.mLayoutManagerTrtc = null;
        }
    }
}
