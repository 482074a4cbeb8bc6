/*
 * Builds a group-invite bubble showing a title, text and an avatar. A tap opens
 * GroupApplyMemberActivity with the group's details packed into a Bundle. The avatar is a single
 * image when groupFaceUrl starts with http. Otherwise it is composed from the member avatar URLs.
 */
package com.galbevex.cqptimchatplugin.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbevex.cqptimchatplugin.R;
import com.tencent.qcloud.tim.uikit.component.GroupApplyMemberActivity;
import com.tencent.qcloud.tim.uikit.component.gatherimage.UserIconView;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupInviteTemplateTIMUIController {
    private static final String TAG = "GroupInviteTemplateTIMUIController";
    public static void onDraw(ICustomMessageViewGroup parent, GroupInviteTemplateMessage data, Activity context, String sender) {
        View view = LayoutInflater.from(context).inflate(R.layout.group_invite_message_layout, null, false);
        parent.addMessageContentView(view);
        TextView tv_title =  view.findViewById(R.id.tv_title);
        TextView tv_content =  view.findViewById(R.id.tv_content);
        Button bt_link =view.findViewById(R.id.bt_link);
        // The listener reads data only when tapped, so it sees the field values current at that
        // moment.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title",data.content);
                bundle.putString("groupId",data.groupId);
                bundle.putString("groupName",data.groupName);
                bundle.putString("groupFaceUrl",data.groupFaceUrl);
                bundle.putString("sender",data.sender);
                // The cast requires groupMemberFaceUrl to be an ArrayList, as the field's default
                // is.
                bundle.putStringArrayList("groupMemberFaceUrl", (ArrayList<String>)data.groupMemberFaceUrl);
                GroupApplyMemberActivity.startGroupApplyMemberActivity(context, bundle, null);
            }
        });
        UserIconView iv_image =  view.findViewById(R.id.iv_image);

        if (data != null) {

            tv_title.setText(data.title);
            tv_content.setText(data.content);
            // A check for "http" covers both http and https URLs. A null, empty or other value
            // falls through to the member avatars.
            if(null != data.groupFaceUrl && data.groupFaceUrl.startsWith("http")){
                iv_image.setIconUrl(data.groupFaceUrl);
            }else{
                List<Object> iconsList = new ArrayList<>();
                iconsList.addAll(data.groupMemberFaceUrl);
                iv_image.setIconUrls(iconsList);
            }


        }
    }
}
