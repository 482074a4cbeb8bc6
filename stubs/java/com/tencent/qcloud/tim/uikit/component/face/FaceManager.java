/*
 * Stand-in for the chat UI kit's FaceManager (the kit is not served). Only the members the files in the build call so far; the chat-screen issue gives it its behaviour.
 */
package com.tencent.qcloud.tim.uikit.component.face;

public class FaceManager {

    public static void clearEmojiList() {
    }
}
