/*
 * Stand-in for the chat UI kit's InputLayout (the kit is not served): the chat input. From the top:
 * the top buttons (the tree's InputTopGridViewAdapter in its GridViewNoScroll), the drug bar (drug,
 * price and its send button), the input row (text, "+" for the "more" actions, 发送), the "more"
 * actions (the kit's own 图片 first: an image from the device's picker, then the app's), and the
 * input mask that stands in for the input row once the chat has ended. Sending
 * asks the ChatOperationHandler first and tells it afterwards; typing @ in a group chat asks the
 * onStartActivityListener for the member list, and the members chosen (updateInputText) are @ed by
 * the message sent next. The plain kit has no emoji, voice, video or file
 * input, so the switches for those have nothing to turn off.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.component.GridViewNoScroll;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputTopActionUnit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputTopGridViewAdapter;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class InputLayout extends LinearLayout {
    public LinearLayout senddragLL;
    public Button sendDragButton;
    public GridViewNoScroll gv_input_topbuttons;
    private final ImageView dragImage;
    private final TextView dragName;
    private final TextView dragPrice;
    private final LinearLayout inputRow;
    private final EditText textInput;
    private final GridView moreGroup;
    private final TextView inputMask;
    private final List<InputMoreActionUnit> moreActions = new ArrayList<>();
    private final InputMoreActionUnit photoAction = new InputMoreActionUnit();
    private final List<InputTopActionUnit> topActions = new ArrayList<>();
    private final InputTopGridViewAdapter topAdapter;
    private final ArrayAdapter<InputMoreActionUnit> moreAdapter;
    private ChatOperationHandler chatOperationHandler;
    private onStartActivityListener startActivityListener;
    private MessageHandler messageHandler;
    private ChatInfo chatInfo;
    private final List<String> atUserList = new ArrayList<>();

    public interface ChatOperationHandler {
        boolean handleCheckCanOperation();

        void sendedMessage();
    }

    public interface onStartActivityListener {
        boolean handleStartGroupLiveActivity();

        void onStartGroupMemberSelectActivity();
    }

    /** Where a message typed here goes (the chat layout). */
    public interface MessageHandler {
        void sendMessage(MessageInfo msg);
    }

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF5F5F5);
        int pad = dp(6);

        gv_input_topbuttons = new GridViewNoScroll(context);
        gv_input_topbuttons.setNumColumns(4);
        gv_input_topbuttons.setPadding(pad, pad, pad, 0);
        topAdapter = new InputTopGridViewAdapter(context, topActions);
        gv_input_topbuttons.setAdapter(topAdapter);
        gv_input_topbuttons.setOnItemClickListener((parent, view, position, id) -> click(topActions.get(position), view));
        addView(gv_input_topbuttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        senddragLL = new LinearLayout(context);
        senddragLL.setGravity(Gravity.CENTER_VERTICAL);
        senddragLL.setPadding(pad, pad, pad, pad);
        senddragLL.setBackgroundColor(0xFFFFFFFF);
        senddragLL.setVisibility(GONE);
        dragImage = new ImageView(context);
        LinearLayout dragTexts = new LinearLayout(context);
        dragTexts.setOrientation(VERTICAL);
        dragName = new TextView(context);
        dragName.setTextColor(0xFF333333);
        dragPrice = new TextView(context);
        dragPrice.setTextColor(0xFFE96A3E);
        dragTexts.addView(dragName);
        dragTexts.addView(dragPrice);
        sendDragButton = new Button(context);
        sendDragButton.setText("发送药品");
        senddragLL.addView(dragImage, new LayoutParams(dp(48), dp(48)));
        senddragLL.addView(dragTexts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        senddragLL.addView(sendDragButton);
        addView(senddragLL, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        inputRow = new LinearLayout(context);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputRow.setPadding(pad, pad, pad, pad);
        textInput = new EditText(context);
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 群聊里新输入的 @ 打开成员选择
                if (count == 1 && s.charAt(start) == '@' && chatInfo != null && chatInfo.getType() == V2TIMConversation.V2TIM_GROUP
                        && startActivityListener != null) {
                    startActivityListener.onStartGroupMemberSelectActivity();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        Button moreButton = new Button(context);
        moreButton.setText("+");
        Button sendButton = new Button(context);
        sendButton.setText("发送");
        inputRow.addView(textInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        inputRow.addView(moreButton);
        inputRow.addView(sendButton);
        addView(inputRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        inputMask = new TextView(context);
        inputMask.setText("本次会话已结束，点击发起新会话");
        inputMask.setGravity(Gravity.CENTER);
        inputMask.setPadding(pad, dp(14), pad, dp(14));
        inputMask.setTextColor(0xFF3A7BE8);
        inputMask.setBackgroundColor(0xFFEEEEEE);
        inputMask.setVisibility(GONE);
        addView(inputMask, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        moreGroup = new GridViewNoScroll(context);
        moreGroup.setNumColumns(4);
        moreGroup.setVisibility(GONE);
        moreAdapter = new ArrayAdapter<InputMoreActionUnit>(context, 0, moreActions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                InputMoreActionUnit unit = getItem(position);
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(pad, pad, pad, pad);
                cell.setText(unit.getTitleId() > 0 ? getContext().getString(unit.getTitleId()) : "");
                Drawable icon = unit.getIconResId() > 0 ? getContext().getDrawable(unit.getIconResId()) : null;
                if (icon != null) {
                    icon.setBounds(0, 0, dp(32), dp(32));
                }
                cell.setCompoundDrawables(null, icon, null, null);
                return cell;
            }
        };
        moreGroup.setAdapter(moreAdapter);
        photoAction.setIconResId(R.drawable.ic_more_picture);
        photoAction.setTitleId(R.string.input_more_photo);
        photoAction.setOnClickListener(v -> pickImage());
        moreActions.add(photoAction);
        moreGroup.setOnItemClickListener((parent, view, position, id) -> click(moreActions.get(position), view));
        addView(moreGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        moreButton.setOnClickListener(v -> {
            hideSoftInput();
            moreGroup.setVisibility(moreGroup.getVisibility() == VISIBLE ? GONE : VISIBLE);
        });
        sendButton.setOnClickListener(v -> sendText());
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private static void click(InputMoreActionUnit unit, View view) {
        if (unit.getOnClickListener() != null) {
            unit.getOnClickListener().onClick(view);
        }
    }

    private void sendText() {
        String text = textInput.getText().toString();
        if (!text.trim().isEmpty() && send(atUserList.isEmpty() ? MessageInfoUtil.buildTextMessage(text)
                : MessageInfoUtil.buildTextAtMessage(new ArrayList<>(atUserList), text))) {
            atUserList.clear();
            textInput.setText("");
        }
    }

    private boolean send(MessageInfo msg) {
        if (messageHandler == null || (chatOperationHandler != null && !chatOperationHandler.handleCheckCanOperation())) {
            return false;
        }
        messageHandler.sendMessage(msg);
        if (chatOperationHandler != null) {
            chatOperationHandler.sendedMessage();
        }
        return true;
    }

    /** Asks the device's picker for an image (through a fragment: this view gets no results itself). */
    private void pickImage() {
        moreGroup.setVisibility(GONE);
        if (getContext() instanceof FragmentActivity) {
            ImagePicker picker = new ImagePicker();
            picker.input = this;
            ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction().add(picker, "image_picker").commitNow();
            picker.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
        }
    }

    /** The picked image goes out as an image message, then the picker leaves. */
    public static class ImagePicker extends Fragment {
        InputLayout input;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (input != null && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                input.send(MessageInfoUtil.buildImageMessage(data.getData(), true));
            }
            requireFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    public void setMessageHandler(MessageHandler handler) {
        messageHandler = handler;
    }

    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
    }

    public void setChatOperationHandler(ChatOperationHandler handler) {
        chatOperationHandler = handler;
    }

    public void setStartActivityListener(onStartActivityListener listener) {
        startActivityListener = listener;
    }

    public void addAction(InputMoreActionUnit action) {
        moreActions.add(action);
        moreAdapter.notifyDataSetChanged();
    }

    public void clearCustomAction() {
        moreActions.clear();
        moreActions.add(photoAction);
        moreAdapter.notifyDataSetChanged();
    }

    public void addTopAction(InputTopActionUnit action) {
        topActions.add(action);
        topAdapter.notifyDataSetChanged();
    }

    public void clearTopAction() {
        topActions.clear();
        topAdapter.notifyDataSetChanged();
    }

    /**
     * These four switches have empty bodies in this stub, while in the kit each one hides its
     * input button or drops its action from the "more" panel.
     */
    public void disableVideoRecordAction(boolean disable) {
    }

    public void disableSendFileAction(boolean disable) {
    }

    public void disableEmojiInput(boolean disable) {
    }

    public void disableAudioInput(boolean disable) {
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        textInput.clearFocus();
    }

    /** The drug bar: the drug's name, its price per package unit and its picture. */
    public void setSendDragData(String name, String price, String packageUnit, String imageUrl) {
        dragName.setText(name);
        dragPrice.setText("¥" + price + (packageUnit.isEmpty() ? "" : "/" + packageUnit));
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Glide.with(dragImage).load(imageUrl).into(dragImage);
        }
    }

    /** show: the chat has ended, the mask stands in for the input row and a tap on it goes to listener. */
    public void setInputMaskLLAction(boolean show, View.OnClickListener listener) {
        inputMask.setVisibility(show ? VISIBLE : GONE);
        inputRow.setVisibility(show ? GONE : VISIBLE);
        inputMask.setOnClickListener(listener);
        if (show) {
            hideSoftInput();
            moreGroup.setVisibility(GONE);
        }
    }

    /** The member chosen after a typed @: its name goes after the @, and the next message @s it. */
    public void updateInputText(String names, String ids) {
        textInput.append(names + " ");
        atUserList.add(ids);
    }

    public EditText getInputText() {
        return textInput;
    }
}
