/*
 * Runs the guestbook screen for one conversation on a GuestbookLayout, with its input, title bar,
 * avatars and message list adjusted by service type and roles. onCreate reads the ChatInfo from
 * the intent. Only when that info is present does it run initView and then either keep the top
 * input actions or fire a doctor-service event. onResume publishes the activity in the shared
 * CQPTIMChatConfig.guestbookActivity field and, for non-assistant NETHIS chats, fires an event for
 * the count of unfinished orders. setNotFinishOrderCount shows or hides the top tip for a given
 * count, and onDestroy clears the shared field only while it still points here.
 */
package com.galbevex.cqptimchatplugin.chat;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbevex.cqptimchatplugin.R;
import com.galbevex.cqptimchatplugin.component.GuestbookLayout;
import com.galbevex.cqptimchatplugin.config.CQPTIMChatConfig;
import com.galbevex.cqptimchatplugin.config.CQPfireGlobalEvent;
import com.galbevex.cqptimchatplugin.helper.GuestbookLayoutHelper;
import com.galbevex.cqptimchatplugin.utils.Utils;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

/**
 * 消息聊天面板
 * 用于展示消息列表以及聊天输入面板
 */
public class GuestbookActivity extends BaseActivity {

    private static final String TAG = ChatFragment.class.getSimpleName();

    /**
     * Public, so code that reaches the activity through the config field can read the
     * conversation; it is null when the intent carried none, and in that case no views are set up.
     */
    public ChatInfo mChatInfo;
    /**
     * Assigned only in initView, so it stays null when no ChatInfo arrived; reloadChatMessages
     * checks for that.
     */
    public GuestbookLayout mChatLayout;
    private TitleBarLayout mTitleBar;
    private LinearLayout rl_ling;
    private TextView tv_ling_time;
    private TextView toptipsTV;
    private RelativeLayout toptipsView;

    @Override
    protected void onResume(){
        super.onResume();
        // Without its chat info the screen has nothing to show and is not published.
        if (mChatInfo == null) {
            return;
        }
        // Because this is published on every resume, the most recently resumed guestbook is the
        // one reachable through the config.
        CQPTIMChatConfig.getInstance().guestbookActivity = this;
        String role = mChatInfo.getRole();
        String serviceType = mChatInfo.getServiceType();
        // Only non-assistant users in NETHIS chats ask for the unfinished order count; both role
        // and service type are dereferenced here, so both must be non-null.
        if(!role.equals("ASSISTANT") && serviceType.equals("NETHIS")){
            getDingDanCount();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (CQPTIMChatConfig.getInstance().guestbookActivity == this) {   // a guestbook under this one has it since its resume
            CQPTIMChatConfig.getInstance().guestbookActivity = null;
        }
    }

    public void getDingDanCount(){
        // The patient id is the config's own user id when the chat role is not ASSISTANT, and the
        // conversation id otherwise; the doctor id always comes from the chat info.
        String patientId = null;
        if(!mChatInfo.getRole().equals("ASSISTANT")){
            patientId = CQPTIMChatConfig.getInstance().selfUserId;
        }else{
            patientId = mChatInfo.getId();
        }

        String doctorId = mChatInfo.getDoctorId();
        // The count is not returned here; the event is only fired with the doctor and patient ids.
        CQPfireGlobalEvent.getInstance().fireGlobalNotFinishDingDanEvent(doctorId,patientId);
    }

    public void setNotFinishOrderCount(int count){
        // Example: a count of 3 renders as 你有<b>3</b>个咨询订单正在进行中..., with the number bolded by
        // Html.fromHtml; zero or negative counts hide the banner. Relies on initView having set
        // toptipsTV and toptipsView.
        if(count>0){
            String orderCountStr = "你有<b>"+count+"</b>个咨询订单正在进行中...";
            this.toptipsTV.setText(Html.fromHtml(orderCountStr));
            this.toptipsView.setVisibility(View.VISIBLE);
        }else{
            this.toptipsView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guestbook_activity);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // When the extras are absent, a missing bundle yields a null ChatInfo instead of throwing.
        mChatInfo = bundle != null ? (ChatInfo) bundle.getSerializable("chatInfo") : null;
        // Group live entry is turned off in the shared TUIKit config before the layout is set up.
        TUIKit.getConfigs().setEnableGroupLiveEntry(false);
        if (mChatInfo != null) {
            initView();
            // 添加医生服务入口
            if(mChatInfo.getServiceType().equals("NETHIS")){
                //需要添加互联网医院功能
                String role = mChatInfo.getRole();
                if(role != "" && role.equals("ASSISTANT")){
                    //隐藏全局入口
                }else{
                    // The doctor-service event is fired only when mWXSDKInstance is set in the
                    // config.
                    if(CQPTIMChatConfig.getInstance().mWXSDKInstance != null){
                        CQPfireGlobalEvent.getInstance().fireGlobalYiShengFuWuEvent(mChatInfo.getId());
                    }
                }
            }else{
                //非互联网医院，
                //需要隐藏功能
                mChatLayout.getInputLayout().clearTopAction();
            }

        }
    }




    /**
     * Does nothing when initView never ran and the layout is still null.
     */
    public void reloadChatMessages(){
        if(mChatLayout != null){
            mChatLayout.reloadChatMessages();
        }
    }

    private void initView() {
        // 从布局文件中获取聊天面板组件
        mChatLayout = findViewById(R.id.guestbook_layout);
        //留言
        mChatLayout.getInputLayout().getInputText().setHint("留言");
        mChatLayout.getInputLayout().getInputText().setTextSize(15f);
        // setCompoundDrawables draws a drawable at its own bounds, so they are set to 50 by 50
        // first; without bounds the icon would have no size to draw in.
        Drawable drawable = getResources().getDrawable(R.drawable.icon_liuyan);
        drawable.setBounds( 0, 0, 50, 50 );
        mChatLayout.getInputLayout().getInputText().setCompoundDrawables(drawable, null, null, null);
        //toptipsrl
        toptipsView = mChatLayout.findViewById(R.id.toptips_rl);
        // Tapping the top tip fires a typed global event; the tip's visibility is handled
        // separately by setNotFinishOrderCount.
        toptipsView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CQPfireGlobalEvent.getInstance().fireGlobalEventWithType("EventType_ChaKanHuiHua");
            }
        });

        toptipsTV = mChatLayout.findViewById(R.id.toptips_tv);
        rl_ling = mChatLayout.findViewById(R.id.rl_ling);
        //设置底部文字
        tv_ling_time = rl_ling.findViewById(R.id.tv_ling_time);
        // This bar starts hidden; its click only hides the soft keyboard.
        rl_ling.setVisibility(View.GONE);
        rl_ling.setClickable(true);
        rl_ling.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The keyboard is hidden only when Utils.isFastClick returns true; otherwise the
                // click is ignored.
                if(!Utils.isFastClick()){
                    return;
                }

                mChatLayout.getInputLayout().hideSoftInput();
            }
        });
        // 加载聊天面板默认配置
        mChatLayout.initDefault();
        // 传入您的配置到聊天面板组件中
        mChatLayout.setChatInfo(mChatInfo);
        // The helper runs after initDefault and setChatInfo and is given the same ChatInfo, so its
        // customisation applies on top of the defaults.
        final GuestbookLayoutHelper helper = new GuestbookLayoutHelper(this);
        helper.customizeChatLayout(mChatLayout, mChatInfo);

        mTitleBar = mChatLayout.getTitleBar();
        // The right icon starts hidden and is shown only for non-assistant NETHIS chats; its click
        // handler is attached only for one-to-one conversations.
        mTitleBar.getRightIcon().setVisibility(View.GONE);

        if(mChatInfo.getServiceType().equals("NETHIS")){
            if(! mChatInfo.getRole().equals("ASSISTANT")){
                mTitleBar.getRightIcon().setVisibility(View.VISIBLE);
                mTitleBar.getRightIcon().setImageResource(R.drawable.chat_c2c);

                if(mChatInfo.getType() == V2TIMConversation.V2TIM_C2C){
                    mTitleBar.setOnRightClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if(CQPTIMChatConfig.getInstance().mWXSDKInstance != null){
                                // Sends the conversation id, the Nethis doctor id, the fixed role
                                // DOCTOR and the source guestbook, and only when mWXSDKInstance is
                                // set.
                                CQPfireGlobalEvent.getInstance().fireGlobalZiLiaoEvent(mChatInfo.getId(),mChatInfo.getNethisDoctorId(),"DOCTOR","guestbook");
                            }
                        }
                    });
                }
            }
        }

        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuestbookActivity.this.finish();
            }
        });

        // Own messages use the doctor avatar when the config's own role is DOCTOR or PHARMACIST,
        // and the patient avatar otherwise, including when that role is null.
        if(CQPTIMChatConfig.getInstance().selfRole!=null && (CQPTIMChatConfig.getInstance().selfRole.equals("DOCTOR") || CQPTIMChatConfig.getInstance().selfRole.equals("PHARMACIST"))){
            //加载自己头像
            mChatLayout.getMessageLayout().setRightAvatar(R.drawable.doctor_default);
        }else{
            mChatLayout.getMessageLayout().setRightAvatar(R.drawable.patient_default);
        }

        // The other side's avatar follows the chat info's role by the same rule, again falling
        // back to the patient avatar for a null role.
        if(mChatInfo.getRole()!=null && (mChatInfo.getRole().equals("DOCTOR") || mChatInfo.getRole().equals("PHARMACIST"))){
            //加载医生头像
            mChatLayout.getMessageLayout().setAvatar(R.drawable.doctor_default);
        }else{
            mChatLayout.getMessageLayout().setAvatar(R.drawable.patient_default);
        }

        mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {//点击头像
            @Override
            public void onUserIconClick(View view, int position, MessageInfo info) {
                // The clicked sender's id is sent with the role of whichever side sent the
                // message: the config's own role for own messages, the chat info's role otherwise.
                String targetId = info.getFromUser();
                if(info.isSelf()){
                    CQPfireGlobalEvent.getInstance().fireGlobalZiLiaoEvent(targetId,mChatInfo.getNethisDoctorId(),CQPTIMChatConfig.getInstance().selfRole,"guestbook");
                }else{
                    CQPfireGlobalEvent.getInstance().fireGlobalZiLiaoEvent(targetId,mChatInfo.getNethisDoctorId(),mChatInfo.getRole(),"guestbook");
                }

            }

            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
            }
        });

        mChatLayout.getInputLayout().setChatOperationHandler(new InputLayout.ChatOperationHandler() {
            @Override
            public boolean handleCheckCanOperation() {
                return true;
            }

            @Override
            public void sendedMessage() {
            }
        });



        mChatLayout.getInputLayout().setStartActivityListener(new InputLayout.onStartActivityListener() {
            @Override
            public boolean handleStartGroupLiveActivity() {
                return false;
            }

            @Override
            public void onStartGroupMemberSelectActivity() {
            }
        });
    }

}
