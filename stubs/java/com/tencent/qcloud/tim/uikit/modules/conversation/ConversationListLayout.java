/*
 * Stand-in for the chat UI kit's ConversationListLayout (not served): the list of conversations,
 * with the row look settings and the tap and long-press listeners.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

public class ConversationListLayout extends RecyclerView {
    private ConversationListAdapter adapter;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo messageInfo);
    }

    public interface OnItemLongClickListener {
        void OnItemLongClick(View view, int position, ConversationInfo messageInfo);
    }

    public ConversationListLayout(Context context) {
        this(context, null);
    }

    public ConversationListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setAdapter(ConversationListAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    @Override
    public ConversationListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        adapter.setOnItemLongClickListener(listener);
    }

    public void setItemTopTextSize(int size) {
        adapter.setItemTopTextSize(size);
    }

    public void setItemBottomTextSize(int size) {
        adapter.setItemBottomTextSize(size);
    }

    public void setItemDateTextSize(int size) {
        adapter.setItemDateTextSize(size);
    }

    public void setItemAvatarRadius(int radius) {
        adapter.setItemAvatarRadius(radius);
    }

    public void disableItemUnreadDot(boolean flag) {
        adapter.disableItemUnreadDot(flag);
    }
}
