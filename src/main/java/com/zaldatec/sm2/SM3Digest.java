package com.zaldatec.sm2;

/**
 * SM3 杂凑算法，即 BouncyCastle 的 SM3Digest。
 */
public class SM3Digest extends org.bouncycastle.crypto.digests.SM3Digest {
}
