/*
 * Shows the chat screen for one conversation, either one-to-one or group, read from the "chatInfo"
 * fragment argument. onCreateView builds the layout through initView, then refreshes the title
 * name from the IM SDK group or user profile. The host sends in order state through setOrderInfo,
 * which works out the seconds left, starts a per-second countdown at most once and picks the title
 * label. It sends in a consultation end time through setChatTimeLimit, which shows or masks the
 * input. The order fields are shared by these methods, the title-bar and send handlers, and the
 * timer task.
 */
package com.galbevex.cqptimchatplugin.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galbevex.cqptimchatplugin.R;
import com.galbevex.cqptimchatplugin.config.CQPTIMChatConfig;
import com.galbevex.cqptimchatplugin.config.CQPfireGlobalEvent;
import com.galbevex.cqptimchatplugin.helper.ChatLayoutHelper;
import com.galbevex.cqptimchatplugin.utils.DemoLog;
import com.galbevex.cqptimchatplugin.utils.Utils;
import com.valrevio.trtcplugin.widget.TRTCDialog;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMGroupAtInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.BaseFragment;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.face.FaceManager;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfoActivity;
import com.tencent.qcloud.tim.uikit.modules.group.info.StartGroupMemberSelectActivity;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatFragment extends BaseFragment {

    private static final String TAG = "ChatFragment";

    private View mBaseView;
    private ChatLayout mChatLayout;
    private TitleBarLayout mTitleBar;
    private ChatInfo mChatInfo;
    private TRTCDialog askDialog;

    public String orderId;
    /**
     * Absolute order expiry in epoch milliseconds, as passed to setOrderInfo and handed to the
     * title bar unchanged.
     */
    public long orderExpTime;
    public String orderStatus;
    public String orderGroupId;
    public String serviceMethod;
    private int sx, sy;
    /**
     * Whole seconds left until orderExpTime, set by setOrderInfo and decremented once per second
     * by the timer task on the UI thread.
     */
    public int orderSvcExpTime;
    Timer timer = new Timer();
    /**
     * Guards against a second schedule call: java.util.Timer throws IllegalStateException if the
     * same TimerTask is scheduled again.
     */
    private boolean countdownStarted;
    /**
     * Runs on the Timer's background thread and only posts the decrement to the UI thread, so the
     * counter is written on the main thread. It does nothing once the fragment is detached and
     * getActivity() returns null.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        orderSvcExpTime--;
                        if (orderSvcExpTime > 0) {
                            Utils.getTimeString(orderSvcExpTime);
                        }
                    }
                });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated before the chatInfo argument is read, because initView looks up
        // the chat layout inside mBaseView.
        mBaseView = inflater.inflate(R.layout.chat_fragment, container, false);
        mChatInfo = (ChatInfo) this.getArguments().getSerializable("chatInfo");
        // Turns off the group live entry in the shared kit configuration before the input panel is
        // set up in initView.
        TUIKit.getConfigs().setEnableGroupLiveEntry(false);
        if (mChatInfo != null) {
            initView();
        }
        // The title first shows the name carried in chatInfo. The lookup below may replace it
        // asynchronously with the server-side group or user name.
        if (mChatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
            getGroupInfo();
        } else {
            getUserInfo();
        }

        return mBaseView;
    }

    /**
     * Fetches the single group's profile and sets it as the title name. A non-empty local group
     * mark takes precedence over the server group name. On error the name from the arguments stays
     * as it is.
     */
    private void getGroupInfo() {
        List<String> groupIdList = new ArrayList<>();
        groupIdList.add(mChatInfo.getId());
        V2TIMManager.getGroupManager().getGroupsInfo(groupIdList, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                if (v2TIMGroupInfoResults != null) {
                    for (V2TIMGroupInfoResult res : v2TIMGroupInfoResults) {
                        mChatInfo.setChatName(res.getGroupInfo().getGroupName());
                        // The mark is read from the conversation cache by group id. An empty
                        // string counts the same as no mark.
                        String groupMark = ConversationManagerKit.getInstance().getGroupMark(mChatInfo.getId());
                        if (groupMark != null && groupMark.length() > 0) {
                            mChatInfo.setChatName(groupMark);
                        }
                        // The updated ChatInfo is pushed back into the layout so the title bar
                        // shows the new name.
                        mChatLayout.setChatInfo(mChatInfo);
                    }
                }
            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    /**
     * Fetches the peer's profile and uses the nickname as the title name. An error leaves the
     * original name in place.
     */
    private void getUserInfo() {
        List<String> userList = new ArrayList<>();
        userList.add(mChatInfo.getId());
        V2TIMManager.getInstance().getUsersInfo(userList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                if (v2TIMUserFullInfos != null) {
                    for (V2TIMUserFullInfo info : v2TIMUserFullInfos) {
                        mChatInfo.setChatName(info.getNickName());
                        mChatLayout.setChatInfo(mChatInfo);
                    }
                }
            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    // 更新顶部的订单倒计时
    public void setOrderInfo(String identify, long expTime, String orderStatus, String serviceMethod, String groupId) {
        // Order data for another group is ignored. If identify is null, or groupId is non-null and
        // differs from this chat's id, only orderId is cleared to "" and every other field keeps
        // its old value. A null groupId is accepted for any chat.
        if (identify == null || (groupId != null && !groupId.equals(mChatInfo.getId()))) {
            orderId = "";
            return ;
        }
        orderExpTime = expTime;
        // Works out the seconds left from expTime. For example, an expTime 90,500 ms after now
        // gives (90500 / 1000) = 90 by integer division. Any expTime already in the past gives 0
        // instead of a negative count.
        long orderSvcTime = System.currentTimeMillis();
        if (orderSvcTime > expTime) {
            orderSvcExpTime = 0;
        } else {
            orderSvcExpTime = (int)((expTime - orderSvcTime) / 1000);
        }
        orderId = identify;
        this.orderStatus = orderStatus;
        this.serviceMethod = serviceMethod;
        orderGroupId = groupId;
        // Reapplies the layout customization now that the order fields have changed. onResume does
        // the same.
        new ChatLayoutHelper(getActivity()).customizeChatLayout(mChatLayout, mChatInfo);
        // Picks the title label. Time still left means the order is being handled. Otherwise a
        // paid status means it is waiting to be taken, and any other status means it has ended.
        // orderExpTime is passed in every case.
        if (orderId != null && orderSvcExpTime > 0) {
            // one countdown task per fragment: a later order only resets orderSvcExpTime
            if (!countdownStarted) {
                // Starts after a one-second delay and repeats every second. A later call with a
                // new order only rewrites orderSvcExpTime, and the running task keeps counting
                // down from that value.
                timer.schedule(task, 1000, 1000);
                countdownStarted = true;
            }
            mChatLayout.setChatExpireTimeTitle(true, orderExpTime, "接诊中...");
        }  else if (this.orderStatus.equals("ORDER_PAID")) {
            mChatLayout.setChatExpireTimeTitle(true, orderExpTime, "待接诊...");
        } else {
            mChatLayout.setChatExpireTimeTitle(true, orderExpTime, "已结束...");
        }
    }

    /**
     * Wires the chat layout: title bar buttons, avatars, message and input handlers, and the group
     * @-mention banner. It then asks for the session time limit. It runs only when chatInfo is
     * present.
     */
    private void initView() {
        mChatLayout = mBaseView.findViewById(R.id.chat_layout);
        // 单聊组件的默认UI和交互初始化
        mChatLayout.initDefault();
        // 传入单聊会话信息
        mChatLayout.setChatInfo(mChatInfo);
        // 获取单聊面板标题栏
        mTitleBar = mChatLayout.getTitleBar();
        // 单聊面板标题栏返回按钮点击事件，这里需要销毁单聊界面
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // In one-to-one chats the right icon is hidden, but a click on that area still fires a
        // profile event for the peer. It fires only when the host's mWXSDKInstance is set.
        if (mChatInfo.getType() == V2TIMConversation.V2TIM_C2C) {
            mTitleBar.getRightIcon().setVisibility(View.GONE);
            mTitleBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CQPTIMChatConfig.getInstance().mWXSDKInstance != null) {
                        CQPfireGlobalEvent.getInstance().fireGlobalZiLiaoEvent(mChatInfo.getId(), mChatInfo.getNethisDoctorId(), "DOCTOR", "chat");
                    }
                }
            });
        }

        if (mChatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
            mTitleBar.getRightIcon().setVisibility(View.VISIBLE);
            mTitleBar.getRightIcon().setImageResource(R.drawable.ic_chat_more);
            mChatLayout.getTitleBar().setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mChatInfo != null) {
                        boolean canExitGroup;
                        // A member may leave the group unless the order is paid or in progress.
                        // For example, a null status or "ORDER_FINISHED" gives true, while
                        // "ORDER_PROCESSING" gives false.
                        if (orderStatus == null || (!orderStatus.equals("ORDER_PAID") && !orderStatus.equals("ORDER_PROCESSING"))) {
                            canExitGroup = true;
                        } else {
                            canExitGroup = false;
                        }
                        Intent intent = new Intent(getContext(), GroupInfoActivity.class);
                        intent.putExtra("group_id", mChatInfo.getId());
                        intent.putExtra("group_can_exitgroup", canExitGroup);
                        getContext().startActivity(intent);
                    } else {
                        ToastUtil.toastLongMessage("请稍后再试试~");
                    }
                }
            });
        }

        // The right-side avatar (own messages) uses the doctor image for both the DOCTOR and
        // PHARMACIST roles. The left-side avatar below follows the peer's role in chatInfo.
        if (CQPTIMChatConfig.getInstance().selfRole.equals("DOCTOR") || CQPTIMChatConfig.getInstance().selfRole.equals("PHARMACIST")) {
            mChatLayout.getMessageLayout().setRightAvatar(R.drawable.doctor_default);
        } else {
            mChatLayout.getMessageLayout().setRightAvatar(R.drawable.patient_default);
        }

        if (mChatInfo.getRole() != null && mChatInfo.getRole().equals("DOCTOR")) {
            mChatLayout.getMessageLayout().setAvatar(R.drawable.doctor_default);
        } else {
            mChatLayout.getMessageLayout().setAvatar(R.drawable.patient_default);
        }

        mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
                // The pop-up menu is given the item position shifted down by one, together with
                // the tapped message and view.
                mChatLayout.getMessageLayout().showItemPopMenu(position - 1, messageInfo, view);
            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                // The handler carries on only when Utils.isFastClick() returns true. Otherwise the
                // tap is dropped.
                if (!Utils.isFastClick()) {
                    return;
                }
                if (messageInfo == null) {
                    return;
                }
                String userId = messageInfo.getFromUser();
                // In a group, every sender except the chat's patient is opened with the DOCTOR
                // profile type. In both cases the admin user id is passed as the second id. In a
                // one-to-one chat the second id is empty, and the role is the user's own or the
                // peer's, depending on who sent the message.
                if (mChatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
                    if (!userId.equals(mChatInfo.getPatientUserId())) {
                        CQPfireGlobalEvent.getInstance().fireGlobalZiLiaoEvent(userId, mChatInfo.getAdminUserId(), "DOCTOR", "chat");
                    }else {
                        CQPfireGlobalEvent.getInstance().fireGlobalZiLiaoEvent(userId, mChatInfo.getAdminUserId(), "NORMAL", "chat");
                    }
                } else {
                    if (userId.equals(CQPTIMChatConfig.getInstance().selfUserId)) {
                        CQPfireGlobalEvent.getInstance().fireGlobalZiLiaoEvent(userId, "", CQPTIMChatConfig.getInstance().selfRole, "chat");
                    } else {
                        CQPfireGlobalEvent.getInstance().fireGlobalZiLiaoEvent(userId, "", mChatInfo.getRole(), "chat");
                    }
                }
            }
        });

        mChatLayout.getInputLayout().setChatOperationHandler(new InputLayout.ChatOperationHandler() {
            @Override
            public boolean handleCheckCanOperation() {
                // Sending is never blocked here. The session mask set by setChatTimeLimit is what
                // stops input.
                return true;
            }

            @Override
            public void sendedMessage() {
                // 发送订单通知
                if (CQPTIMChatConfig.getInstance().selfRole.equals("DOCTOR") && orderStatus != null){
                    if (orderStatus.equals("ORDER_PAID")) {
                        CQPfireGlobalEvent.getInstance().fireGlobalEventWithType("EventType_DingDanZhuangTai");
                    }
                }
            }
        });

        mChatLayout.getInputLayout().setStartActivityListener(new InputLayout.onStartActivityListener() {
            @Override
            public boolean handleStartGroupLiveActivity() {
                // Returning true reports the group live request as handled, so no live activity is
                // started here.
                return true;
            }

            @Override
            public void onStartGroupMemberSelectActivity() {
                Intent intent = new Intent(CQPTIMChatConfig.getInstance().currentApplication, StartGroupMemberSelectActivity.class);
                GroupInfo info = new GroupInfo();
                info.setId(mChatInfo.getId());
                info.setChatName(mChatInfo.getChatName());
                intent.putExtra("groupInfo", info);
                // Request code 1 is matched in onActivityResult, which inserts the chosen member
                // as an @ mention.
                startActivityForResult(intent, 1);
            }
        });

        if (mChatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
            // The conversation id for a group is the group id with the "group_" prefix.
            V2TIMManager.getConversationManager().getConversation("group_" + mChatInfo.getId(), new V2TIMValueCallback<V2TIMConversation>() {
                @Override
                public void onError(int code, String desc) {
                    Log.e(TAG, "getConversation error:" + code + ", desc:" + desc);
                }

                @Override
                public void onSuccess(V2TIMConversation v2TIMConversation) {
                    if (v2TIMConversation == null) {
                        DemoLog.d(TAG, "getConversation failed");
                        return;
                    }

                    // The at-info list is stored on chatInfo and shared with the banner click
                    // handler. Each click consumes one entry from the end of this list.
                    mChatInfo.setAtInfoList(v2TIMConversation.getGroupAtInfoList());

                    // The conversation's last message is the anchor that getAtInfoChatMessages
                    // loads from, up to the mentioned message.
                    V2TIMMessage v2TIMMessage = v2TIMConversation.getLastMessage();
                    updateAtInfoLayout();
                    mChatLayout.getAtInfoLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final List<V2TIMGroupAtInfo> atInfoList = mChatInfo.getAtInfoList();
                            if (atInfoList == null || atInfoList.isEmpty()) {
                                mChatLayout.getAtInfoLayout().setVisibility(View.GONE);
                                return;
                            }
                            // Uses the last entry's seq. After loading, it scrolls the message
                            // list to that seq used as an adapter position (cast from long to
                            // int). It then removes the entry and refreshes the banner. Repeated
                            // clicks walk back through the mentions until the list is empty and
                            // the banner is hidden.
                            mChatLayout.getChatManager().getAtInfoChatMessages(atInfoList.get(atInfoList.size() - 1).getSeq(), v2TIMMessage, new IUIKitCallBack() {

                                @Override
                                public void onSuccess(Object data) {
                                    mChatLayout.getMessageLayout().scrollToPosition((int) atInfoList.get(atInfoList.size() - 1).getSeq());
                                    ((LinearLayoutManager) mChatLayout.getMessageLayout().getLayoutManager()).scrollToPositionWithOffset((int) atInfoList.get(atInfoList.size() - 1).getSeq(), 0);
                                    atInfoList.remove(atInfoList.size() - 1);
                                    mChatInfo.setAtInfoList(atInfoList);
                                    updateAtInfoLayout();
                                }

                                @Override
                                public void onError(String module, int errCode, String errMsg) {
                                    DemoLog.d(TAG, "getAtInfoChatMessages failed");
                                }
                            });

                        }
                    });

                }
            });
        }

        // 查看就诊时间是否过期
        checkIsGetChatTimeLimit();
    }

    /**
     * Group chats ask for an expiry time only when their session type is "temp". In a one-to-one
     * chat where both the peer's role and the user's own role are DOCTOR, the chat has no time
     * limit: the expiry display is hidden and the input is unmasked. Every other case sends the
     * expiry request.
     */
    public void checkIsGetChatTimeLimit() {
        if (mChatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
            if (mChatInfo.getGroupSessionType().equals("temp")) {
                getChatSessionExpireTimeAction();
            }
        } else {
            String role = mChatInfo.getRole();
            // 医生与医生之间的会话不限时
            if (role.equals("DOCTOR") && CQPTIMChatConfig.getInstance().selfRole.equals("DOCTOR")) {
                mChatLayout.setExpireTime(false, 0);
                mChatLayout.getInputLayout().setInputMaskLLAction(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else {
                getChatSessionExpireTimeAction();
            }
        }
    }

    /**
     * Builds the parties and fires the global event that asks the host for this session's end
     * time. The host activity must be a ChatActivity, because the doctor id is read from it.
     */
    private void getChatSessionExpireTimeAction() {
        String doctorId = ((ChatActivity)getActivity()).getDoctorId();
        String selfUserId = CQPTIMChatConfig.getInstance().selfUserId;
        String patientUserId;
        String chatId = "";
        int type = 0;
        String assistId = "";

        // Group chats send type 1 with the group id and assist id. One-to-one chats send type 0
        // with empty strings. In a one-to-one chat the patient is the peer when the user is the
        // doctor, and otherwise the user.
        if (mChatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
            patientUserId = mChatInfo.getPatientUserId();
            assistId = mChatInfo.getAssistId();
            chatId = mChatInfo.getId();
            type = 1;
        } else {
            if (doctorId.equals(selfUserId)){
                patientUserId = mChatInfo.getId();
            } else {
                patientUserId = selfUserId;
            }
        }
        String fromUserID = selfUserId;
        String toUserID = doctorId;
        // The default direction is doctor to patient. For example, patient P chatting with doctor
        // D sends from D to P, and D chatting with P also sends from D to P. Only a DOCTOR-role
        // user who is also the patient sends from self to doctorId.
        if (!(CQPTIMChatConfig.getInstance().selfRole.equals("DOCTOR") && selfUserId.equals(patientUserId))) {
            fromUserID = doctorId;
            toUserID = patientUserId;
        }
        CQPfireGlobalEvent.getInstance().fireGlobalGetChatSessionExpireTimeEventWithType(fromUserID, toUserID, assistId, type, chatId);
    }

    /**
     * leftEndTime is an epoch time in milliseconds. 0 means no limit: the expiry display is off
     * and the input is unmasked. A future time, for example now plus 600,000 ms, shows the expiry
     * and keeps the input open. A past time hides the expiry and masks the input. Every branch
     * sets a mask click handler that asks to start a new session.
     */
    public void setChatTimeLimit(long leftEndTime) {
        long currentTime = System.currentTimeMillis();
        if (leftEndTime == 0) {
            mChatLayout.setExpireTime(false, leftEndTime);
            mChatLayout.getInputLayout().setInputMaskLLAction(false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startChatSessionAction();
                }
            });
            return ;
        }
        if (leftEndTime > currentTime) { /// 就诊期内
            mChatLayout.setExpireTime(true, leftEndTime);
            mChatLayout.getInputLayout().setInputMaskLLAction(false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startChatSessionAction();
                }
            });
        } else { /// 结束时间过了，那么说明就诊期结束了
            mChatLayout.setExpireTime(false, leftEndTime);
            mChatLayout.getInputLayout().setInputMaskLLAction(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startChatSessionAction();
                }
            });
        }
    }

    /**
     * Uses the same party and direction rules as getChatSessionExpireTimeAction, but fires the
     * start-session event. It runs when the input mask is clicked.
     */
    private void startChatSessionAction() {
        String doctorId = ((ChatActivity)getActivity()).getDoctorId();
        String selfUserId = CQPTIMChatConfig.getInstance().selfUserId;
        String patientUserId;
        String chatId = "";
        int type = 0;
        String assistId = "";

        if (mChatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
            patientUserId = mChatInfo.getPatientUserId();
            assistId = mChatInfo.getAssistId();
            chatId = mChatInfo.getId();
            type = 1;
        } else {
            if (doctorId.equals(selfUserId)){
                patientUserId = mChatInfo.getId();
            } else {
                patientUserId = selfUserId;
            }
        }
        String fromUserID = selfUserId;
        String toUserID = doctorId;
        if (!(CQPTIMChatConfig.getInstance().selfRole.equals("DOCTOR") && selfUserId.equals(patientUserId))) {
            fromUserID = doctorId;
            toUserID = patientUserId;
        }
        CQPfireGlobalEvent.getInstance().fireGlobalStartChatSessionEventWithType(fromUserID, toUserID, assistId, type, chatId);
    }

    private void updateAtInfoLayout() {
        int type = getAtInfoType(mChatInfo.getAtInfoList());
        switch (type) {
            case V2TIMGroupAtInfo.TIM_AT_ALL_AT_ME:
                mChatLayout.getAtInfoLayout().setVisibility(View.VISIBLE);
                mChatLayout.getAtInfoLayout().setText("[有人@我][@所有人]");
                break;
            case V2TIMGroupAtInfo.TIM_AT_ALL:
                mChatLayout.getAtInfoLayout().setVisibility(View.VISIBLE);
                mChatLayout.getAtInfoLayout().setText("[@所有人]");
                break;
            case V2TIMGroupAtInfo.TIM_AT_ME:
                mChatLayout.getAtInfoLayout().setVisibility(View.VISIBLE);
                mChatLayout.getAtInfoLayout().setText("[有人@我]");
                break;
            default:
                mChatLayout.getAtInfoLayout().setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Merges all entries into one type. Entries of any other at-type are ignored. For example,
     * [TIM_AT_ME, TIM_AT_ALL] gives TIM_AT_ALL_AT_ME, and [TIM_AT_ME, TIM_AT_ME] gives TIM_AT_ME.
     */
    private int getAtInfoType(List<V2TIMGroupAtInfo> atInfoList) {
        if (atInfoList == null || atInfoList.isEmpty()) {
            return 0;
        }
        boolean isAtAll = false;
        boolean isAtMe = false;
        for (V2TIMGroupAtInfo atInfo : atInfoList) {
            if (atInfo.getAtType() == V2TIMGroupAtInfo.TIM_AT_ME) {
                isAtMe = true;
            } else if (atInfo.getAtType() == V2TIMGroupAtInfo.TIM_AT_ALL) {
                isAtAll = true;
            }
        }

        if (isAtAll && isAtMe) {
            return V2TIMGroupAtInfo.TIM_AT_ALL_AT_ME;
        } else if (isAtAll) {
            return V2TIMGroupAtInfo.TIM_AT_ALL;
        } else if (isAtMe) {
            return V2TIMGroupAtInfo.TIM_AT_ME;
        }
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //回调来自于StartGroupMemberSelectActivity
        if (requestCode == 1 && resultCode == 3) {
            // Result code 3 carries the selected member's id and name card, which the input layout
            // inserts as an @ mention.
            final String userId = data.getStringExtra("user_id_select");
            final String nameCard = data.getStringExtra("user_namecard_select");
            mChatLayout.getInputLayout().updateInputText(nameCard, userId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the layout customization each time the screen returns to the foreground, using
        // the current order fields.
        new ChatLayoutHelper(getActivity()).customizeChatLayout(mChatLayout, mChatInfo);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any voice message playback when the screen leaves the foreground.
        AudioPlayer.getInstance().stopPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mChatLayout != null) {
            // mChatLayout is null when chatInfo was missing, so exitChat is called only after
            // initView has run.
            mChatLayout.exitChat();
        }
        FaceManager.clearEmojiList();
        // Cancelling the Timer ends its thread and any pending countdown. Both references are then
        // cleared, so setOrderInfo must not run after this point.
        timer.cancel();
        task.cancel();
        timer = null;
        task = null;
    }
}
