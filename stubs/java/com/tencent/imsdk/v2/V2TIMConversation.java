/*
 * Stand-in for the IM SDK's V2TIMConversation (not served): one user's conversation with a user
 * (id c2c_<userID>) or a group (id group_<groupID>), kept by the in-process server (IMServer).
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    final int type;
    final String peerID;
    int unreadCount;
    V2TIMMessage lastMessage;
    final List<V2TIMGroupAtInfo> groupAtInfoList = new ArrayList<>();

    V2TIMConversation(int type, String peerID) {
        this.type = type;
        this.peerID = peerID;
    }

    static String idOf(int type, String peerID) {
        return (type == V2TIM_GROUP ? "group_" : "c2c_") + peerID;
    }

    public String getConversationID() {
        return idOf(type, peerID);
    }

    public int getType() {
        return type;
    }

    public String getUserID() {
        return type == V2TIM_C2C ? peerID : null;
    }

    public String getGroupID() {
        return type == V2TIM_GROUP ? peerID : null;
    }

    /** The peer's nick name (else its id), or the group's name. */
    public String getShowName() {
        if (type == V2TIM_GROUP) {
            IMServer.Group group = IMServer.groups.get(peerID);
            return group == null || group.info.getGroupName() == null ? peerID : group.info.getGroupName();
        }
        // There is no friend remark here, unlike the SDK, which shows a C2C peer's remark ahead of
        // its nick name.
        V2TIMUserFullInfo info = IMServer.users.get(peerID);
        return info == null || info.getNickName() == null || info.getNickName().isEmpty() ? peerID : info.getNickName();
    }

    public String getFaceUrl() {
        if (type == V2TIM_GROUP) {
            IMServer.Group group = IMServer.groups.get(peerID);
            return group == null ? null : group.info.getFaceUrl();
        }
        V2TIMUserFullInfo info = IMServer.users.get(peerID);
        return info == null ? null : info.getFaceUrl();
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    public List<V2TIMGroupAtInfo> getGroupAtInfoList() {
        return new ArrayList<>(groupAtInfoList);
    }
}
