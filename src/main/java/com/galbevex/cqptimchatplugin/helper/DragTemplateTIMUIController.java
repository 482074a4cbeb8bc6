/*
 * Renders a drug info message: normalises the drug type label, shows a default or remote product
 * image, fills name, spec and maker, and on a tap fires the drug-detail event with the drug id.
 */
package com.galbevex.cqptimchatplugin.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbevex.cqptimchatplugin.R;
import com.galbevex.cqptimchatplugin.config.CQPTIMChatConfig;
import com.galbevex.cqptimchatplugin.config.CQPfireGlobalEvent;
import com.galbevex.cqptimchatplugin.utils.Utils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;

public class DragTemplateTIMUIController {

    private static final String TAG = "DragTemplateTIMUIController";

    public static void onDraw(ICustomMessageViewGroup parent, DragTemplateMessage data, Activity context, String sender) {
        View view = LayoutInflater.from(context).inflate(R.layout.chat_drag_message_layout, null, false);
        parent.addMessageContentView(view);

        SimpleDraweeView imageView = view.findViewById(R.id.iv_image);

        TextView textView = view.findViewById(R.id.tv_text);
        TextView guigeView= view.findViewById(R.id.tv_guige);
        TextView changjiaView= view.findViewById(R.id.tv_changjia);

        TextView pretextView= view.findViewById(R.id.tv_pretext);
        // otcType must be non-null; a value containing RX in any case, or the literal prescription
        // text, becomes a fixed label, e.g. rx-2 upper-cases to RX-2 and matches.
        String prestr = data.otcType.toUpperCase() ;
        if(prestr.contains("RX") ||prestr.contains("处方")){
            data.otcType = "处方药";
        }
        // The label hides when empty and shows otherwise.
        if(data.otcType == null || data.otcType.length() == 0){
            pretextView.setVisibility(View.GONE);
        }
        else{
            pretextView.setVisibility(View.VISIBLE);
        }
        pretextView.setText(data.otcType);

        // A null or empty productImgUrl uses the bundled default image; otherwise the value goes
        // through CQPTIMChatConfig.getImageUrl.
        if(data.productImgUrl == null || data.productImgUrl .length()==0){
            imageView.setImageResource(R.drawable.ic_default_drug);
        }
        else{
            imageView.setImageURI(CQPTIMChatConfig.getInstance().getImageUrl(data.productImgUrl));
        }

        if (data == null) {
            textView.setText("不支持的自定义消息");
        } else {
            textView.setText(data.drugName );
        }

        // Spec and unit are joined by a slash after the prefix, e.g. 10mg and box give 10mg/box.
        guigeView.setText("规格："+data.spec+"/"+data.packageUnit );
        changjiaView.setText("厂家："+data.factoryName );

        Button buttonView = view.findViewById(R.id.bt_link);
        // The button takes no taps; the whole view handles them.
        buttonView.setClickable(false);

        //事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The tap proceeds only when Utils.isFastClick returns true.
                    if (!Utils.isFastClick()) {
                        return;
                    }
                    //打开药品详情
                    CQPfireGlobalEvent.getInstance().fireGlobalDragInfoEventWithType("EventType_YaoPinXiangQing",data.id);
            }
        });
    }

}
