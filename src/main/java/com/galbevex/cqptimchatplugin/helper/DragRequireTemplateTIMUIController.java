/*
 * Renders a drug request message. It fills name, phone and delivery type, joins drug names with
 * slashes, and sums quantities and sell prices into the message's derived fields. It shows the
 * item count with the payable amount, and on a tap fires the drug-require event, placing the id by
 * templateType.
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

import java.util.ArrayList;

public class DragRequireTemplateTIMUIController {

    private static final String TAG = "DragRequireTemplateTIMUIController";

    public static void onDraw(ICustomMessageViewGroup parent, DragRequireTemplateMessage data, Activity context, String sender) {
        View view = LayoutInflater.from(context).inflate(R.layout.chat_drag_appointment_message_layout, null, false);
        parent.addMessageContentView(view);

        TextView drugNameView = view.findViewById(R.id.drugName_tv);
        TextView priceView= view.findViewById(R.id.price_tv);
        TextView nameView= view.findViewById(R.id.name_tv);

        TextView phoneView= view.findViewById(R.id.phone_tv);
        TextView wayView= view.findViewById(R.id.way_tv);

        phoneView.setText(data.contactPhone);
        wayView.setText(data.deliveryType);//  配送方式,

        nameView.setText(data.userName);

        //计算药品 药品总数, 和总价格
        data.drugTitleName = "";
        // A null or empty dtl leaves the name blank and the sums unchanged.
        ArrayList<DragRequireTemplateMessage.DrugBean> drugList = data.dtl;

        if(drugList != null && drugList.size()>0){

            for (DragRequireTemplateMessage.DrugBean model : drugList){

                    String name = model.drugName;

                    int num = model.drugNum;

                    float price = model.sellPrice;

                    String addFlagS = "";
                    if(data.drugTitleName != null && data.drugTitleName.length() >0){
                        addFlagS = "/";
                    }

                    // The slash goes in only after the first name, e.g. names A then B give A/B.
                    data.drugTitleName += addFlagS +  name;

                    // Adds onto the current totals, e.g. quantities 2 and 3 give 5; totalPrice
                    // adds each line's sellPrice once, whatever its quantity.
                    data.drugNum +=  num;
                    data.totalPrice += price;
            }
        }
        drugNameView.setText(data.drugTitleName);
        // Shows the summed drugNum with the message's payable string, not totalPrice.
        priceView.setText("共"+data.drugNum+"件商品，合计：￥"+data.payable);

        //事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The tap proceeds only when Utils.isFastClick returns true.
                    if (!Utils.isFastClick()) {
                        return;
                    }

                    // For the reserve type the id goes as the second argument with an empty first;
                    // any other type sends it first. templateType must be non-null.
                    if(data.templateType.equals("DRUG_SEARCH_ONLINE_RESERVE")){
                        CQPfireGlobalEvent.getInstance().fireGlobalDragRequireEventWithType("",data.id);
                    }
                    else{
                        CQPfireGlobalEvent.getInstance().fireGlobalDragRequireEventWithType(data.id,"");
                    }

            }
        });
    }

}
