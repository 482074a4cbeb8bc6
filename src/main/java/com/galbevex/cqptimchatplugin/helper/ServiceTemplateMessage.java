/*
 * Holds a service-order detail message with its data id, text, target url, an isSelf flag, and an
 * image list in which each ImageBean has a full URL and a thumbnail URL.
 */
package com.galbevex.cqptimchatplugin.helper;

import java.util.List;

/**
 *
 * 服务单详情消息
 *
 */
public class ServiceTemplateMessage {
    public String id = "";
    public boolean isSelf;
    public String templateType = "";
    public static String TEMPLATETYPE = "NETHIS_ORDER_SVC_DETAIL";
    public String dataId = "";
    public String txt = "";
    public String url = "";
    public List<ImageBean> imageList ;


    public int version = 4;

    public class ImageBean {
        public String url;
        public String thumbnailUrl;
    }
}
