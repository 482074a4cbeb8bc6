/*
 * Stand-in for the IM SDK's V2TIMMessage (not served): one message as the in-process server
 * (IMServer) keeps it. Which side is "self" and who the peer is depend on the user logged in now.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_GROUP_TIPS = 9;

    public static final int V2TIM_PRIORITY_DEFAULT = 0;

    String msgID = "";
    String sender;
    String receiver;
    String groupID;
    long timestamp;
    long seq;
    boolean peerRead;
    int elemType = V2TIM_ELEM_TYPE_NONE;
    V2TIMCustomElem customElem;
    V2TIMTextElem textElem;
    V2TIMImageElem imageElem;
    V2TIMGroupTipsElem groupTipsElem;
    final List<String> groupAtUserList = new ArrayList<>();

    V2TIMMessage() {
    }

    public String getMsgID() {
        return msgID;
    }

    public String getSender() {
        return sender;
    }

    /** The C2C peer as the logged-in user sees it; null for a group message. */
    public String getUserID() {
        if (groupID != null) {
            return null;
        }
        return isSelf() ? receiver : sender;
    }

    public String getGroupID() {
        return groupID;
    }

    public boolean isSelf() {
        return sender != null && sender.equals(V2TIMManager.getInstance().getLoginUser());
    }

    /** Seconds since the epoch, as the server stamps it. */
    public long getTimestamp() {
        return timestamp;
    }

    public long getSeq() {
        return seq;
    }

    /** An own message counts as read; a received one once its conversation was marked read. */
    public boolean isRead() {
        return isSelf() || peerRead;
    }

    public boolean isPeerRead() {
        return peerRead;
    }

    public String getNickName() {
        V2TIMUserFullInfo info = IMServer.users.get(sender);
        return info == null ? null : info.getNickName();
    }

    public String getFaceUrl() {
        V2TIMUserFullInfo info = IMServer.users.get(sender);
        return info == null ? null : info.getFaceUrl();
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMImageElem getImageElem() {
        return imageElem;
    }

    /** The members a group message @s. */
    public List<String> getGroupAtUserList() {
        return groupAtUserList;
    }

    public V2TIMGroupTipsElem getGroupTipsElem() {
        return groupTipsElem;
    }
}
