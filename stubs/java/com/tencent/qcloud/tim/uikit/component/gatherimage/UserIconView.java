/*
 * Stand-in for the chat UI kit's UserIconView (the kit is not served): an avatar that shows one
 * image (setIconUrl), or a group's avatar put together from its members' (setIconUrls: up to nine,
 * in a 2x2 or 3x3 grid). The images load through Glide.
 */
package com.tencent.qcloud.tim.uikit.component.gatherimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

public class UserIconView extends ImageView {
    private static final int SIZE = 120;   // px of the grid put together
    private String imageId;

    public UserIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setIconUrl(String url) {
        Glide.with(this).load(url).into(this);
    }

    public void setIconUrls(List<Object> urls) {
        if (urls.size() == 1) {
            Glide.with(this).load(urls.get(0)).into(this);
            return;
        }
        final int count = Math.min(urls.size(), 9);
        final int columns = count <= 4 ? 2 : 3;
        final int cell = SIZE / columns;
        final Bitmap grid = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        setImageBitmap(grid);
        for (int i = 0; i < count; i++) {
            final Rect place = new Rect((i % columns) * cell, (i / columns) * cell, (i % columns + 1) * cell, (i / columns + 1) * cell);
            Glide.with(this).asBitmap().load(urls.get(i)).into(new CustomTarget<Bitmap>(cell, cell) {
                @Override
                public void onResourceReady(Bitmap face, Transition<? super Bitmap> transition) {
                    new Canvas(grid).drawBitmap(face, null, place, null);
                    invalidate();
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        }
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
