/*
 * Stand-in for the chat UI kit's ConversationProvider (not served): the rows of the conversation
 * list, pinned ones first, and the adapter that shows them.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationProvider {
    private final List<ConversationInfo> dataSource = new ArrayList<>();
    private ConversationListAdapter adapter;

    public List<ConversationInfo> getDataSource() {
        return dataSource;
    }

    /** Takes the server's order (newest first) and moves the pinned rows to the top. */
    public void setDataSource(List<ConversationInfo> infos) {
        dataSource.clear();
        for (ConversationInfo info : infos) {
            if (info.isTop()) {
                dataSource.add(info);
            }
        }
        for (ConversationInfo info : infos) {
            if (!info.isTop()) {
                dataSource.add(info);
            }
        }
        updateAdapter();
    }

    public boolean deleteConversation(ConversationInfo info) {
        boolean removed = dataSource.remove(info);
        updateAdapter();
        return removed;
    }

    public void attachAdapter(ConversationListAdapter adapter) {
        this.adapter = adapter;
        updateAdapter();
    }

    private void updateAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
