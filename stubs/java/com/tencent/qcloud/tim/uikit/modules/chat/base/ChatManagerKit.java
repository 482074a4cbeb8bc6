/*
 * Stand-in for the chat UI kit's ChatManagerKit (the kit is not served): the open chat's messages
 * over the IM SDK stand-in. It loads the history a page at a time, sends, and puts each new message
 * of the open chat that reaches the logged-in user into the chat's provider.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ChatManagerKit {
    private static final String TAG = "ChatManagerKit";
    private static final int PAGE_SIZE = 20;

    protected ChatInfo currentChatInfo;
    protected ChatProvider provider;
    private final V2TIMAdvancedMsgListener msgListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            if (provider != null && isCurrentChat(msg)) {
                MessageInfo info = MessageInfoUtil.TIMMessage2MessageInfo(msg);
                if (info != null) {
                    info.setGroup(isGroup());
                    provider.addMessageInfo(info);
                    markRead();
                }
            }
        }
    };

    protected abstract boolean isGroup();

    /** Opens the chat: a new, empty provider, and new messages of this chat go into it. */
    public void setCurrentChatInfo(ChatInfo info) {
        currentChatInfo = info;
        provider = new ChatProvider();
        V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener);
    }

    public ChatInfo getCurrentChatInfo() {
        return currentChatInfo;
    }

    public ChatProvider getProvider() {
        return provider;
    }

    public void destroyChat() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(msgListener);
        currentChatInfo = null;
        provider = null;
    }

    private boolean isCurrentChat(V2TIMMessage msg) {
        if (currentChatInfo == null) {
            return false;
        }
        String id = currentChatInfo.getId();
        return isGroup() ? id.equals(msg.getGroupID()) : msg.getGroupID() == null && id.equals(msg.getUserID());
    }

    private void markRead() {
        if (isGroup()) {
            V2TIMManager.getMessageManager().markGroupMessageAsRead(currentChatInfo.getId(), null);
        } else {
            V2TIMManager.getMessageManager().markC2CMessageAsRead(currentChatInfo.getId(), null);
        }
    }

    private void history(V2TIMMessage lastMsg, int count, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        if (isGroup()) {
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(currentChatInfo.getId(), count, lastMsg, callback);
        } else {
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(currentChatInfo.getId(), count, lastMsg, callback);
        }
    }

    /** A page of the messages before lastMessage (or the newest), put before the ones shown. */
    public void loadChatMessages(MessageInfo lastMessage, final IUIKitCallBack callBack) {
        if (currentChatInfo == null) {
            callBack.onError(TAG, -1, "no chat is open");
            return;
        }
        final ChatProvider target = provider;
        history(lastMessage == null ? null : lastMessage.getTimMessage(), PAGE_SIZE, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> newestFirst) {
                if (target != provider) {
                    return;
                }
                List<V2TIMMessage> oldestFirst = new ArrayList<>(newestFirst);
                Collections.reverse(oldestFirst);
                provider.addMessageList(MessageInfoUtil.TIMMessages2MessageInfos(oldestFirst, isGroup()), true);
                markRead();
                callBack.onSuccess(provider);
            }

            @Override
            public void onError(int code, String desc) {
                callBack.onError(TAG, code, desc);
            }
        });
    }

    /** Sends to the open chat; once the server has it, it is shown at the end. */
    public void sendMessage(final MessageInfo message, boolean retry, final IUIKitCallBack callBack) {
        // The retry flag is ignored here, and the message enters the provider only after the
        // server accepts it, while the kit shows it in the list as soon as sending starts.
        if (currentChatInfo == null || message == null || message.getTimMessage() == null) {
            callBack.onError(TAG, -1, "no chat is open or nothing to send");
            return;
        }
        final ChatProvider target = provider;
        String id = currentChatInfo.getId();
        message.setGroup(isGroup());
        V2TIMManager.getMessageManager().sendMessage(message.getTimMessage(), isGroup() ? null : id, isGroup() ? id : null,
                V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, new V2TIMValueCallback<V2TIMMessage>() {
                    @Override
                    public void onSuccess(V2TIMMessage sent) {
                        message.setId(sent.getMsgID());
                        message.setMsgTime(sent.getTimestamp());
                        if (target != null && target == provider) {
                            provider.addMessageInfo(message);
                        }
                        callBack.onSuccess(message);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callBack.onError(TAG, code, desc);
                    }
                });
    }

    /**
     * Shows the messages from the one that @ed the user (atInfoMsgSeq) up to lastMessage, so the
     * list starts at the @ message.
     */
    public void getAtInfoChatMessages(final long atInfoMsgSeq, final V2TIMMessage lastMessage, final IUIKitCallBack callBack) {
        if (currentChatInfo == null) {
            callBack.onError(TAG, -1, "no chat is open");
            return;
        }
        history(null, Integer.MAX_VALUE, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> newestFirst) {
                List<V2TIMMessage> range = new ArrayList<>();
                for (V2TIMMessage msg : newestFirst) {
                    if (msg.getSeq() >= atInfoMsgSeq && (lastMessage == null || msg.getSeq() <= lastMessage.getSeq())) {
                        range.add(0, msg);
                    }
                }
                if (range.isEmpty() || provider == null) {
                    callBack.onError(TAG, -1, "the @ message is gone");
                    return;
                }
                provider.clear();
                provider.addMessageInfoList(MessageInfoUtil.TIMMessages2MessageInfos(range, isGroup()));
                callBack.onSuccess(provider);
            }

            @Override
            public void onError(int code, String desc) {
                callBack.onError(TAG, code, desc);
            }
        });
    }
}
