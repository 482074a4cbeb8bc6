/*
 * Part of the stand-in for Tencent's calling demo (not served): what its video and voice call screens
 * share. Opened with the users to call ("user_model_list"), the screen places the call through the
 * TRTC stand-in: the user enters a new room of the app (TUIKit's sdkAppId) with the UserSig the
 * kit logged in with, and the users called are invited to it. The demo signals invitations through
 * the IM cloud; here they are kept in this process (invitation). The screen waits for them, shows
 * each one who comes in, and the call ends with 挂断, hangupActivity, or when the last one leaves.
 */
package com.tencent.liteav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.liteav.login.ProfileManager;
import com.tencent.liteav.login.UserModel;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public abstract class CallScreen extends Activity {
    /** Each user invited to a call now, to the call's room {sdkAppId, roomId}. */
    private static final Map<String, int[]> INVITATIONS = new HashMap<>();

    protected TRTCCloud trtcCloud;
    protected String selfId;
    private final Map<String, String> called = new LinkedHashMap<>();
    private final List<String> inRoom = new ArrayList<>();
    private TextView status;
    private boolean ended;

    /** The room a user is invited to now, {sdkAppId, roomId}; null when there is none. */
    public static synchronized int[] invitation(String userId) {
        return INVITATIONS.get(userId);
    }

    /** Opens the call screen with the users to call. */
    protected static void start(Context context, Class<? extends CallScreen> screen, List<UserModel> models) {
        Intent intent = new Intent(context, screen);
        intent.putExtra("user_model_list", new ArrayList<>(models));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** "视频通话" or "语音通话". */
    protected abstract String callName();

    /** The screen's view of the users: self first, then those called. */
    protected abstract LinearLayout userViews();

    protected abstract void showUser(String userId, String name);

    protected abstract void userLeft(String userId);

    /** Switches the local camera on once the room is entered (the microphone is on already); a voice call has none. */
    protected void startLocal() {
    }

    protected void remoteVideo(String userId, boolean available) {
    }

    /** The call screen is the one now (the window configs point at it) or none is. */
    protected abstract void setCurrent(boolean current);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        @SuppressWarnings("unchecked")
        List<UserModel> models = (List<UserModel>) getIntent().getSerializableExtra("user_model_list");
        UserModel self = ProfileManager.getInstance().getUserModel();
        selfId = self.userId;
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(0xFF222222);
        TextView title = new TextView(this);
        title.setText(callName());
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(18);
        status = new TextView(this);
        status.setTextColor(0xFFDDDDDD);
        Button hangup = new Button(this);
        hangup.setText("挂断");
        hangup.setOnClickListener(v -> hangupActivity());
        page.addView(title);
        page.addView(userViews(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        page.addView(status);
        page.addView(hangup);
        setContentView(page);
        setCurrent(true);

        showUser(self.userId, "我");
        for (UserModel model : models) {
            called.put(model.userId, model.userName == null || model.userName.isEmpty() ? model.userId : model.userName);
        }
        status.setText("正在等待 " + String.join("、", called.values()) + " 接听…");

        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = TUIKit.getSdkAppID();
        params.roomId = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
        params.userId = self.userId;
        params.userSig = self.userSig;
        trtcCloud = TRTCCloud.sharedInstance(this);
        trtcCloud.setListener(new TRTCCloudListener() {
            @Override
            public void onEnterRoom(long result) {
                if (result < 0) {
                    status.setText("呼叫失败");
                    hangupActivity();
                    return;
                }
                trtcCloud.startLocalAudio();
                startLocal();
                synchronized (CallScreen.class) {
                    for (String userId : called.keySet()) {
                        INVITATIONS.put(userId, new int[]{params.sdkAppId, params.roomId});
                    }
                }
            }

            @Override
            public void onRemoteUserEnterRoom(String userId) {
                synchronized (CallScreen.class) {
                    INVITATIONS.remove(userId);
                }
                inRoom.add(userId);
                showUser(userId, called.containsKey(userId) ? called.get(userId) : userId);
                status.setText("通话中");
            }

            @Override
            public void onRemoteUserLeaveRoom(String userId, int reason) {
                inRoom.remove(userId);
                userLeft(userId);
                if (inRoom.isEmpty()) {
                    hangupActivity();
                }
            }

            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                remoteVideo(userId, available);
            }
        });
        trtcCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
    }

    /** Ends the call: the invitations are withdrawn, the user leaves the room and the screen closes. */
    public void hangupActivity() {
        if (ended) {
            return;
        }
        ended = true;
        synchronized (CallScreen.class) {
            INVITATIONS.keySet().removeAll(called.keySet());
        }
        trtcCloud.stopLocalPreview();
        trtcCloud.stopLocalAudio();
        trtcCloud.setListener(null);
        trtcCloud.exitRoom();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hangupActivity();
        setCurrent(false);
    }
}
