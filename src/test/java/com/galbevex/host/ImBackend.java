package com.galbevex.host;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.galbevex.cqptimchatplugin.helper.GroupInviteTemplateMessage;
import com.google.gson.Gson;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.component.GroupApplyMemberActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's backend, for the host's runs: it works on the IM server's admin side, as the real
 * backend does through the IM cloud's REST API. PluginHost entries {"backend": name, "args": {...}}:
 * importAccount {userId, nickName}; createGroup {groupId, name, owner, members{id: role}, custom{key: value}};
 * sendMessage {from, to | groupId, text | custom} (custom: the custom message's JSON).
 * Until the cards issue draws the group invitation card, tapInvitation {with} does what a tap on it
 * does: it opens GroupApplyMemberActivity with the newest invitation of the logged-in user's chat with
 * that user (sent or received).
 */
public class ImBackend {

    public static void call(String name, JSONObject args) {
        switch (name) {
            case "importAccount":
                IMServer.importAccount(args.getString("userId"), args.getString("nickName"));
                break;
            case "createGroup":
                Map<String, Integer> members = new LinkedHashMap<>();
                JSONObject given = args.getJSONObject("members");
                for (String id : given.keySet()) {
                    members.put(id, given.getInteger(id));
                }
                Map<String, String> custom = new LinkedHashMap<>();
                JSONObject fields = args.getJSONObject("custom");
                for (String key : fields.keySet()) {
                    custom.put(key, fields.getString(key));
                }
                IMServer.createGroup(args.getString("groupId"), args.getString("name"), args.getString("owner"), members, custom);
                break;
            case "sendMessage":
                V2TIMMessage msg = args.containsKey("text")
                        ? V2TIMManager.getMessageManager().createTextMessage(args.getString("text"))
                        : V2TIMManager.getMessageManager().createCustomMessage(args.getString("custom").getBytes());
                IMServer.sendAs(args.getString("from"), msg, args.getString("to"), args.getString("groupId"));
                break;
            case "tapInvitation":
                V2TIMManager.getMessageManager().getC2CHistoryMessageList(args.getString("with"), 100, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
                    @Override
                    public void onSuccess(List<V2TIMMessage> newestFirst) {
                        for (V2TIMMessage message : newestFirst) {
                            String data = message.getCustomElem() == null ? "" : new String(message.getCustomElem().getData());
                            if (data.contains("NETHIS_GROUP_INVITE")) {
                                GroupInviteTemplateMessage card = new Gson().fromJson(data, GroupInviteTemplateMessage.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("title", card.content);
                                bundle.putString("groupId", card.groupId);
                                bundle.putString("groupName", card.groupName);
                                bundle.putString("groupFaceUrl", card.groupFaceUrl);
                                bundle.putString("sender", message.getSender());
                                bundle.putStringArrayList("groupMemberFaceUrl", new ArrayList<>(card.groupMemberFaceUrl));
                                GroupApplyMemberActivity.startGroupApplyMemberActivity(RuntimeEnvironment.getApplication(), bundle, null);
                                return;
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {
                        System.out.println("  no invitation: " + desc);
                    }
                });
                break;
            default:
                throw new IllegalArgumentException("no backend call " + name);
        }
    }
}
