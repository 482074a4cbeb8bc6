/*
 * Stand-in for the TRTC SDK's TXCloudVideoView (the native video engine is not served): the container
 * that a video is drawn in. The TRTCCloud stand-in puts its render view into it; the app may move a
 * render view from one container to another.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.liteav.renderer.TXCGLSurfaceView;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows a render view over the whole container. */
    public void addVideoView(View view) {
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The TextureView the video is drawn in, or null. */
    public TextureView getVideoView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextureView) {
                return (TextureView) getChildAt(i);
            }
        }
        return null;
    }

    /** The GL surface the video is drawn in, or null. */
    public TXCGLSurfaceView getGLSurfaceView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TXCGLSurfaceView) {
                return (TXCGLSurfaceView) getChildAt(i);
            }
        }
        return null;
    }
}
