/*
 * Shows a SecureKeyboard in a PopupWindow near the bottom of the screen and passes its key events
 * to the caller's listener. Digit and confirm presses go straight through, while close dismisses
 * the popup. show builds the popup from the keyboard view only on first use, so the digit layout
 * shuffled by createView stays the same for this object's life.
 */
package com.renlelio.mshield.sof.keyboard;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class KeyboardPopup
{

    private Context context;

    private PopupWindow popupWindow;

    private SecureKeyboard keyboard;

    private SecureKeyboard.KeyListener listener;

    /**
     * The keyboard is created here, but its view and the popup wait for the first show call.
     * onClose can dismiss popupWindow because the close key only exists once show has built the
     * popup.
     */
    public KeyboardPopup(Context context, final SecureKeyboard.KeyListener listener)
    {
        this.context = context;
        if (keyboard == null)
        {
            keyboard = new SecureKeyboard(context, new SecureKeyboard.KeyListener()
            {
                @Override
                public void onDigit(String text)
                {
                    listener.onDigit(text);
                }

                @Override
                public void onConfirm()
                {
                    listener.onConfirm();
                }

                @Override
                public void onClose()
                {
                    popupWindow.dismiss();
                }
            });
        }
        this.listener = listener;
    }

    public void show(View view)
    {

        if (popupWindow == null)
        {
            LinearLayout container = keyboard.createView();
            popupWindow = new PopupWindow(container, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(false);
        }

        if (!popupWindow.isShowing())
        {
            WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            int heightPixels = outMetrics.heightPixels;
            // The view has not been laid out yet, so it is measured without constraints to get its
            // natural height for the offset below.
            popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int height = popupWindow.getContentView().getMeasuredHeight();
            // With TOP gravity the y offset is the popup's top edge: a 1920 px screen and a 700 px
            // keyboard give y = 1170, leaving the bottom edge 50 px above the screen bottom.
            popupWindow.showAtLocation(view, Gravity.TOP, 0, heightPixels - height - 50);
            popupWindow.update();
            // Needed because the close key sets the container to GONE.
            keyboard.showKeyboard();
        }

    }

}
