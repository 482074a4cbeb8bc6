/*
 * Stand-in for the chat UI kit's FaceManager (the kit is not served): the emoji store. The plain kit
 * here has no emoji input, so there is no list to clear.
 */
package com.tencent.qcloud.tim.uikit.component.face;

public class FaceManager {

    public static void clearEmojiList() {
    }
}
