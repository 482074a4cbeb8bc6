/*
 * Stand-in for the calling demo's TRTCAudioLayoutManager (not served): the voice call screen's users,
 * one name each, one under another.
 */
package com.tencent.liteav.trtcaudiocalldemo.ui.audiolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class TRTCAudioLayoutManager extends LinearLayout {
    private final Map<String, TextView> users = new HashMap<>();

    public TRTCAudioLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addUser(String userId, String name) {
        if (!users.containsKey(userId)) {
            TextView user = new TextView(getContext());
            user.setText(name);
            user.setTextColor(0xFFFFFFFF);
            user.setTextSize(16);
            users.put(userId, user);
            addView(user);
        }
    }

    public void removeUser(String userId) {
        TextView user = users.remove(userId);
        if (user != null) {
            removeView(user);
        }
    }
}
