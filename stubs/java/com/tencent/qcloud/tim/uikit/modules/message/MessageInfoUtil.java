/*
 * Stand-in for the chat UI kit's MessageInfoUtil (not served): builds messages to send and turns
 * SDK messages into the kit's MessageInfo, with the preview text of each kind.
 */
package com.tencent.qcloud.tim.uikit.modules.message;

import android.net.Uri;

import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.TUIKit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MessageInfoUtil {

    public static MessageInfo buildTextMessage(String text) {
        MessageInfo info = buildOwn(V2TIMManager.getMessageManager().createTextMessage(text), MessageInfo.MSG_TYPE_TEXT);
        info.setExtra(text);
        return info;
    }

    /** A text message to a group that @s the members given. */
    public static MessageInfo buildTextAtMessage(List<String> atUserList, String message) {
        MessageInfo info = buildOwn(V2TIMManager.getMessageManager().createTextAtMessage(message, atUserList), MessageInfo.MSG_TYPE_TEXT);
        info.setExtra(message);
        return info;
    }

    /** An image message of the file or url; compressed is not used, the kit here sends it as it is. */
    public static MessageInfo buildImageMessage(Uri uri, boolean compressed) {
        MessageInfo info = buildOwn(V2TIMManager.getMessageManager().createImageMessage(localPath(uri)), MessageInfo.MSG_TYPE_IMAGE);
        info.setDataUri(uri);
        info.setDataPath(uri.toString());
        info.setExtra("[图片]");
        return info;
    }

    /** The image's path on this device: a file's own, a picked one's (content uri) copied into the cache; else the url. */
    private static String localPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return uri.toString();
        }
        File copy = new File(TUIKit.getAppContext().getCacheDir(), "image_" + System.currentTimeMillis());
        try (InputStream in = TUIKit.getAppContext().getContentResolver().openInputStream(uri)) {
            Files.copy(in, copy.toPath());
            return copy.getPath();
        } catch (IOException | RuntimeException e) {
            return uri.toString();
        }
    }

    public static MessageInfo buildCustomMessage(String data) {
        MessageInfo info = buildOwn(V2TIMManager.getMessageManager().createCustomMessage(data.getBytes()), MessageInfo.MSG_TYPE_CUSTOM);
        info.setExtra("[自定义消息]");
        return info;
    }

    private static MessageInfo buildOwn(V2TIMMessage message, int msgType) {
        MessageInfo info = new MessageInfo();
        info.setTimMessage(message);
        info.setSelf(true);
        info.setRead(true);
        info.setFromUser(V2TIMManager.getInstance().getLoginUser());
        info.setMsgTime(System.currentTimeMillis() / 1000);
        info.setMsgType(msgType);
        return info;
    }

    public static List<MessageInfo> TIMMessages2MessageInfos(List<V2TIMMessage> timMessages, boolean isGroup) {
        List<MessageInfo> infos = new ArrayList<>();
        if (timMessages == null) {
            return infos;
        }
        for (V2TIMMessage message : timMessages) {
            MessageInfo info = TIMMessage2MessageInfo(message);
            if (info != null) {
                info.setGroup(isGroup);
                infos.add(info);
            }
        }
        return infos;
    }

    /** The kit's MessageInfo of an SDK message; null for a message of no kind the kit shows. */
    public static MessageInfo TIMMessage2MessageInfo(V2TIMMessage message) {
        if (message == null) {
            return null;
        }
        MessageInfo info = new MessageInfo();
        info.setTimMessage(message);
        info.setId(message.getMsgID());
        info.setFromUser(message.getSender());
        info.setMsgTime(message.getTimestamp());
        info.setSelf(message.isSelf());
        info.setRead(message.isSelf() ? message.isPeerRead() : message.isRead());
        info.setGroup(message.getGroupID() != null);
        switch (message.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                info.setMsgType(MessageInfo.MSG_TYPE_TEXT);
                info.setExtra(message.getTextElem().getText());
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                info.setMsgType(MessageInfo.MSG_TYPE_IMAGE);
                info.setExtra("[图片]");
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                info.setMsgType(MessageInfo.MSG_TYPE_CUSTOM);
                info.setExtra("[自定义消息]");
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS:
                info.setMsgType(MessageInfo.MSG_TYPE_TIPS);
                info.setExtra("[群提示]");
                for (V2TIMGroupChangeInfo change : message.getGroupTipsElem().getGroupChangeInfoList()) {
                    if ("groupName".equals(change.getKey())) {
                        info.setExtra("群名称已修改为“" + change.getValue() + "”");
                    }
                }
                break;
            default:
                return null;
        }
        return info;
    }
}
