/*
 * Stand-in for the chat UI kit's LiveMessageInfo (the kit is not served): a group live message's
 * fields. The IM stand-in carries no live messages (the chat turns the group live entry off).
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
