/*
 * Stand-in for the chat UI kit's LiveMessageInfo (the kit is not served). Only the members the files in the build call so far; the chat-screen issue gives it its behaviour.
 */
package com.tencent.qcloud.tim.uikit.modules.message;

public class LiveMessageInfo {
    public int version;
    public int roomId;
    public String roomName;
    public String roomCover;
    public int roomType;
    public String anchorId;
    public String anchorName;
}
