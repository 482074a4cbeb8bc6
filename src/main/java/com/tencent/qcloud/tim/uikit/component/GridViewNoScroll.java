/*
 * A GridView that measures itself to the full height of all its rows, so it can sit inside a
 * scrolling parent.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import androidx.annotation.Nullable;

/**
 * 解决 ScrollView嵌套GridView不能全部显示完所有高度
 */
public class GridViewNoScroll extends GridView {


    public GridViewNoScroll(Context context) {
        super(context);
    }

    public GridViewNoScroll(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewNoScroll(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in its top two bits, so the size is shifted down to 536870911
        // to fit in the rest. AT_MOST with that bound lets the grid take all the height its rows
        // need.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
