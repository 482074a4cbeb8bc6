/*
 * Stand-in for the chat UI kit's ChatLayout (the kit is not served): the C2C or group chat view
 * (see AbsChatLayout). Given a new chat, it opens it in the C2C or group ChatManagerKit, shows that
 * chat's provider and loads the newest messages.
 */
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.modules.chat.base.AbsChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit;

public class ChatLayout extends AbsChatLayout {
    private ChatManagerKit chatManager = C2CChatManagerKit.getInstance();

    public ChatLayout(Context context) {
        super(context);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChatInfo(ChatInfo chatInfo) {
        super.setChatInfo(chatInfo);
        if (chatInfo == null) {
            return;
        }
        chatManager = chatInfo.getType() == V2TIMConversation.V2TIM_GROUP ? GroupChatManagerKit.getInstance() : C2CChatManagerKit.getInstance();
        if (chatManager.getCurrentChatInfo() != chatInfo) {
            chatManager.setCurrentChatInfo(chatInfo);
            setDataProvider(chatManager.getProvider());
            loadMessages();
        }
    }

    @Override
    public ChatManagerKit getChatManager() {
        return chatManager;
    }
}
