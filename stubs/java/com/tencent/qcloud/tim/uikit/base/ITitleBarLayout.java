/*
 * Stand-in for the chat UI kit's ITitleBarLayout (not served): where a title goes on a title bar.
 */
package com.tencent.qcloud.tim.uikit.base;

public interface ITitleBarLayout {
    enum POSITION {
        LEFT,
        MIDDLE,
        RIGHT
    }

    void setTitle(String title, POSITION position);
}
