/*
 * Drives the guestbook screen end to end through the plug-in's JS calls. Each test logs in as a
 * patient, doctor or pharmacist and opens the guestbook. It then feeds the screen pages or orders
 * as JS would, taps views by their texts, and checks the screen's texts and the global events it
 * fired. afterStep starts whatever screen a step's intent names, so a tap that opens another
 * screen lands on it, and top() then finds that screen. The static counter gives each test its own
 * pair of account ids.
 */
package com.galbevex.cqptimchatplugin.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galbevex.cqptimchatplugin.ImScreenTestBase;
import com.galbevex.cqptimchatplugin.helper.GuestbookLayoutHelper;
import com.galbevex.host.PluginHost;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The guestbook as the host joins it: TIMChatModule with its WXSDKInstance on an Activity, a
 * JSCallback that records, the global events recorded, and each screen a call or tap asks for started
 * from its intent. JS answers the guestbook's queries with setLeaveMessageList.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestbookTest extends ImScreenTestBase {
    /**
     * Static, so it keeps counting from test to test; JUnit makes a new instance for each test,
     * and an instance field would start at zero every time.
     */
    private static int seq;
    private String doc;
    private String pat;

    @Before
    public void setUp() {
        start("{appId:1400000001, fileurl:'https://files.test/'}");
        // The first test gets gdoc1 and gpat1, the next gdoc2 and gpat2, so each test's ids differ
        // from those of the tests before it.
        seq++;
        doc = "gdoc" + seq;
        pat = "gpat" + seq;
        // The nicknames are what the screens show: the patient's guestbook has 王医生 as its title.
        IMServer.importAccount(doc, "王医生");
        IMServer.importAccount(pat, "李患者");
    }

    /** Lets the work run, and starts the screen it asked for as Android would (the picker is another app's). */
    @Override
    protected void afterStep() {
        settle(100);
        Intent intent = started();
        // An intent with no component, such as the picker's ACTION_GET_CONTENT, is left unstarted
        // so a test can answer it through the shadow itself.
        if (intent != null && intent.getComponent() != null) {
            try {
                // asSubclass throws ClassCastException for a class that is not an Activity, so
                // only screens are shown.
                show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            } catch (ClassNotFoundException e) {
                // A named class that cannot be loaded fails the test instead of being skipped.
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in as user with role and opens the guestbook with the given fields. */
    private Map<String, Object> open(String user, String role, String fields) {
        // Logging out first lets one test switch users, as the doctor test does when it goes on as
        // a pharmacist.
        logout();
        call("userLogin", "{userId:'" + user + "', userSig:'sig', userRole:'" + role + "'}");
        return call("openGuestbook", fields);
    }

    private Map<String, Object> openAsPatient() {
        // As patient, the chat partner and the doctor are the same account; the drug fields come
        // back on screen as 布洛芬缓释胶囊 with ¥18.00/盒.
        return open(pat, "NORMAL", "{toUserId:'" + doc + "', toUserName:'王医生', doctorId:'" + doc + "', serviceType:'NETHIS',"
                + " drug:{drugName:'布洛芬缓释胶囊', price:'18.00', packageUnit:'盒'}}");
    }

    private Map<String, Object> openAsDoctor(String serviceType) {
        // As doctor, the partner is the patient and doctorId is the user logged in.
        return open(doc, "DOCTOR", "{toUserId:'" + pat + "', toUserName:'李患者', doctorId:'" + doc + "', serviceType:'" + serviceType + "'}");
    }

    /**
     * Walks from the newest screen down to index 1, skipping those finishing; index 0 is returned
     * when no screen above it is live, e.g. with a finishing guestbook at index 1.
     */
    private Activity top() {
        for (int i = screens.size() - 1; i > 0; i--) {
            if (!screens.get(i).get().isFinishing()) {
                return screens.get(i).get();
            }
        }
        return screens.get(0).get();
    }

    private GuestbookActivity guestbook() {
        // reduce((a, b) -> b) keeps the last match, the newest guestbook; with none, Optional.get
        // throws NoSuchElementException.
        return (GuestbookActivity) screens.stream().filter(s -> s.get() instanceof GuestbookActivity).reduce((a, b) -> b).get().get();
    }

    private List<String> texts() {
        // PluginHost.texts lists visible texts in tree order, a hint as (hint) and typed input as
        // [text], which is why the empty input shows as (留言).
        return PluginHost.texts(top().getWindow().getDecorView());
    }

    private void tap(String text) {
        tap(top().getWindow().getDecorView(), text, showing(text));
    }

    /** One page of leave messages, newest first as JS sends them: {msgType, msgJson, fromUserId} each. */
    private void page(int currentPage, int maxPage, String... msgs) {
        // msgs is read in triples; a length that is not a multiple of three throws
        // ArrayIndexOutOfBoundsException on msgs[i + 1] or msgs[i + 2].
        JSONArray list = new JSONArray();
        for (int i = 0; i < msgs.length; i += 3) {
            // Ids come from the index (m0, m3, m6), so they are unique within a page but repeat
            // from page to page.
            list.add(new JSONObject().fluentPut("msgType", msgs[i]).fluentPut("msgJson", msgs[i + 1]).fluentPut("fromUserId", msgs[i + 2])
                    .fluentPut("id", "m" + i).fluentPut("sendTime", "2024-05-03 09:30:00").fluentPut("fromUserHeadUrl", ""));
        }
        // The list sits under data beside its page numbers, the shape setLeaveMessageList reads.
        call("setLeaveMessageList", new JSONObject().fluentPut("data", new JSONObject().fluentPut("currentPage", currentPage)
                .fluentPut("maxPage", maxPage).fluentPut("dataList", list)).toJSONString());
    }

    private void assertBefore(String older, String newer) {
        List<String> shown = texts();
        // A missing newer text gives indexOf -1, so the check fails then as well; the message
        // prints the whole list.
        assertTrue(shown.toString(), shown.contains(older) && shown.indexOf(older) < shown.indexOf(newer));
    }

    @Test
    public void openGuestbookShowsTheScreenAndAsksForTheFirstPage() {
        assertEquals(0, openAsPatient().get("code"));
        List<String> shown = texts();
        // The title is the first visible text.
        assertEquals("王医生", shown.get(0));
        assertTrue(shown.containsAll(Arrays.asList("(留言)", "布洛芬缓释胶囊", "¥18.00/盒")));
        tap("+");
        assertTrue(texts().containsAll(Arrays.asList("上传档案", "投诉")));
        // Opening asks JS for page 1 at once, from the patient to the doctor, in the opened
        // service type.
        Map<String, Object> query = event("EventType_QueryLeaveMsg");
        assertEquals(Arrays.asList(doc, pat, 1, "NETHIS"), Arrays.asList(query.get("toUserId"), query.get("fromUserId"), query.get("pageNo"), query.get("serviceType")));
        // Opening also asks for the doctor's services, keyed by doctorId.
        assertEquals(doc, event("EventType_YiShengFuWu").get("doctorId"));
        // Without toUserId the call answers with an error message, and without toUserName it still
        // fails with code -1.
        assertEquals("userId不能为空", call("openGuestbook", "{toUserName:'王医生'}").get("msg"));
        assertEquals(-1, call("openGuestbook", "{toUserId:'" + doc + "'}").get("code"));
    }

    @Test
    public void pagesReplaceOrGoBeforeAndPullingAsksForTheNext() {
        openAsPatient();
        // JS sends newest first, so on screen the order turns round: 旧留言 sits above 新留言.
        page(1, 3, "LEAVE_MSG_TYPE_TXT", "新留言", doc, "LEAVE_MSG_TYPE_IMG", "leave/a.png", pat, "LEAVE_MSG_TYPE_TXT", "旧留言", pat);
        assertBefore("旧留言", "新留言");
        // Cleared so the check below sees only the event the pull fires.
        events.clear();
        guestbook().mChatLayout.loadMessages();   // the list's pull for older messages
        // The pull asks for the page after the current one: 1 + 1 = 2.
        assertEquals(2, event("EventType_QueryLeaveMsg").get("pageNo"));
        page(2, 3, "LEAVE_MSG_TYPE_TXT", "更早的留言", pat);
        // A later page holds older messages and goes above the ones already shown.
        assertBefore("更早的留言", "旧留言");
        page(3, 3, "LEAVE_MSG_TYPE_TXT", "最早的留言", pat);
        events.clear();
        guestbook().mChatLayout.loadMessages();
        // With currentPage 3 equal to maxPage 3, a pull asks for nothing.
        assertNull("no page past maxPage is asked for", event("EventType_QueryLeaveMsg"));
        // A page 1 replaces the whole list instead of going before it, as a refresh does.
        page(1, 3, "LEAVE_MSG_TYPE_TXT", "刷新后的留言", doc);
        assertFalse(texts().contains("旧留言"));
        assertTrue(texts().contains("刷新后的留言"));
    }

    @Test
    public void sendingFiresAddLeaveMsgWithItsFields() throws Exception {
        openAsPatient();
        guestbook().mChatLayout.getInputLayout().getInputText().setText("吃了两天，好多了");
        tap("发送");
        Map<String, Object> sent = event("EventType_addLeaveMsg");
        // The text send carries the content as typed, the ids of both sides and the service type.
        assertEquals(Arrays.asList("吃了两天，好多了", "LEAVE_MSG_TYPE_TXT", doc, pat, doc, "NETHIS"), Arrays.asList(sent.get("content"),
                sent.get("msgType"), sent.get("toUserId"), sent.get("fromUserId"), sent.get("doctorId"), sent.get("serviceType")));
        // The drug button sends the opened drug as a card of its own type, its JSON holding the
        // drug name.
        tap("发送药品");
        assertEquals("ONLINE_MEDICINE_DRAGINFO", event("EventType_addLeaveMsg").get("msgType"));
        assertTrue(event("EventType_addLeaveMsg").get("content").toString().contains("布洛芬缓释胶囊"));
        tap("+");
        tap("图片");
        // The picked file must exist, so it is made here; createNewFile returns false if it is
        // already there, which fails the test.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rash.png");
        assertTrue(image.createNewFile());
        // The picker is another app's, so afterStep did not start it; the request is taken from
        // the shadow instead.
        ShadowActivity.IntentForResult asked = shadowOf(guestbook()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        // A file Uri is what a user's pick returns; the image message's content is that Uri as
        // text.
        shadowOf(guestbook()).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        settle(100);
        assertEquals("LEAVE_MSG_TYPE_IMG", event("EventType_addLeaveMsg").get("msgType"));
        assertEquals("file://" + image.getPath(), event("EventType_addLeaveMsg").get("content"));
    }

    @Test
    public void notFinishedOrderCountShowsTheBannerThatOpensTheConversations() {
        openAsPatient();
        // Opening as patient asks for this buyer's unfinished orders.
        assertEquals(pat, event("EventType_NotFinishDingDan").get("buyerUserId"));
        call("setPatientNotFinishOrderCount", "{data:{count:3}}");
        // The banner's text holds the count: 3 gives 你有3个咨询订单正在进行中....
        tap("你有3个咨询订单正在进行中...");
        assertTrue(event("EventType_ChaKanHuiHua") != null);
        // A count of 0 hides the banner.
        call("setPatientNotFinishOrderCount", "{data:{count:0}}");
        assertFalse(texts().contains("你有3个咨询订单正在进行中..."));
    }

    @Test
    public void doctorServiceResetsTheButtonsAndCloseGuestbookFinishes() {
        openAsPatient();
        // Each service becomes a button named by serviceTypeName; a tap fires ZiXunFuWu with its
        // serviceType as buttonType.
        call("setDoctorService", "{serviceList:[{serviceType:'TXT', serviceTypeName:'图文问诊'}, {serviceType:'VIDEO', serviceTypeName:'视频问诊'}]}");
        tap("视频问诊");
        assertEquals(Arrays.asList("VIDEO", doc), Arrays.asList(event("EventType_ZiXunFuWu").get("buttonType"), event("EventType_ZiXunFuWu").get("doctorId")));
        // A new list replaces the buttons rather than adding to them, so VIDEO is gone.
        call("setDoctorService", "{serviceList:[{serviceType:'TXT', serviceTypeName:'图文问诊'}]}");
        assertFalse(texts().contains("视频问诊"));
        // closeGuestbook answers code 0 and finishes the screen.
        assertEquals(0, call("closeGuestbook", "{}").get("code"));
        assertTrue(guestbook().isFinishing());
    }

    @Test
    public void aNullServiceListAndARefreshKeepThePatientsActionsOnce() {
        openAsPatient();
        // A null list is accepted with code 0.
        assertEquals(0, call("setDoctorService", "{serviceList:null}").get("code"));
        // Refreshing the top buttons again must not add the patient's actions a second time, so 投诉
        // and 上传档案 each show once.
        new GuestbookLayoutHelper(guestbook()).refreshTopButton(guestbook().mChatLayout);
        tap("+");
        assertEquals(1, texts().stream().filter("投诉"::equals).count());
        assertEquals(1, texts().stream().filter("上传档案"::equals).count());
    }

    @Test
    public void guestbookCardsDrawAndAnswerTheirTaps() {
        openAsPatient();
        // The image-text card holds HTML and the URL card a title and links; the second link has
        // an empty linkDesc and still shows 康复训练.
        page(1, 1, "LEAVE_MSG_TYPE_IMGTXT", "<p>请<b>按时服药</b></p>", doc, "LEAVE_MSG_TYPE_URL", "{title:'术后随访资料', content:["
                + "{linkUrl:'https://h5.test/diet', linkName:'饮食', linkDesc:'饮食注意事项', resourceAccessType:'H5'},"
                + "{linkUrl:'https://h5.test/rehab', linkName:'康复训练', linkDesc:''}]}", doc);
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("术后随访资料", "饮食注意事项", "康复训练")));
        // The tags are dropped, so 请<b>按时服药</b> shows as 请按时服药; the check searches the joined
        // list.
        assertTrue(texts().toString(), texts().toString().contains("请按时服药"));
        tap("饮食注意事项");
        Map<String, Object> opened = event("EventType_DaKaiYeMian");
        // A link tap opens its page, passing its resourceAccessType and that it came from the
        // guestbook.
        assertEquals(Arrays.asList("https://h5.test/diet", "H5", "guestbook"), Arrays.asList(opened.get("url"), opened.get("resourceAccessType"), opened.get("openFrom")));
        // A new page 1 replaces the earlier cards; the drug request card shows its spec after 描述:.
        page(1, 1, "DRUG_SEARCH_ONLINE_REQUEST", "{templateType:'DRUG_SEARCH_ONLINE_REQUEST', dataId:'dr-1', spec:'家里老人用',"
                + " drug:{drugId:'d-1', drugName:'氯雷他定片', drugSpec:'10mg*6片', drugFactory:'康华制药'}}", pat);
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("氯雷他定片", "规格：10mg*6片", "描述:家里老人用")));
        tap("氯雷他定片");
        // Tapping the drug opens the request's details by its dataId.
        assertEquals(Arrays.asList("dr-1", "guestbook"), Arrays.asList(event("EventType_YuanWangDanXiangQing").get("dataId"), event("EventType_YuanWangDanXiangQing").get("openFrom")));
    }

    @Test
    public void complaintNeedsAReasonThenShowsItsFinishedState() {
        openAsPatient();
        tap("+");
        tap("投诉");
        // afterStep started the complaint screen from the intent the tap asked for.
        assertTrue(top() instanceof GroupReportActivity);
        // Submitting with no reason chosen leaves the form in place, with 提交 still showing.
        tap("提交");
        settle(1100);
        assertTrue(texts().contains("提交"));
        tap("回复不及时");
        tap("提交");
        settle(1100);
        // With a reason, the form gives way to exactly two texts: its title and the finished
        // button.
        assertEquals(Arrays.asList("投诉", "已提交，返回"), texts());
    }

    @Test
    public void leaveMessageCommandReloadsTheFirstPage() {
        openAsPatient();
        // Page 2 of 2 makes the current page 2, so the reload's page 1 is not the page after the
        // current one.
        page(2, 2, "LEAVE_MSG_TYPE_TXT", "旧留言", pat);
        events.clear();
        // The admin's custom message with this templateType, sent to the patient logged in, makes
        // the guestbook reload from the first page.
        IMServer.sendAs("admin", V2TIMManager.getMessageManager().createCustomMessage("{\"templateType\":\"CMD_NETHIS_LEAVE_MSG\"}".getBytes()), pat, null);
        settle(100);
        assertEquals(1, event("EventType_QueryLeaveMsg").get("pageNo"));
        // An empty first page with maxPage 0 must not stop the next command from asking for page 1
        // again.
        page(1, 0);   // no messages yet, then the first one
        events.clear();
        IMServer.sendAs("admin", V2TIMManager.getMessageManager().createCustomMessage("{\"templateType\":\"CMD_NETHIS_LEAVE_MSG\"}".getBytes()), pat, null);
        settle(100);
        assertEquals(1, event("EventType_QueryLeaveMsg").get("pageNo"));
    }

    @Test
    public void aGuestbookWithoutItsChatInfoOpensAndIsLeftAlone() {
        // Started from an intent without extras, so the guestbook has no chat info.
        show(GuestbookActivity.class, new Intent(RuntimeEnvironment.getApplication(), GuestbookActivity.class));
        // An order count sent to such a screen still answers code 0.
        assertEquals(0, call("setPatientNotFinishOrderCount", "{data:{count:3}}").get("code"));
    }

    @Test
    public void doctorButtonsFollowTheOpenChatsOrderAndPharmacistsGetTheirs() {
        List<String> treatment = Arrays.asList("写病历", "用药建议", "检查", "检验", "结束");
        // A doctor with no chat open has no order, so none of the treatment buttons show.
        openAsDoctor("NETHIS");
        assertFalse("no chat, no order", texts().contains("写病历"));
        call("closeGuestbook", "{}");
        call("openChat", "{userId:'" + pat + "', userRole:'NORMAL'}");
        // The order's groupId is the patient's id, the open chat's; a paid order that is not yet
        // processing shows 开始 instead of the treatment buttons.
        call("setPatientNethisOrder", "{data:{id:'o1', orderStatus:'ORDER_PAID', orderSvcExpTime:0, groupId:'" + pat + "'}}");
        call("openGuestbook", "{toUserId:'" + pat + "', toUserName:'李患者', doctorId:'" + doc + "'}");
        assertTrue(texts().contains("开始"));
        assertFalse(texts().contains("写病历"));
        call("closeGuestbook", "{}");
        // An hour from now in milliseconds, so the processing order's service time has not run out
        // and all five buttons show.
        long later = System.currentTimeMillis() + 3600000;
        call("setPatientNethisOrder", "{data:{id:'o1', orderStatus:'ORDER_PROCESSING', orderSvcExpTime:" + later + ", groupId:'" + pat + "'}}");
        call("openGuestbook", "{toUserId:'" + pat + "', toUserName:'李患者', doctorId:'" + doc + "'}");
        assertTrue(texts().containsAll(treatment));
        call("closeGuestbook", "{}");
        // an order of another chat clears the open chat's order id to ""
        call("setPatientNethisOrder", "{data:{id:'o2', orderStatus:'ORDER_PROCESSING', orderSvcExpTime:" + later + ", groupId:'other'}}");
        call("openGuestbook", "{toUserId:'" + pat + "', toUserName:'李患者', doctorId:'" + doc + "'}");
        // With the order id cleared, the treatment buttons are gone again.
        assertFalse(texts().toString(), texts().contains("写病历"));
        call("closeGuestbook", "{}");
        call("closeChat", "{}");
        // A pharmacist's guestbook, opened with no doctorId, gets the drug and shop actions and
        // the complaint, but no record upload.
        open(doc, "PHARMACIST", "{toUserId:'" + pat + "', toUserName:'李患者', serviceType:'DRUGSE'}");
        tap("+");
        assertTrue(texts().containsAll(Arrays.asList("药品", "店铺", "投诉")));
        assertFalse(texts().contains("上传档案"));
    }
}
