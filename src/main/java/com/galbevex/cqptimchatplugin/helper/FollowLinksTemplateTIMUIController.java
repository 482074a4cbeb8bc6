/*
 * Builds a follow-up links bubble. It shows the title and feeds the link list through
 * FollowLinkAdapter into a ListView. It sizes that list so every row is visible, and a tap on a
 * row fires an open-page event with the link's URL, access type and "guestbook".
 */
package com.galbevex.cqptimchatplugin.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbevex.cqptimchatplugin.R;
import com.galbevex.cqptimchatplugin.adapter.FollowLinkAdapter;
import com.galbevex.cqptimchatplugin.config.CQPfireGlobalEvent;
import com.galbevex.cqptimchatplugin.utils.Utils;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;

/**
 *
 * 后续跟进消息
 *
 */
public class FollowLinksTemplateTIMUIController {
    private static final String TAG = "FollowLinksTemplateTIMUIController";
    public static void onDraw(ICustomMessageViewGroup parent, FollowLinksTemplateMessage data, Activity activity, String sender) {
        View view = LayoutInflater.from(activity).inflate(R.layout.chat_followlinks_message_layout, null, false);
        parent.addMessageContentView(view);
        TextView content = view.findViewById(R.id.messagetitle_tv);
        ListView links_lv = view.findViewById(R.id.links_lv);
        content.setText(data.title);
        FollowLinkAdapter adapter = new FollowLinkAdapter(data.content, activity);
        links_lv.setAdapter(adapter);
        ViewGroup.LayoutParams layoutParams = links_lv.getLayoutParams();
        // The height is fixed at 44dp per row so that all rows fit inside the bubble. For example,
        // 3 links give 132dp converted to pixels. data.content is dereferenced here, so it must
        // not be null.
        layoutParams.height = Utils.dip2px(activity, 44) * data.content.size();
        links_lv.setLayoutParams(layoutParams);

        links_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter maps the tapped position back to its LinkBean.
                FollowLinksTemplateMessage.LinkBean link = adapter.getItem(position);
                String linkUrl = link.linkUrl;
                String accessType = link.resourceAccessType;
                // Rows with a null or empty linkUrl ignore the tap.
                if(linkUrl != null && linkUrl.length() > 0){
                    CQPfireGlobalEvent.getInstance().fireGlobalDaKaiYeMianEvent(linkUrl,accessType,"guestbook");
                }
            }
        });


    }
}
