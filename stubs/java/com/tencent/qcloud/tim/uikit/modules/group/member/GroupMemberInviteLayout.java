/*
 * Stand-in for the chat UI kit's GroupMemberInviteLayout (the kit is not served): the expert-team
 * picker of the group creation screen. Shown, it registers itself as the app's invite layout
 * (CQPChatGetDataConfig.mInviteLayout) and asks the app for the team's doctors; the list the app
 * hands back shows by team, one row per doctor (name; hospital, department, 助理 for an assistant),
 * and a tap on a row picks or unpicks the doctor.
 */
package com.tencent.qcloud.tim.uikit.modules.group.member;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.config.CQPChatGetDataConfig;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberInviteLayout extends LinearLayout {
    private final List<ContactItemBean> teamDoctors = new ArrayList<>();
    private final List<ContactItemBean> picked = new ArrayList<>();

    public GroupMemberInviteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CQPChatGetDataConfig.getInstance().mInviteLayout = this;
        CQPChatGetDataConfig.getInstance().getTeamDoctorList();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (CQPChatGetDataConfig.getInstance().mInviteLayout == this) {
            CQPChatGetDataConfig.getInstance().mInviteLayout = null;
        }
    }

    public void setExpertTeamDoctorList(List<ContactItemBean> list) {
        teamDoctors.clear();
        teamDoctors.addAll(list);
        picked.clear();
        removeAllViews();
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        String team = null;
        for (ContactItemBean doctor : teamDoctors) {
            if (!doctor.getTeamName().equals(team)) {
                team = doctor.getTeamName();
                TextView header = new TextView(getContext());
                header.setText(team);
                header.setTextColor(0xFF888888);
                header.setBackgroundColor(0xFFF2F3F5);
                header.setPadding(pad, pad / 2, pad, pad / 2);
                addView(header);
            }
            LinearLayout row = new LinearLayout(getContext());
            row.setPadding(pad, pad, pad, pad);
            CheckBox check = new CheckBox(getContext());
            check.setText(doctor.getNickname());
            check.setClickable(false);
            TextView detail = new TextView(getContext());
            detail.setText((doctor.getHospitalName() + " " + doctor.getDeptName() + (doctor.isAss() ? " 助理" : "")).trim());
            detail.setTextColor(0xFF888888);
            detail.setPadding(pad, 0, 0, 0);
            row.addView(check);
            row.addView(detail);
            row.setOnClickListener(v -> {
                check.setChecked(!check.isChecked());
                if (check.isChecked()) {
                    picked.add(doctor);
                } else {
                    picked.remove(doctor);
                }
            });
            addView(row);
        }
    }

    /** The doctors picked, in the order they were picked. */
    public List<ContactItemBean> getPickedDoctors() {
        return new ArrayList<>(picked);
    }
}
