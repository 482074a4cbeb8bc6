/*
 * Stand-in for the IM SDK's V2TIMMessageManager (not served): message creation, sending, C2C and
 * group history, read marks and the advanced message listeners, over the in-process server (IMServer).
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class V2TIMMessageManager {
    private final List<V2TIMAdvancedMsgListener> listeners = new ArrayList<>();

    V2TIMMessageManager() {
    }

    public synchronized void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    synchronized List<V2TIMAdvancedMsgListener> listeners() {
        return new ArrayList<>(listeners);
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        V2TIMMessage msg = new V2TIMMessage();
        msg.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM;
        msg.customElem = new V2TIMCustomElem();
        msg.customElem.setData(data);
        return msg;
    }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMMessage msg = new V2TIMMessage();
        msg.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
        msg.textElem = new V2TIMTextElem();
        msg.textElem.setText(text);
        return msg;
    }

    /** A text message to a group that @s the members given. */
    public V2TIMMessage createTextAtMessage(String text, List<String> atUserList) {
        V2TIMMessage msg = createTextMessage(text);
        msg.groupAtUserList.addAll(atUserList);
        return msg;
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        V2TIMMessage msg = new V2TIMMessage();
        msg.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE;
        msg.imageElem = new V2TIMImageElem();
        msg.imageElem.setPath(imagePath);
        return msg;
    }

    /**
     * Sends to a user, or to a group when groupID is given. Offline push is not modelled: a user
     * who is logged out gets the message at the next login.
     */
    public void sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                            Object offlinePushInfo, V2TIMValueCallback<V2TIMMessage> callback) {
        IMServer.send(message, receiver, groupID, callback);
    }

    /** Up to count messages with the user before lastMsg (or the newest), newest first. */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        history(self == null ? null : IMServer.c2cThread(self, userID), count, lastMsg, callback);
    }

    /** Up to count messages of a group the logged-in user is in, before lastMsg (or the newest), newest first. */
    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        IMServer.Group group = IMServer.groups.get(groupID);
        if (self != null && (group == null || !group.members.containsKey(self))) {
            IMServer.fail(callback, IMServer.ERR_GROUP_NOT_FOUND, "group " + groupID + " does not exist or you are not in it");
            return;
        }
        history(self == null ? null : "group|" + groupID, count, lastMsg, callback);
    }

    private void history(String threadID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        if (threadID == null) {
            IMServer.fail(callback, IMServer.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMMessage> result = new ArrayList<>();
        synchronized (IMServer.class) {
            List<V2TIMMessage> thread = IMServer.threads.get(threadID);
            if (thread != null) {
                for (V2TIMMessage msg : thread) {
                    if (lastMsg == null || msg.seq < lastMsg.seq) {
                        result.add(msg);
                    }
                }
            }
        }
        Collections.reverse(result);
        IMServer.ok(callback, new ArrayList<>(result.subList(0, Math.min(count, result.size()))));
    }

    /**
     * Clears the unread count of the logged-in user's conversation with the group, and then, as the
     * server answers, its @ marks.
     */
    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        if (self == null) {
            IMServer.fail(callback, IMServer.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (IMServer.class) {
            V2TIMConversation conversation = IMServer.conversationsOf(self).get(V2TIMConversation.idOf(V2TIMConversation.V2TIM_GROUP, groupID));
            if (conversation != null) {
                conversation.unreadCount = 0;
                IMServer.post(() -> {
                    synchronized (IMServer.class) {
                        conversation.groupAtInfoList.clear();
                    }
                });
            }
        }
        IMServer.ok(callback);
    }

    /** Clears the unread count of the conversation with the user and marks its messages read. */
    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        if (self == null) {
            IMServer.fail(callback, IMServer.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (IMServer.class) {
            V2TIMConversation conversation = IMServer.conversationsOf(self).get(V2TIMConversation.idOf(V2TIMConversation.V2TIM_C2C, userID));
            if (conversation != null) {
                conversation.unreadCount = 0;
            }
            List<V2TIMMessage> thread = IMServer.threads.get(IMServer.c2cThread(self, userID));
            if (thread != null) {
                for (V2TIMMessage msg : thread) {
                    if (self.equals(msg.receiver)) {
                        msg.peerRead = true;
                    }
                }
            }
        }
        IMServer.ok(callback);
    }
}
