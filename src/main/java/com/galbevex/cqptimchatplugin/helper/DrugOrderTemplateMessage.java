/*
 * Holds a drug order request template message: text, link and id fields, a self flag, one nested
 * drug record and a list of images, each with a url and a realAccessUrl.
 */
package com.galbevex.cqptimchatplugin.helper;

import java.util.List;

public class DrugOrderTemplateMessage {

    public static String TEMPLATETYPE = "DRUG_SEARCH_ONLINE_REQUEST";

    public String templateType = "";

    public String txt = "";

    public String url = "";

    public String dataId = "";

    public String type = "";

    public boolean isSelf;

    public DrugBean drug;

    public String id = "";

    public String spec = "";

    public List<ImageBean> imgs;

    public class ImageBean{
        public String realAccessUrl;
        public String url;
    }

    public class DrugBean{
        public String productImgUrl;
        public String drugFactory;
        public String drugId;
        public String drugName;
        public String drugSpec;
    }

    public int version = 4;

}
