/*
 * Holds a prescription drug-suggestion message whose txt is parsed as JSON and whose url the
 * controller overwrites.
 */
package com.galbevex.cqptimchatplugin.helper;

/**
 * 处方药品建议消息
 *
 */
public class DrugSuggestTemplateMessage {
    public String id = "";
    public static String TEMPLATETYPE = "NETHIS_ORDER_SVC_DIAG_DRUG";
    public String templateType = "";
    public String txt = "";
    public String url = "";
    public String dataId = "";
    public int version = 4;
    public boolean isSelf;
}
