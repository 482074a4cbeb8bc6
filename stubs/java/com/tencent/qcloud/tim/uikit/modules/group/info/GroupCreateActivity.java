/*
 * Stand-in for the chat UI kit's GroupCreateActivity (the kit is not served): the screen that makes a
 * group of the doctors picked from the expert team (GroupMemberInviteLayout). 确定 makes the group in
 * the IM store, named after its members, with the user as its owner; then the app sends each doctor
 * picked the invitation (CQPChatGetDataConfig.sendMemberInviteMessage) and opens the group's chat.
 */
package com.tencent.qcloud.tim.uikit.modules.group.info;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.config.CQPChatGetDataConfig;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInfo;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInviteLayout;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupCreateActivity extends Activity {
    private GroupMemberInviteLayout inviteLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TitleBarLayout title = new TitleBarLayout(this);
        title.setLeftIcon(R.drawable.title_bar_back);
        title.setTitle(getIntent().getBooleanExtra("isCreateGroup", false) ? "发起群聊" : "邀请成员", ITitleBarLayout.POSITION.MIDDLE);
        title.setOnLeftClickListener(v -> finish());
        inviteLayout = new GroupMemberInviteLayout(this, null);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(inviteLayout);
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(this::createGroup);
        page.addView(title);
        page.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        page.addView(confirm);
        setContentView(page);
    }

    private void createGroup(View button) {
        final List<ContactItemBean> picked = inviteLayout.getPickedDoctors();
        if (picked.isEmpty()) {
            ToastUtil.toastShortMessage("请选择群成员");
            return;
        }
        final String self = V2TIMManager.getInstance().getLoginUser();
        button.setEnabled(false);
        V2TIMManager.getInstance().getUsersInfo(Collections.singletonList(self), new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> infos) {
                V2TIMUserFullInfo me = infos.isEmpty() ? null : infos.get(0);
                StringBuilder name = new StringBuilder(me == null || me.getNickName() == null ? self : me.getNickName());
                for (ContactItemBean doctor : picked) {
                    name.append("、").append(doctor.getNickname());
                }
                create(name.toString(), me == null ? null : me.getFaceUrl(), picked, button);
            }

            @Override
            public void onError(int code, String desc) {
                failed(button, desc);
            }
        });
    }

    private void create(final String name, final String selfFaceUrl, final List<ContactItemBean> picked, final View button) {
        V2TIMManager.getInstance().createGroup("Public", null, name, new V2TIMValueCallback<String>() {
            @Override
            public void onSuccess(String groupId) {
                final GroupInfo groupInfo = new GroupInfo();
                groupInfo.setId(groupId);
                groupInfo.setType(V2TIMConversation.V2TIM_GROUP);
                groupInfo.setChatName(name);
                GroupMemberInfo owner = new GroupMemberInfo();
                owner.setAccount(V2TIMManager.getInstance().getLoginUser());
                owner.setIconUrl(selfFaceUrl);
                groupInfo.getMemberDetails().add(owner);
                List<String> ids = new ArrayList<>();
                for (ContactItemBean doctor : picked) {
                    ids.add(doctor.getId());
                }
                CQPChatGetDataConfig.getInstance().sendMemberInviteMessage(ids, groupInfo, new IUIKitCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        ChatInfo chatInfo = new ChatInfo();
                        chatInfo.setType(V2TIMConversation.V2TIM_GROUP);
                        chatInfo.setId(groupId);
                        chatInfo.setChatName(name);
                        chatInfo.setAdminUserId(owner.getAccount());
                        chatInfo.setGroupRole(TIMGroupDetailInfo.ROLE_OWNER);
                        CQPChatGetDataConfig.getInstance().getGetChatDataInterface().openChat(chatInfo);
                        finish();
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        failed(button, errMsg);
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                failed(button, desc);
            }
        });
    }

    private void failed(View button, String desc) {
        button.setEnabled(true);
        ToastUtil.toastLongMessage("创建群聊失败：" + desc);
    }
}
