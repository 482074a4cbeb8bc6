/*
 * Holds a drug info template message: drug type, name, price, spec, package unit, maker, image url
 * and id, as strings that start empty.
 */
package com.galbevex.cqptimchatplugin.helper;

public class DragTemplateMessage { //药品信息

    public static String TEMPLATETYPE = "ONLINE_MEDICINE_DRAGINFO";

    public String templateType = "";

    public String id = "";

    public String otcType = "";//药品类型,

    public String drugName = "";// 药品名称,

    public String price = "";// 价格,

    public String spec = "";// 规格,

    public  String packageUnit = "";// 包装单位,

    public String factoryName = "";//生产厂家,

    public String productImgUrl = "";//产品图片地址,

    public String type = "";

    public int version = 4;

}
