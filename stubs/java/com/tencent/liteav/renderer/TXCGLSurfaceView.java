/*
 * Stand-in for the TRTC SDK's TXCGLSurfaceView, the OpenGL surface the native engine can draw video into
 * (not served). The TRTCCloud stand-in draws into TextureViews, so this is a plain View the app may find
 * in a TXCloudVideoView and move to another one.
 */
package com.tencent.liteav.renderer;

import android.content.Context;
import android.view.View;

public class TXCGLSurfaceView extends View {

    public TXCGLSurfaceView(Context context) {
        super(context);
    }
}
