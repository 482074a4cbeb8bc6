/*
 * Stand-in for the chat UI kit's IOnCustomMessageDrawListener (the kit is not served). Draws a custom message into its view group.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public interface IOnCustomMessageDrawListener {
    void onDraw(ICustomMessageViewGroup parent, MessageInfo info);
}
