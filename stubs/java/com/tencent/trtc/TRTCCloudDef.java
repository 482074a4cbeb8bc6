/*
 * Stand-in for the TRTC SDK's TRTCCloudDef (the native video engine is not served): the room and encoder
 * parameters and the constants the app passes to TRTCCloud. Only the members the app uses.
 */
package com.tencent.trtc;

public class TRTCCloudDef {

    /** A user who sends audio and video in the room. */
    public static final int TRTCRoleAnchor = 20;

    /** A one-to-one or small group video call. */
    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;

    /** 640 x 360 frames (360 x 640 in portrait mode). */
    public static final int TRTC_VIDEO_RESOLUTION_640_360 = 108;

    public static final int TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE = 0;
    public static final int TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT = 1;

    /** What a device enters a room with. */
    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public int role = TRTCRoleAnchor;
    }

    /** How a device encodes its camera's video. */
    public static class TRTCVideoEncParam {
        public int videoResolution = TRTC_VIDEO_RESOLUTION_640_360;
        public int videoResolutionMode = TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        public int videoFps = 15;
        public int videoBitrate = 550;
    }
}
