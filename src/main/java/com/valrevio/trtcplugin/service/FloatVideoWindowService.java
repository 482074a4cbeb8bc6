/*
 * Shows the call's remote and local video in a draggable system overlay window. onCreate adds the
 * inflated layout to the WindowManager at the position and size kept in TRTCVideoWindowConfig.
 * onBind then wires the preview views into TRTCVideoUtil, marks the float window as shown,
 * installs the drag listener and fullscreen button, and sizes the local preview. Dragging moves
 * the window and writes the final position back to the shared config, and onDestroy removes the
 * window and clears the shown flag.
 */
package com.valrevio.trtcplugin.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.valrevio.trtcplugin.R;
import com.valrevio.trtcplugin.ents.TRTCVideoWindowConfig;
import com.valrevio.trtcplugin.trtc.TRTCVideoCallActivity;
import com.valrevio.trtcplugin.utils.TRTCVideoUtil;

public class FloatVideoWindowService extends Service {
    /**
     * Raw screen coordinates: mTouchStart* is the previous touch point during a drag, while
     * mStart* and mStop* are where the gesture began and ended.
     */
    private int mTouchStartX, mTouchStartY, mTouchCurrentX, mTouchCurrentY;
    private int mStartX, mStartY, mStopX, mStopY;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams wmParams;
    private LayoutInflater inflater;

    private boolean isMove; //是否移动
    private View mFloatingLayout;

    public TXCloudVideoView localPreviewView;
    private TXCloudVideoView remotePreviewView;

    @Override
    public void onCreate() {
        super.onCreate();
        initWindow();
    }

    @Override
    public IBinder onBind(Intent intent) {

        // The overlay already exists at this point because the system always runs onCreate before
        // onBind.
        initFloating();
        return new MyBinder();
    }

    /**
     * Gives a client in the same process direct access to this service instance, for example to
     * call updateFloatViewLayout.
     */
    public class MyBinder extends Binder {
        public FloatVideoWindowService getService() {
            return FloatVideoWindowService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard makes removal happen once; nulling the view also turns later
        // updateFloatViewLayout calls into no-ops.
        if (mFloatingLayout != null) {
            mWindowManager.removeView(mFloatingLayout);
            mFloatingLayout = null;
            TRTCVideoWindowConfig.getInstance().isShowFloatWindow = false;
        }
    }

    private void initWindow() {
        mWindowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        wmParams = createParams();
        wmParams.gravity = Gravity.START | Gravity.TOP; //调整悬浮窗显示的停靠位置为左侧置顶
        wmParams.x = TRTCVideoWindowConfig.getInstance().x;
        wmParams.y = TRTCVideoWindowConfig.getInstance().y;

        // The config's width and height replace the WRAP_CONTENT values set in createParams.
        wmParams.width = TRTCVideoWindowConfig.getInstance().width;
        wmParams.height = TRTCVideoWindowConfig.getInstance().height;

        // Adding a window of an overlay type requires the draw-over-other-apps permission; without
        // it addView throws.
        inflater = LayoutInflater.from(getApplicationContext());
        //获取浮动窗口视图所在布局
        mFloatingLayout = inflater.inflate(R.layout.float_video_window_layout, null);
        //添加mFloatLayout
        mWindowManager.addView(mFloatingLayout, wmParams);
    }

    private WindowManager.LayoutParams createParams() {
        wmParams = new WindowManager.LayoutParams();
        // From Android O, TYPE_APPLICATION_OVERLAY is the window type apps may use for overlays;
        // TYPE_PHONE covers older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not focusable, so keys and the keyboard stay with the app behind; not touch-modal, so
        // touches outside the window reach other windows; the screen stays on while the window
        // shows.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return wmParams;
    }


    private void initFloating() {
        //获取预览视图
        remotePreviewView = mFloatingLayout.findViewById(R.id.remotePreviewView);
        localPreviewView = mFloatingLayout.findViewById(R.id.localPreviewView);
        // Hands both views to TRTCVideoUtil so video can be drawn into this window.
        TRTCVideoUtil.getInstance().setPreviewView(remotePreviewView, localPreviewView);
        TRTCVideoWindowConfig.getInstance().isShowFloatWindow = true;

        //浮动窗口拖动
        mFloatingLayout.setOnTouchListener(new FloatingListener());

        ImageButton fullscreenButton = mFloatingLayout.findViewById(R.id.fullscreen_button);
        // The fullscreen button appears only when the config allows size changes.
        fullscreenButton.setVisibility(TRTCVideoWindowConfig.getInstance().isChangeSize ? View.VISIBLE : View.GONE);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fullscreenAction();
            }
        });
        updateFloatViewLayout();
    }

    public void fullscreenAction() {
        // Marks full-screen mode and starts TRTCVideoCallActivity; NEW_TASK is required because a
        // service has no activity task to start into.
        TRTCVideoWindowConfig.getInstance().isFullScreen = true;
        Intent videoCallIntent = new Intent(this, TRTCVideoCallActivity.class);
        videoCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(videoCallIntent);

    }

    public void updateFloatViewLayout() {//切换布局
        // Reapplies the config geometry, for example after another caller changed it, and does
        // nothing once onDestroy has nulled the layout.
        if (mFloatingLayout != null) {
            wmParams.x = TRTCVideoWindowConfig.getInstance().x;
            wmParams.y = TRTCVideoWindowConfig.getInstance().y;
            wmParams.width = TRTCVideoWindowConfig.getInstance().width;
            wmParams.height = TRTCVideoWindowConfig.getInstance().height;
            mWindowManager.updateViewLayout(mFloatingLayout,wmParams);
            changeChildViewSize();
        }
    }

    /**
     * Requires localPreviewView, which only initFloating sets. The local preview gets a third of
     * the window's shorter side in a 2:3 shape: for 400x640, 400/3 gives 133 wide and 133*1.5 =
     * 199.5, truncated to 199, high. If the window width is not positive, both sides count as 0
     * and the preview becomes 0x0.
     */
    private void changeChildViewSize() {
        ViewGroup.LayoutParams lp = localPreviewView.getLayoutParams();
        ViewGroup.LayoutParams floatingLp = mFloatingLayout.getLayoutParams();
        int lW = floatingLp.width > 0 ? floatingLp.width : 0;
        int lH = floatingLp.width > 0 ? floatingLp.height : 0;
        int lWidth = lW > lH ? lH : lW;
        lp.width = lWidth / 3;
        lp.height = (int) (lp.width * 1.5);
        localPreviewView.setLayoutParams(lp);
    }


    private class FloatingListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isMove = false;
                    // Raw coordinates are relative to the screen, so they stay valid while the
                    // window moves under the finger.
                    mTouchStartX = (int) event.getRawX();
                    mTouchStartY = (int) event.getRawY();
                    mStartX = (int) event.getRawX();
                    mStartY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mTouchCurrentX = (int) event.getRawX();
                    mTouchCurrentY = (int) event.getRawY();
                    //更新悬浮窗位置
                    wmParams.x += mTouchCurrentX - mTouchStartX;
                    wmParams.y += mTouchCurrentY - mTouchStartY;
                    if (mFloatingLayout != null) {   //更新浮动窗口位置参数
                        mWindowManager.updateViewLayout(mFloatingLayout, wmParams);  //刷新显示
                    }

                    mTouchStartX = mTouchCurrentX;
                    mTouchStartY = mTouchCurrentY;
                    break;
                case MotionEvent.ACTION_UP:
                    //每次手指离开浮动窗口时候，保存位置
                    TRTCVideoWindowConfig.getInstance().x = wmParams.x;
                    TRTCVideoWindowConfig.getInstance().y = wmParams.y;
                    mStopX = (int) event.getRawX();
                    mStopY = (int) event.getRawY();
                    // A shift of at least 1px on the screen counts as a drag (the window follows
                    // the finger, so positions inside the view barely change). The returned
                    // isMove then consumes the up event, so a drag is not treated as a tap.
                    if (Math.abs(mStartX - mStopX) >= 1 || Math.abs(mStartY - mStopY) >= 1) {
                        isMove = true;
                    }
                    break;
            }
            return isMove;
        }
    }


}
