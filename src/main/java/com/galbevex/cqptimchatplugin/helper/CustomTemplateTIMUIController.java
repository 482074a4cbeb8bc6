/*
 * Renders a generic template message into a chat bubble. It inflates a layout, fills the text,
 * derives a detail-page url from templateType and dataId, shows the first image with a full-list
 * preview, colours the link button by sender, and wires taps to global events. A url equal to
 * EventType_ShangChuanDangAn fires an event with patient and order ids from the current
 * ChatActivity; any other non-empty url fires the page-open event.
 */
package com.galbevex.cqptimchatplugin.helper;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbevex.cqptimchatplugin.R;
import com.galbevex.cqptimchatplugin.chat.ChatActivity;
import com.galbevex.cqptimchatplugin.config.CQPTIMChatConfig;
import com.galbevex.cqptimchatplugin.config.CQPfireGlobalEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.previewlibrary.GPreviewBuilder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no instance state; onDraw reads the message, the passed views and the CQPTIMChatConfig
 * singleton.
 */
public class CustomTemplateTIMUIController {

    private static final String TAG = "CustomTemplateTIMUIController";

    public static void onDraw(ICustomMessageViewGroup parent, CustomTemplateMessage data, Activity context, String sender) {
        // The view is added to the bubble before the null check, so a null message still gets a
        // bubble, holding the fallback text.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_message_layout, null, false);
        parent.addMessageContentView(view);
        TextView textView = view.findViewById(R.id.tv_text);
        if (data == null) {
            textView.setText("不支持的自定义消息");
            return;
        } else {
            textView.setText(data.txt);
        }
        // For the order templates with a non-empty dataId, url is overwritten on data with a
        // detail path; e.g. NETHIS_ORDER_SVC_DIAG_DRUG with dataId 42 gives
        // /pages/patientIM/presc/detail?id=42&isopenchat=true&type=drugRemind. templateType and
        // dataId must be non-null here.
        if(data.templateType.equals("NETHIS_ORDER_SVC_DETAIL") && data.dataId.length()>0){
            data.url ="/pages/patientIM/presc/detail?id="+data.dataId+"&isopenchat=true";
        }
        //处方审核通过的消息作为处方药未推送的消息提醒
        if(data.templateType.equals("NETHIS_ORDER_SVC_DIAG_DRUG") && data.dataId.length()>0){
            data.url ="/pages/patientIM/presc/detail?id="+data.dataId+"&isopenchat=true&type=drugRemind";
        }
        //处方审核通过的消息作为检验结果未推送的消息提醒
        if(data.templateType.equals("NETHIS_ORDER_SVC_DIAG_EXAM") && data.dataId.length()>0){
            data.url ="/pages/patientIM/presc/detail?id="+data.dataId+"&isopenchat=true&type=test";
        }
        //处方审核通过的消息作为检查结果未推送的消息提醒
        if(data.templateType.equals("NETHIS_ORDER_SVC_DIAG_CHECK") && data.dataId.length()>0){
            data.url ="/pages/patientIM/presc/detail?id="+data.dataId+"&isopenchat=true&type=check";
        }
        //订单信息详情
        if(data.templateType.equals("NETHIS_ORDER_SVC_DETAIL") && data.dataId.length()>0){
            data.url ="/pages/patientIM/presc/detail?id="+data.dataId+"&isopenchat=true";
        }

        SimpleDraweeView imageView = view.findViewById(R.id.iv_image);
        // Hidden unless the message carries at least one image.
        imageView.setVisibility(View.GONE);

        if (data.imageList != null && data.imageList.size() > 0) {


            CustomTemplateMessage.ImageBean imageBean = data.imageList.get(0);
            // Image urls are relative and joined to the configured fileurl prefix; only the first
            // is shown inline.
            Uri myUri = Uri.parse(CQPTIMChatConfig.getInstance().fileurl + imageBean.url);
            imageView.setImageURI(myUri);
            imageView.setVisibility(View.VISIBLE);

            // One ImagePreviewInfo per image in message order; the preview opens at index 0, the
            // inline image.
            List imageList = new ArrayList<>();
            for (final CustomTemplateMessage.ImageBean image : data.imageList) {

                ImagePreviewInfo visibleInfo = new ImagePreviewInfo(CQPTIMChatConfig.getInstance().fileurl+image.url);

                // Every entry reuses the inline view's clip bounds, which are null unless clip
                // bounds were set on it.
                visibleInfo.setBounds(imageView.getClipBounds());

                imageList.add(visibleInfo);

            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                            //这里直接使用ImageInfo数据List构造GPreview
                            GPreviewBuilder.from(context)
                                    .setData(imageList)
                                    .setCurrentIndex(0)
                                    .setSingleFling(true)
                                    .setDrag(true)
                                    .setType(GPreviewBuilder.IndicatorType.Number)
                                    .start();//启动

                }
            });
        }

        //按钮
        Button buttonView = view.findViewById(R.id.bt_link);
        // The button takes no taps itself; taps go to the whole view's listener.
        buttonView.setClickable(false);

        // Without a title the layout's default button text stays.
        if(data.btnTitle != null && data.btnTitle.length()>0){
            buttonView.setText(data.btnTitle);
        }

        //颜色
        if(sender.equals(CQPTIMChatConfig.getInstance().selfUserId)){
            // Both branches use the same background; text is black when selfUserId sent the
            // message, white otherwise. sender must be non-null.
            buttonView.setBackgroundResource(R.drawable.button_link_normal_yellow_bg);
            buttonView.setTextColor(context.getResources().getColor(R.color.black));
        }
        else{
            buttonView.setBackgroundResource(R.drawable.button_link_normal_yellow_bg);
            buttonView.setTextColor(context.getResources().getColor(R.color.white));
        }


        //事件
        view.setClickable(false);

        // A null or empty url leaves the view unclickable and hides the button in the else branch.
        if(data.url != null && data .url.length()>0) {

            final  String  url  = data.url;
            view.setClickable(true);

            //URL不为空的话
            if( url!= null ){

                //如果是上传档案的按钮
                if(url.equals("EventType_ShangChuanDangAn")){
                    // For the upload url the button is shown only when the current context is a
                    // ChatActivity whose patient id equals selfUserId; otherwise it keeps the
                    // layout's own visibility.
                    Activity currentActivity = null;

                    //判空-当前页面
                    currentActivity = (Activity) CQPTIMChatConfig.getInstance().currentContext;
                    if (currentActivity != null) {
                        //判空-聊天页面
                        if (currentActivity.getClass() == ChatActivity.class) {
                            ChatActivity activity = (ChatActivity) currentActivity;
                            if (activity != null) {
                                String patientUserId = activity.mChatInfo.getPatientUserId();

                                //仅患者本人可见
                                if (CQPTIMChatConfig.getInstance().selfUserId.equals(patientUserId)) {
                                    buttonView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
                else{
                    // Any other non-empty url shows the button.
                    buttonView.setVisibility(View.VISIBLE);
                }

                // The target screen is looked up again at tap time through currentContext, not
                // from the state seen while drawing.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    if (data == null) {
                        return;
                    }

                    if(url != null && url.length() >0){

                        //上传档案的按钮
                        if(url.equals("EventType_ShangChuanDangAn")){

                            Activity currentActivity = null;

                            //判空-当前页面
                            currentActivity = (Activity)CQPTIMChatConfig.getInstance().currentContext;
                            if(currentActivity != null){
                                //判空-聊天页面
                                if (currentActivity.getClass()== ChatActivity.class) {
                                    ChatActivity activity = (ChatActivity)currentActivity;
                                    if(activity != null){

                                        //判空-聊天页面属性
                                        if(activity.mChatInfo != null){

                                            String patientId = activity.mChatInfo.getPatientUserId();

                                            // Only mChatInfo is null-checked; mChatFragment must
                                            // exist here.
                                            String orderId = activity.mChatFragment.orderId;

                                            // Sends patient and order ids only; no message field
                                            // is passed.
                                            CQPfireGlobalEvent.getInstance().fireGlobalShangChuanDangAnEventWithType(patientId,orderId);
                                        }

                                    }
                                }
                            }
                        }
                        else {
                            //打开原生页面
                            if(CQPTIMChatConfig.getInstance().mWXSDKInstance !=null){
                                // Passes url, which may be a derived detail path; nothing fires
                                // while mWXSDKInstance is null.
                                CQPfireGlobalEvent.getInstance().fireGlobalDaKaiYeMianEvent(url);
                            }
                        }
                    }
                    }
                });
            }

        }
       else{
            // Button hidden; with no listener the view stays unclickable.
            buttonView.setVisibility(View.GONE);
        }

    }

}
