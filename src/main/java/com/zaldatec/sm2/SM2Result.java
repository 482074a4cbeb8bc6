package com.zaldatec.sm2;

import java.math.BigInteger;

/**
 * SM2 签名值 r、s 与验签算出的 R。
 */
public class SM2Result {
    public BigInteger r;
    public BigInteger s;
    public BigInteger R;
}
