/*
 * Stand-in for the chat UI kit's InputLayout (the kit is not served). The chat input with its top buttons, "more" actions, drug bar and input mask. Only the members the files in the build call so far; the chat-screen issue gives it its behaviour.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.qcloud.tim.uikit.component.GridViewNoScroll;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputTopActionUnit;

import java.util.ArrayList;
import java.util.List;

public class InputLayout extends LinearLayout {
    public LinearLayout senddragLL;
    public Button sendDragButton;
    public GridViewNoScroll gv_input_topbuttons;
    private final EditText textInput;
    private final List<InputMoreActionUnit> moreActions = new ArrayList<>();
    private final List<InputTopActionUnit> topActions = new ArrayList<>();
    private ChatOperationHandler chatOperationHandler;
    private onStartActivityListener startActivityListener;

    public interface ChatOperationHandler {
        boolean handleCheckCanOperation();

        void sendedMessage();
    }

    public interface onStartActivityListener {
        boolean handleStartGroupLiveActivity();

        void onStartGroupMemberSelectActivity();
    }

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        senddragLL = new LinearLayout(context);
        sendDragButton = new Button(context);
        senddragLL.addView(sendDragButton);
        gv_input_topbuttons = new GridViewNoScroll(context);
        textInput = new EditText(context);
        addView(gv_input_topbuttons);
        addView(senddragLL);
        addView(textInput);
    }

    public void setChatOperationHandler(ChatOperationHandler handler) {
        chatOperationHandler = handler;
    }

    public void setStartActivityListener(onStartActivityListener listener) {
        startActivityListener = listener;
    }

    public void addAction(InputMoreActionUnit action) {
        moreActions.add(action);
    }

    public void clearCustomAction() {
        moreActions.clear();
    }

    public void addTopAction(InputTopActionUnit action) {
        topActions.add(action);
    }

    public void clearTopAction() {
        topActions.clear();
    }

    public void disableVideoRecordAction(boolean disable) {
    }

    public void disableSendFileAction(boolean disable) {
    }

    public void disableEmojiInput(boolean disable) {
    }

    public void disableAudioInput(boolean disable) {
    }

    public void hideSoftInput() {
    }

    public void setSendDragData(String name, String price, String packageUnit, String imageUrl) {
    }

    public void setInputMaskLLAction(boolean show, View.OnClickListener listener) {
    }

    public void updateInputText(String names, String ids) {
        textInput.append(names);
    }

    public EditText getInputText() {
        return textInput;
    }
}
