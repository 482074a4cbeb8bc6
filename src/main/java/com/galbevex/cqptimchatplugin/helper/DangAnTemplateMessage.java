/*
 * Holds a health-record template message: ids, text, link, button title, a self flag, patient
 * details that the renderer fills from the JSON in txt, and images.
 */
package com.galbevex.cqptimchatplugin.helper;

import java.util.List;

public class DangAnTemplateMessage {

    public static String TEMPLATETYPE = "NETHIS_HEALTH_RECORD_SEND";

    public String id = "";

    public String templateType = "";

    public String txt = "";

    public String url = "";

    public String dataId = "";

    public String btnTitle = "";

    /**
     * Chooses the left or right title style when rendered.
     */
    public boolean isSelf;

    public String patientName = "";        //患者名称,

    public String patientSex = "";         //患者性别,

    public String patientAge = "";          //患者年龄,

    public String patientSaid = "";        //患者主诉,

    public String patientWeight = "";       //患者体重,

    public String patientTall = "";      //患者身高,

    /**
     * Elements are CustomTemplateMessage.ImageBean, with urls relative to the configured fileurl.
     */
    public List<CustomTemplateMessage.ImageBean> imageList;

    public class ImageBean {
        public String thumbnailUrl;
        public String url;
    }

    public int version = 4;

}
