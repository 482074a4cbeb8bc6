/*
 * A Html.ImageGetter bound to one TextView: getDrawable returns a placeholder at once and fills it
 * from a Glide CustomTarget, so laying out the text does not wait for the image.
 */
package com.galbevex.cqptimchatplugin.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galbevex.cqptimchatplugin.config.CQPTIMChatConfig;

/**
 * Html 文本里的图片：按 src 用 Glide 加载（相对地址拼上 fileurl），加载好后让 TextView 重新排版。
 */
public class ImageGetterUtils {

    public static class MyImageGetter implements Html.ImageGetter {
        private final Context context;
        private final TextView textView;

        public MyImageGetter(Context context, TextView textView) {
            this.context = context;
            this.textView = textView;
        }

        @Override
        public Drawable getDrawable(String source) {
            // 先给一个空的占位，图片到了再放进去
            final LevelListDrawable holder = new LevelListDrawable();
            // Zero bounds let the image take no space in the text until it arrives.
            holder.setBounds(0, 0, 0, 0);
            Glide.with(context).load(CQPTIMChatConfig.getInstance().getImageUrl(source)).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    // The loaded image becomes level 1, and setLevel(1) switches the holder to it;
                    // before that the holder sits at level 0, which has no drawable.
                    holder.addLevel(1, 1, resource);
                    holder.setBounds(0, 0, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                    holder.setLevel(1);
                    // Setting the same text again makes the TextView measure its spans anew, so
                    // the line grows to the image's size.
                    textView.setText(textView.getText());
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
            return holder;
        }
    }
}
