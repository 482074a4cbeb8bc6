/*
 * Builds the chat UI kit settings on each call. It hides read status, points the app cache
 * directory at the application's files directory and sets the custom face config. It then
 * registers two custom group-profile tags on the IM SDK user config and returns the kit's configs.
 */
package com.galbevex.cqptimchatplugin.helper;

import com.galbevex.cqptimchatplugin.config.CQPTIMChatConfig;
import com.tencent.imsdk.TIMGroupSettings;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig;
import com.tencent.qcloud.tim.uikit.config.GeneralConfig;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

import java.util.ArrayList;
import java.util.List;

public class ConfigHelper {

    public TUIKitConfigs getConfigs() {
        //配置已读回执
        GeneralConfig generalConfig = new GeneralConfig();
        generalConfig.setShowRead(false);
        // Requires CQPTIMChatConfig.currentApplication to be set before this call; a null
        // application throws here.
        generalConfig.setAppCacheDir(CQPTIMChatConfig.getInstance().currentApplication.getFilesDir().getPath());
        TUIKit.getConfigs().setGeneralConfig(generalConfig);

        // 自定义配置
        TUIKitConfigs configs = TUIKit.getConfigs();
        // initCustomFaceConfig returns null, so no extra face set is supplied.
        configs.setCustomFaceConfig(initCustomFaceConfig());

        //增加群资料自定义字段
        TIMGroupSettings.Options options = new TIMGroupSettings.Options();
        List<String> list = new ArrayList<>();
        list.add("groupMark");
        list.add("isDisturb");
        options.setCustomTags(list);
        TIMManager.getInstance().getUserConfig().getGroupSettings().setGroupInfoOptions(options);

        return TUIKit.getConfigs();
    }

    /**
     * 初始化自定义表情
     * 如果不需要额外自定义表情，可不做处理
     */
    private CustomFaceConfig initCustomFaceConfig() {
        return null;
    }
}
