/*
 * Plain bean for one seal placement; fields start at page 0 and point (0, 0) until set, and
 * nothing checks their ranges.
 */
package org.zaldatec.shield.sdk.sign.seal.sealv3.sign.pdf;

/**
 * 签章位置：页码（从1开始）及图章左下角坐标（pdf坐标，单位pt）
 */
public class Site {

    private int pageNum;
    private float x;
    private float y;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
