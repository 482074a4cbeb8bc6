/*
 * Stand-in for the TRTC SDK's TRTCCloud, a native real-time video engine and its cloud (not served, and it
 * needs a camera and Tencent's servers). The rooms live in this process and each TRTCCloud is one device:
 * the app uses the shared one, another party of the call is a device made with the constructor. Entering,
 * leaving and turning the camera on or off tell the listeners of the devices in the room what the engine
 * would (users coming and going, their video becoming available or not), always on the main thread.
 * Video is drawn as plain TextureViews put into the TXCloudVideoViews given, mirrored for the front camera.
 */
package com.tencent.trtc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class TRTCCloud {

    /** Entering the room failed; the app is to leave it. */
    public static final int ERR_ROOM_ENTER_FAIL = -3301;

    /** The devices in each room, by "sdkAppId:roomId". */
    private static final Map<String, List<TRTCCloud>> ROOMS = new HashMap<>();
    private static TRTCCloud sharedInstance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private final Map<String, TextureView> remoteRenders = new HashMap<>();
    private TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams room;   // the room this device is in, null outside
    private TextureView localRender;        // the camera is on while this is not null
    private boolean frontCamera = true;

    /** One device. The app takes the shared one; another party of a call makes its own. */
    public TRTCCloud(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new TRTCCloud(context);
        }
        return sharedInstance;
    }

    public static synchronized void destroySharedInstance() {
        if (sharedInstance != null) {
            sharedInstance.exitRoom();
            sharedInstance = null;
        }
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        if (param != null) {
            encParam = param;
        }
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        exitRoom();
        if (params == null || params.sdkAppId <= 0 || params.roomId <= 0
                || TextUtils.isEmpty(params.userId) || TextUtils.isEmpty(params.userSig)) {
            tell(l -> l.onError(ERR_ROOM_ENTER_FAIL, "enterRoom needs sdkAppId, roomId, userId and userSig", new Bundle()));
            tell(l -> l.onEnterRoom(ERR_ROOM_ENTER_FAIL));
            return;
        }
        long start = SystemClock.elapsedRealtime();
        room = params;
        List<TRTCCloud> devices = ROOMS.computeIfAbsent(params.sdkAppId + ":" + params.roomId, k -> new ArrayList<>());
        tell(l -> l.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start)));
        for (TRTCCloud other : devices) {
            String otherId = other.room.userId;
            tell(l -> l.onRemoteUserEnterRoom(otherId));
            if (other.localRender != null) {
                tell(l -> l.onUserVideoAvailable(otherId, true));
            }
            other.tell(l -> l.onRemoteUserEnterRoom(params.userId));
        }
        devices.add(this);
        if (localRender != null) {
            tellOthers(true);
        }
    }

    public void exitRoom() {
        if (room == null) {
            return;
        }
        String key = room.sdkAppId + ":" + room.roomId;
        if (localRender != null) {
            tellOthers(false);
        }
        List<TRTCCloud> devices = ROOMS.get(key);
        devices.remove(this);
        if (devices.isEmpty()) {
            ROOMS.remove(key);
        }
        String userId = room.userId;
        for (TRTCCloud other : devices) {
            other.tell(l -> l.onRemoteUserLeaveRoom(userId, 0));
        }
        for (String remote : new ArrayList<>(remoteRenders.keySet())) {
            stopRemoteView(remote);
        }
        room = null;
        tell(l -> l.onExitRoom(0));
    }

    /** The stand-in sends no sound: audio is only switched on and off. */
    public void startLocalAudio() {
    }

    public void stopLocalAudio() {
    }

    /** Turns the camera on and draws it in the view; in a room, the others now get this device's video. */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        stopLocalPreview();
        this.frontCamera = frontCamera;
        localRender = render(view);
        localRender.setScaleX(frontCamera ? -1 : 1);
        int[] size = frameSize();
        tell(l -> l.onFirstVideoFrame(null, 0, size[0], size[1]));
        if (room != null) {
            tellOthers(true);
        }
    }

    public void stopLocalPreview() {
        if (localRender == null) {
            return;
        }
        detach(localRender);
        localRender = null;
        if (room != null) {
            tellOthers(false);
        }
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
        if (localRender != null) {
            localRender.setScaleX(frontCamera ? -1 : 1);
        }
    }

    /** Draws the video of a user in the room who sends it. */
    public void startRemoteView(String userId, TXCloudVideoView view) {
        TRTCCloud sender = deviceOf(userId);
        if (sender == null || sender.localRender == null || view == null) {
            return;
        }
        stopRemoteView(userId);
        remoteRenders.put(userId, render(view));
        int[] size = sender.frameSize();
        tell(l -> l.onFirstVideoFrame(userId, 0, size[0], size[1]));
    }

    public void stopRemoteView(String userId) {
        TextureView render = remoteRenders.remove(userId);
        if (render != null) {
            detach(render);
        }
    }

    private TRTCCloud deviceOf(String userId) {
        List<TRTCCloud> devices = room == null ? null : ROOMS.get(room.sdkAppId + ":" + room.roomId);
        if (devices != null) {
            for (TRTCCloud device : devices) {
                if (device != this && device.room.userId.equals(userId)) {
                    return device;
                }
            }
        }
        return null;
    }

    private void tellOthers(boolean videoAvailable) {
        String userId = room.userId;
        for (TRTCCloud other : ROOMS.get(room.sdkAppId + ":" + room.roomId)) {
            if (other != this) {
                other.tell(l -> l.onUserVideoAvailable(userId, videoAvailable));
            }
        }
    }

    private TextureView render(TXCloudVideoView view) {
        TextureView render = new TextureView(view == null ? context : view.getContext());
        if (view != null) {
            view.addVideoView(render);
        }
        return render;
    }

    private static void detach(View render) {
        if (render.getParent() != null) {
            ((ViewGroup) render.getParent()).removeView(render);
        }
    }

    /** The size of the frames this device sends: 640 x 360, turned upright in portrait mode. */
    private int[] frameSize() {
        boolean portrait = encParam.videoResolutionMode == TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        return portrait ? new int[]{360, 640} : new int[]{640, 360};
    }

    /** Calls this device's listener on the main thread, as the engine does. */
    private void tell(Consumer<TRTCCloudListener> callback) {
        mainHandler.post(() -> {
            if (listener != null) {
                callback.accept(listener);
            }
        });
    }
}
