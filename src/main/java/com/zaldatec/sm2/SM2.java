/*
 * Holds the sm2p256v1 parameters in static PARAMS and serves one shared INSTANCE, whose public
 * fields expose the curve, base point G and order n. Sm2GetZ hashes the signer's ID with the curve
 * constants and public key; Sm2Verify derives R from a digest and a signature, and comparing R
 * with r is left to the caller.
 */
package com.zaldatec.sm2;

import java.math.BigInteger;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

/**
 * SM2 椭圆曲线公钥算法（曲线 sm2p256v1）：公钥点、Z 值与验签，椭圆曲线运算用 BouncyCastle。
 */
public class SM2 {
    private static final X9ECParameters PARAMS = GMNamedCurves.getByName("sm2p256v1");
    private static final SM2 INSTANCE = new SM2();

    public final ECCurve ecc_curve = PARAMS.getCurve();
    public final ECPoint ecc_point_g = PARAMS.getG();
    public final BigInteger ecc_n = PARAMS.getN();

    public static SM2 Instance() {
        return INSTANCE;
    }

    /**
     * 由十六进制的 x、y 坐标生成公钥点；点不在曲线上时抛出 IllegalArgumentException。
     */
    public static ECPoint generationECPointPublickey(String x, String y) {
        // Both strings are read as base 16; text that is not hex throws NumberFormatException
        // before the curve check.
        return PARAMS.getCurve().validatePoint(new BigInteger(x, 16), new BigInteger(y, 16));
    }

    /**
     * Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA)，ENTL 为 ID 的比特长度（两字节）。
     */
    public byte[] Sm2GetZ(byte[] userId, ECPoint userKey) {
        SM3Digest sm3 = new SM3Digest();
        // The bit length is fed as two big-endian bytes: a 16-byte ID gives 128, written as 0x00
        // then 0x80; only the low 16 bits are kept.
        int entl = userId.length * 8;
        sm3.update((byte) (entl >> 8));
        sm3.update((byte) entl);
        sm3.update(userId, 0, userId.length);
        // getAffineXCoord needs a normalized point, so the key is normalized first.
        ECPoint key = userKey.normalize();
        ECFieldElement[] parts = {ecc_curve.getA(), ecc_curve.getB(), ecc_point_g.getAffineXCoord(),
                ecc_point_g.getAffineYCoord(), key.getAffineXCoord(), key.getAffineYCoord()};
        for (ECFieldElement part : parts) {
            // Each element encodes to the field's fixed length, 32 bytes on this curve, with
            // leading zeros kept.
            byte[] b = part.getEncoded();
            sm3.update(b, 0, b.length);
        }
        byte[] z = new byte[sm3.getDigestSize()];
        sm3.doFinal(z, 0);
        return z;
    }

    /**
     * 验签：t = (r + s) mod n，(x1, y1) = [s]G + [t]P，R = (e + x1) mod n 写入 sm2Result.R；
     * R 等于 r 即验证通过，t 为 0 时 R 为 null。
     */
    public void Sm2Verify(byte[] md, ECPoint userKey, BigInteger r, BigInteger s, SM2Result sm2Result) {
        // Cleared first, so each early return leaves R null.
        sm2Result.R = null;
        BigInteger t = r.add(s).mod(ecc_n);
        if (t.signum() == 0) {
            return;
        }
        ECPoint x1y1 = ECAlgorithms.sumOfTwoMultiplies(ecc_point_g, s, userKey, t).normalize();
        if (x1y1.isInfinity()) {
            return;
        }
        // Signum 1 reads md as unsigned, so a high first byte does not make e negative.
        BigInteger e = new BigInteger(1, md);
        sm2Result.R = e.add(x1y1.getAffineXCoord().toBigInteger()).mod(ecc_n);
    }
}
