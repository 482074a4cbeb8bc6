/*
 * Holds one shared bridge between the chat UI and the host app. UI code calls the forwarding
 * methods here, and each passes the call to a GetChatDataInterface that the app registers through
 * setGetChatDataInterface; while none is registered the call does nothing. It also keeps the group
 * member invite layout so the app can push doctor lists back into it once they are loaded.
 */
package com.tencent.qcloud.tim.uikit.config;

import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInviteLayout;

import java.util.List;

public class CQPChatGetDataConfig {

    /**
     * Callbacks the host app implements. openChat and finishOrder have no forwarder in this class,
     * so callers reach them through getGetChatDataInterface().
     */
    public interface GetChatDataInterface {
        // 跳入群成员选择
        void getTeamDoctorList();

        void sendMemberInviteMessage(List<String> memberList, GroupInfo groupInfo, IUIKitCallBack callBack);

        // 刷新有关群的会话
        void refreshConversation();

        void openChat(ChatInfo info);
        void finishOrder();

    }

    /**
     * Created by getInstance on its first call and then reused for the life of the process.
     */
    private static CQPChatGetDataConfig obj = null;
    // 会话页面的群成员选择布局，此接口用来设置初始数据源
    public GroupMemberInviteLayout mInviteLayout;

    public static CQPChatGetDataConfig getInstance(){
        if(obj == null){
            obj = new CQPChatGetDataConfig();
        }
        return obj;
    }


    /**
     * If no layout has been assigned to mInviteLayout yet, the list is dropped with no effect, so
     * the layout must be set before the data arrives.
     */
    public void setGroupMemberInviteLayoutData(List<ContactItemBean> list){
        if(mInviteLayout!=null){
            mInviteLayout.setExpertTeamDoctorList(list);
        }
    }


    private GetChatDataInterface getChatDataInterface = null;
    public GetChatDataInterface getGetChatDataInterface() {
        return getChatDataInterface;
    }

    public void setGetChatDataInterface(GetChatDataInterface getChatDataInterface) {
        this.getChatDataInterface = getChatDataInterface;
    }

    public void getTeamDoctorList(){
        if(getChatDataInterface!=null)
            getChatDataInterface.getTeamDoctorList();
    }

    public void sendMemberInviteMessage(List<String> memberList, GroupInfo groupInfo, IUIKitCallBack callBack){
        if(getChatDataInterface!=null)
            getChatDataInterface.sendMemberInviteMessage(memberList,groupInfo,callBack);
    }

    public void refreshConversation(){
        if(getChatDataInterface!=null)
            getChatDataInterface.refreshConversation();
    }

}
