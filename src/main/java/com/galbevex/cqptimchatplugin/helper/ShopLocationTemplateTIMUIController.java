/*
 * Draws a shop-location template message. It inflates the location layout, attaches it to the
 * message bubble, and copies the shop name, address, working hours and telephone into their text
 * views. A click fires a global shop-detail event carrying the message's shop id. The click is
 * acted on only when Utils.isFastClick() allows it.
 */
package com.galbevex.cqptimchatplugin.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galbevex.cqptimchatplugin.R;
import com.galbevex.cqptimchatplugin.config.CQPfireGlobalEvent;
import com.galbevex.cqptimchatplugin.utils.Utils;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;

public class ShopLocationTemplateTIMUIController {
    private static final String TAG = "ShopLocationTemplateTIMUIController";

    public static void onDraw(ICustomMessageViewGroup parent, final ShopLocationTemplateMessage data, Activity context, String sender) {
        View view = LayoutInflater.from(context).inflate(R.layout.chat_location_message_layout, null, false);
        parent.addMessageContentView(view);
        TextView shopname_tv = view.findViewById(R.id.shopname_tv);
        TextView address_tv = view.findViewById(R.id.address_tv);
        TextView workTime_tv = view.findViewById(R.id.workTime_tv);
        TextView telephone_tv = view.findViewById(R.id.telephone_tv);

        // The message fields default to "", so any field the sender omitted shows blank rather
        // than failing.
        shopname_tv.setText(data.shopName);
        address_tv.setText(data.address);
        workTime_tv.setText(data.workTime);
        telephone_tv.setText(data.telephone);

        // 设置点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler proceeds only when Utils.isFastClick() returns true. Every other
                // click is dropped without firing an event.
                if (!Utils.isFastClick()) {
                    return;
                }
                CQPfireGlobalEvent.getInstance().fireGlobalShopDetailEventWithType(data.id);
            }
        });
    }

}
