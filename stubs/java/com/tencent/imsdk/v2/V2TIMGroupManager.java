/*
 * Stand-in for the IM SDK's V2TIMGroupManager (not served): group profiles, members and the
 * members' own fields on the in-process server (IMServer). A group here takes changes from any of
 * its members.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class V2TIMGroupManager {

    V2TIMGroupManager() {
    }

    /** One result per asked id: code 0 with the group's info, or an error for an unknown group. */
    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        if (V2TIMManager.getInstance().getLoginUser() == null) {
            IMServer.fail(callback, IMServer.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMGroupInfoResult> results = new ArrayList<>();
        for (String groupID : groupIDList) {
            IMServer.Group group = IMServer.groups.get(groupID);
            results.add(group == null
                    ? new V2TIMGroupInfoResult(IMServer.ERR_GROUP_NOT_FOUND, "group " + groupID + " does not exist", null)
                    : new V2TIMGroupInfoResult(0, "", group.info));
        }
        IMServer.ok(callback, results);
    }

    /** The group the logged-in user is in, else null after telling the callback why. */
    private static IMServer.Group memberOf(String groupID, Object callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        IMServer.Group group = IMServer.groups.get(groupID);
        int code = self == null ? IMServer.ERR_SDK_NOT_LOGGED_IN : group == null ? IMServer.ERR_GROUP_NOT_FOUND
                : !group.members.containsKey(self) ? IMServer.ERR_NOT_GROUP_MEMBER : 0;
        if (code == 0) {
            return group;
        }
        String desc = code == IMServer.ERR_SDK_NOT_LOGGED_IN ? "not logged in" : code == IMServer.ERR_GROUP_NOT_FOUND
                ? "group " + groupID + " does not exist" : "you are not a member of group " + groupID;
        if (callback instanceof V2TIMCallback) {
            IMServer.fail((V2TIMCallback) callback, code, desc);
        } else {
            IMServer.fail((V2TIMValueCallback<?>) callback, code, desc);
        }
        return null;
    }

    /** Changes the fields set (name, face url); a new name reaches the members as a group tips message. */
    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        IMServer.Group group = memberOf(info.getGroupID(), callback);
        if (group == null) {
            return;
        }
        synchronized (IMServer.class) {
            if (info.getFaceUrl() != null) {
                group.info.setFaceUrl(info.getFaceUrl());
            }
            if (info.getGroupName() != null && !info.getGroupName().equals(group.info.getGroupName())) {
                group.info.setGroupName(info.getGroupName());
                IMServer.groupTips(info.getGroupID(), V2TIMManager.getInstance().getLoginUser(), "groupName", info.getGroupName());
            }
        }
        IMServer.ok(callback);
    }

    /** Sets the logged-in member's own custom fields in the group (a member changes only its own). */
    public void setGroupMemberInfo(String groupID, V2TIMGroupMemberFullInfo info, V2TIMCallback callback) {
        IMServer.Group group = memberOf(groupID, callback);
        if (group == null) {
            return;
        }
        if (!V2TIMManager.getInstance().getLoginUser().equals(info.getUserID())) {
            IMServer.fail(callback, IMServer.ERR_INVALID_PARAMETERS, "a member can change only its own fields");
            return;
        }
        synchronized (IMServer.class) {
            group.memberCustom.computeIfAbsent(info.getUserID(), k -> new HashMap<>()).putAll(info.getCustomInfo());
        }
        IMServer.ok(callback);
    }

    /** The group's members from nextSeq on, all in one page; filter is not used (all members). */
    public void getGroupMemberList(String groupID, int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        IMServer.Group group = memberOf(groupID, callback);
        if (group == null) {
            return;
        }
        List<V2TIMGroupMemberFullInfo> members = new ArrayList<>();
        synchronized (IMServer.class) {
            List<String> ids = new ArrayList<>(group.members.keySet());
            for (String id : ids.subList((int) Math.min(nextSeq, ids.size()), ids.size())) {
                members.add(V2TIMGroupMemberFullInfo.of(group, id));
            }
        }
        IMServer.ok(callback, new V2TIMGroupMemberInfoResult(0, members));
    }
}
