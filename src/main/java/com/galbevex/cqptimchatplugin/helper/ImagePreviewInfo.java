package com.galbevex.cqptimchatplugin.helper;

import android.graphics.Rect;

/**
 * 大图预览的一张图：地址和它在消息卡片里的位置。
 */
public class ImagePreviewInfo {
    private final String url;
    private Rect bounds;

    public ImagePreviewInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }
}
