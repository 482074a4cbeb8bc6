/*
 * Stand-in for the calling demo's TRTCAudioCallActivity (not served): the voice call screen (see
 * CallScreen), the users' names in TRTCAudioLayoutManager. While it is open the liteav
 * TRTCAudioWindowConfig points at it.
 */
package com.tencent.liteav.trtcaudiocalldemo.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.tencent.liteav.CallScreen;
import com.tencent.liteav.login.UserModel;
import com.tencent.liteav.service.TRTCAudioWindowConfig;
import com.tencent.liteav.trtcaudiocalldemo.ui.audiolayout.TRTCAudioLayoutManager;

import java.util.List;

public class TRTCAudioCallActivity extends CallScreen {
    private TRTCAudioLayoutManager layoutManager;

    public static void startCallSomeone(Context context, List<UserModel> models) {
        start(context, TRTCAudioCallActivity.class, models);
    }

    @Override
    protected String callName() {
        return "语音通话";
    }

    @Override
    protected LinearLayout userViews() {
        return layoutManager = new TRTCAudioLayoutManager(this, null);
    }

    @Override
    protected void showUser(String userId, String name) {
        layoutManager.addUser(userId, name);
    }

    @Override
    protected void userLeft(String userId) {
        layoutManager.removeUser(userId);
    }

    @Override
    protected void setCurrent(boolean current) {
        TRTCAudioWindowConfig config = TRTCAudioWindowConfig.getInstance();
        if (current) {
            config.currentContext = this;
            config.mLayoutManagerTrtc = layoutManager;
        } else if (config.currentContext == this) {
            config.currentContext = null;
            config.mLayoutManagerTrtc = null;
        }
    }
}
