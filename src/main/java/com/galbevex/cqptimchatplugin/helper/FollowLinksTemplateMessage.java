/*
 * Holds a follow-up message with a title and a list of links. Each LinkBean carries a URL, name,
 * description and an access type that is forwarded when the link is opened.
 */
package com.galbevex.cqptimchatplugin.helper;

import java.util.List;

/**
 *
 * 后续跟进消息，链接
 */
public class FollowLinksTemplateMessage {
    public String id = "";
    public String templateType = "";
    public static String TEMPLATETYPE = "LEAVE_MSG_TYPE_URL";
    public String title = "";
    public List<LinkBean> content;

    public int version = 4;

    public class LinkBean {
        public String linkUrl;
        public String linkName;
        public String linkDesc;
        public String resourceAccessType;
    }
}
