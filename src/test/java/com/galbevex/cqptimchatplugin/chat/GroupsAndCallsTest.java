/*
 * Drives group creation, invitations, group info, @ mentions and audio and video calls the way the
 * host starts them. `setUp` imports two doctors, creates a group owned by `docA` with `docB` as
 * its one member and empty patient and assistant fields, and grants the camera, audio and storage
 * permissions and the overlay setting. Each step that starts a screen is followed by `next`, which
 * checks that the intent names the expected class and then shows that screen. `login` closes the
 * previous user's screens before logging in the next user as a doctor. `tap` also matches icons by
 * their content description.
 */
package com.galbevex.cqptimchatplugin.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galbevex.cqptimchatplugin.ImScreenTestBase;
import com.galbevex.cqptimchatplugin.R;
import com.galbevex.host.PluginHost;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.liteav.CallScreen;
import com.tencent.liteav.service.TRTCVideoWindowConfig;
import com.tencent.liteav.trtcaudiocalldemo.ui.TRTCAudioCallActivity;
import com.tencent.liteav.trtcvideocalldemo.ui.TRTCVideoCallActivity;
import com.tencent.qcloud.tim.uikit.component.GroupApplyMemberActivity;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfoActivity;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Groups, invitations and calls as the host joins them: TIMChatModule with its WXSDKInstance on an
 * Activity, a JSCallback that records, and each screen started from the intent it sends. Each test has
 * its own users, since the IM stand-in's server lives as long as the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsAndCallsTest extends ImScreenTestBase {
    private static int seq;
    private String docA;
    private String docB;
    private String group;

    @Before
    public void setUp() {
        start("{appId:1400000001}");
        seq++;
        docA = "gdoca" + seq;
        docB = "gdocb" + seq;
        group = "@TGS#g" + seq;
        IMServer.importAccount(docA, "王医生");
        IMServer.importAccount(docB, "李医生");
        // Both custom fields are present but empty, so the group has no patient or assistant.
        IMServer.createGroup(group, "会诊群", docA, Collections.singletonMap(docB, 200), Map.of("Patient_Account", "", "Assist_Account", ""));
        // These permissions are granted up front because every test needs them. Only the
        // permission test denies them, one at a time.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Logs in as another user, once the screens of the one before are closed. */
    private void login(String userId) {
        // Screens opened as the user before are closed first, so `front` and `started` only see
        // this user's screens.
        closeScreens();
        login(userId, "DOCTOR");
    }

    /** The screen the last step started, as the host starts it. */
    private <T extends Activity> T next(Class<T> cls) {
        Intent intent = started();
        // This fails with the screen's name when the last step started nothing, and the next line
        // fails when it started a different screen.
        assertNotNull(cls.getSimpleName() + " was not started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return show(cls, intent).get();
    }

    /** A user's tap on what shows the text (or an icon labelled so), in the open dialog else the screen. */
    private void tap(Activity screen, String text) {
        // A null content description counts as "" so the extra match cannot throw. `contentEquals`
        // compares the text with any `CharSequence`.
        tap(front(screen), text, showing(text).or(v -> text.contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription())));
    }

    private static List<String> texts(Activity screen) {
        return PluginHost.texts(screen.getWindow().getDecorView());
    }

    private ChatActivity openGroupChat() {
        assertEquals(0, call("openChat", "{userId:'" + group + "'}").get("code"));
        return next(ChatActivity.class);
    }

    private List<V2TIMMessage> history(String peer, String groupId) {
        // This reads the newest 20 messages, newest first, as the `get(0)` calls below rely on.
        return history(peer, groupId, 20);
    }

    @Test
    public void createGroupInvitesThePickedDoctorsAndOpensTheGroupChat() {
        login(docA);
        call("openCreateGroup", "{}");
        Activity create = next(com.tencent.qcloud.tim.uikit.modules.group.info.GroupCreateActivity.class);
        // Opening the creator asks the host for the expert team list, and that is the last event
        // recorded.
        assertEquals("EventType_ExpertTeamDoctor", events.get(events.size() - 1).get("type"));
        assertEquals(0, call("setExpertTeamDoctorList", "{data:{'心内科专家团':[{doctorId:'" + docB + "', doctorName:'李医生', teamName:'心内科专家团',"
                + " hospitalName:'市一院', deptName:'心内科'}, {doctorId:'nobody', doctorName:'赵医生', teamName:'心内科专家团', isAss:true}]}}").get("code"));
        // The list is grouped by team name. Hospital and department are joined with a space, and
        // an entry with `isAss` true shows the label "助理".
        assertTrue(texts(create).containsAll(List.of("心内科专家团", "李医生", "市一院 心内科", "赵医生", "助理")));
        tap(create, "李医生");
        tap(create, "确定");

        ChatActivity chat = next(ChatActivity.class);
        String groupId = chat.mChatInfo.getId();
        // The new group's name joins the creator's name and the picked doctor's name with "、".
        // Only the creator is a member; the picked doctor is invited through a custom card in
        // their C2C chat.
        assertEquals("王医生、李医生", IMServer.groups.get(groupId).info.getGroupName());
        assertEquals(Collections.singleton(docA), IMServer.groups.get(groupId).members.keySet());
        String card = new String(history(docB, null).get(0).getCustomElem().getData());
        assertTrue(card, card.contains("NETHIS_GROUP_INVITE") && card.contains(groupId) && card.contains("邀请你加入王医生、李医生群"));
        assertTrue(create.isFinishing());
    }

    @Test
    public void theInvitationJoinsTheGroupOnceAndNamesTheJoinErrors() {
        Bundle invitation = new Bundle();
        invitation.putString("title", "邀请你加入会诊群群");
        invitation.putString("groupId", group);
        invitation.putString("groupName", "会诊群");
        invitation.putString("sender", docA);
        login(docA);
        GroupApplyMemberActivity.startGroupApplyMemberActivity(RuntimeEnvironment.getApplication(), invitation, null);
        Activity sent = next(GroupApplyMemberActivity.class);
        // The sender who opens their own invitation sees only that it was sent and the group's
        // name.
        assertEquals(List.of("该群聊邀请已发送", "会诊群"), texts(sent));

        String docC = "gdocc" + seq;
        login(docC);
        GroupApplyMemberActivity.startGroupApplyMemberActivity(RuntimeEnvironment.getApplication(), invitation, null);
        Activity apply = next(GroupApplyMemberActivity.class);
        tap(apply, "加入群聊");
        // `docC` was never imported, yet joining makes them a member, shows the success toast,
        // opens the group chat and finishes the invitation.
        assertTrue(IMServer.groups.get(group).members.containsKey(docC));
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
        assertEquals(group, next(ChatActivity.class).mChatInfo.getId());
        assertTrue(apply.isFinishing());

        GroupApplyMemberActivity.startGroupApplyMemberActivity(RuntimeEnvironment.getApplication(), invitation, null);
        tap(next(GroupApplyMemberActivity.class), "加入群聊");
        // Joining again is refused with the already-joined text, and an unknown group id gets the
        // group-does-not-exist text.
        assertEquals("加入失败,您已加入过该群", ShadowToast.getTextOfLatestToast());
        invitation.putString("groupId", "@TGS#gone");
        GroupApplyMemberActivity.startGroupApplyMemberActivity(RuntimeEnvironment.getApplication(), invitation, null);
        tap(next(GroupApplyMemberActivity.class), "加入群聊");
        assertEquals("加入失败,该群不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupInfoRenamesTheGroupAndKeepsTheUsersRemark() {
        login(docB);
        ChatActivity chat = openGroupChat();
        tap(chat, "更多");
        GroupInfoActivity info = next(GroupInfoActivity.class);
        // The info screen shows the group name, "未设置" for the remark not yet set, and the member
        // count with the names.
        assertTrue(texts(info).containsAll(List.of("会诊群", "未设置", "2人：王医生、李医生")));

        tap(info, "群聊名称");
        Activity edit = next(com.tencent.qcloud.tim.uikit.component.EditGroupInfoActivity.class);
        ((TextView) edit.findViewById(R.id.edit_content_et)).setText("心内科会诊群");
        tap(edit, "保存");
        // A rename reaches the store, the info screen, the chat's title bar and a tip message in
        // the chat.
        assertEquals("心内科会诊群", IMServer.groups.get(group).info.getGroupName());
        assertTrue(texts(info).contains("心内科会诊群"));
        ChatLayout layout = chat.findViewById(R.id.chat_layout);
        assertEquals("心内科会诊群", layout.getTitleBar().getMiddleTitle().getText().toString());
        assertTrue(texts(chat).contains("群名称已修改为“心内科会诊群”"));

        tap(info, "我的群备注");
        edit = next(com.tencent.qcloud.tim.uikit.component.EditGroupInfoActivity.class);
        ((TextView) edit.findViewById(R.id.edit_content_et)).setText("张某会诊");
        tap(edit, "保存");
        // The remark is kept per user by `ConversationManagerKit`, not as a group field.
        assertEquals("张某会诊", ConversationManagerKit.getInstance().getGroupMark(group));
        assertTrue(texts(info).contains("张某会诊"));
    }

    @Test
    public void leavingTheGroupIsRefusedWhileTheOrderIsPaidOrInProgress() {
        login(docB);
        ChatActivity chat = openGroupChat();
        // The info screen is opened again for each status. PAID and PROCESSING refuse the leave
        // and keep `docB` as a member. FINISHED lets `docB` leave, and that finishes the chat.
        for (String status : new String[]{"ORDER_PAID", "ORDER_PROCESSING", "ORDER_FINISHED"}) {
            call("setPatientNethisOrder", "{data:{id:'o', orderStatus:'" + status + "', orderSvcExpTime:0, serviceMethod:'GROUP', groupId:'" + group + "'}}");
            tap(chat, "更多");
            GroupInfoActivity info = next(GroupInfoActivity.class);
            tap(info, "退出群聊");
            boolean refused = !status.equals("ORDER_FINISHED");
            assertEquals(status, refused, IMServer.groups.get(group).members.containsKey(docB));
            assertEquals(refused ? "问诊订单未结束，暂不能退出群聊" : "已退出群聊", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(chat.isFinishing());
    }

    @Test
    public void anAtPicksAMemberAndFillsTheAtLineOfTheOneAted() {
        login(docB);
        ChatActivity chat = openGroupChat();
        ChatLayout layout = chat.findViewById(R.id.chat_layout);
        // Typing a lone "@" in a group chat starts the member picker.
        layout.getInputLayout().getInputText().setText("@");
        settle();
        // The request intent is read before `next` takes it, because `receiveResult` needs the
        // very intent the chat started in order to deliver the picker's result.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity select = next(com.tencent.qcloud.tim.uikit.modules.group.info.StartGroupMemberSelectActivity.class);
        // The picker lists the other members only; the current user, `docB`, is left out.
        assertEquals(List.of("选择提醒的人", "王医生"), texts(select));
        tap(select, "王医生");
        shadowOf(chat).receiveResult(asked, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The picked name goes in with a trailing space, and the sent message's @ list holds that
        // member's id.
        assertEquals("@王医生 ", layout.getInputLayout().getInputText().getText().toString());
        tap(chat, "发送");
        assertEquals(List.of(docA), history(null, group).get(0).getGroupAtUserList());

        login(docA);
        TextView atLine = ((ChatLayout) openGroupChat().findViewById(R.id.chat_layout)).getAtInfoLayout();
        // When the @-ed user opens the group, the @ line is visible with "[有人@我]".
        assertEquals(View.VISIBLE, atLine.getVisibility());
        assertEquals("[有人@我]", atLine.getText().toString());
    }

    @Test
    public void aVideoCallEntersTheRoomAndTheDoctorsEndHangsItUp() {
        login(docA);
        ChatActivity chat = openGroupChat();
        call("setPatientNethisOrder", "{data:{id:'o', orderStatus:'ORDER_PROCESSING', orderSvcExpTime:0, serviceMethod:'GROUP', groupId:'" + group + "'}}");
        assertEquals(0, call("videoCall", "{userId:'" + docB + "', userName:'李医生', userRole:'DOCTOR'}").get("code"));
        TRTCVideoCallActivity call = next(TRTCVideoCallActivity.class);
        // The call screen becomes the current context of the video window config.
        assertEquals(call, TRTCVideoWindowConfig.getInstance().currentContext);
        // The invitation for `docB` gives the SDK app id at [0] and the room id at [1]. A second
        // `TRTCCloud` uses them to enter the room as `docB` and start a preview, so the call
        // screen shows both sides and "通话中".
        int[] room = CallScreen.invitation(docB);
        TRTCCloud peer = new TRTCCloud(call);
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = room[0];
        params.roomId = room[1];
        params.userId = docB;
        params.userSig = "sig";
        peer.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        peer.startLocalPreview(true, new TXCloudVideoView(call));
        settle();
        assertTrue(texts(call).containsAll(List.of("我", "李医生", "通话中")));

        // Ending the order from the chat also finishes the open call, and `EventType_JieShu` is
        // the last event recorded.
        tap(chat, "结束");
        tap(chat, "确定");
        assertTrue(call.isFinishing());
        assertEquals("EventType_JieShu", events.get(events.size() - 1).get("type"));
        peer.exitRoom();
    }

    @Test
    public void aGroupsVoiceCallPicksTheMembersFirst() {
        login(docA);
        ChatActivity chat = openGroupChat();
        tap(chat, "+");
        tap(chat, "语音通话");
        Activity select = next(com.tencent.liteav.SelectContactActivity.class);
        tap(select, "开始通话");
        // With nobody picked, "开始通话" keeps the picker open.
        assertFalse(select.isFinishing());
        tap(select, "李医生");
        tap(select, "开始通话");
        TRTCAudioCallActivity call = next(TRTCAudioCallActivity.class);
        assertEquals(List.of("语音通话", "我", "正在等待 李医生 接听…", "挂断"), texts(call));
        assertNotNull(CallScreen.invitation(docB));
        tap(call, "挂断");
        assertTrue(call.isFinishing());
        // Hanging up withdraws the invitation, so none is left for `docB`.
        assertEquals(null, CallScreen.invitation(docB));
    }

    @Test
    public void callsAnswerMinusOneWithoutAFieldOrAPermission() {
        login(docA);
        // Each required field is checked by name, and the missing one is named in `msg`.
        assertEquals("userId不能为空", call("videoCall", "{userName:'李医生', userRole:'DOCTOR'}").get("msg"));
        assertEquals("userName不能为空", call("voiceCall", "{userId:'" + docB + "', userRole:'DOCTOR'}").get("msg"));
        assertEquals("userRole不能为空", call("videoCall", "{userId:'" + docB + "', userName:'李医生'}").get("msg"));
        String args = "{userId:'" + docB + "', userName:'李医生', userRole:'DOCTOR'}";
        // Without the camera permission, the video call fails with -1, but the voice call still
        // answers 0. Denying the audio permission as well makes the voice call fail with the
        // permission message.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        assertEquals(-1, call("videoCall", args).get("code"));
        assertEquals(0, call("voiceCall", args).get("code"));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("请开启摄像头和录音权限", call("voiceCall", args).get("msg"));
    }
}
