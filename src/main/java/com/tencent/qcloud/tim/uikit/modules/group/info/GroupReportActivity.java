/*
 * Shows a complaint form for a group, with four preset reason check boxes and a free-text box.
 * Submitting with no box checked and only whitespace typed shows a toast. Otherwise the form panel
 * is swapped for the finished panel after one second. The title bar's left button and the
 * bt_backsubmit button both close the screen. The submit handler only checks the input and
 * switches panels; it reads the boxes only for that test.
 */
package com.tencent.qcloud.tim.uikit.modules.group.info;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

public class GroupReportActivity extends AppCompatActivity {
    /**
     * finish_ll and submit_ll are the two panels that get toggled. They are kept as fields so the
     * delayed runnable can reach them.
     */
    LinearLayout finish_ll;
    LinearLayout submit_ll;
    CheckBox checkBox1,checkBox2,checkBox3,checkBox4;
    EditText contentET;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_report_activity);
        ScreenUtil.setWindowAndNavStyle(this);
        TitleBarLayout titleBar = findViewById(R.id.group_report_title_bar);
        titleBar.setTitle("投诉", ITitleBarLayout.POSITION.MIDDLE);

        // The title bar's right icon is hidden because this screen offers no action there.
        titleBar.getRightIcon().setVisibility(View.GONE);

        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupReportActivity.this.finish();
            }
        });
        Button submit_bt = findViewById(R.id.bt_submit);
        finish_ll = findViewById(R.id.finish_ll);
        submit_ll = findViewById(R.id.submit_ll);
        checkBox1 = findViewById(R.id.checkbox1);
        checkBox2 = findViewById(R.id.checkbox2);
        checkBox3 = findViewById(R.id.checkbox3);
        checkBox4 = findViewById(R.id.checkbox4);
        contentET = findViewById(R.id.content_et);
        // Closes the screen, just like the title bar's left button.
        Button back_bt = findViewById(R.id.bt_backsubmit);
        back_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupReportActivity.this.finish();
            }
        });
        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取editview中的内容
                int contentLength=contentET.getText().toString().trim().length();
                //获取复选框的内容
                if(!(checkBox1.isChecked() || checkBox2.isChecked() || checkBox3.isChecked() || checkBox4.isChecked() )
                    && contentLength==0){
                    ToastUtil.toastLongMessage("请选择或者输入投诉原因");
                }else{
                    // The Handler is created on the main thread because onCreate runs there, so
                    // the runnable may touch views. Repeated taps post one runnable each, and each
                    // sets the same state.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            finish_ll.setVisibility(View.VISIBLE);
                            submit_ll.setVisibility(View.GONE);
                        }
                    }, 1000);
                }
            }
        });

    }
    /**
     * Adds nothing to the superclass behaviour; both close buttons route through it.
     */
    @Override
    public void finish() {
        super.finish();
    }

}
