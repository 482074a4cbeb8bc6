/*
 * Stand-in for the chat UI kit's ChatManagerKit (the kit is not served). Only the members the files in the build call so far; the chat-screen issue gives it its behaviour.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

public abstract class ChatManagerKit {
    protected ChatInfo currentChatInfo;

    public void setCurrentChatInfo(ChatInfo info) {
        currentChatInfo = info;
    }

    public ChatInfo getCurrentChatInfo() {
        return currentChatInfo;
    }

    public void getAtInfoChatMessages(long atInfoMsgSeq, V2TIMMessage lastMessage, IUIKitCallBack callBack) {
    }
}
