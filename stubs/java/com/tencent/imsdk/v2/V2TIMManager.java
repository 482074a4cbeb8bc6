/*
 * Stand-in for the IM SDK's V2TIMManager (Tencent's IM cloud client is not served): SDK init, login
 * state, profiles, the C2C custom-message send, and making and leaving groups, over the in-process
 * server (IMServer). The
 * server can't check a UserSig against the app's secret key, so any non-empty one is taken.
 */
package com.tencent.imsdk.v2;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    private static final V2TIMManager instance = new V2TIMManager();
    private static final V2TIMMessageManager messageManager = new V2TIMMessageManager();
    private static final V2TIMGroupManager groupManager = new V2TIMGroupManager();
    private static final V2TIMConversationManager conversationManager = new V2TIMConversationManager();

    private int sdkAppID;
    private volatile String loginUser;

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMMessageManager getMessageManager() {
        return messageManager;
    }

    public static V2TIMGroupManager getGroupManager() {
        return groupManager;
    }

    public static V2TIMConversationManager getConversationManager() {
        return conversationManager;
    }

    public boolean initSDK(Context context, int sdkAppID) {
        if (sdkAppID <= 0) {
            return false;
        }
        this.sdkAppID = sdkAppID;
        return true;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (sdkAppID == 0) {
            IMServer.fail(callback, IMServer.ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
            return;
        }
        if (userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) {
            IMServer.fail(callback, IMServer.ERR_INVALID_PARAMETERS, "userID or userSig is empty");
            return;
        }
        IMServer.user(userID);
        loginUser = userID;
        IMServer.ok(callback);
        IMServer.flushPending(userID);
    }

    public void logout(V2TIMCallback callback) {
        if (loginUser == null) {
            IMServer.fail(callback, IMServer.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        loginUser = null;
        IMServer.ok(callback);
    }

    public String getLoginUser() {
        return loginUser;
    }

    public int getLoginStatus() {
        return loginUser != null ? V2TIM_STATUS_LOGINED : V2TIM_STATUS_LOGOUT;
    }

    public void sendC2CCustomMessage(byte[] customData, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        IMServer.send(messageManager.createCustomMessage(customData), userID, null, callback);
    }

    /** The profiles of the known users among the ids asked for. */
    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        if (loginUser == null) {
            IMServer.fail(callback, IMServer.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMUserFullInfo> result = new ArrayList<>();
        for (String userID : userIDList) {
            V2TIMUserFullInfo info = IMServer.users.get(userID);
            if (info != null) {
                result.add(info);
            }
        }
        IMServer.ok(callback, result);
    }

    /** Changes the logged-in user's profile fields that are set (nick name, face url, role). */
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        if (loginUser == null) {
            IMServer.fail(callback, IMServer.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        V2TIMUserFullInfo self = IMServer.user(loginUser);
        if (info.getNickName() != null) {
            self.setNickname(info.getNickName());
        }
        if (info.getFaceUrl() != null) {
            self.setFaceUrl(info.getFaceUrl());
        }
        if (info.getRole() != 0) {
            self.setRole(info.getRole());
        }
        IMServer.ok(callback);
    }

    /**
     * Makes a group owned by the logged-in user, who is its only member until others join; groupID
     * null or empty lets the server choose one. The groups here take members without approval, so
     * groupType is not kept. The answer is the group's id.
     */
    public void createGroup(String groupType, String groupID, String groupName, V2TIMValueCallback<String> callback) {
        if (loginUser == null) {
            IMServer.fail(callback, IMServer.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        String id;
        synchronized (IMServer.class) {
            id = groupID == null || groupID.isEmpty() ? IMServer.newGroupID() : groupID;
            if (IMServer.groups.containsKey(id)) {
                IMServer.fail(callback, IMServer.ERR_GROUP_ID_IN_USE, "group id " + id + " is in use");
                return;
            }
            IMServer.createGroup(id, groupName, loginUser, new HashMap<>(), new HashMap<>());
        }
        IMServer.ok(callback, id);
    }

    /** The logged-in user leaves the group; its owner can't. */
    public void quitGroup(String groupID, V2TIMCallback callback) {
        IMServer.Group group = IMServer.groups.get(groupID);
        if (loginUser == null) {
            IMServer.fail(callback, IMServer.ERR_SDK_NOT_LOGGED_IN, "not logged in");
        } else if (group == null || !group.members.containsKey(loginUser)) {
            IMServer.fail(callback, IMServer.ERR_NOT_GROUP_MEMBER, "you are not a member of group " + groupID);
        } else if (loginUser.equals(group.info.getOwner())) {
            IMServer.fail(callback, IMServer.ERR_OWNER_CANNOT_QUIT, "the owner can't leave the group");
        } else {
            synchronized (IMServer.class) {
                group.members.remove(loginUser);
                group.memberCustom.remove(loginUser);
            }
            IMServer.ok(callback);
        }
    }
}
