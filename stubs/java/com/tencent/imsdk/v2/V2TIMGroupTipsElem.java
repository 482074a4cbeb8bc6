/*
 * Stand-in for the IM SDK's V2TIMGroupTipsElem (not served): the server's notice that a group's
 * fields changed, one V2TIMGroupChangeInfo per field.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMGroupTipsElem {
    private final List<V2TIMGroupChangeInfo> groupChangeInfoList = new ArrayList<>();

    public List<V2TIMGroupChangeInfo> getGroupChangeInfoList() {
        return groupChangeInfoList;
    }
}
