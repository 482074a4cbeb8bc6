/*
 * Exposes JS methods that set up and start a TRTC video call screen, switch it between full screen
 * and a floating window, hang up, toggle the prescription view and show dialogs. init reads window
 * layout options, converts them from dp to px when unit is 1, and stores and saves them in the
 * TRTCVideoWindowConfig singleton. enterVideoRoom later reads isFullScreen from that singleton to
 * decide whether the overlay permission must be checked first. The options and callback of the
 * latest enterVideoRoom, showConfirm or showWaitPhCheck call are kept in static fields, so
 * enterRoom can run either directly or from onActivityResult once the permission screen returns.
 * Most methods answer with a map of code (0 ok, -1 failure) and msg, and they find the running
 * call screen by checking whether a stored context is exactly TRTCVideoCallActivity.
 */
package com.valrevio.trtcplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.valrevio.trtcplugin.ents.TRTCVideoWindowConfig;
import com.valrevio.trtcplugin.trtc.TRTCVideoCallActivity;
import com.valrevio.trtcplugin.utils.PermissionUtil;
import com.valrevio.trtcplugin.utils.TRTCVideoUtil;
import com.valrevio.trtcplugin.utils.ToolsUtil;
import com.valrevio.trtcplugin.widget.TRTCDialog;
import com.valrevio.trtcplugin.widget.TRTCWaitPhCheckDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TRTCPluginModule extends WXSDKEngine.DestroyableModule {
    /**
     * Always this same module instance; waitDialog is reached both through it and directly, and
     * both name one field.
     */
    private TRTCPluginModule inThis = this;
    /**
     * Static, so it is shared by all module instances and holds whichever callback was stored
     * last; enterRoom reports through it.
     */
    private static JSCallback videoJsCallback;
    /**
     * Read by enterRoom, including when enterRoom is resumed from onActivityResult long after
     * enterVideoRoom has returned.
     */
    private static JSONObject videoOptions;

    /**
     * 提供给js的一种方法，方法修饰符需要是public, 使用JSMethod注解
     * uiThread = true 代表该方法在UI线程中执行,如果为false则不是在UI线程中执行，可以异步操作。
     *
     */

    @JSMethod(uiThread = true)
    public  void init(JSONObject options,JSCallback jsCallback){
        final Context context = mWXSDKInstance.getContext();
        Map<String, Object> retMap=new HashMap<String, Object>();
        // The context and instance are kept in the singleton so that hangup, showPresc and
        // hidePresc can later reach the call screen through currentContext.
        TRTCVideoWindowConfig.getInstance().currentContext = context;
        TRTCVideoWindowConfig.getInstance().mWXSDKInstance = mWXSDKInstance;
        try {
            // Full screen is the default when the key is absent.
            Boolean isFullScreen=true;       //是否全屏显示
            if(options.containsKey("isFullScreen")){
                isFullScreen = options.getBoolean("isFullScreen");     //是否全屏显示
            }
            // videoWindow is required: if it is missing, fastjson returns null, the containsKey
            // call below throws, and the catch answers code -1.
            JSONObject videoWindowObj = options.getJSONObject("videoWindow");
            Boolean showLocal = true;
            if(videoWindowObj.containsKey("showLocal")){
                showLocal = videoWindowObj.getBoolean("showLocal");    //是否显示自己
            }
            Integer unit = 0;       //0 px  1 dp
            if(videoWindowObj.containsKey("unit")){
                unit = videoWindowObj.getInteger("unit");       //0 px  1 dp
            }
            Integer x = 0;
            if(videoWindowObj.containsKey("x")){
                x = videoWindowObj.getInteger("x");
            }
            Integer y = 0;
            if(videoWindowObj.containsKey("y")){
                y = videoWindowObj.getInteger("y");
            }
            Integer width = 0;
            if(videoWindowObj.containsKey("width")){
                width = videoWindowObj.getInteger("width");
            }
            Integer height = 0;
            if(videoWindowObj.containsKey("height")){
                height = videoWindowObj.getInteger("height");
            }

            // A key that is present with a null value makes getInteger return null, so each field
            // is reset to 0; without this the unit == 1 comparison would fail on unboxing.
            if(unit == null){
                unit = 0;
            }
            if(x == null){
                x = 0;
            }
            if(y == null){
                y = 0;
            }
            if(width == null){
                width = 0;
            }
            if(height == null){
                height = 0;
            }
            // Only unit 1 converts, through ToolsUtil.dip2px with this context; any other unit,
            // such as 0 or 2, leaves the numbers as pixels.
            if(unit == 1){      //dp转px
                x = ToolsUtil.dip2px(context,x);
                y = ToolsUtil.dip2px(context,y);
                width = ToolsUtil.dip2px(context,width);
                height = ToolsUtil.dip2px(context,height);
            }
            TRTCVideoWindowConfig.getInstance().isFullScreen = isFullScreen;
            TRTCVideoWindowConfig.getInstance().showLocal = showLocal;
            TRTCVideoWindowConfig.getInstance().x = x;
            TRTCVideoWindowConfig.getInstance().y = y;
            TRTCVideoWindowConfig.getInstance().width = width;
            TRTCVideoWindowConfig.getInstance().height = height;
            // Fields are all assigned before saving, so the saved config holds this call's values.
            TRTCVideoWindowConfig.getInstance().saveVideoWindowConfig(context);

            retMap.put("code",0);
            retMap.put("msg", "ok");

        } catch (Exception e){
            // Any exception while reading, such as a value that cannot be read as a boolean or an
            // integer, ends here, and nothing is stored past the point of failure.
            retMap.put("code",-1);
            retMap.put("msg", "参数错误");
        }
        // Invoked once, after either branch.
        jsCallback.invoke(retMap);
    }
    @JSMethod(uiThread = true)
    public  void enterVideoRoom(JSONObject options,JSCallback jsCallback){
        final Context context = mWXSDKInstance.getContext();
        TRTCVideoWindowConfig.getInstance().currentContext = context;
        TRTCVideoWindowConfig.getInstance().mWXSDKInstance = mWXSDKInstance;
        // Stored before the permission check, so that onActivityResult can call enterRoom with
        // these options after the user returns from the permission screen.
        videoOptions = options;
        videoJsCallback = jsCallback;
        // isFullScreen here is whatever init, startVideoFloat or fullVideoFloat last left in the
        // singleton.
        if(!TRTCVideoWindowConfig.getInstance().isFullScreen){  //如果为悬浮窗模式，需要悬浮窗权限
            // Both checks must pass; if either fails, the tips are shown and JS gets code -1 at
            // once, while the room is entered later only if onActivityResult finds the overlay
            // permission granted.
            if(!PermissionUtil.checkPermission(context) || !PermissionUtil.checkFloatPermission(context)){
                PermissionUtil.showOverlayPermissionTips(context);
                Map<String, Object> retMap=new HashMap<String, Object>();
                retMap.put("code",-1);
                retMap.put("msg", "申请权限");
                jsCallback.invoke(retMap);
                return;
            }
        }
        enterRoom();
    }
    private void enterRoom(){
        final Context context = mWXSDKInstance.getContext();
        // Read outside the try, and it changes the singleton only when the key holds a value, so
        // an earlier isChangeSize is otherwise kept.
        Boolean isChangeSize = videoOptions.getBoolean("isChangeSize");       //悬浮窗口切换状态下，是否允许切换窗口大小
        if(isChangeSize != null){
            TRTCVideoWindowConfig.getInstance().isChangeSize = isChangeSize;
        }
        Map<String, Object> retMap=new HashMap<String, Object>();
        // Handed to the call activity as the list of buttons to enable.
        ArrayList<String> operationButtons = new ArrayList<>();      //激活的按钮
        Integer sdkAppId;
        Integer roomId;
        String userId;
        String userSig;
        String roomTitle = "";
        try {
            //获取参数
            sdkAppId = videoOptions.getInteger("sdkAppId");      //应用id
            roomId = videoOptions.getInteger("roomId");
            userId = videoOptions.getString("userId");      //本人id
            userSig = videoOptions.getString("userSig");    //加密签名
            if(videoOptions.containsKey("roomTitle")){
                roomTitle = videoOptions.getString("roomTitle");
            }
            JSONArray buttonArray = null;
            if(videoOptions.containsKey("operationButtons")){
                buttonArray = videoOptions.getJSONArray("operationButtons");
            }

            // The given order is kept, so ["mute","hangup"] is passed on as is, while an absent or
            // empty array gives just ["hangup"].
            if(buttonArray != null && buttonArray.size() > 0){      //自定激活的按钮
                for (int i = 0;i < buttonArray.size();i++){
                    operationButtons.add((String)buttonArray.get(i));
                }
            } else {                                //默认挂机按钮
                operationButtons.add("hangup");
            }
        } catch (JSONException e) {
            LogUtils.e("进入房间的参数的失败，错误信息：",e);
            retMap.put("code",-1);
            retMap.put("msg", "参数有误");
            videoJsCallback.invoke(retMap);
            return;
        }
        //判断参数

        if(sdkAppId == null){
            retMap.put("code",-1);
            retMap.put("msg", "sdkAppId不能为空");
            videoJsCallback.invoke(retMap);
            return;
        }
        if(roomId == null){
            retMap.put("code",-1);
            retMap.put("msg", "roomId不能为空");
            videoJsCallback.invoke(retMap);
            return;
        }
        // An empty string counts as missing, the same as null.
        if(userId == null || userId.length() == 0){
            retMap.put("code",-1);
            retMap.put("msg", "userId不能为空");
            videoJsCallback.invoke(retMap);
            return;
        }
        if(userSig == null || userSig.length() == 0){
            retMap.put("code",-1);
            retMap.put("msg", "userSig不能为空");
            videoJsCallback.invoke(retMap);
            return;
        }

        try {
            // The call screen is started with the checked values as extras under these key names.
            Intent intent = new Intent(context, TRTCVideoCallActivity.class);
            intent.putExtra("sdkAppId",sdkAppId);
            intent.putExtra("roomId",roomId);
            intent.putExtra("userId",userId);
            intent.putExtra("userSig",userSig);
            intent.putExtra("roomTitle",roomTitle);
            intent.putStringArrayListExtra("operationButtons", operationButtons);
            context.startActivity(intent);
            // Code 0 only means startActivity returned without throwing, not that the room was
            // joined.
            retMap.put("code",0);
            retMap.put("msg", "成功");
        } catch (Exception e) {
            LogUtils.e("进入视频聊天房间失败，错误信息:",e);
            retMap.put("code",-1);
            retMap.put("msg", "进入视频聊天房间失败，请稍后再试");
        }
        // Reports through the static callback, which by now may belong to a later showConfirm or
        // showWaitPhCheck call rather than to enterVideoRoom.
        videoJsCallback.invoke(retMap);
    }
    @JSMethod(uiThread = true)
    public  void hangup(final JSCallback jsCallback){
        // Prefers the context stored by init or enterVideoRoom and falls back to TRTCVideoUtil's
        // mContext.
        Context context = (Activity)TRTCVideoWindowConfig.getInstance().currentContext;
        // The casts require both stored contexts to be Activities.
        if(context == null){
            context = (Activity)TRTCVideoUtil.getInstance().mContext;
        }
        // An exact class match, so a subclass of TRTCVideoCallActivity would not be hung up.
        if(context != null && context.getClass() == TRTCVideoCallActivity.class){
            ((TRTCVideoCallActivity)context).hangupAction();
        }
        // Code 0 is returned even when no call screen was found.
        Map<String, Object> retMap=new HashMap<String, Object>();
        retMap.put("code",0);
        retMap.put("msg", "成功");
        jsCallback.invoke(retMap);
    }
    @JSMethod(uiThread = true)
    public  void startVideoFloat(JSONObject options,JSCallback jsCallback){
        Context context = mWXSDKInstance.getContext();

        Map<String, Object> retMap=new HashMap<String, Object>();
        try {

            // Same parsing, defaults and null resets as init, but read from the top level of
            // options rather than from videoWindow.
            Boolean showLocal = true;
            if(options.containsKey("showLocal")){
                showLocal = options.getBoolean("showLocal");    //是否显示自己
            }
            Integer unit = 0;       //0 px  1 dp
            if(options.containsKey("unit")){
                unit = options.getInteger("unit");       //0 px  1 dp
            }
            Integer x = 0;
            if(options.containsKey("x")){
                x = options.getInteger("x");
            }
            Integer y = 0;
            if(options.containsKey("y")){
                y = options.getInteger("y");
            }
            Integer width = 0;
            if(options.containsKey("width")){
                width = options.getInteger("width");
            }
            Integer height = 0;
            if(options.containsKey("height")){
                height = options.getInteger("height");
            }

            if(unit == null){
                unit = 0;
            }
            if(x == null){
                x = 0;
            }
            if(y == null){
                y = 0;
            }
            if(width == null){
                width = 0;
            }
            if(height == null){
                height = 0;
            }
            if(unit == 1){      //dp转px
                x = ToolsUtil.dip2px(context,x);
                y = ToolsUtil.dip2px(context,y);
                width = ToolsUtil.dip2px(context,width);
                height = ToolsUtil.dip2px(context,height);
            }
            // Only TRTCVideoUtil's context is looked at here, and nothing changes unless it is
            // exactly the call activity.
            if(TRTCVideoUtil.getInstance().mContext != null){
                Activity activity = (Activity)TRTCVideoUtil.getInstance().mContext;
                if(activity.getClass() == TRTCVideoCallActivity.class){
                    TRTCVideoCallActivity callActivity = ((TRTCVideoCallActivity)activity);
                    // Without the overlay permission the tips are shown and the saved config is
                    // left as it was, yet JS still gets code 0.
                    if(PermissionUtil.checkFloatPermission(callActivity)){
                        // isFullScreen is cleared and the new geometry saved before
                        // startVideoFloatAction runs, so the floating window uses these values.
                        TRTCVideoWindowConfig.getInstance().isFullScreen = false;
                        TRTCVideoWindowConfig.getInstance().showLocal = showLocal;
                        TRTCVideoWindowConfig.getInstance().x = x;
                        TRTCVideoWindowConfig.getInstance().y = y;
                        TRTCVideoWindowConfig.getInstance().width = width;
                        TRTCVideoWindowConfig.getInstance().height = height;
                        TRTCVideoWindowConfig.getInstance().saveVideoWindowConfig(context);
                        callActivity.startVideoFloatAction();
                    } else {
                        PermissionUtil.showOverlayPermissionTips(callActivity);
                    }
                }
            }
            retMap.put("code",0);
            retMap.put("msg", "ok");

        } catch (Exception e){
            retMap.put("code",-1);
            // Unlike init, the message carries the exception text.
            retMap.put("msg", "参数错误"+e.toString());
        }
        jsCallback.invoke(retMap);
    }
    @JSMethod(uiThread = true)
    public  void fullVideoFloat(final JSCallback jsCallback){
        Context context = mWXSDKInstance.getContext();
        // Set even when no call screen is running, so a later enterVideoRoom skips the overlay
        // permission check.
        TRTCVideoWindowConfig.getInstance().isFullScreen = true;
        Activity activity = (Activity)TRTCVideoUtil.getInstance().mContext;
        if(activity != null && activity.getClass() == TRTCVideoCallActivity.class){
            ((TRTCVideoCallActivity)activity).fullScreenAction();
        }
        Map<String, Object> retMap=new HashMap<String, Object>();
        retMap.put("code",0);
        retMap.put("msg", "ok");
        jsCallback.invoke(retMap);
    }
    @JSMethod(uiThread = true)
    public  void showPresc(JSONObject options,final JSCallback jsCallback){
        Context context = mWXSDKInstance.getContext();
        // Unlike hangup, there is no fallback to TRTCVideoUtil's context, so this does nothing if
        // currentContext is unset.
        Context mContext = (Activity)TRTCVideoWindowConfig.getInstance().currentContext;
        if(mContext != null && mContext.getClass() == TRTCVideoCallActivity.class){
            ((TRTCVideoCallActivity)mContext).showPresc(options);
        }
        Map<String, Object> retMap=new HashMap<String, Object>();
        retMap.put("code",0);
        retMap.put("msg", "ok");
        jsCallback.invoke(retMap);
    }
    @JSMethod(uiThread = true)
    public  void hidePresc(JSONObject options,final JSCallback jsCallback){
        // Same lookup as showPresc, through currentContext only.
        Context mContext = (Activity)TRTCVideoWindowConfig.getInstance().currentContext;
        if(mContext != null && mContext.getClass() == TRTCVideoCallActivity.class){
            ((TRTCVideoCallActivity)mContext).hidePresc();
        }
        Map<String, Object> retMap=new HashMap<String, Object>();
        retMap.put("code",0);
        retMap.put("msg", "ok");
        jsCallback.invoke(retMap);
    }

    @JSMethod(uiThread = true)
    public  void showAlert(JSONObject options,final JSCallback jsCallback){
        Context context = mWXSDKInstance.getContext();
        String title = "";
        if(options.containsKey("title")){    //提示标题
            title = options.getString("title");
        }
        String content = "";
        if(options.containsKey("content")){    //提示内容
            content = options.getString("content");
        }
        // title and content stay empty strings when their keys are absent.
        final TRTCDialog alertDialog = new TRTCDialog(context);
        alertDialog.setTitleOrContent(title,content);
        alertDialog.setConfigButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        }).setCloseButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // With the close button hidden, only 确定 remains, and it merely dismisses.
        alertDialog.setCloseButtonHidden(true);
        // JS is answered at once, without waiting for the user to tap.
        Map<String, Object> retMap=new HashMap<String, Object>();
        retMap.put("code",0);
        retMap.put("msg", "ok");
        jsCallback.invoke(retMap);
    }
    @JSMethod(uiThread = true)
    public  void showConfirm(JSONObject options,final JSCallback jsCallback){
        Context context = mWXSDKInstance.getContext();

        // Overwrites the shared static fields, so an enterRoom resumed after this reports to this
        // confirm's callback.
        videoOptions = options;
        videoJsCallback = jsCallback;

        String title = "";
        if(options.containsKey("title")){    //提示标题
            title = options.getString("title");
        }
        String content = "";
        if(options.containsKey("content")){    //提示内容
            content = options.getString("content");
        }
        final TRTCDialog alertDialog = new TRTCDialog(context);
        alertDialog.setTitleOrContent(title,content);
        alertDialog.setConfigButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is answered until a button is tapped: 确定 gives success 1 and cancel 0.
                Map<String, Object> retMap=new HashMap<String, Object>();
                retMap.put("cancel",0);
                retMap.put("success", 1);
                // Answers this call's own jsCallback, not the shared static one that a later call
                // may have replaced.
                jsCallback.invoke(retMap);
                alertDialog.dismiss();

            }
        }).setCloseButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 取消 gives the reverse flags, cancel 1 and success 0.
                Map<String, Object> retMap=new HashMap<String, Object>();
                retMap.put("cancel",1);
                retMap.put("success", 0);
                jsCallback.invoke(retMap);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Per module instance, so a dialog opened by another instance cannot be hidden from here.
     */
    private TRTCWaitPhCheckDialog waitDialog;
    @JSMethod(uiThread = true)
    public  void showWaitPhCheck(JSONObject options,final JSCallback jsCallback){
        Context context = mWXSDKInstance.getContext();

        videoOptions = options;
        videoJsCallback = jsCallback;

        // Defaults to false when the key is absent or null, so the dialog then cannot be closed by
        // tapping outside it.
        Boolean maskClose = false;
        if(options.containsKey("maskClose")){    //是否可点击遮罩层关闭
            maskClose = options.getBoolean("maskClose");
        }
        if(maskClose == null){
            maskClose = false;
        }
        // Used when options has no content key.
        String content = "药师正在审核处方，请耐心等待......";
        if(options.containsKey("content")){    //提示内容
            content = options.getString("content");
        }
        // A wait still open is dismissed first, so hideWaitPhCheck always reaches the one showing.
        if(inThis.waitDialog != null){
            waitDialog.dismiss();
        }
        // Replaced on each call, so only the newest dialog is tracked.
        inThis.waitDialog = new TRTCWaitPhCheckDialog(context);
        waitDialog.setContent(content);
        // maskClose is passed to setCancelable.
        waitDialog.setCancelable(maskClose);        //设置是否可点击遮罩层关闭

        Map<String, Object> retMap=new HashMap<String, Object>();
        retMap.put("code",0);
        retMap.put("msg", "ok");
        jsCallback.invoke(retMap);
    }
    @JSMethod(uiThread = true)
    public  void hideWaitPhCheck(final JSCallback jsCallback){
        // The field is not cleared, so a repeated hide calls dismiss again on the same dialog.
        if(inThis.waitDialog != null){
            waitDialog.dismiss();
        }
        Map<String, Object> retMap=new HashMap<String, Object>();
        retMap.put("code",0);
        retMap.put("msg", "ok");
        jsCallback.invoke(retMap);
    }
    /**
     * 处理activity返回结果
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay permission request code is handled here; every other code is passed to
        // the superclass.
        if(requestCode == PermissionUtil.PERMISSION_OVERLAY_REQUESTCODE){     //用来判断是否开启悬浮窗权限
            Context context = mWXSDKInstance.getContext();
            // If the permission is still missing, nothing is reported, since JS already got code
            // -1 from enterVideoRoom.
            if(PermissionUtil.checkFloatPermission(context)){                                //存在悬浮窗权限
                // Resumes with the options stored by the last enterVideoRoom, showConfirm or
                // showWaitPhCheck call, whichever ran most recently.
                enterRoom();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * 模块销毁的地方
     */
    @Override
    public void destroy() {

    }
}
