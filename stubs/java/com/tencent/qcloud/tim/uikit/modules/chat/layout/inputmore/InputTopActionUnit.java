/*
 * Stand-in for the chat UI kit's InputTopActionUnit (the kit is not served). One top button of the chat input: icon (resource or url), title (resource or text), colours and tap.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore;

public class InputTopActionUnit extends InputMoreActionUnit {
    private String iconUrl;
    private String titleString = "";
    private int textColor;
    private int buttonBackgroundColor;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitleString() {
        return titleString;
    }

    public void setTitleString(String titleString) {
        this.titleString = titleString;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public void setButtonBackgroundColor(int buttonBackgroundColor) {
        this.buttonBackgroundColor = buttonBackgroundColor;
    }
}
