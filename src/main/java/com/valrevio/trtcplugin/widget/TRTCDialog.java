/*
 * Wraps a common confirm dialog with a title, content text, and OK and close buttons separated by
 * a divider. The constructor chooses a context, inflates the layout and shows the dialog at once,
 * so every setter changes a dialog that is already visible. The button setters attach the caller's
 * listeners and return the same instance for chaining. setCancelable(false) stops the back key
 * from closing it, so dismiss() is the way out shown here.
 */
package com.valrevio.trtcplugin.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrevio.trtcplugin.R;
import com.valrevio.trtcplugin.ents.TRTCVideoWindowConfig;

public class TRTCDialog {
    private TRTCDialog _this = this;

    private Context context;
    private Dialog dialog;
    private Button ok_btn; //确定按钮
    private Button cancel_btn; //关闭按钮

    private TextView common_title; //标题
    private TextView common_content; //内容
    private View common_split;//分割线

    public TRTCDialog(Context context) {
        // The context stored in TRTCVideoWindowConfig wins whenever it is non-null; the argument
        // is only a fallback.
        if (TRTCVideoWindowConfig.getInstance().currentContext != null){
            this.context = TRTCVideoWindowConfig.getInstance().currentContext;
        } else {
            this.context = context;
        }

        dialog = new Dialog(this.context, R.style.dialog_common);
        dialog.setContentView(R.layout.common_dialog);

        ok_btn = dialog.findViewById(R.id.common_ok); //确定按钮
        cancel_btn = dialog.findViewById(R.id.common_cancel); //关闭按钮

        common_title = dialog.findViewById(R.id.common_title); //标题
        common_content = dialog.findViewById(R.id.common_content); //内容
        common_split = dialog.findViewById(R.id.common_split);//分割线

        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Both visibility setters write the shared divider, so the last call decides it. For example,
     * hiding the close button and then showing the OK button makes the divider visible again.
     */
    public void setCloseButtonHidden(boolean isHidden){//是否隐藏关闭按钮
        if (isHidden == true){
            this.cancel_btn.setVisibility(View.GONE);
            this.common_split.setVisibility(View.GONE);
        } else {
            this.cancel_btn.setVisibility(View.VISIBLE);
            this.common_split.setVisibility(View.VISIBLE);
        }
    }

    public void setConfigButtonHidden(boolean isHidden){//是否隐藏确定按钮
        this.ok_btn.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        this.common_split.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

    public void setTitleOrContent(String title, String content){

        // A null or empty title hides the title view. Null content keeps the layout's text, while
        // an empty string clears it.
        if (title != null && title.length() > 0){
            common_title.setText(title); //标题
            this.common_title.setVisibility(View.VISIBLE);
        } else {
            this.common_title.setVisibility(View.GONE);
        }

        if (content != null){
            common_content.setText(content); //内容
        }
    }

    public TRTCDialog setCloseButton(View.OnClickListener onClickListener){
        cancel_btn.setOnClickListener(onClickListener);  //关闭按钮
        return _this;
    }

    public TRTCDialog setCloseButton(String btnTxt, View.OnClickListener onClickListener){
        cancel_btn.setOnClickListener(onClickListener);  //关闭按钮
        // A null or empty label keeps the current button text, but the listener is still replaced.
        if (btnTxt != null && btnTxt.length() > 0){
            cancel_btn.setText(btnTxt);
        }
        return _this;
    }

    public TRTCDialog setConfigButton(View.OnClickListener onClickListener){
        ok_btn.setOnClickListener(onClickListener); //确定按钮
        return _this;
    }

    public TRTCDialog setConfigButton(String btnTxt, View.OnClickListener onClickListener){
        ok_btn.setOnClickListener(onClickListener); //确定按钮
        if (btnTxt != null && btnTxt.length() > 0){
            ok_btn.setText(btnTxt);
        }
        return _this;
    }

    public void dismiss(){//移除模态框
        // The isShowing guard makes repeated dismiss calls do nothing.
        if (dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
