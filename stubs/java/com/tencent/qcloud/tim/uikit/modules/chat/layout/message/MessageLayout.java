/*
 * Stand-in for the chat UI kit's MessageLayout (the kit is not served): the message list, a
 * RecyclerView over the chat's ChatProvider. Own messages on the right, others' on the left, each
 * with its avatar and bubble: text, an image (Glide), or a custom message that the app draws through
 * IOnCustomMessageDrawListener into the row (an ICustomMessageViewGroup); group tips in the middle.
 * Position 0 is the header, as in the kit, so a row's position is its message's index + 1. A tap on
 * an avatar and a long press on a bubble go to the OnItemClickListener; scrolling to the top asks
 * for older messages.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tim.uikit.component.action.PopDialogAdapter;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatProvider;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IGroupMessageClickListener;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageLayout extends RecyclerView {
    private OnItemClickListener onItemClickListener;
    private IOnCustomMessageDrawListener onCustomMessageDrawListener;
    private IGroupMessageClickListener groupMessageClickListener;
    private OnLoadMoreHandler onLoadMoreHandler;
    private ChatProvider provider;
    private int avatar;
    private int rightAvatar;
    private int[] avatarSize = {40, 40};
    private int chatContextFontSize = 15;
    private Drawable leftBubble;
    private Drawable rightBubble;

    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    public interface OnLoadMoreHandler {
        void loadMore();
    }

    public MessageLayout(Context context) {
        this(context, null);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new MessageAdapter());
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == SCROLL_STATE_IDLE && !canScrollVertically(-1) && onLoadMoreHandler != null) {
                    onLoadMoreHandler.loadMore();
                }
            }
        });
    }

    public void setDataProvider(ChatProvider provider) {
        this.provider = provider;
        provider.setOnChangedListener(atEnd -> {
            getAdapter().notifyDataSetChanged();
            if (atEnd) {
                scrollToPosition(getAdapter().getItemCount() - 1);
            }
        });
        getAdapter().notifyDataSetChanged();
        scrollToPosition(getAdapter().getItemCount() - 1);
    }

    public void setOnLoadMoreHandler(OnLoadMoreHandler handler) {
        onLoadMoreHandler = handler;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnCustomMessageDrawListener(IOnCustomMessageDrawListener listener) {
        onCustomMessageDrawListener = listener;
        getAdapter().notifyDataSetChanged();
    }

    /** Kept for group live messages, which the IM stand-in has none of. */
    public void setIGroupMessageClickListener(IGroupMessageClickListener listener) {
        groupMessageClickListener = listener;
    }

    public void setAvatar(int resId) {
        avatar = resId;
    }

    public void setRightAvatar(int resId) {
        rightAvatar = resId;
    }

    public void setAvatarSize(int[] size) {
        avatarSize = size;
    }

    /** The plain avatars here are square. */
    public void setAvatarRadius(int radius) {
    }

    public void setChatContextFontSize(int size) {
        chatContextFontSize = size;
    }

    public void setLeftBubble(Drawable bubble) {
        leftBubble = bubble;
    }

    public void setRightBubble(Drawable bubble) {
        rightBubble = bubble;
    }

    /** The long-press menu of the message at index: copy (text) and delete (from this list). */
    public void showItemPopMenu(int index, final MessageInfo messageInfo, View view) {
        List<PopMenuAction> actions = new ArrayList<>();
        final PopupWindow[] popup = new PopupWindow[1];
        if (messageInfo.getMsgType() == MessageInfo.MSG_TYPE_TEXT) {
            actions.add(action("复制", () -> {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("message", String.valueOf(messageInfo.getExtra())));
            }));
        }
        actions.add(action("删除", () -> provider.remove(messageInfo)));
        PopDialogAdapter adapter = new PopDialogAdapter();
        adapter.setDataSource(actions);
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        list.setBackgroundColor(0xFFFFFFFF);
        list.setOnItemClickListener((parent, item, position, id) -> {
            actions.get(position).getActionClickListener().onActionClick(position, messageInfo);
            popup[0].dismiss();
        });
        int[] location = new int[2];
        view.getLocationInWindow(location);
        popup[0] = PopWindowUtil.popupWindow(list, this, location[0], location[1]);
    }

    private static PopMenuAction action(String name, Runnable run) {
        PopMenuAction action = new PopMenuAction();
        action.setActionName(name);
        action.setActionClickListener((position, data) -> run.run());
        return action;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** One message: avatars at both sides, the bubble between them, or a tip in the middle. */
    class Row extends ViewHolder implements ICustomMessageViewGroup {
        final LinearLayout line;
        final TextView tip;
        final ImageView leftIcon;
        final ImageView rightIcon;
        final FrameLayout bubble;

        Row(LinearLayout row) {
            super(row);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(dp(8), dp(6), dp(8), dp(6));
            tip = new TextView(row.getContext());
            tip.setGravity(Gravity.CENTER);
            row.addView(tip, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            line = new LinearLayout(row.getContext());
            leftIcon = new ImageView(row.getContext());
            rightIcon = new ImageView(row.getContext());
            bubble = new FrameLayout(row.getContext());
            bubble.setPadding(dp(10), dp(8), dp(10), dp(8));
            LinearLayout.LayoutParams bubbleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            bubbleParams.setMargins(dp(6), 0, dp(6), 0);
            line.addView(leftIcon);
            line.addView(bubble, bubbleParams);
            line.addView(rightIcon);
            row.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void addMessageContentView(View view) {
            bubble.addView(view);
        }

        void bind(final MessageInfo info, final int position) {
            bubble.removeAllViews();
            boolean isTip = info.getMsgType() == MessageInfo.MSG_TYPE_TIPS;
            tip.setVisibility(isTip ? VISIBLE : GONE);
            line.setVisibility(isTip ? GONE : VISIBLE);
            if (isTip) {
                tip.setText(String.valueOf(info.getExtra()));
                return;
            }
            line.setGravity(info.isSelf() ? Gravity.END : Gravity.START);
            ImageView icon = info.isSelf() ? rightIcon : leftIcon;
            (info.isSelf() ? leftIcon : rightIcon).setVisibility(GONE);
            icon.setVisibility(VISIBLE);
            icon.setLayoutParams(new LinearLayout.LayoutParams(dp(avatarSize[0]), dp(avatarSize[1])));
            icon.setImageResource(info.isSelf() ? rightAvatar : avatar);
            icon.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onUserIconClick(v, position, info);
                }
            });
            Drawable background = info.isSelf() ? rightBubble : leftBubble;
            bubble.setBackground(background == null ? null : background.getConstantState().newDrawable());
            bubble.setOnLongClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onMessageLongClick(v, position, info);
                }
                return true;
            });
            if (info.getMsgType() == MessageInfo.MSG_TYPE_IMAGE) {
                ImageView image = new ImageView(bubble.getContext());
                image.setAdjustViewBounds(true);
                int width = info.getImgWidth() > 0 ? info.getImgWidth() : 120;
                int height = info.getImgHeight() > 0 ? info.getImgHeight() : 120;
                bubble.addView(image, new FrameLayout.LayoutParams(dp(width) / 2, dp(height) / 2));
                Object source = info.getDataUri() != null ? info.getDataUri() : info.getDataPath();
                Glide.with(image).load(source).into(image);
                return;
            }
            if (info.getMsgType() == MessageInfo.MSG_TYPE_CUSTOM && onCustomMessageDrawListener != null) {
                onCustomMessageDrawListener.onDraw(this, info);
            }
            if (bubble.getChildCount() == 0) {
                TextView text = new TextView(bubble.getContext());
                text.setTextSize(chatContextFontSize);
                text.setTextColor(0xFF000000);
                text.setText(info.getExtra() == null ? "" : String.valueOf(info.getExtra()));
                bubble.addView(text);
            }
        }
    }

    class MessageAdapter extends Adapter<ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return provider == null ? 1 : provider.getDataSource().size() + 1;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            row.setMinimumHeight(1);   // the header too stays laid out at the top, so the list knows it is there
            return viewType == 0 ? new ViewHolder(row) {
            } : new Row(row);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder instanceof Row) {
                ((Row) holder).bind(provider.getDataSource().get(position - 1), position);
            }
        }
    }
}
