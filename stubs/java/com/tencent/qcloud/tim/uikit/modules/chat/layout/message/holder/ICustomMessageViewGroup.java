/*
 * Stand-in for the chat UI kit's ICustomMessageViewGroup (the kit is not served). Where a custom message's card view goes.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;

public interface ICustomMessageViewGroup {
    void addMessageContentView(View view);
}
