/*
 * Drives TIMChatModule through its JS-facing methods by reflection, the way the bridge calls them,
 * and checks the answers, the global events, the IM SDK's login state and the conversation screen
 * it opens. setUp builds a fresh module, records each event as a short string, runs initSDK and
 * logs out any session still open. The helpers call, login, send, conversations and row wrap the
 * calls so each test reads as a series of user steps. Switching users with login is how a single
 * test plays both sides of a chat. Every call idles the main looper, so queued callbacks have
 * answered before the test checks anything.
 */
package com.galbevex.cqptimchatplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galbevex.cqptimchatplugin.chat.ConversationActivity;
import com.galbevex.cqptimchatplugin.config.CQPTIMChatConfig;
import com.galbevex.host.PluginHost;
import com.taobao.weex.WXSDKInstance;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * TIMChatModule as the host joins it: a WXSDKInstance on an Activity, a JSCallback that records,
 * global events recorded; the IM SDK stand-in's server behind it. Each test uses its own users,
 * since the server lives as long as the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class TIMChatModuleTest {
    /**
     * A new module for each test; the V2TIMManager login state is shared between tests, which is
     * why setUp logs out.
     */
    private TIMChatModule module;
    /**
     * Every callback answer from the latest call; call clears it first.
     */
    private final List<Map<String, Object>> answers = new ArrayList<>();
    /**
     * Each event as "name type templateType", where a missing param prints as null; tests compare
     * the whole list as one string.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // A real Activity gives the WXSDKInstance its context, as the host page would.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        module = new TIMChatModule();
        module.mWXSDKInstance = new WXSDKInstance(page);
        module.mWXSDKInstance.setGlobalEventListener((name, params) -> events.add(name + " " + params.get("type") + " " + params.get("templateType")));
        // Sets fileurl, so image URLs in the tests resolve against it.
        call("initSDK", "{appId:1400000001, fileurl:'https://files.test/'}");
        // Logs out any session still open, so every test starts logged out.
        if (V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED) {
            call("userLogout", "{}");
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> call(String method, String args) {
        answers.clear();
        // "{}" parses to an empty object, so methods see present but empty options.
        JSONObject options = JSONObject.parseObject(args);
        try {
            // Looked up by name with the bridge signature (JSONObject, JSCallback), so a misspelt
            // method or a changed signature fails here as an AssertionError.
            TIMChatModule.class.getMethod(method, JSONObject.class, com.taobao.weex.bridge.JSCallback.class)
                    .invoke(module, options, (com.taobao.weex.bridge.JSCallback) data -> answers.add((Map<String, Object>) data));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Runs what is queued on the main looper now, but not delayed posts; a test that needs
        // those idles for a span of time itself.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the last answer, so a method that answers more than once is judged by its final
        // one.
        return answers.isEmpty() ? null : answers.get(answers.size() - 1);
    }

    private void login(String userId, String role) {
        // Logging out first matters: logging in again as the user already logged in answers 已登录,
        // which the assertion below would reject.
        if (V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED) {
            call("userLogout", "{}");
        }
        assertEquals("登录成功", call("userLogin", "{userId:'" + userId + "', userSig:'sig', userRole:'" + role + "'}").get("msg"));
    }

    /**
     * Sends content from whoever is logged in to the user named by to; building the args with
     * JSONObject escapes the quotes inside content.
     */
    private void send(String to, String content) {
        JSONObject args = new JSONObject();
        args.put("userId", to);
        args.put("content", content);
        // Code 0 means sent; sending to a user who never logged in answers -1.
        assertEquals(0, call("sendMessage", args.toJSONString()).get("code"));
    }

    private JSONArray conversations() {
        // Asserted on directly, so a logged-out session makes any test using this helper fail.
        Map<String, Object> answer = call("getConversationList", "{}");
        assertEquals(0, answer.get("code"));
        // The data field is a JSON array encoded as a string, so it is parsed a second time.
        return JSONArray.parseArray((String) answer.get("data"));
    }

    /**
     * Null when no row matches, so a caller that chains a getter fails with NullPointerException
     * when the conversation is missing.
     */
    private JSONObject row(JSONArray rows, String userId) {
        for (Object o : rows) {
            if (userId.equals(((JSONObject) o).getString("userID"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void initSdkNeedsAPositiveAppIdAndSetsTheApplication() {
        // A missing appId and appId 0 get the same answer, so zero counts as missing.
        assertEquals("appId不能为空", call("initSDK", "{fileurl:'x'}").get("msg"));
        assertEquals("appId不能为空", call("initSDK", "{appId:0}").get("msg"));
        Map<String, Object> answer = call("initSDK", "{appId:1400000001, fileurl:'https://f.test/'}");
        assertEquals(0, answer.get("code"));
        assertEquals("成功", answer.get("msg"));
        assertNotNull(CQPTIMChatConfig.getInstance().currentApplication);
        assertEquals("https://f.test/a.png", CQPTIMChatConfig.getInstance().getImageUrl("a.png"));
    }

    @Test
    public void userLoginChecksEachFieldThenLogsInOnce() {
        // The fields are checked in order (userId, then userSig, then userRole), and the answer
        // names the first one missing.
        assertEquals("userId不能为空", call("userLogin", "{userSig:'s', userRole:'DOCTOR'}").get("msg"));
        assertEquals("userSig不能为空", call("userLogin", "{userId:'login-doc', userRole:'DOCTOR'}").get("msg"));
        assertEquals("userRole不能为空", call("userLogin", "{userId:'login-doc', userSig:'s'}").get("msg"));
        login("login-doc", "DOCTOR");
        assertEquals("login-doc", CQPTIMChatConfig.getInstance().selfUserId);
        assertEquals("DOCTOR", CQPTIMChatConfig.getInstance().selfRole);
        assertEquals("已登录", call("userLogin", "{userId:'login-doc', userSig:'s', userRole:'DOCTOR'}").get("msg"));
        // the role published on the profile is what openChat reads back: DOCTOR is 200
        final int[] role = {0};
        // The callback may run later, so the looper is idled before role[0] is read; a one-element
        // array lets the anonymous class write the result.
        com.tencent.liteav.login.ProfileManager.getInstance().getUserInfoByUserId("login-doc", new com.tencent.liteav.login.ProfileManager.GetUserInfoCallback() {
            @Override
            public void onSuccess(com.tencent.liteav.login.UserModel model) {
                role[0] = model.userRole;
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, role[0]);
        // another user while one is logged in: the SDK session becomes that user's
        assertEquals("登录成功", call("userLogin", "{userId:'login-pat', userSig:'s', userRole:'NORMAL'}").get("msg"));
        assertEquals("login-pat", V2TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void anAsyncAnswerGoesToItsOwnCallsCallback() {
        login("own-doc", "DOCTOR");
        List<Object> listed = new ArrayList<>();
        List<Object> sent = new ArrayList<>();
        // Called directly rather than through call, so both answers are pending at once and each
        // list shows which callback got what.
        module.getConversationList(new JSONObject(), listed::add);
        module.sendMessage(JSONObject.parseObject("{userId:'nobody', content:'{}'}"), sent::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listed.size());
        assertEquals("ok", ((Map<?, ?>) listed.get(0)).get("msg"));
        // Only the count is checked for the send; it must be exactly one answer.
        assertEquals(1, sent.size());
    }

    @Test
    public void userLogoutEndsTheSessionAndLaterCallsAnswerNotLoggedIn() {
        login("logout-pat", "NORMAL");
        assertEquals("退出成功", call("userLogout", "{}").get("msg"));
        // Logging out turns isAutoLogin off.
        assertFalse(CQPTIMChatConfig.getInstance().isAutoLogin);
        Map<String, Object> answer = call("getConversationList", "{}");
        assertEquals("用户未登录", answer.get("msg"));
        // Even when not logged in, data is an empty array string, so callers can still parse it.
        assertEquals("[]", answer.get("data"));
        // A second logout finds no session and answers -1.
        assertEquals(-1, call("userLogout", "{}").get("code"));
    }

    @Test
    public void sendMessageReachesTheOtherUserBothWays() {
        // Each user logs in once before any send; nobody never has, and sending to it answers -1.
        login("send-pat", "NORMAL");
        login("send-doc", "DOCTOR");
        assertEquals("消息内容不能为空", call("sendMessage", "{userId:'send-pat'}").get("msg"));
        assertEquals(-1, call("sendMessage", "{userId:'nobody', content:'{}'}").get("code"));
        send("send-pat", "{\"templateType\":\"X\",\"n\":1}");
        login("send-pat", "NORMAL");
        send("send-doc", "{\"templateType\":\"X\",\"n\":2}");
        login("send-doc", "DOCTOR");
        // History is oldest first: the doctor's n=1, then the patient's n=2, with custom holding
        // the parsed content.
        JSONArray history = JSONArray.parseArray((String) call("getC2CHistoryMessageList", "{userId:'send-pat'}").get("data"));
        assertEquals(2, history.size());
        assertEquals("send-doc", history.getJSONObject(0).getString("fromUser"));
        assertEquals("send-pat", history.getJSONObject(1).getString("fromUser"));
        assertEquals(2, history.getJSONObject(1).getJSONObject("custom").getIntValue("n"));
    }

    @Test
    public void historyIsTheLastFiveOldestFirstAndMarksTheConversationRead() {
        login("hist-doc", "DOCTOR");
        login("hist-pat", "NORMAL");
        // Six numbered messages and one that is not JSON make seven unread. The last five are n=3,
        // 4, 5 and 6 plus the text, so index 0 has n=3. Index 4 has an empty custom because its
        // content did not parse.
        for (int i = 1; i <= 6; i++) {
            send("hist-doc", "{\"templateType\":\"X\",\"n\":" + i + "}");
        }
        send("hist-doc", "not json");
        login("hist-doc", "DOCTOR");
        assertEquals(7, row(conversations(), "hist-pat").getIntValue("unreadCount"));
        JSONArray history = JSONArray.parseArray((String) call("getC2CHistoryMessageList", "{userId:'hist-pat'}").get("data"));
        assertEquals(5, history.size());
        assertEquals(3, history.getJSONObject(0).getJSONObject("custom").getIntValue("n"));
        assertEquals("", history.getJSONObject(4).getString("custom"));
        // Reading the history marks the conversation read, so the count falls from 7 to 0.
        assertEquals(0, row(conversations(), "hist-pat").getIntValue("unreadCount"));
        // An empty userId is rejected like an absent one.
        assertEquals("userId不能为空", call("getC2CHistoryMessageList", "{userId:''}").get("msg"));
    }

    @Test
    public void conversationListLabelsCustomMessagesByTheirTemplate() {
        // Each pair is the content sent and the expected lastMessage label. NETHIS_ORDER_CLOSE
        // shows its txt when it has a dataId, but with an empty dataId it falls back to [自定义消息],
        // as content that is not JSON does.
        String[][] cases = {
                {"{\"templateType\":\"ONLINE_MEDICINE_DRAGINFO\"}", "[药品]"},
                {"{\"templateType\":\"RECOMMEND_SHOP\"}", "[店铺]"},
                {"{\"templateType\":\"DRUG_SEARCH_ONLINE_RESERVE\"}", "[用药预约]"},
                {"{\"templateType\":\"NETHIS_ORDER_SVC_DIAG_DRUG\",\"dataId\":\"d1\",\"txt\":\"t\"}", "[用药建议]"},
                {"{\"templateType\":\"NETHIS_HEALTH_RECORD_SEND\"}", "[档案]"},
                {"{\"templateType\":\"NETHIS_ORDER_CLOSE\",\"dataId\":\"o1\",\"txt\":\"订单已关闭\"}", "订单已关闭"},
                {"{\"templateType\":\"NETHIS_ORDER_CLOSE\",\"dataId\":\"\",\"txt\":\"订单已关闭\"}", "[自定义消息]"},
                {"{\"templateType\":\"NETHIS_UPLOAD_HEALTH_RECORD\",\"dataId\":\"o1\",\"txt\":\"t\"}", "[上传档案]"},
                {"not json", "[自定义消息]"},
        };
        login("label-pat", "NORMAL");
        login("label-doc", "DOCTOR");
        for (String[] c : cases) {
            send("label-pat", c[0]);
            // c[0] is the assertion message, so a failure names the content that was sent.
            assertEquals(c[0], c[1], row(conversations(), "label-pat").getString("lastMessage"));
        }
    }

    @Test
    public void conversationListNamesByRemarkAndLeavesOutSystemAccounts() {
        // healthcloud logs in once so the send to it below succeeds; its conversation is then
        // expected to be left out of the list.
        login("healthcloud", "NORMAL");
        login("list-pat", "NORMAL");
        login("list-doc", "DOCTOR");
        send("list-pat", "{}");
        send("healthcloud", "{}");
        JSONArray rows = conversations();
        assertEquals(1, rows.size());
        JSONObject row = rows.getJSONObject(0);
        // A one-to-one conversation ID is the peer's userID with c2c_ in front.
        assertEquals("c2c_list-pat", row.getString("conversationID"));
        // Without a remark, showName falls back to the userID; after setChatUserRemark it shows
        // the remark.
        assertEquals("list-pat", row.getString("showName"));
        // Empty when the chat has no order.
        assertEquals("", row.getString("orderStatus"));
        // A missing userRemark is rejected before anything changes.
        assertEquals("userMark不能为空", call("setChatUserRemark", "{userId:'list-pat'}").get("msg"));
        assertEquals("成功", call("setChatUserRemark", "{userId:'list-pat', userRemark:'张三'}").get("msg"));
        assertEquals("张三", row(conversations(), "list-pat").getString("showName"));
    }

    @Test
    public void delConversationRemovesItOnceAndNeedsAnId() {
        login("del-pat", "NORMAL");
        login("del-doc", "DOCTOR");
        send("del-pat", "{}");
        assertEquals("conversationID不能为空", call("delConversation", "{}").get("msg"));
        assertEquals("删除成功", call("delConversation", "{conversationID:'c2c_del-pat'}").get("msg"));
        // The deleted conversation no longer appears in the list.
        assertEquals(0, conversations().size());
        // Deleting the same ID again fails with -1.
        assertEquals(-1, call("delConversation", "{conversationID:'c2c_del-pat'}").get("code"));
    }

    private ConversationActivity openedConversationActivity() {
        // Takes the intent that the last call asked to start, and removes it from Robolectric's
        // queue.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), intent.getComponent().getClassName());
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        // Idling lets the screen load its rows before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Long-presses a visible row of the RecyclerView (child 1 of conversation_layout), records the
     * popup's labels in lastMenu, then taps the entry at index action.
     */
    private void longPressAndChoose(ConversationActivity activity, int row, int action) {
        RecyclerView rows = (RecyclerView) ((android.view.ViewGroup) activity.findViewById(R.id.conversation_layout)).getChildAt(1);
        rows.getChildAt(row).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = popup.getContentView().findViewById(R.id.pop_menu_list);
        // Every row's menu has exactly two entries: pin or unpin, then delete.
        assertEquals(2, menu.getAdapter().getCount());
        lastMenu.clear();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            lastMenu.add(((com.tencent.qcloud.tim.uikit.component.action.PopMenuAction) menu.getAdapter().getItem(i)).getActionName());
        }
        // performItemClick needs an item view; getView builds one for the chosen position.
        menu.performItemClick(menu.getAdapter().getView(action, null, menu), action, action);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Labels of the latest popup menu, read by the test after longPressAndChoose.
     */
    private final List<String> lastMenu = new ArrayList<>();

    @Test
    public void openConversationListsRowsAndLongPressPinsAndDeletes() {
        login("conv-a", "NORMAL");
        login("conv-b", "NORMAL");
        login("conv-doc", "DOCTOR");
        send("conv-a", "{}");
        // conv-b gets the later message, so it is listed above conv-a.
        send("conv-b", "{}");
        assertEquals("成功", call("openConversation", "{}").get("msg"));
        ConversationActivity activity = openedConversationActivity();
        List<String> texts = PluginHost.texts(activity.getWindow().getDecorView());
        // First the title, then the top row: conv-b with the label for a custom message.
        assertEquals("[我的医生, conv-b, [自定义消息]]", texts.subList(0, 3).toString());
        // Pins row 1, which is conv-a, so afterwards conv-a is listed before conv-b.
        longPressAndChoose(activity, 1, 0);
        assertEquals("[置顶聊天, 删除聊天]", lastMenu.toString());
        texts = PluginHost.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.indexOf("conv-a") < texts.indexOf("conv-b"));
        // Row 0 is now the pinned conv-a, so its menu offers 取消置顶; entry 1 deletes it.
        longPressAndChoose(activity, 0, 1);
        assertEquals("[取消置顶, 删除聊天]", lastMenu.toString());
        texts = PluginHost.texts(activity.getWindow().getDecorView());
        assertFalse(texts.contains("conv-a"));
        // The delete also reaches the SDK, which leaves one conversation.
        assertEquals(1, conversations().size());
    }

    @Test
    public void testAsyncFuncLogsInAsItsTestUserAndOpensTheList() {
        Map<String, Object> answer = call("testAsyncFunc", "{}");
        // The code comes back as the string "1", not a number.
        assertEquals("1", answer.get("code"));
        assertEquals("123", V2TIMManager.getInstance().getLoginUser());
        assertNotNull(openedConversationActivity());
    }

    @Test
    public void incomingMessagesFireTheEventsOfTheirKindOnceEach() {
        login("recv-doc", "DOCTOR");
        login("recv-pat", "NORMAL");
        // From here on, each send goes from recv-pat to recv-pat itself, so the same session
        // receives it.
        login("recv-pat", "NORMAL");
        events.clear();
        send("recv-pat", "{\"templateType\":\"CMD_NETHIS_LEAVE_MSG\"}");
        // A CMD_ template fires only the CMD event, with the template in templateType and no type.
        assertEquals("[TIMChat_ChatGlobalCMDMessageEvent null CMD_NETHIS_LEAVE_MSG]", events.toString());
        events.clear();
        send("recv-pat", "{\"templateType\":\"NETHIS_ORDER_CANCEL\",\"dataId\":\"o1\"}");
        send("recv-pat", "{\"templateType\":\"RECOMMEND_SHOP\"}");
        // Idles two seconds of looper time before checking, so work posted with a delay has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // NETHIS_ORDER_CANCEL fires a button event of type EventType_JieZhen and then a message
        // event; RECOMMEND_SHOP fires one message event.
        assertEquals("[TIMChat_ChatGlobalButtonEvent EventType_JieZhen null, TIMChat_ChatGlobalMessageEvent null null, TIMChat_ChatGlobalMessageEvent null null]", events.toString());
        events.clear();
        login("recv-doc", "DOCTOR");
        // Sent by recv-doc, CMD_X fires nothing on the doctor's side; it shows up as a CMD event
        // once recv-pat logs in again.
        send("recv-pat", "{\"templateType\":\"CMD_X\"}");
        assertTrue(events.isEmpty());
        login("recv-pat", "NORMAL");
        assertEquals("[TIMChat_ChatGlobalCMDMessageEvent null CMD_X]", events.toString());
    }
}
