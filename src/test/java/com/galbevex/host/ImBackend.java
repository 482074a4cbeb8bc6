package com.galbevex.host;

import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's backend, for the host's runs: it works on the IM server's admin side, as the real
 * backend does through the IM cloud's REST API. PluginHost entries {"backend": name, "args": {...}}:
 * importAccount {userId, nickName}; createGroup {groupId, name, owner, members{id: role}, custom{key: value}};
 * sendMessage {from, to | groupId, text | custom} (custom: the custom message's JSON).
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
            default:
                throw new IllegalArgumentException("no backend call " + name);
        }
    }
}
