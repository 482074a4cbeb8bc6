/*
 * Adjusts the conversation list of a given layout: text sizes for nickname, last message and time,
 * avatar corner radius, and the unread-count style rather than a dot.
 */
package com.galbevex.cqptimchatplugin.helper;

import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;

/**
 * Stateless; customizeConversation reads the list from layout.getConversationList(), so call it
 * after that list exists.
 */
public class ConversationLayoutHelper {

    /**
     * 会话列表界面显示一些选项，你可以根据需要禁用这些特性
     * @param layout 会话列表面板，您可以参考源码来定制更多属性
     */
    public static void customizeConversation(ConversationLayout layout) {

        //设置会话列表样式
        ConversationListLayout listLayout = layout.getConversationList();
        listLayout.setItemTopTextSize(16);               // 修改会话列表昵称字体大小
        listLayout.setItemBottomTextSize(12);            // 修改会话列表最后一条消息的字体大小
        listLayout.setItemDateTextSize(10);              // 修改会话列表时间字体大小
        listLayout.setItemAvatarRadius(5);               // 修改会话列表的头像圆角大小，单位dp
        // 修改未读信息的样式，目前提供未读文本消息的个数（默认样式）以及小圆点的方式（禁用文本消息后默认显示小圆点）两种形式
        listLayout.disableItemUnreadDot(false);             // false：设置会话列表显示未读消息的个数的样式 true：设置会话列表显示未读消息的小圆点
    }
}
