/*
 * Holds the chat plugin's process-wide state in one lazily created instance: the current screen,
 * the Weex instance, the login id and sig, the user's role and a base file URL. The advanced
 * message listener turns incoming IM messages into Weex global events through CQPfireGlobalEvent.
 * For order templates and session-expiry templates it also schedules a refresh of the foreground
 * ChatActivity 500 ms later. checkAutoLogin uses the stored id and sig to log in again. The
 * listener and the delayed refreshes do nothing while mWXSDKInstance is null, so the Weex instance
 * must be set first.
 */
package com.galbevex.cqptimchatplugin.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.galbevex.cqptimchatplugin.chat.ChatActivity;
import com.galbevex.cqptimchatplugin.chat.GuestbookActivity;
import com.galbevex.cqptimchatplugin.helper.CustomTemplateMessage;
import com.google.gson.Gson;
import com.taobao.weex.WXSDKInstance;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupTipsElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CQPTIMChatConfig {
    /**
     * The shared instance, created on the first getInstance call and returned by every later call.
     */
    private static CQPTIMChatConfig obj = null;
    /**
     * Several methods cast this to Activity, so it must hold an Activity or null; any other
     * Context makes the cast throw ClassCastException.
     */
    public Context currentContext;
    public Application currentApplication;
    /**
     * getImageUrl puts this prefix in front of relative paths.
     */
    public String fileurl;
    /**
     * Reloaded when a CMD_NETHIS_LEAVE_MSG message arrives. CQPfireGlobalEvent also reads its chat
     * id.
     */
    public GuestbookActivity guestbookActivity;
    public boolean isAutoLogin;
    public String selfUserId;
    public String selfUserSig;
    /**
     * CQPfireGlobalEvent compares this with "DOCTOR", so it must be set before that call.
     */
    public String selfRole;
    public WXSDKInstance mWXSDKInstance;
    /**
     * Kept so initAdvancedMsgListener can remove the previous listener before it registers a new
     * one.
     */
    private V2TIMAdvancedMsgListener msgListener;

    // 用户角色  患者
    public static final int IM_USER_ROLE_NORMAL = 100;
    // 用户角色  医生
    public static final int IM_USER_ROLE_DOCTOR = 200;
    // 用户角色  药师
    public static final int IM_USER_ROLE_PHARMACIST = 300;
    public static CQPTIMChatConfig getInstance() {
        if (obj == null) {
            obj = new CQPTIMChatConfig();
        }

        return obj;
    }

    /**
     * Returns the current screen only when its class is exactly ChatActivity. Because it compares
     * getClass, a subclass of ChatActivity also gives null.
     */
    public ChatActivity getChatActivity() {
        Activity activity = (Activity) getInstance().currentContext;

        if (activity != null) {
            if (activity.getClass() == ChatActivity.class) {
                return (ChatActivity)activity;
            }
        }

        return null;
    }

    /**
     * Runs 500 ms after an order template arrives. It does nothing without a Weex instance or a
     * foreground ChatActivity. If the screen has no order id (null or empty), any id triggers a
     * refresh; otherwise only a matching id does (a null id matches none).
     */
    private void refreshDingDan(String id) {
        if (getInstance().mWXSDKInstance == null){
            return;
        }

        Activity activity = (Activity) getInstance().currentContext;
        if (activity == null){
            return;
        }

        if (activity.getClass() == ChatActivity.class) {
            ChatActivity chatActivity = (ChatActivity)activity;
            String orderId = chatActivity.getOrderId();
            if (orderId != null && orderId.length() > 0) {
                if (!orderId.equals(id)) {
                    return;
                }
            }
            chatActivity.reflushDingDan();
        }
    }

    /**
     * Scheduled 500 ms after a NETHIS_TEMP_SESSION_EXP template arrives. It uses the same Weex and
     * exact-class guards as refreshDingDan.
     */
    private void checkIsGetChatTimeLimit() {
        if (getInstance().mWXSDKInstance == null){
            return;
        }

        Activity activity = (Activity) getInstance().currentContext;
        if (activity == null){
            return;
        }

        if (activity.getClass() == ChatActivity.class) {
            ChatActivity chatActivity = (ChatActivity)activity;

            // A chat screen opened without its chat info has no fragment.
            if (chatActivity.mChatFragment != null) {
                chatActivity.mChatFragment.checkIsGetChatTimeLimit();
            }
        }
    }

    /**
     * Logs in again only when auto-login is on and the SDK does not report a logged-in state. A
     * null id or sig ends the call silently, and login errors are ignored.
     */
    public void checkAutoLogin() {
        if (this.isAutoLogin && V2TIMManager.getInstance().getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGINED) {
            if (this.selfUserId == null) {
                return;
            }

            if (this.selfUserSig == null) {
                return;
            }

            TUIKit.login(this.selfUserId, this.selfUserSig, new IUIKitCallBack() {
                @Override
                public void onSuccess(Object data) {
                    CQPTIMChatConfig.getInstance().isAutoLogin = true;
                }
                @Override
                public void onError(String module, int errCode, String errMsg) {
                }
            });
        }
    }

    public void initAdvancedMsgListener() {
        // Removing the stored listener first means repeated calls still leave one listener from
        // this class registered.
        V2TIMManager.getInstance().getMessageManager().removeAdvancedMsgListener(msgListener);
        V2TIMManager.getInstance().getMessageManager().addAdvancedMsgListener(msgListener = new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                super.onRecvNewMessage(msg);

                // Without a Weex instance no event can be delivered, so every message is ignored.
                if (CQPTIMChatConfig.this.mWXSDKInstance != null) {
                    // Stays "" for non-custom messages and for custom data that fails to parse.
                    // Such messages fall into the else branch below and fire the TIMTextElem
                    // event.
                    String templateType = "";
                    switch (msg.getElemType()) {
                        case V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS:
                            V2TIMGroupTipsElem groupTipsElem = msg.getGroupTipsElem();
                            List<V2TIMGroupChangeInfo> groupChangeInfoList = groupTipsElem.getGroupChangeInfoList();
                            if (groupChangeInfoList != null && groupChangeInfoList.size() > 0) {
                                String key = groupChangeInfoList.get(0).getKey();
                                // A group tip whose first change key is "Order_Status" ends the
                                // handler with no event at all. Any other group tip breaks out and
                                // fires the delayed text event.
                                if (key.equals("Order_Status")) {
                                    return;
                                }
                            }

                            break;

                        case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                            V2TIMCustomElem customElem = msg.getCustomElem();
                            CustomTemplateMessage customMessage = null;
                            try {
                                Gson gson = new Gson();
                                // The bytes are decoded with the platform default charset.
                                String json = new String(customElem.getData());
                                // If parsing throws, customMessage stays null, templateType stays
                                // "" and both template checks below are skipped.
                                customMessage = gson.fromJson(json, CustomTemplateMessage.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (customMessage != null && customMessage.templateType != null) {
                                templateType = customMessage.templateType;
                            }

                            String[] dingDanType = {
                                    "NETHIS_ORDER_SVC_DETAIL", // 订单服务详情
                                    "NETHIS_ORDER_STATUS_CHANGE", // 订单状态改变
                                    "NETHIS_ORDER_CANCEL", // 订单取消
                                    "NETHIS_ORDER_CLOSE" // 关闭订单
                            };

                            // A null templateType is not in the list, so it simply fails this
                            // check. A match fires EventType_JieZhen at once and refreshes the
                            // order 500 ms later. Because the type does not start with CMD_, the
                            // text event also fires after 1000 ms.
                            if (customMessage != null && Arrays.asList(dingDanType).contains(customMessage.templateType)) {
                                // 订单相关切切换到订单界面时，收到模板消息，更新订单列表、订单详情
                                Map<String, Object> map = new HashMap();
                                map.put("type", "EventType_JieZhen");
                                getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);

                                final String dingDanId = customMessage.dataId;
                                // new Handler() binds to the Looper of the thread that runs this
                                // callback.
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        refreshDingDan(dingDanId);
                                    }
                                }, 500);
                            }

                            if (customMessage != null && "NETHIS_TEMP_SESSION_EXP".equals(customMessage.templateType)) {
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        checkIsGetChatTimeLimit();
                                    }
                                }, 500);
                            }

                            break;
                    }

                    // Example: "CMD_NETHIS_LEAVE_MSG" sends its raw JSON as a CMD event and
                    // reloads the open guestbook. Any other CMD_ type only sends the CMD event.
                    if (templateType.startsWith("CMD_")) {
                        // templateType can start with CMD_ only after the custom branch set it, so
                        // this message has a custom element.
                        V2TIMCustomElem customElem = msg.getCustomElem();
                        String json = "";
                        try {
                            json = new String(customElem.getData());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        CQPfireGlobalEvent.getInstance().fireGlobalChatGlobalCMDMessageEvent(templateType, json);

                        if (templateType.equals("CMD_NETHIS_LEAVE_MSG")) {
                            if (getInstance().guestbookActivity != null) {
                                getInstance().guestbookActivity.reloadChatMessages();
                            }
                        }
                    } else {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                CQPfireGlobalEvent.getInstance().fireGlobalChatGlobalMessageEvent("TIMTextElem");
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

    /**
     * A null or empty url is returned unchanged. Any url starting with "http", https included, is
     * returned as is. Otherwise fileurl is put in front, so fileurl "F/" and url "img/a.png" give
     * "F/img/a.png".
     */
    public String getImageUrl(String url) {
        String fullurl = url;
        if (url != null && url.length() != 0) {
            if (url.startsWith("http")) {
                fullurl = url;
            } else {
                fullurl = this.fileurl + url;
            }
        }

        return fullurl;
    }

}
