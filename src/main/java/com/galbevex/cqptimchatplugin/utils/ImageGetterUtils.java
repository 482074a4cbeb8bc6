package com.galbevex.cqptimchatplugin.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

/**
 * Html 文本里的图片。
 * 目前只有构建里的文件用到的部分：卡片（消息卡片的 issue）会让它按 src 加载图片。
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
            return null;
        }
    }
}
