/*
 * Stand-in for the chat UI kit's ConversationManagerKit (not served): loads the logged-in user's
 * conversations from the IM SDK into the provider, pins and deletes them, and keeps the app's local
 * stores per logged-in user (SharedPreferences): the pinned conversations, the remark of a C2C
 * peer, the mark (local name) of a group and the order id last seen for a group.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing here listens to the IM SDK for new or changed conversations, so the list changes only on
 * load, pin or delete, while the kit's manager also refreshes rows when the SDK reports such
 * changes.
 */
public class ConversationManagerKit {
    private static final String TAG = "ConversationManagerKit";
    private static final ConversationManagerKit instance = new ConversationManagerKit();
    private final ConversationProvider provider = new ConversationProvider();

    public static ConversationManagerKit getInstance() {
        return instance;
    }

    public void loadConversation(final IUIKitCallBack callBack) {
        // Only the first page of at most 100 conversations is read. The result's next seq and
        // finished flag are not used, so any conversations past that page never reach the list.
        V2TIMManager.getConversationManager().getConversationList(0, 100, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                List<ConversationInfo> infos = new ArrayList<>();
                for (V2TIMConversation conversation : result.getConversationList()) {
                    infos.add(toConversationInfo(conversation));
                }
                provider.setDataSource(infos);
                callBack.onSuccess(provider);
            }

            @Override
            public void onError(int code, String desc) {
                callBack.onError(TAG, code, desc);
            }
        });
    }

    private ConversationInfo toConversationInfo(V2TIMConversation conversation) {
        ConversationInfo info = new ConversationInfo();
        boolean isGroup = conversation.getType() == V2TIMConversation.V2TIM_GROUP;
        info.setConversationId(conversation.getConversationID());
        info.setId(isGroup ? conversation.getGroupID() : conversation.getUserID());
        info.setGroup(isGroup);
        info.setTitle(conversation.getShowName());
        info.setUnRead(conversation.getUnreadCount());
        info.setTop(store().getBoolean("top_" + info.getConversationId(), false));
        if (conversation.getFaceUrl() != null && conversation.getFaceUrl().length() > 0) {
            info.getIconUrlList().add(conversation.getFaceUrl());
        }
        if (conversation.getLastMessage() != null) {
            info.setLastMessage(MessageInfoUtil.TIMMessage2MessageInfo(conversation.getLastMessage()));
            info.setLastMessageTime(conversation.getLastMessage().getTimestamp());
        }
        return info;
    }

    /** Pins the conversation, or unpins a pinned one, and reorders the list. */
    public void setConversationTop(int index, ConversationInfo info) {
        info.setTop(!info.isTop());
        store().edit().putBoolean("top_" + info.getConversationId(), info.isTop()).apply();
        provider.setDataSource(new ArrayList<>(provider.getDataSource()));
    }

    /** Deletes the conversation on the server, then its row. */
    public void deleteConversation(int index, final ConversationInfo info) {
        V2TIMManager.getConversationManager().deleteConversation(info.getConversationId(), new V2TIMCallback() {
            @Override
            public void onSuccess() {
                provider.deleteConversation(info);
            }

            @Override
            public void onError(int code, String desc) {
                com.tencent.qcloud.tim.uikit.utils.TUIKitLog.e(TAG, "deleteConversation failed, code = " + code + ", desc = " + desc);
            }
        });
    }

    public void setChatUserRemark(String userId, String remark) {
        store().edit().putString("remark_" + userId, remark).apply();
    }

    public String getChatUserRemark(String userId) {
        return store().getString("remark_" + userId, "");
    }

    public void setGroupMark(String groupId, String mark) {
        store().edit().putString("groupMark_" + groupId, mark).apply();
    }

    public String getGroupMark(String groupId) {
        return store().getString("groupMark_" + groupId, "");
    }

    public void setGroupOrderId(String groupId, String orderId) {
        store().edit().putString("orderId_" + groupId, orderId).apply();
    }

    public String getGroupOrderId(String groupId) {
        return store().getString("orderId_" + groupId, "");
    }

    /** The local file of a group's composed avatar; this kit composes none, so there is none. */
    public String getGroupConversationAvatar(String groupId) {
        return store().getString("avatar_" + groupId, "");
    }

    private SharedPreferences store() {
        return TUIKit.getAppContext().getSharedPreferences("conversation_" + V2TIMManager.getInstance().getLoginUser(), Context.MODE_PRIVATE);
    }
}
