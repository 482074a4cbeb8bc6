/*
 * Stand-in for the IM SDK's V2TIMGroupMemberFullInfo (not served): a member of a group as the
 * in-process server (IMServer) keeps it: id, nick name, face url, role in the group, and the
 * member's own custom fields in the group (values as bytes).
 */
package com.tencent.imsdk.v2;

import java.util.HashMap;
import java.util.Map;

public class V2TIMGroupMemberFullInfo {
    private String userID;
    private String nickName;
    private String faceUrl;
    private int role;
    private Map<String, byte[]> customInfo = new HashMap<>();

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getRole() {
        return role;
    }

    public Map<String, byte[]> getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(Map<String, byte[]> customInfo) {
        this.customInfo = customInfo;
    }

    static V2TIMGroupMemberFullInfo of(IMServer.Group group, String userID) {
        V2TIMGroupMemberFullInfo info = new V2TIMGroupMemberFullInfo();
        V2TIMUserFullInfo user = IMServer.user(userID);
        info.userID = userID;
        info.nickName = user.getNickName();
        info.faceUrl = user.getFaceUrl();
        info.role = group.members.get(userID);
        Map<String, byte[]> custom = group.memberCustom.get(userID);
        if (custom != null) {
            info.customInfo.putAll(custom);
        }
        return info;
    }
}
