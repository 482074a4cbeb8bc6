/*
 * Stand-in for the image-preview library (not served): what the preview needs of each image the app
 * hands to GPreviewBuilder.setData, its address.
 */
package com.previewlibrary;

public interface PreviewImage {
    String getUrl();
}
