/*
 * Stand-in for the calling demo's TRTCVideoLayoutManager (not served): the video call screen's users,
 * one tile each (the video drawn in a TXCloudVideoView, the user's name over it), one under another.
 */
package com.tencent.liteav.trtcvideocalldemo.ui.videolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCVideoLayoutManager extends LinearLayout {
    private final Map<String, FrameLayout> tiles = new HashMap<>();

    public TRTCVideoLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The user's tile, made when it is not there yet; the video view it holds. */
    public TXCloudVideoView addUser(String userId, String name) {
        FrameLayout tile = tiles.get(userId);
        if (tile == null) {
            tile = new FrameLayout(getContext());
            tile.addView(new TXCloudVideoView(getContext()));
            TextView label = new TextView(getContext());
            label.setText(name);
            label.setTextColor(0xFFFFFFFF);
            tile.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
            tiles.put(userId, tile);
            addView(tile, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        return (TXCloudVideoView) tile.getChildAt(0);
    }

    public void removeUser(String userId) {
        FrameLayout tile = tiles.remove(userId);
        if (tile != null) {
            removeView(tile);
        }
    }
}
