/*
 * Hosts a ChatFragment built from the "chatInfo" extra of the starting or later intent. On create
 * and resume it registers itself as the shared current context, and on resume it also runs the
 * auto-login check and fires the order event for this chat. The order getters read from the
 * fragment and fall back to empty defaults when no fragment exists yet.
 */
package com.galbevex.cqptimchatplugin.chat;

import android.content.Intent;
import android.os.Bundle;

import com.galbevex.cqptimchatplugin.R;
import com.galbevex.cqptimchatplugin.config.CQPTIMChatConfig;
import com.galbevex.cqptimchatplugin.config.CQPfireGlobalEvent;
import com.galbevex.cqptimchatplugin.utils.CQPImageLoader;
import com.galbevex.cqptimchatplugin.utils.DemoLog;
import com.previewlibrary.ZoomMediaLoader;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

public class ChatActivity extends BaseActivity {
    private final static String TAG = "ChatActivity";
    public ChatFragment    mChatFragment;
    public ChatInfo        mChatInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        CQPTIMChatConfig.getInstance().currentContext = this;
        // The preview library's image loader is set before any chat fragment can open an image.
        ZoomMediaLoader.getInstance().init(new CQPImageLoader());
        chat(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DemoLog.i(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // A reused activity rebuilds its fragment from the new intent's chatInfo.
        chat(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CQPTIMChatConfig.getInstance().currentContext = this;
        CQPTIMChatConfig.getInstance().checkAutoLogin();
        reflushDingDan();
    }

    public void reflushDingDan() {
        // The order event fires only once the SDK instance exists and the screen has its chat;
        // before that, a resume does nothing here.
        if(CQPTIMChatConfig.getInstance().mWXSDKInstance != null && mChatInfo != null) {
            // For a one-to-one chat, when self is the doctor the user is the peer; otherwise the
            // user is self.
            String doctorId = getDoctorId();
            String userid = "";
            if(doctorId != null) {
                userid = doctorId.equals(CQPTIMChatConfig.getInstance().selfUserId) ? mChatInfo.getId() : CQPTIMChatConfig.getInstance().selfUserId;
            }
            String groupId = "";
            // A group chat overrides this, taking the patient's id as the user and the group's own
            // id as groupId.
            if(mChatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
                userid = mChatInfo.getPatientUserId();
                groupId = mChatInfo.getId();
            }
            CQPfireGlobalEvent.getInstance().fireGlobalDingDanEvent(doctorId, userid, groupId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (CQPTIMChatConfig.getInstance().currentContext == this) {   // a chat under this one has it since its resume
            CQPTIMChatConfig.getInstance().currentContext = null;
        }
    }

    /**
     * Order info given before a fragment exists is dropped.
     */
    public void setOrderInfo(String orderId, long svcExpTime, String orderStatus, String serviceMethod, String groupId) {
        if(mChatFragment != null) {
            mChatFragment.setOrderInfo(orderId, svcExpTime, orderStatus, serviceMethod, groupId);
        }
    }

    /**
     * This needs mChatInfo to be set. In a group the admin counts as the doctor. In a one-to-one
     * chat the doctor is the peer if the peer's role is DOCTOR, otherwise self if self is DOCTOR,
     * otherwise the peer again.
     */
    public String getDoctorId() {
        if(mChatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
            return mChatInfo.getAdminUserId();
        }
        if(mChatInfo.getRole().equals("DOCTOR")) {
            return mChatInfo.getId();
        } else if(CQPTIMChatConfig.getInstance().selfRole.equals("DOCTOR")) {
            return CQPTIMChatConfig.getInstance().selfUserId;
        }
        return mChatInfo.getId();
    }

    public String getOrderId() {
        if (mChatFragment != null) {
            return mChatFragment.orderId;
        }
        // With no fragment the order getters return "", 0 or "".
        return "";
    }

    public int getOrderSvcExpTime() {
        if (mChatFragment != null) {
            return mChatFragment.orderSvcExpTime;
        }
        return 0;
    }

    public String getOrderStatus() {
        if (mChatFragment != null){
            return mChatFragment.orderStatus;
        }
        return "";
    }

    private void chat(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        // If the extras lack chatInfo, mChatInfo becomes null but any earlier fragment stays in
        // place.
        mChatInfo = (ChatInfo) bundle.getSerializable("chatInfo");
        if (mChatInfo == null) {
            return;
        }

        mChatFragment = new ChatFragment();
        mChatFragment.setArguments(bundle);

        // Allowing state loss lets the swap run even after the state is saved, as with a new
        // intent arriving while stopped, at the cost of losing it on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.empty_view, mChatFragment).commitAllowingStateLoss();
    }
}
