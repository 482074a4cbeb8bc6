/*
 * Stand-in for the IM SDK's V2TIMGroupManager (not served): group profiles on the in-process
 * server (IMServer).
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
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
}
