/*
 * Customizes a Tencent TUIKit chat screen. It sets the bubble and avatar style, installs a
 * renderer for custom JSON messages and shows a drug card bar when the chat carries a drug. It
 * also fills the input area's "more" panel and top buttons according to the signed-in role
 * (DOCTOR, PHARMACIST or anyone else). The layout, chat info and patient service list are held in
 * static fields, so customizeChatLayout must run before resetPatientTopAction, which reads the
 * stored layout. Most button clicks end in a CQPfireGlobalEvent call, after a Utils.isFastClick()
 * gate and, for order buttons, a re-read of the current ChatActivity's order state.
 */
package com.galbevex.cqptimchatplugin.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galbevex.cqptimchatplugin.R;
import com.galbevex.cqptimchatplugin.chat.ChatActivity;
import com.galbevex.cqptimchatplugin.config.CQPTIMChatConfig;
import com.galbevex.cqptimchatplugin.config.CQPfireGlobalEvent;
import com.galbevex.cqptimchatplugin.utils.DemoLog;
import com.valrevio.trtcplugin.utils.PermissionUtil;
import com.galbevex.cqptimchatplugin.utils.Utils;
import com.valrevio.trtcplugin.widget.TRTCDialog;
import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.liteav.SelectContactActivity;
import com.tencent.liteav.login.ProfileManager;
import com.tencent.liteav.login.UserModel;
import com.tencent.liteav.service.TRTCVideoWindowConfig;
import com.tencent.liteav.trtcaudiocalldemo.ui.TRTCAudioCallActivity;
import com.tencent.liteav.trtcvideocalldemo.ui.TRTCVideoCallActivity;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputTopActionUnit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IGroupMessageClickListener;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.LiveMessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Mixes instance state (the context used for resources and drawing) with static state that every
 * instance shares, so the layout and chat info of the most recent customizeChatLayout call are the
 * ones the static methods act on.
 */
public class ChatLayoutHelper {
    private static final String TAG = ChatLayoutHelper.class.getSimpleName();

    /**
     * Used for bubble drawables and cast to Activity whenever a custom message is drawn, so it
     * must be an Activity for CustomMessageDraw to work.
     */
    private Context mContext;

    /**
     * Set by customizeChatLayout and read by resetPatientTopAction; resetPatientTopAction
     * dereferences it, so it must be set first.
     */
    private static ChatLayout mlayout;
    /**
     * May be null until customizeChatLayout runs; resetPatientTopAction treats null as a non-group
     * chat with an empty id.
     */
    private static ChatInfo mChatInfo;

    /**
     * Starts as an empty array and is replaced wholesale by resetPatientTopAction, whose argument
     * may be null; both getters below handle the null case.
     */
    private static JSONArray serviceList = new JSONArray();

    /**
     * Returns 0 when the list was reset to null, otherwise the number of service entries last
     * passed to resetPatientTopAction.
     */
    public static int getServiceListCount() {
        if (serviceList == null) {
           return 0;
        }

        return serviceList.size();

    }

    /**
     * Returns the first service entry, or null when the list is null or empty; for a list of three
     * entries, element 0 is returned.
     */
    public static JSONObject getDoctorService() {
        if (serviceList == null || serviceList.isEmpty()) {
            return null;
        }

        return serviceList.getJSONObject(0);
    }


    public ChatLayoutHelper(Context context) {
        mContext = context;
    }

    /**
     * The static fields are stored before anything else because refreshTopButton, called at the
     * end, may route to resetPatientTopAction, which reads mlayout and mChatInfo.
     */
    public void customizeChatLayout(ChatLayout layout, ChatInfo chatInfo) {
        mlayout = layout;
        mChatInfo = chatInfo;

        MessageLayout messageLayout = layout.getMessageLayout();
        // Message text size 15, a 40 by 40 avatar with corner radius 5; the units are whatever
        // MessageLayout applies to these values.
        messageLayout.setChatContextFontSize(15);
        messageLayout.setAvatarSize(new int[]{40, 40});
        messageLayout.setAvatarRadius(5);

        Resources resources = mContext.getResources();

        // 设置自己背景和消息的背景
        Drawable rightBubble = resources.getDrawable(R.drawable.message_right);
        Drawable leftBubble = resources.getDrawable(R.drawable.message_left);
        messageLayout.setRightBubble(rightBubble);
        messageLayout.setLeftBubble(leftBubble);

        // 自定义消息显示
        messageLayout.setOnCustomMessageDrawListener(new CustomMessageDraw());

        // For live-room messages, the message's anchorId is turned into a string and compared with
        // the signed-in user's id; a match goes to createRoom, any other sender to checkRoomExist.
        // The listener reports true in both cases.
        messageLayout.setIGroupMessageClickListener(new IGroupMessageClickListener() {
            @Override
            public boolean handleLiveMessage(LiveMessageInfo info, String groupId) {
                // ProfileManager must already hold a user model here, since its userId is read
                // without a null check.
                String userId = ProfileManager.getInstance().getUserModel().userId;
                if (String.valueOf(info.anchorId).equals(userId)) {
                    createRoom(groupId);
                } else {
                    checkRoomExist(info);

                }
                return true;
            }
        });

        // The same InputLayout is used for the drug card bar below and again in refreshTopButton.
        InputLayout inputLayout = layout.getInputLayout();


        // The drug card bar is shown only when the chat info carries a drug JSON object; otherwise
        // it is hidden outright.
        if (chatInfo.getDrug() != null) {
            inputLayout.senddragLL.setVisibility(View.VISIBLE);
            // Tapping the bar itself, not its send button, just hides it; v is the bar view.
            inputLayout.senddragLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    return;
                }
            });
            inputLayout.sendDragButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The send goes ahead only when Utils.isFastClick() returns true, so a quick
                    // second tap is dropped.
                    if (!Utils.isFastClick()) {
                        return;
                    }
                    // templateType is written into the drug JSON before sending so that
                    // CustomMessageDraw on the receiving side finds
                    // DragTemplateMessage.TEMPLATETYPE in the payload and draws it as a drug card.
                    JSONObject drugcopy = chatInfo.getDrug();
                    drugcopy.put("templateType", DragTemplateMessage.TEMPLATETYPE);

                    MessageInfo info = MessageInfoUtil.buildCustomMessage(drugcopy.toJSONString());
                    layout.sendMessage(info, false);

                    // The bar is hidden after one send, so the card can be sent again only if the
                    // bar is shown again.
                    inputLayout.senddragLL.setVisibility(View.GONE);

                }
            });

            // Each field defaults to an empty string, so a drug JSON lacking a key shows a blank
            // field rather than null.
            String productName = "";
            String price = "";
            String packageUnit = "";
            String productImgUrl = "";

            JSONObject drug = chatInfo.getDrug();

            if (chatInfo.getDrug().containsKey("drugName")) {
                productName = drug.getString("drugName");
            }

            if (drug.containsKey("price")) {
                price = drug.getString("price");
            }

            if (drug.containsKey("packageUnit")) {
                packageUnit = drug.getString("packageUnit");
            }

            if (drug.containsKey("productImgUrl")) {
                productImgUrl = drug.getString("productImgUrl");
            }

            // The image path from the drug JSON is passed through CQPTIMChatConfig.getImageUrl
            // before display, an empty path included.
            inputLayout.setSendDragData(productName, price, packageUnit, CQPTIMChatConfig.getInstance().getImageUrl(productImgUrl));

        } else {
            inputLayout.senddragLL.setVisibility(View.GONE);
        }
        // Video recording and file sending are disabled for every role, whether or not a drug is
        // present.
        inputLayout.disableVideoRecordAction(true);
        inputLayout.disableSendFileAction(true);

        // Role-specific actions are added last, after the drug bar and the disabled actions have
        // been set.
        refreshTopButton(layout);
    }

    /**
     * Picks the action set by CQPTIMChatConfig.selfRole: DOCTOR gets call, record and order
     * buttons, PHARMACIST gets three panel actions, and any other role, null included, goes to
     * resetPatientTopAction with the stored service list. It can be called again; the DOCTOR
     * branch clears both panel and top actions first, the PHARMACIST branch clears only the panel
     * actions, and resetPatientTopAction clears the top actions.
     */
    public void refreshTopButton(ChatLayout layout) {
        InputLayout inputLayout = layout.getInputLayout();

        if ((CQPTIMChatConfig.getInstance().selfRole != null) && (CQPTIMChatConfig.getInstance().selfRole.equals("DOCTOR"))) {
            // Clearing first keeps repeated refreshes from adding the same actions twice.
            inputLayout.clearCustomAction();

            InputMoreActionUnit inputMoreActionUnit = new InputMoreActionUnit();
            inputMoreActionUnit.setIconResId(R.drawable.icon_input_more_call);
            inputMoreActionUnit.setTitleId(R.string.input_more_video_call);
            // The video call acts only when the current context is exactly a ChatActivity
            // (getClass equality, so subclasses are skipped) with chat info set, and only after
            // both permission checks pass. Group chats open the contact picker for that group;
            // one-to-one chats call the peer directly.
            inputMoreActionUnit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The current context is cast without a check, so it must be an Activity or
                    // null here.
                    Activity activity = (Activity) CQPTIMChatConfig.getInstance().currentContext;
                    if (activity != null) {
                        if (activity.getClass() == ChatActivity.class) {
                            ChatActivity currentVC = (ChatActivity) activity;
                            if (currentVC != null && (currentVC.mChatInfo != null)) {
                                if (!PermissionUtil.checkPermission(activity)) {
                                    return;
                                }

                                // A missing overlay permission shows the tips and stops the call;
                                // the user must tap again after granting it.
                                if (!PermissionUtil.checkFloatPermission(activity)) {
                                    PermissionUtil.showOverlayPermissionTips(activity);
                                    return;
                                }

                                if (currentVC.mChatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
                                    // 2: video call
                                    SelectContactActivity.start(CQPTIMChatConfig.getInstance().mWXSDKInstance.getContext(), currentVC.mChatInfo.getId(), 2);
                                } else {
                                    // For a one-to-one chat, the chat id and name become the
                                    // single callee; the userSig and avatar are taken from
                                    // TUIKit's general config.
                                    String userId = currentVC.mChatInfo.getId();
                                    String userName = currentVC.mChatInfo.getChatName();
                                    List<UserModel> userModels = new ArrayList<>();
                                    UserModel userModel = new UserModel();
                                    userModel.userId = userId;
                                    userModel.userName = userName;
                                    userModel.userSig = TUIKitConfigs.getConfigs().getGeneralConfig().getUserSig();
                                    userModel.userAvatar = TUIKitConfigs.getConfigs().getGeneralConfig().getUserFaceUrl();
                                    userModels.add(userModel);
                                    TRTCVideoCallActivity.startCallSomeone(CQPTIMChatConfig.getInstance().mWXSDKInstance.getContext(), userModels);
                                }
                            }
                        }
                    }
                }
            });
            inputLayout.addAction(inputMoreActionUnit);

            InputMoreActionUnit audioActionUnit = new InputMoreActionUnit();
            audioActionUnit.setIconResId(R.drawable.icon_input_more_voice);
            audioActionUnit.setTitleId(R.string.input_more_video_voice);
            // Same flow as the video action above, but it opens the contact picker in mode 1 for
            // groups and TRTCAudioCallActivity for one-to-one chats.
            audioActionUnit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = (Activity) CQPTIMChatConfig.getInstance().currentContext;
                    if (activity != null) {
                        if (activity.getClass() == ChatActivity.class) {
                            ChatActivity currentVC = (ChatActivity) activity;
                            if (currentVC != null && (currentVC.mChatInfo != null)) {
                                if (!PermissionUtil.checkPermission(activity)) {
                                    return;
                                }

                                if (!PermissionUtil.checkFloatPermission(activity)) {
                                    PermissionUtil.showOverlayPermissionTips(activity);
                                    return;
                                }

                                if (currentVC.mChatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
                                    // 1: audio call
                                    SelectContactActivity.start(CQPTIMChatConfig.getInstance().mWXSDKInstance.getContext(), currentVC.mChatInfo.getId(), 1);
                                } else {
                                    String userId = currentVC.mChatInfo.getId();
                                    String userName = currentVC.mChatInfo.getChatName();
                                    List<UserModel> userModels = new ArrayList<>();
                                    UserModel userModel = new UserModel();
                                    userModel.userId = userId;
                                    userModel.userName = userName;
                                    userModel.userSig = TUIKitConfigs.getConfigs().getGeneralConfig().getUserSig();
                                    userModel.userAvatar = TUIKitConfigs.getConfigs().getGeneralConfig().getUserFaceUrl();
                                    userModels.add(userModel);
                                    TRTCAudioCallActivity.startCallSomeone(CQPTIMChatConfig.getInstance().mWXSDKInstance.getContext(), userModels);
                                }
                            }
                        }
                    }
                }
            });
            inputLayout.addAction(audioActionUnit);

            // The record action is added only when the current ChatActivity's fragment already
            // holds a non-empty orderId.
            Activity activity = (Activity) CQPTIMChatConfig.getInstance().currentContext;
            if (activity != null) {
                if (activity.getClass() == ChatActivity.class) {
                    ChatActivity chatActivity = (ChatActivity) activity;
                    // mChatFragment must be non-null here; orderId may be null, which only skips
                    // the record action.
                    String tempOrderId = chatActivity.mChatFragment.orderId;

                    if ((tempOrderId != null) && (tempOrderId.length() > 0)) {
                        InputMoreActionUnit dangAnActionUnit = new InputMoreActionUnit();
                        dangAnActionUnit.setIconResId(R.drawable.ic_more_dangan);
                        dangAnActionUnit.setTitleId(R.string.input_more_dangan);
                        dangAnActionUnit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The order id is read again at click time from the fragment, so a
                                // later change to it is what gets sent.
                                CQPfireGlobalEvent.getInstance().fireGlobalDangAnTiXingEventWithType(chatActivity.mChatFragment.orderId);
                            }
                        });
                        inputLayout.addAction(dangAnActionUnit);
                    }

                }
            }

            // The top buttons are rebuilt from scratch on every refresh, using the flags computed
            // below.
            inputLayout.clearTopAction();

            // which order buttons the doctor sees above the input box
            boolean showKaiShi = false;
            boolean showYongYao = false;
            boolean showJieShu = false;
            if (activity != null) {
                if (activity.getClass() == ChatActivity.class) {
                    ChatActivity orderActivity = (ChatActivity) activity;
                    // Example: orderId "A1" with status "ORDER_PAID" gives hasOrder true, isPaid
                    // true and isUnpaid false; with status "ORDER_SUBMIT", isUnpaid is true
                    // instead. orderStatus must be non-null whenever orderId is non-empty, since
                    // equals is called on it.
                    boolean hasOrder = (orderActivity.mChatFragment.orderId != null) && (orderActivity.mChatFragment.orderId.length() > 0);
                    boolean isPaid = hasOrder && orderActivity.mChatFragment.orderStatus.equals("ORDER_PAID");
                    boolean isUnpaid = hasOrder && !orderActivity.mChatFragment.orderStatus.equals("ORDER_PAID");
                    // The end-service button is wanted for any order that is not yet paid, but it
                    // is only added inside the YongYao block further down.
                    showJieShu = isUnpaid;

                    if (layout.getChatInfo().getType() == V2TIMConversation.V2TIM_GROUP) {
                        // in a group only the owner (400) and admins (300) get the order buttons
                        boolean isManager = (layout.getChatInfo().getGroupRole() == 300) || (layout.getChatInfo().getGroupRole() == 400);
                        // A manager sees the advice buttons for any order and the start button
                        // only for a paid one; other group members see neither unless they are the
                        // assistant.
                        showYongYao = isManager && hasOrder;
                        showKaiShi = isManager && isPaid;

                        // the group's assistant gets them as well
                        if (layout.getChatInfo().getAssistId().equals(CQPTIMChatConfig.getInstance().selfUserId)) {
                            // getAssistId() must be non-null for group chats, since equals is
                            // called on it; a matching assistant gets the same flags as a manager.
                            if (hasOrder) {
                                showYongYao = true;
                            }
                            if (isPaid) {
                                showKaiShi = true;
                            }
                        }
                    } else if ((orderActivity.mChatFragment.serviceMethod == null) || (!orderActivity.mChatFragment.serviceMethod.equals("GROUP"))) {
                        // In a one-to-one chat the flags follow the order alone, except when
                        // serviceMethod is "GROUP", where both stay false.
                        showYongYao = hasOrder;
                        showKaiShi = isPaid;
                    }
                }
            }

            // The buttons are mutually exclusive: a paid order shows only the start button, while
            // an unpaid one shows YongYao, JianCha and JianYan plus the end-service button.
            // Example: one-to-one chat, orderId "A1", status "ORDER_SUBMIT" gives four buttons;
            // status "ORDER_PAID" gives one.
            if (showKaiShi) {
                InputTopActionUnit kaiShiActionUnit = new InputTopActionUnit();
                kaiShiActionUnit.setIconResId(R.drawable.kaishiwenzhen30px);
                kaiShiActionUnit.setTitleId(R.string.input_topbutton_kaishi);
                kaiShiActionUnit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Utils.isFastClick()) {
                            return;
                        }
                        Activity currentActivity = (Activity) CQPTIMChatConfig.getInstance().currentContext;
                        if (currentActivity != null) {
                            if (currentActivity.getClass() == ChatActivity.class) {
                                ChatActivity currentVC = (ChatActivity) currentActivity;
                                // Role and order status are checked again at click time, so the
                                // start event fires only if the order is still "ORDER_PAID";
                                // selfRole must be non-null here.
                                if ((CQPTIMChatConfig.getInstance().selfRole.equals("DOCTOR")) && (currentVC.mChatFragment.orderStatus != null) && (currentVC.mChatFragment.orderStatus.equals("ORDER_PAID"))) {
                                    CQPfireGlobalEvent.getInstance().fireGlobalDingDanZhuangTaiEvent();
                                }
                            }
                        }
                    }
                });
                inputLayout.addTopAction(kaiShiActionUnit);
            }

            // activity, as used by the handlers below, is the one captured when the buttons were
            // built. showYongYao can only be true inside the ChatActivity branch, so the casts to
            // ChatActivity hold.
            if (!showKaiShi && showYongYao) {
                InputTopActionUnit yongYaoActionUnit = new InputTopActionUnit();
                yongYaoActionUnit.setIconResId(R.drawable.yongyaojianyi30px);
                yongYaoActionUnit.setTextColor(R.color.orange_font_color);
                yongYaoActionUnit.setButtonBackgroundColor(R.drawable.input_topbutton_orange_border);
                yongYaoActionUnit.setTitleId(R.string.input_topbutton_yongyao);
                yongYaoActionUnit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Utils.isFastClick()) {
                            return;
                        }
                        if (CQPTIMChatConfig.getInstance().mWXSDKInstance != null) {
                            inputLayout.hideSoftInput();
                            // The doctor id is taken from the ChatActivity and sent with the event
                            // type; the other advice buttons below follow the same pattern with
                            // their own event type.
                            String doctorId = ((ChatActivity) activity).getDoctorId();
                            CQPfireGlobalEvent.getInstance().fireGlobalEventWithType("EventType_JianYi", doctorId);
                        }
                    }
                });

                InputTopActionUnit jianChaActionUnit = new InputTopActionUnit();
                jianChaActionUnit.setIconResId(R.drawable.kaijiancha30px);
                jianChaActionUnit.setTextColor(R.color.blue_font_color);
                jianChaActionUnit.setButtonBackgroundColor(R.drawable.input_topbutton_blue_border);
                jianChaActionUnit.setTitleId(R.string.input_topbutton_jiancha);
                jianChaActionUnit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Utils.isFastClick()) {
                            return;
                        }
                        if (CQPTIMChatConfig.getInstance().mWXSDKInstance != null) {
                            inputLayout.hideSoftInput();
                            String doctorId = ((ChatActivity) activity).getDoctorId();
                            CQPfireGlobalEvent.getInstance().fireGlobalEventWithType("EventType_JianCha", doctorId);
                        }
                    }
                });

                InputTopActionUnit jianYanActionUnit = new InputTopActionUnit();
                jianYanActionUnit.setIconResId(R.drawable.kaijianyan30px);
                jianYanActionUnit.setTextColor(R.color.orange_font_color);
                jianYanActionUnit.setButtonBackgroundColor(R.drawable.input_topbutton_orange_border);
                jianYanActionUnit.setTitleId(R.string.input_topbutton_jianyan);
                jianYanActionUnit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Utils.isFastClick()) {
                            return;
                        }
                        if (CQPTIMChatConfig.getInstance().mWXSDKInstance != null) {
                            inputLayout.hideSoftInput();
                            String doctorId = ((ChatActivity) activity).getDoctorId();
                            CQPfireGlobalEvent.getInstance().fireGlobalEventWithType("EventType_JianYan", doctorId);
                        }
                    }
                });

                inputLayout.addTopAction(yongYaoActionUnit);
                inputLayout.addTopAction(jianChaActionUnit);
                inputLayout.addTopAction(jianYanActionUnit);

                // Reached only together with the advice buttons, so an unpaid order in a group
                // where the user is neither a manager nor the assistant shows no end-service
                // button.
                if (showJieShu) {
                    InputTopActionUnit jieShuActionUnit = new InputTopActionUnit();
                    jieShuActionUnit.setIconResId(R.drawable.jieshu30px);
                    jieShuActionUnit.setTextColor(R.color.font_color_666666);
                    jieShuActionUnit.setButtonBackgroundColor(R.drawable.input_topbutton_gray_border);
                    jieShuActionUnit.setTitleId(R.string.input_topbutton_jieshu);
                    jieShuActionUnit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!Utils.isFastClick()) {
                                return;
                            }
                            if (CQPTIMChatConfig.getInstance().mWXSDKInstance != null) {
                                inputLayout.hideSoftInput();
                                // The end-service event fires only after the user confirms in the
                                // dialog; the close button carries the confirm action and the
                                // config button only dismisses.
                                final TRTCDialog dialog = new TRTCDialog(CQPTIMChatConfig.getInstance().currentContext);
                                dialog.setTitleOrContent("提示", "确定要结束服务吗?");
                                dialog.setCloseButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // hang up a running video call before ending the service
                                        if (TRTCVideoWindowConfig.getInstance().currentContext != null) {
                                            ((TRTCVideoCallActivity) TRTCVideoWindowConfig.getInstance().currentContext).hangupActivity();
                                        }
                                        // Any running video call is hung up first (see above); the
                                        // end event then carries the doctor id of the ChatActivity
                                        // captured at build time.
                                        String doctorId = ((ChatActivity) activity).getDoctorId();
                                        CQPfireGlobalEvent.getInstance().fireGlobalEventWithType("EventType_JieShu", doctorId);
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setConfigButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
                    inputLayout.addTopAction(jieShuActionUnit);
                }
            }
        } else if ((CQPTIMChatConfig.getInstance().selfRole != null) && (CQPTIMChatConfig.getInstance().selfRole.equals("PHARMACIST"))) {
            inputLayout.clearCustomAction();

            InputMoreActionUnit dragActionUnit = new InputMoreActionUnit();
            dragActionUnit.setIconResId(R.drawable.ic_more_drag);
            dragActionUnit.setTitleId(R.string.input_more_drag);
            dragActionUnit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Utils.isFastClick()) {
                        return;
                    }

                    CQPfireGlobalEvent.getInstance().fireGlobalEventWithType("EventType_YaoPin");

                }
            });
            inputLayout.addAction(dragActionUnit);

            InputMoreActionUnit shopActionUnit = new InputMoreActionUnit();
            shopActionUnit.setIconResId(R.drawable.ic_more_shop);
            shopActionUnit.setTitleId(R.string.input_more_shop);
            shopActionUnit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Utils.isFastClick()) {
                        return;
                    }

                    CQPfireGlobalEvent.getInstance().fireGlobalEventWithType("EventType_MenDian");

                }
            });
            inputLayout.addAction(shopActionUnit);

            InputMoreActionUnit danActionUnit = new InputMoreActionUnit();
            danActionUnit.setIconResId(R.drawable.ic_more_dan);
            danActionUnit.setTitleId(R.string.input_more_dan);
            danActionUnit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Utils.isFastClick()) {
                        return;
                    }

                    CQPfireGlobalEvent.getInstance().fireGlobalEventWithType("EventType_YuanWangDan");
                }
            });
            inputLayout.addAction(danActionUnit);



        } else {
            // Patients and any other non-doctor, non-pharmacist role reuse the service list stored
            // by the last resetPatientTopAction call.
            resetPatientTopAction(serviceList);
        }
    }

    /**
     * Custom payloads are matched by searching the raw JSON text for type strings in a fixed
     * order, and the first match wins. Each branch parses with Gson, sets fields the drawing
     * needs, and hands the result to the matching controller; a parse failure leaves data null and
     * only logs.
     */
    public class CustomMessageDraw implements IOnCustomMessageDrawListener {

        @Override
        public void onDraw(ICustomMessageViewGroup parent, MessageInfo messageInfo) {

            // Only custom-element messages are handled; the UI kit draws all other types itself.
            if (messageInfo.getTimMessage().getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                // 非自定义消息
                return;
            }
            V2TIMCustomElem elem = messageInfo.getTimMessage().getCustomElem();

            // The payload bytes are decoded with the platform default charset, which is UTF-8 on
            // Android.
            String jsonMsgType = new String(elem.getData());

            // Matching is a plain substring search over the whole JSON text, so a type string that
            // appears in any value also selects that branch.
            if (jsonMsgType.indexOf("NETHIS_GROUP_INVITE") != -1) {
                GroupInviteTemplateMessage data = null;
                try {
                    // If Gson returns null, the sender assignment throws, the catch logs it and
                    // data stays null, so the else branch below logs.
                    data = new Gson().fromJson(jsonMsgType, GroupInviteTemplateMessage.class);
                    data.sender = messageInfo.getFromUser();
                } catch (Exception e) {
                    DemoLog.w(TAG, "invalid json: " + new String(elem.getData()) + " " + e.getMessage());
                }

                if (data != null) {
                    // 业务json
                    GroupInviteTemplateTIMUIController.onDraw(parent, data, (Activity) mContext, messageInfo.getFromUser());
                } else {
                    DemoLog.w(TAG, "unsupported version: " + data);
                }
            } else if ((jsonMsgType.indexOf(ServiceTemplateMessage.TEMPLATETYPE) != -1) && (jsonMsgType.indexOf("服务已结束") == -1)) {
                // A service template whose text contains "服务已结束" skips this branch and is tried
                // against the later branches.
                ServiceTemplateMessage data = null;
                try {
                    data = new Gson().fromJson(jsonMsgType, ServiceTemplateMessage.class);
                    // templateType is overwritten with the constant after parsing, so a
                    // successfully parsed message always passes the templateType check below.
                    data.templateType = ServiceTemplateMessage.TEMPLATETYPE;
                    data.isSelf = messageInfo.isSelf();
                } catch (Exception e) {
                    DemoLog.w(TAG, "invalid json: " + new String(elem.getData()) + " " + e.getMessage());
                }

                // data is null only when parsing failed or Gson returned null; either way the raw
                // payload is logged.
                if (data == null) {
                    DemoLog.e(TAG, "No Custom Data: " + new String(elem.getData()));
                }
                else if (data.templateType != null) {
                    // 业务json
                    ServiceTemplateTIMUIController.onDraw(parent, data, (Activity) mContext, messageInfo.getFromUser());
                } else {
                    DemoLog.w(TAG, "unsupported version: " + data);
                }

            } else if (jsonMsgType.indexOf(DrugSuggestTemplateMessage.TEMPLATETYPE) != -1) {
                // Same pattern as the service branch: parse, force templateType, record whether
                // the message is our own, then draw.
                DrugSuggestTemplateMessage data = null;
                try {
                    data = new Gson().fromJson(jsonMsgType, DrugSuggestTemplateMessage.class);
                    data.templateType = DrugSuggestTemplateMessage.TEMPLATETYPE;
                    data.isSelf = messageInfo.isSelf();
                } catch (Exception e) {
                    DemoLog.w(TAG, "invalid json: " + new String(elem.getData()) + " " + e.getMessage());
                }
                if (data == null) {
                    DemoLog.e(TAG, "No Custom Data: " + new String(elem.getData()));
                }
                else if (data.templateType != null) {
                    // 业务json
                    DrugSuggestTemplateTIMUIController.onDraw(parent, data, (Activity) mContext, messageInfo.getFromUser());
                } else {
                    DemoLog.w(TAG, "unsupported version: " + data);
                }
            } else if (jsonMsgType.indexOf(OrderAuditTemplateMessage.TEMPLATETYPE) != -1) {
                // Unlike the other branches, any parsed result is drawn without a templateType
                // check.
                OrderAuditTemplateMessage data = null;
                try {
                    data = new Gson().fromJson(jsonMsgType, OrderAuditTemplateMessage.class);
                    data.templateType = OrderAuditTemplateMessage.TEMPLATETYPE;
                    data.isSelf = messageInfo.isSelf();
                } catch (Exception e) {
                    DemoLog.w(TAG, "invalid json: " + new String(elem.getData()) + " " + e.getMessage());
                }
                if (data == null) {
                    DemoLog.e(TAG, "No Custom Data: " + new String(elem.getData()));
                } else {
                    // 业务json
                    OrderAuditTemplateTIMUIController.onDraw(parent, data, (Activity) mContext, messageInfo.getFromUser());
                }
            } else if ((jsonMsgType.indexOf(DangAnTemplateMessage.TEMPLATETYPE)) != -1) {
                // Same parse, force and draw pattern as the drug suggestion branch, applied to the
                // record template.
                DangAnTemplateMessage data = null;

                try {
                    data = new Gson().fromJson(jsonMsgType, DangAnTemplateMessage.class);
                    data.templateType = DangAnTemplateMessage.TEMPLATETYPE;
                    data.isSelf = messageInfo.isSelf();
                } catch (Exception e) {
                    DemoLog.w(TAG, "invalid json: " + new String(elem.getData()) + " " + e.getMessage());
                }
                if (data == null) {
                    DemoLog.e(TAG, "No Custom Data: " + new String(elem.getData()));
                } else if (data.templateType != null) {
                    //业务Json
                    DangAnTemplateTIMUIController.onDraw(parent, data, (Activity) mContext, messageInfo.getFromUser());
                } else {
                    DemoLog.w(TAG, "unsupported version: " + data);
                }
            } else if ((jsonMsgType.indexOf(DragTemplateMessage.TEMPLATETYPE)) != -1) {
                // A drug template whose type field is "order" is parsed a second time as a
                // DrugOrderTemplateMessage and drawn by the order controller; otherwise it is
                // drawn as a plain drug card. This branch also receives the cards sent from the
                // drug bar above.
                DragTemplateMessage data = null;

                try {
                    data = new Gson().fromJson(jsonMsgType, DragTemplateMessage.class);

                    // Drawing runs inside the try here, so an exception thrown by either
                    // controller is also caught and logged as invalid json.
                    if ((data.type != null) && (data.type.equals("order"))) {
                        DrugOrderTemplateMessage orderdata = new Gson().fromJson(jsonMsgType, DrugOrderTemplateMessage.class);

                        if (orderdata == null) {
                            DemoLog.e(TAG, "No Custom Data: " + new String(elem.getData()));
                        } else if (orderdata.templateType != null) {
                            DrugOrderTemplateTIMUIController.onDraw(parent, orderdata, (Activity) mContext, messageInfo.getFromUser());
                        } else {
                            DemoLog.w(TAG, "unsupported version: " + data);
                        }
                    } else {
                        if (data == null) {
                            DemoLog.e(TAG, "No Custom Data: " + new String(elem.getData()));
                        } else if (data.templateType != null) {
                            //业务Json
                            DragTemplateTIMUIController.onDraw(parent, data, (Activity) mContext, messageInfo.getFromUser());
                        } else {
                            DemoLog.w(TAG, "unsupported version: " + data);
                        }
                    }
                } catch (Exception e) {
                    DemoLog.w(TAG, "invalid json: " + new String(elem.getData()) + " " + e.getMessage());
                }


            } else if ((jsonMsgType.indexOf(ShopLocationTemplateMessage.TEMPLATETYPE)) != -1) {
                // templateType is not forced here, so the payload must carry its own templateType
                // to be drawn.
                ShopLocationTemplateMessage data = null;

                try {
                    data = new Gson().fromJson(jsonMsgType, ShopLocationTemplateMessage.class);
                } catch (Exception e) {
                    DemoLog.w(TAG, "invalid json: " + new String(elem.getData()) + " " + e.getMessage());
                }
                if (data == null) {
                    DemoLog.e(TAG, "No Custom Data: " + new String(elem.getData()));
                } else if (data.templateType != null) {
                    //业务Json
                    ShopLocationTemplateTIMUIController.onDraw(parent, data, (Activity) mContext, messageInfo.getFromUser());
                } else {
                    DemoLog.w(TAG, "unsupported version: " + data);
                }
            } else if (((jsonMsgType.indexOf(DragRequireTemplateMessage.TEMPLATETYPE) != -1) || (jsonMsgType.indexOf("DRUG_SEARCH_ONLINE_RESERVE") != -1))){
                DragRequireTemplateMessage data = null;
                try {

                    data = new Gson().fromJson(jsonMsgType,DragRequireTemplateMessage.class);

                    // the actual request is wrapped as json in the txt field
                    data = new Gson().fromJson(data.txt,DragRequireTemplateMessage.class);

                    // The reserve type is chosen when the raw payload contains it or the message's
                    // json type equals it; otherwise the require type is used. If getJsonMsgType()
                    // throws here, data already holds the inner object, so its own templateType
                    // decides the check below.
                    if ((jsonMsgType.indexOf("DRUG_SEARCH_ONLINE_RESERVE") != -1) || (messageInfo.getJsonMsgType().equals("DRUG_SEARCH_ONLINE_RESERVE")))
                    {
                        data.templateType = "DRUG_SEARCH_ONLINE_RESERVE";
                    }
                    else
                    {
                        data.templateType = "DRUG_SEARCH_ONLINE_REQUIRE";

                    }


                } catch (Exception e) {
                    // A txt field that is missing or is not JSON leaves data null or throws;
                    // either way the message is only logged.
                    DemoLog.w(TAG, "invalid json: " + new String(elem.getData()) + " " + e.getMessage());
                }
                if (data == null) {
                    DemoLog.e(TAG, "No Custom Data: " + new String(elem.getData()));
                } else if (data.templateType != null) {
                    //业务Json
                    DragRequireTemplateTIMUIController.onDraw(parent, data, (Activity) mContext, messageInfo.getFromUser());
                } else {
                    DemoLog.w(TAG, "unsupported version: " + data);
                }
            } else if ((jsonMsgType.indexOf("NETHIS_UPLOAD_HEALTH_RECORD")) != -1) {

                // Health record uploads reuse the generic template, with the button target and
                // title filled in; the payload must still carry a templateType.
                CustomTemplateMessage data = null;
                try {
                    data = new Gson().fromJson(jsonMsgType, CustomTemplateMessage.class);
                    data.url = "EventType_ShangChuanDangAn";
                    data.btnTitle = "上传档案";

                } catch (Exception e) {
                    DemoLog.w(TAG, "invalid json: " + new String(elem.getData()) + " " + e.getMessage());
                }

                if (data == null) {
                    DemoLog.e(TAG, "No Custom Data: " + new String(elem.getData()));
                } else if (data.templateType != null) {
                    // 业务json
                    CustomTemplateTIMUIController.onDraw(parent, data, (Activity) mContext, messageInfo.getFromUser());
                } else {
                    DemoLog.w(TAG, "unsupported version: " + data);
                }
            } else {
                // Any other custom payload is tried as the generic template and drawn only if it
                // names a templateType.
                CustomTemplateMessage data = null;
                try {
                    data = new Gson().fromJson(jsonMsgType, CustomTemplateMessage.class);
                } catch (Exception e) {
                    DemoLog.w(TAG, "invalid json: " + new String(elem.getData()) + " " + e.getMessage());
                }

                if (data == null) {
                    DemoLog.e(TAG, "No Custom Data: " + new String(elem.getData()));
                } else if (data.templateType != null) {
                    // 业务json
                    CustomTemplateTIMUIController.onDraw(parent, data, (Activity) mContext, messageInfo.getFromUser());
                } else {
                    DemoLog.w(TAG, "unsupported version: " + data);
                }
            }
        }
    }

    private static void createRoom(String groupId) {
    }

    private static void enterRoom(LiveMessageInfo info) {
    }

    private static void checkRoomExist(LiveMessageInfo info) {
    }

    /**
     * Stores the list before anything else, so the two getters reflect it even when no buttons are
     * built. mlayout must already be set by customizeChatLayout. In a group chat the top actions
     * are cleared and none are added.
     */
    public static void resetPatientTopAction(JSONArray servicelist) {

        serviceList = servicelist;

        InputLayout inputLayout = mlayout.getInputLayout();
        inputLayout.clearTopAction();

        // With no chat info the id stays empty and the chat is treated as one-to-one.
        String entranceId = "";
        if (mChatInfo != null) {
            entranceId = mChatInfo.getId();

            if (mChatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
                return;
            }
        }

        // No buttons are added for a null role, even though refreshTopButton routes a null role
        // here. Doctors get none, and neither do chats whose id is "healthcloud" or a null list.
        if ((serviceList != null) && (CQPTIMChatConfig.getInstance().selfRole != null) && (!CQPTIMChatConfig.getInstance().selfRole.equals("DOCTOR")) && (!entranceId.equals("healthcloud"))) {

            // Every element must be a JSON object, since each one is cast without a check; one
            // button is added per element, in list order.
            for (Object item : serviceList) {
                JSONObject obj = (JSONObject) item;

                String type = "";
                String title = "";
                String icon = "";

                // Missing keys leave empty strings. Example:
                // {"serviceType":"X","serviceTypeName":"Video","imgUrl":"a.png"} gives a button
                // titled "Video" with the icon getImageUrl("a.png"), whose click calls
                // askButtonAction("X").
                if (obj.containsKey("serviceType")) {
                    type = obj.getString("serviceType");
                }

                if (obj.containsKey("serviceTypeName")) {
                    title = obj.getString("serviceTypeName");
                }

                if (obj.containsKey("imgUrl")) {
                    icon = obj.getString("imgUrl");

                }

                InputTopActionUnit inputTopActionUnit = new InputTopActionUnit();

                // An empty icon path is passed on unresolved.
                if (icon.length() > 0) {
                    icon = CQPTIMChatConfig.getInstance().getImageUrl(icon);
                }


                inputTopActionUnit.setIconUrl(icon);
                inputTopActionUnit.setTitleString(title);
                // type is reassigned above, so it cannot be captured by the listener; this copy is
                // effectively final.
                String serviceType = type;
                inputTopActionUnit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Utils.isFastClick()) {
                            return;
                        }
                        askButtonAction(serviceType);
                    }
                });
                inputLayout.addTopAction(inputTopActionUnit);


            }

        }

    }

    /**
     * Decides what a patient service button does from the current ChatActivity's order status,
     * read at click time: "ORDER_SUBMIT" offers order details or payment, "ORDER_PAID" or
     * "ORDER_PROCESSING" warns that a consultation is running, and any other status, null
     * included, fires the consultation event with the service type and doctor id.
     */
    private static void askButtonAction(String serviceType) {


        Activity activity = (Activity) CQPTIMChatConfig.getInstance().currentContext;
        if (activity != null) {
            if (activity.getClass() == ChatActivity.class) {
                ChatActivity currentVC = (ChatActivity) activity;

                currentVC.getOrderSvcExpTime();
                // The order id is read once here and used by both dialog buttons.
                String orderId = currentVC.getOrderId();


                String orderStatus = currentVC.getOrderStatus();
                if ((orderStatus != null) && (orderStatus.equals("ORDER_SUBMIT"))) {
                    // The config button opens the order details and the close button goes to
                    // payment; each dismisses the dialog after firing its event.
                    final TRTCDialog dialog = new TRTCDialog(currentVC);
                    dialog.setTitleOrContent("提示", "您有一个订单正在进行中，请去付款");
                    dialog.setConfigButton("订单详情", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!Utils.isFastClick()) {
                                return;
                            }

                            CQPfireGlobalEvent.getInstance().fireGlobalDingDanXiangQingEvent(orderId);
                            dialog.dismiss();
                        }
                    });
                    dialog.setCloseButton("去支付", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!Utils.isFastClick()) {
                                return;
                            }

                            CQPfireGlobalEvent.getInstance().fireGlobalDingDanZhiFuEvent(orderId);

                            dialog.dismiss();
                        }
                    });
                } else if ((orderStatus != null) && ((orderStatus.equals("ORDER_PAID")) || (orderStatus.equals("ORDER_PROCESSING")))) {
                    // Here only the config button fires an event; the close button just dismisses.
                    final TRTCDialog dialog = new TRTCDialog(currentVC);
                    dialog.setTitleOrContent("提示", "咨询正在进行中，请勿重复提交申请。");
                    dialog.setConfigButton("订单详情", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!Utils.isFastClick()) {
                                return;
                            }

                            CQPfireGlobalEvent.getInstance().fireGlobalDingDanXiangQingEvent(orderId);
                            dialog.dismiss();
                        }
                    });

                    dialog.setCloseButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    // The consultation event fires only when the WX SDK instance is set; otherwise
                    // the click does nothing.
                    if (CQPTIMChatConfig.getInstance().mWXSDKInstance != null) {
                        String doctorId = currentVC.getDoctorId();

                        CQPfireGlobalEvent.getInstance().fireGlobalZiXunBtnEvent(serviceType, doctorId);
                    }
                }

            }
        }
    }
}
