/*
 * Shows a list of conversations under a title bar. Tapping a conversation opens a chat, and a long
 * press opens a popup to pin or delete it. initView wires the layout and its list listeners, then
 * runs initTitleAction and initPopMenuAction. On a long press, startPopShow turns the row's
 * position into coordinates for showItemPopMenu. The popup reads the shared
 * mConversationPopActions list, rewrites the pin label to match the pressed conversation, and
 * passes the chosen action the conversation's list index and info. A tap builds a ChatInfo and
 * starts ChatActivity from the application object held in the config.
 */
package com.galbevex.cqptimchatplugin.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galbevex.cqptimchatplugin.R;
import com.galbevex.cqptimchatplugin.config.CQPTIMChatConfig;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.action.PopActionClickListener;
import com.tencent.qcloud.tim.uikit.component.action.PopDialogAdapter;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;

import java.util.ArrayList;
import java.util.List;

public class ConversationActivity extends BaseActivity {
    private ConversationLayout mConversationLayout;
    private Menu mMenu;
    private PopupWindow mConversationPopWindow;
    private PopDialogAdapter mConversationPopAdapter;
    private ListView mConversationPopList;
    /**
     * Holds the popup actions in display order; the menu row the user taps indexes straight into
     * this list, so its order must match the adapter's data source.
     */
    private List<PopMenuAction> mConversationPopActions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_activity);
        initView();
    }

    private void initView() {
        mConversationLayout = findViewById(R.id.conversation_layout);
        mMenu = new Menu(this, mConversationLayout.getTitleBar(), 2);
        mConversationLayout.initDefault();
        mConversationLayout.getConversationList().setOnItemClickListener(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo conversationInfo) {//打开点击对话内容
                startChatActivity(conversationInfo);
            }
        });
        mConversationLayout.getConversationList().setOnItemLongClickListener(new ConversationListLayout.OnItemLongClickListener() {
            @Override
            public void OnItemLongClick(View view, int position, ConversationInfo conversationInfo) {
                startPopShow(view, position, conversationInfo);
            }
        });
        // Title and popup setup come after the list listeners; the popup actions only need to
        // exist before the first long press reaches showItemPopMenu.
        initTitleAction();
        initPopMenuAction();
    }

    private void initTitleAction() {
        mConversationLayout.getTitleBar().setTitle("我的医生", ITitleBarLayout.POSITION.MIDDLE);
        mConversationLayout.getTitleBar().setLeftIcon(R.drawable.title_bar_back);
        mConversationLayout.getTitleBar().getLeftGroup().setVisibility(View.VISIBLE);
        mConversationLayout.getTitleBar().getRightGroup().setVisibility(View.GONE);
        mConversationLayout.getTitleBar().setOnLeftClickListener(new View.OnClickListener() {//左侧跳转
            @Override
            public void onClick(View v) {
                ConversationActivity.this.finish();
            }
        });
        // The radius is set on the list adapter, so it applies to each row the adapter draws after
        // this call.
        mConversationLayout.getConversationList().getAdapter().setItemAvatarRadius(30);//头像弧度
    }

    private void initPopMenuAction() {//长按进行置顶和删除操作
        // 会话列表长按弹框
        List<PopMenuAction> conversationPopActions = new ArrayList<>();
        PopMenuAction action = new PopMenuAction();
        action.setActionName(getResources().getString(R.string.chat_top));
        action.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                // The position received here is the conversation's index in the list, not the menu
                // row, because showItemPopMenu forwards its own index argument to the action.
                mConversationLayout.setConversationTop(position, (ConversationInfo) data);
            }
        });
        conversationPopActions.add(action);
        PopMenuAction delete = new PopMenuAction();
        delete.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                mConversationLayout.deleteConversation(position, (ConversationInfo) data);
            }
        });
        delete.setActionName(getResources().getString(R.string.chat_delete));
        conversationPopActions.add(delete);

        mConversationPopActions.clear();
        mConversationPopActions.addAll(conversationPopActions);
    }

    private void showItemPopMenu(final int index, final ConversationInfo conversationInfo, float x, float y) { //长按弹框添加数据
        LayoutInflater inflater = LayoutInflater.from(this);
        // With no actions there is nothing to show, so no popup view is inflated and nothing is
        // displayed.
        if (mConversationPopActions == null || mConversationPopActions.size() == 0) {
            return;
        }

        View popView = inflater.inflate(R.layout.pop_menu_layout, null);
        mConversationPopList = popView.findViewById(R.id.pop_menu_list);
        mConversationPopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the tapped menu row and selects the action; the action's listener
                // receives the captured conversation index and info instead.
                PopMenuAction action = mConversationPopActions.get(position);
                if (action.getActionClickListener() != null) {
                    action.getActionClickListener().onActionClick(index, conversationInfo);
                }
                mConversationPopWindow.dismiss();
            }
        });
        // The action objects are reused by every popup, so the pin label is flipped in place each
        // time, matched by comparing the current label text. A pinned conversation gets the unpin
        // string, and an unpinned one gets the pin string back.
        for (int i = 0; i < mConversationPopActions.size(); i++) {
            PopMenuAction action = mConversationPopActions.get(i);
            if (conversationInfo.isTop()) {
                if (action.getActionName().equals(getResources().getString(R.string.chat_top))) {
                    action.setActionName(getResources().getString(R.string.quit_chat_top));
                }
            } else {
                if (action.getActionName().equals(getResources().getString(R.string.quit_chat_top))) {
                    action.setActionName(getResources().getString(R.string.chat_top));
                }
            }
        }
        mConversationPopAdapter = new PopDialogAdapter();
        mConversationPopList.setAdapter(mConversationPopAdapter);
        mConversationPopAdapter.setDataSource(mConversationPopActions);
        mConversationPopWindow = PopWindowUtil.popupWindow(popView, mConversationLayout, (int) x, (int) y);
        // The window is captured locally, so the 10-second timer closes the popup it was made for
        // and not a newer one that a later long press stored in the field.
        final PopupWindow popWindow = mConversationPopWindow;
        mConversationLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                popWindow.dismiss();
            }
        }, 10000);
    }

    private void startPopShow(View view, int position, ConversationInfo conversationInfo) {
        // Example: a row at x 0 and y 200 with height 121 gives an offset of 60 by integer
        // division, so the menu opens at (0, 260), about halfway down the row.
        int x = (int) view.getX();
        float y = view.getY();
        int height = view.getHeight();
        int offset = height / 2;
        showItemPopMenu(position, conversationInfo, x, y + offset);
    }

    private void startChatActivity(ConversationInfo info) {//对话的头像，跳转的内容
        ChatInfo chatInfo = new ChatInfo();
        // Group conversations map to the group type; all others map to one-to-one.
        chatInfo.setType(info.isGroup() ? V2TIMConversation.V2TIM_GROUP : V2TIMConversation.V2TIM_C2C);
        chatInfo.setId(info.getId());
        chatInfo.setChatName(info.getTitle());

        // The intent is started from the application object in the config rather than from this
        // activity, which is why FLAG_ACTIVITY_NEW_TASK is added; Android requires it when an
        // activity is started from a non-activity context.
        Intent intent = new Intent(CQPTIMChatConfig.getInstance().currentApplication, ChatActivity.class);

        // The ChatInfo travels as a serializable extra under the key chatInfo, the same key
        // GuestbookActivity reads its own info from.
        intent.putExtra("chatInfo", chatInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CQPTIMChatConfig.getInstance().currentApplication.startActivity(intent);
    }
}
