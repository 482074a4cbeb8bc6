/*
 * Builds the bubble for a prescription drug-suggestion message. It aligns and styles the title
 * strip by isSelf, then parses txt as JSON to fill the title, diagnosis, drug list and total
 * price. It also builds a page path from dataId into data.url, and a tap asks the global event to
 * open that page. If txt does not parse into an object, the text views keep their layout defaults,
 * but the url is still built and the click still works.
 */
package com.galbevex.cqptimchatplugin.helper;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 *
 *处方药品建议模板
 *
 */
public class DrugSuggestTemplateTIMUIController {
    private static final String TAG = "DrugSuggestTemplateTIMUIController";
    public static void onDraw(ICustomMessageViewGroup parent, DrugSuggestTemplateMessage data, Activity activity, String sender) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.chat_drugsuggest_message_layout, null, false);
        parent.addMessageContentView(view);
        TextView content_tv = view.findViewById(R.id.content_tv);
        TextView diagnosisName_tv = view.findViewById(R.id.diagnosisName_tv);
        TextView druglist_tv = view.findViewById(R.id.druglist_tv);
        TextView price_tv = view.findViewById(R.id.price_tv);
        LinearLayout toptitle_ll = view.findViewById(R.id.toptitle_ll);
        // The params are copied from the strip's current ones so that only the gravity changes.
        // Own messages get the left gravity and message_toptitle_bg; others get the right gravity
        // and message_toptitle_right_bg.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(toptitle_ll.getLayoutParams());
        if(data.isSelf){
            toptitle_ll.setBackgroundResource(R.drawable.message_toptitle_bg);
            lp.gravity = Gravity.LEFT;
            toptitle_ll.setLayoutParams(lp);
        }else{
            toptitle_ll.setBackgroundResource(R.drawable.message_toptitle_right_bg);
            lp.gravity = Gravity.RIGHT;
            toptitle_ll.setLayoutParams(lp);
        }

        JSONObject txtJsonObject =null;
        try{
            // A parse failure, or txt parsing to something other than an object, is caught and
            // leaves txtJsonObject null, so the whole filling block is skipped.
            txtJsonObject = (JSONObject) JSON.parse(data.txt);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(txtJsonObject != null){
            String bussTitle = txtJsonObject.containsKey("bussTitle") ?txtJsonObject.getString("bussTitle"):"";
            // A missing bussContent is replaced by an empty object, so the lookups below yield a
            // null list and empty strings instead of failing.
            JSONObject bussContent = txtJsonObject.getJSONObject("bussContent");
            if(bussContent == null){
                bussContent = new JSONObject();
            }
            JSONArray dtList = bussContent.getJSONArray("dtList");
            String diagnosisName = bussContent.containsKey("diagnosisName") ? bussContent.getString("diagnosisName") :"";
            String amountSum = bussContent.containsKey("amountSum") ? bussContent.getString("amountSum") :"";

            content_tv.setText(bussTitle);
            diagnosisName_tv.setText(diagnosisName);


            // Only the amount is colored. For example, amountSum "12.5" shows as 合计：￥12.5 with the
            // ￥12.5 part colored.
            price_tv.setText(
                    Html.fromHtml("合计："+"<font color='#E96A3E'>￥"+amountSum+"</font>",new ImageGetterUtils.MyImageGetter(activity, price_tv), null)
            );



            String druglist = "";
            if(dtList != null){
                for(int i=0;i<dtList.size();i++) {
                    JSONObject dt = (JSONObject) dtList.get(i);
                    String drugName = dt.containsKey("drugName") ? dt.getString("drugName") :"";
                    String drugPrice = dt.containsKey("drugPrice") ? dt.getString("drugPrice") :"";
                    String drugNum = dt.containsKey("drugNum") ? dt.getString("drugNum") :"";
                    String packageUnits = dt.containsKey("packageUnits") ? dt.getString("packageUnits") :"";
                    // Each drug adds one line, and a missing key adds an empty piece. For example,
                    // name A, price 3.2, count 2 and units 盒 give "A ¥3.2 x2盒" plus CRLF. The last
                    // line also keeps its trailing CRLF.
                    druglist += drugName+" ¥"+drugPrice+" x"+drugNum+packageUnits+"\r\n";

                }
            }
            druglist_tv.setText(druglist);


        }

        // The url is rebuilt from dataId on every draw, replacing any value the message carried.
        data.url = "/pages/patientIM/presc/detail?id="+data.dataId+"&isopenchat=true&type=drugRemind";


        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (data == null) {
                    return;

                }
                String url = data.url;
                // The page opens only when the url is non-empty and the config's mWXSDKInstance is
                // set; otherwise the tap does nothing.
                if(null != url&&url.length()>0&&null!= CQPTIMChatConfig.getInstance().mWXSDKInstance){
                    CQPfireGlobalEvent.getInstance().fireGlobalDaKaiYeMianEvent(url);
                }

            }
        });
    }
}
