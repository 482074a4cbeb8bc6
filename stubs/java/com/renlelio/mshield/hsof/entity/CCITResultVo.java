/*
 * Stand-in for the mobile-shield SDK's result object (the SDK is not served). Every HSOF_* call of
 * SafeBoxWithPin answers with one: a result code (0 = success, see SafeBoxWithPinImpl for the others),
 * a message, and the call's output (signature, cipher text, certificate items) and certificate.
 */
package com.renlelio.mshield.hsof.entity;

public class CCITResultVo {

    private int resultCode;
    private String resultMsg;
    private String outData;
    private String signCert;

    public CCITResultVo(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    /** The call's output, Base64 where it is binary. */
    public String getOutData() {
        return outData;
    }

    public CCITResultVo setOutData(String outData) {
        this.outData = outData;
        return this;
    }

    /** The signing certificate, Base64 DER. */
    public String getSignCert() {
        return signCert;
    }

    public CCITResultVo setSignCert(String signCert) {
        this.signCert = signCert;
        return this;
    }
}
