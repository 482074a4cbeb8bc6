/*
 * Builds a follow-up tip bubble by inflating its layout and showing the message's HTML content in
 * one text view.
 */
package com.galbevex.cqptimchatplugin.helper;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galbevex.cqptimchatplugin.R;
import com.galbevex.cqptimchatplugin.utils.ImageGetterUtils;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;

/**
 *
 * 后续跟进消息 提示
 *
 */
public class FollowTipsTemplateTIMUIController {
    private static final String TAG = "FollowTipsTemplateTIMUIController";
    public static void onDraw(ICustomMessageViewGroup parent, FollowTipsTemplateMessage data, Activity activity, String sender) {
        View view = LayoutInflater.from(activity).inflate(R.layout.chat_followtips_message_layout, null, false);
        parent.addMessageContentView(view);
        TextView content_tv =  view.findViewById(R.id.tv_text);
        // Html.fromHtml turns the content into styled text. Image tags are resolved through
        // MyImageGetter, which receives the activity and this text view. With no tag handler, tags
        // that Html does not know are dropped.
        content_tv.setText(Html.fromHtml(data.content, new ImageGetterUtils.MyImageGetter(activity, content_tv), null));
    }
}
