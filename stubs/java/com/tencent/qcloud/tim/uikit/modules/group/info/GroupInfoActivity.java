/*
 * Stand-in for the chat UI kit's GroupInfoActivity (the kit is not served): a group chat's profile
 * screen, opened with the group's id ("group_id") and whether the user may leave it now
 * ("group_can_exitgroup"). It shows the group's name, the user's own remark for it and the members;
 * a tap on the name or the remark opens the tree's EditGroupInfoActivity, and what it saved shows
 * here and in the app's conversation list (CQPChatGetDataConfig.refreshConversation). 退出群聊 is
 * refused while the user may not leave; else the user leaves the group and its chat closes.
 */
package com.tencent.qcloud.tim.uikit.modules.group.info;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.EditGroupInfoActivity;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.config.CQPChatGetDataConfig;
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupInfoActivity extends Activity {
    private String groupId;
    private String groupName = "";
    private String faceUrl = "";
    private final ArrayList<String> memberFaceUrls = new ArrayList<>();
    private TextView nameView;
    private TextView markView;
    private TextView membersView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("group_id");
        final boolean canExit = getIntent().getBooleanExtra("group_can_exitgroup", true);
        // The kit's own screen is laid out from its resources and a group info fragment; this one
        // builds its views in code, with rows for the name, the remark and the members and an exit
        // button only.
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TitleBarLayout title = new TitleBarLayout(this);
        title.setLeftIcon(R.drawable.title_bar_back);
        title.setTitle("群聊信息", ITitleBarLayout.POSITION.MIDDLE);
        title.setOnLeftClickListener(v -> finish());
        page.addView(title);
        nameView = row(page, "群聊名称", v -> edit("group_name", "修改后群成员都会看到新的群聊名称"));
        markView = row(page, "我的群备注", v -> edit("group_mark", "群备注仅自己可见"));
        membersView = row(page, "群成员", null);
        Button exit = new Button(this);
        exit.setText("退出群聊");
        exit.setOnClickListener(v -> {
            if (!canExit) {
                ToastUtil.toastLongMessage("问诊订单未结束，暂不能退出群聊");
                return;
            }
            V2TIMManager.getInstance().quitGroup(groupId, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    ToastUtil.toastLongMessage("已退出群聊");
                    CQPChatGetDataConfig.getInstance().refreshConversation();
                    GroupChatManagerKit.getInstance().onGroupForceExit();
                    finish();
                }

                @Override
                public void onError(int code, String desc) {
                    ToastUtil.toastLongMessage("退出群聊失败：" + desc);
                }
            });
        });
        page.addView(exit);
        setContentView(page);
        load();
    }

    private TextView row(LinearLayout page, String label, View.OnClickListener onClick) {
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        TextView labelView = new TextView(this);
        labelView.setText(label);
        TextView value = new TextView(this);
        value.setTextColor(0xFF888888);
        row.addView(labelView);
        row.addView(value);
        if (onClick != null) {
            row.setOnClickListener(onClick);
        }
        page.addView(row);
        return value;
    }

    private void load() {
        String mark = ConversationManagerKit.getInstance().getGroupMark(groupId);
        markView.setText(mark.isEmpty() ? "未设置" : mark);
        V2TIMManager.getGroupManager().getGroupsInfo(Collections.singletonList(groupId), new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> results) {
                if (results.get(0).getResultCode() == 0) {
                    groupName = results.get(0).getGroupInfo().getGroupName();
                    faceUrl = results.get(0).getGroupInfo().getFaceUrl() == null ? "" : results.get(0).getGroupInfo().getFaceUrl();
                    nameView.setText(groupName);
                }
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastLongMessage(desc);
            }
        });
        V2TIMManager.getGroupManager().getGroupMemberList(groupId, 0, 0, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult result) {
                List<String> names = new ArrayList<>();
                memberFaceUrls.clear();
                for (V2TIMGroupMemberFullInfo member : result.getMemberInfoList()) {
                    names.add(member.getNickName() == null || member.getNickName().isEmpty() ? member.getUserID() : member.getNickName());
                    if (member.getFaceUrl() != null) {
                        memberFaceUrls.add(member.getFaceUrl());
                    }
                }
                membersView.setText(names.size() + "人：" + String.join("、", names));
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastLongMessage(desc);
            }
        });
    }

    private void edit(String type, String tips) {
        Bundle bundle = new Bundle();
        bundle.putString("group_id", groupId);
        bundle.putString("group_name", groupName);
        String mark = ConversationManagerKit.getInstance().getGroupMark(groupId);
        if (!mark.isEmpty()) {
            bundle.putString("group_mark", mark);
        }
        bundle.putString("group_faceurl", faceUrl);
        bundle.putStringArrayList("group_faceurl_list", new ArrayList<>(memberFaceUrls));
        bundle.putString("group_edit_type", type);
        bundle.putString("group_edit_tips", tips);
        EditGroupInfoActivity.startGroupInfoEdit(this, bundle, (editType, content) -> {
            if (editType.equals("group_name")) {
                groupName = content;
                nameView.setText(content);
            } else {
                markView.setText(content.isEmpty() ? "未设置" : content);
            }
            CQPChatGetDataConfig.getInstance().refreshConversation();
        });
    }
}
