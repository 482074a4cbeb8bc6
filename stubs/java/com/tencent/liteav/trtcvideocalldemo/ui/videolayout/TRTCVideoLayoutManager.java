/*
 * Stand-in for the calling demo's TRTCVideoLayoutManager (not served). Only the type that the tree's window config holds; the groups-and-calls issue gives it the call views.
 */
package com.tencent.liteav.trtcvideocalldemo.ui.videolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TRTCVideoLayoutManager extends RelativeLayout {

    public TRTCVideoLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
