/*
 * Builds and drives a video-call dialog holding a remote video view, a local preview, a title, a
 * grid of operation buttons and a toggle between full screen and a small floating window. The
 * constructor inflates the layout, wires the toggle and picks the starting mode from the shared
 * TRTCVideoWindowConfig singleton. showVideoCallView then checks the call arguments, fills the
 * title and buttons, reports a code/msg map to the JS callback and shows the dialog. setFullScreen
 * and setWindowPosition each set isFullScreen before calling changeChildViewSize, which reads that
 * flag to resize the local preview and the toggle button.
 */
package com.valrevio.trtcplugin.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.valrevio.trtcplugin.R;
import com.valrevio.trtcplugin.adapter.OperationButtonsAdapter;
import com.valrevio.trtcplugin.ents.TRTCVideoWindowConfig;
import com.valrevio.trtcplugin.utils.ScreenUtil;
import com.valrevio.trtcplugin.utils.ToolsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TRTCCallViewDialog {

    /**
     * Lets the anonymous click listener below call this instance's mode methods.
     */
    private TRTCCallViewDialog _this = this;
    private Context context;
    private Dialog dialog;
    private TXCloudVideoView remotePreviewView; //显示与对方通话页面
    private TXCloudVideoView localPreviewView;  //预览view

    /**
     * Read by the toggle listener and by changeChildViewSize, so each mode setter must assign it
     * before resizing the children.
     */
    private Boolean isFullScreen = false;   //是否全屏

    private ImageButton fullscreen_button;  //全屏和窗口切换

    //标题
    private TextView room_title;

    private GridView operaton_button_gridview; //操作按钮

    /**
     * Reused on every showVideoCallView call and cleared before each fill.
     */
    private ArrayList<String> operationButtonsArrayList = new ArrayList<>();
    private OperationButtonsAdapter operationButtonsAdapter;

    public TRTCCallViewDialog(Context context) {
        this.context = context;

        dialog = new Dialog(this.context, R.style.dialog_call);
        dialog.setContentView(R.layout.activity_video_call);

        remotePreviewView = dialog.findViewById(R.id.remotePreviewView); //显示与对方通话页面
        localPreviewView = dialog.findViewById(R.id.localPreviewView);//预览view

        fullscreen_button = dialog.findViewById(R.id.fullscreen_button);//全屏和窗口切换

        //标题
        room_title = dialog.findViewById(R.id.room_title);

        operaton_button_gridview = dialog.findViewById(R.id.operaton_button_gridview);//操作按钮
        operationButtonsAdapter = new OperationButtonsAdapter(this.context);
        operaton_button_gridview.setAdapter(operationButtonsAdapter);

        // Flips the current mode: from full screen to the small window, otherwise to full screen.
        fullscreen_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFullScreen){
                    _this.setWindowPosition();
                } else {
                    _this.setFullScreen();
                }
            }
        });

        Window window = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // FLAG_NOT_TOUCH_MODAL sends touches outside the dialog's bounds to the windows behind it,
        // so the app underneath stays usable while the small window floats.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // Only the starting gravity; setWindowPosition replaces it with LEFT | TOP.
        window.setGravity(Gravity.TOP);

        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  //允许聚焦和输入法交互
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); // 显示输入法

        // Runs before the dialog is shown, so the window already has its size and position when
        // show() is called.
        if (TRTCVideoWindowConfig.getInstance().isFullScreen == true) {
            //全屏
            this.setFullScreen();
        } else {
            //窗口模式
            this.setWindowPosition();
        }
    }

    /*
     * 校验参数并展示视频通话窗口
     * @param  [sdkAppId, roomId, userId, userSig, roomTitle, operationButtons]
     */
    public void showVideoCallView(JSONObject args, JSCallback callback) {
        // Every exit invokes the callback once: code -1 with a message on a failed check, or code
        // 0 "ok" on success. The dialog is shown only on success.
        Map<String, Object> result = new HashMap<>();

        Integer sdkAppId = null;
        Integer roomId = null;
        String userId = null;
        String userSig = null;
        String roomTitle = null;
        JSONArray operation_buttons = null;

        // fastjson returns null for missing keys, which the checks below catch; a value that
        // cannot be converted throws JSONException and is reported as a general argument error.
        try {
            //接口数据处理
            sdkAppId = args.getInteger("sdkAppId");
            roomId = args.getInteger("roomId");
            userId = args.getString("userId");
            userSig = args.getString("userSig");
            roomTitle = args.getString("roomTitle");
        } catch (JSONException e) {
            result.put("code", -1);
            result.put("msg", "参数有误");
            callback.invoke(result);
            return;
        }

        if (sdkAppId == null) {
            result.put("code", -1);
            result.put("msg", "sdkAppId不能为空");
            callback.invoke(result);
            return;
        }

        if (roomId == null) {
            result.put("code", -1);
            result.put("msg", "roomId不能为空");
            callback.invoke(result);
            return;
        }

        // userId and userSig must also be non-empty; roomTitle is not checked and may be null.
        if (userId == null || userId.length() == 0) {
            result.put("code", -1);
            result.put("msg", "userId不能为空");
            callback.invoke(result);
            return;
        }

        if (userSig == null || userSig.length() == 0) {
            result.put("code", -1);
            result.put("msg", "userSig不能为空");
            callback.invoke(result);
            return;
        }

        //标题
        room_title.setText(roomTitle);

        //操作按钮
        operationButtonsArrayList.clear();
        // This check comes after the title was set and the old list cleared, so a missing
        // operationButtons still leaves the new title in place.
        operation_buttons = args.getJSONArray("operationButtons");
        if (operation_buttons == null) {
            result.put("code", -1);
            result.put("msg", "operationButtons不能为空");
            callback.invoke(result);
            return;
        }
        for (int i = 0; i < operation_buttons.size(); i++){
            // Each element is cast to String; a non-string element throws ClassCastException here,
            // which the callback does not report.
            operationButtonsArrayList.add((String)operation_buttons.get(i));
        }
        operationButtonsAdapter.addList(operationButtonsArrayList, false);
        // Columns equal the adapter's count capped at 3: 2 buttons give 2 columns, 5 buttons give
        // 3 columns in two rows.
        int gridViewLen = operationButtonsAdapter.getCount();
        if (gridViewLen > 3){
            gridViewLen = 3;
        }
        operaton_button_gridview.setNumColumns(gridViewLen);

        result.put("code", 0);
        result.put("msg", "ok");
        // The caller gets "ok" before show() is called.
        callback.invoke(result);

        //然后显示布局
        dialog.show();

    }

    /**
     * Full screen: the window fills its parent with zeroed offsets and system bars turned
     * translucent (hidden before KitKat), then the children are resized.
     */
    public void setFullScreen() { //设置全屏
        Window window = dialog.getWindow();
        // Clears the offsets of window mode; setLayout applies them with the size.
        WindowManager.LayoutParams p = window.getAttributes();
        p.x = 0;
        p.y = 0;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        isFullScreen = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Keeps the content padded clear of the now translucent status and navigation bars.
            window.getDecorView().setFitsSystemWindows(true);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        this.changeChildViewSize();

    }

    //修改内部元素大小
    private void changeChildViewSize(){
        //获取窗口属性
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值

        ViewGroup.LayoutParams localParams = this.localPreviewView.getLayoutParams();//本地画面

        ViewGroup.LayoutParams fullScreenBtnParams = this.fullscreen_button.getLayoutParams();//全屏按钮Params

        //全屏时
        int width = ScreenUtil.getScreenWidth(this.context);
        int height = ScreenUtil.getScreenHeight(this.context);

        // In window mode the size comes from the window attributes: 300x500 from setWindowPosition
        // gives a 100x125 local preview. Full screen uses the screen size instead, because p.width
        // and p.height then hold MATCH_PARENT rather than pixels; a 1080x1920 screen gives
        // 360x480.
        if (!this.isFullScreen) {
            width = p.width;
            height = p.height;

            this.room_title.setVisibility(View.GONE);//标题
            this.fullscreen_button.setBackgroundResource(R.drawable.btn_fullscreen);

            // The toggle is 30dp in the small window and 40dp in full screen, and the title shows
            // only in full screen.
            fullScreenBtnParams.width = ToolsUtil.dip2px(this.context, 30);
            fullScreenBtnParams.height = ToolsUtil.dip2px(this.context, 30);
            this.fullscreen_button.setLayoutParams(fullScreenBtnParams);
        } else {
            this.fullscreen_button.setBackgroundResource(R.drawable.btn_smallsreen);
            this.room_title.setVisibility(View.VISIBLE);//标题

            fullScreenBtnParams.width = ToolsUtil.dip2px(this.context, 40);
            fullScreenBtnParams.height = ToolsUtil.dip2px(this.context, 40);
            this.fullscreen_button.setLayoutParams(fullScreenBtnParams);
        }

        // Integer division truncates, e.g. a 500-pixel height gives 125.
        localParams.width = width / 3;
        localParams.height = height / 4;

        this.localPreviewView.setLayoutParams(localParams);//本地画面
    }

    /**
     * Window mode: anchors the window top-left with a 100,100 offset and a 300x500 size, then
     * resizes the children.
     */
    public void setWindowPosition() { //设置窗口模式
        Window window = dialog.getWindow();

        //获取窗口属性
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值

        //设置窗口位置
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        //设置相对坐标
        p.x = 100; //设置x坐标
        p.y = 100; //设置y坐标
        //修改窗口大小
        p.width = 300;    //宽度
        // Window attributes are in pixels, not dp, so the window's apparent size changes with
        // screen density.
        p.height = 500;   //高度

        // 应用属性
        dialog.getWindow().setAttributes(p);
        // Cleared before changeChildViewSize so that it takes the window-mode branch.
        this.isFullScreen = false;

        this.changeChildViewSize();
    }
}
