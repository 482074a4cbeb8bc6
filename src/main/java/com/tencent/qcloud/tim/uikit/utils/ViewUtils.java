/*
 * Sizes GridView cells so that as many fixed-width columns as fit the grid's inner width are used,
 * and each cell stretches to fill its share. The column count is worked out once per GridView and
 * cached in a view tag keyed by GRIDVIEW_ITEM. Each item then reads that count to set its own
 * width, and optionally an equal height. Calls made before the grid has been laid out do nothing.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class ViewUtils {
    /**
     * Used as the view-tag key on both the grid and its items.
     */
    public static int GRIDVIEW_ITEM = 538063958;

    /**
     * 对创建的GridView通过item的width和高度,设定高度和间隔来适应所有设备
     */
    public static void setGridViewItemWith(View item, ViewGroup parent, int childWidth, int childHorizontalSpacing, int childVerticalSpacing, boolean hasParentSize) {
        if (parent instanceof GridView) {
            if (item.getTag(GRIDVIEW_ITEM) == null) {
                // A width of zero means the grid is not laid out yet. Returning without caching
                // lets a later call try again.
                if(parent.getWidth() == 0){
                    return;
                }
                //给parent 增加tag, 记录计算出的列数
                GridView gview = (GridView) parent;
                Context parcontext = gview.getContext();
                float mDensity = parcontext.getResources().getDisplayMetrics().density;

                if (gview.getTag(GRIDVIEW_ITEM) == null) {
                    // Sizes arrive in dp and are converted to pixels with density. For example,
                    // 1080 px of inner width with childWidth 80 and spacing 10 at density 3 gives
                    // 1080 / 270 = 4 columns.
                    int num = (int) ( (gview.getWidth() - gview.getPaddingLeft() - gview.getPaddingRight()) / (( childWidth+childHorizontalSpacing)* mDensity));
                    gview.setVerticalSpacing((int) (childVerticalSpacing * mDensity));
                    gview.setHorizontalSpacing((int) (childHorizontalSpacing * mDensity));
                    // Covers grids narrower than one cell, which would otherwise get zero columns
                    // and a divide by zero in the width step below.
                    if (num <= 0) {
                        num = 1;
                    }
                    gview.setNumColumns(num);
                    // The count is cached once, so a later change in grid width does not recompute
                    // it.
                    gview.setTag(GRIDVIEW_ITEM, num);
                }

                if (item.getTag(GRIDVIEW_ITEM) == null) {
                    int itemwitdh = gview.getWidth() - gview.getPaddingLeft() - gview.getPaddingRight();
                    int itemnum = (int) gview.getTag(GRIDVIEW_ITEM);
                    // The gaps between columns are subtracted before splitting. With the numbers
                    // above, (1080 - 30 * 3) / 4 = 247 px per cell, truncated.
                    int cwidth = (int) (( (itemwitdh - (childHorizontalSpacing * mDensity) * (itemnum-1)) )/itemnum);

                    ViewGroup.LayoutParams params = item.getLayoutParams();
                    params.width = cwidth;

                    // With hasParentSize the cell is made square.
                    if (hasParentSize) {
                        params.height = cwidth;
                    }
                    item.setLayoutParams(params);
                }
            }
        }
    }
}
