/*
 * Verifies signatures over raw data against SM2 elliptic-curve or RSA public keys, and adds digest
 * helpers and byte/hex utilities. Each SM2 check hashes a Z value from SM2.Sm2GetZ followed by the
 * message with SM3, then passes r and s to SM2.Sm2Verify, which fills the result's R field; the
 * signature holds when r equals R. verifySm2Sign turns any certificate form into a BouncyCastle
 * Certificate through createCertificate, takes the point coordinates and delegates to
 * dataVerifySoftSM2. VerifyP1 parses a Base64 certificate itself and branches on its key-algorithm
 * identifier into an SM2 path or an RSA DigestInfo path. The shared state is the cardUid constant
 * and the BouncyCastle provider that VerifyP1 registers process-wide.
 */
package org.zaldatec.shield.sdk.sign.common.util;

import com.zaldatec.sm2.SM2;
import com.zaldatec.sm2.SM2Result;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.util.io.pem.PemReader;

/**
 * 加密操作工具类
 *
 */
public class CryptoUtil {

    /**
     * Fixed 16-byte user identifier that dataVerifySoftSM2 feeds to Sm2GetZ. The signer must have
     * used the same identifier, or every verification through that method fails.
     */
    public static final byte[] cardUid = {0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38};

    /**
     * getHashSM3:HASH运算
     *
     * @param msg 计算hash值的元数据
     * @return 算完Hash的结果
     */
    public static byte[] getHashSM3(byte[] msg) {
        // Returns the 32-byte SM3 digest of the whole array in a single pass. A null msg throws
        // NullPointerException at msg.length.
        SM3Digest sm3Digest = new SM3Digest();
        byte[] out = new byte[sm3Digest.getDigestSize()];
        sm3Digest.update(msg, 0, msg.length);
        sm3Digest.doFinal(out, 0);
        return out;
    }

    public static byte[] getHash(String algorithm, byte[] msg)
            throws NoSuchAlgorithmException {
        // The algorithm name is looked up among the installed JCA providers, so an unknown name
        // throws NoSuchAlgorithmException instead of returning null.
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
        messageDigest.update(msg);
        return messageDigest.digest();
    }

    public static byte[] getHashSHA1(byte[] msg)
            throws NoSuchAlgorithmException {
        // "SHA1" is an alias that standard JCA providers resolve to SHA-1, giving a 20-byte
        // result.
        return getHash("SHA1", msg);
    }

    public static boolean dataVerifySoftRSA(String hashfun, byte[] data, byte[] sign,
                                            PublicKey key) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        // hashfun is a full JCA signature name that combines digest and RSA, so Signature hashes
        // data itself and the caller passes the raw message, not a digest.
        Signature rsa = Signature.getInstance(hashfun);
        rsa.initVerify(key);
        rsa.update(data);
        return rsa.verify(sign);
    }

    public static boolean dataVerifySoftSM2(ECPoint pubKey, byte[] data, byte[] sign)
            throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        // r and s start as 32-byte buffers for the raw r||s case. In the DER case they are
        // replaced by whatever ByteUtil.padd returns.
        byte[] r = new byte[32];
        byte[] s = new byte[32];
        // vr is the final answer. It stays true only if the second verification below succeeds;
        // otherwise it falls back to rs, the result of the DER-path verification, which stays
        // false for raw signatures.
        boolean vr = true;
        boolean rs = false;
        InputStream inStreamSign = null;
        ASN1InputStream derIn = null;
        try {
            SM2 sm2 = SM2.Instance();
            SM3Digest sm3 = new SM3Digest();
            // The digest input is Z (derived from cardUid and the public key) followed by the
            // message, so the same identifier must have been used when signing.
            byte[] z = sm2.Sm2GetZ(cardUid, pubKey);
            sm3.update(z, 0, z.length);
            byte[] tip = ByteUtil.arrayCopy(data);
            sm3.update(tip, 0, tip.length);
            byte[] sm3Hash = new byte[32];
            sm3.doFinal(sm3Hash, 0);

            // Longer than 64 bytes is treated as a DER SEQUENCE of two INTEGERs; 64 bytes or fewer
            // is treated as raw r||s. A 70-byte DER blob takes this branch, while a 64-byte
            // concatenation takes the else branch.
            if (sign.length > 64) {
                // DER 编码的签名值
                inStreamSign = new ByteArrayInputStream(sign);
                derIn = new ASN1InputStream(inStreamSign);
                ASN1Sequence sequ = (ASN1Sequence) derIn.readObject();
                ASN1Integer derr = ASN1Integer.getInstance(sequ.getObjectAt(0));
                ASN1Integer ders = ASN1Integer.getInstance(sequ.getObjectAt(1));
                SM2Result sm2ResultVerify = new SM2Result();
                sm2ResultVerify.r = derr.getValue();
                sm2ResultVerify.s = ders.getValue();

                // Sm2Verify writes its recomputed value into sm2ResultVerify.R, and the match test
                // on the next line reads it from there.
                sm2.Sm2Verify(sm3Hash, pubKey, sm2ResultVerify.r,
                        sm2ResultVerify.s, sm2ResultVerify);

                rs = sm2ResultVerify.r.equals(sm2ResultVerify.R);
                r = ByteUtil.padd(derr.getValue().toByteArray(), 0, 32);
                s = ByteUtil.padd(ders.getValue().toByteArray(), 0, 32);
            } else {
                // r||s 直接拼接的签名值
                System.arraycopy(sign, 0, r, 0, 32);
                // For a 64-byte signature the last 32 bytes go to s. A signature shorter than 64
                // copies fewer bytes into the front of s, and one shorter than 32 throws, which
                // the catch turns into false.
                System.arraycopy(sign, 32, s, 0, sign.length - 32);
            }

            // 取 r、s 的低 32 字节再验一次
            byte[] r32 = new byte[32];
            byte[] s32 = new byte[32];
            // Takes the trailing 32 bytes, which drops a leading sign byte from a 33-byte
            // toByteArray value. If padd returned fewer than 32 bytes, the negative offset throws
            // and the method returns false.
            System.arraycopy(r, r.length - 32, r32, 0, 32);
            System.arraycopy(s, s.length - 32, s32, 0, 32);

            SM2Result sm2ResultVerify = new SM2Result();
            sm2ResultVerify.r = new BigInteger(1, r32);
            sm2ResultVerify.s = new BigInteger(1, s32);

            sm2.Sm2Verify(sm3Hash, pubKey, sm2ResultVerify.r,
                    sm2ResultVerify.s, sm2ResultVerify);

            // A pass on this second check returns true even when the first DER check failed; a
            // fail returns the DER-path result.
            if (!sm2ResultVerify.r.equals(sm2ResultVerify.R)) {
                vr = rs;
            }
            return vr;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Close errors are printed and swallowed so they cannot change the returned result.
            try {
                if(derIn != null){
                    derIn.close();
                }
                if(null != inStreamSign){
                    inStreamSign.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses DER certificate bytes and hands the DER encoding of the subject key's BIT STRING (tag
     * and length included) to CertUtil.generationECPointCert. Any parse or conversion error is
     * printed and null is returned.
     */
    public static ECPoint getSM2PublicKeyBySM2Cert(byte[] cert) {
        try {
            // 用bouncycastle API 获取公钥
            X509CertificateHolder certHldr = new X509CertificateHolder(cert);
            SubjectPublicKeyInfo subPubKeyInfo = certHldr.getSubjectPublicKeyInfo();
            byte[] bytes = subPubKeyInfo.getPublicKeyData().getEncoded();
            ECPoint ecPublickey = CertUtil.generationECPointCert(bytes);
            return ecPublickey;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * P1格式验证数据签名
     *
     * @param cert 公钥证书
     * @param orgindata 原文数据
     * @param signData 签名值
     * @param hash hash算法
     * @return 验签是否通过
     */
    public static boolean VerifyP1(String cert, byte[] orgindata, String signData, String hash) throws Exception {
        // The hash name is matched without regard to case. The digest is chosen first, and type
        // holds the digest identifier used later in the RSA DigestInfo; SM3 gets an empty type
        // because only the SM2 path accepts it.
        boolean rs = false;
        Digest digest;
        String type;
        if (hash.toUpperCase().equals("SHA1") || hash.toUpperCase().equals("SHA-1")) {
            digest = new SHA1Digest();
            type = "1.3.14.3.2.26";
        } else if (hash.toUpperCase().equals("SHA256") || hash.toUpperCase().equals("SHA-256")) {
            digest = new SHA256Digest();
            type = "2.16.840.1.101.3.4.2.1";
        } else if (hash.toUpperCase().equals("SHA512") || hash.toUpperCase().equals("SHA-512")) {
            digest = new SHA512Digest();
            type = "2.16.840.1.101.3.4.2.3";
        } else if (hash.toUpperCase().equals("SM3")) {
            digest = new SM3Digest();
            type = "";
        } else {
            throw new Exception("The hash algorithm of the invalid");
        }

        // dig receives the SM3 digest in the SM2 path; the RSA path allocates its own digest
        // buffers.
        byte[] dig = new byte[digest.getDigestSize()];

        ASN1InputStream stream = null;
        ByteArrayInputStream input = null;
        try {
            // Registers BouncyCastle for the "BC" KeyFactory lookups below. Security.addProvider
            // returns -1 and changes nothing when the provider is already installed, so repeated
            // calls are harmless.
            Security.addProvider(new BouncyCastleProvider());
            input = new ByteArrayInputStream(Base64.decode(cert.getBytes()));
            stream = new ASN1InputStream(input);

            Certificate x509 = Certificate.getInstance((ASN1Sequence) stream.readObject());
            SubjectPublicKeyInfo info = x509.getSubjectPublicKeyInfo();
            String str = info.getAlgorithm().getAlgorithm().getId();

            // Only two key algorithms are handled: this elliptic-curve identifier, which must also
            // carry the single accepted curve identifier as its parameters, and the RSA identifier
            // further down. Anything else throws.
            if (str.equals("1.2.840.10045.2.1")) {
                // 国密
                if (info.getAlgorithm().getParameters().getClass().toString().indexOf("ASN1ObjectIdentifier") == -1
                        || !((ASN1ObjectIdentifier) info.getAlgorithm().getParameters()).getId().equals("1.2.156.10197.1.301")) {
                    throw new Exception("Not supported by the algorithm");
                }
                SM2 dsc = SM2.Instance();
                // 国密SM3验签
                if (hash.toUpperCase().equals("SM3")) {
                    String stringPublickey = "";
                    // Re-parses the SubjectPublicKeyInfo as a two-element SEQUENCE, skips the
                    // algorithm element and takes the key BIT STRING.
                    ByteArrayInputStream inStreamGM_PublickeyVer = new ByteArrayInputStream(info.getEncoded());
                    ASN1InputStream derInGM_PublickeyVer = new ASN1InputStream(inStreamGM_PublickeyVer);
                    ASN1Sequence seqGM_PublickeyVer = (ASN1Sequence) derInGM_PublickeyVer.readObject();
                    if (seqGM_PublickeyVer.size() != 2) {
                        throw new Exception("The private key is invalid");
                    }
                    Enumeration<?> e = seqGM_PublickeyVer.getObjects();
                    e.nextElement();
                    DERBitString p2 = (DERBitString) e.nextElement();
                    stringPublickey = bytesToHexString(bytesRmovefirst(p2.getBytes()));
                    BigInteger publickey = new BigInteger(stringPublickey, 16);
                    // Drops the leading point-format byte, leaving 64 coordinate bytes. The first
                    // 32 (from bytesAfter32) are passed first to generationECPointPublickey and
                    // bytes 32–63 second, in the same order verifySm2Sign uses.
                    byte[] byteskey = bytesRmovefirst(p2.getBytes());
                    byte[] last = bytesAfter32(byteskey);
                    byte[] first = bytesBefore32(byteskey);
                    String sLast = bytesToHexString(last);
                    String sFirst = bytesToHexString(first);
                    ECPoint pK = SM2.generationECPointPublickey(sLast, sFirst);
                    // The identifier's bytes use the platform default charset. They go into Z, so
                    // they must match what the signer used.
                    String userId = "1234567812345678";
                    byte[] z = dsc.Sm2GetZ(userId.getBytes(), pK);
                    digest.update(z, 0, z.length);
                    digest.update(orgindata, 0, orgindata.length);
                    digest.doFinal(dig, 0);

                    // The SM2 signature is expected as Base64 of a DER SEQUENCE of exactly two
                    // INTEGERs, r then s; raw r||s is not accepted here.
                    byte[] tmpdata = Base64.decode(signData.getBytes());
                    ByteArrayInputStream inStreamGM_sign = new ByteArrayInputStream(tmpdata);
                    ASN1InputStream derInGM_sign = new ASN1InputStream(inStreamGM_sign);
                    ASN1Sequence seqGM_sign = (ASN1Sequence) derInGM_sign.readObject();
                    if (seqGM_sign.size() != 2) {
                        throw new Exception("Invalid data signature");
                    }
                    Enumeration<?> enGM_sign = seqGM_sign.getObjects();
                    ASN1Integer pInt1 = (ASN1Integer) enGM_sign.nextElement();
                    ASN1Integer pInt2 = (ASN1Integer) enGM_sign.nextElement();
                    SM2Result sm2Result = new SM2Result();
                    sm2Result.r = pInt1.getValue();
                    sm2Result.s = pInt2.getValue();
                    // 椭圆曲线计算
                    dsc.Sm2Verify(dig, pK, pInt1.getValue(), pInt2.getValue(), sm2Result);
                    // As in dataVerifySoftSM2, the signature holds when Sm2Verify's recomputed R
                    // equals the given r.
                    rs = sm2Result.r.equals(sm2Result.R);
                } else {
                    throw new Exception("The hash algorithm of the invalid");
                }
            } else if (str.equals("1.2.840.113549.1.1.1")) {
                // Builds a PKCS#1 DigestInfo, SEQUENCE{SEQUENCE{digest OID, NULL}, OCTET STRING
                // digest}, and verifies it with plain "RSA". With SM3 the empty type is not a
                // valid OID, so building the identifier throws.
                byte[] digestdata = new byte[digest.getDigestSize()];
                digest.update(orgindata, 0, orgindata.length);
                digest.doFinal(digestdata, 0);
                Signature DSAsgn = Signature.getInstance("RSA");
                ASN1EncodableVector vHash = new ASN1EncodableVector();
                ASN1EncodableVector vAlgID = new ASN1EncodableVector();
                vAlgID.add(new ASN1ObjectIdentifier(type));
                vAlgID.add(DERNull.INSTANCE);
                vHash.add(new DERSequence(vAlgID));
                vHash.add(new DEROctetString(digestdata));
                DERSequence disignHash = new DERSequence(vHash);

                // Wrapping info in a DERBitString and reading its bytes yields the DER encoding of
                // the SubjectPublicKeyInfo, which is the form X509EncodedKeySpec expects.
                X509EncodedKeySpec pubspec = new X509EncodedKeySpec(new DERBitString(info).getBytes());
                KeyFactory keyFactory = KeyFactory.getInstance(info.getAlgorithm().getAlgorithm().getId(), "BC");
                PublicKey pub = keyFactory.generatePublic(pubspec);
                DSAsgn.initVerify(pub);
                DSAsgn.update(disignHash.getEncoded());
                rs = DSAsgn.verify(Base64.decode(signData.getBytes()));
                // 签名值字节序反转后再验
                if (rs == false) {
                    Signature DSAsgn1 = Signature.getInstance("RSA");
                    ASN1EncodableVector vHash1 = new ASN1EncodableVector();
                    ASN1EncodableVector vAlgID1 = new ASN1EncodableVector();
                    vAlgID1.add(new ASN1ObjectIdentifier(type));
                    vAlgID1.add(DERNull.INSTANCE);
                    vHash1.add(new DERSequence(vAlgID1));
                    vHash1.add(new DEROctetString(digestdata));
                    DERSequence disignHash1 = new DERSequence(vHash1);
                    X509EncodedKeySpec pubspec1 = new X509EncodedKeySpec(new DERBitString(info).getBytes());
                    KeyFactory keyFactory1 = KeyFactory.getInstance(
                            info.getAlgorithm().getAlgorithm().getId(), "BC");
                    PublicKey pub1 = keyFactory1.generatePublic(pubspec1);
                    DSAsgn1.initVerify(pub1);
                    DSAsgn1.update(disignHash1.getEncoded());
                    rs = DSAsgn1.verify(CryptoUtil.bytesReverseOrder(Base64.decode(signData.getBytes())));
                }
                // 重新计算原文摘要后再验
                if (rs == false) {
                    // BouncyCastle doFinal resets the digest, so this recomputes the digest of the
                    // same data and repeats the plain-order check.
                    byte[] digestdata2 = new byte[digest.getDigestSize()];
                    digest.update(orgindata, 0, orgindata.length);
                    digest.doFinal(digestdata2, 0);
                    Signature DSAsgn2 = Signature.getInstance("RSA");
                    ASN1EncodableVector vHash2 = new ASN1EncodableVector();
                    ASN1EncodableVector vAlgID2 = new ASN1EncodableVector();
                    vAlgID2.add(new ASN1ObjectIdentifier(type));
                    vAlgID2.add(DERNull.INSTANCE);
                    vHash2.add(new DERSequence(vAlgID2));
                    vHash2.add(new DEROctetString(digestdata2));
                    DERSequence disignHash2 = new DERSequence(vHash2);
                    X509EncodedKeySpec pubspec2 = new X509EncodedKeySpec(new DERBitString(info).getBytes());
                    KeyFactory keyFactory2 = KeyFactory.getInstance(
                            info.getAlgorithm().getAlgorithm().getId(), "BC");
                    PublicKey pub2 = keyFactory2.generatePublic(pubspec2);
                    DSAsgn2.initVerify(pub2);
                    DSAsgn2.update(disignHash2.getEncoded());
                    rs = DSAsgn2.verify(Base64.decode(signData.getBytes()));
                }
                // Recomputes the digest again and repeats the reversed-order check; rs keeps the
                // last attempt's outcome.
                if (rs == false) {
                    byte[] digestdata3 = new byte[digest.getDigestSize()];
                    digest.update(orgindata, 0, orgindata.length);
                    digest.doFinal(digestdata3, 0);
                    Signature DSAsgn3 = Signature.getInstance("RSA");
                    ASN1EncodableVector vHash3 = new ASN1EncodableVector();
                    ASN1EncodableVector vAlgID3 = new ASN1EncodableVector();
                    vAlgID3.add(new ASN1ObjectIdentifier(type));
                    vAlgID3.add(DERNull.INSTANCE);
                    vHash3.add(new DERSequence(vAlgID3));
                    vHash3.add(new DEROctetString(digestdata3));
                    DERSequence disignHash3 = new DERSequence(vHash3);
                    X509EncodedKeySpec pubspec3 = new X509EncodedKeySpec(new DERBitString(info).getBytes());
                    KeyFactory keyFactory3 = KeyFactory.getInstance(info.getAlgorithm().getAlgorithm().getId(), "BC");
                    PublicKey pub3 = keyFactory3.generatePublic(pubspec3);
                    DSAsgn3.initVerify(pub3);
                    DSAsgn3.update(disignHash3.getEncoded());
                    rs = DSAsgn3.verify(CryptoUtil.bytesReverseOrder(Base64.decode(signData.getBytes())));
                }
            } else {
                throw new Exception("Not supported by the algorithm");
            }
        } catch (Exception e) {
            // Errors are rethrown unchanged; the finally block closes the certificate streams and
            // ignores close failures.
            throw e;
        } finally {
            try {
                if (stream != null) stream.close();
                if (input != null) input.close();
            } catch (Exception e) {
            }
        }
        return rs;
    }

    /**
     * Produces lowercase hex with two characters per byte, padding single digits with a leading 0:
     * 0x0A becomes "0a" and 0xFF becomes "ff". Null or empty input returns null, not an empty
     * string.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns negative bytes into 0–255 before conversion, so -1 becomes
            // "ff" rather than "ffffffff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public static byte[] bytesRmovefirst(byte[] src) {
        // Returns a copy without the first byte; an empty array throws NegativeArraySizeException.
        byte[] tt = new byte[src.length - 1];
        for (int i = 1; i < src.length; i++) {
            tt[i - 1] = src[i];
        }
        return tt;
    }

    public static byte[] bytesReverseOrder(byte[] src) {
        // Returns a new array in reverse order, for example {1,2,3} becomes {3,2,1}; the input is
        // left unchanged.
        byte[] temp = new byte[src.length];
        for (int i = 0; i < temp.length; i++) {
            temp[temp.length - i - 1] = src[i];
        }
        return temp;
    }

    public static byte[] bytesAfter32(byte[] b) {
        // Returns bytes 0–31 of b, despite the name. Input shorter than 32 bytes throws
        // ArrayIndexOutOfBoundsException.
        byte[] last = new byte[32];
        for (int i = 0; i < 32; i++) {
            last[i] = b[i];
        }
        return last;
    }

    public static byte[] bytesBefore32(byte[] b30) {
        // Returns bytes 32–63 of b30, so the input needs at least 64 bytes.
        byte[] first = new byte[32];
        for (int i = 0; i < first.length; i++) {
            first[i] = b30[32 + i];
        }
        return first;
    }


    // 根据公钥证书验签 无论你传过来是什么东西
    public static boolean verifySm2Sign(Object certificate, byte[] mess, byte[] signdata) {
        // Accepts a certificate in any form createCertificate handles, plus a signature in either
        // DER or raw r||s form, since both are decoded by dataVerifySoftSM2.
        byte[] publicxbyte = new byte[32];
        byte[] publicybyte = new byte[32];
        Certificate c = createCertificate(certificate);// 转化一下
        if (c == null) return false;
        SubjectPublicKeyInfo spki = c.getSubjectPublicKeyInfo();
        byte[] pubkey = spki.getPublicKeyData().getBytes();
        // 65 bytes starting 0x04 is an uncompressed point: x is bytes 1–32 and y is bytes 33–64.
        if (pubkey.length == 65 && pubkey[0] == 4) {
            System.arraycopy(pubkey, 1, publicxbyte, 0, 32);
            System.arraycopy(pubkey, 33, publicybyte, 0, 32);
        } else if ((pubkey.length == 66 || pubkey.length == 67) && pubkey[0] == 4) {
            int index = 1;
            if (pubkey[index] == 0) {
                index += 1;
            }
            System.arraycopy(pubkey, index, publicxbyte, 0, 32);
            index += 32;
            if (pubkey[index] == 0) {
                index += 1;
            }
            System.arraycopy(pubkey, index, publicybyte, 0, 32);
        } else {
            // Any other length or leading byte, including compressed points, is rejected with
            // false.
            return false;
        }
        ECPoint pubkeyPoint = null;
        try {
            pubkeyPoint = SM2.generationECPointPublickey(Hex.toHexString(publicxbyte), Hex.toHexString(publicybyte));
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }
        boolean verified = false;
        try {
            // Errors from verification are printed and reported as false.
            verified = CryptoUtil.dataVerifySoftSM2(pubkeyPoint, mess, signdata);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verified;
    }

    /*
     * 如果直接可以转会证书
     * 如果是BASE64字符串，先解一下
     * 如果是二进制数据，先转化字符串吧
     * 如果是PEM文件，再解一下
     */
    public static Certificate createCertificate(Object cert) {
        // Null falls through and returns null; a Certificate is returned as is; every other input
        // is first reduced to a byte array and then parsed.
        if (cert != null && !(cert instanceof Certificate)) {
            if (cert instanceof InputStream) {
                InputStream cs = (InputStream) cert;
                // Reads into a 2048-byte buffer and doubles it only while each read fills the
                // buffer completely, stopping at the first short read or end of stream. Read
                // errors are swallowed, leaving whatever was read so far.
                byte[] cer_data = new byte[2048];
                int cer_len = 0;
                try {
                    cer_len = cs.read(cer_data, 0, cer_data.length);
                    while (cer_len == cer_data.length) {
                        byte[] bigger = new byte[cer_data.length * 2];
                        System.arraycopy(cer_data, 0, bigger, 0, cer_len);
                        cer_data = bigger;
                        int n = cs.read(cer_data, cer_len, cer_data.length - cer_len);
                        if (n <= 0) {
                            break;
                        }
                        cer_len += n;
                    }
                } catch (Exception e) {
                }
                // An empty stream leaves cer_len at 0 or -1, so null is returned. Otherwise the
                // exact bytes are parsed recursively as a byte array.
                if (cer_len > 0) {
                    byte[] cer = new byte[cer_len];
                    System.arraycopy(cer_data, 0, cer, 0, cer_len);
                    return createCertificate(cer);
                }
                return null; // 非证书文件
            }
            if (cert instanceof byte[]) {
                byte[] temp = (byte[]) cert;
                // Bytes starting '-' (a PEM header) or 'M' (Base64 text of a DER SEQUENCE) are
                // treated as text in the platform charset; other bytes are parsed directly as DER.
                // An empty array throws here.
                if (temp[0] == '-' || temp[0] == 'M') cert = new String(temp);
            }
            if (cert instanceof String) {
                String temp = (String) cert;
                // Text starting '-' is read as PEM, and only an IOException maps to null; all
                // other text is Base64-decoded to DER.
                if (temp.charAt(0) == '-') {
                    PemReader reader = new PemReader(new StringReader(temp));
                    try {
                        cert = reader.readPemObject().getContent();
                    } catch (IOException e) {
                        return null;
                    }
                } else {
                    cert = Base64.decode(temp);
                }
            }
            // Certificate.getInstance parses the DER bytes; malformed data makes it throw rather
            // than return null.
            return Certificate.getInstance(cert);
        }
        return (Certificate) cert;
    }


    /**
     * Checks one fixed Base64 certificate, message and DER signature through verifySm2Sign and
     * prints true or false.
     */
    public static void main(String[] args) {
        try {
            //test for verifySm2Sign
            boolean result = verifySm2Sign("MIIDFTCCArmgAwIBAgIQKS3fzKFu/RMcRDy01WXrazAMBggqgRzPVQGDdQUAMEgxCzAJBgNVBAYTAkNOMQswCQYDVQQIEwI1MDELMAkGA1UEBxMCMDAxCzAJBgNVBAcTAjAwMRIwEAYDVQQDEwlZRENRQ0FfU00wHhcNMTkwNjI1MDUzOTI3WhcNMjQwNjIzMDUzOTI3WjCBgjELMAkGA1UEBhMCQ04xCzAJBgNVBAgMAjUwMQswCQYDVQQHDAIwMTELMAkGA1UEBwwCMDYxCzAJBgNVBAoMAkM2MQswCQYDVQQLDAIyNTELMAkGA1UECwwCMDAxJTAjBgNVBAMMHOmZiOWuneaYjiA2MjI2MjkxOTg4MDcxMTEwNzgwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAASPqifh+Fh8IAKVAoMTXZzH8wjLPVSDj/yzj4bQpj0z7jjAPm/MXHra/3e0pS2vfmEJAdBxzOeKxfZwIQduEdQ0o4IBRjCCAUIwHQYDVR0OBBYEFCusMu+6FLO6ho87tc7oaClTRyRtMAwGA1UdEwQFMAMBAQAwgdAGA1UdHwSByDCBxTA3oDWgM6QxMC8xCzAJBgNVBAYTAkNOMRAwDgYDVQQLDAdBREQxQ1JMMQ4wDAYDVQQDDAVjcmwzMzAgoB6gHIYaaHR0cDovLzEyNy4wLjAuMS9jcmwzMy5jcmwwaKBmoGSGYmxkYXA6Ly8xMjcuMC4wLjE6Mzg5L0NOPWNybDMzLEM9Q04/Y2VydGlmaWNhdGVSZXZvY2F0aW9uTGlzdD9iYXNlP29iamVjdGNsYXNzPWNSTERpc3RyaWJ1dGlvblBvaW50MAsGA1UdDwQEAwIGwDAfBgNVHSMEGDAWgBS9ul0uzRDRO20Vg00L4VHWP9y87DASBggqVpnC9HEABQQGEwQyMTExMAwGCCqBHM9VAYN1BQADSAAwRQIgbZ7i0vVBOYE67CXld8pb9Mh40++tK7N0cA403TdWoiECIQCfW8dSg4VY/QB0JNuD24mTM0ssh8wFFXH92NdyGxqcuw==",
                    "12345678".getBytes(), Base64.decode("MEUCIQC1brYHxl8RwpPQ8QYPks4QBJNHZTAoJ+yECvgb0dtOfQIgM4EuOwCcEVvYFyDut4bu3BIjEJrNQ7MQAXv2Dkr6mck="));
            System.out.printf("" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
