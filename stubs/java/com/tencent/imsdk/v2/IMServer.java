/*
 * The IM SDK stand-in's server: Tencent's IM cloud can't be reached here, so this in-process store
 * does what the server does for the calls the app makes. It keeps the users and their profiles,
 * groups and members, the C2C and group messages, and each user's conversations (c2c_<userID>,
 * group_<groupID>) with their unread counts. A message reaches the advanced message listeners when
 * its receiver is the user logged in now; one for a user who is logged out waits until that user's
 * next login. A group message that @s members puts an @ mark in their conversations, kept until they
 * read it; a change of a group's name reaches its members as a group tips message (key "groupName").
 * Answers come back on the main thread, as the SDK gives them. The admin side (accounts,
 * groups with their custom fields, messages sent as any account) is what the app's backend uses.
 */
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class IMServer {
    static final int ERR_SDK_NOT_INITIALIZED = 6013;
    static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_USER_NOT_FOUND = 20003;
    static final int ERR_GROUP_NOT_FOUND = 10010;
    static final int ERR_CONVERSATION_NOT_FOUND = 6010;
    static final int ERR_NOT_GROUP_MEMBER = 10007;
    static final int ERR_OWNER_CANNOT_QUIT = 10009;
    static final int ERR_ALREADY_GROUP_MEMBER = 10013;
    static final int ERR_GROUP_ID_IN_USE = 10025;

    public static final class Group {
        public final V2TIMGroupInfo info = new V2TIMGroupInfo();
        /** member id to its role in the group */
        public final Map<String, Integer> members = new LinkedHashMap<>();
        /** member id to its own custom fields in the group (values as bytes) */
        final Map<String, Map<String, byte[]>> memberCustom = new HashMap<>();
    }

    static final Map<String, V2TIMUserFullInfo> users = new LinkedHashMap<>();
    public static final Map<String, Group> groups = new LinkedHashMap<>();
    /** each user's conversations by conversation id */
    static final Map<String, Map<String, V2TIMConversation>> conversations = new HashMap<>();
    /** the messages of each C2C pair and each group, oldest first */
    static final Map<String, List<V2TIMMessage>> threads = new HashMap<>();
    /** messages for users who were logged out when they arrived */
    static final Map<String, List<V2TIMMessage>> pending = new HashMap<>();
    private static long lastSeq;
    private static int lastGroupNo;

    private IMServer() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void ok(V2TIMCallback callback) {
        if (callback != null) {
            post(callback::onSuccess);
        }
    }

    static <T> void ok(V2TIMValueCallback<T> callback, T value) {
        if (callback != null) {
            post(() -> callback.onSuccess(value));
        }
    }

    static void fail(V2TIMCallback callback, int code, String desc) {
        if (callback != null) {
            post(() -> callback.onError(code, desc));
        }
    }

    static void fail(V2TIMValueCallback<?> callback, int code, String desc) {
        if (callback != null) {
            post(() -> callback.onError(code, desc));
        }
    }

    static synchronized V2TIMUserFullInfo user(String userID) {
        V2TIMUserFullInfo info = users.get(userID);
        if (info == null) {
            info = new V2TIMUserFullInfo();
            info.setUserID(userID);
            users.put(userID, info);
        }
        return info;
    }

    static synchronized Map<String, V2TIMConversation> conversationsOf(String userID) {
        Map<String, V2TIMConversation> map = conversations.get(userID);
        if (map == null) {
            map = new LinkedHashMap<>();
            conversations.put(userID, map);
        }
        return map;
    }

    static String c2cThread(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    /** The admin side (the app's backend): imports an account with its nick name. */
    public static synchronized void importAccount(String userID, String nickName) {
        user(userID).setNickname(nickName);
    }

    /** The admin side: a group with its owner (role 400), members by role and custom fields. */
    public static synchronized void createGroup(String groupID, String name, String owner, Map<String, Integer> members, Map<String, String> custom) {
        Group group = new Group();
        group.info.setGroupID(groupID);
        group.info.setGroupName(name);
        group.info.setOwner(owner);
        for (Map.Entry<String, String> field : custom.entrySet()) {
            group.info.getCustomInfo().put(field.getKey(), field.getValue().getBytes());
        }
        group.members.put(owner, TIMGroupDetailInfo.ROLE_OWNER);
        group.members.putAll(members);
        groups.put(groupID, group);
    }

    /** An id for a new group, as the server gives one: @TGS#2 and seven digits. */
    static synchronized String newGroupID() {
        String id;
        do {
            id = String.format("@TGS#2%07d", ++lastGroupNo);
        } while (groups.containsKey(id));
        return id;
    }

    /** Tells every member of the group, the one who made the change too, that a field changed. */
    static synchronized void groupTips(String groupID, String opUser, String key, String value) {
        V2TIMMessage msg = new V2TIMMessage();
        msg.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS;
        msg.groupTipsElem = new V2TIMGroupTipsElem();
        msg.groupTipsElem.getGroupChangeInfoList().add(new V2TIMGroupChangeInfo(key, value));
        msg.groupID = groupID;
        msg.sender = opUser;
        store(msg, new ArrayList<>(groups.get(groupID).members.keySet()));
    }

    /** The admin side: sends a message as any account, to a user or a group. */
    public static void sendAs(String sender, V2TIMMessage msg, String receiver, String groupID) {
        user(sender);
        send(sender, msg, receiver, groupID, null);
    }

    /** Stores a message from the logged-in user to a user or a group and hands it on. */
    static void send(V2TIMMessage msg, String receiver, String groupID, V2TIMValueCallback<V2TIMMessage> callback) {
        String sender = V2TIMManager.getInstance().getLoginUser();
        if (sender == null) {
            fail(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        send(sender, msg, receiver, groupID, callback);
    }

    private static synchronized void send(String sender, V2TIMMessage msg, String receiver, String groupID, V2TIMValueCallback<V2TIMMessage> callback) {
        List<String> receivers = new ArrayList<>();
        if (groupID != null && groupID.length() > 0) {
            Group group = groups.get(groupID);
            if (group == null) {
                fail(callback, ERR_GROUP_NOT_FOUND, "group " + groupID + " does not exist");
                return;
            }
            receivers.addAll(group.members.keySet());
            msg.groupID = groupID;
        } else {
            if (receiver == null || !users.containsKey(receiver)) {
                fail(callback, ERR_USER_NOT_FOUND, "user " + receiver + " does not exist");
                return;
            }
            receivers.add(receiver);
            msg.receiver = receiver;
        }
        msg.sender = sender;
        store(msg, receivers);
        ok(callback, msg);
    }

    /** Files the message under its thread and its parties' conversations, then delivers it. */
    static synchronized void store(V2TIMMessage msg, List<String> receivers) {
        msg.seq = ++lastSeq;
        msg.msgID = "msg-" + msg.seq;
        msg.timestamp = System.currentTimeMillis() / 1000;
        String thread = msg.groupID != null ? "group|" + msg.groupID : c2cThread(msg.sender, msg.receiver);
        List<V2TIMMessage> list = threads.get(thread);
        if (list == null) {
            list = new ArrayList<>();
            threads.put(thread, list);
        }
        list.add(msg);
        List<String> parties = new ArrayList<>(receivers);
        if (!parties.contains(msg.sender)) {
            parties.add(msg.sender);
        }
        for (String party : parties) {
            int type = msg.groupID != null ? V2TIMConversation.V2TIM_GROUP : V2TIMConversation.V2TIM_C2C;
            String peer = msg.groupID != null ? msg.groupID : (party.equals(msg.sender) ? msg.receiver : msg.sender);
            String id = V2TIMConversation.idOf(type, peer);
            V2TIMConversation conversation = conversationsOf(party).get(id);
            if (conversation == null) {
                conversation = new V2TIMConversation(type, peer);
                conversationsOf(party).put(id, conversation);
            }
            conversation.lastMessage = msg;
            if (!party.equals(msg.sender)) {
                conversation.unreadCount++;
                if (msg.groupAtUserList.contains(party)) {
                    conversation.groupAtInfoList.add(new V2TIMGroupAtInfo(msg.seq, V2TIMGroupAtInfo.TIM_AT_ME));
                }
            }
        }
        for (String party : receivers) {
            // the sender has its group message already; a group's tips reach the one who made the change too
            if (party.equals(msg.sender) && msg.groupID != null && msg.elemType != V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS) {
                continue;
            }
            if (party.equals(V2TIMManager.getInstance().getLoginUser())) {
                deliver(msg);
            } else {
                List<V2TIMMessage> waiting = pending.get(party);
                if (waiting == null) {
                    waiting = new ArrayList<>();
                    pending.put(party, waiting);
                }
                waiting.add(msg);
            }
        }
    }

    static void deliver(V2TIMMessage msg) {
        post(() -> {
            for (V2TIMAdvancedMsgListener listener : V2TIMManager.getMessageManager().listeners()) {
                listener.onRecvNewMessage(msg);
            }
        });
    }

    /** Delivers what arrived for the user while logged out, after the login's own answer. */
    static synchronized void flushPending(String userID) {
        List<V2TIMMessage> waiting = pending.remove(userID);
        if (waiting != null) {
            for (V2TIMMessage msg : waiting) {
                deliver(msg);
            }
        }
    }
}
