/*
 * Stand-in for the chat UI kit's GroupInfo (not served): a group as the kit's group screens hand it on
 * (a ChatInfo with the group's face url and members), e.g. to the app's invitation card.
 */
package com.tencent.qcloud.tim.uikit.modules.group.info;

import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupInfo extends ChatInfo {
    private String faceUrl;
    private List<GroupMemberInfo> memberDetails = new ArrayList<>();

    public String getGroupName() {
        return getChatName();
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public List<GroupMemberInfo> getMemberDetails() {
        return memberDetails;
    }

    public void setMemberDetails(List<GroupMemberInfo> memberDetails) {
        this.memberDetails = memberDetails;
    }
}
