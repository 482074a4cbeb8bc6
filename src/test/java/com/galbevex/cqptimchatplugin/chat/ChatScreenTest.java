/*
 * Drives the chat screen the way the host does and checks what it shows, sends and reports. Each
 * test calls module methods through `call`, shows `ChatActivity` from the intent that was started,
 * reads the visible texts, taps views by their text, and then checks the answers, the recorded
 * events and the messages in the `IMServer` store. `setUp` imports a fresh doctor and patient for
 * each test. `open` pairs `openChat` with showing the screen, and `order` pushes an order through
 * `setPatientNethisOrder`. The helpers `layout`, `texts` and `tap` read the `chat` field, so
 * `open` (or `show`) has to run before them.
 */
package com.galbevex.cqptimchatplugin.chat;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.galbevex.cqptimchatplugin.ImScreenTestBase;
import com.galbevex.cqptimchatplugin.R;
import com.galbevex.host.PluginHost;
import com.previewlibrary.GPreviewActivity;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat screen as the host joins it: TIMChatModule with its WXSDKInstance on an Activity, a
 * JSCallback that records, the global events recorded, and ChatActivity started from the intent
 * openChat sends. Taps go to the views by their texts, some time apart as a user's are. Each test
 * has its own users, since the IM stand-in's server lives as long as the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest extends ImScreenTestBase {
    /**
     * This field is static because JUnit makes a new instance for each test, so it keeps counting
     * across the tests in a run. The third test to run gets the accounts sdoc3 and spat3 and the
     * order id o-3.
     */
    private static int seq;
    /**
     * `chat` stays null until a screen is shown, and it stays null when `openChat` starts nothing;
     * the test for -1 answers relies on that.
     */
    private ActivityController<ChatActivity> chat;
    private String doc;
    private String pat;
    private long future;

    @Before
    public void setUp() {
        // 86,400,000 ms is 24 hours, so an in-progress order given this expiry still has a live
        // countdown while the test runs.
        future = System.currentTimeMillis() + 86400000;
        start("{appId:1400000001, fileurl:'https://files.test/'}");
        // The counter goes up before the ids are built, so the first test uses suffix 1, not 0.
        seq++;
        doc = "sdoc" + seq;
        pat = "spat" + seq;
        IMServer.importAccount(doc, "王医生");
        IMServer.importAccount(pat, "李患者");
    }

    /** openChat, then the screen it asked for, as the host starts it. */
    private Map<String, Object> open(String args) {
        // The answer comes back even when no screen was started, so callers can check a -1 code
        // and `chat` stays as it was.
        Map<String, Object> answer = call("openChat", args);
        Intent intent = started();
        if (intent != null) {
            chat = show(ChatActivity.class, intent);
        }
        return answer;
    }

    /**
     * This clears `chat` after closing the screens, so the next `open` holds the new controller
     * and never a finished one.
     */
    private void close() {
        closeScreens();
        chat = null;
    }

    /**
     * The `groupId` field carries the peer of the order. That is the patient or doctor id for a
     * C2C order, or the group id for a group-served one.
     */
    private void order(String status, long expTime, String serviceMethod, String groupId) {
        call("setPatientNethisOrder", "{data:{id:'o-" + seq + "', orderStatus:'" + status + "', orderSvcExpTime:" + expTime
                + ", serviceMethod:'" + serviceMethod + "', groupId:'" + groupId + "'}}");
    }

    private ChatLayout layout() {
        return chat.get().findViewById(R.id.chat_layout);
    }

    private List<String> texts() {
        return PluginHost.texts(front(chat.get()));
    }

    /** A user's tap, some time after the one before. */
    private void tap(String text) {
        // Running the main looper 600 ms ahead spaces the taps out and lets work posted or delayed
        // by the last step finish before this tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        tap(front(chat.get()), text, showing(text));
    }

    private void type(String text) {
        layout().getInputLayout().getInputText().setText(text);
    }

    /** The newest message of a C2C chat (peer) or a group (groupId) in the IM store. */
    private V2TIMMessage newest(String peer, String groupId) {
        // This asks for a one-message page and takes its only entry, so it throws if that chat has
        // no messages yet.
        return history(peer, groupId, 1).get(0);
    }

    private static V2TIMMessage text(String text) {
        return V2TIMManager.getMessageManager().createTextMessage(text);
    }

    private static V2TIMMessage custom(String json) {
        // The JSON here is ASCII only, so the platform charset used by `getBytes` gives the same
        // bytes whatever it is.
        return V2TIMManager.getMessageManager().createCustomMessage(json.getBytes());
    }

    private String group(String owner, Map<String, Integer> members, String assist) {
        String groupId = "@TGS#" + seq;
        Map<String, String> custom = new LinkedHashMap<>();
        custom.put("Patient_Account", pat);
        custom.put("Assist_Account", assist);
        custom.put("BUS_GROUP_TYPE", "temp");
        IMServer.createGroup(groupId, "问诊群", owner, members, custom);
        return groupId;
    }

    @Test
    public void openChatShowsTheC2cChatAtItsNewestAndSendsWhatIsTyped() {
        // Twelve numbered messages plus a greeting make thirteen from the patient. The first
        // numbered one is then absent from the visible texts, which shows the screen opens at the
        // newest end of the history.
        for (int i = 1; i <= 12; i++) {
            IMServer.sendAs(pat, text("第" + i + "条"), doc, null);
        }
        IMServer.sendAs(pat, text("医生您好"), doc, null);
        login(doc, "DOCTOR");
        assertEquals(0, open("{userId:'" + pat + "', userRole:'NORMAL'}").get("code"));
        assertEquals("李患者", texts().get(0));
        assertTrue(texts().contains("医生您好"));
        assertFalse(texts().contains("第1条"));
        type("请问有发烧吗？");
        tap("发送");
        assertTrue(texts().contains("请问有发烧吗？"));
        // After a send, the input field is empty again.
        assertEquals("", layout().getInputLayout().getInputText().getText().toString());
        V2TIMMessage sent = newest(pat, null);
        assertEquals("请问有发烧吗？", sent.getTextElem().getText());
        assertEquals(doc, sent.getSender());
    }

    @Test
    public void openChatAnswersMinusOneWithoutUserIdLoginOrGroup() {
        assertEquals("用户未登录", open("{userId:'" + pat + "'}").get("msg"));
        login(doc, "DOCTOR");
        assertEquals("userId不能为空", open("{userRole:'NORMAL'}").get("msg"));
        Map<String, Object> answer = open("{userId:'@TGS#none'}");
        assertEquals(-1, answer.get("code"));
        assertEquals("群会话不存在", answer.get("msg"));
        // None of the three calls started a screen, so `open` never set `chat`.
        assertNull(chat);
    }

    @Test
    public void openChatOpensAGroupWithItsCustomFields() {
        String ast = "sast" + seq;
        Map<String, Integer> members = new LinkedHashMap<>();
        members.put(pat, 200);
        members.put(ast, 200);
        String groupId = group(doc, members, ast);
        IMServer.sendAs(pat, text("报告发上来了"), null, groupId);
        login(doc, "DOCTOR");
        assertEquals(0, open("{userId:'" + groupId + "'}").get("code"));
        assertEquals("问诊群", texts().get(0));
        assertTrue(texts().contains("报告发上来了"));
        // Opening a group fires both events with the group's custom fields. `buyerUserId` and
        // `userId` come from `Patient_Account`, and `assistId` comes from `Assist_Account`.
        Map<String, Object> dingDan = event("EventType_DingDan");
        assertEquals(doc, dingDan.get("doctorId"));
        assertEquals(pat, dingDan.get("buyerUserId"));
        assertEquals(groupId, dingDan.get("groupId"));
        Map<String, Object> expire = event("EventType_GetChatSessionExpireTime");
        assertEquals(1, expire.get("isGroup"));
        assertEquals(ast, expire.get("assistId"));
        assertEquals(pat, expire.get("userId"));
        // the group's conversation is found (by group_<id>), so its @ line answers taps
        assertTrue(layout().getAtInfoLayout().hasOnClickListeners());
        type("报告我看了");
        tap("发送");
        assertEquals("报告我看了", newest(null, groupId).getTextElem().getText());
    }

    @Test
    public void closeChatFinishesTheChatScreenLeftAfterOneOverItCloses() {
        login(doc, "DOCTOR");
        open("{userId:'" + pat + "'}");
        ActivityController<ChatActivity> first = chat;
        first.pause().stop();   // a second chat opens over it, then closes as Android closes it
        open("{userId:'" + pat + "'}");
        chat.pause();
        first.restart().resume();
        chat.stop().destroy();
        // The destroyed controller is dropped from the base's screen list, so later cleanup does
        // not act on it again.
        screens.remove(chat);
        assertEquals(0, call("closeChat", "{showDirection:'LEFT'}").get("code"));
        // `closeChat` finishes the chat that is still alive, which is the first one.
        assertTrue(first.get().isFinishing());
    }

    @Test
    public void orderStatusDecidesTheTitleAndTheDoctorsButtons() {
        login(doc, "DOCTOR");
        open("{userId:'" + pat + "'}");
        // Before any order arrives, the doctor sees no start button.
        assertFalse(texts().contains("开始"));
        order("ORDER_PAID", 0, "TXT", pat);
        assertTrue(texts().contains("待接诊..."));
        assertTrue(texts().contains("开始"));
        assertFalse(texts().contains("用药建议"));
        tap("开始");
        assertNotNull(event("EventType_DingDanZhuangTai"));
        order("ORDER_PROCESSING", future, "TXT", pat);
        // a second order while the countdown runs
        order("ORDER_PROCESSING", future, "TXT", pat);
        List<String> shown = texts();
        // The title is the second visible text. With the expiry one day ahead, it reads "接诊中... "
        // followed by hours:minutes:seconds, for example "接诊中... 23:59:58". The actual text is
        // passed as the assertion message.
        assertTrue(shown.get(1), shown.get(1).matches("接诊中\\.\\.\\. \\d+:\\d\\d:\\d\\d"));
        assertTrue(shown.containsAll(Arrays.asList("用药建议", "检查", "检验", "结束")));
        assertFalse(shown.contains("开始"));
        // An expiry long past together with ORDER_FINISHED switches the title to "已结束...".
        order("ORDER_FINISHED", 1600000000000L, "TXT", pat);
        assertTrue(texts().contains("已结束..."));
        // a group-served order shows no buttons in a C2C chat
        order("ORDER_PROCESSING", future, "GROUP", pat);
        assertFalse(texts().contains("用药建议"));
    }

    @Test
    public void doctorButtonsFireTheirEvents() {
        login(doc, "DOCTOR");
        open("{userId:'" + pat + "'}");
        order("ORDER_PROCESSING", future, "TXT", pat);
        tap("用药建议");
        assertEquals(doc, event("EventType_JianYi").get("doctorId"));
        tap("检查");
        assertEquals(doc, event("EventType_JianCha").get("doctorId"));
        tap("检验");
        assertEquals(doc, event("EventType_JianYan").get("doctorId"));
        tap("结束");
        // "结束" does not fire `EventType_JieShu` at once; it first shows a confirmation dialog. The
        // event is recorded only after "确定", and then no dialog is left.
        assertTrue(texts().contains("确定要结束服务吗?"));
        tap("确定");
        assertEquals(doc, event("EventType_JieShu").get("doctorId"));
        assertNull(dialog());
        tap("+");
        assertTrue(texts().containsAll(Arrays.asList("视频通话", "语音通话", "档案")));
        tap("档案");
        // The record reminder carries the id that `order` set, "o-" plus `seq`.
        assertEquals("o-" + seq, event("EventType_DangAnTiXing").get("orderId"));
    }

    @Test
    public void pharmacistGetsDrugShopAndOrderActions() {
        login("sph" + seq, "PHARMACIST");
        open("{userId:'" + pat + "'}");
        tap("+");
        // A pharmacist's "+" panel has no video call, but it does have drug, shop and order
        // entries.
        assertFalse(texts().contains("视频通话"));
        tap("药品");
        assertEquals(pat, event("EventType_YaoPin").get("userId"));
        tap("店铺");
        assertNotNull(event("EventType_MenDian"));
        tap("订单");
        assertNotNull(event("EventType_YuanWangDan"));
    }

    @Test
    public void patientServiceButtonsFollowTheOrder() {
        login(pat, "NORMAL");
        open("{userId:'" + doc + "'}");
        // Each entry in the list becomes a button labelled with its `serviceTypeName`, and a tap
        // reports its `serviceType`.
        call("setDoctorService", "{serviceList:[{serviceType:'TXT', serviceTypeName:'图文问诊'}, {serviceType:'VIDEO', serviceTypeName:'视频问诊'}]}");
        tap("图文问诊");
        Map<String, Object> ask = event("EventType_ZiXunFuWu");
        assertEquals("TXT", ask.get("buttonType"));
        assertEquals(doc, ask.get("doctorId"));
        // While an order is only submitted, tapping a service prompts for payment. "去支付" then
        // opens the pay page for that order id.
        order("ORDER_SUBMIT", 0, "VIDEO", doc);
        tap("视频问诊");
        assertTrue(texts().contains("您有一个订单正在进行中，请去付款"));
        tap("去支付");
        assertEquals("/pages/patientIM/pay/index?orderId=o-" + seq + "&isopenchat=true", event("EventType_DaKaiYeMian").get("url"));
        order("ORDER_PAID", 0, "VIDEO", doc);
        // The events are cleared so that the null check below proves the tap, made while a paid
        // order exists, fired no consult event.
        events.clear();
        tap("视频问诊");
        assertTrue(texts().contains("咨询正在进行中，请勿重复提交申请。"));
        tap("订单详情");
        assertEquals("/pages/patientIM/presc/detail?id=o-" + seq + "&isopenchat=true", event("EventType_DaKaiYeMian").get("url"));
        assertNull(event("EventType_ZiXunFuWu"));
        // JS may send no list at all: the buttons go
        assertEquals(0, call("setDoctorService", "{serviceList:null}").get("code"));
        assertFalse(texts().contains("视频问诊"));
    }

    @Test
    public void drugBarSendsTheDrugCard() {
        login(pat, "NORMAL");
        open("{userId:'" + doc + "', drug:{drugName:'阿莫西林胶囊', price:'12.50', packageUnit:'盒', id:'d-1'}}");
        // The drug bar shows the name, and a price line built from `price` and `packageUnit`:
        // "12.50" and "盒" give "¥12.50/盒".
        assertTrue(texts().containsAll(Arrays.asList("阿莫西林胶囊", "¥12.50/盒")));
        tap("发送药品");
        // Sending the card hides the drug bar. The card goes to the doctor as a custom message
        // whose JSON carries `templateType` and the drug fields.
        assertEquals(View.GONE, layout().getInputLayout().senddragLL.getVisibility());
        JSONObject card = JSONObject.parseObject(new String(newest(doc, null).getCustomElem().getData()));
        assertEquals("ONLINE_MEDICINE_DRAGINFO", card.getString("templateType"));
        assertEquals("阿莫西林胶囊", card.getString("drugName"));
    }

    @Test
    public void chatExpireTimeShowsNoLimitACountdownOrTheMask() {
        login(doc, "DOCTOR");
        open("{userId:'" + pat + "'}");
        assertNotNull(event("EventType_GetChatSessionExpireTime"));
        // An end time of 0 shows no countdown.
        call("setChatExpireTime", "{data:{sessionEndTimeStamp:0}}");
        assertFalse(texts().toString().contains("会话剩余时间"));
        // One hour ahead: by the time it is shown a little under an hour is left, so the countdown
        // text starts with an hours digit of 0.
        call("setChatExpireTime", "{data:{sessionEndTimeStamp:" + (System.currentTimeMillis() + 3600000) + "}}");
        assertTrue(texts().get(1), texts().get(1).startsWith("会话剩余时间 0"));
        assertTrue(texts().contains("发送"));
        // A past end time removes the countdown and the send button, and shows a mask. Tapping the
        // mask asks the host for a new C2C session, with `isGroup` 0.
        call("setChatExpireTime", "{data:{sessionEndTimeStamp:1600000000000}}");
        assertFalse(texts().toString().contains("会话剩余时间"));
        assertFalse(texts().contains("发送"));
        tap("本次会话已结束，点击发起新会话");
        Map<String, Object> start = event("EventType_StartChatSession");
        assertEquals(doc, start.get("doctorId"));
        assertEquals(pat, start.get("userId"));
        assertEquals(0, start.get("isGroup"));
    }

    @Test
    public void doctorToDoctorChatsHaveNoTimeLimitAndAPharmacistGetsItsRemark() {
        String ph = "sph" + seq;
        // The pharmacist logs in first so the account exists; the doctor then logs in and is the
        // current user.
        login(ph, "PHARMACIST");
        login(doc, "DOCTOR");
        open("{userId:'" + ph + "', userRole:'NORMAL'}");
        // Even with `userRole` NORMAL in the arguments, the peer gets the remark "专属药师", no expiry
        // time is asked for, and sending stays open.
        assertEquals("专属药师", ConversationManagerKit.getInstance().getChatUserRemark(ph));
        assertNull(event("EventType_GetChatSessionExpireTime"));
        assertTrue(texts().contains("发送"));
    }

    @Test
    public void showCommonAlertAnswersTheButtonTapped() {
        login(doc, "DOCTOR");
        open("{userId:'" + pat + "'}");
        // `showCommonAlert` answers nothing at once; the tapped button's answer arrives later in
        // `answers`, "cancel" or "ok".
        assertNull(call("showCommonAlert", "{msg:'确定离开吗？', showCancel:true}"));
        assertTrue(texts().containsAll(Arrays.asList("提示", "确定离开吗？", "取消", "确定")));
        tap("取消");
        assertEquals("cancel", answers.get(0).get("data"));
        // Without `showCancel`, the alert has only the confirm button.
        assertNull(call("showCommonAlert", "{msg:'已提交'}"));
        assertFalse(texts().contains("取消"));
        tap("确定");
        assertEquals("ok", answers.get(0).get("data"));
    }

    @Test
    public void resumeAndIncomingOrderMessagesAskForTheOrder() {
        login(doc, "DOCTOR");
        open("{userId:'" + pat + "'}");
        assertEquals(pat, event("EventType_DingDan").get("buyerUserId"));
        order("ORDER_PROCESSING", future, "TXT", pat);
        events.clear();
        // An order-change message for another order id makes the screen fire `EventType_JieZhen`
        // instead of re-fetching the order.
        IMServer.sendAs("admin", custom("{templateType:'NETHIS_ORDER_STATUS_CHANGE', dataId:'o-other'}"), doc, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotNull(event("EventType_JieZhen"));
        assertNull(event("EventType_DingDan"));
        // A null `dataId` fires no order fetch.
        IMServer.sendAs("admin", custom("{templateType:'NETHIS_ORDER_STATUS_CHANGE', dataId:null}"), doc, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(event("EventType_DingDan"));
        // Only a `dataId` equal to the current order's id, "o-" plus `seq`, fires
        // `EventType_DingDan` again.
        IMServer.sendAs("admin", custom("{templateType:'NETHIS_ORDER_STATUS_CHANGE', dataId:'o-" + seq + "'}"), doc, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(doc, event("EventType_DingDan").get("doctorId"));
        // A session-expiry message makes the screen ask for the expiry time again.
        IMServer.sendAs("admin", custom("{templateType:'NETHIS_TEMP_SESSION_EXP'}"), doc, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotNull(event("EventType_GetChatSessionExpireTime"));
    }

    @Test
    public void aChatScreenWithoutItsChatInfoResumesAndLeavesTheChatCallsAlone() {
        login(doc, "DOCTOR");
        // The screen is started from a bare intent, with no chat info in its extras.
        chat = show(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class));
        // `setChatExpireTime` still answers 0, and an expiry message fires no request for the
        // expiry time.
        assertEquals(0, call("setChatExpireTime", "{data:{sessionEndTimeStamp:0}}").get("code"));
        IMServer.sendAs("admin", custom("{templateType:'NETHIS_TEMP_SESSION_EXP'}"), doc, null);
        settle(600);
        assertNull(event("EventType_GetChatSessionExpireTime"));
    }

    @Test
    public void aPictureThatFailsToLoadSaysSoInThePreview() {
        login(doc, "DOCTOR");
        open("{userId:'" + pat + "'}");   // the chat registers the app's loader
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GPreviewActivity.class)
                .putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList("file:///nowhere/x.png")));
        View preview = show(GPreviewActivity.class, intent).get().getWindow().getDecorView();
        // The loader works on background threads, so the test keeps settling until the failure
        // text appears. The assertion that follows prints every text found if it never does.
        settleUntil(() -> PluginHost.texts(preview).contains("图片加载失败"));
        assertTrue(PluginHost.texts(preview).toString(), PluginHost.texts(preview).contains("图片加载失败"));
    }

    @Test
    public void groupOrderButtonsGoToManagersAndTheAssistant() {
        String ast = "sast" + seq;
        String doc2 = "sdoc2-" + seq;
        Map<String, Integer> members = new LinkedHashMap<>();
        members.put(pat, 200);
        members.put(ast, 200);
        members.put(doc2, 200);
        String groupId = group(doc, members, ast);
        // The same group is opened once each as `doc2`, `ast` and `doc`, all logged in with the
        // DOCTOR role. Only `doc2`, who is neither the owner nor the `Assist_Account`, sees no
        // order buttons.
        for (String user : new String[]{doc2, ast, doc}) {
            login(user, "DOCTOR");
            open("{userId:'" + groupId + "'}");
            order("ORDER_PROCESSING", future, "GROUP", groupId);
            assertEquals(user, !user.equals(doc2), texts().contains("用药建议"));
            // The screens are closed before the next user logs in.
            close();
        }
    }
}
