/*
 * Plain data holder for one order-audit chat message, whose JSON body in txt is rendered by the UI
 * controller.
 */
package com.galbevex.cqptimchatplugin.helper;

public class OrderAuditTemplateMessage {
    public static String TEMPLATETYPE = "NETHIS_ORDER_SVC_BUY_DRUG";
    public String id = "";
    public String templateType = "";
    public boolean isSelf; //是否是自己发出的消息
    public String url = "";
    public String txt = "";
    public String dataId = "";
    public int version = 4;
}
