/*
 * Stand-in for the chat UI kit's PopActionClickListener (not served): what a pop-up menu row does
 * with the item it was opened for.
 */
package com.tencent.qcloud.tim.uikit.component.action;

public interface PopActionClickListener {
    void onActionClick(int position, Object data);
}
