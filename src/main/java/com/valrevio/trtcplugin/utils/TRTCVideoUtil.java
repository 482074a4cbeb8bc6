/*
 * Holds one video-call session around the TRTC SDK's shared TRTCCloud. Callers store credentials
 * with setVideoParams and attach views with setPreviewView; enterRoom then joins as anchor, starts
 * local capture and sets beauty and encoder options. The inner listener reacts to SDK callbacks:
 * it renders remote users into the remote view, reveals the local view on its first frame, and
 * fires enter and leave events. exitRoom tears everything down and destroys the shared SDK
 * instance, so enterRoom must run again before switchCamera or any other call that uses
 * mTRTCCloud. The views, isCalling and the remote uid list live in the singleton and are shared
 * with the listener.
 */
package com.valrevio.trtcplugin.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.renderer.TXCGLSurfaceView;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.valrevio.trtcplugin.ents.TRTCVideoWindowConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 视频功能工具类
 */
public class TRTCVideoUtil {

    /**
     * Null until enterRoom and again after exitRoom; switchCamera dereferences it without a check.
     */
    public TRTCCloud mTRTCCloud;
    public Context mContext;

    public int sdkAppId;
    public String userSig;
    public int roomId;
    public String userId;

    private TXCloudVideoView localPreviewView;
    private TXCloudVideoView remotePreviewView;

    /**
     * User ids whose video is currently available; the listener adds and removes them, and
     * exitRoom clears the list.
     */
    private List<String> mRemoteUidList = new ArrayList<>();
    private ViewGroup localParentView;
    private ViewGroup remoteParentView;

    /**
     * Created lazily by getInstance and kept afterwards; exitRoom resets its state but keeps the
     * instance.
     */
    private static TRTCVideoUtil obj;
    /**
     * Set when a remote user's video becomes available and reset only by exitRoom; setPreviewView
     * uses it to choose how to move the remote rendering surface.
     */
    public boolean isCalling = false;

    public static TRTCVideoUtil getInstance() {
        if (obj == null) {
            obj = new TRTCVideoUtil();
        }
        return obj;
    }

    /**
     * Only stores the values; enterRoom reads them when it builds TRTCParams, so this must be
     * called first.
     */
    public void setVideoParams(int roomID, String userID, int sdkAppID, String usersig) {
        roomId = roomID;
        userId = userID;
        sdkAppId = sdkAppID;
        userSig = usersig;
    }

    public void switchCamera() {
        // 切换摄像头
        mTRTCCloud.switchCamera();
    }

    /**
     * The listener is set before entering so that early callbacks are not missed, and the local
     * preview starts here only if setPreviewView already supplied a local view; otherwise
     * setPreviewView starts it later.
     */
    public void enterRoom(Activity context) {
        mContext = context;

        mTRTCCloud = TRTCCloud.sharedInstance(context);
        mTRTCCloud.setListener(new TRTCCloudImplListener(context));

        // 设置进房参数
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = sdkAppId;
        params.userId = userId;
        params.roomId = roomId;
        params.userSig = userSig;
        // Joining as anchor in the video-call scene means the local stream is published.
        params.role = TRTCCloudDef.TRTCRoleAnchor;

        // 进房（主播）
        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);

        // 开启本地摄像头的渲染
        if (localPreviewView != null) {
            mTRTCCloud.startLocalAudio();
            mTRTCCloud.startLocalPreview(true, localPreviewView);
        }

        // 设置美颜效果
        TXBeautyManager beautyManager = mTRTCCloud.getBeautyManager();
        beautyManager.setBeautyStyle(TXBeautyManager.TXBeautyStyleNature);
        beautyManager.setBeautyLevel(5);
        beautyManager.setWhitenessLevel(1);

        TRTCCloudDef.TRTCVideoEncParam param = new TRTCCloudDef.TRTCVideoEncParam();
        // Encodes at 640x360, 15 fps and 550 kbps; portrait mode sends the frames upright as
        // 360x640.
        param.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
        param.videoFps = 15;
        param.videoBitrate = 550;
        param.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        mTRTCCloud.setVideoEncoderParam(param);
    }

    /**
     * Moves an ongoing session onto new views: the local preview is restarted on the new local
     * view, while the existing remote rendering surface is moved out of the old remote view into
     * the new one rather than restarting the remote stream.
     */
    public void setPreviewView(TXCloudVideoView remoteView, TXCloudVideoView loaclView) {
        localPreviewView = loaclView;

        if (mTRTCCloud != null && loaclView != null) {
            mTRTCCloud.startLocalAudio();
            // Alpha 0 keeps the view blank until onFirstVideoFrame reports the local first frame
            // and sets it back to 1.
            localPreviewView.setAlpha(0f);
            // Stopping first lets startLocalPreview rebind capture to the new view.
            mTRTCCloud.stopLocalPreview();
            mTRTCCloud.startLocalPreview(true, localPreviewView);
        }

        if (isCalling && remotePreviewView != null) {
            // During a call the remote video renders into either a GL surface or a TextureView;
            // the GL surface is tried first and is removed from its old parent before being added,
            // since a View can have only one parent.
            TXCGLSurfaceView mRemoteSurfaceView = remotePreviewView.getGLSurfaceView();
            if (mRemoteSurfaceView != null) {
                if (mRemoteSurfaceView.getParent() != null) {
                    ((ViewGroup) mRemoteSurfaceView.getParent()).removeView(mRemoteSurfaceView);
                }
                if (mRemoteSurfaceView != null) {
                    remoteView.addVideoView(mRemoteSurfaceView);
                }
            } else {
                TextureView textureView = remotePreviewView.getVideoView();
                if (textureView != null) {
                    if (textureView.getParent() != null) {
                        ((ViewGroup) textureView.getParent()).removeView(textureView);
                        remoteView.addVideoView(textureView);
                    }
                }
            }
        } else if (remotePreviewView != null) {
            TextureView textureView = remotePreviewView.getVideoView();
            if (textureView != null) {
                if (textureView.getParent() != null) {
                    ((ViewGroup) textureView.getParent()).removeView(textureView);
                    remoteView.addVideoView(textureView);
                }
            }
        }
        // Stored last so that the code above can still read the previous remote view.
        remotePreviewView = remoteView;
    }

    /**
     * 销毁通讯组件
     */
    public void exitRoom() {
        // Stops local capture, leaves the room and detaches the listener before dropping the
        // reference. destroySharedInstance runs even when mTRTCCloud is already null, and the flag
        // and uid list are reset so a later enterRoom starts clean.
        if (mTRTCCloud != null) {
            mTRTCCloud.stopLocalAudio();
            mTRTCCloud.stopLocalPreview();
            mTRTCCloud.exitRoom();
            mTRTCCloud.setListener(null);
        }
        mContext = null;
        mTRTCCloud = null;
        TRTCCloud.destroySharedInstance();
        isCalling = false;
        mRemoteUidList.clear();
    }

    /**
     * Non-static so callbacks can reach the outer singleton's views, uid list, isCalling and
     * exitRoom; the Activity is held weakly so a finished Activity can be collected.
     */
    private class TRTCCloudImplListener extends TRTCCloudListener {

        private WeakReference<Activity> mContext;

        public TRTCCloudImplListener(Activity activity) {
            super();
            mContext = new WeakReference<>(activity);
        }

        @Override
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            // The local first frame arrives with a null userId; the reveal is posted 50 ms later
            // on the looper of the thread running this callback.
            if (userId == null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {//本地首帧画面到达后显示本地预览
                        // In full-screen the local view is always shown; otherwise the window
                        // config's showLocal decides. Alpha is restored in both cases to undo the
                        // 0 set in setPreviewView.
                        if (TRTCVideoWindowConfig.getInstance().isFullScreen) {
                            localPreviewView.setVisibility(View.VISIBLE);
                        } else {
                            localPreviewView.setVisibility(TRTCVideoWindowConfig.getInstance().showLocal ? View.VISIBLE : View.INVISIBLE);
                        }
                        localPreviewView.setAlpha(1.0f);
                    }
                }, 50);
            }
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            if (available) {
                // Remote rendering starts only if a remote view is attached; the event map is
                // empty, so listeners learn only that a user entered.
                mRemoteUidList.add(userId);
                isCalling = true;
                if (remotePreviewView != null) {
                    remotePreviewView.setVisibility(View.VISIBLE);
                    mTRTCCloud.startRemoteView(userId, remotePreviewView);
                }
                if (TRTCVideoWindowConfig.getInstance().mWXSDKInstance != null) {
                    HashMap<String, Object> event = new HashMap<>();
                    TRTCVideoWindowConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("onUserEnterRoom", event);
                }
            } else {
                // The remote view is hidden whenever any remote user's video stops, even if other
                // ids remain in the list.
                mTRTCCloud.stopRemoteView(userId);
                mRemoteUidList.remove(userId);
                if (remotePreviewView != null)
                    remotePreviewView.setVisibility(View.INVISIBLE);

                if (TRTCVideoWindowConfig.getInstance().mWXSDKInstance != null) {
                    HashMap<String, Object> event = new HashMap<>();
                    TRTCVideoWindowConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("onUserLeaveRoom", event);
                }
            }
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            // The error toast is shown only while the Activity is still alive, and only then does
            // code -3301 also leave the room through exitRoom.
            Context context = mContext.get();
            if (context != null) {
                Toast.makeText(context, "onError: " + errMsg + "[" + errCode + "]", Toast.LENGTH_SHORT).show();
                if (errCode == -3301) {
                    exitRoom();
                }
            }
        }
    }

}
