/*
 * Base dialog for PIN entry that replaces the system keyboard with a KeyboardPopup. Subclasses
 * build the layout in buildContentView and handle clicks in onButtonClicked, and call bindInput on
 * an EditText so that focusing or tapping it makes it the target field and shows the popup. The
 * popup's digit keys append to that field and its onConfirm key deletes the last character. The
 * window fills the screen with a translucent black background, blocks screenshots and ignores the
 * back key. If showing fails, the dialog reports empty strings to whichever callback it was given.
 */
package com.renlelio.mshield.sof.pindialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.renlelio.mshield.sof.keyboard.KeyboardPopup;
import com.renlelio.mshield.sof.keyboard.SecureKeyboard;

import java.lang.reflect.Method;

/**
 * PIN输入弹出对话框。
 */
public abstract class PinDialog extends AlertDialog implements View.OnClickListener
{
    /**
     * 回调接口。
     *
     * <p>结果回调。
     */
    public interface ResultCallback
    {
        /**
         * 结果回调。
         */
        void onResult(String pin, String cname);
    }

    public interface InputCallback
    {
        void onInput(String pin);
    }

    /**
     * Only one of the two callbacks is set, depending on the constructor used; the other stays
     * null.
     */
    public ResultCallback resultCallback;
    public InputCallback inputCallback;
    public Context context;

    public String pinTitle = "用户PIN";

    /**
     * Target of the keyboard callbacks. It is set by bindInput's listeners, so it stays null until
     * a bound field gains focus or is clicked.
     */
    private EditText mEditText;
    private KeyboardPopup keyboard;

    public PinDialog(Context context, ResultCallback callback)
    {
        super(context);
        this.context = context;
        this.resultCallback = callback;
    }

    public PinDialog(Context context, InputCallback callback)
    {
        super(context);
        this.context = context;
        this.inputCallback = callback;
    }

    public abstract void buildContentView();

    public abstract void onButtonClicked(int id);

    public void moveCursorToEnd(EditText editText)
    {
        Editable text = editText.getText();
        // Leaves a collapsed cursor after the last character, e.g. at index 3 for "123".
        Selection.setSelection(text, text.length());
    }

    /**
     * Runs in onCreate after buildContentView and before the keyboard popup is created; the
     * default does nothing.
     */
    public void onInitialized()
    {
    }

    /**
     * Both listeners are needed: focus covers the field first gaining focus, and click reopens the
     * popup when the field already has it. KeyboardPopup.show does nothing while the popup is
     * showing.
     */
    public void bindInput(final EditText editText)
    {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    mEditText = editText;
                    keyboard.show(mEditText);
                }
            }

        });
        editText.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mEditText = editText;
                keyboard.show(mEditText);
            }

        });
    }

    public void disableSystemKeyboard(EditText editText)
    {
        // On API 10 and below, input type 0 (TYPE_NULL) stops the soft keyboard from opening for
        // this field.
        if (Build.VERSION.SDK_INT <= 10)
        {
            editText.setInputType(0);
        }
        else
        {
            // Hides the soft keyboard for the whole window, then the reflective call stops it from
            // opening when the field gains focus. If the lookup or call throws, the exception is
            // printed and the window-level setting still holds.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // 通过反射禁止输入框获取焦点时弹出系统软键盘
            try
            {
                Method setShowSoftInputOnFocusMethod = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]
                        {
                                boolean.class
                        });
                setShowSoftInputOnFocusMethod.setAccessible(false);
                setShowSoftInputOnFocusMethod.invoke(editText, false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // Sends each click registered with this dialog to the subclass, by view id.
        onButtonClicked(view.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Window window = getWindow();
        // requestWindowFeature must be called before the content is set, which happens in
        // super.onCreate and buildContentView, or the platform rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Lets the window take focus, which the focus listener set by bindInput relies on.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.onCreate(savedInstanceState);
        // Keeps the window out of screenshots and off displays not marked secure.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        buildContentView();

        onInitialized();
        keyboard = new KeyboardPopup(context, new SecureKeyboard.KeyListener()
        {
            @Override
            public void onConfirm()
            {
                // Removes one trailing character after trimming, so "123" becomes "12"; an empty
                // field is left unchanged.
                String oldValue = mEditText.getText().toString().trim();
                if (oldValue.length() > 0)
                {
                    oldValue = oldValue.substring(0, oldValue.length() - 1);
                    mEditText.setText(oldValue);
                }
                moveCursorToEnd(mEditText);
            }

            @Override
            public void onClose()
            {
            }

            @Override
            public void onDigit(String digit)
            {
                // Appends the key's digit, so "12" plus "5" gives "125"; no length limit is
                // applied here.
                String oldValue = mEditText.getText().toString().trim();
                String newValue = oldValue + digit;
                mEditText.setText(newValue);
                moveCursorToEnd(mEditText);
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Consumes the back key so it cannot dismiss the dialog.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show()
    {
        try
        {
            super.show();
            applyWindowLayout(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure while showing or laying out the window is reported as an empty result to
            // whichever callback is set.
            if (inputCallback != null)
            {
                inputCallback.onInput("");
            }

            if (resultCallback != null)
            {
                resultCallback.onResult("", "");
            }
        }
    }

    private void applyWindowLayout(int barHeight)
    {
        WindowManager.LayoutParams params = getWindow().getAttributes();

        // Fills the screen. dimAmount 0 turns off the system dim, and the decor's #8F000000
        // background (alpha 0x8F of 0xFF) darkens the screen instead.
        params.gravity = Gravity.BOTTOM;

        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        params.dimAmount = 0f;

        // barHeight pads the bottom of the content; show passes 0.
        getWindow().getDecorView().setPadding(0, 0, 0, barHeight);
        getWindow().getDecorView().setBackgroundColor(Color.parseColor("#8F000000"));
        getWindow().setAttributes(params);
    }

}
