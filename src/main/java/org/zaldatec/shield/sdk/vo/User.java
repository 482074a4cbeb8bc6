/*
 * Extends UserInfo with two string fields, pin and sn, each with a plain getter and setter and
 * null until set.
 */
package org.zaldatec.shield.sdk.vo;

import com.renlelio.mshield.hsof.entity.UserInfo;

/**
 * 证书申请、补发的用户信息：UserInfo 的字段加上证书密码 pin 和补发用的证书序列号 sn
 */
public class User extends UserInfo {

    private String pin;
    private String sn;

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
