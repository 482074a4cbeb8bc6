/*
 * Stand-in for the TRTC SDK's TXBeautyManager (the native video engine is not served): it keeps the
 * beauty filter settings that the engine would apply to the camera's frames.
 */
package com.tencent.liteav.beauty;

public class TXBeautyManager {

    public static final int TXBeautyStyleSmooth = 0;
    public static final int TXBeautyStyleNature = 1;

    private int beautyStyle = TXBeautyStyleSmooth;
    private float beautyLevel;
    private float whitenessLevel;

    public void setBeautyStyle(int beautyStyle) {
        this.beautyStyle = beautyStyle;
    }

    /** Levels go from 0 (off) to 9. */
    public void setBeautyLevel(float beautyLevel) {
        this.beautyLevel = Math.max(0, Math.min(9, beautyLevel));
    }

    public void setWhitenessLevel(float whitenessLevel) {
        this.whitenessLevel = Math.max(0, Math.min(9, whitenessLevel));
    }
}
