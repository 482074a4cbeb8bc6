/*
 * Holds a group invitation: the title and text, the group id, name and avatar, the sender, and the
 * member avatar URLs.
 */
package com.galbevex.cqptimchatplugin.helper;

import java.util.ArrayList;
import java.util.List;

public class GroupInviteTemplateMessage {
    public String templateType = "NETHIS_GROUP_INVITE";
    public String title = "";
    public String content = "";
    public String groupFaceUrl = "";
    public String groupName = "";
    public String groupId = "";
    public String sender = "";
    public List<String> groupMemberFaceUrl = new ArrayList<>();
}
