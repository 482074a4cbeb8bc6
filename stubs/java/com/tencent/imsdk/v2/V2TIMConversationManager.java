/*
 * Stand-in for the IM SDK's V2TIMConversationManager (not served): the logged-in user's
 * conversations on the in-process server (IMServer), newest last message first.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversationManager {

    V2TIMConversationManager() {
    }

    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        if (self == null) {
            IMServer.fail(callback, IMServer.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMConversation> all;
        synchronized (IMServer.class) {
            all = new ArrayList<>(IMServer.conversationsOf(self).values());
        }
        all.sort((a, b) -> Long.compare(b.lastMessage == null ? 0 : b.lastMessage.seq, a.lastMessage == null ? 0 : a.lastMessage.seq));
        // Here nextSeq is an index into the sorted list; in the SDK it is an opaque cursor that
        // starts at 0 and is passed back from the last page.
        int from = (int) Math.min(nextSeq, all.size());
        int to = Math.min(from + count, all.size());
        IMServer.ok(callback, new V2TIMConversationResult(new ArrayList<>(all.subList(from, to)), to, to == all.size()));
    }

    public void getConversation(String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        if (self == null) {
            IMServer.fail(callback, IMServer.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        V2TIMConversation conversation = IMServer.conversationsOf(self).get(conversationID);
        if (conversation == null) {
            IMServer.fail(callback, IMServer.ERR_CONVERSATION_NOT_FOUND, "conversation " + conversationID + " does not exist");
        } else {
            IMServer.ok(callback, conversation);
        }
    }

    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        String self = V2TIMManager.getInstance().getLoginUser();
        if (self == null) {
            IMServer.fail(callback, IMServer.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (IMServer.conversationsOf(self).remove(conversationID) == null) {
            IMServer.fail(callback, IMServer.ERR_CONVERSATION_NOT_FOUND, "conversation " + conversationID + " does not exist");
        } else {
            IMServer.ok(callback);
        }
    }
}
