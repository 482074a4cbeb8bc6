/*
 * Stand-in for the chat UI kit's StartGroupMemberSelectActivity (the kit is not served): the member
 * list that typing @ in a group chat opens (extra "groupInfo", the group). A tap on a member answers
 * result code 3 with the member's id ("user_id_select") and name ("user_namecard_select").
 */
package com.tencent.qcloud.tim.uikit.modules.group.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

public class StartGroupMemberSelectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GroupInfo groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        final LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TitleBarLayout title = new TitleBarLayout(this);
        title.setLeftIcon(R.drawable.title_bar_back);
        title.setTitle("选择提醒的人", ITitleBarLayout.POSITION.MIDDLE);
        title.setOnLeftClickListener(v -> finish());
        page.addView(title);
        setContentView(page);
        final int pad = (int) (12 * getResources().getDisplayMetrics().density);
        V2TIMManager.getGroupManager().getGroupMemberList(groupInfo.getId(), 0, 0, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult result) {
                for (V2TIMGroupMemberFullInfo member : result.getMemberInfoList()) {
                    if (member.getUserID().equals(V2TIMManager.getInstance().getLoginUser())) {
                        continue;
                    }
                    final String name = member.getNickName() == null || member.getNickName().isEmpty() ? member.getUserID() : member.getNickName();
                    TextView row = new TextView(StartGroupMemberSelectActivity.this);
                    row.setText(name);
                    row.setPadding(pad, pad, pad, pad);
                    row.setOnClickListener(v -> {
                        Intent data = new Intent();
                        data.putExtra("user_id_select", member.getUserID());
                        data.putExtra("user_namecard_select", name);
                        // Each tap answers at once with a single member; the kit's picker lets
                        // several members be checked, offers an entry for everyone (所有人) and
                        // answers only when the title bar's confirm button is pressed.
                        setResult(3, data);
                        finish();
                    });
                    page.addView(row);
                }
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastLongMessage(desc);
            }
        });
    }
}
