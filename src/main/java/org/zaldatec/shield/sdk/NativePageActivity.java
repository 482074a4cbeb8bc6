/*
 * Shows a full-width black text label 300 pixels high. Tapping the label closes the activity and
 * returns an Intent whose "respond" extra holds a fixed string.
 */
package org.zaldatec.shield.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativePageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        TextView textView = new TextView(this);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(30);
        textView.setText("点击我将返回 并携带参数返回");
        frameLayout.addView(textView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,300));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.putExtra("respond","我是原生页面");
                // The first argument is the result code the caller gets in onActivityResult. It is
                // ShieldModule.REQUEST_CODE, not RESULT_OK, so the caller has to compare against
                // that constant.
                setResult(ShieldModule.REQUEST_CODE,intent);
                finish();
            }
        });
        setContentView(frameLayout);
    }
}
