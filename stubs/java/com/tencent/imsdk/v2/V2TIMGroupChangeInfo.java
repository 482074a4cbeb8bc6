/*
 * Stand-in for the IM SDK's V2TIMGroupChangeInfo (not served): one changed group field (key, value)
 * of a group tips message.
 */
package com.tencent.imsdk.v2;

public class V2TIMGroupChangeInfo {
    private final String key;
    private final String value;

    public V2TIMGroupChangeInfo(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
