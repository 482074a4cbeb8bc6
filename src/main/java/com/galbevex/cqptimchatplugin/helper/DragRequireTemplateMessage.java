/*
 * Holds a drug request or reserve template message: contact and delivery details, amounts as
 * strings, drug lines in dtl, and three totals the renderer derives from dtl.
 */
package com.galbevex.cqptimchatplugin.helper;

import java.util.ArrayList;

public class DragRequireTemplateMessage {

    /**
     * Static and not final; the renderer also treats templateType DRUG_SEARCH_ONLINE_RESERVE
     * separately.
     */
    public static String TEMPLATETYPE = "DRUG_SEARCH_ONLINE_REQUIRE";

    public String templateType = "";
    public int version = 4;
    public String txt = "";
    public String id = "";

    public String userName = "";                //姓名,
    public String contactPhone = "";             //联系电话,
    public String deliveryType = "";               //  配送方式,
    public String dealState = "";              //  订单处理状态,
    public String payable = "";                //    应付金额,
    public String postage = "";               //   邮费,
    public String drugTotalAmt = "";              // 药品金额

    public ArrayList<DrugBean> dtl;

    public class DrugBean{
        public String drugName;              //       药品名称,
        public String spec;                      //   规格,
        public String drugPackage;                   //药品包装,
        public int drugNum;                        //  数量,
        public float sellPrice;                 //   价格
        public String dimDrugId;                //   唯一id
        public float markedPrice;                 //   标准价
    }

    /**
     * Derived by DragRequireTemplateTIMUIController.onDraw: names joined by slashes, and
     * quantities and sell prices summed onto their current values, so they start at 0.
     */
    public String drugTitleName = "";
    public int drugNum = 0;
    public float totalPrice = 0.0f;

}
