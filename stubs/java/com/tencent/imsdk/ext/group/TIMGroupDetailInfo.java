/*
 * Stand-in for the IM SDK's older TIMGroupDetailInfo (not served): a group's owner, the logged-in
 * member's role in it and the group's custom fields (values as bytes).
 */
package com.tencent.imsdk.ext.group;

import java.util.Map;

public class TIMGroupDetailInfo {
    public static final int ROLE_MEMBER = 200;
    public static final int ROLE_OWNER = 400;

    private final String groupOwner;
    private final int role;
    private final Map<String, byte[]> custom;

    public TIMGroupDetailInfo(String groupOwner, int role, Map<String, byte[]> custom) {
        this.groupOwner = groupOwner;
        this.role = role;
        this.custom = custom;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public int getRole() {
        return role;
    }

    public Map<String, byte[]> getCustom() {
        return custom;
    }
}
