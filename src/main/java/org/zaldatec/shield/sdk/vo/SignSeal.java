/*
 * Request bean for sealing: the PDF and the image as strings, plus a list of Site placements.
 */
package org.zaldatec.shield.sdk.vo;

import org.zaldatec.shield.sdk.sign.seal.sealv3.sign.pdf.Site;

import java.util.List;

/**
 * 签章参数：Base64编码的pdf和签章图片，及签章位置列表
 */
public class SignSeal {

    private String pdfFile;
    private String image;
    /**
     * Stored and returned as the same list object that was passed in, so caller and bean share it;
     * null until set.
     */
    private List<Site> site;

    public String getPdfFile() {
        return pdfFile;
    }

    public void setPdfFile(String pdfFile) {
        this.pdfFile = pdfFile;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<Site> getSite() {
        return site;
    }

    public void setSite(List<Site> site) {
        this.site = site;
    }
}
