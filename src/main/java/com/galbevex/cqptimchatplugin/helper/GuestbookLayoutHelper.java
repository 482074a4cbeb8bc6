/*
 * Sets up a GuestbookLayout's message list and input bar, and draws custom IM messages by choosing
 * a template class from their JSON payload. customizeChatLayout must run first: it puts the layout
 * and ChatInfo into static fields, which the static resetPatientTopAction and askButtonAction read
 * later. It then styles the message list, wires the drug card row and ends by calling
 * refreshTopButton. refreshTopButton rebuilds the top buttons and the more-panel actions from the
 * role in CQPTIMChatConfig and, for doctors, from the order state of the current ChatActivity's
 * fragment; most click handlers fire CQPfireGlobalEvent events. CustomMessageDraw tests template
 * markers in a fixed order and passes the parsed object to the matching controller.
 */
package com.galbevex.cqptimchatplugin.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galbevex.cqptimchatplugin.R;
import com.galbevex.cqptimchatplugin.chat.ChatActivity;
import com.galbevex.cqptimchatplugin.chat.GuestbookActivity;
import com.galbevex.cqptimchatplugin.component.GuestbookLayout;
import com.galbevex.cqptimchatplugin.config.CQPTIMChatConfig;
import com.galbevex.cqptimchatplugin.config.CQPfireGlobalEvent;
import com.galbevex.cqptimchatplugin.utils.DemoLog;
import com.galbevex.cqptimchatplugin.utils.Utils;
import com.valrevio.trtcplugin.widget.TRTCDialog;
import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.liteav.login.ProfileManager;
import com.tencent.liteav.service.TRTCVideoWindowConfig;
import com.tencent.liteav.trtcvideocalldemo.ui.TRTCVideoCallActivity;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputTopActionUnit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IGroupMessageClickListener;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupReportActivity;
import com.tencent.qcloud.tim.uikit.modules.message.LiveMessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

/**
 * Instances differ only in mContext; the chat info, the layout and the service list are static, so
 * the last customizeChatLayout call on any instance decides what the static methods act on.
 */
public class GuestbookLayoutHelper{
    private static final String TAG = GuestbookLayoutHelper.class.getSimpleName();

    /**
     * Used for resources and cast to Activity for every template controller's onDraw call, so it
     * must be an Activity or drawing a custom message throws ClassCastException.
     */
    private Context mContext;
    /**
     * Null until customizeChatLayout runs; refreshTopButton reads its service type and role, and
     * askButtonAction reads its doctor id.
     */
    private static ChatInfo mChatInfo;
    /**
     * resetPatientTopAction dereferences this without a null check, so it can only be called after
     * customizeChatLayout has stored a layout.
     */
    private static GuestbookLayout mlayout;
    /**
     * Starts as an empty array and is replaced, possibly by null, on each resetPatientTopAction
     * call; refreshTopButton replays it for non-doctor roles.
     */
    private static JSONArray serviceList = new JSONArray();

    public GuestbookLayoutHelper(Context context) {
        mContext = context;
    }

    /**
     * The static fields are assigned before any listener is wired, because the click handlers and
     * the refreshTopButton call at the end read them.
     */
    public void customizeChatLayout(final GuestbookLayout layout, final ChatInfo chatInfo) {
        mlayout = layout;
        mChatInfo = chatInfo;
        //标题栏设置
        layout.getTitleBar();

        /**
         * 消息列表设置
         */
        MessageLayout messageLayout = layout.getMessageLayout();
        //样式设置
        messageLayout.setChatContextFontSize(15);//设置聊天内容字体大小
        messageLayout.setAvatarSize(new int[]{40, 40});//设置头像大小
        messageLayout.setAvatarRadius(5);//设置头像圆角大小
        Resources res = mContext.getResources();
        Drawable rightDrawable = res.getDrawable(R.drawable.message_right);
        Drawable leftDrawable = res.getDrawable(R.drawable.message_left);
        messageLayout.setRightBubble(rightDrawable);
        messageLayout.setLeftBubble(leftDrawable);
        //消息回调设置
        messageLayout.setOnCustomMessageDrawListener(new CustomMessageDraw());
        // Live messages are routed by comparing the anchor id, turned into a string, with the
        // logged-in user's id: an anchorId of 1001 matches userId "1001" and goes to createRoom
        // with the group id; anything else goes to checkRoomExist. Returning true reports the
        // click as handled in both cases.
        messageLayout.setIGroupMessageClickListener(new IGroupMessageClickListener() {
            @Override
            public boolean handleLiveMessage(LiveMessageInfo liveMessageInfo, String groupId) {
                String userId = ProfileManager.getInstance().getUserModel().userId;
                if (String.valueOf(liveMessageInfo.anchorId).equals(userId)) {
                    createRoom(groupId);
                } else {
                    checkRoomExist(liveMessageInfo);
                }

                return true;
            }
        });
        /**
         * 输入栏设置
         */
        InputLayout inputLayout = layout.getInputLayout();

        // Audio and emoji input are switched off for this chat whatever the role.
        inputLayout.disableAudioInput(true);
        inputLayout.disableEmojiInput(true);

        // When the chat carries a drug object, a card row filled with its name, price, unit and
        // image is shown above the input; otherwise the row is hidden.
        if (chatInfo.getDrug() != null) {
            inputLayout.senddragLL.setVisibility(View.VISIBLE);
            inputLayout.senddragLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // v is the row itself, so tapping outside the send button only hides the card
                    // and sends nothing.
                    v.setVisibility(View.GONE);
                }
            });

            inputLayout.sendDragButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Utils.isFastClick gates every click handler in this file; when it returns
                    // false the tap is dropped.
                    if(!Utils.isFastClick()){
                        return ;
                    }
                    JSONObject drugobject = chatInfo.getDrug();
                    // The template marker is written into the drug JSON before serialising, so
                    // CustomMessageDraw finds DragTemplateMessage.TEMPLATETYPE in the payload and
                    // draws it as a drug card.
                    drugobject.put("templateType", DragTemplateMessage.TEMPLATETYPE);

                    MessageInfo info = MessageInfoUtil.buildCustomMessage(drugobject.toJSONString());
                    layout.sendMessage(info, false);
                    // The row is hidden once the card has been sent.
                    inputLayout.senddragLL.setVisibility(View.GONE);
                }
            });

            // Each field falls back to an empty string when its key is absent, so a drug object
            // without price still fills the row.
            JSONObject object = chatInfo.getDrug();
            String drugName = "";
            String price = "";
            String packageUnit = "";
            String productImgUrl = "";
            if (chatInfo.getDrug().containsKey("drugName")) {
                drugName = object.getString("drugName");
            }
            if (object.containsKey("price")) {
                price = object.getString("price");
            }
            if (object.containsKey("packageUnit")) {
                packageUnit = object.getString("packageUnit");
            }
            if (object.containsKey("productImgUrl")) {
                productImgUrl = object.getString("productImgUrl");
            }
            // The image path goes through CQPTIMChatConfig.getImageUrl before display, even when
            // it is still an empty string.
            inputLayout.setSendDragData(drugName,price,packageUnit, CQPTIMChatConfig.getInstance().getImageUrl(productImgUrl));
        }
        else {
            inputLayout.senddragLL.setVisibility(View.GONE);
        }
        inputLayout.disableVideoRecordAction(true);
        inputLayout.disableSendFileAction(true);
        inputLayout.disableVideoRecordAction(true);

        // Called last so the top buttons see the ChatInfo stored above.
        refreshTopButton(layout);
    }

    /**
     * Rebuilds the top buttons and the more-panel actions, and can be called again after the role
     * or order state changes, because every path clears the more actions and the top actions
     * before adding new ones.
     */
    public void refreshTopButton(GuestbookLayout layout){
        InputLayout inputLayout = layout.getInputLayout();

        // A null selfRole takes the non-doctor branch.
        if (CQPTIMChatConfig.getInstance().selfRole != null && CQPTIMChatConfig.getInstance().selfRole.equals("DOCTOR")) {
            inputLayout.clearCustomAction();
            inputLayout.clearTopAction();

            boolean showStartButton = false;
            boolean showTreatmentButton = false;
            boolean showEndButton = false;

            // currentContext must be an Activity or the cast throws; the exact class test leaves
            // all three flags false for any activity other than ChatActivity itself, so a doctor
            // then gets no top buttons.
            Activity activity = (Activity)CQPTIMChatConfig.getInstance().currentContext;
            if (activity != null && activity.getClass() == ChatActivity.class) {
                ChatActivity chatActivity = (ChatActivity)activity;

                // Every flag requires an order id (a cleared one is ""), so without one a doctor gets
                // no top buttons at all.
                boolean hasOrder = chatActivity.mChatFragment.orderId != null && chatActivity.mChatFragment.orderId.length() > 0;
                // The treatment buttons need a positive service expiry time on the order.
                if (hasOrder && chatActivity.mChatFragment.orderSvcExpTime > 0) {
                    showTreatmentButton = true;
                }
                // Start and end are exclusive: with an order, status "ORDER_PAID" sets start and
                // leaves end false, while any other status sets end.
                if (hasOrder && chatActivity.mChatFragment.orderStatus.equals("ORDER_PAID")) {
                    showStartButton = true;
                }
                if (hasOrder && !chatActivity.mChatFragment.orderStatus.equals("ORDER_PAID")) {
                    showEndButton = true;
                }

                // 群聊会话
                if (layout.getChatInfo().getType() == V2TIMConversation.V2TIM_GROUP) {
                    if (layout.getChatInfo().getGroupRole() != 300 && layout.getChatInfo().getGroupRole() != 400) {
                        //非群主或管理员
                        showStartButton = false;
                        showTreatmentButton = false;
                    }
                }
                else {
                    // In a one-to-one chat a serviceMethod of "GROUP" also removes start and
                    // treatment, again keeping end.
                    if (chatActivity.mChatFragment.serviceMethod != null && chatActivity.mChatFragment.serviceMethod.equals("GROUP")) {
                        //群组
                        showStartButton = false;
                        showTreatmentButton = false;
                    }
                }
            }

            if (showStartButton) {
                // Clicking re-reads the current activity, role and order status at click time,
                // since the order can change after the buttons were built; the event fires only if
                // the status is still "ORDER_PAID".
                InputTopActionUnit kaishibingli = new InputTopActionUnit();
                kaishibingli.setIconResId(R.drawable.kaishiwenzhen30px);
                kaishibingli.setTitleId(R.string.input_topbutton_kaishi);
                kaishibingli.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!Utils.isFastClick()){
                            return ;
                        }
                        Activity activity = (Activity)CQPTIMChatConfig.getInstance().currentContext;
                        if (activity != null && activity.getClass() == ChatActivity.class) {
                            ChatActivity chatActivity = (ChatActivity)activity;

                            if (CQPTIMChatConfig.getInstance().selfRole.equals("DOCTOR")) {
                                if (chatActivity.mChatFragment.orderStatus != null && chatActivity.mChatFragment.orderStatus.equals("ORDER_PAID")) {
                                    CQPfireGlobalEvent.getInstance().fireGlobalDingDanZhuangTaiEvent();
                                }
                            }
                        }
                    }
                });
                inputLayout.addTopAction(kaishibingli);
            }

            // The four treatment buttons appear only when start is hidden, and the end button is
            // nested inside, so it also needs the treatment flag. Example: orderStatus not
            // "ORDER_PAID" with orderSvcExpTime 0 sets end but not treatment, and no top button is
            // added.
            if (!showStartButton && showTreatmentButton) {
                InputTopActionUnit xiebingli = new InputTopActionUnit();
                xiebingli.setIconResId(R.drawable.xiebingli30px);
                xiebingli.setTitleId(R.string.input_topbutton_bingli);
                xiebingli.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!Utils.isFastClick()){
                            return ;
                        }
                        // Each treatment event fires only when mWXSDKInstance is set, and the soft
                        // keyboard is hidden first.
                        if (CQPTIMChatConfig.getInstance().mWXSDKInstance != null) {
                            inputLayout.hideSoftInput();
                            CQPfireGlobalEvent.getInstance().fireGlobalEventWithType("EventType_BingLi");
                        }
                    }
                });
                inputLayout.addTopAction(xiebingli);

                InputTopActionUnit kaiyaojianyi = new InputTopActionUnit();
                kaiyaojianyi.setIconResId(R.drawable.yongyaojianyi30px);
                // setTextColor and setButtonBackgroundColor take resource ids; this button and
                // kaijianyan use the orange style, the other two keep the default look.
                kaiyaojianyi.setTextColor(R.color.orange_font_color);
                kaiyaojianyi.setButtonBackgroundColor(R.drawable.input_topbutton_orange_border);
                kaiyaojianyi.setTitleId(R.string.input_topbutton_yongyao);
                kaiyaojianyi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!Utils.isFastClick()){
                            return ;
                        }
                        if (CQPTIMChatConfig.getInstance().mWXSDKInstance != null) {
                            inputLayout.hideSoftInput();
                            CQPfireGlobalEvent.getInstance().fireGlobalEventWithType("EventType_JianYi");
                        }
                    }
                });
                inputLayout.addTopAction(kaiyaojianyi);

                InputTopActionUnit kaijiancha = new InputTopActionUnit();
                kaijiancha.setIconResId(R.drawable.kaijiancha30px);
                kaijiancha.setTitleId(R.string.input_topbutton_jiancha);
                kaijiancha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!Utils.isFastClick()){
                            return ;
                        }
                        if (CQPTIMChatConfig.getInstance().mWXSDKInstance != null) {
                            inputLayout.hideSoftInput();
                            CQPfireGlobalEvent.getInstance().fireGlobalEventWithType("EventType_JianCha");
                        }
                    }
                });
                inputLayout.addTopAction(kaijiancha);

                InputTopActionUnit kaijianyan = new InputTopActionUnit();
                kaijianyan.setIconResId(R.drawable.kaijianyan30px);
                kaijianyan.setTextColor(R.color.orange_font_color);
                kaijianyan.setButtonBackgroundColor(R.drawable.input_topbutton_orange_border);
                kaijianyan.setTitleId(R.string.input_topbutton_jianyan);
                kaijianyan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!Utils.isFastClick()){
                            return ;
                        }
                        if (CQPTIMChatConfig.getInstance().mWXSDKInstance != null) {
                            inputLayout.hideSoftInput();
                            CQPfireGlobalEvent.getInstance().fireGlobalEventWithType("EventType_JianYan");
                        }
                    }
                });
                inputLayout.addTopAction(kaijianyan);

                if (showEndButton) {
                    // Ending the service asks for confirmation in a TRTCDialog rather than firing
                    // the event at once.
                    InputTopActionUnit jieshu = new InputTopActionUnit();
                    jieshu.setIconResId(R.drawable.jieshu30px);
                    jieshu.setTextColor(R.color.orange_font_color);
                    jieshu.setButtonBackgroundColor(R.drawable.input_topbutton_orange_border);
                    jieshu.setTitleId(R.string.input_topbutton_jieshu);
                    jieshu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!Utils.isFastClick()){
                                return ;
                            }
                            if (CQPTIMChatConfig.getInstance().mWXSDKInstance != null) {
                                inputLayout.hideSoftInput();

                                final TRTCDialog dialog = new TRTCDialog(CQPTIMChatConfig.getInstance().currentContext);
                                View.OnClickListener cancleClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                };
                                dialog.setTitleOrContent("提示", "确定要结束服务吗?");
                                // The close button carries the confirming action: it hangs up a
                                // running video call, fires EventType_JieShu, then dismisses; the
                                // config button only dismisses.
                                dialog.setCloseButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // A non-null currentContext here must be a
                                        // TRTCVideoCallActivity or the cast throws
                                        // ClassCastException.
                                        if (TRTCVideoWindowConfig.getInstance().currentContext != null) {
                                            ((TRTCVideoCallActivity)TRTCVideoWindowConfig.getInstance().currentContext).hangupActivity();
                                        }

                                        CQPfireGlobalEvent.getInstance().fireGlobalEventWithType("EventType_JieShu");

                                        dialog.dismiss();
                                    }
                                });
                                dialog.setConfigButton("取消", cancleClickListener);
                            }
                        }
                    });
                    inputLayout.addTopAction(jieshu);
                }
            }
        }
        else {
            // Non-doctors rebuild their top buttons from the last stored service list; the more
            // actions are cleared too, so repeated refreshes do not append them again.
            inputLayout.clearCustomAction();
            // Replays the last stored list; before any list has been pushed it is the initial
            // empty array, which hides the top grid.
            resetPatientTopAction(serviceList);
        }
        // The service type must be non-null here. For "DRUGSE" only a PHARMACIST gets the drug and
        // shop actions, and other roles get no extra action from this block; every other service
        // type gets the record upload action.
        if (mChatInfo.getServiceType().equals("DRUGSE")) {
            //智慧药房
            //判断是否是药师
            if (CQPTIMChatConfig.getInstance().selfRole != null && CQPTIMChatConfig.getInstance().selfRole.equals("PHARMACIST")) {
                inputLayout.clearCustomAction();

                InputMoreActionUnit drag = new InputMoreActionUnit();
                drag.setIconResId(R.drawable.ic_more_drag);
                drag.setTitleId(R.string.input_more_drag);
                drag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!Utils.isFastClick()){
                            return ;
                        }
                        CQPfireGlobalEvent.getInstance().fireGlobalEventWithType("EventType_YaoPin");
                    }
                });
                inputLayout.addAction(drag);

                InputMoreActionUnit shop = new InputMoreActionUnit();
                shop.setIconResId(R.drawable.ic_more_shop);
                shop.setTitleId(R.string.input_more_shop);
                shop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!Utils.isFastClick()){
                            return ;
                        }
                        CQPfireGlobalEvent.getInstance().fireGlobalEventWithType("EventType_MenDian");
                    }
                });
                inputLayout.addAction(shop);
            }
        }
        else {
            // The upload event uses the user's own id, except when the chat role is "ASSISTANT",
            // where the chat's id is sent instead.
            InputMoreActionUnit inputMoreActionUnit = new InputMoreActionUnit();
            inputMoreActionUnit.setIconResId(R.drawable.icon_input_more_dangan);
            inputMoreActionUnit.setTitleId(R.string.input_more_shangchuandangan);

            inputMoreActionUnit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(!Utils.isFastClick()){
                        return ;
                    }
                    String id = CQPTIMChatConfig.getInstance().selfUserId;
                    if (mChatInfo.getRole().equals("ASSISTANT")) {
                        id = mChatInfo.getId();
                    }
                    CQPfireGlobalEvent.getInstance().fireGlobalShangChuanDangAnEventWithType(id);
                }
            });
            inputLayout.addAction(inputMoreActionUnit);
        }

        //功能按钮设置
        InputMoreActionUnit complaint = new InputMoreActionUnit();
        complaint.setIconResId(R.drawable.ic_more_dan);
        complaint.setTitleId(R.string.input_more_tousu);
        complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.isFastClick()){
                    return ;
                }
                // The stored guestbookActivity is the launch context; when it is null the tap does
                // nothing.
                Activity currentActivity = CQPTIMChatConfig.getInstance().guestbookActivity;
                if (currentActivity == null) return;

                Intent intent = new Intent(currentActivity, GroupReportActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                currentActivity.startActivity(intent);
            }
        });
        inputLayout.addAction(complaint);
    }

    /**
     * This is a static entry point for the patient-side service buttons. It stores the list for
     * later refreshes and needs mlayout set by customizeChatLayout. The grid's visibility follows
     * only the list size, but buttons are added only when the list is there and selfRole is set and
     * is not DOCTOR.
     */
    public static void resetPatientTopAction(JSONArray objlist) {
        // The list is stored before the layout is touched, so a later refreshTopButton replays it
        // even for roles that get no buttons now.
        serviceList = objlist;

        InputLayout inputLayout = mlayout.getInputLayout();
        // Clearing first makes repeated calls replace the buttons instead of appending to them.
        inputLayout.clearTopAction();
        if (serviceList != null && serviceList.size() > 0) {
            inputLayout.gv_input_topbuttons.setVisibility(View.VISIBLE);
        }
        else {
            inputLayout.gv_input_topbuttons.setVisibility(View.GONE);
        }

        // Example: a two-entry list with selfRole "PATIENT" shows the grid with two buttons; the
        // same list with selfRole null or "DOCTOR" shows the grid empty.
        if (serviceList != null && CQPTIMChatConfig.getInstance().selfRole != null && !CQPTIMChatConfig.getInstance().selfRole.equals("DOCTOR")) {
            // JSONArray iterates as Objects, so the double cast is needed, and every element must
            // be a JSONObject or the loop throws ClassCastException.
            for (JSONObject object : (Iterable<JSONObject>) (Iterable) serviceList) {
                String typeCode = "";
                String typeName = "";
                String imgUrl = "";
                if (object.containsKey("serviceType")) {
                    typeCode = object.getString("serviceType");
                }
                if (object.containsKey("serviceTypeName")) {
                    typeName = object.getString("serviceTypeName");
                }
                if (object.containsKey("imgUrl")) {
                    imgUrl = object.getString("imgUrl");
                }

                InputTopActionUnit serviceinfo = new InputTopActionUnit();
                // Only a non-empty path is resolved through getImageUrl; an empty one is passed on
                // as an empty string.
                if (imgUrl.length() > 0) {
                    imgUrl = CQPTIMChatConfig.getInstance().getImageUrl(imgUrl);
                }
                serviceinfo.setTextColor(R.color.color333333);
                serviceinfo.setIconUrl(imgUrl);
                serviceinfo.setTitleString(typeName);
                // typeCode is reassigned above, so the anonymous listener needs this effectively
                // final copy.
                String finalTypeCode = typeCode;
                serviceinfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!Utils.isFastClick()){
                            return ;
                        }
                        askButtonAction(finalTypeCode);
                    }
                });
                inputLayout.addTopAction(serviceinfo);
            }
        }
    }
    /**
     * The tap is ignored unless the stored activity is exactly GuestbookActivity and
     * mWXSDKInstance is set; the event names the chat's doctor id as the receiver.
     */
    private static void askButtonAction(String serviceType) {
        GuestbookActivity currentActivity = CQPTIMChatConfig.getInstance().guestbookActivity;
        if (currentActivity == null) return;

        if (currentActivity.getClass() != GuestbookActivity.class) return;
        if (CQPTIMChatConfig.getInstance().mWXSDKInstance == null) return;

        String toUser = mChatInfo.getDoctorId();
        CQPfireGlobalEvent.getInstance().fireGlobalZiXunBtnEvent(serviceType, toUser);
    }

    private static void checkRoomExist(LiveMessageInfo info) {

    }

    private static void enterRoom(LiveMessageInfo info) {

    }

    private static void createRoom(String groupId) {

    }

    //实现IOnCustomMessageDrawListener。使用自定义的样式，可根据实际需求作调整
    public class CustomMessageDraw implements IOnCustomMessageDrawListener {
        /**
         * Branches are tested in order and the first match wins. A branch matches when the raw
         * payload contains its marker anywhere or when getJsonMsgType equals it, so a payload
         * holding several markers goes to the earliest branch. Custom payloads that match no
         * marker fall through to CustomTemplateMessage.
         */
        @Override
        public void onDraw(ICustomMessageViewGroup parent, MessageInfo info) {
            // 只处理自定义消息
            if (info.getTimMessage().getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) return;

            V2TIMCustomElem customElem = info.getTimMessage().getCustomElem();
            // The byte payload is decoded with the platform default charset, which is UTF-8 on
            // Android.
            String jsonData = new String(customElem.getData());

            if (jsonData.indexOf("NETHIS_GROUP_INVITE") != -1 || info.getJsonMsgType().equals("NETHIS_GROUP_INVITE")) {
                //解析群邀请信息
                GroupInviteTemplateMessage data = null;
                try {
                    data = new Gson().fromJson(jsonData, GroupInviteTemplateMessage.class);
                    // If Gson returns null, setting sender throws inside the try, so the message
                    // is logged as invalid json.
                    data.sender = info.getFromUser();
                } catch (Exception e) {
                    DemoLog.w(TAG, "invalid json: " + new String(customElem.getData()) + " " + e.getMessage());
                }
                if (data != null) {
                    // data stays null when parsing threw or Gson returned null for empty input,
                    // and then nothing is drawn.
                    GroupInviteTemplateTIMUIController.onDraw(parent, data, (Activity) mContext,info.getFromUser());
                } else {
                    DemoLog.w(TAG, "unsupported version: " + data);
                }
            }
            else if (jsonData.indexOf(DragTemplateMessage.TEMPLATETYPE) != -1 || info.getJsonMsgType().equals(DragTemplateMessage.TEMPLATETYPE)) {
                try {
                    DragTemplateMessage dragTemplateMessage = new Gson().fromJson(jsonData, DragTemplateMessage.class);
                    // A payload with type "order" is parsed again as a DrugOrderTemplateMessage
                    // and drawn by the drug order controller even though it matched the drug
                    // marker; a null parse result throws at the type test and is logged by the
                    // catch.
                    if (dragTemplateMessage.type != null && dragTemplateMessage.type.equals("order")) {
                        DrugOrderTemplateMessage drugOrderTemplateMessage = new Gson().fromJson(jsonData, DrugOrderTemplateMessage.class);
                        if (drugOrderTemplateMessage != null) {
                            if (drugOrderTemplateMessage.templateType != null) {
                                DrugOrderTemplateTIMUIController.onDraw(parent, drugOrderTemplateMessage, (Activity) mContext,info.getFromUser());
                            } else {
                                DemoLog.w(TAG, "unsupported version: " + dragTemplateMessage);
                            }
                        }
                        else {
                            DemoLog.e(TAG, "No Custom Data: " + new String(customElem.getData()));
                        }
                    }
                    else if (dragTemplateMessage != null) {
                        if (dragTemplateMessage.templateType != null) {
                            DragTemplateTIMUIController.onDraw(parent, dragTemplateMessage, (Activity) mContext,info.getFromUser());
                        } else {
                            DemoLog.w(TAG, "unsupported version: " + dragTemplateMessage);
                        }
                    }
                    else {
                        DemoLog.e(TAG, "No Custom Data: " + new String(customElem.getData()));
                    }
                } catch (Exception e) {
                    DemoLog.w(TAG, "invalid json: " + new String(customElem.getData()) + " " + e.getMessage());
                }
            }
            else if (jsonData.indexOf(DrugOrderTemplateMessage.TEMPLATETYPE) != -1 || info.getJsonMsgType().equals(DrugOrderTemplateMessage.TEMPLATETYPE)) {
                try {
                    DrugOrderTemplateMessage drugOrderTemplateMessage = new Gson().fromJson(jsonData, DrugOrderTemplateMessage.class);
                    if (drugOrderTemplateMessage != null) {
                        if (drugOrderTemplateMessage.templateType != null) {
                            DrugOrderTemplateTIMUIController.onDraw(parent, drugOrderTemplateMessage, (Activity) mContext,info.getFromUser());
                        } else {
                            DemoLog.w(TAG, "unsupported version: " + drugOrderTemplateMessage);
                        }
                    }
                    else {
                        DemoLog.e(TAG, "No Custom Data: " + new String(customElem.getData()));
                    }
                } catch (Exception e) {
                    DemoLog.w(TAG, "invalid json: " + new String(customElem.getData()) + " " + e.getMessage());
                }
            }
            else if (jsonData.indexOf(ShopLocationTemplateMessage.TEMPLATETYPE) != -1 || info.getJsonMsgType().equals(ShopLocationTemplateMessage.TEMPLATETYPE)) {
                // Parse errors are caught and logged, and a null result is then logged as missing
                // data instead of drawn.
                ShopLocationTemplateMessage data = null;
                try {
                    data = new Gson().fromJson(jsonData, ShopLocationTemplateMessage.class);
                } catch (Exception e) {
                    DemoLog.w(TAG, "invalid json: " + new String(customElem.getData()) + " " + e.getMessage());
                }
                if (data == null) {
                    DemoLog.e(TAG, "No Custom Data: " + new String(customElem.getData()));
                }
                else if (data.templateType != null) {
                    ShopLocationTemplateTIMUIController.onDraw(parent, data, (Activity) mContext,info.getFromUser());
                } else {
                    DemoLog.w(TAG, "unsupported version: " + data);
                }
            }
            else if (jsonData.indexOf(DragRequireTemplateMessage.TEMPLATETYPE) != -1 || jsonData.indexOf("DRUG_SEARCH_ONLINE_RESERVE") != -1
                    || info.getJsonMsgType().equals(DragRequireTemplateMessage.TEMPLATETYPE) || info.getJsonMsgType().equals("DRUG_SEARCH_ONLINE_RESERVE")) {
                DragRequireTemplateMessage data = null;
                try {
                    data = new Gson().fromJson(jsonData, DragRequireTemplateMessage.class);
                    // templateType is overwritten from the markers rather than taken from the
                    // JSON, and reserve wins when both are present: a payload holding
                    // "DRUG_SEARCH_ONLINE_RESERVE" is drawn as reserve even if its JSON names the
                    // require type.
                    if (jsonData.indexOf("DRUG_SEARCH_ONLINE_RESERVE") != -1 || info.getJsonMsgType().equals("DRUG_SEARCH_ONLINE_RESERVE")) {
                        data.templateType = "DRUG_SEARCH_ONLINE_RESERVE";
                    }
                    else {
                        data.templateType = "DRUG_SEARCH_ONLINE_REQUIRE";
                    }
                } catch (Exception e) {
                    DemoLog.w(TAG, "invalid json: " + new String(customElem.getData()) + " " + e.getMessage());
                }
                if (data == null) {
                    DemoLog.e(TAG, "No Custom Data: " + new String(customElem.getData()));
                }
                else if (data.templateType != null) {
                    DragRequireTemplateTIMUIController.onDraw(parent, data, (Activity) mContext,info.getFromUser());
                } else {
                    DemoLog.w(TAG, "unsupported version: " + data);
                }
            }
            else if (jsonData.indexOf(FollowLinksTemplateMessage.TEMPLATETYPE) != -1 || info.getJsonMsgType().equals(FollowLinksTemplateMessage.TEMPLATETYPE)) {
                FollowLinksTemplateMessage data = null;
                try {
                    data = new Gson().fromJson(jsonData, FollowLinksTemplateMessage.class);
                    // Forcing templateType means any successful parse passes the null test below
                    // and is drawn.
                    data.templateType = FollowLinksTemplateMessage.TEMPLATETYPE;
                } catch (Exception e) {
                    DemoLog.w(TAG, "invalid json: " + new String(customElem.getData()) + " " + e.getMessage());
                }
                if (data == null) {
                    DemoLog.e(TAG, "No Custom Data: " + new String(customElem.getData()));
                }
                else if (data.templateType != null) {
                    FollowLinksTemplateTIMUIController.onDraw(parent, data, (Activity) mContext,info.getFromUser());
                } else {
                    DemoLog.w(TAG, "unsupported version: " + data);
                }
            }
            else if (jsonData.indexOf(FollowTipsTemplateMessage.TEMPLATETYPE) != -1 || info.getJsonMsgType().equals(FollowTipsTemplateMessage.TEMPLATETYPE)) {
                FollowTipsTemplateMessage data = null;
                try {
                    // No JSON is parsed here: the raw text becomes content and templateType is the
                    // message's JSON type, so a match found only in the payload with a null JSON
                    // type is logged as an unsupported version.
                    data = new FollowTipsTemplateMessage();
                    data.content = jsonData;
                    data.templateType = info.getJsonMsgType();
                } catch (Exception e) {
                    DemoLog.w(TAG, "invalid json: " + new String(customElem.getData()) + " " + e.getMessage());
                }
                if (data == null) {
                    DemoLog.e(TAG, "No Custom Data: " + new String(customElem.getData()));
                }
                else if (data.templateType != null) {
                    FollowTipsTemplateTIMUIController.onDraw(parent, data, (Activity) mContext,info.getFromUser());
                } else {
                    DemoLog.w(TAG, "unsupported version: " + data);
                }
            }
            else {
                // The fallback parses any remaining custom payload and draws it only when it has a
                // templateType field.
                CustomTemplateMessage data = null;
                try {
                    data = new Gson().fromJson(jsonData, CustomTemplateMessage.class);
                } catch (Exception e) {
                    DemoLog.w(TAG, "invalid json: " + new String(customElem.getData()) + " " + e.getMessage());
                }
                if (data == null) {
                    DemoLog.e(TAG, "No Custom Data: " + new String(customElem.getData()));
                }
                else if (data.templateType != null) {
                    CustomTemplateTIMUIController.onDraw(parent, data, (Activity) mContext,info.getFromUser());
                } else {
                    DemoLog.w(TAG, "unsupported version: " + data);
                }
            }
        }
    }

}
