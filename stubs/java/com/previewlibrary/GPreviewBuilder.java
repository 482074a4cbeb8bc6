/*
 * Stand-in for the image-preview library's GPreviewBuilder (not served): start() opens
 * GPreviewActivity on the images given (each a PreviewImage), at the current index, with a number
 * ("2/3") or dot indicator; with singleFling a tap on the image closes it. This plain preview has no
 * drag gesture, so setDrag changes nothing.
 */
package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GPreviewBuilder {
    public enum IndicatorType {
        Dot,
        Number
    }

    private final Activity activity;
    private final List<Object> data = new ArrayList<>();
    private int currentIndex;
    private boolean singleFling;
    private IndicatorType type = IndicatorType.Dot;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    public GPreviewBuilder setData(List<?> list) {
        data.clear();
        data.addAll(list);
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int index) {
        currentIndex = index;
        return this;
    }

    public GPreviewBuilder setSingleFling(boolean singleFling) {
        this.singleFling = singleFling;
        return this;
    }

    public GPreviewBuilder setDrag(boolean drag) {
        return this;
    }

    public GPreviewBuilder setType(IndicatorType type) {
        this.type = type;
        return this;
    }

    public void start() {
        ArrayList<String> urls = new ArrayList<>();
        for (Object image : data) {
            urls.add(((PreviewImage) image).getUrl());
        }
        Intent intent = new Intent(activity, GPreviewActivity.class);
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("index", currentIndex);
        intent.putExtra("numbers", type == IndicatorType.Number);
        intent.putExtra("singleFling", singleFling);
        activity.startActivity(intent);
    }
}
