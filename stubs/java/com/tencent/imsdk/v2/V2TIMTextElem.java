/*
 * Stand-in for the IM SDK's V2TIMTextElem (not served): the text of a text message.
 */
package com.tencent.imsdk.v2;

public class V2TIMTextElem {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
