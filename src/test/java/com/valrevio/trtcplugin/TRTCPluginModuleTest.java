/*
 * Robolectric tests that drive TRTCPluginModule the way a host page would. Each module call gets
 * this test's answer method as its callback, which records the result maps, and the instance's
 * global event listener records every event as its name followed by its params. setUp clears the
 * process-wide config and call singletons, grants permissions and the overlay, and builds a
 * resumed page that carries the module's WXSDKInstance. Helpers then add a second device as the
 * other party, enter a room and build the call screen from the intent it started, or move that
 * call into the floating window; tearDown takes every device out of its room. The tests check each
 * job first, then the rules the jobs rest on.
 */
package com.valrevio.trtcplugin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.tencent.liteav.service.TRTCAudioWindowConfig;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.valrevio.trtcplugin.ents.TRTCVideoWindowConfig;
import com.valrevio.trtcplugin.service.FloatVideoWindowService;
import com.valrevio.trtcplugin.trtc.TRTCVideoCallActivity;
import com.valrevio.trtcplugin.utils.TRTCVideoUtil;
import com.valrevio.trtcplugin.widget.TRTCCallViewDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TRTCPluginModule as the host joins it: a module on a page's WXSDKInstance, callbacks and events recorded. */
@RunWith(RobolectricTestRunner.class)
public class TRTCPluginModuleTest {

    /**
     * Plain resumed activity behind the WXSDKInstance; also the Context for the peer devices, the
     * shared preferences and the dialogs built directly.
     */
    private Activity page;
    private TRTCPluginModule module;
    /**
     * Every callback result, oldest first; lastAnswer reads the newest, so an assertion checks the
     * call made just before it.
     */
    private final List<Map<String, Object>> answers = new ArrayList<>();
    /**
     * Each entry is the event name joined to its params map's toString, e.g.
     * "onClickChuFangButton{type=kaifang}"; tests compare the whole list, so any extra or
     * reordered event fails them.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Devices made by peer; tearDown calls exitRoom on each one still listed.
     */
    private final List<TRTCCloud> peers = new ArrayList<>();
    /**
     * Set by enter; startFloat and the lifecycle tests drive the same call screen through it, and
     * it stays null in tests that never enter a room.
     */
    private ActivityController<TRTCVideoCallActivity> call;

    @Before
    public void setUp() {
        // the plug-in's state is process-wide: each test starts as a fresh app would
        ReflectionHelpers.setStaticField(TRTCVideoWindowConfig.class, "obj", null);
        ReflectionHelpers.setStaticField(TRTCVideoUtil.class, "obj", null);
        // Camera, microphone and storage are granted up front so the call screen can open without
        // asking; aCallScreenOpenedWithoutThePermissionsWaitsForThem takes the camera back on
        // purpose.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Overlay permission is on by default; aFloatingCallNeedsTheOverlayPermission turns it off
        // to reach the refusal path.
        ShadowSettings.setCanDrawOverlays(true);
        // Set per test and cleared in tearDown, since a system property outlives the test that set
        // it.
        System.setProperty("robolectric.bindRealServices", "true");
        // setup() runs create, start and resume, so the page is in the foreground before the
        // module uses it.
        page = Robolectric.buildActivity(Activity.class).setup().get();
        module = new TRTCPluginModule();
        module.mWXSDKInstance = new WXSDKInstance(page);
        // Appending name + params relies on the map's toString, so an empty params map shows as
        // "{}".
        module.mWXSDKInstance.setGlobalEventListener((name, params) -> events.add(name + params));
    }

    @After
    public void tearDown() {
        // Peers leave first so the plug-in's room is left last; a test that removed its peer
        // already has exited it itself.
        for (TRTCCloud peer : peers) {
            peer.exitRoom();
        }
        TRTCVideoUtil.getInstance().exitRoom();
        System.clearProperty("robolectric.bindRealServices");
    }

    /**
     * The callback hands over an Object; the test treats it as a map, so a non-map answer fails
     * here with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private void answer(Object data) {
        answers.add((Map<String, Object>) data);
    }

    /**
     * Throws if nothing has been answered yet, which is why showConfirmAnswersTheButtonTapped
     * checks answers.isEmpty() instead.
     */
    private Map<String, Object> lastAnswer() {
        return answers.get(answers.size() - 1);
    }

    /**
     * Runs only tasks already due on the main looper; delayed work stays queued, which is why some
     * tests call idleFor with a duration.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * fastjson's parser takes the relaxed text used throughout, with unquoted keys and
     * single-quoted strings.
     */
    private static JSONObject json(String text) {
        return JSONObject.parseObject(text);
    }

    /** The other party: a second device in the room with its camera on. */
    private void peer(int roomId, String userId) {
        // A separate TRTCCloud from the plug-in's own, so it joins as a different user in the same
        // room.
        TRTCCloud device = new TRTCCloud(page);
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        // Matches the sdkAppId that enter passes; callers pass roomId 8801 for the same reason, so
        // both devices meet in one room.
        params.sdkAppId = 1400001;
        params.roomId = roomId;
        params.userId = userId;
        params.userSig = "sig-" + userId;
        device.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        // Camera on, so the call screen has a remote video to show.
        device.startLocalPreview(true, new TXCloudVideoView(page));
        peers.add(device);
        // Flushes the posted room callbacks before the caller goes on to enter.
        idle();
    }

    /** enterVideoRoom, then the call screen opened as Android opens it. */
    private TRTCVideoCallActivity enter(String buttons) {
        // The buttons text goes in unparsed, so callers pass an array literal such as
        // "['hangup']"; roomTitle becomes the first text the tests read from the screen.
        module.enterVideoRoom(json("{sdkAppId:1400001, roomId:8801, userId:'patient', userSig:'sig', roomTitle:'问诊',"
                + " operationButtons:" + buttons + "}"), this::answer);
        // enterVideoRoom only starts the activity; Robolectric records the intent without
        // launching anything, so the screen is built here from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        call = Robolectric.buildActivity(TRTCVideoCallActivity.class, intent).setup();
        idle();
        return call.get();
    }

    private GridView grid(Activity activity) {
        return activity.findViewById(R.id.operaton_button_gridview);
    }

    /**
     * getChildAt counts only item views already laid out, so position must be one the grid has
     * drawn.
     */
    private void tapButton(Activity activity, int position) {
        GridView grid = grid(activity);
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    /**
     * Depth-first in child order, collecting text of visible TextViews only; a hidden group drops
     * its whole subtree, and an empty visible TextView adds "".
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        // The loop condition re-checks the type and visibility each turn, so for a leaf view or a
        // hidden group it runs zero times.
        for (int i = 0; view instanceof ViewGroup && view.getVisibility() == View.VISIBLE && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** startVideoFloat, with the call screen stopped as Android stops a task moved to the back. */
    private FloatVideoWindowService startFloat(String options) {
        module.startVideoFloat(json(options), this::answer);
        idle();
        // The module asks to move the task back; Robolectric only records that, so the helper
        // pauses and stops the screen itself.
        assertTrue(shadowOf(call.get()).isTaskMovedToBack());
        call.pause().stop();
        // The call screen's private handle on the floating-window service, read so tests can reach
        // its floating layout.
        return ReflectionHelpers.getField(call.get(), "floatVideoWindowService");
    }

    // ---- the jobs

    @Test
    @Config(qualifiers = "xhdpi")
    public void initStoresTheFloatWindowInPxFromDp() {
        // Under xhdpi the density is 2, so unit 1 turns dp into px: 10, 20, 100, 150 become 20,
        // 40, 200, 300, and height 300 is also saved to the "TRTCVideoWindowConfig" preferences.
        module.init(json("{isFullScreen:false, videoWindow:{showLocal:false, unit:1, x:10, y:20, width:100, height:150}}"), this::answer);

        assertEquals(0, lastAnswer().get("code"));
        TRTCVideoWindowConfig config = TRTCVideoWindowConfig.getInstance();
        assertFalse(config.isFullScreen);
        assertFalse(config.showLocal);
        assertEquals(List.of(20, 40, 200, 300), List.of(config.x, config.y, config.width, config.height));
        assertEquals(300, page.getSharedPreferences("TRTCVideoWindowConfig", Context.MODE_PRIVATE).getInt("height", 0));
    }

    @Test
    public void enterVideoRoomOpensTheCallWithTheOtherPartysVideo() {
        // The peer is in the room before the call enters, so onUserEnterRoom fires when the
        // plug-in joins.
        peer(8801, "doctor");
        TRTCVideoCallActivity activity = enter("['switchCamera','hangup','chufang']");

        assertEquals("成功", lastAnswer().get("msg"));
        // Title first, then one label per button in the order the buttons were given.
        assertEquals(List.of("问诊", "切换摄像头", "挂断", "处方信息"), texts(activity.getWindow().getDecorView(), new ArrayList<>()));
        assertEquals(List.of("onUserEnterRoom{}"), events);
        assertNotNull(((TXCloudVideoView) activity.findViewById(R.id.remotePreviewView)).getVideoView());
        TXCloudVideoView local = activity.findViewById(R.id.localPreviewView);
        assertNotNull(local.getVideoView());
        // Lets delayed tasks up to 60 ms run, enough for the first local frame to arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(1f, local.getAlpha(), 0);   // shown once the camera's first frame is there
    }

    @Test
    public void hangupLeavesTheRoomAndClosesTheCall() {
        TRTCVideoCallActivity activity = enter("['hangup']");

        module.hangup(this::answer);
        idle();

        // hangup fires onHangup, finishes the screen and clears the utility's TRTCCloud before
        // answering.
        assertEquals(List.of("onHangup{}"), events);
        assertTrue(activity.isFinishing());
        assertNull(TRTCVideoUtil.getInstance().mTRTCCloud);
        assertEquals(0, lastAnswer().get("code"));
    }

    @Test
    public void startVideoFloatMovesTheCallIntoTheFloatingWindow() {
        peer(8801, "doctor");
        TRTCVideoCallActivity activity = enter("['hangup']");

        // No unit is given, so 300 by 480 reach the layout params unchanged; showLocal false
        // leaves the local preview invisible in the window.
        FloatVideoWindowService service = startFloat("{showLocal:false, x:20, y:80, width:300, height:480}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));

        assertEquals(List.of("onUserEnterRoom{}", "onStartVideoFloat{}"), events);
        assertEquals(View.GONE, activity.findViewById(R.id.root_layout).getVisibility());
        View window = ReflectionHelpers.getField(service, "mFloatingLayout");
        ViewGroup.LayoutParams params = window.getLayoutParams();
        assertEquals(List.of(300, 480), List.of(params.width, params.height));
        // The remote video moves rather than copies: the window has it and the call screen's own
        // view no longer does.
        assertNotNull(((TXCloudVideoView) window.findViewById(R.id.remotePreviewView)).getVideoView());
        assertNull(((TXCloudVideoView) activity.findViewById(R.id.remotePreviewView)).getVideoView());
        assertEquals(View.INVISIBLE, window.findViewById(R.id.localPreviewView).getVisibility());
    }

    @Test
    public void fullVideoFloatBringsTheCallBackFromTheWindow() {
        peer(8801, "doctor");
        TRTCVideoCallActivity activity = enter("['hangup']");
        FloatVideoWindowService service = startFloat("{x:20, y:80, width:300, height:480}");

        // Nothing is answered on the Robolectric side until the started intent is turned into the
        // screen coming back.
        module.fullVideoFloat(this::answer);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TRTCVideoCallActivity.class.getName(), back.getComponent().getClassName());
        call.restart().resume();   // single instance: the open call screen comes back
        idle();

        // Back from the window the screen shows again, the service drops its floating layout, the
        // window flag is cleared and the remote video returns.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.root_layout).getVisibility());
        assertNull(ReflectionHelpers.getField(service, "mFloatingLayout"));
        assertFalse(TRTCVideoWindowConfig.getInstance().isShowFloatWindow);
        assertNotNull(((TXCloudVideoView) activity.findViewById(R.id.remotePreviewView)).getVideoView());
    }

    @Test
    public void showPrescShowsTheDiagnosisAndDrugsOverTheCall() {
        TRTCVideoCallActivity activity = enter("['switchCamera','hangup','chufang']");

        // The key is spelled "diagnosie" as the module reads it; each drug carries name, number
        // and packageUnits.
        module.showPresc(json("{diagnosie:'急性咽炎', drugs:[{name:'阿莫西林', number:2, packageUnits:'盒'}, {name:'板蓝根', number:1, packageUnits:'盒'}]}"), this::answer);
        idle();

        android.widget.PopupWindow tip = ReflectionHelpers.getField(activity, "transformersTip");
        assertTrue(tip.isShowing());
        // Each drug gives three texts: its name, an empty view, and "X" + number + packageUnits,
        // so number 2 with "盒" reads "X2盒".
        assertEquals(List.of("急性咽炎", "阿莫西林", "", "X2盒", "板蓝根", "", "X1盒"), texts(tip.getContentView(), new ArrayList<>()));
        assertEquals(0, lastAnswer().get("code"));
    }

    @Test
    public void hidePrescRemovesThePopUp() {
        TRTCVideoCallActivity activity = enter("['hangup']");
        module.showPresc(json("{diagnosie:'急性咽炎'}"), this::answer);

        // An empty args object is enough to hide the pop-up.
        module.hidePresc(new JSONObject(), this::answer);

        android.widget.PopupWindow tip = ReflectionHelpers.getField(activity, "transformersTip");
        assertFalse(tip.isShowing());
    }

    @Test
    public void showAlertShowsOnlyItsOkButton() {
        module.showAlert(json("{title:'提示', content:'医生已结束问诊'}"), this::answer);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Title, content and the ok button only; the cancel button is hidden, so texts skips it.
        assertEquals(List.of("提示", "医生已结束问诊", "确定"), texts(dialog.getWindow().getDecorView(), new ArrayList<>()));
        assertEquals(0, lastAnswer().get("code"));
        dialog.findViewById(R.id.common_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showConfirmAnswersTheButtonTapped() {
        // No answer comes until a button is tapped; cancel then answers cancel 1 and success 0.
        module.showConfirm(json("{title:'结束问诊', content:'确定要挂断吗？'}"), this::answer);
        assertTrue(answers.isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.common_cancel).performClick();
        assertEquals(1, lastAnswer().get("cancel"));
        assertEquals(0, lastAnswer().get("success"));

        // Without a title the title view is hidden, so the texts start at the content.
        module.showConfirm(json("{content:'是否开具处方？'}"), this::answer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(List.of("是否开具处方？", "取消", "确定"), texts(dialog.getWindow().getDecorView(), new ArrayList<>()));
        dialog.findViewById(R.id.common_ok).performClick();
        assertEquals(1, lastAnswer().get("success"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showWaitPhCheckShowsTheWaitWithItsDefaultText() {
        // No content in the args, so the dialog shows its built-in text and cannot be cancelled by
        // default.
        module.showWaitPhCheck(new JSONObject(), this::answer);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(List.of("药师正在审核处方，请耐心等待......"), texts(dialog.getWindow().getDecorView(), new ArrayList<>()));
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void hideWaitPhCheckClosesTheWait() {
        module.hideWaitPhCheck(this::answer);   // before any wait: still answered
        assertEquals(0, lastAnswer().get("code"));
        // maskClose true makes the wait dialog cancellable.
        module.showWaitPhCheck(json("{content:'审核中', maskClose:true}"), this::answer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).isCancelable());

        module.hideWaitPhCheck(this::answer);

        assertFalse(dialog.isShowing());
    }

    // ---- the rules the jobs rest on

    @Test
    public void initWithoutVideoWindowIsRefusedAndOtherUnitsStayPx() {
        // Without videoWindow the call is refused with code -1 and isFullScreen keeps its default
        // true, since setUp cleared the config.
        module.init(json("{isFullScreen:false}"), this::answer);
        assertEquals(-1, lastAnswer().get("code"));
        assertTrue(TRTCVideoWindowConfig.getInstance().isFullScreen);

        // Any unit other than 1 leaves values as px; a null y and a missing height both come out
        // as 0, as fastjson's getIntValue gives for null or absent keys.
        module.init(json("{videoWindow:{unit:2, x:5, y:null, width:90}}"), this::answer);
        TRTCVideoWindowConfig config = TRTCVideoWindowConfig.getInstance();
        assertEquals(List.of(5, 0, 90, 0), List.of(config.x, config.y, config.width, config.height));
    }

    @Test
    public void enterVideoRoomChecksEachParameterInTurn() {
        // Each case breaks one parameter and keeps the ones before it valid, so the message names
        // the first bad one; an object where a number belongs gives the general parameter error.
        String[][] cases = {
                {"{roomId:1, userId:'u', userSig:'s'}", "sdkAppId不能为空"},
                {"{sdkAppId:1, userId:'u', userSig:'s'}", "roomId不能为空"},
                {"{sdkAppId:1, roomId:1, userId:'', userSig:'s'}", "userId不能为空"},
                {"{sdkAppId:1, roomId:1, userId:'u'}", "userSig不能为空"},
                {"{sdkAppId:{}, roomId:1, userId:'u', userSig:'s'}", "参数有误"},
        };
        for (String[] c : cases) {
            module.enterVideoRoom(json(c[0]), this::answer);
            assertEquals(c[0], c[1], lastAnswer().get("msg"));
            assertEquals(-1, lastAnswer().get("code"));
        }
        // None of the refused calls started the call screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aFloatingCallNeedsTheOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(false);
        // isFullScreen false asks for a floating call, which needs the overlay permission just
        // turned off.
        module.init(json("{isFullScreen:false, videoWindow:{}}"), this::answer);

        module.enterVideoRoom(json("{sdkAppId:1, roomId:1, userId:'u', userSig:'s'}"), this::answer);

        assertEquals("申请权限", lastAnswer().get("msg"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());   // the tips that lead to the setting
    }

    @Test
    public void theButtonsMapToTitlesAndColumnsAndEachTapIsFired() {
        // Five buttons lay out in 3 columns; the front camera's local video is drawn mirrored,
        // with scaleX -1.
        TRTCVideoCallActivity activity = enter("['switchCamera','hangup','chufang','kaifang','shenhe']");
        assertEquals(List.of("问诊", "切换摄像头", "挂断", "处方信息", "开具处方", "审核处方"), texts(activity.getWindow().getDecorView(), new ArrayList<>()));
        assertEquals(3, grid(activity).getNumColumns());
        TXCloudVideoView local = activity.findViewById(R.id.localPreviewView);
        assertEquals(-1f, local.getVideoView().getScaleX(), 0);   // the front camera, mirrored

        // Position 0 is switchCamera and position 3 is kaifang, matching their order in the list;
        // each tap fires its type, and switching unmirrors the local video.
        tapButton(activity, 0);
        tapButton(activity, 3);

        assertEquals(1f, local.getVideoView().getScaleX(), 0);    // now the back camera
        assertEquals(List.of("onClickChuFangButton{type=switchCamera}", "onClickChuFangButton{type=kaifang}"), events);
    }

    @Test
    public void withoutButtonsTheCallHasItsHangupButtonAlone() {
        // An empty button list still gives the hangup button, in a single column.
        TRTCVideoCallActivity activity = enter("[]");

        assertEquals(List.of("问诊", "挂断"), texts(activity.getWindow().getDecorView(), new ArrayList<>()));
        assertEquals(1, grid(activity).getNumColumns());
    }

    @Test
    public void theOtherPartyLeavingHidesItsVideo() {
        peer(8801, "doctor");
        TRTCVideoCallActivity activity = enter("['hangup']");

        // Removed from peers as it leaves, so tearDown does not exit it a second time.
        peers.remove(0).exitRoom();
        idle();

        assertEquals(List.of("onUserEnterRoom{}", "onUserLeaveRoom{}"), events);
        TXCloudVideoView remote = activity.findViewById(R.id.remotePreviewView);
        assertEquals(View.INVISIBLE, remote.getVisibility());
        assertNull(remote.getVideoView());
    }

    @Test
    public void draggingTheFloatingWindowKeepsWhereItWasLeft() {
        enter("['hangup']");
        FloatVideoWindowService service = startFloat("{x:20, y:80, width:300, height:480}");
        View window = ReflectionHelpers.getField(service, "mFloatingLayout");

        // A drag from 50,50 to 80,90 moves by 30,40, so the window set at 20,80 is saved at
        // 50,120; the up event is consumed.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 90, 0));
        boolean consumed = window.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 80, 90, 0));

        assertTrue(consumed);
        assertEquals(List.of(50, 120), List.of(TRTCVideoWindowConfig.getInstance().x, TRTCVideoWindowConfig.getInstance().y));
    }

    @Test
    public void theFloatingWindowsButtonReturnsToFullScreen() {
        enter("['hangup']");
        // Empty options keep the configured window values.
        FloatVideoWindowService service = startFloat("{}");
        View window = ReflectionHelpers.getField(service, "mFloatingLayout");

        // The window's button switches the config back to full screen and starts the call screen
        // again.
        window.findViewById(R.id.fullscreen_button).performClick();

        assertTrue(TRTCVideoWindowConfig.getInstance().isFullScreen);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TRTCVideoCallActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void fullVideoFloatBeforeAnyCallStillAnswers() {
        // No call is open, yet the module still answers with code 0.
        module.fullVideoFloat(this::answer);

        assertEquals(0, lastAnswer().get("code"));
    }

    @Test
    public void aCallScreenOpenedWithoutThePermissionsWaitsForThem() {
        // A floating window is asked for, so once the room is entered the call should go on into
        // the window.
        module.init(json("{isFullScreen:false, videoWindow:{x:20, y:80, width:300, height:480}}"), this::answer);
        module.enterVideoRoom(json("{sdkAppId:1400001, roomId:8801, userId:'patient', userSig:'sig'}"), this::answer);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);   // taken back meanwhile
        call = Robolectric.buildActivity(TRTCVideoCallActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        call.pause().stop().restart().resume();   // left and back before answering

        // 4096 is the request code this test answers with; granting the camera lets the screen
        // enter the room and, with isFullScreen false, move its task back.
        call.get().onRequestPermissionsResult(4096, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();

        assertNotNull(TRTCVideoUtil.getInstance().mTRTCCloud);
        assertTrue(shadowOf(call.get()).isTaskMovedToBack());   // on into the floating window
    }

    @Test
    public void syncBeforeAnySaveKeepsTheDefaults() {
        // setUp does not clear the audio config, so its singleton is reset here before reading
        // defaults.
        ReflectionHelpers.setStaticField(TRTCAudioWindowConfig.class, "obj", null);
        TRTCAudioWindowConfig audio = TRTCAudioWindowConfig.getInstance();
        // Nothing has been saved, so syncing from preferences keeps the defaults: y 100, 250 by
        // 360 for audio and y 40, 400 by 640 for video, both full screen.
        audio.sycnAudioWindowConfig(page);
        TRTCVideoWindowConfig video = TRTCVideoWindowConfig.getInstance();
        video.sycnVideoWindowConfig(page);

        assertEquals(List.of(true, 100, 250, 360), List.of(audio.isFullScreen, audio.y, audio.width, audio.height));
        assertEquals(List.of(true, 40, 400, 640), List.of(video.isFullScreen, video.y, video.width, video.height));
    }

    @Test
    public void theCallViewDialogShowsItsTitleAndRefusesAMissingButtonList() {
        TRTCCallViewDialog view = new TRTCCallViewDialog(page);
        // Same room parameters but no operationButtons, so the dialog refuses with code -1.
        view.showVideoCallView(json("{sdkAppId:1, roomId:1, userId:'u', userSig:'s'}"), this::answer);
        assertEquals(-1, lastAnswer().get("code"));

        view.showVideoCallView(json("{sdkAppId:1, roomId:1, userId:'u', userSig:'s', roomTitle:'问诊', operationButtons:['hangup']}"), this::answer);

        assertEquals(0, lastAnswer().get("code"));
        assertEquals("问诊", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.room_title)).getText().toString());
    }

    @Test
    public void theCallViewDialogBackInFullScreenIsNotShifted() {
        // The dialog variant's private dialog field, built by the constructor.
        Dialog dialog = ReflectionHelpers.getField(new TRTCCallViewDialog(page), "dialog");
        View button = dialog.findViewById(R.id.fullscreen_button);
        button.performClick();   // to the window at 100,100
        button.performClick();   // and back

        // After going to the window and back the dialog sits at 0,0, with no offset carried over
        // from the window.
        assertEquals(List.of(0, 0), List.of(dialog.getWindow().getAttributes().x, dialog.getWindow().getAttributes().y));
    }
}
