/*
 * Holds a generic template message's text, link, data id, button title and images; strings start
 * empty, imageList starts null.
 */
package com.galbevex.cqptimchatplugin.helper;

import java.util.List;

public class CustomTemplateMessage {

    public String templateType = "";

    public String txt = "";

    public String url = "";

    public String dataId = "";

    public String btnTitle = "";

    public List<ImageBean> imageList;

    public class ImageBean {
        public String thumbnailUrl;
        public String url;
    }

    public int version = 4;
}
