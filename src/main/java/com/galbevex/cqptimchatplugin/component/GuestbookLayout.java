/*
 * Shows a guestbook-style conversation in the chat UI, where messages are not sent over the IM
 * channel but handed to global events that add or query leave-messages, with results coming back
 * through setMessageList. sendMessage maps an outgoing text, image or custom template message to a
 * type string and fires the add event. loadChatMessages fires the query event for pageNo, and
 * setMessageList turns each returned JSON record into a MessageInfo and fills mCurrentProvider.
 * pageNo and maxPage are shared across these calls: setChatInfo and reloadChatMessages reset to
 * page 1, loadMessages steps forward, and setMessageList overwrites both from the response.
 * doMessage and the Handler form a second conversion path that handles one record at a time and
 * measures image sizes before showing them.
 */
package com.galbevex.cqptimchatplugin.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galbevex.cqptimchatplugin.config.CQPTIMChatConfig;
import com.galbevex.cqptimchatplugin.config.CQPfireGlobalEvent;
import com.galbevex.cqptimchatplugin.helper.DragRequireTemplateMessage;
import com.galbevex.cqptimchatplugin.helper.DragTemplateMessage;
import com.galbevex.cqptimchatplugin.helper.DrugOrderTemplateMessage;
import com.galbevex.cqptimchatplugin.helper.FollowLinksTemplateMessage;
import com.galbevex.cqptimchatplugin.helper.FollowTipsTemplateMessage;
import com.galbevex.cqptimchatplugin.helper.ShopLocationTemplateMessage;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.C2CChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.base.AbsChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatProvider;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class GuestbookLayout extends AbsChatLayout implements GroupChatManagerKit.GroupNotifyHandler {

    /**
     * Set in setChatInfo and returned by getChatManager; null until a non-null ChatInfo has been
     * set.
     */
    private C2CChatManagerKit mC2CChatManager;
    private GroupInfo mGroupInfo;
    /**
     * Same instance as this, read from inside the anonymous Handler below.
     */
    private GuestbookLayout inThis  = this;

    /**
     * Backs the message list view: a page 1 result replaces its contents and is handed to
     * setDataProvider, while later pages are added to it.
     */
    protected ChatProvider mCurrentProvider = new ChatProvider();

    /**
     * 1-based page that was last asked for or last reported by setMessageList.
     */
    private int pageNo=1;
    /**
     * Highest page reported by the last setMessageList; loadChatMessages stops querying beyond it.
     */
    private int maxPage=1;

    public GuestbookLayout(Context context) {
        super(context);
    }

    public GuestbookLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuestbookLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts again from page 1, so the next result clears the provider instead of adding to it.
     */
    public void reloadChatMessages() {
        pageNo=1;
        loadChatMessages();
    }


    /**
     * 界面数据初始化
     */
    @Override
    public void setChatInfo(final ChatInfo chatInfo) {
        // The superclass call runs even for null, so the base layout is told of a null chat too;
        // only the C2C setup and the first load are skipped.
        super.setChatInfo(chatInfo);
        if (chatInfo == null) {
            return;
        }
        getTitleBar().getRightIcon().setImageResource(com.tencent.qcloud.tim.uikit.R.drawable.chat_c2c);
        mC2CChatManager = C2CChatManagerKit.getInstance();
        // The singleton C2C manager gets the same ChatInfo, and getChatManager returns that
        // manager afterwards.
        mC2CChatManager.setCurrentChatInfo(chatInfo);
        // Resetting to page 1 makes the first result replace whatever the provider held for an
        // earlier chat.
        pageNo=1;
        loadChatMessages();
    }

    @Override
    public void sendMessage(MessageInfo msg, boolean resend) {
        // The text sent is the image's local path as a file URI, the custom payload as a string,
        // or the plain text; the type defaults to text and is overwritten for images and
        // recognised templates.
        String sTxt = "";
        String templateType = "LEAVE_MSG_TYPE_TXT";
        if (msg.getMsgType() == MessageInfo.MSG_TYPE_IMAGE) {
            sTxt=  "file://"+msg.getTimMessage().getImageElem().getPath();
            // This toast stays until setMessageList cancels it when a list comes back.
            ToastUtil.toastLongMiddleMessage("图片上传中...", 60);
            templateType="LEAVE_MSG_TYPE_IMG";
        } else if (msg.getMsgType() == MessageInfo.MSG_TYPE_CUSTOM) {
            byte[] data = msg.getTimMessage().getCustomElem().getData();
            // Decoded with the platform default charset.
            sTxt = new String(data);
            // The substring tests run in this order and the first hit wins; a payload that matches
            // none keeps the text type.
            if (sTxt.indexOf(DragTemplateMessage.TEMPLATETYPE)!=-1){
                templateType="ONLINE_MEDICINE_DRAGINFO";
            }  else if (sTxt.indexOf(ShopLocationTemplateMessage.TEMPLATETYPE)!=-1){
                templateType="RECOMMEND_SHOP";
            } else if (sTxt.indexOf(DragRequireTemplateMessage.TEMPLATETYPE)!=-1){
                templateType="DRUG_SEARCH_ONLINE_REQUIRE";
            }else if (sTxt.indexOf("DRUG_SEARCH_ONLINE_RESERVE")!=-1){
                templateType="DRUG_SEARCH_ONLINE_RESERVE";
            }
        } else {
            sTxt = msg.getTimMessage().getTextElem().getText();
        }
        ChatInfo chatInfo = getChatInfo();
        String toUserId = chatInfo.getId();
        String askDoctorId = chatInfo.getDoctorId();
        String nethisDoctorId = chatInfo.getNethisDoctorId();
        String askUserId = CQPTIMChatConfig.getInstance().selfUserId;
        // For the ASSISTANT role the doctor id replaces the own user id, the same rule
        // loadChatMessages uses.
        if (chatInfo.getRole().equals("ASSISTANT")){
            askUserId = chatInfo.getDoctorId();
        }
        String serviceType = chatInfo.getServiceType();
        // Nothing is added to the provider here; the message is handed on only through this event.
        CQPfireGlobalEvent.getInstance().fireGlobalAddLeaveMsgGlobalMessageEvent(sTxt, toUserId, askUserId, askDoctorId, nethisDoctorId, templateType, serviceType);
    }


    @Override
    public void loadMessages() {
        // Example: with maxPage 3 and pageNo 3, this makes pageNo 4, and loadChatMessages then
        // appends an empty list instead of querying.
        pageNo=pageNo+1;
        loadChatMessages();
    }

    /**
     * Once a later page passes maxPage, an empty list is added in place of a query so the view can
     * stop loading; page 1 is always asked for. The results arrive through setMessageList.
     */
    public  void loadChatMessages(){
        // Example: pageNo 2 with maxPage 1 gives an empty list and no event; since maxPage starts
        // at 1, only page 1 can be queried before any result has arrived.
        if (pageNo>1 && pageNo>maxPage){
            mCurrentProvider.addMessageList(new ArrayList<>(), true);
            return;
        }
        ChatInfo chatInfo = getChatInfo();
        String  toUserId = chatInfo.getId();
        String askUserId = CQPTIMChatConfig.getInstance().selfUserId;
        if (chatInfo.getRole().equals("ASSISTANT")){
            askUserId = chatInfo.getDoctorId();
        }
        String serviceType = chatInfo.getServiceType();
        CQPfireGlobalEvent.getInstance().fireGlobalQueryLeaveMsgGlobalMessageEvent(toUserId, askUserId, pageNo, serviceType);
    }

    @Override
    public ChatManagerKit getChatManager() {
        return mC2CChatManager;
    }

    @Override
    public void onApplied(int size) {
    }


    @Override
    public void onGroupNameChanged(String newName) {
        // Shows the new group name in the middle of the title bar.
        getTitleBar().setTitle(newName, ITitleBarLayout.POSITION.MIDDLE);

    }

    @Override
    public void onGroupClearMessage() {

    }

    @Override
    public void onGroupForceExit() {
        // Only an Activity context can be finished; with any other context the layout stays open.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }


    /**
     * Takes the head of preDoMessageList, builds its MessageInfo and passes it to hander as
     * message 0. hander calls doMessage again until the queue is empty, so the records are
     * converted strictly one after another.
     */
    private void doMessage() {
        String chatUserId = getChatInfo().getId();
        // Posting runs the body on the Handler's thread, which is also the thread that later calls
        // doMessage again.
        hander.post(new Runnable() {
            @Override
            public void run() {
                if (preDoMessageList.size()>0){
                    Message msg = new Message();
                    msg.what = 0;
                    JSONObject  message = (JSONObject) preDoMessageList.get(0);
                    // The record leaves the queue before it is sent, so handleMessage sees an
                    // empty queue exactly when this was the last one.
                    preDoMessageList.remove(0);
                    String msgType =message.getString("msgType");
                    String msgJson =message.getString("msgJson");
                    String msgId = message.getString("id");
                    String fromUserId = message.getString("fromUserId");
                    String sendTime = message.getString("sendTime");
                    String fromUserHeadUrl = message.getString("fromUserHeadUrl");
                    String imageUrl= CQPTIMChatConfig.getInstance().getImageUrl(fromUserHeadUrl);
                    long msgTime = date2TimeStamp(sendTime, "yyyy-MM-dd HH:mm:ss");
                    if (msgType.equals("LEAVE_MSG_TYPE_IMG")){
                        final Uri uri= Uri.parse(CQPTIMChatConfig.getInstance().getImageUrl(msgJson));
                        MessageInfo messageInfo =MessageInfoUtil.buildImageMessage(uri,false);
                        messageInfo.setFromFaceUrl(imageUrl);
                        messageInfo.setGroup(false);
                        messageInfo.setId(msgId);
                        messageInfo.setPeerRead(true);
                        messageInfo.setFromUser(fromUserId);
                        messageInfo.setMsgType(MessageInfo.MSG_TYPE_IMAGE);
                        messageInfo.setMsgTime(msgTime);
                        // A message counts as the user's own whenever its sender is not the chat
                        // peer identified by chatUserId.
                        messageInfo.setSelf(!chatUserId.equals(fromUserId));
                        messageInfo.setDataPath(CQPTIMChatConfig.getInstance().getImageUrl(msgJson));
                        messageInfo.setDataUri(uri);
                        messageInfo.setJsonMsgType(msgType);
                        //兼容长图片显示
                        Glide.with(TUIKit.getAppContext()).asBitmap().load(uri.toString()).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // The real bitmap size is stored on the message, and the message
                                // is sent only once loading ends, which holds the next record back
                                // until then.
                                int width = resource.getWidth();
                                int height = resource.getHeight();
                                messageInfo.setImgWidth(width);
                                messageInfo.setImgHeight(height);
                                msg.obj = messageInfo;
                                hander.sendMessage(msg);

                            }
                        });
                    }else if (msgType.equals(DragTemplateMessage.TEMPLATETYPE)||msgType.equals(ShopLocationTemplateMessage.TEMPLATETYPE)||msgType.equals(DragRequireTemplateMessage.TEMPLATETYPE)||msgType.equals("DRUG_SEARCH_ONLINE_RESERVE")||msgType.equals(FollowLinksTemplateMessage.TEMPLATETYPE)
                            ||msgType.equals(FollowTipsTemplateMessage.TEMPLATETYPE)){
                        MessageInfo messageInfo = MessageInfoUtil.buildCustomMessage(msgJson);
                        messageInfo.setFromFaceUrl(imageUrl);
                        messageInfo.setGroup(false);
                        messageInfo.setId(msgId);
                        messageInfo.setPeerRead(true);
                        messageInfo.setFromUser(fromUserId);
                        messageInfo.setMsgType(MessageInfo.MSG_TYPE_CUSTOM);
                        messageInfo.setMsgTime(msgTime);
                        messageInfo.setJsonMsgType(msgType);
                        messageInfo.setSelf(!chatUserId.equals(fromUserId));
                        msg.obj = messageInfo;
                        hander.sendMessage(msg);
                    }
                    else{
                        // Any other type, LEAVE_MSG_TYPE_TXT included, is shown as the plain text
                        // of msgJson.
                        MessageInfo messageInfo =MessageInfoUtil.buildTextMessage(msgJson);
                        messageInfo.setFromFaceUrl(imageUrl);
                        messageInfo.setGroup(false);
                        messageInfo.setId(msgId);
                        messageInfo.setPeerRead(true);
                        messageInfo.setFromUser(fromUserId);
                        messageInfo.setMsgType(MessageInfo.MSG_TYPE_TEXT);
                        messageInfo.setMsgTime(msgTime);
                        messageInfo.setJsonMsgType(msgType);
                        messageInfo.setSelf(!chatUserId.equals(fromUserId));
                        msg.obj = messageInfo;
                        hander.sendMessage(msg);
                    }

                }
            }
        });

    }

     /**
      * Queue of raw JSON records waiting for doMessage; hander hands over its collected messages
      * once this is empty.
      */
     private JSONArray preDoMessageList = new JSONArray();

    /**
     * Created without a Looper argument, so it binds to the thread that builds the layout.
     */
    Handler hander = new Handler(){
        // Collects the built messages across several handleMessage calls until the queue drains,
        // then is cleared after they are handed over.
        List<MessageInfo>  messageInfoList= new ArrayList<>();
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==0){
                MessageInfo messageInfo = (MessageInfo) msg.obj;
                // Inserting at index 0 reverses the arrival order, the same as setMessageList.
                messageInfoList.add(0,messageInfo);
                if (preDoMessageList.size()==0){
                    // Same page rule as setMessageList: page 1 replaces the provider's contents,
                    // and later pages add to them.
                    if (inThis.pageNo==1){
                        mCurrentProvider.clear();
                        mCurrentProvider.addMessageInfoList(messageInfoList);
                        setDataProvider(mCurrentProvider);
                    }else {
                        mCurrentProvider.addMessageList(messageInfoList, true);
                    }
                    messageInfoList.clear();
                }else{
                    doMessage();
                }
            }
        }
    };

    /**
     * Receives one page of records plus paging data and builds all MessageInfo objects at once,
     * giving images a fixed 200 by 220 size instead of measuring them.
     */
    public void setMessageList(JSONArray messageList, int pageNo, int maxPage) {
        //获得当前页码；
        this.pageNo= pageNo;
        //获得最大的页码；
        this.maxPage=maxPage;
        // chatUserId decides whether each record below is shown as own or as the peer's.
        String chatUserId = getChatInfo().getId();
        List<MessageInfo>  messageInfoList= new ArrayList<>();
        for (Object obj : messageList){
            JSONObject message = (JSONObject) obj;
            String msgType =message.getString("msgType");
            String msgJson =message.getString("msgJson");
            String msgId = message.getString("id");
            String fromUserId = message.getString("fromUserId");
            String sendTime = message.getString("sendTime");
            String fromUserHeadUrl = message.getString("fromUserHeadUrl");
            String imageUrl= CQPTIMChatConfig.getInstance().getImageUrl(fromUserHeadUrl);
            // A time that cannot be parsed becomes 0 through date2TimeStamp.
            long msgTime = date2TimeStamp(sendTime, "yyyy-MM-dd HH:mm:ss");
            if (msgType.equals("LEAVE_MSG_TYPE_IMG")){
                Uri uri= Uri.parse(CQPTIMChatConfig.getInstance().getImageUrl(msgJson));
                MessageInfo messageInfo =MessageInfoUtil.buildImageMessage(uri,false);
                messageInfo.setFromFaceUrl(imageUrl);
                messageInfo.setGroup(false);
                messageInfo.setId(msgId);
                messageInfo.setImgWidth(200);
                messageInfo.setImgHeight(220);
                messageInfo.setPeerRead(true);
                messageInfo.setFromUser(fromUserId);
                messageInfo.setMsgType(MessageInfo.MSG_TYPE_IMAGE);
                messageInfo.setMsgTime(msgTime);
                messageInfo.setSelf(!chatUserId.equals(fromUserId));
                messageInfo.setDataPath(CQPTIMChatConfig.getInstance().getImageUrl(msgJson));
                messageInfo.setDataUri(uri);
                messageInfo.setJsonMsgType(msgType);
                // Each record goes in front of the earlier ones, so the list is the reverse of the
                // response: records A, B, C give C, B, A.
                messageInfoList.add(0,messageInfo);

            }else if (msgType.equals(DragTemplateMessage.TEMPLATETYPE)||msgType.equals(ShopLocationTemplateMessage.TEMPLATETYPE)||msgType.equals(DragRequireTemplateMessage.TEMPLATETYPE)||msgType.equals("DRUG_SEARCH_ONLINE_RESERVE")||msgType.equals(FollowLinksTemplateMessage.TEMPLATETYPE)
                    ||msgType.equals(FollowTipsTemplateMessage.TEMPLATETYPE)|| msgType.equals(DrugOrderTemplateMessage.TEMPLATETYPE)){
                MessageInfo messageInfo = MessageInfoUtil.buildCustomMessage(msgJson);
                messageInfo.setFromFaceUrl(imageUrl);
                messageInfo.setGroup(false);
                messageInfo.setId(msgId);
                messageInfo.setPeerRead(true);
                messageInfo.setFromUser(fromUserId);
                messageInfo.setMsgType(MessageInfo.MSG_TYPE_CUSTOM);
                messageInfo.setMsgTime(msgTime);
                messageInfo.setJsonMsgType(msgType);
                messageInfo.setSelf(!chatUserId.equals(fromUserId));
                messageInfoList.add(0,messageInfo);
            }
            else{
                MessageInfo messageInfo =MessageInfoUtil.buildTextMessage(msgJson);
                messageInfo.setFromFaceUrl(imageUrl);
                messageInfo.setGroup(false);
                messageInfo.setId(msgId);
                messageInfo.setPeerRead(true);
                messageInfo.setFromUser(fromUserId);
                messageInfo.setMsgType(MessageInfo.MSG_TYPE_TEXT);
                messageInfo.setMsgTime(msgTime);
                messageInfo.setJsonMsgType(msgType);
                messageInfo.setSelf(!chatUserId.equals(fromUserId));
                messageInfoList.add(0,messageInfo);
            }
        }
        // pageNo was just taken from the response, so a response that reports page 1 clears the
        // provider whichever page was asked for.
        if (inThis.pageNo==1){
            mCurrentProvider.clear();
            mCurrentProvider.addMessageInfoList(messageInfoList);
            setDataProvider(mCurrentProvider);
        }else {
            mCurrentProvider.addMessageList(messageInfoList, true);
        }
        // Ends the upload toast that sendMessage shows for images; it runs after every page, not
        // only after an upload.
        ToastUtil.cancelLongMiddleMessage();
    }


    /**
     * Parses with the default locale and time zone and returns whole seconds, dropping the
     * milliseconds: a parsed time of 1,700,000,999 ms returns 1,700,000. Any failure, a null
     * string included, is printed and returns 0.
     */
    public static long date2TimeStamp(String date_str,String format){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            long date = sdf.parse(date_str).getTime();
            return date/1000;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
