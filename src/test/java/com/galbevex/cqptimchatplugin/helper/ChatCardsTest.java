/*
 * Checks each custom card the chat can draw, as a doctor sees it. setUp logs the doctor in and
 * opens ChatActivity on a patient. card() sends the JSON from the patient through IMServer, so it
 * arrives and is drawn like any message. Tests then read the chat's visible texts, tap by text or
 * view id, and check the recorded events or started intents. Cards stay in the chat once drawn, so
 * later cards in one test share the screen with earlier ones. Relative image urls in cards come
 * out prefixed with FILES, the fileurl given to start.
 */
package com.galbevex.cqptimchatplugin.helper;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevex.cqptimchatplugin.ImScreenTestBase;
import com.galbevex.cqptimchatplugin.R;
import com.galbevex.cqptimchatplugin.chat.ChatActivity;
import com.galbevex.host.PluginHost;
import com.previewlibrary.GPreviewActivity;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.component.GroupApplyMemberActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The custom message cards as the chat draws them: TIMChatModule with its WXSDKInstance, a doctor
 * logged in and ChatActivity open on a patient's chat; each card arrives from the patient through the
 * IM store and ChatLayoutHelper.CustomMessageDraw draws it. Taps go to the views by their texts.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatCardsTest extends ImScreenTestBase {
    /**
     * The file URL of the test resources directory with its trailing slash; a card's card-a.png
     * comes out as FILES + card-a.png, so the preview loads real files.
     */
    private static final String FILES = "file://" + new File("src/test/resources/host").getAbsolutePath() + "/";
    /**
     * Static, so the ids keep counting from test to test.
     */
    private static int seq;
    private ActivityController<ChatActivity> chat;
    private String pat;

    @Before
    public void setUp() {
        seq++;
        String doc = "cdoc" + seq;
        pat = "cpat" + seq;
        IMServer.importAccount(doc, "王医生");
        IMServer.importAccount(pat, "李患者");
        // fileurl is the base the plug-in puts before a card's relative image urls.
        start("{appId:1400000001, fileurl:'" + FILES + "'}");
        call("userLogin", "{userId:'" + doc + "', userSig:'sig', userRole:'DOCTOR'}");
        // openChat asks for the chat screen; started() gives its intent and show builds it, so
        // chat is the screen every card draws in.
        call("openChat", "{userId:'" + pat + "'}");
        chat = show(ChatActivity.class, started());
    }

    /** A custom message from the patient to the doctor, drawn in the open chat. */
    private void card(String json) {
        // Sent from the patient to whoever is logged in, the doctor, with no group, so it lands in
        // the open one-to-one chat.
        IMServer.sendAs(pat, V2TIMManager.getMessageManager().createCustomMessage(json.getBytes()), V2TIMManager.getInstance().getLoginUser(), null);
        settle();
    }

    private List<String> texts() {
        return PluginHost.texts(chat.get().getWindow().getDecorView());
    }

    /** A user's tap on the view showing the text, or of that id. */
    private void tap(String text, int id) {
        // An id other than 0 picks the view by id and ignores the text, which may then be null; 0
        // picks by the text shown.
        tap(chat.get().getWindow().getDecorView(), text, v -> id != 0 ? v.getId() == id : showing(text).test(v));
    }

    @Test
    public void eachCardShowsItsFieldsAndItsTapFiresItsEvent() {
        // Cards pile up in one chat, and a tap goes to the first visible match in tree order, so a
        // tapped text must not appear on an earlier card; the reserve card taps its total instead
        // of 丁片, which the drug card above already shows.
        String[][] cards = {
                // payload, texts shown, text tapped, event type and a field of it
                {"{templateType:'NETHIS_ORDER_SVC_DETAIL', dataId:'o-1', txt:'{\"bussTitle\":\"图文问诊服务单\",\"bussContent\":{\"svcName\":\"图文问诊\",\"orderMoney\":\"30.00\",\"patientSaid\":\"咳嗽三天\",\"patientInfo\":{\"patientName\":\"张三\",\"patientSex\":\"2\",\"patientAge\":\"35\"}}}'}",
                        "图文问诊服务单|图文问诊￥30.00(已支付）|张三   女   35岁|咳嗽三天", "图文问诊服务单", "EventType_DaKaiYeMian", "url=/pages/patientIM/presc/detail?id=o-1&isopenchat=true"},
                {"{templateType:'NETHIS_ORDER_SVC_DIAG_DRUG', dataId:'o-2', txt:'{\"bussTitle\":\"处方用药建议\",\"bussContent\":{\"diagnosisName\":\"支气管炎\",\"amountSum\":\"45.80\",\"dtList\":[{\"drugName\":\"甲片\",\"drugPrice\":\"12.50\",\"drugNum\":\"2\",\"packageUnits\":\"盒\"}]}}'}",
                        "处方用药建议|支气管炎|甲片 ¥12.50 x2盒\r\n|合计：￥45.80", "处方用药建议", "EventType_DaKaiYeMian", "url=/pages/patientIM/presc/detail?id=o-2&isopenchat=true&type=drugRemind"},
                {"{templateType:'NETHIS_ORDER_SVC_BUY_DRUG', dataId:'b-1', txt:'{\"bussTitle\":\"购药待审核\",\"bussContent\":{\"amountSum\":\"25.00\",\"patientInfo\":{\"patientName\":\"张三\",\"patientSex\":\"1\",\"patientAge\":\"35\"},\"dtList\":[{\"drugName\":\"乙片\"}]}}'}",
                        "购药待审核|张三 男 35岁|合计：￥25.00|修改|确认", "确认", "EventType_OrderAudit", "operateType=confirm"},
                {"{templateType:'ONLINE_MEDICINE_DRAGINFO', id:'d-1', drugName:'丙胶囊', otcType:'rx', spec:'0.3g', packageUnit:'盒', factoryName:'康华'}",
                        "处方药|丙胶囊|规格：0.3g/盒|厂家：康华", "丙胶囊", "EventType_YaoPinXiangQing", "dragId=d-1"},
                {"{templateType:'ONLINE_MEDICINE_DRAGINFO', type:'order', dataId:'r-1', spec:'两盒', drug:{drugId:'d-2', drugName:'丁片', drugSpec:'10mg', drugFactory:'康华'}}",
                        "丁片|规格：10mg|厂家：康华|描述:两盒", "丁片", "EventType_YuanWangDanXiangQing", "dataId=r-1"},
                {"{templateType:'RECOMMEND_SHOP', id:'s-1', shopName:'康宁药房', address:'解放路', workTime:'8-22', telephone:'023-6'}",
                        "康宁药房|解放路|8-22|023-6", "康宁药房", "EventType_MenDianXiangQing", "shopId=s-1"},
                {"{templateType:'DRUG_SEARCH_ONLINE_REQUIRE', txt:'{\"id\":\"q-1\",\"userName\":\"赵六\",\"payable\":\"45.80\",\"dtl\":[{\"drugName\":\"甲片\",\"drugNum\":2},{\"drugName\":\"乙片\",\"drugNum\":1}]}'}",
                        "甲片/乙片|共3件商品，合计：￥45.80|赵六", "甲片/乙片", "EventType_YaoPinYuYue", "requireId=q-1"},
                {"{templateType:'DRUG_SEARCH_ONLINE_RESERVE', txt:'{\"id\":\"v-1\",\"payable\":\"9.90\",\"dtl\":[{\"drugName\":\"丁片\",\"drugNum\":1}]}'}",
                        "丁片|共1件商品，合计：￥9.90", "共1件商品，合计：￥9.90", "EventType_YaoPinYuYue", "reserveId=v-1"},
                {"{templateType:'NETHIS_UPLOAD_HEALTH_RECORD', txt:'请上传检查报告'}",
                        "请上传检查报告", "请上传检查报告", "EventType_ShangChuanDangAn", "patientId="},
                {"{templateType:'NETHIS_HEALTH_RECORD_SEND', dataId:'h-1', txt:'{\"bussContent\":{\"patientName\":\"李小梅\",\"patientAge\":\"35\",\"patientTall\":\"160\",\"patientSaid\":\"头痛\"}}', imageList:[{url:'card-a.png'}]}",
                        "李小梅|   35岁   160cm|主诉:头痛|共1张", "主诉:头痛", "EventType_DangAnXinXi", "id=h-1"},
                {"{templateType:'NETHIS_HEALTH_TIPS', txt:'流感高发', url:'/pages/news?id=1', btnTitle:'查看全文'}",
                        "流感高发|查看全文", "查看全文", "EventType_DaKaiYeMian", "url=/pages/news?id=1"},
        };
        for (String[] c : cards) {
            card(c[0]);
            // c[1] splits on | as a regex, hence the escape; each part must be one whole visible
            // text, e.g. 张三   女   35岁 with patientSex 2 shown as 女, and 共3件商品 from drugNum 2 + 1.
            assertTrue(c[1] + " in " + texts(), texts().containsAll(Arrays.asList(c[1].split("\\|"))));
            // Cleared so only the tap's events are matched.
            events.clear();
            tap(c[2], 0);
            // The limit 2 splits at the first = only, so
            // url=/pages/patientIM/presc/detail?id=o-1&isopenchat=true gives url and the path with
            // its own = intact.
            String[] field = c[4].split("=", 2);
            // String.valueOf compares any field as text; a missing field becomes "null" and so
            // never matches a real value.
            assertTrue(c[2] + " fired " + events, events.stream().anyMatch(e -> c[3].equals(e.get("type")) && field[1].equals(String.valueOf(e.get(field[0])))));
        }
    }

    @Test
    public void cardsWithoutTheirContentObjectsStillDraw() {
        // Cards whose txt lacks bussContent, or has it empty or null, must still draw their title;
        // the record card shows no title but keeps its 主诉: label.
        String[][] cards = {
                {"{templateType:'NETHIS_ORDER_SVC_DETAIL', dataId:'o-1', txt:'{\"bussTitle\":\"服务单甲\"}'}", "服务单甲"},
                {"{templateType:'NETHIS_ORDER_SVC_DETAIL', dataId:'o-2', txt:'{\"bussTitle\":\"服务单乙\",\"bussContent\":{}}'}", "服务单乙"},
                {"{templateType:'NETHIS_ORDER_SVC_DIAG_DRUG', dataId:'o-3', txt:'{\"bussTitle\":\"用药建议甲\"}'}", "用药建议甲"},
                {"{templateType:'NETHIS_ORDER_SVC_BUY_DRUG', dataId:'b-1', txt:'{\"bussTitle\":\"购药甲\",\"bussContent\":null}'}", "购药甲"},
                {"{templateType:'NETHIS_HEALTH_RECORD_SEND', dataId:'h-1', txt:'{\"bussTitle\":\"档案甲\"}'}", "主诉:"},
        };
        for (String[] c : cards) {
            card(c[0]);
            assertTrue(c[1] + " in " + texts(), texts().contains(c[1]));
        }
        // onDraw adds its view to this row through addView, so the drawn text can be read from the
        // row.
        FrameLayout row = new FrameLayout(chat.get());
        // With null as the message data, the controller draws its fallback text.
        CustomTemplateTIMUIController.onDraw(row::addView, null, chat.get(), pat);
        assertEquals("不支持的自定义消息", ((TextView) row.findViewById(R.id.tv_text)).getText().toString());
    }

    @Test
    public void genericCardWithoutUrlShowsNoButtonAndTakesNoTap() {
        // A generic card with no url draws no 查看详情 button.
        card("{templateType:'NETHIS_DOCTOR_NOTICE', txt:'医生已查看资料'}");
        assertFalse(texts().contains("查看详情"));
        events.clear();
        tap("医生已查看资料", 0);
        // A tap on its text records no event that has a type.
        assertTrue(events.toString(), events.stream().noneMatch(e -> e.containsKey("type")));
    }

    @Test
    public void groupInviteCardOpensTheApplyScreenWithTheGroup() {
        // The invite card shows its title, the group name and a join button; its face url is a
        // full file url here.
        card("{templateType:'NETHIS_GROUP_INVITE', title:'邀请你加入群聊', content:'会诊群', groupId:'@TGS#9', groupName:'会诊群', groupMemberFaceUrl:['" + FILES + "card-a.png']}");
        assertTrue(texts().containsAll(Arrays.asList("邀请你加入群聊", "会诊群", "加入群聊")));
        tap("邀请你加入群聊", 0);
        Intent intent = started();
        assertEquals(GroupApplyMemberActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped card hands the group on as a Bundle: its id, the patient as sender, and the
        // face urls unchanged.
        Bundle group = intent.getBundleExtra("groupInfo");
        assertEquals("@TGS#9", group.getString("groupId"));
        assertEquals(pat, group.getString("sender"));
        assertEquals(Arrays.asList(FILES + "card-a.png"), group.getStringArrayList("groupMemberFaceUrl"));
    }

    @Test
    public void cardPicturesOpenThePreviewThatShowsThemThroughTheAppsLoader() {
        card("{templateType:'NETHIS_HEALTH_RECORD_SEND', txt:'{\"bussContent\":{}}', imageList:[{url:'card-a.png'}, {url:'card-b.png'}]}");
        // Tapping the record card's picture opens the preview with the card's images, each
        // prefixed with FILES, in the card's order.
        tap(null, R.id.danganpic_iv);
        assertEquals(Arrays.asList(FILES + "card-a.png", FILES + "card-b.png"), started().getStringArrayListExtra("urls"));
        // The tips card lists them the other way round, and the intent keeps that order, so the
        // order comes from the card, not from a sort.
        card("{templateType:'NETHIS_HEALTH_TIPS', txt:'流感高发', imageList:[{url:'card-b.png'}, {url:'card-a.png'}]}");
        tap(null, R.id.iv_image);
        Intent intent = started();
        assertEquals(Arrays.asList(FILES + "card-b.png", FILES + "card-a.png"), intent.getStringArrayListExtra("urls"));
        // The preview is built from that intent directly, outside the chat's screens.
        GPreviewActivity preview = Robolectric.buildActivity(GPreviewActivity.class, intent).setup().get();
        // find returns the first visible ImageView in the tree.
        ImageView image = (ImageView) PluginHost.find(preview.getWindow().getDecorView(), v -> v instanceof ImageView);
        List<String> shown = Arrays.asList("1/2");   // both pages loaded: no page still says 加载中…
        // settleUntil repeats until the image has a drawable and the page counter is the only
        // text.
        settleUntil(() -> image.getDrawable() != null && shown.equals(PluginHost.texts(preview.getWindow().getDecorView())));
        assertNotNull(image.getDrawable());
        // The checks repeat the wait's condition, so a failure names which part was not met.
        assertEquals(shown, PluginHost.texts(preview.getWindow().getDecorView()));
    }
}
