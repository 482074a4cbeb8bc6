/*
 * Runs a video call screen that takes room and sign-in values from the launching intent, passes
 * them and the two preview views to the TRTCVideoUtil singleton, and enters the room once
 * permissions are granted. Screen state is shared through the TRTCVideoWindowConfig singleton: its
 * flags pick full-screen or floating mode, currentContext points at this activity while it is in
 * front, and mWXSDKInstance, when set, receives global events for button taps, hang-up and going
 * to the floating window. Going to the floating window hides the layout, moves the task back and
 * binds FloatVideoWindowService; onRestart unbinds it and gives the preview views back to the
 * util. initView must run before startVideoFloatAction or showPresc, since both use the views it
 * finds.
 */
package com.valrevio.trtcplugin.trtc;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.transformerstip.TransformersTip;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.valrevio.trtcplugin.R;
import com.valrevio.trtcplugin.adapter.DrugsAdapter;
import com.valrevio.trtcplugin.adapter.OperationButtonsAdapter;
import com.valrevio.trtcplugin.ents.TRTCVideoWindowConfig;
import com.valrevio.trtcplugin.service.FloatVideoWindowService;
import com.valrevio.trtcplugin.utils.PermissionUtil;
import com.valrevio.trtcplugin.utils.ScreenUtil;
import com.valrevio.trtcplugin.utils.TRTCVideoUtil;
import com.valrevio.trtcplugin.utils.ToolsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TRTCVideoCallActivity extends Activity {
    private static final String TAG = "TRTCVideoCallActivity";

    /**
     * The activity itself, used wherever the shared config or the util singleton needs this screen
     * as a context.
     */
    protected TRTCVideoCallActivity InsThis = TRTCVideoCallActivity.this;

    private TXCloudVideoView   remotePreviewView;
    private TXCloudVideoView   localPreviewView;
    private RelativeLayout mVideoViewLayout;
    private ImageButton fullscreen_button;
    private TextView room_title;
    private GridView operaton_button_gridview;
    private TransformersTip transformersTip;
    private DrugsAdapter drugsAdapter;
    private OperationButtonsAdapter operationButtonsAdapter;
    /**
     * Set only from onServiceConnected, so it stays null until the binder connects; every caller
     * checks it for null first.
     */
    private FloatVideoWindowService floatVideoWindowService;

    /**
     * Counts granted results across one permission request and is reset after each
     * REQ_PERMISSION_CODE result.
     */
    private int mGrantedCount = 0;
    /**
     * Stays 0 when the intent has no "roomId" extra, which keeps the room from being entered.
     */
    private int  roomId;
    private String  roomTitle;

    /**
     * Button names taken from the intent; the name "switchCamera" is handled here, and every name
     * is also reported to mWXSDKInstance.
     */
    private ArrayList<String> operationButtonsArrayList = new ArrayList<>();

    /**
     * Holds the return value of bindService, so onRestart and onDestroy unbind only a connection
     * that was actually made.
     */
    private boolean  mServiceBound;

    @Override
    protected void onResume(){
        super.onResume();
        // Points the shared config back at this activity whenever it becomes visible;
        // startVideoService and onDestroy set it to null again.
        TRTCVideoWindowConfig.getInstance().currentContext = InsThis;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Keeps the display awake for the length of the call.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// Translucent status bar
        setContentView(R.layout.activity_video_call);

        handleIntent();

        // roomId is 0 when the intent carried no room, and then the room is never entered. If
        // permissions are missing, onRequestPermissionsResult runs these same two steps once
        // request REQ_PERMISSION_CODE is fully granted.
        if(PermissionUtil.checkPermission(this) && roomId != 0) {
            initView();
            TRTCVideoUtil.getInstance().enterRoom(InsThis);
        }

        // When the shared config is not in full-screen mode, the call goes straight to the
        // floating window once the views above are built.
        if(!TRTCVideoWindowConfig.getInstance().isFullScreen && mVideoViewLayout != null) {
            startVideoFloatAction();
        }
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if(intent != null) {
            // A missing number extra falls back to 0 and a missing string extra to null, and these
            // are passed on as they are.
            roomId = intent.getIntExtra("roomId",0);
            String userId = intent.getStringExtra("userId");
            int sdkAppId = intent.getIntExtra("sdkAppId",0);
            String userSig = intent.getStringExtra("userSig");
            ArrayList<String> operationButtons = intent.getStringArrayListExtra("operationButtons");

            roomTitle = intent.getStringExtra("roomTitle");
            // Must come before enterRoom, which joins using the values stored here.
            TRTCVideoUtil.getInstance().setVideoParams(roomId,userId,sdkAppId,userSig);

            // Clearing first leaves only this intent's buttons in the list.
            operationButtonsArrayList.clear();
            operationButtonsArrayList.addAll(operationButtons);
        }
    }

    private void setOperationButtons(){
        operationButtonsAdapter.removeAll();
        operationButtonsAdapter.addList(operationButtonsArrayList,false);
        // The column count is the button count capped at 3, so 2 buttons give 2 columns and 5
        // buttons give 3 columns on 2 rows.
        int numColumn = operationButtonsAdapter.getCount();
        if(numColumn > 3){
            numColumn = 3;
        }
        operaton_button_gridview.setNumColumns(numColumn);
    }

    /**
     * initialize UI layout of the application
     */
    private void initView() {
        mVideoViewLayout = findViewById(R.id.root_layout);

        // Visible only in full-screen mode; in floating mode the layout stays hidden and the
        // service shows the video.
        mVideoViewLayout.setVisibility(TRTCVideoWindowConfig.getInstance().isFullScreen ? View.VISIBLE : View.GONE);

        remotePreviewView = findViewById(R.id.remotePreviewView);
        localPreviewView = findViewById(R.id.localPreviewView);
        // Gives the util the views it renders into; onRestart hands the same views back after the
        // floating window.
        TRTCVideoUtil.getInstance().setPreviewView(remotePreviewView,localPreviewView);
        fullscreen_button = findViewById(R.id.fullscreen_button);
        // The button that goes to the floating window is shown only when isChangeSize is set.
        fullscreen_button.setVisibility(!TRTCVideoWindowConfig.getInstance().isChangeSize ? View.GONE : View.VISIBLE);
        room_title = findViewById(R.id.room_title);
        room_title.setText(roomTitle);
        operaton_button_gridview = findViewById(R.id.operaton_button_gridview);
        operationButtonsAdapter = new OperationButtonsAdapter(this);
        operaton_button_gridview.setAdapter(operationButtonsAdapter);

        operaton_button_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String operationButtonsItem = (String) operationButtonsAdapter.getItem(i);
                // Camera switching is done here, and the tap is still reported as an event below.
                if(operationButtonsItem.equals("switchCamera")){
                    TRTCVideoUtil.getInstance().switchCamera();
                }

                if(TRTCVideoWindowConfig.getInstance().mWXSDKInstance != null){
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("type",operationButtonsItem);
                    TRTCVideoWindowConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("onClickChuFangButton", params);
                }
            }
        });

        fullscreen_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without overlay permission only the tips are shown and nothing else happens.
                if (!PermissionUtil.checkFloatPermission(TRTCVideoCallActivity.this)) {
                    PermissionUtil.showOverlayPermissionTips(TRTCVideoCallActivity.this);
                } else {
                    startVideoFloatAction();
                }
            }
        });
        changeChildViewSize();
    }

    private void changeChildViewSize(){
        // The local preview is sized from the shorter screen side: a 1080 by 2340 screen gives 360
        // wide and 540 tall, a 2:3 box.
        ViewGroup.LayoutParams layoutParams = localPreviewView.getLayoutParams();
        int screenWidth = ScreenUtil.getScreenWidth(TRTCVideoCallActivity.this);
        int screentHeight = ScreenUtil.getScreenHeight(TRTCVideoCallActivity.this);
        if(screenWidth > screentHeight){
            screenWidth = screentHeight;
        }
        if(screenWidth > screentHeight){
            screenWidth = screentHeight;
        }
        layoutParams.width = screenWidth / 3;
        layoutParams.height = (int)(layoutParams.width * 1.5);
        localPreviewView.setLayoutParams(layoutParams);
        // Button layout is set up here because initView reaches it only through this method.
        setOperationButtons();
    }

    public void hangupAction(){
        // Leaves the room before the event is sent and the activity finishes.
        TRTCVideoUtil.getInstance().exitRoom();
        if(TRTCVideoWindowConfig.getInstance().mWXSDKInstance != null){
            HashMap<String, Object> params = new HashMap<String, Object>();
            TRTCVideoWindowConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("onHangup", params);
        }
        InsThis.finish();
    }

    public void showPresc(JSONObject prescInfoJson){
        // Dismisses any earlier tip so only one prescription tip is shown at a time.
        hidePresc();

        String diagnosie = prescInfoJson.getString("diagnosie");
        JSONArray drugs = prescInfoJson.getJSONArray("drugs");
        ArrayList<JSONObject> drugsArrayList = new ArrayList<JSONObject>();
        // If "drugs" is missing or empty the list stays empty and the tip shows only the
        // diagnosis; each element is cast to JSONObject.
        if(drugs != null && drugs.size() > 0){
            for (int i = 0; i <drugs.size() ; i++) {
                drugsArrayList.add((JSONObject)drugs.get(i));
            }

        }
        drugsAdapter = new DrugsAdapter(InsThis);
        drugsAdapter.addList(drugsArrayList,false);

        int screenWidth = ScreenUtil.getScreenWidth(InsThis);
        int screenHeight = ScreenUtil.getScreenHeight(InsThis);

        // Worked example: on a 1080 px screen with 3 columns each column is 360 px, and the next
        // line gives 180 + (3 - 1 - 2) * 360 = 180 px, which is then turned into dp, reduced by 10
        // and passed negated as the arrow's X offset.
        int _operationButtonsWidth = screenWidth / operaton_button_gridview.getNumColumns();
        int _xsubToRight = (_operationButtonsWidth / 2) + (operaton_button_gridview.getNumColumns() - 1 -2) * _operationButtonsWidth;

        int arrowOffsetX = ToolsUtil.px2dip(InsThis,_xsubToRight);
        arrowOffsetX = arrowOffsetX - 10;//箭头位置修正
        // The tip is anchored to the button grid, so initView must have run.
        transformersTip = new TransformersTip(operaton_button_gridview, R.layout.diagnosie_dialog) {
            @Override
            protected void initView(View containerView) {
                TextView diagnosie_txt = containerView.findViewById(R.id.diagnosie);
                diagnosie_txt.setText(diagnosie);
                ListView drugs_list_view = containerView.findViewById(R.id.drugs_list_view);
                drugs_list_view.setAdapter(drugsAdapter);
            }
        }.setArrowGravity(272)
                .setBgColor(Color.WHITE)
                .setShadowColor(Color.parseColor("#33000000"))
                .setArrowHeightDp(6)
                .setRadiusDp(4)
                .setArrowOffsetXDp(-arrowOffsetX)
                .setArrowOffsetYDp(0)
                .setShadowSizeDp(6)
                .setTipGravity(129)
                .setTipOffsetXDp(0)
                .setTipOffsetYDp(0)
                .setBackgroundDimEnabled(false)
                .setDismissOnTouchOutside(true);

        // The width is set after show so the tip spans the whole screen.
        transformersTip.show().setWidth(screenWidth);
    }

    public void hidePresc(){
        // Does nothing if no tip has been shown yet.
        if(transformersTip!=null){
            transformersTip.dismissTip();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // All results must be granted, counted against permissions.length; an interrupted request
        // (empty arrays) is not. The counter is reset so a later request starts from 0.
        if(requestCode == PermissionUtil.REQ_PERMISSION_CODE) {
            for(int grantResult: grantResults) {
                if(grantResult == PackageManager.PERMISSION_GRANTED) mGrantedCount++;
            }
            if(permissions.length > 0 && mGrantedCount == permissions.length) {
                // As in onCreate: no room when roomId is 0, and the floating window after the views.
                if(roomId != 0) {
                    initView();
                    TRTCVideoUtil.getInstance().enterRoom(InsThis);
                    if(!TRTCVideoWindowConfig.getInstance().isFullScreen) {
                        startVideoFloatAction();
                    }
                }
            } else {
                // Shown when not every permission was granted, and the room is not entered.
                Toast.makeText(this, "获取权限失败", Toast.LENGTH_SHORT).show();
            }
            mGrantedCount = 0;
        }
        // Reclaimed for every request code, not only REQ_PERMISSION_CODE.
        TRTCVideoWindowConfig.getInstance().currentContext = InsThis;
    }

    /**
     * back key for physical and virtual pressing
     *
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps the activity's default back handling from
        // starting, so the back key does not close the call; hangupAction is the way out.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the room and releases the shared context when the activity goes away.
        TRTCVideoUtil.getInstance().exitRoom();
        TRTCVideoWindowConfig.getInstance().currentContext = null;
        if(mServiceBound){
            unbindService(mVideoCallServiceConnection);
            mServiceBound = false;
        }
    }

    private ServiceConnection mVideoCallServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Casts to the service's own binder so the service object can be called directly from
            // this activity.
            FloatVideoWindowService.MyBinder binder = (FloatVideoWindowService.MyBinder) service;
            floatVideoWindowService = binder.getService();
        }

        public void onServiceDisconnected(ComponentName arg0) {

        }
    };

    private void startVideoService(){
        // The flag is cleared first so the next line hides the layout.
        TRTCVideoWindowConfig.getInstance().isFullScreen = false;
        // The local preview is made fully transparent while the floating window is in use.
        localPreviewView.setAlpha(0);
        mVideoViewLayout.setVisibility(!TRTCVideoWindowConfig.getInstance().isFullScreen ? View.GONE : View.VISIBLE);
        // Sends the whole task to the background, leaving only the floating window in view.
        moveTaskToBack(true);
        TRTCVideoWindowConfig.getInstance().currentContext = null;

        // BIND_AUTO_CREATE starts the service if it is not running; the service object arrives
        // later through mVideoCallServiceConnection.
        mServiceBound = bindService(new Intent(this, FloatVideoWindowService.class), mVideoCallServiceConnection, Context.BIND_AUTO_CREATE);
        if(TRTCVideoWindowConfig.getInstance().mWXSDKInstance != null){
            HashMap<String, Object> params = new HashMap<String, Object>();
            TRTCVideoWindowConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("onStartVideoFloat", params);
        }
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        // Back from the floating window: the service's local preview is made transparent so it
        // stops showing over this screen.
        if(floatVideoWindowService != null){
            if(floatVideoWindowService.localPreviewView != null){
                floatVideoWindowService.localPreviewView.setAlpha(0);
            }
        }
        if(mVideoViewLayout != null){
            mVideoViewLayout.setVisibility(TRTCVideoWindowConfig.getInstance().isFullScreen ? View.VISIBLE : View.GONE);
        }
        // Unbinding here ends the floating window's link to this activity; onDestroy checks the
        // same flag so it never unbinds twice.
        if(mServiceBound){
            unbindService(mVideoCallServiceConnection);
            mServiceBound = false;
        }
        TRTCVideoWindowConfig.getInstance().currentContext = InsThis;
        // Gives the util this activity's preview views again so the video draws here instead of in
        // the floating window.
        TRTCVideoUtil.getInstance().setPreviewView(remotePreviewView,localPreviewView);
    }

    public void startVideoFloatAction(){
        // When no floating window is showing, one is started after the overlay permission check;
        // when one is showing, the bound service only refreshes its layout.
        if(!TRTCVideoWindowConfig.getInstance().isShowFloatWindow) {
            if (!PermissionUtil.checkFloatPermission(this)) {
                PermissionUtil.showOverlayPermissionTips(this);
            } else {
                startVideoService();
            }
        }else{
            if(floatVideoWindowService != null){
                floatVideoWindowService.updateFloatViewLayout();
            }
        }
    }

    public void fullScreenAction(){
        // Does nothing until the service has connected.
        if(floatVideoWindowService != null){
            floatVideoWindowService.fullscreenAction();
        }
    }

}
