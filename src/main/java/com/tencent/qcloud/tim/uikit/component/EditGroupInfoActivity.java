/*
 * Screen for editing either a group's name or the current user's private remark for that group,
 * chosen by the group_edit_type extra. startGroupInfoEdit puts a Bundle into the intent and stores
 * the caller's listener in a static field. onCreate reads the Bundle, fills the avatar, label and
 * input, and wires the submit button. Submit sends the text to the IM SDK; on success it notifies
 * the listener and closes the screen. onStop clears the listener.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.gatherimage.UserIconView;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改群资料
 */
public class EditGroupInfoActivity extends Activity {
    private String mEditType;
    private String group_id;
    private EditText input;
    private TextView iv_group_name, iv_edit_tips;
    private UserIconView iv_group_head;
    private Button bt_submit, bt_input_groupName;
    private RelativeLayout ll_groupName_des;
    private TextView tv_groupName_info;
    /**
     * Static, so the listener passes from the launch call to the new Activity instance. It holds
     * only one listener at a time, and each launch replaces it.
     */
    private static OnResultReturnListener sOnResultReturnListener;


    public static void startGroupInfoEdit(Context context, Bundle bundle, OnResultReturnListener resultReturnListener) {
        Intent intent = new Intent(context, EditGroupInfoActivity.class);
        intent.putExtra("groupInfo", bundle);
        // NEW_TASK lets a context that is not an Activity, such as an application context, start
        // this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        sOnResultReturnListener = resultReturnListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_group_modify_activity);
        // 全面屏
        ScreenUtil.setWindowAndNavStyle(this);
        Intent intent = this.getIntent();
        Bundle bundle = intent.getBundleExtra("groupInfo");
        TitleBarLayout title = findViewById(R.id.edit_title_bar);
        iv_group_head = findViewById(R.id.iv_group_head);
        iv_group_name = findViewById(R.id.iv_group_name);
        iv_edit_tips = findViewById(R.id.iv_edit_tips);
        bt_submit = findViewById(R.id.bt_submit);
        input = findViewById(R.id.edit_content_et);
        // The bundle, the group_faceurl_list entry and group_edit_type must be present, since each
        // is dereferenced without a null check. group_mark falls back to the group name when it is
        // absent.
        group_id = bundle.getString("group_id");
        // 群资料
        String group_name = bundle.getString("group_name", "");
        String group_mark = bundle.getString("group_mark", group_name);
        String group_faceurl = bundle.getString("group_faceurl", "");
        ArrayList<String> face_url_list = bundle.getStringArrayList("group_faceurl_list");
        List<Object> group_faceurls = new ArrayList<>();
        group_faceurls.addAll(face_url_list);
        iv_group_head.setDefaultImageResId(R.drawable.default_head);
        // A single face URL takes priority. Otherwise the avatar is built from the member face
        // list, with the group id as its image id.
        if (group_faceurl != null && group_faceurl.length() > 0) {
            iv_group_head.setIconUrl(group_faceurl);
        } else {
            iv_group_head.setImageId(group_id);
            iv_group_head.setIconUrls(group_faceurls);
        }

        // 群聊名称说明
        ll_groupName_des = findViewById(R.id.ll_groupName_des);
        tv_groupName_info = findViewById(R.id.tv_groupName_info);

        bt_input_groupName = findViewById(R.id.bt_input_groupName);
        // 用群聊名称覆盖输入框内容
        bt_input_groupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the input with the group name and puts the cursor at its end; for
                // example, the name "Team" gives selection index 4.
                input.setText(group_name);
                input.setSelection(group_name.length());
            }
        });

        // 进入修改界面的判断
        mEditType = bundle.getString("group_edit_type");
        String editTitle;
        // Any edit type other than group_name counts as a remark edit. The group name is then
        // shown as a reference line, and the input starts from the current remark.
        if (!mEditType.equals("group_name")) {
            ll_groupName_des.setVisibility(View.VISIBLE);
            tv_groupName_info.setText("群聊名称：" + group_name);
            iv_group_name.setText(group_mark);
            input.setText(group_mark);
            input.setSelection(group_mark.length());
            editTitle = "修改备注";
        } else {
            iv_group_name.setText(group_name);
            ll_groupName_des.setVisibility(View.GONE);
            input.setText(group_name);
            input.setSelection(group_name.length());
            editTitle = "修改群名称";
        }
        title.setTitle(editTitle, ITitleBarLayout.POSITION.MIDDLE);
        title.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Hides the title bar's right-hand action and clears its icon, which leaves only the back
        // action.
        title.getRightGroup().setVisibility(View.GONE);
        title.getRightIcon().setImageDrawable(null);

        String tips = bundle.getString("group_edit_tips");
        iv_edit_tips.setText(tips);
        // 输入框获取焦点
        input.requestFocus();

        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String content = input.getText().toString();

                // Only a group name must be non-empty. An empty remark passes this check and is
                // sent as an empty value.
                if (mEditType.equals("group_name") && content.length() == 0) {
                    ToastUtil.toastLongMessage("请先输入内容");
                    return;
                }

                V2TIMGroupInfo v2ToGroupInfo = new V2TIMGroupInfo();
                v2ToGroupInfo.setGroupID(group_id);
                // 如果是修改群聊备注
                if (!mEditType.equals("group_name")) {
                    V2TIMGroupMemberFullInfo v2FullInfo = new V2TIMGroupMemberFullInfo();
                    v2FullInfo.setUserID(V2TIMManager.getInstance().getLoginUser());
                    Map<String, byte[]> customMap = new HashMap<>();
                    customMap.put("groupMark", content.getBytes());
                    v2FullInfo.setCustomInfo(customMap);
                    V2TIMManager.getGroupManager().setGroupMemberInfo(group_id, v2FullInfo, new V2TIMCallback() {
                        @Override
                        public void onError(int code, String desc) {
                            ToastUtil.toastLongMessage("修改失败请重试");
                        }

                        @Override
                        public void onSuccess() {
                            // Only after the server confirms does the listener get the edit type
                            // and text, the conversation list's remark get updated and the screen
                            // close. On error the screen stays open so the user can try again.
                            ToastUtil.toastLongMessage("修改成功");
                            // 回调通知修改结果
                            if (sOnResultReturnListener != null)
                                sOnResultReturnListener.onReturn(mEditType, content);
                            // 更新会话列表中的群聊备注
                            ConversationManagerKit.getInstance().setGroupMark(group_id, content);
                            finish();
                        }
                    });
                } else {
                    // Only the name is set on the group info, next to the group id set above.
                    v2ToGroupInfo.setGroupName(content);
                    V2TIMManager.getGroupManager().setGroupInfo(v2ToGroupInfo, new V2TIMCallback() {
                        @Override
                        public void onError(int code, String desc) {
                            ToastUtil.toastLongMessage("修改失败请重试");
                        }

                        @Override
                        public void onSuccess() {
                            ToastUtil.toastLongMessage("修改成功");
                            // 回调通知修改结果
                            if (sOnResultReturnListener != null)
                                sOnResultReturnListener.onReturn(mEditType, content);
                            finish();
                        }
                    });
                }
            }
        });
    }


    @Override
    protected void onStop() {
        super.onStop();
        // After this, a later SDK success still closes the screen but no longer reports the result
        // to the caller.
        sOnResultReturnListener = null;
    }

    public interface OnResultReturnListener {
        void onReturn(String editType, String content);
    }
}
