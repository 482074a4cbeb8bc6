/*
 * Stand-in for the chat UI kit's ChatProvider (the kit is not served). The messages of a chat, oldest first. Only the members the files in the build call so far; the chat-screen issue gives it its behaviour.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatProvider {
    private final List<MessageInfo> dataSource = new ArrayList<>();

    public List<MessageInfo> getDataSource() {
        return dataSource;
    }

    public void clear() {
        dataSource.clear();
    }

    public boolean addMessageInfoList(List<MessageInfo> msgs) {
        return dataSource.addAll(msgs);
    }

    /** front: older messages, put before the ones shown. */
    public boolean addMessageList(List<MessageInfo> msgs, boolean front) {
        return front ? dataSource.addAll(0, msgs) : dataSource.addAll(msgs);
    }
}
