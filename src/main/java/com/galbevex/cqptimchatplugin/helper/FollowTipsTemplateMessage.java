/*
 * Holds a follow-up tip message whose content is HTML text.
 */
package com.galbevex.cqptimchatplugin.helper;

/**
 *
 * 后续跟进消息 提示
 *
 */
public class FollowTipsTemplateMessage {
    public String id = "";
    public String templateType = "";
    public static String TEMPLATETYPE = "LEAVE_MSG_TYPE_IMGTXT";
    public String content = "";
    public int version = 4;
}
