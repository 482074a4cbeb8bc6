/*
 * Stand-in for the IM SDK's older TIMUserConfig (not served): holds the group settings.
 */
package com.tencent.imsdk;

public class TIMUserConfig {
    private final TIMGroupSettings groupSettings = new TIMGroupSettings();

    public TIMGroupSettings getGroupSettings() {
        return groupSettings;
    }
}
