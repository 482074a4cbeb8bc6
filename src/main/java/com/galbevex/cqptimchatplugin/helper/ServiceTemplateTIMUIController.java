/*
 * Renders a service-order template message inside a chat bubble. The inflated layout is attached
 * to the bubble first, then filled from the JSON in data.txt: a title, the service name with its
 * paid price, a patient summary and the patient's complaint, plus up to three thumbnails from
 * data.imageList. The isSelf flag decides the title strip's background and whether it sits left or
 * right. Each draw rebuilds data.url from dataId. The click listener reads that path and fires a
 * global page-open event.
 */
package com.galbevex.cqptimchatplugin.helper;

import android.app.Activity;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galbevex.cqptimchatplugin.R;
import com.galbevex.cqptimchatplugin.config.CQPTIMChatConfig;
import com.galbevex.cqptimchatplugin.config.CQPfireGlobalEvent;
import com.galbevex.cqptimchatplugin.utils.ImageGetterUtils;
import com.galbevex.cqptimchatplugin.utils.Utils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;

public class ServiceTemplateTIMUIController {
    private static final String TAG = "ServiceTemplateTIMUIController";

    public static void onDraw(ICustomMessageViewGroup parent, final ServiceTemplateMessage data, Activity context, String sender) {
        View view = LayoutInflater.from(context).inflate(R.layout.chat_service_message_layout, null, false);
        parent.addMessageContentView(view);
        TextView title_tv = view.findViewById(R.id.title_tv);
        TextView servicecontent_tv = view.findViewById(R.id.servicecontent_tv);
        TextView patientinfo_tv = view.findViewById(R.id.patientinfo_tv);
        TextView said_tv = view.findViewById(R.id.said_tv);
        SimpleDraweeView image1_tv = view.findViewById(R.id.image1_tv);
        SimpleDraweeView image2_tv = view.findViewById(R.id.image2_tv);
        SimpleDraweeView image3_tv = view.findViewById(R.id.image3_tv);
        // All three image slots start hidden, so only the slots filled from imageList below become
        // visible.
        image1_tv.setVisibility(View.GONE);
        image2_tv.setVisibility(View.GONE);
        image3_tv.setVisibility(View.GONE);
        LinearLayout patientsaid_ll = view.findViewById(R.id.patientsaid_ll);

        LinearLayout toptitle_ll = view.findViewById(R.id.toptitle_ll);
        // Copying the current params keeps the strip's width and height and changes only its
        // gravity.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(toptitle_ll.getLayoutParams());
        // Own messages get message_toptitle_bg with left gravity, and all others get the
        // right-hand background with right gravity.
        if (data.isSelf) {
            toptitle_ll.setBackgroundResource(R.drawable.message_toptitle_bg);
            layoutParams.gravity = Gravity.LEFT;
            toptitle_ll.setLayoutParams(layoutParams);
        } else {
            toptitle_ll.setBackgroundResource(R.drawable.message_toptitle_right_bg);
            layoutParams.gravity = Gravity.RIGHT;
            toptitle_ll.setLayoutParams(layoutParams);
        }

        JSONObject bussDataJson = null;
        try {
            // Parse or cast errors are caught, for example when the text is a JSON array or not
            // JSON at all. bussDataJson then stays null and every text view keeps its layout
            // default.
            bussDataJson = (JSONObject) JSON.parse(data.txt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bussDataJson != null) {
            String bussTitle = bussDataJson.containsKey("bussTitle") ? bussDataJson.getString("bussTitle") : "";
            title_tv.setText(bussTitle);

            // A missing bussContent or patientInfo is replaced by an empty object, so the lookups
            // below fall back to "" instead of failing.
            JSONObject bussContentJson = bussDataJson.getJSONObject("bussContent");
            if (bussContentJson == null) {
                bussContentJson = new JSONObject();
            }

            JSONObject patientInfoJson = bussContentJson.getJSONObject("patientInfo");
            if (patientInfoJson == null) {
                patientInfoJson = new JSONObject();
            }
            // The containsKey guard gives "" for an absent key. A key present with a JSON null
            // still yields null, which is why the service text checks for null.
            String patientAge = patientInfoJson.containsKey("patientAge") ? patientInfoJson.getString("patientAge") : "";
            String patientName = patientInfoJson.containsKey("patientName") ? patientInfoJson.getString("patientName") : "";
            String patientSex = patientInfoJson.containsKey("patientSex") ? patientInfoJson.getString("patientSex") : "";
            String patientSaid = bussContentJson.containsKey("patientSaid") ? bussContentJson.getString("patientSaid") : "";
            String orderMoney = bussContentJson.containsKey("orderMoney") ? bussContentJson.getString("orderMoney") : "";
            String svcName = bussContentJson.containsKey("svcName") ? bussContentJson.getString("svcName") : "";
            // The service name and amount are HTML-escaped before being joined with the coloured
            // font markup, so characters like < or & show as text. For example, svcName "A&B" and
            // orderMoney "30" become "A&amp;B<font color='#E96A3E'>￥30(已支付）</font>".
            servicecontent_tv.setText(Html.fromHtml(TextUtils.htmlEncode(svcName == null ? "" : svcName) + "<font color='#E96A3E'>￥" + TextUtils.htmlEncode(orderMoney == null ? "" : orderMoney) + "(已支付）</font>", new ImageGetterUtils.MyImageGetter(context, servicecontent_tv), null));
            // Fields are joined with three spaces and "岁" is appended to the age. For example,
            // name "Li" and age "30" become "Li   <sex text>   30岁", where the middle part comes
            // from Utils.getSexString.
            patientinfo_tv.setText(patientName + "   " + Utils.getSexString(patientSex) + "   " + patientAge + "岁");
            said_tv.setText(patientSaid);

            // The complaint row is hidden only when parsing succeeded and the complaint is empty.
            if (patientSaid == null || patientSaid.length() == 0) {
                patientsaid_ll.setVisibility(View.GONE);
            }
        }

        // A non-empty thumbnailUrl is used in preference to url, and each chosen address goes
        // through getImageUrl. count picks the slot, and the loop breaks after the third, so a
        // list of five images fills three slots and ignores the rest.
        if (data.imageList != null && data.imageList.size() > 0) {
            int count = 0;
            for (ServiceTemplateMessage.ImageBean item : data.imageList) {
                String url;
                if (item.thumbnailUrl != null && item.thumbnailUrl.length() > 0) {
                    url = item.thumbnailUrl;
                } else {
                    url = item.url;
                }
                if (count == 0) {
                    image1_tv.setImageURI(Uri.parse(CQPTIMChatConfig.getInstance().getImageUrl(url)));
                    image1_tv.setVisibility(View.VISIBLE);
                } else if (count == 1) {
                    image2_tv.setImageURI(Uri.parse(CQPTIMChatConfig.getInstance().getImageUrl(url)));
                    image2_tv.setVisibility(View.VISIBLE);
                } else if (count == 2) {
                    image3_tv.setImageURI(Uri.parse(CQPTIMChatConfig.getInstance().getImageUrl(url)));
                    image3_tv.setVisibility(View.VISIBLE);
                    break;
                }
                count++;
            }
        }

        // For example, dataId 42 gives "/pages/patientIM/presc/detail?id=42&isopenchat=true".
        data.url = "/pages/patientIM/presc/detail?id=" + data.dataId + "&isopenchat=true";

        // 设置点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data == null) {
                    return;
                }
                // The event fires only when the path is non-empty and mWXSDKInstance is set.
                // Otherwise the click does nothing.
                if (data.url != null && data.url.length() > 0) {
                    if (CQPTIMChatConfig.getInstance().mWXSDKInstance != null) {
                        //打开详情页
                        CQPfireGlobalEvent.getInstance().fireGlobalDaKaiYeMianEvent(data.url);
                    }
                }
            }
        });
    }

}
