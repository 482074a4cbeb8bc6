/*
 * Stand-in for the chat UI kit's GroupChatManagerKit (the kit is not served): the group chat's
 * messages (see ChatManagerKit), and what a group chat's layout hears of its group.
 */
package com.tencent.qcloud.tim.uikit.modules.chat;

import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit;

public class GroupChatManagerKit extends ChatManagerKit {
    private static final GroupChatManagerKit instance = new GroupChatManagerKit();

    public static GroupChatManagerKit getInstance() {
        return instance;
    }

    @Override
    protected boolean isGroup() {
        return true;
    }

    /** What a group chat's layout hears of its group. */
    public interface GroupNotifyHandler {
        void onGroupForceExit();

        void onGroupNameChanged(String newName);

        void onApplied(int size);

        void onGroupClearMessage();
    }
}
