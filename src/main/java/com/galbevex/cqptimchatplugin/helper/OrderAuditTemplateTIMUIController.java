/*
 * Builds the chat bubble for an order-audit message and binds it into a custom message view group.
 * It inflates a layout, places the title bar by who sent the message, and shows the action buttons
 * only for the doctor role. It then parses the message's JSON text into patient, diagnosis, total
 * and drug-list views, escaping every value before it goes into HTML markup. Finally, the modify
 * and confirm buttons each fire a global order-audit event carrying the message's dataId.
 */
package com.galbevex.cqptimchatplugin.helper;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galbevex.cqptimchatplugin.R;
import com.galbevex.cqptimchatplugin.config.CQPTIMChatConfig;
import com.galbevex.cqptimchatplugin.config.CQPfireGlobalEvent;
import com.galbevex.cqptimchatplugin.utils.ImageGetterUtils;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;

public class OrderAuditTemplateTIMUIController {
    private static final String TAG = OrderAuditTemplateTIMUIController.class.getSimpleName();

    // Escapes message text before it is put into markup for Html.fromHtml
    private static String escapeHtml(String text) {
        // A null value becomes an empty string, so concatenated markup never shows the word null.
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    /**
     * Adds the inflated view to parent before filling it; sender is not read here.
     */
    public static void onDraw(ICustomMessageViewGroup parent, final OrderAuditTemplateMessage data, final Activity activity, String sender) {

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.chat_orderaudit_message_layout, null, false);
        parent.addMessageContentView(view);

        TextView patientInfo_tv = view.findViewById(R.id.patientinfo_tv);
        TextView content_tv = view.findViewById(R.id.content_tv);
        TextView diagnosisName_tv = view.findViewById(R.id.diagnosisName_tv);
        TextView druglist_tv = view.findViewById(R.id.druglist_tv);
        TextView price_tv = view.findViewById(R.id.price_tv);

        LinearLayout toptitleLL = view.findViewById(R.id.toptitle_ll);
        // The copied params let the gravity be set without changing the inflated params object.
        LinearLayout.LayoutParams toptitleParams = new LinearLayout.LayoutParams(toptitleLL.getLayoutParams());

        if (data.isSelf) {
            toptitleLL.setBackgroundResource(R.drawable.message_toptitle_bg);
            toptitleParams.gravity = Gravity.LEFT;
            toptitleLL.setLayoutParams(toptitleParams);
        } else {
            toptitleLL.setBackgroundResource(R.drawable.message_toptitle_right_bg);
            toptitleParams.gravity = Gravity.RIGHT;
            toptitleLL.setLayoutParams(toptitleParams);
        }

        LinearLayout btnsLL = view.findViewById(R.id.btns_ll);
        // Any role other than DOCTOR hides the button row, but the click listeners below are still
        // attached.
        if (CQPTIMChatConfig.getInstance().selfRole.equals("DOCTOR")) {
            btnsLL.setVisibility(View.VISIBLE);
        } else {
            btnsLL.setVisibility(View.GONE);
        }
        JSONObject json = null;
        try {
            // A body that is not a JSON object, such as an array, throws ClassCastException and is
            // caught here, so json stays null and every text view keeps its layout default.
            json = (JSONObject) JSON.parse(data.txt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (json != null) {
            String bussTitle= "";
            String diagnosisName = "";
            JSONArray dtList = null;
            String patientName = "";
            String patientAge = "";
            String patientSex = "";
            String amountSum = "";

            if (json.containsKey("bussTitle")){
                bussTitle = json.getString("bussTitle");
            }
            // getJSONObject returns null when the key is absent; swapping in an empty object lets
            // the lookups below run without null checks.
            JSONObject bussContent = json.getJSONObject("bussContent");
            if (bussContent == null){
                bussContent = new JSONObject();
            }
            // May stay null when dtList is absent; the drug loop below checks for that.
            dtList = bussContent.getJSONArray("dtList");

            if (bussContent.containsKey("diagnosisName")){
                diagnosisName = bussContent.getString("diagnosisName");
            }
            if (bussContent.containsKey("amountSum")){
                amountSum = bussContent.getString("amountSum");
            }
            // The patient line is set only when patientInfo exists; otherwise that view keeps its
            // layout text.
            if (bussContent.getJSONObject("patientInfo") != null){
                JSONObject patientInfo = bussContent.getJSONObject("patientInfo");
                if (patientInfo.containsKey("patientName")){
                    patientName = patientInfo.getString("patientName");
                }
                if (patientInfo.containsKey("patientAge")){
                    patientAge = patientInfo.getString("patientAge");
                    // The age gets the unit suffix appended, so an age of 30 shows as 30 followed
                    // by that suffix; with no age key it stays empty.
                    patientAge = patientAge+"岁";
                }
                if (patientInfo.containsKey("patientSex")){
                    patientSex = patientInfo.getString("patientSex");
                }
                // Sex code 2 picks the female label, 1 the male label and anything else an empty
                // string. For name A, sex 1 and age 30 this shows A, then the male label, then the
                // age, separated by single spaces.
                patientInfo_tv.setText(patientName+" "+ ("2".equals(patientSex)?"女":"1".equals(patientSex)?"男":"") +" "+patientAge);
            }
            content_tv.setText(bussTitle);
            diagnosisName_tv.setText(diagnosisName);
            // The total is escaped and wrapped in an orange font tag after the total label and the
            // currency sign, so an amountSum of 12.5 reads as the label, the sign and 12.5.
            price_tv.setText(Html.fromHtml("<font color='#E96A3E'>合计：￥"+escapeHtml(amountSum)+"</font>",new ImageGetterUtils.MyImageGetter(activity,price_tv),null));

            String drugList_Html = "";
            if (dtList != null){
                for (int i =0;i<dtList.size();i++){
                    // Each element must be a JSON object; any other element makes this cast throw,
                    // and nothing here catches it.
                    JSONObject dt = (JSONObject)dtList.get(i);
                    String drugPrice = "";
                    String drugNum = "";
                    String drugName = "";
                    String drugSpec = "";
                    String packageUnits = "";
                    if (dt.containsKey("drugPrice")){
                        drugPrice = dt.getString("drugPrice");
                    }
                    if (dt.containsKey("drugNum")){
                        drugNum = dt.getString("drugNum");
                    }

                    if (dt.containsKey("drugName")){
                        drugName = dt.getString("drugName");
                    }

                    if (dt.containsKey("spec")){
                        drugSpec = dt.getString("spec");
                    }
                    if (dt.containsKey("packageUnits")){
                        packageUnits = dt.getString("packageUnits");
                    }

                    // Each drug adds its name line, then a small grey block with the spec on one
                    // line and price x quantity plus unit on the next. For price 3.5, quantity 2
                    // and unit box, that line reads 3.5x2box after the currency sign.
                    drugList_Html += escapeHtml(drugName)+" <br><font size='12' color='#666666'><small>"+escapeHtml(drugSpec)+"<br>￥"+escapeHtml(drugPrice)+"x"+escapeHtml(drugNum)+escapeHtml(packageUnits)+"</small></font><br>";
                }
            }
            // With no dtList, or an empty one, the view is set to empty markup.
            druglist_tv.setText(Html.fromHtml(drugList_Html,new ImageGetterUtils.MyImageGetter(activity,druglist_tv),null));
        }
        Button bt_modify = view.findViewById(R.id.bt_modify);
        Button bt_confirm = view.findViewById(R.id.bt_confirm);
        bt_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // data is captured as a final parameter; a null message makes the click do
                // nothing.
                if (data == null) {
                    return;
                }
                // Listeners receive the message's dataId with the action string modify.
                CQPfireGlobalEvent.getInstance().fireGlobalOrderAuditEventWithType(data.dataId,"modify");
            }
        });
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data == null) {
                    return;
                }
                // Same event as modify, but with the action string confirm.
                CQPfireGlobalEvent.getInstance().fireGlobalOrderAuditEventWithType(data.dataId,"confirm");
            }
        });
    }
}
