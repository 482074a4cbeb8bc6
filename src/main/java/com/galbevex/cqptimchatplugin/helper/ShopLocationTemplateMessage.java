/*
 * Data holder for a recommended-shop template message, tagged by TEMPLATETYPE, with empty-string
 * defaults and a version of 4.
 */
package com.galbevex.cqptimchatplugin.helper;

public class ShopLocationTemplateMessage {
    public static String TEMPLATETYPE = "RECOMMEND_SHOP";

    public String id = "";
    public String templateType = "";
    public String shopName = "";
    public String address = "";
    public String workTime = "";
    public String telephone = "";
    public int version = 4;

}
