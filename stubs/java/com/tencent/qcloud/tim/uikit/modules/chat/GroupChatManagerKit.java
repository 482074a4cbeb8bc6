/*
 * Stand-in for the chat UI kit's GroupChatManagerKit (the kit is not served): the group chat's
 * messages (see ChatManagerKit), and what a group chat's layout hears of its group: a new name
 * (from the group's tips messages) and that the user has left it.
 */
package com.tencent.qcloud.tim.uikit.modules.chat;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit;

public class GroupChatManagerKit extends ChatManagerKit {
    private static final GroupChatManagerKit instance = new GroupChatManagerKit();
    private GroupNotifyHandler groupHandler;
    private final V2TIMAdvancedMsgListener tipsListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            if (groupHandler == null || currentChatInfo == null || msg.getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS
                    || !currentChatInfo.getId().equals(msg.getGroupID())) {
                return;
            }
            for (V2TIMGroupChangeInfo change : msg.getGroupTipsElem().getGroupChangeInfoList()) {
                if ("groupName".equals(change.getKey())) {
                    groupHandler.onGroupNameChanged(change.getValue());
                }
            }
        }
    };

    public static GroupChatManagerKit getInstance() {
        return instance;
    }

    @Override
    protected boolean isGroup() {
        return true;
    }

    @Override
    public void setCurrentChatInfo(ChatInfo info) {
        super.setCurrentChatInfo(info);
        V2TIMManager.getMessageManager().addAdvancedMsgListener(tipsListener);
    }

    @Override
    public void destroyChat() {
        super.destroyChat();
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(tipsListener);
        groupHandler = null;
    }

    /** The layout of the open group chat. */
    public void setGroupHandler(GroupNotifyHandler handler) {
        groupHandler = handler;
    }

    /** The user is no longer in the open group (the group screens tell this after leaving it). */
    public void onGroupForceExit() {
        if (groupHandler != null) {
            groupHandler.onGroupForceExit();
        }
    }

    /** What a group chat's layout hears of its group. */
    public interface GroupNotifyHandler {
        void onGroupForceExit();

        void onGroupNameChanged(String newName);

        void onApplied(int size);

        void onGroupClearMessage();
    }
}
