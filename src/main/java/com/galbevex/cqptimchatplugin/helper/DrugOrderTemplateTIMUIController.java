/*
 * Builds the chat bubble for a drug-order template message and adds it to the message group. It
 * fills an optional drug block with image, name, spec and maker, then a description line, then up
 * to three attached images. It finishes with a click handler that fires a global event carrying
 * the message's dataId and the type "guestbook". The drug block and the image box start hidden and
 * are shown only when their data is present.
 */
package com.galbevex.cqptimchatplugin.helper;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevex.cqptimchatplugin.R;
import com.galbevex.cqptimchatplugin.config.CQPTIMChatConfig;
import com.galbevex.cqptimchatplugin.config.CQPfireGlobalEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;

/**
 *
 *药品模板
 *
 */
public class DrugOrderTemplateTIMUIController {
    private static final String TAG = DrugOrderTemplateTIMUIController.class.getSimpleName();
    public static void onDraw(ICustomMessageViewGroup parent, DrugOrderTemplateMessage data, Activity activity, String sender) {
        // With a null root and attachToRoot false, the layout's own root layout params are not
        // applied here, and the view is attached only through addMessageContentView below.
        View view = LayoutInflater.from(activity).inflate(R.layout.chat_drugorder_message_layout, null, false);
        parent.addMessageContentView(view);

        LinearLayout drugbox_ll = view.findViewById(R.id.drugbox_ll);
        SimpleDraweeView dp_img =  view.findViewById(R.id.drug_image);
        TextView drug_title =  view.findViewById(R.id.drug_title);
        TextView guige_tv =  view.findViewById(R.id.guige_tv);
        TextView changjia_tv =  view.findViewById(R.id.changjia_tv);
        TextView spec_tv =  view.findViewById(R.id.spec_tv);


        SimpleDraweeView img1_sd=  view.findViewById(R.id.image1_sd);
        SimpleDraweeView img2_sd =  view.findViewById(R.id.image2_sd);
        SimpleDraweeView img3_sd=  view.findViewById(R.id.image3_sd);
        LinearLayout image_box=  view.findViewById(R.id.image_box_ll);

        // The drug block stays hidden unless both drug and drug.drugId are non-null.
        drugbox_ll.setVisibility(View.GONE);
        if(data.drug != null && data.drug.drugId != null){
            drugbox_ll.setVisibility(View.VISIBLE);
            // A null or empty product image path falls back to the bundled default drug drawable.
            // Otherwise the path goes through getImageUrl before loading.
            if(data.drug.productImgUrl == null || data.drug.productImgUrl.length() == 0  ){
                dp_img.setImageResource(R.drawable.ic_default_drug);
            }else{
                dp_img.setImageURI(CQPTIMChatConfig.getInstance().getImageUrl(data.drug.productImgUrl));
            }
            drug_title.setText(data.drug.drugName);
            guige_tv.setText("规格："+data.drug.drugSpec);
            changjia_tv.setText("厂家："+data.drug.drugFactory);

        }
        // The description is set even when the drug block is hidden.
        spec_tv.setText("描述:"+data.spec);




        // The image box stays hidden for a null or empty image list.
        image_box.setVisibility(View.GONE);
        if(data.imgs != null && data.imgs.size() > 0){
            image_box.setVisibility(View.VISIBLE);
            int index = 0;
            String url;
            for (DrugOrderTemplateMessage.ImageBean img : data.imgs) {
                // A non-empty realAccessUrl is preferred; otherwise the plain url is used.
                if(img.realAccessUrl != null && img.realAccessUrl.length() > 0){
                    url = img.realAccessUrl;
                }else{
                    url = img.url;
                }

                // Each index fills one of three fixed slots. The break after the third slot stops
                // the loop, so with five images only the first three are shown and the rest are
                // ignored.
                if(index == 0){
                    img1_sd.setImageURI(Uri.parse(CQPTIMChatConfig.getInstance().getImageUrl(url)));
                    img1_sd.setVisibility(View.VISIBLE);
                }else if(index == 1){
                    img2_sd.setImageURI(Uri.parse(CQPTIMChatConfig.getInstance().getImageUrl(url)));
                    img2_sd.setVisibility(View.VISIBLE);
                }else if(index == 2){
                    img3_sd.setImageURI(Uri.parse(CQPTIMChatConfig.getInstance().getImageUrl(url)));
                    img3_sd.setVisibility(View.VISIBLE);
                    break;
                }

                index ++;

            }
        }


        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (data == null) {
                    return;

                }


                // The click passes only dataId and the fixed type "guestbook"; the global event
                // handler decides what to open.
                CQPfireGlobalEvent.getInstance().fireGlobalYuanWangDanEventWithType(data.dataId,"guestbook");

            }
        });
    }
}
