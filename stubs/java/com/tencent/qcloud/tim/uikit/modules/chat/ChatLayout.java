/*
 * Stand-in for the chat UI kit's ChatLayout (the kit is not served): the C2C or group chat view
 * (see AbsChatLayout). Given a new chat, it opens it in the C2C or group ChatManagerKit, shows that
 * chat's provider and loads the newest messages. In a group chat it hears of the group: a new name goes
 * into the title (unless the user's own remark for the group stands there), and leaving the group
 * closes the screen.
 */
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.AbsChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;

public class ChatLayout extends AbsChatLayout implements GroupChatManagerKit.GroupNotifyHandler {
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
        if (chatManager == GroupChatManagerKit.getInstance()) {
            GroupChatManagerKit.getInstance().setGroupHandler(this);
        }
    }

    @Override
    public void onGroupNameChanged(String newName) {
        getChatInfo().setChatName(newName);
        String mark = ConversationManagerKit.getInstance().getGroupMark(getChatInfo().getId());
        getTitleBar().setTitle(mark.isEmpty() ? newName : mark, ITitleBarLayout.POSITION.MIDDLE);
    }

    @Override
    public void onGroupForceExit() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public void onApplied(int size) {
    }

    @Override
    public void onGroupClearMessage() {
    }

    @Override
    public ChatManagerKit getChatManager() {
        return chatManager;
    }
}
