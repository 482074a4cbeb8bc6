package com.galbevex.host;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.tencent.liteav.CallScreen;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import java.util.HashMap;
import java.util.Map;

/**
 * For the example host: the other party of a video call, a second device in the TRTC stand-in's room.
 * {"module":"TRTCPeer","method":"enter","args":{"sdkAppId","roomId","userId","userSig"}} enters the room
 * with the camera on; "leave" {"userId"} leaves it; "answer" {"userId","userSig"} enters the room of the
 * call the user is invited to (a call of the calling demo's screens).
 */
public class TRTCPeer extends WXModule {

    private final Map<String, TRTCCloud> devices = new HashMap<>();

    @JSMethod
    public void enter(JSONObject args) {
        TRTCCloud device = new TRTCCloud(mWXSDKInstance.getContext());
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = args.getIntValue("sdkAppId");
        params.roomId = args.getIntValue("roomId");
        params.userId = args.getString("userId");
        params.userSig = args.getString("userSig");
        device.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        device.startLocalPreview(true, new TXCloudVideoView(mWXSDKInstance.getContext()));
        devices.put(params.userId, device);
    }

    @JSMethod
    public void answer(JSONObject args) {
        int[] room = CallScreen.invitation(args.getString("userId"));
        if (room != null) {
            args.put("sdkAppId", room[0]);
            args.put("roomId", room[1]);
            enter(args);
        }
    }

    @JSMethod
    public void leave(JSONObject args) {
        TRTCCloud device = devices.remove(args.getString("userId"));
        if (device != null) {
            device.exitRoom();
        }
    }
}
