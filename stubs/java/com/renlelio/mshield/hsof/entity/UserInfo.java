/*
 * Stand-in for the mobile-shield SDK's certificate holder (the SDK is not served): the fields that go
 * into the certificate request. userName and cardNum are required; the subject is CN=userName,
 * SERIALNUMBER=cardNum (and TelephoneNumber=phoneNum when given).
 */
package com.renlelio.mshield.hsof.entity;

public class UserInfo {

    private String userName;
    private int cardType;
    private String cardNum;
    private String phoneNum;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** Kind of the identity card: 1 = resident identity card. */
    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
