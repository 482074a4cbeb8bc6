/*
 * Bridges Weex JavaScript calls to the Tencent IM SDK and its TUIKit chat UI. Each @JSMethod reads
 * a fastjson options object, validates it, then calls the SDK or starts a native screen, and
 * answers through its JSCallback with a map holding code (mostly 0 or -1), msg and sometimes a
 * data string. Each JS method except testAsyncFunc first records the calling page's WXSDKInstance
 * in the CQPTIMChatConfig singleton. That singleton also holds the application, the logged-in
 * identity and the chat and guestbook screens currently open, and most methods that push data into
 * a screen look it up there. initSDK must run first, because it stores the application that every
 * screen launch uses and registers the hooks the chat UI calls back into. userLogin must then
 * succeed before the methods that check the login status do real work.
 */
package com.galbevex.cqptimchatplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galbevex.cqptimchatplugin.chat.ChatActivity;
import com.galbevex.cqptimchatplugin.chat.ConversationActivity;
import com.galbevex.cqptimchatplugin.chat.GuestbookActivity;
import com.galbevex.cqptimchatplugin.config.CQPTIMChatConfig;
import com.galbevex.cqptimchatplugin.config.CQPfireGlobalEvent;
import com.galbevex.cqptimchatplugin.helper.ChatLayoutHelper;
import com.galbevex.cqptimchatplugin.helper.ConfigHelper;
import com.galbevex.cqptimchatplugin.helper.CustomTemplateMessage;
import com.galbevex.cqptimchatplugin.helper.DangAnTemplateMessage;
import com.galbevex.cqptimchatplugin.helper.DragRequireTemplateMessage;
import com.galbevex.cqptimchatplugin.helper.DragTemplateMessage;
import com.galbevex.cqptimchatplugin.helper.DrugSuggestTemplateMessage;
import com.galbevex.cqptimchatplugin.helper.GroupInviteTemplateMessage;
import com.galbevex.cqptimchatplugin.helper.GuestbookLayoutHelper;
import com.galbevex.cqptimchatplugin.helper.ServiceTemplateMessage;
import com.galbevex.cqptimchatplugin.helper.ShopLocationTemplateMessage;
import com.galbevex.cqptimchatplugin.utils.DemoLog;
import com.valrevio.trtcplugin.widget.TRTCDialog;
import com.google.gson.Gson;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.liteav.login.ProfileManager;
import com.tencent.liteav.login.UserModel;
import com.tencent.liteav.trtcaudiocalldemo.ui.TRTCAudioCallActivity;
import com.tencent.liteav.trtcvideocalldemo.ui.TRTCVideoCallActivity;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.CQPChatGetDataConfig;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationProvider;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupCreateActivity;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.DateTimeUtil;
import com.tencent.qcloud.tim.uikit.utils.PermissionUtils;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * mWXSDKInstance is the Weex page that made the call; each method copies it into the config
 * singleton, so code reading the singleton sees whichever page called last, while the static
 * fields below are shared across all module objects.
 */
public class TIMChatModule extends WXModule {

    /**
     * Log tag for the invalid-JSON warning in the conversation preview, the read-receipt logs of
     * the history query and the test method's log line.
     */
    String TAG = "TIMChatModule";

    /**
     * Static and shared by every module instance, and every JS call overwrites both fields.
     * Results, asynchronous ones too, go to the callback of the call that started the work.
     */
    private static JSONObject timChatOptions;
    private static JSCallback timChatJsCallback;
    /**
     * Request code that onActivityResult treats as its own; results carrying any other code go to
     * the superclass handler.
     */
    public static int REQUEST_CODE = 1000;

    /**
     * Runs on the UI thread. It must be called before any method that launches a screen, because
     * the application it stores is the context every later launch uses.
     */
    @JSMethod(uiThread = true)
    public void initSDK(JSONObject options, JSCallback jsCallback) {

        timChatOptions = options;
        timChatJsCallback = jsCallback;
        CQPTIMChatConfig.getInstance().mWXSDKInstance = mWXSDKInstance;
        // The application context is kept rather than the page's context, so it stays valid after
        // the page closes; every later startActivity goes through it, which is why each launch
        // adds FLAG_ACTIVITY_NEW_TASK.
        CQPTIMChatConfig.getInstance().currentApplication = (android.app.Application) mWXSDKInstance.getContext().getApplicationContext();

        Map<String, Object> sdkInitMap = new HashMap<>();
        // Zero doubles as "not given": a missing appId key leaves it at 0, and the check below
        // then rejects the call.
        int appid = 0;
        String fileUrl = "https://files.example:4320";
        // Any exception while reading, such as an appId value fastjson cannot turn into an
        // integer, ends the call with code -1 and the exception message, before the file URL, the
        // hooks or the SDK are touched.
        try {
            if (options.containsKey("appId")) {
                appid = options.getInteger("appId");
            }
            if (options.containsKey("fileurl")) {
                fileUrl = options.getString("fileurl");
            }
        } catch (Exception e) {
            sdkInitMap.put("code", -1);
            sdkInitMap.put("msg", e.getMessage());
            jsCallback.invoke(sdkInitMap);
            return;
        }

        // Only positive IDs pass; for example, appId 0 or -5 answers code -1 before any SDK work
        // starts.
        if (appid <= 0) {
            sdkInitMap.put("code", -1);
            sdkInitMap.put("msg", "appId不能为空");
            jsCallback.invoke(sdkInitMap);
            return;
        }

        // Stored only after validation, so a rejected call leaves the previously stored file URL
        // in place.
        CQPTIMChatConfig.getInstance().fileurl = fileUrl;

        // Registered before TUIKit.init, so the chat UI has these hooks from its first screen. The
        // hooks close over this module object, so the openChat hook later uses the page instance
        // that called initSDK, not whichever page called last.
        CQPChatGetDataConfig.getInstance().setGetChatDataInterface(new CQPChatGetDataConfig.GetChatDataInterface() {
            @Override
            public void getTeamDoctorList() {
                CQPfireGlobalEvent.getInstance().fireGlobalExpertTeamDoctorEvent();
            }

            @Override
            public void sendMemberInviteMessage(List<String> selectIds, GroupInfo groupInfo, IUIKitCallBack callBack) {

                // One invite per selected user, each sent as a separate one-to-one message.
                // onSuccess is reported right after the sends are started, without waiting for
                // their results; with an empty selection it is reported at once.
                for (String userId : selectIds) {
                    sendInviteTemplateMessage(groupInfo, userId);
                }
                callBack.onSuccess(null);
            }

            @Override
            public void openChat(ChatInfo chatInfo) {
                // Used by the chat UI to open another chat. The intent is started from the
                // application context, which needs FLAG_ACTIVITY_NEW_TASK, and no transition
                // override is applied here, unlike jumpToChatActivity.
                Intent intent = new Intent(mWXSDKInstance.getContext(), ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("chatInfo", chatInfo);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CQPTIMChatConfig.getInstance().currentApplication.startActivity(intent);
            }

            // finishOrder and refreshConversation only forward to JavaScript through global
            // events; the page decides what follows.
            @Override
            public void finishOrder() {
                CQPfireGlobalEvent.getInstance().fireGlobalEventWithType("EventType_JieShu");
            }

            @Override
            public void refreshConversation() {
                CQPfireGlobalEvent.getInstance().fireGlobalChatGlobalMessageEvent("");
            }
        });

        try {
            // An exception from initialization ends the call with code -1 and its message; the
            // data hooks registered above stay in place either way.
            TUIKit.init(CQPTIMChatConfig.getInstance().currentApplication, appid, new ConfigHelper().getConfigs());
        } catch (Exception e) {
            sdkInitMap.put("code", -1);
            sdkInitMap.put("msg", e.getMessage());
            jsCallback.invoke(sdkInitMap);
            return;
        }

        // Success is reported only after TUIKit.init has returned without throwing.
        sdkInitMap.put("code", 0);
        sdkInitMap.put("msg", "成功");
        jsCallback.invoke(sdkInitMap);
    }

    /**
     * Builds a group-invite card from the group's name, avatar, ID and member avatars, serializes
     * it with Gson and sends it to one user as a custom one-to-one message. No send callback is
     * passed, so the outcome of the send is not observed here.
     */
    private void sendInviteTemplateMessage(GroupInfo groupInfo, String userId) {
        Gson gson = new Gson();


        GroupInviteTemplateMessage customTemplateMessage = new GroupInviteTemplateMessage();
        customTemplateMessage.title = "邀请你加入" + groupInfo.getGroupName();
        customTemplateMessage.content = "邀请你加入" + groupInfo.getGroupName() + "群";
        customTemplateMessage.groupFaceUrl = groupInfo.getFaceUrl();
        customTemplateMessage.groupName = groupInfo.getGroupName();
        customTemplateMessage.groupId = groupInfo.getId();

        // Member avatars are filtered to values starting with http. For example, members with an
        // http URL, a null icon and a local path contribute only the first, so the card never
        // lists null values or file paths.
        List<GroupMemberInfo> groupMembers = groupInfo.getMemberDetails();

        for (GroupMemberInfo groupMemberInfo : groupMembers) {
            String groupMemberIconUrl = groupMemberInfo.getIconUrl();
            if (groupMemberIconUrl != null && groupMemberIconUrl.startsWith("http")) {
                customTemplateMessage.groupMemberFaceUrl.add(groupMemberIconUrl);
            }
        }


        String json = gson.toJson(customTemplateMessage);

        // buildCustomMessage wraps the JSON text as a custom element; only the underlying
        // V2TIMMessage is needed for the send.
        MessageInfo mCustomMessageInfo = MessageInfoUtil.buildCustomMessage(json);
        V2TIMMessage v2TIMMessage = mCustomMessageInfo.getTimMessage();
        // The null group ID makes this a one-to-one send to userId; priority is default,
        // onlineUserOnly is false, and both the offline push info and the send callback are null.
        V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, userId, null, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, null);
    }


    /**
     * Logs in with userId and userSig and records userRole; all three must be non-empty. The reply
     * comes from the SDK callback after a fresh login, or at once when this same user is already
     * logged in.
     */
    @JSMethod(uiThread = true)
    public void userLogin(JSONObject options, JSCallback jsCallback) {

        timChatOptions = options;
        timChatJsCallback = jsCallback;
        CQPTIMChatConfig.getInstance().mWXSDKInstance = mWXSDKInstance;

        Map<String, Object> loginMap = new HashMap<>();
        String userId = "";
        String userSig = "";
        String userRole = "";
        try {
            if (options.containsKey("userId")) {
                userId = options.getString("userId");
            }
            if (options.containsKey("userSig")) {
                userSig = options.getString("userSig");
            }
            if (options.containsKey("userRole")) {
                userRole = options.getString("userRole");
            }
        } catch (com.alibaba.fastjson.JSONException e) {
            loginMap.put("code", -1);
            loginMap.put("msg", "参数有误" + e.getMessage());
            jsCallback.invoke(loginMap);
            return;
        }

        // A key present with a null value gives a null string, which these checks treat like a
        // missing key; for example, {userId: null} fails with the userId message.
        if (userId == null || userId.length() == 0) {
            loginMap.put("code", -1);
            loginMap.put("msg", "userId不能为空");
            jsCallback.invoke(loginMap);
            return;
        }

        if (userSig == null || userSig.length() == 0) {
            loginMap.put("code", -1);
            loginMap.put("msg", "userSig不能为空");
            jsCallback.invoke(loginMap);
            return;
        }

        if (userRole == null || userRole.length() == 0) {
            loginMap.put("code", -1);
            loginMap.put("msg", "userRole不能为空");
            jsCallback.invoke(loginMap);
            return;
        }

        // When already logged in as this user, only the stored identity is replaced; no new login
        // runs, so the listener and profile role below are not refreshed. Another user logs in
        // below.
        if (V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED && userId.equals(V2TIMManager.getInstance().getLoginUser())) {
            CQPTIMChatConfig.getInstance().selfRole = userRole;
            CQPTIMChatConfig.getInstance().selfUserId = userId;
            CQPTIMChatConfig.getInstance().selfUserSig = userSig;
            CQPTIMChatConfig.getInstance().isAutoLogin = true;

            loginMap.put("code", 0);
            loginMap.put("msg", "已登录");
            jsCallback.invoke(loginMap);
            return;
        }

        // The anonymous callback can capture only effectively final locals, and userId, userSig
        // and userRole are reassigned above, so final copies are made for it.
        String fuserRole = userRole;
        String fuserId = userId;
        String fuserSig = userSig;

        // The identity is stored only on success, so a failed login leaves the previous user's
        // role, ID and signature in the config.
        TUIKit.login(userId, userSig, new IUIKitCallBack() {
            @Override
            public void onError(String module, final int errCode, final String errMsg) {

                loginMap.put("code", -1);
                loginMap.put("msg", "登录失败, errCode = " + errCode + ", errInfo = " + errMsg);
                jsCallback.invoke(loginMap);

            }

            @Override
            public void onSuccess(Object data) {
                CQPTIMChatConfig.getInstance().selfRole = fuserRole;
                CQPTIMChatConfig.getInstance().selfUserId = fuserId;
                CQPTIMChatConfig.getInstance().selfUserSig = fuserSig;
                CQPTIMChatConfig.getInstance().isAutoLogin = true;

                CQPTIMChatConfig.getInstance().initAdvancedMsgListener();

                // 角色编码：100 普通用户，200 医生，300 药师
                int cqpRole = CQPTIMChatConfig.IM_USER_ROLE_NORMAL;
                // The matches are exact and case-sensitive: DOCTOR gives the doctor code,
                // PHARMACIST gives the pharmacist code, and anything else, for example doctor or
                // PATIENT, keeps the normal code.
                if (CQPTIMChatConfig.getInstance().selfRole.equals("DOCTOR")) {
                    cqpRole = CQPTIMChatConfig.IM_USER_ROLE_DOCTOR;
                }
                if (CQPTIMChatConfig.getInstance().selfRole.equals("PHARMACIST")) {
                    cqpRole = CQPTIMChatConfig.IM_USER_ROLE_PHARMACIST;
                }

                // Passing a null callback means the role update's outcome is not waited for;
                // JavaScript hears login success even if this update fails.
                ProfileManager.getInstance().updateUserRole(fuserId, cqpRole, null);

                loginMap.put("code", 0);
                loginMap.put("msg", "登录成功");
                jsCallback.invoke(loginMap);
            }


        });


    }

    /**
     * Logs out through TUIKit and answers from its callback; on failure the stored identity is
     * left as it was.
     */
    @JSMethod(uiThread = true)
    public void userLogout(JSONObject options, JSCallback jsCallback) {
        timChatOptions = options;
        timChatJsCallback = jsCallback;
        CQPTIMChatConfig.getInstance().mWXSDKInstance = mWXSDKInstance;

        Map<String, Object> logOutMap = new HashMap<>();

        TUIKit.logout(new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                // Role, signature and the auto-login flag are cleared; selfUserId keeps its last
                // value.
                CQPTIMChatConfig.getInstance().selfRole = "";
                CQPTIMChatConfig.getInstance().selfUserSig = "";
                CQPTIMChatConfig.getInstance().isAutoLogin = false;

                logOutMap.put("code", 0);
                logOutMap.put("msg", "退出成功");
                jsCallback.invoke(logOutMap);
            }

            @Override
            public void onError(String module, final int errCode, final String errMsg) {
                logOutMap.put("code", -1);
                logOutMap.put("msg", "退出失败, errCode = " + errCode + ", errInfo = " + errMsg);
                jsCallback.invoke(logOutMap);
            }

        });
    }

    /**
     * uiThread is false, so this runs off the UI thread, and screen launches go through the
     * application context. Group IDs open the chat at once from group details queried
     * synchronously, while one-to-one IDs wait for a profile lookup and answer from its callback.
     */
    @JSMethod(uiThread = false)
    public void openChat(JSONObject options, JSCallback jsCallback) {

        timChatOptions = options;
        timChatJsCallback = jsCallback;
        CQPTIMChatConfig.getInstance().mWXSDKInstance = mWXSDKInstance;


        Map<String, Object> openChatMap = new HashMap<>();


        String userId = null;
        String userName = null;
        String userRole = null;
        // showDirection only chooses the transition animation in jumpToChatActivity; any value
        // other than LEFT uses the default pair.
        String showDirection = "RIGHT";
        JSONObject drugJson = null;
        try {
            userId = "";
            if (options.containsKey("userId")) {
                userId = options.getString("userId");
            }

            userName = "";
            if (options.containsKey("userName")) {
                userName = options.getString("userName");
            }

            userRole = "";
            if (options.containsKey("userRole")) {
                userRole = options.getString("userRole");
            }

            if (options.containsKey("showDirection")) {
                showDirection = options.getString("showDirection");
            }

            if (options.containsKey("drug")) {
                drugJson = options.getJSONObject("drug");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (userId == null || userId.length() == 0) {
            openChatMap.put("code", -1);
            openChatMap.put("msg", "userId不能为空");
            if (jsCallback != null) {
                jsCallback.invoke(openChatMap);
            }
            return;
        }

        // Both branches need a logged-in SDK, because they query group or profile data; a
        // logged-out call answers code -1 here.
        int loginStatus = V2TIMManager.getInstance().getLoginStatus();
        if (loginStatus != V2TIMManager.V2TIM_STATUS_LOGINED) {
            openChatMap.put("code", -1);
            openChatMap.put("msg", "用户未登录");
            if (jsCallback != null) {
                jsCallback.invoke(openChatMap);
            }
            return;
        }


        String finalShowDirection = showDirection;

        // An Activity context is required because jumpToChatActivity casts it to apply the
        // transition; a page without one is reported with the empty-instance message.
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            final ChatInfo mChatInfo = new ChatInfo();
            mChatInfo.setId(userId);
            // This role is kept for groups; the one-to-one branch replaces it with a role derived
            // from the profile.
            mChatInfo.setRole(userRole);
            mChatInfo.setDrug(drugJson);

            // 群 ID 以 "@TGS#" 开头
            if (userId.startsWith("@TGS#") || userId.indexOf("@TGS#") != -1) {
                mChatInfo.setType(V2TIMConversation.V2TIM_GROUP);
                // The group lookup returns synchronously. A null result, meaning the SDK has no
                // details for the ID, answers code -1 and opens nothing.
                TIMGroupDetailInfo groupDetailInfo = TIMGroupManager.getInstance().queryGroupInfo(userId);
                if (groupDetailInfo == null) {
                    openChatMap.put("code", -1);
                    openChatMap.put("msg", "群会话不存在");
                    if (jsCallback != null) {
                        jsCallback.invoke(openChatMap);
                    }
                    return;
                }
                String adminUserId = groupDetailInfo.getGroupOwner();
                if (adminUserId != null) {
                    mChatInfo.setAdminUserId(adminUserId);
                }

                mChatInfo.setGroupRole(groupDetailInfo.getRole());

                String patientUserId = "";
                String assistId = "";
                String busGroupType = "common";
                try {
                    // The custom fields are decoded in order, and Patient_Account and
                    // Assist_Account have no null check. A missing field therefore throws, and the
                    // catch leaves the values not yet assigned at their defaults: with
                    // Assist_Account absent, patientUserId is filled, assistId stays empty and
                    // busGroupType stays common even if BUS_GROUP_TYPE is set.
                    byte[] patientUserIdBytes = groupDetailInfo.getCustom().get("Patient_Account");
                    byte[] assistUserIdBytes = groupDetailInfo.getCustom().get("Assist_Account");
                    byte[] busGroupTypeBytes = groupDetailInfo.getCustom().get("BUS_GROUP_TYPE");
                    patientUserId = new String(patientUserIdBytes);
                    assistId = new String(assistUserIdBytes);
                    if (busGroupTypeBytes != null) {
                        busGroupType = new String(busGroupTypeBytes);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                mChatInfo.setGroupSessionType(busGroupType);
                mChatInfo.setAssistId(assistId);
                mChatInfo.setPatientUserId(patientUserId);

                // The group chat opens before any reply; control then falls through to the success
                // answer after the if-else.
                jumpToChatActivity(mChatInfo, finalShowDirection);

            } else {
                mChatInfo.setType(V2TIMConversation.V2TIM_C2C);


                // Asynchronous profile lookup: the chat opens only when a profile comes back, and
                // a null profile answers user-not-found.
                ProfileManager.getInstance().getUserInfoByUserId(mChatInfo.getId(), new ProfileManager.GetUserInfoCallback() {
                    @Override
                    public void onSuccess(UserModel model) {
                        if (model == null) {
                            openChatMap.put("code", -1);
                            openChatMap.put("msg", "用户不存在");
                            if (jsCallback != null) {
                                jsCallback.invoke(openChatMap);
                            }
                            return;
                        }

                        // The role sent to the chat screen comes from the profile's numeric role,
                        // not from the userRole option: NORMAL by default and DOCTOR for the
                        // doctor code.
                        mChatInfo.setRole("NORMAL");
                        mChatInfo.setChatName(model.userName);
                        if (model.userRole == CQPTIMChatConfig.IM_USER_ROLE_DOCTOR) {
                            mChatInfo.setRole("DOCTOR");
                        }
                        if (model.userRole == CQPTIMChatConfig.IM_USER_ROLE_PHARMACIST) {
                            mChatInfo.setRole("DOCTOR");
                            // For the pharmacist code a fixed remark is also stored for this user,
                            // and getConversationList later shows it in place of the conversation
                            // title.
                            ConversationManagerKit.getInstance().setChatUserRemark(model.userId, "专属药师");
                        }

                        // The chat screen is started before the success reply, so JavaScript hears
                        // success only after the launch has been issued.
                        jumpToChatActivity(mChatInfo, finalShowDirection);

                        openChatMap.put("code", 0);
                        openChatMap.put("msg", "成功");
                        if (jsCallback != null) {
                            jsCallback.invoke(openChatMap);
                        }
                    }

                    @Override
                    public void onFailed(int code, String tips) {
                        openChatMap.put("code", -1);
                        openChatMap.put("msg", tips);
                        if (jsCallback != null) {
                            jsCallback.invoke(openChatMap);
                        }
                    }
                });
                // The profile lookup's callback answers.
                return;
            }
        } else {
            openChatMap.put("code", -1);
            openChatMap.put("msg", "WXSDKInstance为空");
            if (jsCallback != null) {
                jsCallback.invoke(openChatMap);
            }
            return;
        }

        // Only the group branch reaches this point; the one-to-one branch answers from the
        // profile lookup.
        openChatMap.put("code", 0);
        openChatMap.put("msg", "成功");
        if (jsCallback != null) {
            jsCallback.invoke(openChatMap);
        }

    }

    /**
     * Opens the guestbook screen for a one-to-one peer. The peer's role is derived from
     * serviceType, isAss and the logged-in user's own role rather than passed in. toUserId and
     * toUserName must be non-empty after that derivation.
     */
    @JSMethod(uiThread = false)
    public void openGuestbook(JSONObject options, JSCallback jsCallback) {

        timChatOptions = options;
        timChatJsCallback = jsCallback;
        CQPTIMChatConfig.getInstance().mWXSDKInstance = mWXSDKInstance;


        Map<String, Object> openGuestbookMap = new HashMap<>();

        String toUserId = null;
        String toUserName = null;
        String doctorId = null;
        String role = null;
        String nethisDoctorId = null;
        String serviceType = "NETHIS";
        String showDirection = "RIGHT";
        JSONObject drugJson = null;

        try {
            toUserId = "";
            if (options.containsKey("toUserId")) {
                toUserId = options.getString("toUserId");
            }

            doctorId = "";
            if (options.containsKey("doctorId")) {
                doctorId = options.getString("doctorId");
            }


            toUserName = "";
            if (options.containsKey("toUserName")) {
                toUserName = options.getString("toUserName");
            }

            serviceType = "NETHIS";
            if (options.containsKey("serviceType")) {
                serviceType = options.getString("serviceType");
            }


            // Defaults to true, so the fixed pharmacist title below applies unless the caller
            // turns it off.
            boolean isShowFixedTitle = true;
            if (options.containsKey("isShowFixedTitle")) {
                isShowFixedTitle = options.getBoolean("isShowFixedTitle");
            }

            // Worked cases for NETHIS: isAss true gives ASSISTANT for anyone. isAss false gives
            // NORMAL when the user is a DOCTOR and otherwise stays DOCTOR; for example, a user
            // logged in as NORMAL sees the peer as DOCTOR.
            String figureType = "DOCTOR";
            if (serviceType.equals("NETHIS")) {
                boolean isAss = false;
                if (options.containsKey("isAss")) {
                    isAss = options.getBoolean("isAss");
                }

                String assRole = isAss ? "ASSISTANT" : "NORMAL";

                // NORMAL 只在自己是医生时使用，否则按 DOCTOR 处理
                if (!assRole.equals("NORMAL") || CQPTIMChatConfig.getInstance().selfRole.equals("DOCTOR")) {
                    figureType = assRole;
                }
            } else {
                // For any other serviceType, a user who is neither DOCTOR nor PHARMACIST sees the
                // peer as PHARMACIST, and doctors and pharmacists see the peer as NORMAL.
                if (!(CQPTIMChatConfig.getInstance().selfRole.equals("DOCTOR") || CQPTIMChatConfig.getInstance().selfRole.equals("PHARMACIST"))) {
                    figureType = "PHARMACIST";
                } else {
                    figureType = "NORMAL";
                }

                // 对方是药师时使用固定标题“我的药师”
                if (isShowFixedTitle && figureType.equals("PHARMACIST")) {
                    // The name is replaced before validation, so a caller may omit toUserName when
                    // the fixed title applies; for example, a serviceType other than NETHIS, self
                    // role NORMAL and no toUserName still passes the check below.
                    toUserName = "我的药师";
                }
            }
            role = figureType;

            nethisDoctorId = "";
            if (options.containsKey("nethisDoctorId")) {
                nethisDoctorId = options.getString("nethisDoctorId");
            }

            if (options.containsKey("showDirection")) {
                showDirection = options.getString("showDirection");
            }

            if (options.containsKey("drug")) {
                drugJson = options.getJSONObject("drug");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (toUserId == null || toUserId.length() == 0) {
            openGuestbookMap.put("code", -1);
            openGuestbookMap.put("msg", "userId不能为空");
            if (jsCallback != null) {
                jsCallback.invoke(openGuestbookMap);
            }
            return;
        }


        if (toUserName == null || toUserName.length() == 0) {
            openGuestbookMap.put("code", -1);
            openGuestbookMap.put("msg", "userName不能为空");
            if (jsCallback != null) {
                jsCallback.invoke(openGuestbookMap);
            }
            return;
        }


        // Checked before the launch, because the transition step below casts the page context to
        // Activity.
        if (mWXSDKInstance == null || !(mWXSDKInstance.getContext() instanceof Activity)) {
            openGuestbookMap.put("code", -1);
            openGuestbookMap.put("msg", "WXSDKInstance为空");
            if (jsCallback != null) {
                jsCallback.invoke(openGuestbookMap);
            }
            return;
        }

        final ChatInfo mChatInfo = new ChatInfo();
        mChatInfo.setId(toUserId);
        mChatInfo.setChatName(toUserName);
        mChatInfo.setRole(role);
        // Guestbook conversations are always one-to-one; doctorId and nethisDoctorId are empty
        // when not given, and serviceType defaults to NETHIS.
        mChatInfo.setType(V2TIMConversation.V2TIM_C2C);
        mChatInfo.setDoctorId(doctorId);
        mChatInfo.setNethisDoctorId(nethisDoctorId);
        mChatInfo.setServiceType(serviceType);
        mChatInfo.setDrug(drugJson);

        // Started from the application context, hence FLAG_ACTIVITY_NEW_TASK; the animation
        // override is then applied to the calling page's activity right after the start request.
        Intent intent = new Intent(mWXSDKInstance.getContext(), GuestbookActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("chatInfo", mChatInfo);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CQPTIMChatConfig.getInstance().currentApplication.startActivity(intent);

        if (showDirection.equals("LEFT")) {
            ((Activity) (mWXSDKInstance.getContext())).overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
        } else {
            ((Activity) (mWXSDKInstance.getContext())).overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
        }


        openGuestbookMap.put("code", 0);
        openGuestbookMap.put("msg", "成功");
        if (jsCallback != null) {
            jsCallback.invoke(openGuestbookMap);
        }

    }

    /**
     * Closes the guestbook screen recorded in the config, if there is one, and always answers
     * success, even when no guestbook is open.
     */
    @JSMethod(uiThread = false)
    public void closeGuestbook(JSONObject options, JSCallback jsCallback) {

        timChatOptions = options;
        timChatJsCallback = jsCallback;
        CQPTIMChatConfig.getInstance().mWXSDKInstance = mWXSDKInstance;


        Map<String, Object> closeGuestbookMap = new HashMap<>();

        String showDirection = "RIGHT";

        try {
            if (options != null) {
                if (options.containsKey("showDirection")) {
                    showDirection = options.getString("showDirection");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        GuestbookActivity activity = CQPTIMChatConfig.getInstance().guestbookActivity;

        // The class check is exact, so an instance of a subclass would not be closed; after
        // finish, the transition is overridden on the closing activity.
        if (activity != null && activity.getClass() == GuestbookActivity.class) {
            activity.finish();
            if (showDirection.equals("LEFT")) {
                activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
            } else {
                activity.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
            }
        }

        closeGuestbookMap.put("code", 0);
        closeGuestbookMap.put("msg", "成功");
        if (jsCallback != null) {
            jsCallback.invoke(closeGuestbookMap);
        }

    }


    /**
     * Shared by both openChat branches. Callers check first that the page context is an Activity,
     * because the transition step casts it.
     */
    private void jumpToChatActivity(ChatInfo mChatInfo, String showDirection) {
        Intent intent = new Intent(mWXSDKInstance.getContext(), ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("chatInfo", mChatInfo);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CQPTIMChatConfig.getInstance().currentApplication.startActivity(intent);

        if (showDirection.equals("LEFT")) {
            ((Activity) (mWXSDKInstance.getContext())).overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
        } else {
            ((Activity) (mWXSDKInstance.getContext())).overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
        }
    }


    /**
     * Opens the group-creation screen in create mode through the isCreateGroup extra; the launch
     * uses the application context stored by initSDK.
     */
    @JSMethod(uiThread = true)
    public void openCreateGroup(JSONObject options, JSCallback jsCallback) {

        timChatOptions = options;
        timChatJsCallback = jsCallback;
        CQPTIMChatConfig.getInstance().mWXSDKInstance = mWXSDKInstance;

        Intent intent = new Intent(mWXSDKInstance.getContext(), GroupCreateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreateGroup", true);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CQPTIMChatConfig.getInstance().currentApplication.startActivity(intent);


    }


    /**
     * Closes the chat screen only when the config's current context is exactly a ChatActivity;
     * otherwise nothing is closed, and success is answered either way.
     */
    @JSMethod(uiThread = false)
    public void closeChat(JSONObject options, JSCallback jsCallback) {

        timChatOptions = options;
        timChatJsCallback = jsCallback;
        CQPTIMChatConfig.getInstance().mWXSDKInstance = mWXSDKInstance;


        Map<String, Object> closeChatMap = new HashMap<>();

        String showDirection = "RIGHT";

        try {
            if (options != null) {
                if (options.containsKey("showDirection")) {
                    showDirection = options.getString("showDirection");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        Activity activity = (Activity) CQPTIMChatConfig.getInstance().currentContext;

        if (activity != null && activity.getClass() == ChatActivity.class) {
            activity.finish();
            if (showDirection.equals("LEFT")) {
                activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
            } else {
                activity.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
            }
        }

        closeChatMap.put("code", 0);
        closeChatMap.put("msg", "成功");
        if (jsCallback != null) {
            jsCallback.invoke(closeChatMap);
        }

    }

    /**
     * Opens the conversation list with a title extra. A missing title key sends an empty title;
     * the fallback title is used only when reading the key throws.
     */
    @JSMethod(uiThread = true)
    public void openConversation(JSONObject options, JSCallback jsCallback) {

        timChatOptions = options;
        timChatJsCallback = jsCallback;
        CQPTIMChatConfig.getInstance().mWXSDKInstance = mWXSDKInstance;

        Map<String, Object> openConversationMap = new HashMap<>();

        String title = "";
        try {
            if (options.containsKey("title")) {
                title = options.getString("title");
            }
        } catch (JSONException e) {
            e.printStackTrace();

            title = "会话列表";
        }

        Intent intent = new Intent(mWXSDKInstance.getContext(), ConversationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CQPTIMChatConfig.getInstance().currentApplication.startActivity(intent);
        openConversationMap.put("code", 0);
        openConversationMap.put("msg", "成功");
        jsCallback.invoke(openConversationMap);

    }


    /**
     * Stores a display remark for a one-to-one user; getConversationList then shows it in place of
     * the conversation title.
     */
    @JSMethod(uiThread = true)
    public void setChatUserRemark(JSONObject options, JSCallback jsCallback) {

        timChatOptions = options;
        timChatJsCallback = jsCallback;
        CQPTIMChatConfig.getInstance().mWXSDKInstance = mWXSDKInstance;


        Map<String, Object> setRemarkMap = new HashMap<>();
        int loginStatus = V2TIMManager.getInstance().getLoginStatus();
        // A logged-out call answers code 0 with an empty data list, the same shape the list
        // queries use, rather than an error.
        if (loginStatus != V2TIMManager.V2TIM_STATUS_LOGINED) {
            setRemarkMap.put("code", 0);
            setRemarkMap.put("msg", "用户未登录");
            setRemarkMap.put("data", "[]");
            jsCallback.invoke(setRemarkMap);
            return;
        }

        String userId = null;
        String userRemark = null;

        try {
            userId = "";
            if (options.containsKey("userId")) {
                userId = options.getString("userId");
            }

            userRemark = "";
            if (options.containsKey("userRemark")) {
                userRemark = options.getString("userRemark");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (userId == null || userId.length() == 0) {
            setRemarkMap.put("code", -1);
            setRemarkMap.put("msg", "userId不能为空");
            if (jsCallback != null) {
                jsCallback.invoke(setRemarkMap);
            }
            return;
        }

        if (userRemark == null || userRemark.length() == 0) {
            setRemarkMap.put("code", -1);
            setRemarkMap.put("msg", "userMark不能为空");
            if (jsCallback != null) {
                jsCallback.invoke(setRemarkMap);
            }
            return;
        }

        ConversationManagerKit.getInstance().setChatUserRemark(userId, userRemark);
        setRemarkMap.put("code", 0);
        setRemarkMap.put("msg", "成功");
        if (jsCallback != null) {
            jsCallback.invoke(setRemarkMap);
        }
    }


    /**
     * Builds the conversation list for JavaScript as one JSON string. Local conversations are
     * loaded and converted in order into a map keyed by ID. When any of them are groups, one batch
     * group-info query then adds order status and order ID before the single reply.
     */
    @JSMethod(uiThread = true)
    public void getConversationList(JSONObject options, JSCallback jsCallback) {

        timChatOptions = options;
        timChatJsCallback = jsCallback;
        CQPTIMChatConfig.getInstance().mWXSDKInstance = mWXSDKInstance;


        Map<String, Object> getConversationMap = new HashMap<>();
        int loginStatus = V2TIMManager.getInstance().getLoginStatus();

        if (loginStatus != V2TIMManager.V2TIM_STATUS_LOGINED) {
            getConversationMap.put("code", 0);
            getConversationMap.put("msg", "用户未登录");
            getConversationMap.put("data", "[]");
            jsCallback.invoke(getConversationMap);
            return;
        }


        ConversationManagerKit.getInstance().loadConversation(new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                ConversationProvider provider = (ConversationProvider) data;
                List<ConversationInfo> dataList = provider.getDataSource();

                JSONArray dataArray = new JSONArray();
                List<String> groupIdList = new ArrayList<>();
                // The LinkedHashMap keeps the loaded order for the output and lets the group step
                // find an entry by ID; an ID seen twice keeps its first position but holds the
                // later value.
                LinkedHashMap<String, JSONObject> dataMap = new LinkedHashMap<>();

                for (ConversationInfo info : dataList) {
                    JSONObject jsonObject = new JSONObject();

                    String conversationID = info.getConversationId();

                    String userID = info.getId();
                    // Two fixed system account IDs are left out of the list entirely.
                    if (userID.equals("healthcloud") || userID.equals("administrator")) {
                        continue;
                    }

                    String showName = info.getTitle();
                    String faceUrl = "";
                    // Only the first icon is used, and only if it starts with http; for example, a
                    // local path gives an empty faceUrl.
                    if (info.getIconUrlList().size() > 0) {
                        faceUrl = String.valueOf(info.getIconUrlList().get(0));
                        if (!faceUrl.startsWith("http")) {
                            faceUrl = "";
                        }
                    }


                    if (info.isGroup()) {

                        String localFaceUrl = ConversationManagerKit.getInstance().getGroupConversationAvatar(userID);
                        if (localFaceUrl != null && localFaceUrl.length() > 0) {
                            faceUrl = "file://" + localFaceUrl;
                        }

                        String groupMark = ConversationManagerKit.getInstance().getGroupMark(userID);
                        if (groupMark != null && groupMark.length() > 0) {
                            showName = groupMark;
                        }
                    } else {
                        // For one-to-one chats, a remark set through setChatUserRemark replaces
                        // the title.
                        String chatUserMark = ConversationManagerKit.getInstance().getChatUserRemark(userID);
                        if (chatUserMark != null && chatUserMark.length() > 0) {
                            showName = chatUserMark;
                        }
                    }


                    long timestamp = info.getLastMessageTime();
                    int unreadCount = info.getUnRead();

                    MessageInfo lastMessageInfo = info.getLastMessage();

                    //消息扩展字段Extra，用于消息的预览字段
                    Object lastMessageObject = "";
                    // The preview starts as the message's extra. If the extra is null, toString
                    // throws, the catch keeps the raw null, and the preview stays null unless a
                    // custom-message rule below replaces it.
                    if (lastMessageInfo != null) {
                        lastMessageObject = lastMessageInfo.getExtra();
                        try {
                            lastMessageObject = lastMessageInfo.getExtra().toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //自定义消息按模板类型改写预览文字
                        if (lastMessageInfo.getTimMessage().getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                            V2TIMCustomElem origin = lastMessageInfo.getTimMessage().getCustomElem();

                            // The raw custom data is searched for each template type as a
                            // substring, in this order, and the first match decides the label; for
                            // example, data containing both the drug and shop types gets the drug
                            // label.
                            String jsonMessage = new String(origin.getData());
                            if (jsonMessage.indexOf(DragTemplateMessage.TEMPLATETYPE) != -1) {
                                lastMessageObject = "[药品]";
                            } else if (jsonMessage.indexOf(ShopLocationTemplateMessage.TEMPLATETYPE) != -1) {
                                lastMessageObject = "[店铺]";
                            } else if (jsonMessage.indexOf(DragRequireTemplateMessage.TEMPLATETYPE) != -1 || jsonMessage.indexOf("DRUG_SEARCH_ONLINE_RESERVE") != -1) {
                                lastMessageObject = "[用药预约]";
                            } else if (jsonMessage.indexOf(DrugSuggestTemplateMessage.TEMPLATETYPE) != -1) {
                                lastMessageObject = "[用药建议]";
                            } else if (jsonMessage.indexOf(DangAnTemplateMessage.TEMPLATETYPE) != -1) {
                                lastMessageObject = "[档案]";
                            } else if (jsonMessage.indexOf(ServiceTemplateMessage.TEMPLATETYPE) != -1) {
                                lastMessageObject = "[服务申请]";
                            } else {
                                // Any other custom data is parsed as a CustomTemplateMessage.
                                // Invalid JSON only logs a warning and leaves the preview as the
                                // extra text.
                                String lastText = "";
                                CustomTemplateMessage customTemplateMessage = null;
                                try {
                                    lastText = new String(origin.getData());
                                    customTemplateMessage = new Gson().fromJson(new String(origin.getData()), CustomTemplateMessage.class);
                                } catch (Exception e) {
                                    DemoLog.w(TAG, "invalid json: " + new String(origin.getData()) + " " + e.getMessage());
                                }
                                // For the listed order template types with a non-empty dataId, the
                                // preview becomes the message's txt field; other types keep the
                                // extra text.
                                if (customTemplateMessage != null && customTemplateMessage.templateType != null && !customTemplateMessage.templateType.equals("templateType")) {
                                    if (customTemplateMessage.templateType.equals("NETHIS_ORDER_SVC_DETAIL") && customTemplateMessage.dataId.length() > 0) {
                                        lastMessageObject = customTemplateMessage.txt;
                                    }
                                    if (customTemplateMessage.templateType.equals("NETHIS_ORDER_SVC_DIAG_DRUG") && customTemplateMessage.dataId.length() > 0) {
                                        lastMessageObject = customTemplateMessage.txt;
                                    }
                                    if (customTemplateMessage.templateType.equals("NETHIS_ORDER_SVC_DIAG_CHECK") && customTemplateMessage.dataId.length() > 0) {
                                        lastMessageObject = customTemplateMessage.txt;
                                    }
                                    if (customTemplateMessage.templateType.equals("NETHIS_ORDER_SVC_DETAIL") && customTemplateMessage.dataId.length() > 0) {
                                        lastMessageObject = customTemplateMessage.txt;
                                    }
                                    if (customTemplateMessage.templateType.equals("NETHIS_ORDER_CANCEL") && customTemplateMessage.dataId.length() > 0) {
                                        lastMessageObject = customTemplateMessage.txt;
                                    }
                                    if (customTemplateMessage.templateType.equals("NETHIS_ORDER_CLOSE") && customTemplateMessage.dataId.length() > 0) {
                                        lastMessageObject = customTemplateMessage.txt;
                                    }
                                }
                                // Checked last, on the raw text, so the upload-record label
                                // overrides any txt preview above; it applies even when the JSON
                                // parse failed, because lastText is set before parsing.
                                if (lastText.indexOf("NETHIS_UPLOAD_HEALTH_RECORD") != -1) {
                                    lastMessageObject = "[上传档案]";
                                }
                            }
                        }
                    }

                    jsonObject.put("conversationID", conversationID);
                    jsonObject.put("userID", userID);
                    jsonObject.put("showName", showName);
                    jsonObject.put("faceUrl", faceUrl + "");
                    // The last message time is in seconds; it is multiplied by 1000 because Date
                    // takes milliseconds, then formatted as display text. For example, 1700000000
                    // becomes 1700000000000 ms.
                    jsonObject.put("timestamp", DateTimeUtil.getTimeFormatText(new Date(timestamp * 1000)));
                    jsonObject.put("unreadCount", unreadCount);

                    jsonObject.put("lastMessage", lastMessageObject);

                    // Every entry starts with empty order fields. Groups then get ORDER_FINISH and
                    // any order ID cached by an earlier run, which the group query below may
                    // overwrite.
                    jsonObject.put("orderStatus", "");
                    jsonObject.put("orderId", "");

                    if (info.isGroup()) {

                        // Group IDs are collected for the single batch query below.
                        groupIdList.add(userID);
                        jsonObject.put("orderStatus", "ORDER_FINISH");

                        String orderId = ConversationManagerKit.getInstance().getGroupOrderId(userID);

                        if (orderId != null && orderId.length() > 0) {
                            jsonObject.put("orderId", orderId);
                        }
                    }

                    dataMap.put(userID, jsonObject);
                }

                // With no groups the list is answered at once; otherwise the answer waits for the
                // group query.
                if (groupIdList.size() == 0) {

                    for (Map.Entry<String, JSONObject> entry : dataMap.entrySet()) {
                        dataArray.add(entry.getValue());
                    }
                    String str = dataArray.toJSONString();
                    System.out.println("conversationString:" + str);
                    getConversationMap.put("code", 0);
                    getConversationMap.put("msg", "ok");
                    getConversationMap.put("data", str);
                    jsCallback.invoke(getConversationMap);

                } else {
                    // One query covers all group IDs. If the query as a whole fails, the call
                    // answers an error with the SDK's message, and the list built from local data
                    // is not sent.
                    V2TIMManager.getGroupManager().getGroupsInfo(groupIdList, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
                        @Override
                        public void onError(int i, String s) {
                            getConversationMap.put("code", -1);
                            getConversationMap.put("msg", s);
                            jsCallback.invoke(getConversationMap);
                        }

                        @Override
                        public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                            for (V2TIMGroupInfoResult v2TIMGroupInfoResult : v2TIMGroupInfoResults) {
                                // A group whose own result failed keeps the defaults set above,
                                // for example ORDER_FINISH.
                                if (v2TIMGroupInfoResult.getResultCode() != 0) {
                                    continue;
                                }
                                V2TIMGroupInfo v2TIMGroupInfo = v2TIMGroupInfoResult.getGroupInfo();

                                String chatId = v2TIMGroupInfo.getGroupID();

                                String orderStatus = "";
                                String orderId = "";
                                // Fields are read in the order Patient_Account, Order_Status,
                                // Order_Id, and a missing one throws into the catch. Values not
                                // yet read stay empty and still overwrite the defaults below: no
                                // Order_Id gives the read status with an empty order ID, and no
                                // Patient_Account leaves both empty.
                                try {
                                    byte[] patientUserIdBytes = v2TIMGroupInfo.getCustomInfo().get("Patient_Account");
                                    String patientUserId = new String(patientUserIdBytes);
                                    byte[] orderStatusBytes = v2TIMGroupInfo.getCustomInfo().get("Order_Status");
                                    orderStatus = new String(orderStatusBytes);
                                    byte[] orderIdBytes = v2TIMGroupInfo.getCustomInfo().get("Order_Id");
                                    orderId = new String(orderIdBytes);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // A non-empty order ID is cached per group, which is where the
                                // default orderId of later calls comes from.
                                if (orderId.length() > 0) {
                                    ConversationManagerKit.getInstance().setGroupOrderId(chatId, orderId);
                                }

                                JSONObject convObject = null;
                                if (dataMap.containsKey(chatId)) {
                                    convObject = dataMap.get(chatId);
                                }
                                // A group result with no matching conversation entry is skipped.
                                if (convObject == null) {
                                    continue;
                                }

                                convObject.put("orderStatus", orderStatus);
                                convObject.put("orderId", orderId);

                                // The object was already changed in place; putting it again under
                                // the same key keeps its position in the LinkedHashMap.
                                dataMap.put(chatId, convObject);
                            }

                            // The output keeps the loaded conversation order, and data holds JSON
                            // text, not an array object.
                            for (Map.Entry<String, JSONObject> entry : dataMap.entrySet()) {
                                dataArray.add(entry.getValue());
                            }
                            String str = dataArray.toJSONString();
                            System.out.println("conversationString:" + str);
                            getConversationMap.put("code", 0);
                            getConversationMap.put("msg", "ok");
                            getConversationMap.put("data", str);
                            jsCallback.invoke(getConversationMap);

                        }
                    });
                }

            }

            @Override
            public void onError(String module, final int errCode, final String errMsg) {
                getConversationMap.put("code", -1);
                getConversationMap.put("msg", errMsg);
                jsCallback.invoke(getConversationMap);
            }
        });
    }


    /**
     * Returns up to the five latest one-to-one messages with a user, keeping only custom ones, and
     * marks that conversation read. A missing userId key falls back to a fixed system account ID.
     */
    @JSMethod(uiThread = false)
    public void getC2CHistoryMessageList(JSONObject options, JSCallback jsCallback) {

        timChatOptions = options;
        timChatJsCallback = jsCallback;
        CQPTIMChatConfig.getInstance().mWXSDKInstance = mWXSDKInstance;


        Map<String, Object> getHistoryMap = new HashMap<>();
        int loginStatus = V2TIMManager.getInstance().getLoginStatus();

        if (loginStatus != V2TIMManager.V2TIM_STATUS_LOGINED) {
            getHistoryMap.put("code", 0);
            getHistoryMap.put("msg", "用户未登录");
            getHistoryMap.put("data", "[]");
            jsCallback.invoke(getHistoryMap);
            return;
        }

        String userId = "healthcloud";
        try {
            if (options.containsKey("userId")) {
                userId = options.getString("userId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse error nulls the ID, so the check below rejects the call.
            userId = null;
        }

        if (userId == null || userId.length() == 0) {
            getHistoryMap.put("code", -1);
            getHistoryMap.put("msg", "userId不能为空");
            jsCallback.invoke(getHistoryMap);
            return;
        }

        String userIdTemp = userId;

        // A count of 5 with a null last message asks for the newest page, so no more than five
        // messages are ever returned.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(userId, 5, null, new V2TIMValueCallback<List<V2TIMMessage>>() {

            @Override
            public void onError(int code, String desc) {
                getHistoryMap.put("code", -1);
                getHistoryMap.put("msg", desc);
                jsCallback.invoke(getHistoryMap);

            }

            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {

                // Reversed on a copy, so the SDK's list is left unchanged; the output follows the
                // reversed order.
                List<V2TIMMessage> tempArray = new ArrayList<>(v2TIMMessages);
                Collections.reverse(tempArray);

                List<MessageInfo> mInfos = MessageInfoUtil.TIMMessages2MessageInfos(tempArray, false);


                JSONArray resultArray = new JSONArray();
                for (int i = 0; i < mInfos.size(); i++) {
                    MessageInfo info = mInfos.get(i);

                    final JSONObject jsonObject = new JSONObject();

                    jsonObject.put("msgId", info.getId());
                    jsonObject.put("fromUser", info.getFromUser());
                    jsonObject.put("msgTime", info.getMsgTime());
                    jsonObject.put("isRead", info.isRead());
                    // Only custom messages are put in the result; all others are dropped.
                    if (info.getMsgType() == MessageInfo.MSG_TYPE_CUSTOM) {
                        V2TIMCustomElem customElem = info.getTimMessage().getCustomElem();
                        String data = "";
                        try {
                            data = new String(customElem.getData());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // custom defaults to an empty string and becomes a JSON object only when
                        // the data parses as one; for example, data [1] or 123 leaves it empty,
                        // because the cast to JSONObject fails.
                        jsonObject.put("custom", "");
                        try {
                            JSONObject json = (JSONObject) JSONObject.parse(data);
                            if (json != null) {
                                jsonObject.put("custom", json);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        resultArray.add(jsonObject);
                    }
                }

                String result = resultArray.toJSONString();
                getHistoryMap.put("code", 0);
                getHistoryMap.put("msg", "ok");
                getHistoryMap.put("data", result);

                // Marking the messages read is started before the reply and not waited for; its
                // outcome only reaches the log.
                V2TIMManager.getMessageManager().markC2CMessageAsRead(userIdTemp, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        TUIKitLog.d(TAG, "processHistoryMsgs setReadMessage success");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        TUIKitLog.e(TAG, "processHistoryMsgs setReadMessage failed, code = " + code + ", desc = " + desc);
                    }
                });


                if (jsCallback != null) {
                    jsCallback.invoke(getHistoryMap);
                }

            }
        });
    }


    /**
     * Sends content as a raw custom message to one user. getBytes uses the platform default
     * charset, and getC2CHistoryMessageList reads such data back and exposes it as custom when it
     * is a JSON object.
     */
    @JSMethod(uiThread = false)
    public void sendMessage(JSONObject options, JSCallback jsCallback) {

        timChatOptions = options;
        timChatJsCallback = jsCallback;
        CQPTIMChatConfig.getInstance().mWXSDKInstance = mWXSDKInstance;


        Map<String, Object> sendMessageMap = new HashMap<>();
        int loginStatus = V2TIMManager.getInstance().getLoginStatus();

        if (loginStatus != V2TIMManager.V2TIM_STATUS_LOGINED) {
            sendMessageMap.put("code", 0);
            sendMessageMap.put("msg", "用户未登录");
            sendMessageMap.put("data", "[]");
            jsCallback.invoke(sendMessageMap);
            return;
        }

        String userId = null;
        String content = null;
        try {
            userId = "";
            if (options.containsKey("userId")) {
                userId = options.getString("userId");
            }

            content = "";
            if (options.containsKey("content")) {
                content = options.getString("content");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (userId == null || userId.length() == 0) {
            sendMessageMap.put("code", -1);
            sendMessageMap.put("msg", "userId不能为空");
            jsCallback.invoke(sendMessageMap);
            return;
        }

        if (content == null || content.length() == 0) {
            sendMessageMap.put("code", -1);
            sendMessageMap.put("msg", "消息内容不能为空");
            jsCallback.invoke(sendMessageMap);
            return;
        }

        V2TIMManager.getInstance().sendC2CCustomMessage(content.getBytes(), userId, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                sendMessageMap.put("code", 0);
                sendMessageMap.put("msg", "发送成功");
                if (jsCallback != null) {
                    jsCallback.invoke(sendMessageMap);
                }
            }

            @Override
            public void onError(int code, String desc) {
                sendMessageMap.put("code", -1);
                sendMessageMap.put("msg", desc);
                if (jsCallback != null) {
                    jsCallback.invoke(sendMessageMap);
                }
            }
        });
    }


    /**
     * Deletes a conversation by the conversationID string that getConversationList returns and
     * answers from the SDK callback.
     */
    @JSMethod(uiThread = false)
    public void delConversation(JSONObject options, JSCallback jsCallback) {

        timChatOptions = options;
        timChatJsCallback = jsCallback;
        CQPTIMChatConfig.getInstance().mWXSDKInstance = mWXSDKInstance;


        Map<String, Object> delConversationMap = new HashMap<>();

        String conversationId;
        try {
            conversationId = "";
            if (options.containsKey("conversationID")) {
                conversationId = options.getString("conversationID");
            }
        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
            delConversationMap.put("code", -1);
            delConversationMap.put("msg", "参数有误" + e.getMessage());
            jsCallback.invoke(delConversationMap);
            return;
        }

        if (conversationId == null || conversationId.length() == 0) {
            delConversationMap.put("code", -1);
            delConversationMap.put("msg", "conversationID不能为空");
            jsCallback.invoke(delConversationMap);
            return;
        }


        V2TIMManager.getConversationManager().deleteConversation(conversationId, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                delConversationMap.put("code", 0);
                delConversationMap.put("msg", "删除成功");
                jsCallback.invoke(delConversationMap);
            }

            @Override
            public void onError(int code, String desc) {
                delConversationMap.put("code", -1);
                delConversationMap.put("msg", desc);
                jsCallback.invoke(delConversationMap);
            }
        });

    }

    /**
     * Starts a one-to-one video call after checking, not requesting, the camera and microphone
     * permissions. Success is answered once the call screen is started, not when the call
     * connects.
     */
    @JSMethod(uiThread = false)
    public void videoCall(JSONObject options, JSCallback jsCallback) {

        timChatOptions = options;
        timChatJsCallback = jsCallback;
        CQPTIMChatConfig.getInstance().mWXSDKInstance = mWXSDKInstance;


        Map<String, Object> callMap = new HashMap<>();

        String userId = null;
        String userName = null;
        String userRole = null;


        try {
            userId = "";
            if (options.containsKey("userId")) {
                userId = options.getString("userId");
            }

            userName = "";
            if (options.containsKey("userName")) {
                userName = options.getString("userName");
            }

            userRole = "";
            if (options.containsKey("userRole")) {
                userRole = options.getString("userRole");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (userId == null || userId.length() == 0) {
            callMap.put("code", -1);
            callMap.put("msg", "userId不能为空");
            jsCallback.invoke(callMap);
            return;
        }

        if (userName == null || userName.length() == 0) {
            callMap.put("code", -1);
            callMap.put("msg", "userName不能为空");
            jsCallback.invoke(callMap);
            return;
        }

        if (userRole == null || userRole.length() == 0) {
            callMap.put("code", -1);
            callMap.put("msg", "userRole不能为空");
            jsCallback.invoke(callMap);
            return;
        }

        if (!PermissionUtils.checkPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA) || !PermissionUtils.checkPermission(mWXSDKInstance.getContext(), Manifest.permission.RECORD_AUDIO)) {
            callMap.put("code", -1);
            callMap.put("msg", "请开启摄像头和录音权限");
            jsCallback.invoke(callMap);
            return;
        }

        // The callee list holds one user, and its signature is the current login's, read from
        // TUIKit's general config.
        final List<UserModel> userModelList = new ArrayList<>();
        UserModel model = new UserModel();
        model.userId = userId;
        model.userName = userName;
        model.userSig = TUIKitConfigs.getConfigs().getGeneralConfig().getUserSig();
        userModelList.add(model);

        TRTCVideoCallActivity.startCallSomeone(mWXSDKInstance.getContext(), userModelList);

        callMap.put("code", 0);
        callMap.put("msg", "ok");
        jsCallback.invoke(callMap);

    }

    /**
     * Same flow as videoCall, except that only the microphone permission is checked and the audio
     * call screen is started.
     */
    @JSMethod(uiThread = false)
    public void voiceCall(JSONObject options, JSCallback jsCallback) {

        timChatOptions = options;
        timChatJsCallback = jsCallback;
        CQPTIMChatConfig.getInstance().mWXSDKInstance = mWXSDKInstance;


        Map<String, Object> callMap = new HashMap<>();

        String userId = null;
        String userName = null;
        String userRole = null;


        try {
            userId = "";
            if (options.containsKey("userId")) {
                userId = options.getString("userId");
            }

            userName = "";
            if (options.containsKey("userName")) {
                userName = options.getString("userName");
            }

            userRole = "";
            if (options.containsKey("userRole")) {
                userRole = options.getString("userRole");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (userId == null || userId.length() == 0) {
            callMap.put("code", -1);
            callMap.put("msg", "userId不能为空");
            jsCallback.invoke(callMap);
            return;
        }

        if (userName == null || userName.length() == 0) {
            callMap.put("code", -1);
            callMap.put("msg", "userName不能为空");
            jsCallback.invoke(callMap);
            return;
        }

        if (userRole == null || userRole.length() == 0) {
            callMap.put("code", -1);
            callMap.put("msg", "userRole不能为空");
            jsCallback.invoke(callMap);
            return;
        }

        if (!PermissionUtils.checkPermission(mWXSDKInstance.getContext(), Manifest.permission.RECORD_AUDIO)) {
            callMap.put("code", -1);
            callMap.put("msg", "请开启摄像头和录音权限");
            jsCallback.invoke(callMap);
            return;
        }

        final List<UserModel> userModelList = new ArrayList<>();
        UserModel model = new UserModel();
        model.userId = userId;
        model.userName = userName;
        model.userSig = TUIKitConfigs.getConfigs().getGeneralConfig().getUserSig();
        userModelList.add(model);

        TRTCAudioCallActivity.startCallSomeone(mWXSDKInstance.getContext(), userModelList);

        callMap.put("code", 0);
        callMap.put("msg", "ok");
        jsCallback.invoke(callMap);

    }


    //    设置服务信息
    @JSMethod(uiThread = true)
    public void setDoctorService(JSONObject options, JSCallback jsCallback) {
        timChatOptions = options;
        timChatJsCallback = jsCallback;
        CQPTIMChatConfig.getInstance().mWXSDKInstance = mWXSDKInstance;

        // serviceList stays an empty array when the key is missing or reading fails, and that
        // empty list is still applied.
        JSONArray serviceList = new JSONArray();

        try {
            if (options.containsKey("serviceList")) {
                serviceList = options.getJSONArray("serviceList");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The guestbook helper is chosen whenever a guestbook screen is recorded in the config,
        // even if a chat screen is also open; otherwise the chat helper gets the list.
        if (CQPTIMChatConfig.getInstance().guestbookActivity != null) {
            GuestbookLayoutHelper.resetPatientTopAction(serviceList);
        } else {
            ChatLayoutHelper.resetPatientTopAction(serviceList);
        }

        Map<String, Object> setDoctorServiceMap = new HashMap<>();
        setDoctorServiceMap.put("code", 0);
        setDoctorServiceMap.put("msg", "ok");
        jsCallback.invoke(setDoctorServiceMap);


    }


    //    重设当前患者的诊断订单
    @JSMethod(uiThread = true)
    public void setPatientNethisOrder(JSONObject options, JSCallback jsCallback) {
        timChatOptions = options;
        timChatJsCallback = jsCallback;
        CQPTIMChatConfig.getInstance().mWXSDKInstance = mWXSDKInstance;


        // orderId stays null when the data object is missing, while the other fields keep empty or
        // zero defaults; all of them are passed to the chat screen as they are.
        String orderId = null;
        long orderSvcExpTime = 0L;
        String orderStatus = "";
        String serviceMethod = "";
        String groupId = "";

        try {
            JSONObject orderData = null;

            if (options.containsKey("data")) {
                orderData = options.getJSONObject("data");
            }


            if (orderData != null) {

                orderId = "";
                if (orderData.containsKey("id")) {
                    orderId = orderData.getString("id");
                }

                orderStatus = "";
                if (orderData.containsKey("orderStatus")) {
                    orderStatus = orderData.getString("orderStatus");
                }

                orderSvcExpTime = 0L;
                if (orderData.containsKey("orderSvcExpTime")) {
                    orderSvcExpTime = orderData.getLong("orderSvcExpTime");
                }

                serviceMethod = "";
                if (orderData.containsKey("serviceMethod")) {
                    serviceMethod = orderData.getString("serviceMethod");
                }

                groupId = "";
                if (orderData.containsKey("groupId")) {
                    groupId = orderData.getString("groupId");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, Object> setOrderMap = new HashMap<>();

        Activity activity = (Activity) CQPTIMChatConfig.getInstance().currentContext;

        // Applied only when the current context is exactly a ChatActivity; otherwise the order is
        // dropped and success is still answered.
        if (activity != null && activity.getClass() == ChatActivity.class) {
            ChatActivity chatActivity = (ChatActivity) activity;

            chatActivity.setOrderInfo(orderId, orderSvcExpTime, orderStatus, serviceMethod, groupId);

        }

        setOrderMap.put("code", 0);
        setOrderMap.put("msg", "ok");
        jsCallback.invoke(setOrderMap);


    }

    //    设置当前有几个未结束的订单
    @JSMethod(uiThread = true)
    public void setPatientNotFinishOrderCount(JSONObject options, JSCallback jsCallback) {
        timChatOptions = options;
        timChatJsCallback = jsCallback;
        CQPTIMChatConfig.getInstance().mWXSDKInstance = mWXSDKInstance;


        // count is read with getIntValue, which gives 0 for a null value, and a missing data
        // object also leaves 0.
        int orderCount = 0;

        try {
            JSONObject orderData = null;

            if (options.containsKey("data")) {
                orderData = options.getJSONObject("data");
            }


            if (orderData != null) {


                orderCount = 0;
                if (orderData.containsKey("count")) {
                    orderCount = orderData.getIntValue("count");
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> setOrderMap = new HashMap<>();

        GuestbookActivity activity = CQPTIMChatConfig.getInstance().guestbookActivity;

        // Only an open guestbook receives the count; success is answered even when none is open.
        if (activity != null && activity.getClass() == GuestbookActivity.class) {
            activity.setNotFinishOrderCount(orderCount);

        }

        setOrderMap.put("code", 0);
        setOrderMap.put("msg", "ok");
        jsCallback.invoke(setOrderMap);


    }


    //    设置专家团医生列表
    @JSMethod(uiThread = true)
    public void setExpertTeamDoctorList(JSONObject options, JSCallback jsCallback) {
        timChatOptions = options;
        timChatJsCallback = jsCallback;
        CQPTIMChatConfig.getInstance().mWXSDKInstance = mWXSDKInstance;


        // data maps team keys to arrays of doctor objects. The doctors of all teams are flattened
        // into one list in the object's iteration order, and the key itself is not used; for
        // example, two teams with one and two doctors give three entries.
        List<ContactItemBean> selectItemBeans = new ArrayList<>();

        JSONObject listData = new JSONObject();

        // A missing data key leaves an empty object, so an empty list is stored and replaces any
        // earlier one.
        if (options.containsKey("data")) {
            listData = options.getJSONObject("data");
        }

        Iterator iter = listData.entrySet().iterator();
        while (iter.hasNext()) {

            Map.Entry entry = (Map.Entry) iter.next();

            String teamKey = entry.getKey().toString();

            JSONArray teamArray = listData.getJSONArray(teamKey);

            Iterator it2 = teamArray.iterator();
            while (it2.hasNext()) {

                JSONObject itemData = (JSONObject) it2.next();

                ContactItemBean contactItemBean = new ContactItemBean();

                String teamDoctorId = "";
                if (itemData.containsKey("doctorId")) {
                    teamDoctorId = itemData.getString("doctorId");
                }

                String teamDoctorName = "";
                if (itemData.containsKey("doctorName")) {
                    teamDoctorName = itemData.getString("doctorName");
                }

                String teamDoctorFaceUrl = "";
                if (itemData.containsKey("headImgUrl")) {
                    teamDoctorFaceUrl = itemData.getString("headImgUrl");
                }

                String teamName = "";
                if (itemData.containsKey("teamName")) {
                    teamName = itemData.getString("teamName");
                }

                String hospitalName = "";
                if (itemData.containsKey("hospitalName")) {
                    hospitalName = itemData.getString("hospitalName");
                }

                String deptName = "";
                if (itemData.containsKey("deptName")) {
                    deptName = itemData.getString("deptName");
                }

                boolean isAss = false;
                if (itemData.containsKey("isAss")) {
                    isAss = itemData.getBoolean("isAss");
                }

                contactItemBean.setId(teamDoctorId);
                contactItemBean.setNickname(teamDoctorName);
                contactItemBean.setAvatarurl(CQPTIMChatConfig.getInstance().getImageUrl(teamDoctorFaceUrl));
                contactItemBean.setTeamName(teamName);
                contactItemBean.setHospitalName(hospitalName);
                contactItemBean.setDeptName(deptName);
                contactItemBean.setAss(isAss);

                selectItemBeans.add(contactItemBean);

            }


        }

        // The flattened list is handed to the chat UI's data config, which feeds its group member
        // invite layout.
        CQPChatGetDataConfig.getInstance().setGroupMemberInviteLayoutData(selectItemBeans);


        Map<String, Object> setMap = new HashMap<>();

        setMap.put("code", 0);
        setMap.put("msg", "ok");
        jsCallback.invoke(setMap);


    }


    @JSMethod(uiThread = true)
    public void setLeaveMessageList(JSONObject options, JSCallback jsCallback) {
        timChatOptions = options;
        timChatJsCallback = jsCallback;
        CQPTIMChatConfig.getInstance().mWXSDKInstance = mWXSDKInstance;


        int currentPage = 1;
        int maxPage = 1;
        JSONArray dataList = new JSONArray();
        // A missing data object makes the first containsKey throw, and the catch keeps page 1 of 1
        // with an empty list.
        try {
            JSONObject dataDic = options.getJSONObject("data");
            currentPage = 1;
            if (dataDic.containsKey("currentPage")) {
                currentPage = dataDic.getIntValue("currentPage");
            }


            maxPage = 1;
            if (dataDic.containsKey("maxPage")) {
                maxPage = dataDic.getIntValue("maxPage");
            }

            dataList = new JSONArray();
            if (dataDic.containsKey("dataList")) {
                dataList = dataDic.getJSONArray("dataList");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only an open guestbook receives the page data; success is answered either way.
        if (CQPTIMChatConfig.getInstance().guestbookActivity != null) {
            CQPTIMChatConfig.getInstance().guestbookActivity.mChatLayout.setMessageList(dataList, currentPage, maxPage);
        }


        Map<String, Object> setMap = new HashMap<>();

        setMap.put("code", 0);
        setMap.put("msg", "ok");
        jsCallback.invoke(setMap);


    }


    @JSMethod(uiThread = true)
    public void setChatExpireTime(JSONObject options, JSCallback jsCallback) {
        timChatOptions = options;
        timChatJsCallback = jsCallback;
        CQPTIMChatConfig.getInstance().mWXSDKInstance = mWXSDKInstance;

        long endTimeStamp = 0L;

        try {
            JSONObject dataDic = options.getJSONObject("data");

            // sessionEndTimeStamp defaults to 0 when data or the key is missing, and getLongValue
            // also gives 0 for a null value; the value is passed to the chat fragment unchanged.
            endTimeStamp = 0L;
            if (dataDic != null && dataDic.containsKey("sessionEndTimeStamp")) {
                endTimeStamp = dataDic.getLongValue("sessionEndTimeStamp");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        Activity activity = (Activity) CQPTIMChatConfig.getInstance().currentContext;

        if (activity != null && activity.getClass() == ChatActivity.class) {
            ChatActivity chatActivity = (ChatActivity) activity;

            // A chat screen opened without its chat info has no fragment.
            if (chatActivity.mChatFragment != null) {
                chatActivity.mChatFragment.setChatTimeLimit(endTimeStamp);
            }

        }


        Map<String, Object> setMap = new HashMap<>();

        setMap.put("code", 0);
        setMap.put("msg", "ok");
        jsCallback.invoke(setMap);


    }

    /**
     * Shows a prompt dialog and answers only when a button is tapped: data is cancel for the
     * cancel button and ok for the confirm button.
     */
    @JSMethod(uiThread = true)
    public void showCommonAlert(JSONObject options, JSCallback jsCallback) {
        timChatOptions = options;
        timChatJsCallback = jsCallback;
        CQPTIMChatConfig.getInstance().mWXSDKInstance = mWXSDKInstance;


        String msg = "";
        if (options.containsKey("msg")) {
            msg = options.getString("msg");
        }

        boolean showCancel = false;
        if (options.containsKey("showCancel")) {
            showCancel = options.getBooleanValue("showCancel");
        }


        // The dialog is attached to the open chat screen when there is one, otherwise to the
        // calling page's context.
        Context context = mWXSDKInstance.getContext();
        final Activity activity = (Activity) CQPTIMChatConfig.getInstance().currentContext;

        if (activity != null && activity.getClass() == ChatActivity.class) {
            context = activity;
        }

        final TRTCDialog alertDialog = new TRTCDialog(context);
        alertDialog.setTitleOrContent("提示", msg);
        alertDialog.setConfigButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                Map<String, Object> alertMap = new HashMap<>();
                alertMap.put("code", 0);
                alertMap.put("msg", "ok");
                alertMap.put("data", "cancel");
                jsCallback.invoke(alertMap);
            }
        });

        alertDialog.setCloseButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                Map<String, Object> alertMap = new HashMap<>();
                alertMap.put("code", 0);
                alertMap.put("msg", "ok");
                alertMap.put("data", "ok");
                jsCallback.invoke(alertMap);
            }
        });
        // The cancel button shows only when showCancel is true; by default the dialog has the
        // confirm button alone.
        alertDialog.setConfigButtonHidden(!showCancel);


    }


    //     测试接口：未登录时用测试账号登录并打开会话列表
    @JSMethod(uiThread = false)
    public void testAsyncFunc(JSONObject options, JSCallback callback) {

        // Login runs only when the SDK is logged out; the reply below is sent at once, without
        // waiting for that login.
        if (V2TIMManager.getInstance().getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGINED) {
            TUIKit.login("123", "123", new IUIKitCallBack() {
                @Override
                public void onError(String module, final int errCode, final String errMsg) {
                    // Toasts must be shown from a thread with a Looper, so the failure message is
                    // posted to the UI thread through the page instance.
                    mWXSDKInstance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.toastLongMessage("登录失败, errCode = " + errCode + ", errInfo = " + errMsg);
                        }
                    });
                    DemoLog.i(TAG, "imLogin errorCode = " + errCode + ", errorInfo = " + errMsg);
                }

                @Override
                public void onSuccess(Object data) {
                    // On success the conversation list opens with an empty extras bundle, so it
                    // gets no title extra.
                    Intent intent = new Intent(mWXSDKInstance.getContext(), ConversationActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CQPTIMChatConfig.getInstance().currentApplication.startActivity(intent);
                }
            });
        }


        Log.e(TAG, "testAsyncFunc--" + options);
        new ChatInfo();

        if (null != callback) {
            JSONObject result = new JSONObject();
            // code is the string 1 here, unlike the numeric codes the other methods send.
            result.put("code", "1");
            result.put("msg", "ok");
            callback.invoke(result);
        }
    }

    //记录原生页面返回的数据
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with REQUEST_CODE and a respond extra are handled here, by logging their
        // text; everything else goes to the superclass handler.
        if (requestCode == REQUEST_CODE && data.hasExtra("respond")) {
            Log.e("TIMChat", "原生页面返回----" + data.getStringExtra("respond"));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
