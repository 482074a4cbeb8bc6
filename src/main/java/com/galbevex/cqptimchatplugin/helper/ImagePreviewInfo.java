/*
 * Carries one preview image: the URL is fixed at construction, while the on-screen bounds start
 * null and are filled in later through setBounds.
 */
package com.galbevex.cqptimchatplugin.helper;

import android.graphics.Rect;

import com.previewlibrary.PreviewImage;

/**
 * 大图预览（GPreviewBuilder）的一张图：地址和它在消息卡片里的位置。
 */
public class ImagePreviewInfo implements PreviewImage {
    private final String url;
    private Rect bounds;

    public ImagePreviewInfo(String url) {
        this.url = url;
    }

    @Override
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
