/*
 * Stand-in for the chat UI kit's AudioPlayer (the kit is not served). Only the members the files in the build call so far; the chat-screen issue gives it its behaviour.
 */
package com.tencent.qcloud.tim.uikit.component;

public class AudioPlayer {
    private static final AudioPlayer instance = new AudioPlayer();

    public static AudioPlayer getInstance() {
        return instance;
    }

    public void stopPlay() {
    }
}
