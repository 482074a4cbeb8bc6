/*
 * Renders a health-record template message. It inflates its layout, aligns the title bar by
 * isSelf, and parses txt as JSON to fill the patient fields on data. It builds a one-line summary
 * of sex, age, weight and height, and shows the first image with a count and a full-list preview.
 * On tap it fires a record-info event with patient id, order id and dataId from the current
 * ChatActivity.
 */
package com.galbevex.cqptimchatplugin.helper;

import android.app.Activity;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galbevex.cqptimchatplugin.R;
import com.galbevex.cqptimchatplugin.chat.ChatActivity;
import com.galbevex.cqptimchatplugin.config.CQPTIMChatConfig;
import com.galbevex.cqptimchatplugin.config.CQPfireGlobalEvent;
import com.galbevex.cqptimchatplugin.utils.Utils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.previewlibrary.GPreviewBuilder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DangAnTemplateTIMUIController {

    private static final String TAG = "DangAnTemplateTIMUIController";

    public static void onDraw(ICustomMessageViewGroup parent, DangAnTemplateMessage data, Activity context, String sender) {
        // data must be non-null; isSelf is read before any check.
        View view = LayoutInflater.from(context).inflate(R.layout.chat_dangan_message_layout, null, false);
        parent.addMessageContentView(view);

        TextView nameTv = view.findViewById(R.id.name_tv);
        TextView patientInfoTv = view.findViewById(R.id.patientinfo_tv);
        TextView patientsaidTv = view.findViewById(R.id.patientsaid_tv);

        //颜色
        LinearLayout toptitleLayout = view.findViewById(R.id.toptitle_ll);
        // Copies the current layout params into LinearLayout params so gravity can be set on the
        // title bar.
        LinearLayout.LayoutParams  tParams =new LinearLayout.LayoutParams (toptitleLayout.getLayoutParams());

        // isSelf true gives the left-aligned title background, false the right-aligned one.
        if(data.isSelf){
            toptitleLayout.setBackgroundResource(R.drawable.message_toptitle_bg);
            tParams.gravity = Gravity.LEFT;
            toptitleLayout.setLayoutParams(tParams);
        }
        else{
            toptitleLayout.setBackgroundResource(R.drawable.message_toptitle_right_bg);
            tParams.gravity = Gravity.RIGHT;
            toptitleLayout.setLayoutParams(tParams);
        }

        // A parse failure is printed and swallowed, leaving jsonObject null so the patient fields
        // keep their current values, empty by default; a top-level array fails the cast inside the
        // try and ends the same way.
        JSONObject jsonObject = null;
        try {
            jsonObject = (JSONObject) JSON.parse(data.txt);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // After a successful parse every patient field is replaced: the key's value if present,
        // else empty, so values set before this draw do not remain.
        if (jsonObject != null) {

            String bussTitle = "";
            if(jsonObject.containsKey("bussTitle")){
                bussTitle = jsonObject.getString("bussTitle");

            }
            // A missing bussContent object counts as an empty one.
            JSONObject bussContenObject = jsonObject.getJSONObject("bussContent");
            if(bussContenObject == null){
                bussContenObject = new JSONObject();
            }

            if(bussContenObject.containsKey("patientName")){
                data.patientName = bussContenObject.getString("patientName");

            }
            else{
                data.patientName = "";
            }
            if(bussContenObject.containsKey("patientSex")){
                data.patientSex = bussContenObject.getString("patientSex");

            }
            else{
                data.patientSex = "";
            }
            if(bussContenObject.containsKey("patientAge")){
                // getString turns non-string values into text, e.g. a numeric age 30 becomes "30";
                // a key holding null yields null, which the length checks below skip.
                data.patientAge = bussContenObject.getString("patientAge");

            }
            else{
                data.patientAge = "";
            }
            if(bussContenObject.containsKey("patientSaid")){
                data.patientSaid = bussContenObject.getString("patientSaid");

            }
            else{
                data.patientSaid = "";
            }
            if(bussContenObject.containsKey("patientWeight")){
                data.patientWeight = bussContenObject.getString("patientWeight");

            }
            else{
                data.patientWeight = "";
            }
            if(bussContenObject.containsKey("patientTall")){
                data.patientTall = bussContenObject.getString("patientTall");

            }
            else{
                data.patientTall = "";
            }
        }

        nameTv.setText(data.patientName);//患者名称,

        // Parts after sex each carry a three-space prefix; e.g. no sex, age 30, weight 60 and
        // height 170 give "   30岁   60kg   170cm", leading spaces included.
        StringBuilder patientInfo = new StringBuilder();
        if( data.patientSex != null && data.patientSex.length() > 0){
            patientInfo.append(Utils.getSexString(data.patientSex));//患者性别,
        }

        if( data.patientAge != null && data.patientAge.length()>0){
            patientInfo.append("   "+data.patientAge +"岁");//患者年龄,
        }

        if( data.patientWeight != null && data.patientWeight.length()>0){
            patientInfo.append("   "+data.patientWeight+"kg");//患者体重,
        }

        if( data.patientTall != null && data.patientTall.length()>0){
            patientInfo.append("   "+data.patientTall+"cm");       //患者身高,
        }
        //性别, 年龄，体重，身高
        patientInfoTv.setText( patientInfo.toString());

        // The prefix always shows, even for an empty complaint; a null patientSaid prints as the
        // text null.
        patientsaidTv.setText("主诉:"+data.patientSaid);//患者主诉,

        ImageView picIconView = view.findViewById(R.id.picicon_iv);
        TextView picCountTv = view.findViewById(R.id.piccount_tv);

        SimpleDraweeView imageView = view.findViewById(R.id.danganpic_iv);
        imageView.setVisibility(View.GONE);

        if (data.imageList != null && data.imageList.size() > 0) {

           // The count uses the full list size, e.g. three images show a count of 3 while only the
           // first is inline.
           picCountTv.setText("共"+data.imageList.size() +"张");


            CustomTemplateMessage.ImageBean imageBean = data.imageList.get(0);
            // Image urls are relative and joined to the configured fileurl prefix.
            Uri myUri = Uri.parse(CQPTIMChatConfig.getInstance().fileurl + imageBean.url);
            imageView.setImageURI(myUri);
            imageView.setVisibility(View.VISIBLE);
            picIconView.setVisibility(View.VISIBLE);
            picCountTv.setVisibility(View.VISIBLE);

            // One ImagePreviewInfo per image in message order, each reusing the inline view's clip
            // bounds.
            List imageList = new ArrayList<>();
            for (final CustomTemplateMessage.ImageBean image : data.imageList) {

                ImagePreviewInfo visibleInfo = new ImagePreviewInfo(CQPTIMChatConfig.getInstance().fileurl+image.url);

                visibleInfo.setBounds(imageView.getClipBounds());

                imageList.add(visibleInfo);

            }

            // 点击图片：大图预览档案的全部图片
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens at index 0, the inline image, with a numeric indicator.
                    GPreviewBuilder.from(context).setData(imageList).setCurrentIndex(0).setType(GPreviewBuilder.IndicatorType.Number).start();
                }
            });

        }else{
            // No images: picture, icon and count are all hidden.
            imageView.setVisibility(View.GONE);
            picIconView.setVisibility(View.GONE);
            picCountTv.setVisibility(View.GONE);

        }

        //事件
        data.url = "";

        // url is blanked on data just above and never read by this handler; the whole view is the
        // tap target, and an event fires only when currentContext is a ChatActivity with a
        // non-null mChatInfo.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data == null) {
                    return;
                }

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

                                    // mChatFragment is read without a null check, so it must exist
                                    // whenever mChatInfo does.
                                    String orderId = activity.mChatFragment.orderId;

                                    // The message's dataId is sent as the record id.
                                    String docId = data.dataId;

                                    CQPfireGlobalEvent.getInstance().fireGlobalDangAnXinXiEventWithType(patientId,orderId,docId);
                                }

                            }
                        }
                    }

                }
        });
    }

}
