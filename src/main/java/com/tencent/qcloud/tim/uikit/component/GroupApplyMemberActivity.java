/*
 * Screen that shows a group invitation and lets the user apply to join. The static launcher puts a
 * Bundle into the intent and stores a listener, which onStop clears. onCreate fills the title,
 * name and avatar from the Bundle and decides whether to show the join button. Pressing the button
 * sends a join application through TIMGroupManager. On success it opens the group chat through the
 * configured chat-data interface and closes this screen.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.gatherimage.UserIconView;
import com.tencent.qcloud.tim.uikit.config.CQPChatGetDataConfig;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请入群
 */
public class GroupApplyMemberActivity extends Activity {
    private String group_id;
    private UserIconView iv_group_head;
    private TextView iv_title, iv_group_name;
    private Button bt_submit;
    private static OnResultReturnListener sOnResultReturnListener;


    public static void startGroupApplyMemberActivity(Context context, Bundle bundle, OnResultReturnListener resultReturnListener) {
        Intent intent = new Intent(context, GroupApplyMemberActivity.class);
        intent.putExtra("groupInfo", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        sOnResultReturnListener = resultReturnListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_group_apply_member_activity);
        // 全面屏
        ScreenUtil.setWindowAndNavStyle(this);
        Intent intent = this.getIntent();
        Bundle bundle = intent.getBundleExtra("groupInfo");
        TitleBarLayout title = findViewById(R.id.edit_title_bar);
        iv_group_head = findViewById(R.id.iv_group_head);
        iv_title = findViewById(R.id.iv_title);
        iv_group_name = findViewById(R.id.iv_group_name);
        bt_submit = findViewById(R.id.bt_submit);

        String mTitleTips = bundle.getString("title", "");
        group_id = bundle.getString("groupId", "");
        String group_name = bundle.getString("groupName", "");
        String group_faceurl = bundle.getString("groupFaceUrl", "");
        String sender = bundle.getString("sender", "");
        // Every key except groupMemberFaceUrl defaults to an empty string, and that list may be
        // null.
        ArrayList<String> face_url_list = bundle.getStringArrayList("groupMemberFaceUrl");

        // When the logged-in user sent the invitation, there is nothing to apply for. The button
        // is then hidden, and the title says the invitation was sent.
        if (sender.equals(V2TIMManager.getInstance().getLoginUser())) {
            bt_submit.setVisibility(View.GONE);
            mTitleTips = "该群聊邀请已发送";
        } else {
            bt_submit.setVisibility(View.VISIBLE);
        }

        iv_title.setText(mTitleTips);
        iv_group_name.setText(group_name);
        // A face URL is loaded directly only when it starts with "http". Otherwise a non-empty
        // member face list is used. With neither, the avatar is left unchanged.
        if (group_faceurl != null && group_faceurl.startsWith("http")) {
            iv_group_head.setIconUrl(group_faceurl);
        } else if (face_url_list!=null&&face_url_list.size() > 0) {
            List<Object> group_faceurls = new ArrayList<>();
            group_faceurls.addAll(face_url_list);
            iv_group_head.setIconUrls(group_faceurls);
        }

        // Without a group id the button is hidden, even if the sender check above made it visible.
        if (group_id != null && group_id.length() > 0) {
            // 申请入群，成功后跳转聊天页面
            bt_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The application is sent with an empty request message.
                    TIMGroupManager.getInstance().applyJoinGroup(group_id, "", new TIMCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                            //接口返回了错误码code和错误描述desc，可用于定位请求失败原因
                            String content = desc;
                            // Two codes get a local message: 10013 says the user already joined,
                            // and 10010 says the group does not exist. Any other code shows the
                            // SDK's description.
                            if (code == 10013) {
                                content = "您已加入过该群";
                            } else if (code == 10010) {
                                content = "该群不存在";
                            }
                            ToastUtil.toastLongMessage("加入失败," + content);
                        }

                        @Override
                        public void onSuccess() {
                            // The chat opens as a group conversation with the user in the NORMAL
                            // role, and it uses the group name from the Bundle.
                            ChatInfo chatInfo = new ChatInfo();
                            // 群聊
                            chatInfo.setType(V2TIMConversation.V2TIM_GROUP);
                            chatInfo.setId(group_id);
                            chatInfo.setChatName(group_name);
                            chatInfo.setRole("NORMAL");
                            CQPChatGetDataConfig.getInstance().getGetChatDataInterface().openChat(chatInfo);
                            ToastUtil.toastLongMessage("加入成功");
                            finish();
                        }
                    });
                }
            });
        } else {
            bt_submit.setVisibility(View.GONE);
        }


        // The title is empty and centred. The back action closes the screen, and the right-hand
        // action is hidden.
        title.setTitle("", ITitleBarLayout.POSITION.MIDDLE);
        title.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.getRightGroup().setVisibility(View.GONE);
        title.getRightIcon().setImageDrawable(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sOnResultReturnListener = null;
    }

    public interface OnResultReturnListener {
        void onReturn(String editType, String content);
    }
}
