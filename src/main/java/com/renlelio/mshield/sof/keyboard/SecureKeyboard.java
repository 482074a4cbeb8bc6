/*
 * Builds a four-row numeric keypad from plain views and maps each digit key to a randomly shuffled
 * digit. createView creates the title, three rows of digit keys and a bottom row of clear, digit
 * and confirm keys. It then calls bindClickListeners, which relabels the ten digit keys from a
 * fresh permutation and wires each key to report the digit it shows through KeyListener.onDigit.
 * The keys drawn with the close_pay and close_kong images report onConfirm and onClose instead.
 * The view fields are only filled by createView, so bindClickListeners, assignDigitLabels and
 * showKeyboard all depend on it having run first.
 */
package com.renlelio.mshield.sof.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlelio.mshield.sof.ui.resource.KeyboardResources;

import java.security.SecureRandom;

/**
 * Class SecureKeyboard.
 */
public class SecureKeyboard
{

    private TextView titleText;

    private LinearLayout container;

    private LinearLayout row1;

    private LinearLayout row2;

    private LinearLayout row3;

    private LinearLayout row4;

    private Button zeroButton;
    private Button oneButton;
    private Button twoButton;
    private Button threeButton;
    private Button fourButton;
    private Button fiveButton;
    private Button sixButton;
    private Button sevenButton;
    private Button eightButton;
    private Button nineButton;

    private Button confirmButton;
    private Button clearButton;

    /**
     * Receives every key event. It is fixed at construction and shared by all the click handlers.
     */
    private KeyListener listener;

    private Context context;

    /**
     * Permutation of 0–9, where index i is the digit shown and sent by the button named for i. For
     * [4, 0, 7, ...], zeroButton shows and sends "4" and oneButton (top left) shows and sends "0".
     */
    private int[] shuffledDigits;

    /**
     * Instantiates a new secure keyboard.
     *
     * @param listener the listener
     */
    public SecureKeyboard(Context context, KeyListener listener)
    {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Bind click listeners.
     */
    private void bindClickListeners()
    {

        // Labels are assigned before the handlers so each key's text and the value its handler
        // sends come from the same array. The handlers read shuffledDigits at click time, so a
        // later relabel would change text and value together.
        assignDigitLabels();

        zeroButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Concatenation turns the int into a one-character string, e.g. 7 gives "7".
                listener.onDigit(shuffledDigits[0] + "");
            }
        });

        oneButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                listener.onDigit(shuffledDigits[1] + "");
            }
        });

        twoButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                listener.onDigit(shuffledDigits[2] + "");
            }
        });

        threeButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                listener.onDigit(shuffledDigits[3] + "");
            }
        });

        fourButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                listener.onDigit(shuffledDigits[4] + "");
            }
        });

        fiveButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                listener.onDigit(shuffledDigits[5] + "");
            }
        });

        sixButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                listener.onDigit(shuffledDigits[6] + "");
            }
        });

        sevenButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                listener.onDigit(shuffledDigits[7] + "");
            }
        });

        eightButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                listener.onDigit(shuffledDigits[8] + "");
            }
        });

        nineButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                listener.onDigit(shuffledDigits[9] + "");
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The confirm key sends no digit; what it means is left to the listener, e.g.
                // PinDialog deletes the last character.
                listener.onConfirm();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The listener runs while the container is still visible; in KeyboardPopup it
                // dismisses the popup.
                listener.onClose();
                // The container stays GONE until showKeyboard makes it visible again.
                container.setVisibility(View.GONE);
            }
        });
    }

    private void assignDigitLabels()
    {

        // A new permutation is drawn on each call, so each createView gives a new layout. The
        // placeholder texts "1"–"9" and "0" set in createView are overwritten here.
        shuffledDigits = generateShuffledDigits();
        zeroButton.setText(shuffledDigits[0] + "");
        oneButton.setText(shuffledDigits[1] + "");
        twoButton.setText(shuffledDigits[2] + "");
        threeButton.setText(shuffledDigits[3] + "");
        fourButton.setText(shuffledDigits[4] + "");
        fiveButton.setText(shuffledDigits[5] + "");
        sixButton.setText(shuffledDigits[6] + "");
        sevenButton.setText(shuffledDigits[7] + "");
        eightButton.setText(shuffledDigits[8] + "");
        nineButton.setText(shuffledDigits[9] + "");

    }

    /**
     * Rejection sampling: draw 0–9 and keep a value only if it is not yet in the array. Unfilled
     * slots still hold 0, so a drawn 0 always collides. zeroPending lets the first 0 through by leaving
     * the current slot at its initial 0, and later zeros are rejected. Example: draws 4, 4, 0, 7
     * give [4, 0, 7, ...]. This takes about 29 draws on average (10 × H10 ≈ 29.3). The last slot
     * keeps drawing until the one missing value appears.
     */
    private int[] generateShuffledDigits()
    {

        // 获取Random对象
        SecureRandom random = new SecureRandom();

        // 生成一个从0到9的不重复数字序列
        int[] digits = new int[10];
        // zeroPending: 0 not yet placed. isNew: the drawn value was not found in the array. slotOpen: the
        // current slot still needs a value.
        boolean zeroPending = true;
        boolean isNew = true;
        boolean slotOpen = true;
        for (int i = 0; i < 10; i++)
        {
            slotOpen = true;

            while (slotOpen)
            {
                // nextInt(10) returns 0 to 9 inclusive with equal chance; most draws near the end
                // are rejected because only a few values are still missing.
                int num = random.nextInt(10); // 生成0到9的随机数
                // 数组初始值即为0，第一次抽到0时直接保留当前位置的0
                if (num == 0 && zeroPending)
                {
                    slotOpen = false;
                    zeroPending = false;
                }
                // Scans all ten slots, including unfilled ones. Their 0 only matters when num is
                // 0, and zeroPending handles that case.
                for (int j = 0; j < 10; j++)
                {
                    if (num == digits[j])
                    {
                        isNew = false;
                        break;
                    }
                    // isNew is set again on each mismatch, so after the scan it is true only if no
                    // slot held num.
                    isNew = true;
                }

                // When the zero branch has closed the slot, the scan still meets slot i's unfilled
                // 0. That makes isNew false, so digits[i] keeps its 0 and is not written again.
                if (isNew)
                {
                    digits[i] = num;
                    slotOpen = false;
                }
            }

        }

        // Each of 0–9 appears exactly once: a nonzero value is written only when absent, and 0 is
        // kept once through zeroPending while every later 0 collides with an unfilled slot.
        return digits;
    }

    /**
     * Creates fresh views on each call and overwrites the fields, so the labels and listeners
     * always belong to the views last returned. Calling it again reshuffles the digits and drops
     * the old views' bindings to these fields.
     */
    public LinearLayout createView()
    {

        container = new LinearLayout(context);
        LinearLayout.LayoutParams keyboardLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        keyboardLayoutParams.gravity = Gravity.BOTTOM;
        container.setLayoutParams(keyboardLayoutParams);
        container.setOrientation(LinearLayout.VERTICAL);

        titleText = new TextView(context);
        titleText.setText("安全键盘");
        titleText.setBackgroundColor(Color.parseColor("#ffffff"));
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Uses the same 3 dp side margins as the key rows so the title lines up with the keys.
        textLayoutParams.setMargins(KeyboardResources.dpToPx(context, 3f), 0, KeyboardResources.dpToPx(context, 3f), 0);
        titleText.setLayoutParams(textLayoutParams);
        titleText.setGravity(Gravity.CENTER);
        titleText.setPadding(0, KeyboardResources.dpToPx(context, 4f), 0, KeyboardResources.dpToPx(context, 4f));
        container.addView(titleText);

        row1 = new LinearLayout(context);
        // Shared by rows 1 to 3; row 4 gets its own params with an extra 3 dp bottom margin so the
        // last row does not touch the edge.
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowLayoutParams.setMargins(KeyboardResources.dpToPx(context, 3f), 0, KeyboardResources.dpToPx(context, 3f), 0);
        row1.setLayoutParams(rowLayoutParams);
        row1.setOrientation(LinearLayout.HORIZONTAL);

        // One params object is shared by every key: each key is a fixed 50 dp high, and with
        // weight 1 on each, the three keys in a row split its width equally.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, KeyboardResources.dpToPx(context,
                50f));
        buttonLayoutParams.weight = 1;
        oneButton = new Button(context);
        oneButton.setLayoutParams(buttonLayoutParams);
        oneButton.setBackgroundDrawable(KeyboardResources.getKeyBackground(context));
        // Placeholder label; assignDigitLabels replaces it with a shuffled digit before the view
        // is returned, and this key may end up showing any of 0–9.
        oneButton.setText("1");
        oneButton.setGravity(Gravity.CENTER);
        oneButton.setTextColor(Color.parseColor(KeyboardResources.keyTextColor));
        oneButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
        row1.addView(oneButton);

        twoButton = new Button(context);
        twoButton.setLayoutParams(buttonLayoutParams);
        twoButton.setBackgroundDrawable(KeyboardResources.getKeyBackground(context));
        twoButton.setText("2");
        twoButton.setGravity(Gravity.CENTER);
        twoButton.setTextColor(Color.parseColor(KeyboardResources.keyTextColor));
        twoButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
        row1.addView(twoButton);

        threeButton = new Button(context);
        threeButton.setLayoutParams(buttonLayoutParams);
        threeButton.setBackgroundDrawable(KeyboardResources.getKeyBackground(context));
        threeButton.setText("3");
        threeButton.setGravity(Gravity.CENTER);
        threeButton.setTextColor(Color.parseColor(KeyboardResources.keyTextColor));
        threeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
        row1.addView(threeButton);

        container.addView(row1);

        row2 = new LinearLayout(context);
        row2.setLayoutParams(rowLayoutParams);
        row2.setOrientation(LinearLayout.HORIZONTAL);

        fourButton = new Button(context);
        fourButton.setLayoutParams(buttonLayoutParams);
        fourButton.setBackgroundDrawable(KeyboardResources.getKeyBackground(context));
        fourButton.setText("4");
        fourButton.setGravity(Gravity.CENTER);
        fourButton.setTextColor(Color.parseColor(KeyboardResources.keyTextColor));
        fourButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
        row2.addView(fourButton);

        fiveButton = new Button(context);
        fiveButton.setLayoutParams(buttonLayoutParams);
        fiveButton.setBackgroundDrawable(KeyboardResources.getKeyBackground(context));
        fiveButton.setText("5");
        fiveButton.setGravity(Gravity.CENTER);
        fiveButton.setTextColor(Color.parseColor(KeyboardResources.keyTextColor));
        fiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
        row2.addView(fiveButton);

        sixButton = new Button(context);
        sixButton.setLayoutParams(buttonLayoutParams);
        sixButton.setBackgroundDrawable(KeyboardResources.getKeyBackground(context));
        sixButton.setText("6");
        sixButton.setGravity(Gravity.CENTER);
        sixButton.setTextColor(Color.parseColor(KeyboardResources.keyTextColor));
        sixButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
        row2.addView(sixButton);

        container.addView(row2);

        row3 = new LinearLayout(context);
        row3.setLayoutParams(rowLayoutParams);
        row3.setOrientation(LinearLayout.HORIZONTAL);

        sevenButton = new Button(context);
        sevenButton.setLayoutParams(buttonLayoutParams);
        sevenButton.setBackgroundDrawable(KeyboardResources.getKeyBackground(context));
        sevenButton.setText("7");
        sevenButton.setGravity(Gravity.CENTER);
        sevenButton.setTextColor(Color.parseColor(KeyboardResources.keyTextColor));
        sevenButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
        row3.addView(sevenButton);

        eightButton = new Button(context);
        eightButton.setLayoutParams(buttonLayoutParams);
        eightButton.setBackgroundDrawable(KeyboardResources.getKeyBackground(context));
        eightButton.setText("8");
        eightButton.setGravity(Gravity.CENTER);
        eightButton.setTextColor(Color.parseColor(KeyboardResources.keyTextColor));
        eightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
        row3.addView(eightButton);

        nineButton = new Button(context);
        nineButton.setLayoutParams(buttonLayoutParams);
        nineButton.setBackgroundDrawable(KeyboardResources.getKeyBackground(context));
        nineButton.setText("9");
        nineButton.setGravity(Gravity.CENTER);
        nineButton.setTextColor(Color.parseColor(KeyboardResources.keyTextColor));
        nineButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
        row3.addView(nineButton);

        container.addView(row3);

        row4 = new LinearLayout(context);
        LinearLayout.LayoutParams bottomRowLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomRowLayoutParams.setMargins(KeyboardResources.dpToPx(context, 3f), 0, KeyboardResources.dpToPx(context, 3f), KeyboardResources.dpToPx(context,
                3f));
        row4.setLayoutParams(bottomRowLayoutParams);
        row4.setOrientation(LinearLayout.HORIZONTAL);

        // Left key of the bottom row. It has no text, only the close_kong image loaded by name
        // through KeyboardResources, and its click reports onClose and hides the keypad.
        clearButton = new Button(context);
        clearButton.setLayoutParams(buttonLayoutParams);
        BitmapDrawable bitmapDrawable = KeyboardResources.getBitmapDrawable(context,
                "close_kong");
        clearButton.setBackgroundDrawable(bitmapDrawable);
        clearButton.setGravity(Gravity.CENTER);
        clearButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
        row4.addView(clearButton);

        // The middle key of the bottom row shows and sends shuffledDigits[0], so it is not always
        // 0.
        zeroButton = new Button(context);
        zeroButton.setLayoutParams(buttonLayoutParams);
        zeroButton.setBackgroundDrawable(KeyboardResources.getKeyBackground(context));
        zeroButton.setText("0");
        zeroButton.setGravity(Gravity.CENTER);
        zeroButton.setTextColor(Color.parseColor(KeyboardResources.keyTextColor));
        zeroButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
        row4.addView(zeroButton);

        // Right key of the bottom row, drawn only by the close_pay image; its clicks go to
        // onConfirm.
        confirmButton = new Button(context);
        confirmButton.setLayoutParams(buttonLayoutParams);
        bitmapDrawable = KeyboardResources.getBitmapDrawable(context,
                "close_pay");
        confirmButton.setBackgroundDrawable(bitmapDrawable);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextColor(Color.parseColor(KeyboardResources.keyTextColor));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
        row4.addView(confirmButton);

        container.addView(row4);

        // Must come after all twelve buttons exist, since it relabels the ten digit keys and sets
        // listeners on every key.
        bindClickListeners();

        return container;
    }

    /**
     * Show keyboard.
     */
    public void showKeyboard()
    {
        // Only undoes the GONE set by the close key and neither rebuilds nor reshuffles the keys.
        // createView must have run first, or container is null.
        container.setVisibility(View.VISIBLE);
    }

    /**
     * onDigit receives the shown digit as a one-character string; onConfirm and onClose carry no
     * data and come from the close_pay and close_kong keys.
     */
    public interface KeyListener
    {

        /**
         * 回调方法
         */

        public abstract void onDigit(String text);

        /**
         * 清除
         */
        public abstract void onConfirm();

        /**
         * Fired by the close_kong key just before the keypad hides itself.
         */
        public abstract void onClose();
    }

}
