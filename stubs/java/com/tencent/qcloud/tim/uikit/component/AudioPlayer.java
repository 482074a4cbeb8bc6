/*
 * Stand-in for the chat UI kit's AudioPlayer (the kit is not served): the voice message player. The
 * plain kit here has no voice messages, so nothing plays and there is nothing to stop.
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
