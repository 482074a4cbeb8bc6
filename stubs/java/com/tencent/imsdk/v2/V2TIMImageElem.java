/*
 * Stand-in for the IM SDK's V2TIMImageElem (not served): the local path of an image message.
 */
package com.tencent.imsdk.v2;

public class V2TIMImageElem {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
