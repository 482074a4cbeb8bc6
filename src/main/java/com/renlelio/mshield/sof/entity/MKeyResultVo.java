/*
 * Holds a result code and its description, each written through its own setter.
 */
package com.renlelio.mshield.sof.entity;

/**
 * 接口结果：结果码与描述（见 ResultCodeConstant）。
 */
public class MKeyResultVo {
    private int resultCode;
    private String resultDesc;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }
}
