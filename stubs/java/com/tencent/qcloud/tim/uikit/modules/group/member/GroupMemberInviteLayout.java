/*
 * Stand-in for the chat UI kit's GroupMemberInviteLayout (not served). Only what the files in the build call so far; the groups issue makes the expert-team picker.
 */
package com.tencent.qcloud.tim.uikit.modules.group.member;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberInviteLayout extends LinearLayout {
    private final List<ContactItemBean> teamDoctors = new ArrayList<>();

    public GroupMemberInviteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpertTeamDoctorList(List<ContactItemBean> list) {
        teamDoctors.clear();
        teamDoctors.addAll(list);
    }
}
