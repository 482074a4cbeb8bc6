/*
 * Builds the maps the chat plugin sends to the Weex page as global events and fires them on
 * CQPTIMChatConfig's mWXSDKInstance. Most methods first return without firing when a required
 * argument is null. They then fill a map with a "type" key and that event's fields and fire it
 * under "TIMChat_ChatGlobalButtonEvent". The message relays use "TIMChat_ChatGlobalMessageEvent"
 * and "TIMChat_ChatGlobalCMDMessageEvent" instead. Some methods add the foreground ChatActivity's
 * chat id as "userId", and the order detail and payment helpers go through the page-open event. No
 * method checks mWXSDKInstance, so it must be set before any of them is called.
 */
package com.galbevex.cqptimchatplugin.config;

import android.app.Activity;

import com.galbevex.cqptimchatplugin.chat.ChatActivity;
import com.galbevex.cqptimchatplugin.chat.GuestbookActivity;

import java.util.HashMap;
import java.util.Map;

public class CQPfireGlobalEvent {
    /**
     * The shared instance, created on the first getInstance call.
     */
    private static CQPfireGlobalEvent obj = null;

    public static CQPfireGlobalEvent getInstance() {
        if (obj == null) {
            obj = new CQPfireGlobalEvent();
        }

        return obj;
    }

    /**
     * Attaches a "userId" from the foreground ChatActivity and then from the open guestbook. If
     * neither is present, the event is sent without a userId key.
     */
    public void fireGlobalEventWithType(String type) {
        if (type == null) {
            return;
        }

        Map<String, Object> map = new HashMap();
        map.put("type", type);

        Activity activity = (Activity) CQPTIMChatConfig.getInstance().currentContext;

        if (activity != null) {
            if (activity.getClass() == ChatActivity.class) {
                ChatActivity chatActivity = (ChatActivity) activity;
                // Reads mChatInfo of the chat screen, so that screen must have its chat info set.
                map.put("userId", chatActivity.mChatInfo.getId());
            }
        }

        // This lookup runs after the chat screen's, so when both are present the guestbook's id
        // overwrites the chat id under "userId".
        activity = CQPTIMChatConfig.getInstance().guestbookActivity;

        if (activity != null) {
            // getClass equality means a subclass of GuestbookActivity adds no userId.
            if (activity.getClass() == GuestbookActivity.class) {
                GuestbookActivity guestbookActivity = (GuestbookActivity) activity;
                map.put("userId", guestbookActivity.mChatInfo.getId());
            }
        }

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);
    }

    /**
     * This overload does no screen lookup. doctorId is put as given, null included.
     */
    public void fireGlobalEventWithType(String type, String doctorId) {
        if (type == null) {
            return;
        }

        Map<String, Object> map = new HashMap();
        map.put("type", type);
        map.put("doctorId", doctorId);

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);
    }

    /**
     * Both arguments are required. The type is fixed to EventType_ZiXunFuWu and the button kind
     * goes under "buttonType".
     */
    public void fireGlobalZiXunBtnEvent(String buttonType, String doctorId) {
        if (doctorId == null) {
            return;
        }

        if (buttonType == null) {
            return;
        }

        Map<String, Object> map = new HashMap();

        map.put("buttonType", buttonType);
        map.put("type", "EventType_ZiXunFuWu");
        map.put("doctorId", doctorId);

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);
    }

    public void fireGlobalYiShengFuWuEvent(String doctorId) {
        if (doctorId == null) {
            return;
        }

        // A user whose selfRole is "DOCTOR" gets no event. equals is called on selfRole, so it
        // must not be null here.
        if (CQPTIMChatConfig.getInstance().selfRole.equals("DOCTOR")) {
            return;
        }

        Map<String, Object> map = new HashMap();
        map.put("type", "EventType_YiShengFuWu");
        map.put("doctorId", doctorId);

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);
    }

    /**
     * Unlike most methods here, this one rejects empty strings as well as null for the doctor and
     * user ids. userId is sent under "buyerUserId".
     */
    public void fireGlobalDingDanEvent(String doctorId, String userId, String groupId) {
        if (doctorId == null || userId == null) {
            return;
        }

        if (doctorId.length() == 0 || userId.length() == 0) {
            return;
        }

        if (groupId == null) {
            // A null groupId is turned into "", so the "groupId" key always holds a string.
            groupId = "";
        }

        Map<String, Object> map = new HashMap();
        map.put("type", "EventType_DingDan");
        map.put("doctorId", doctorId);
        map.put("buyerUserId", userId);
        map.put("groupId", groupId);

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);
    }

    public void fireGlobalDaKaiYeMianEvent(String url) {
        if (url == null) {
            return;
        }

        Map<String, Object> map = new HashMap();
        map.put("type", "EventType_DaKaiYeMian");
        map.put("url", url);

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);
    }

    /**
     * Only url is required. resourceAccessType and openFrom are put as given and may be null.
     */
    public void fireGlobalDaKaiYeMianEvent(String url, String resourceAccessType, String openFrom) {
        if (url == null) {
            return;
        }

        Map<String, Object> map = new HashMap();
        map.put("type", "EventType_DaKaiYeMian");
        map.put("url", url);
        map.put("resourceAccessType", resourceAccessType);
        map.put("openFrom", openFrom);

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);
    }

    public void fireGlobalDingDanXiangQingEvent(String orderId) {
        if (orderId == null) {
            return;
        }
        // Example: orderId "42" gives "/pages/patientIM/presc/detail?id=42&isopenchat=true". The
        // id is joined in without encoding.
        String url = "/pages/patientIM/presc/detail?id=" + orderId + "&isopenchat=true";
        this.fireGlobalDaKaiYeMianEvent(url);
    }

    public void fireGlobalDingDanZhiFuEvent(String orderId) {
        if (orderId == null) {
            return;
        }
        // Example: orderId "42" gives "/pages/patientIM/pay/index?orderId=42&isopenchat=true",
        // which goes out as an EventType_DaKaiYeMian event.
        String url = "/pages/patientIM/pay/index?orderId=" + orderId + "&isopenchat=true";
        this.fireGlobalDaKaiYeMianEvent(url);
    }

    /**
     * These two helpers go through fireGlobalEventWithType, so they pick up the screen's userId in
     * the same way.
     */
    public void fireGlobalJieZhenEvent() {
        this.fireGlobalEventWithType("EventType_JieZhen");
    }

    public void fireGlobalDingDanZhuangTaiEvent() {
        this.fireGlobalEventWithType("EventType_DingDanZhuangTai");
    }

    public void fireGlobalZiLiaoEvent(String userId, String doctorUserId, String userRole, String openFrom) {
        if (userId == null) {
            return;
        }

        if (doctorUserId == null) {
            return;
        }

        Map<String, Object> map = new HashMap();
        map.put("type", "EventType_ZiLiao");
        map.put("userId", userId);
        // doctorUserId is sent as "nethisDoctorId". userRole and openFrom may be null.
        map.put("nethisDoctorId", doctorUserId);
        map.put("userRole", userRole);
        map.put("openFrom", openFrom);

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);
    }

    /*******************************************************************************
     角色切换为专家团队医生
     ******************************************************************************/
    public void fireGlobalExpertTeamDoctorEvent() {

        Map<String, Object> map = new HashMap();
        map.put("type", "EventType_ExpertTeamDoctor");
        // Takes the doctor id from CQPTIMChatConfig.selfUserId. That value is not checked and goes
        // out as null if it was never set.
        map.put("doctorId", CQPTIMChatConfig.getInstance().selfUserId);

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);
    }

    /*************************************************************************************
     推送SDK消息
     *************************************************************************************/
    public void fireGlobalChatGlobalMessageEvent(String messageElemType) {

        Map<String, Object> map = new HashMap();
        // The element type goes under "mesageType". The message listener in CQPTIMChatConfig
        // passes "TIMTextElem".
        map.put("mesageType", messageElemType);

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalMessageEvent", map);
    }

    /*************************************************************************************
     增加留言
     *************************************************************************************/
    public void fireGlobalAddLeaveMsgGlobalMessageEvent(String json, String otherUserId, String userId, String doctorId, String nethisDoctorId, String msgType, String serviceType) {

        // No argument is checked. otherUserId goes out as "toUserId" and userId as "fromUserId",
        // and json goes under "content".
        Map<String, Object> map = new HashMap();
        map.put("content", json);
        map.put("toUserId", otherUserId);
        map.put("fromUserId", userId);
        map.put("doctorId", doctorId);
        map.put("nethisDoctorId", nethisDoctorId);
        map.put("msgType", msgType);
        map.put("serviceType", serviceType);
        map.put("type", "EventType_addLeaveMsg");

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);
    }

    /*************************************************************************************
     查询留言
     *************************************************************************************/
    public void fireGlobalQueryLeaveMsgGlobalMessageEvent(String otherUserId, String userId, int page, String serviceType) {

        Map<String, Object> map = new HashMap();
        map.put("toUserId", otherUserId);
        map.put("fromUserId", userId);
        // The int page is boxed and sent as "pageNo".
        map.put("pageNo", page);
        map.put("serviceType", serviceType);
        map.put("type", "EventType_QueryLeaveMsg");

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);
    }

    /*************************************************************************************
     推送CMD消息
     *************************************************************************************/
    public void fireGlobalChatGlobalCMDMessageEvent(String templateType, String data) {

        Map<String, Object> map = new HashMap();
        map.put("templateType", templateType);
        // data is the raw JSON text of the custom element. It stays "" if decoding threw in the
        // listener.
        map.put("custom", data);

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalCMDMessageEvent", map);
    }

    public void fireGlobalShangChuanDangAnEventWithType(String userId) {
        if (userId == null) {
            return;
        }

        Map<String, Object> map = new HashMap();
        map.put("type", "EventType_ShangChuanDangAn");
        map.put("patientId", userId);

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);
    }

    /**
     * Same as the one-argument overload, plus an "orderId" key that is put even when orderId is
     * null.
     */
    public void fireGlobalShangChuanDangAnEventWithType(String userId, String orderId) {
        if (userId == null) {
            return;
        }

        Map<String, Object> map = new HashMap();
        map.put("type", "EventType_ShangChuanDangAn");
        map.put("patientId", userId);
        map.put("orderId", orderId);

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);
    }

    public void fireGlobalDangAnXinXiEventWithType(String patientId, String orderId, String id) {
        if (patientId == null) {
            return;
        }

        Map<String, Object> map = new HashMap();
        map.put("type", "EventType_DangAnXinXi");
        map.put("patientId", patientId);
        map.put("orderId", orderId);
        // "orderId" is always put, null included. "id" is added only when it is non-empty, so a
        // null or "" id leaves the key out.
        if (id != null && id.length() > 0) {
            map.put("id", id);
        }

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);
    }

    /**
     * Both ids must be non-null, but unlike fireGlobalDingDanEvent an empty string is accepted.
     */
    public void fireGlobalNotFinishDingDanEvent(String doctorId, String userId) {
        if (doctorId == null) {
            return;
        }

        if (userId == null) {
            return;
        }

        Map<String, Object> map = new HashMap();
        map.put("type", "EventType_NotFinishDingDan");
        map.put("doctorId", doctorId);
        map.put("buyerUserId", userId);

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);
    }

    /**
     * type comes from the caller and dragId may be null. Only the chat screen's id is added as
     * "userId"; the guestbook is not consulted.
     */
    public void fireGlobalDragInfoEventWithType(String type, String dragId) {
        if (type == null) {
            return;
        }

        Map<String, Object> map = new HashMap();
        map.put("type", type);
        map.put("dragId", dragId);

        Activity activity = (Activity) CQPTIMChatConfig.getInstance().currentContext;
        if (activity != null) {
            if (activity.getClass() == ChatActivity.class) {
                ChatActivity chatActivity = (ChatActivity) activity;
                map.put("userId", chatActivity.mChatInfo.getId());
            }
        }

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);
    }

    /**
     * Both ids are required. When a ChatActivity is in front, its chat id is added as "userId".
     */
    public void fireGlobalDragRequireEventWithType(String requireId, String reserveId) {
        if (requireId == null || reserveId == null) {
            return;
        }

        Map<String, Object> map = new HashMap();
        map.put("type", "EventType_YaoPinYuYue");
        map.put("requireId", requireId);
        map.put("reserveId", reserveId);

        Activity activity = (Activity) CQPTIMChatConfig.getInstance().currentContext;
        if (activity != null) {
            if (activity.getClass() == ChatActivity.class) {
                ChatActivity chatActivity = (ChatActivity) activity;
                map.put("userId", chatActivity.mChatInfo.getId());
            }
        }

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);
    }

    public void fireGlobalShopDetailEventWithType(String shopId) {
        if (shopId == null) {
            return;
        }

        Map<String, Object> map = new HashMap();
        map.put("type", "EventType_MenDianXiangQing");
        map.put("shopId", shopId);

        // Adds the chat id only for an exact ChatActivity. No userId key is sent from any other
        // screen.
        Activity activity = (Activity) CQPTIMChatConfig.getInstance().currentContext;
        if (activity != null) {
            if (activity.getClass() == ChatActivity.class) {
                ChatActivity chatActivity = (ChatActivity) activity;
                map.put("userId", chatActivity.mChatInfo.getId());
            }
        }

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);
    }

    /**
     * Only the doctor and user ids are checked. assistId and groupId may be null and isGroup is
     * sent as a boxed int.
     */
    public void fireGlobalStartChatSessionEventWithType(String doctorId, String userId, String assistId, int isGroup, String groupId) {
        if (doctorId == null || userId == null) {
            return;
        }

        Map<String, Object> map = new HashMap();
        map.put("type", "EventType_StartChatSession");
        map.put("doctorId", doctorId);
        map.put("userId", userId);
        // isGroup is an int, 1 for a group chat. groupId may be null.
        map.put("assistId", assistId);
        map.put("isGroup", isGroup);
        map.put("groupId", groupId);

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);
    }

    /**
     * Sends the same fields as fireGlobalStartChatSessionEventWithType; only the type differs.
     */
    public void fireGlobalGetChatSessionExpireTimeEventWithType(String doctorId, String userId, String assistId, int isGroup, String groupId) {
        if (doctorId == null || userId == null) {
            return;
        }

        Map<String, Object> map = new HashMap();
        map.put("type", "EventType_GetChatSessionExpireTime");
        map.put("doctorId", doctorId);
        map.put("userId", userId);
        map.put("assistId", assistId);
        map.put("isGroup", isGroup);
        map.put("groupId", groupId);

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);
    }

    public void fireGlobalDangAnTiXingEventWithType(String orderId) {
        if (orderId == null) {
            return;
        }

        Map<String, Object> map = new HashMap();
        map.put("type", "EventType_DangAnTiXing");
        map.put("orderId", orderId);

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);
    }

    /**
     * Both dataId and openFrom are required. A null in either means no event is sent.
     */
    public void fireGlobalYuanWangDanEventWithType(String dataId, String openFrom) {
        if (dataId == null) {
            return;
        }

        if (openFrom == null) {
            return;
        }

        Map<String, Object> map = new HashMap();
        map.put("type", "EventType_YuanWangDanXiangQing");
        map.put("dataId", dataId);
        map.put("openFrom", openFrom);

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);
    }

    /*************************************************************************************
     购药订单审核：修改（modify）或确认（confirm）
     *************************************************************************************/
    public void fireGlobalOrderAuditEventWithType(String dataId, String operateType) {
        // Both dataId and operateType must be non-null. The value of operateType is passed through
        // unchecked.
        if (dataId == null) {
            return;
        }

        if (operateType == null) {
            return;
        }

        Map<String, Object> map = new HashMap();
        map.put("type", "EventType_OrderAudit");
        map.put("dataId", dataId);
        map.put("operateType", operateType);

        CQPTIMChatConfig.getInstance().mWXSDKInstance.fireGlobalEventCallback("TIMChat_ChatGlobalButtonEvent", map);
    }

}
