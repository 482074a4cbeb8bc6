/*
 * Stand-in for the IM SDK's older TIMGroupManager (not served): the group calls of the older API,
 * over the in-process server of the V2 stand-in (IMServer).
 */
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;

public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /** The group as the logged-in member sees it; null for a group unknown or not joined. */
    public TIMGroupDetailInfo queryGroupInfo(String groupId) {
        String self = V2TIMManager.getInstance().getLoginUser();
        IMServer.Group group = IMServer.groups.get(groupId);
        if (self == null || group == null || !group.members.containsKey(self)) {
            return null;
        }
        return new TIMGroupDetailInfo(group.info.getOwner(), group.members.get(self), group.info.getCustomInfo());
    }

    /**
     * Joins the logged-in user to the group; the groups here take members without approval. A member
     * already in it gets 10013.
     */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack callBack) {
        String self = V2TIMManager.getInstance().getLoginUser();
        IMServer.Group group = IMServer.groups.get(groupId);
        if (self == null) {
            callBack.onError(6014, "not logged in");
        } else if (group == null) {
            callBack.onError(10010, "group " + groupId + " does not exist");
        } else if (group.members.containsKey(self)) {
            callBack.onError(10013, "already a member of group " + groupId);
        } else {
            group.members.put(self, TIMGroupDetailInfo.ROLE_MEMBER);
            callBack.onSuccess();
        }
    }
}
