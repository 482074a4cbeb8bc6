/*
 * Stand-in for the calling demo's SelectContactActivity (not served): picks the members of a group
 * to call ("group_id"; "call_type" 1 voice, 2 video). A tap on a member picks or unpicks it;
 * 开始通话 starts the call screen of the type asked for with the members picked.
 */
package com.tencent.liteav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.liteav.login.ProfileManager;
import com.tencent.liteav.login.UserModel;
import com.tencent.liteav.trtcaudiocalldemo.ui.TRTCAudioCallActivity;
import com.tencent.liteav.trtcvideocalldemo.ui.TRTCVideoCallActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectContactActivity extends Activity {
    private final List<UserModel> picked = new ArrayList<>();

    /** callType 1 voice, 2 video. */
    public static void start(Context context, String groupId, int callType) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("call_type", callType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int callType = getIntent().getIntExtra("call_type", 2);
        final int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(callType == 1 ? "选择语音通话成员" : "选择视频通话成员");
        title.setTextSize(18);
        title.setPadding(pad, pad, pad, pad);
        final LinearLayout members = new LinearLayout(this);
        members.setOrientation(LinearLayout.VERTICAL);
        Button start = new Button(this);
        start.setText("开始通话");
        start.setOnClickListener(v -> {
            if (picked.isEmpty()) {
                Toast.makeText(this, "请选择通话成员", Toast.LENGTH_SHORT).show();
                return;
            }
            if (callType == 1) {
                TRTCAudioCallActivity.startCallSomeone(this, picked);
            } else {
                TRTCVideoCallActivity.startCallSomeone(this, picked);
            }
            finish();
        });
        page.addView(title);
        page.addView(members, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        page.addView(start);
        setContentView(page);

        final String self = V2TIMManager.getInstance().getLoginUser();
        final UserModel selfModel = ProfileManager.getInstance().getUserModel();
        V2TIMManager.getGroupManager().getGroupMemberList(getIntent().getStringExtra("group_id"), 0, 0, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult result) {
                for (V2TIMGroupMemberFullInfo member : result.getMemberInfoList()) {
                    if (member.getUserID().equals(self)) {
                        continue;
                    }
                    final UserModel model = new UserModel();
                    model.userId = member.getUserID();
                    model.userName = member.getNickName() == null || member.getNickName().isEmpty() ? member.getUserID() : member.getNickName();
                    model.userAvatar = member.getFaceUrl();
                    model.userSig = selfModel.userSig;
                    final CheckBox row = new CheckBox(SelectContactActivity.this);
                    row.setText(model.userName);
                    row.setPadding(pad, pad, pad, pad);
                    row.setOnClickListener(v -> {
                        if (row.isChecked()) {
                            picked.add(model);
                        } else {
                            picked.remove(model);
                        }
                    });
                    members.addView(row);
                }
            }

            @Override
            public void onError(int code, String desc) {
                Toast.makeText(SelectContactActivity.this, desc, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
