/*
 * Shows a waiting dialog with one line of text, using the TRTCVideoWindowConfig context when it is
 * set and the argument otherwise, and displays it from the constructor. It stays at the Dialog
 * default of cancelable until setCancelable changes that.
 */
package com.valrevio.trtcplugin.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.valrevio.trtcplugin.R;
import com.valrevio.trtcplugin.ents.TRTCVideoWindowConfig;

public class TRTCWaitPhCheckDialog {

    private TRTCWaitPhCheckDialog _this = this;

    private Context context;
    private Dialog dialog;
    private TextView wait_content; //内容

    public TRTCWaitPhCheckDialog(Context context) {
        if (TRTCVideoWindowConfig.getInstance().currentContext != null){
            this.context = TRTCVideoWindowConfig.getInstance().currentContext;
        } else {
            this.context = context;
        }


        dialog = new Dialog(this.context, R.style.dialog_common);
        dialog.setContentView(R.layout.waitphcheck_dialog);

        wait_content = dialog.findViewById(R.id.wait_content); //内容

        dialog.show();
    }

    public void setCancelable(boolean isCancelable){//是否可以关闭
        dialog.setCancelable(isCancelable);
    }

    public void setContent(String content){
        // Null keeps the current text; an empty string clears it.
        if (content != null){
            this.wait_content.setText(content);
        }
    }

    public void dismiss(){//移除模态框
        // Guarded by isShowing, so a second dismiss does nothing.
        if (dialog.isShowing()){
            dialog.dismiss();
        }
    }

}
