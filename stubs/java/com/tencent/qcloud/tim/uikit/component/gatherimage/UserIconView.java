/*
 * Stand-in for the chat UI kit's UserIconView (the kit is not served). Only the members the files in the build call so far; the message-cards issue makes it show the images.
 */
package com.tencent.qcloud.tim.uikit.component.gatherimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class UserIconView extends ImageView {
    private List<Object> iconUrls = new ArrayList<>();
    private String imageId;

    public UserIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconUrl(String url) {
        iconUrls = new ArrayList<>();
        iconUrls.add(url);
    }

    public void setIconUrls(List<Object> urls) {
        iconUrls = urls;
    }

    /** What shows until an image is loaded. */
    public void setDefaultImageResId(int resId) {
        setImageResource(resId);
    }

    /** The id the combined image of several urls is kept under (a group's id). */
    public void setImageId(String id) {
        imageId = id;
    }
}
