/*
 * Stand-in for the IM SDK's older TIMManager (not served): only the user config that holds the
 * group settings.
 */
package com.tencent.imsdk;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();
    private final TIMUserConfig userConfig = new TIMUserConfig();

    public static TIMManager getInstance() {
        return instance;
    }

    public TIMUserConfig getUserConfig() {
        return userConfig;
    }
}
