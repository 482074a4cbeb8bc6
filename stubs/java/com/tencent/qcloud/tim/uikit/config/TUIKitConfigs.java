/*
 * Stand-in for the chat UI kit's TUIKitConfigs (not served): the kit's settings, one set per app.
 */
package com.tencent.qcloud.tim.uikit.config;

/**
 * Keeps one shared settings object, in which GeneralConfig starts non-null, CustomFaceConfig
 * starts null and the group live entry starts enabled.
 */
public class TUIKitConfigs {
    private static final TUIKitConfigs configs = new TUIKitConfigs();
    private GeneralConfig generalConfig = new GeneralConfig();
    private CustomFaceConfig customFaceConfig;
    private boolean enableGroupLiveEntry = true;

    public static TUIKitConfigs getConfigs() {
        return configs;
    }

    public GeneralConfig getGeneralConfig() {
        return generalConfig;
    }

    public TUIKitConfigs setGeneralConfig(GeneralConfig generalConfig) {
        this.generalConfig = generalConfig;
        return this;
    }

    public CustomFaceConfig getCustomFaceConfig() {
        return customFaceConfig;
    }

    public TUIKitConfigs setCustomFaceConfig(CustomFaceConfig customFaceConfig) {
        this.customFaceConfig = customFaceConfig;
        return this;
    }

    public boolean isEnableGroupLiveEntry() {
        return enableGroupLiveEntry;
    }

    public void setEnableGroupLiveEntry(boolean enableGroupLiveEntry) {
        this.enableGroupLiveEntry = enableGroupLiveEntry;
    }
}
