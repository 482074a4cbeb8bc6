/*
 * Stand-in for the chat UI kit's AbsChatLayout (the kit is not served): a chat's view. From the top:
 * the title bar, the banner (toptips_rl holding toptips_tv), the order line (a status title with the
 * time left until the order's end), the session line (the time left in the chat session), the @
 * line, the message list, the bottom line (rl_ling holding tv_ling_time) and the input. The banner
 * and the bottom line stay hidden until the app shows them.
 * The order and session lines count down each second and hide once their time is up (the order line keeps its
 * title). Sending and loading go through the subclass's ChatManagerKit.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.List;

public abstract class AbsChatLayout extends LinearLayout {
    private static final String TAG = "AbsChatLayout";
    private ChatInfo chatInfo;
    private final TitleBarLayout titleBar;
    private final TextView orderLine;
    private final TextView sessionLine;
    private final TextView atInfoLayout;
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;
    private String orderTitle;
    private long orderEndTime;
    private long sessionEndTime;
    private final Runnable tick = this::showTimeLeft;

    public AbsChatLayout(Context context) {
        this(context, null);
    }

    public AbsChatLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsChatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        orderLine = line(context, 0xFFE3EDFC, 0xFF3A7BE8);
        sessionLine = line(context, 0xFFFFF4E5, 0xFFE96A3E);
        atInfoLayout = line(context, 0xFFFFFFFF, 0xFFF74C31);
        messageLayout = new MessageLayout(context);
        messageLayout.setBackgroundColor(0xFFF2F3F5);
        inputLayout = new InputLayout(context);
        addView(titleBar);
        RelativeLayout topTips = new RelativeLayout(context);
        topTips.setId(R.id.toptips_rl);
        topTips.setVisibility(GONE);
        TextView topTipsText = line(context, 0xFFFFF4E5, 0xFFE96A3E);
        topTipsText.setId(R.id.toptips_tv);
        topTipsText.setVisibility(VISIBLE);
        topTips.addView(topTipsText, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(topTips);
        addView(orderLine);
        addView(sessionLine);
        addView(atInfoLayout);
        addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bottomLine = new LinearLayout(context);
        bottomLine.setId(R.id.rl_ling);
        bottomLine.setVisibility(GONE);
        TextView bottomText = line(context, 0xFFFFFFFF, 0xFF666666);
        bottomText.setId(R.id.tv_ling_time);
        bottomText.setVisibility(VISIBLE);
        bottomLine.addView(bottomText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(bottomLine);
        addView(inputLayout);
    }

    private static TextView line(Context context, int background, int textColor) {
        TextView line = new TextView(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        line.setPadding(pad, pad / 2, pad, pad / 2);
        line.setGravity(Gravity.CENTER);
        line.setBackgroundColor(background);
        line.setTextColor(textColor);
        line.setVisibility(GONE);
        return line;
    }

    public abstract ChatManagerKit getChatManager();

    /** The kit's defaults: the back icon, typed messages sent to this chat, older ones on scrolling up. */
    public void initDefault() {
        titleBar.setLeftIcon(R.drawable.title_bar_back);
        inputLayout.setMessageHandler(msg -> sendMessage(msg, false));
        messageLayout.setOnLoadMoreHandler(this::loadMessages);
    }

    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
        if (chatInfo != null) {
            titleBar.setTitle(chatInfo.getChatName(), ITitleBarLayout.POSITION.MIDDLE);
            inputLayout.setChatInfo(chatInfo);
        }
    }

    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public TextView getAtInfoLayout() {
        return atInfoLayout;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    public void setDataProvider(ChatProvider provider) {
        messageLayout.setDataProvider(provider);
    }

    public void sendMessage(MessageInfo msg, boolean retry) {
        getChatManager().sendMessage(msg, retry, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.toastLongMessage("发送失败: " + errMsg);
            }
        });
    }

    /** Older messages, before the first one shown. */
    public void loadMessages() {
        ChatManagerKit kit = getChatManager();
        ChatProvider provider = kit == null ? null : kit.getProvider();
        if (provider == null) {
            return;
        }
        List<MessageInfo> shown = provider.getDataSource();
        kit.loadChatMessages(shown.isEmpty() ? null : shown.get(0), new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                TUIKitLog.e(TAG, "loadChatMessages failed: " + errCode + " " + errMsg);
            }
        });
    }

    public void exitChat() {
        removeCallbacks(tick);
        ChatManagerKit kit = getChatManager();
        if (kit != null && kit.getCurrentChatInfo() == chatInfo) {
            kit.destroyChat();
        }
    }

    /** The order line: title, and the time left until expireTime (ms since the epoch) while there is some. */
    public void setChatExpireTimeTitle(boolean show, long expireTime, String title) {
        orderTitle = show ? title : null;
        orderEndTime = expireTime;
        showTimeLeft();
    }

    /** The session line: the time left until endTime (ms since the epoch). */
    public void setExpireTime(boolean show, long endTime) {
        sessionEndTime = show ? endTime : 0;
        showTimeLeft();
    }

    private void showTimeLeft() {
        removeCallbacks(tick);
        long now = System.currentTimeMillis();
        long orderLeft = orderEndTime - now;
        long sessionLeft = sessionEndTime - now;
        orderLine.setVisibility(orderTitle == null ? GONE : VISIBLE);
        orderLine.setText(orderTitle + (orderLeft > 0 ? " " + hms(orderLeft) : ""));
        sessionLine.setVisibility(sessionLeft > 0 ? VISIBLE : GONE);
        sessionLine.setText("会话剩余时间 " + hms(sessionLeft));
        if ((orderTitle != null && orderLeft > 0) || sessionLeft > 0) {
            postDelayed(tick, 1000);
        }
    }

    private static String hms(long millis) {
        long seconds = millis / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
