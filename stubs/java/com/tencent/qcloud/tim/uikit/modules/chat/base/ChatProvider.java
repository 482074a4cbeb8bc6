/*
 * Stand-in for the chat UI kit's ChatProvider (the kit is not served): the messages of a chat,
 * oldest first. The message list that shows it is told of each change.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatProvider {
    private final List<MessageInfo> dataSource = new ArrayList<>();
    private OnChangedListener listener;

    /** What shows the messages; atEnd: the change came at the end (a new message, not older ones). */
    public interface OnChangedListener {
        void onChanged(boolean atEnd);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public List<MessageInfo> getDataSource() {
        return dataSource;
    }

    public void clear() {
        dataSource.clear();
        changed(true, false);
    }

    public boolean addMessageInfoList(List<MessageInfo> msgs) {
        return changed(dataSource.addAll(msgs), true);
    }

    /** front: older messages, put before the ones shown; the first page leaves the list at its end. */
    public boolean addMessageList(List<MessageInfo> msgs, boolean front) {
        boolean first = dataSource.isEmpty();
        return changed(front ? dataSource.addAll(0, msgs) : dataSource.addAll(msgs), !front || first);
    }

    /** A new message, at the end; one already here (same id) is not added twice. */
    public boolean addMessageInfo(MessageInfo msg) {
        for (MessageInfo shown : dataSource) {
            if (msg.getId() != null && msg.getId().equals(shown.getId())) {
                return false;
            }
        }
        return changed(dataSource.add(msg), true);
    }

    public void remove(MessageInfo msg) {
        changed(dataSource.remove(msg), false);
    }

    private boolean changed(boolean result, boolean atEnd) {
        if (listener != null) {
            listener.onChanged(atEnd);
        }
        return result;
    }
}
