/*
 * Holds fixed algorithm and structure identifiers in two forms: String pairs whose element 0 is a
 * name and element 1 a dotted OID, and Bouncy Castle ASN1ObjectIdentifier constants. A static
 * block fills three lookup maps from the pairs. One maps a digest OID to its output length in
 * bytes, and the other two translate between name and OID for the digest, key and signature
 * algorithms. The static methods only read these maps, which are filled when the class is
 * initialized, so lookups need no setup.
 */
package com.zaldatec.etssapi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.tsp.TSPException;

/**
 * 国密：
 * <p/>
 * SM3withSM2:1.2.156.10197.1.501
 * SM2:1.2.156.10197.1.301
 * SM3:1.2.156.10197.1.401
 * <p/>
 * 公钥类型：
 * SM2：SM2
 * ECC：ECC
 * RSA：RSA
 * <p/>
 * 摘要算法：
 * SM3 : 1.2.156.10197.1.401
 * SHA1 : 1.3.14.3.2.26
 * MD5 : 1.2.840.113549.2.5
 * SHA224 : 2.16.840.1.101.3.4.2.4
 * SHA256 : 2.16.840.1.101.3.4.2.1
 * SHA384 : 2.16.840.1.101.3.4.2.2
 * SHA512 : 2.16.840.1.101.3.4.2.3
 * GOST3411 : 1.2.643.2.2.9
 * RMD128 : 1.3.36.3.2.2
 * RMD160 : 1.3.36.3.2.1
 * RMD256 : 1.3.36.3.2.3
 * <p/>
 * 签名算法：
 * SM3WITHSM2 : 1.2.156.10197.1.501
 * SHA1WITHRSA : 1.2.840.113549.1.1.5
 * <p/>
 * SignedData ContentType类型：
 * (PKCS7)data : 1.2.840.113549.1.7.1
 * (PKCS7)signedData : 1.2.840.113549.1.7.2
 */
public class SysObjectIdentifiers {
    /**
     * Each pair is {name, OID}. The maps and OID constants below read element 0 or 1 by position,
     * so the order inside a pair must not change.
     */
    public static final String[] SHA1 = {"SHA1", "1.3.14.3.2.26"};
    public static final String[] SM3 = {"SM3", "1.2.156.10197.1.401"};
    public static final String[] MD5 = {"MD5", "1.2.840.113549.2.5"};
    public static final String[] SHA224 = {"SHA224", "2.16.840.1.101.3.4.2.4"};
    public static final String[] SHA256 = {"SHA256", "2.16.840.1.101.3.4.2.1"};
    public static final String[] SHA384 = {"SHA384", "2.16.840.1.101.3.4.2.2"};
    public static final String[] SHA512 = {"SHA512", "2.16.840.1.101.3.4.2.3"};
    public static final String[] RIPEMD128 = {"RIPEMD128", "1.3.36.3.2.2"};
    public static final String[] RIPEMD160 = {"RIPEMD160", "1.3.36.3.2.1"};
    public static final String[] RIPEMD256 = {"RIPEMD256", "1.3.36.3.2.3"};
    public static final String[] GOST3411 = {"GOST3411", "1.2.643.2.2.9"};

    /**
     * Key algorithm pairs; they appear in the name and OID maps but not in the digest sets or the
     * length table.
     */
    public static final String[] RSA = {"RSA", "1.2.840.113549.1.1.1"};
    public static final String[] ECC = {"ECC", "1.2.840.10045.2.1"};
    public static final String[] SM2 = {"SM2", "1.2.156.10197.1.301"};

    /**
     * Signature algorithm pairs; like the key pairs, they appear only in the name and OID maps.
     */
    public static final String[] SHA1WITHRSA = {"SHA1WITHRSA", "1.2.840.113549.1.1.5"};
    public static final String[] SM3WITHSM2 = {"SM3WITHSM2", "1.2.156.10197.1.501"};

    /**
     * Static fields initialize in textual order, so the String pairs above must stay declared
     * before any constant built from them.
     */
    public static final ASN1ObjectIdentifier rsaEncryption = new ASN1ObjectIdentifier(RSA[1]);
    public static final ASN1ObjectIdentifier sm2Encryption = new ASN1ObjectIdentifier(SM2[1]);

    /**
     * These structure and attribute identifiers are literals rather than pairs, so none of them
     * appears in the lookup maps.
     */
    public static final ASN1ObjectIdentifier signedData = new ASN1ObjectIdentifier("1.2.840.113549.1.7.2");
    public static final ASN1ObjectIdentifier TSAPolicy = new ASN1ObjectIdentifier("1.3.6.1.4.1.3029.54.11940.54");
    public static final ASN1ObjectIdentifier pkcs_9_at_contentType = new ASN1ObjectIdentifier("1.2.840.113549.1.9.3");
    public static final ASN1ObjectIdentifier id_ct_TSTInfo = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.1.4");
    public static final ASN1ObjectIdentifier pkcs_9_at_signingTime = new ASN1ObjectIdentifier("1.2.840.113549.1.9.5");
    public static final ASN1ObjectIdentifier pkcs_9_at_messageDigest = new ASN1ObjectIdentifier("1.2.840.113549.1.9.4");
    public static final ASN1ObjectIdentifier id_aa_signingCertificate = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.12");
    public static final ASN1ObjectIdentifier extendedKeyUsage = new ASN1ObjectIdentifier("2.5.29.37");
    public static final ASN1ObjectIdentifier data = new ASN1ObjectIdentifier("1.2.840.113549.1.7.1");

    // 国密（SM2）oid
    public static final ASN1ObjectIdentifier sm2_id_ct_TSTInfo = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1");    //国密时间戳信息数据结构
    public static final ASN1ObjectIdentifier sm2_signedData = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.2");    //国密类型签名数据

    //摘要算法
    public static final ASN1ObjectIdentifier MD5_OID = new ASN1ObjectIdentifier(MD5[1]);
    public static final ASN1ObjectIdentifier SHA1_OID = new ASN1ObjectIdentifier(SHA1[1]);
    public static final ASN1ObjectIdentifier SHA224_OID = new ASN1ObjectIdentifier(SHA224[1]);
    public static final ASN1ObjectIdentifier SHA256_OID = new ASN1ObjectIdentifier(SHA256[1]);
    public static final ASN1ObjectIdentifier SHA384_OID = new ASN1ObjectIdentifier(SHA384[1]);
    public static final ASN1ObjectIdentifier SHA512_OID = new ASN1ObjectIdentifier(SHA512[1]);
    public static final ASN1ObjectIdentifier RIPEMD128_OID = new ASN1ObjectIdentifier(RIPEMD128[1]);
    public static final ASN1ObjectIdentifier RIPEMD160_OID = new ASN1ObjectIdentifier(RIPEMD160[1]);
    public static final ASN1ObjectIdentifier RIPEMD256_OID = new ASN1ObjectIdentifier(RIPEMD256[1]);
    public static final ASN1ObjectIdentifier GOST3411_OID = new ASN1ObjectIdentifier(GOST3411[1]);
    public static final ASN1ObjectIdentifier SM3_OID = new ASN1ObjectIdentifier(SM3[1]);

    /**
     * Both sets list the same eleven digest algorithms as the length table, one as identifier
     * objects and one as dotted strings. The three lists are kept in step by hand.
     */
    public static final Set<ASN1ObjectIdentifier> ALLOWED_ALGORITHMS_OID = new HashSet<ASN1ObjectIdentifier>(Arrays.asList(
            SHA1_OID, SHA224_OID, SHA256_OID, SHA384_OID, SHA512_OID, SM3_OID,
            MD5_OID, RIPEMD128_OID, RIPEMD160_OID, RIPEMD256_OID, GOST3411_OID));

    public static final Set<String> ALLOWED_ALGORITHMS = new HashSet<String>(Arrays.asList(
            SHA1[1], SHA224[1], SHA256[1], SHA384[1], SHA512[1], SM3[1],
            MD5[1], RIPEMD128[1], RIPEMD160[1], RIPEMD256[1], GOST3411[1]));

    /**
     * Keyed by OID string, not by name; for example, the SHA256 OID maps to 32.
     */
    private static final Map<String, Integer> digestLengths = new HashMap<String, Integer>();
    /**
     * Keys are the upper-case names exactly as written in the pairs, for example "RIPEMD160". This
     * is why getOidByName upper-cases its argument.
     */
    private static Map<String, String> NAME_OIDS = new HashMap<String, String>();
    /**
     * The inverse of NAME_OIDS. Every OID is distinct, so each entry maps back to exactly one
     * name.
     */
    private static Map<String, String> OID_NAMES = new HashMap<String, String>();

    static {

        //摘要结果的字节长度
        digestLengths.put(MD5[1], 16);
        digestLengths.put(SHA1[1], 20);
        digestLengths.put(SHA224[1], 28);
        digestLengths.put(SHA256[1], 32);
        digestLengths.put(SHA384[1], 48);
        digestLengths.put(SHA512[1], 64);
        digestLengths.put(RIPEMD128[1], 16);
        digestLengths.put(RIPEMD160[1], 20);
        digestLengths.put(RIPEMD256[1], 32);
        digestLengths.put(GOST3411[1], 32);
        digestLengths.put(SM3[1], 32);


        // Digest, key and signature pairs all go in, giving 16 entries in each direction.
        OID_NAMES.put(MD5[1], MD5[0]);
        OID_NAMES.put(SHA1[1], SHA1[0]);
        OID_NAMES.put(SHA224[1], SHA224[0]);
        OID_NAMES.put(SHA256[1], SHA256[0]);
        OID_NAMES.put(SHA384[1], SHA384[0]);
        OID_NAMES.put(SHA512[1], SHA512[0]);
        OID_NAMES.put(RIPEMD128[1], RIPEMD128[0]);
        OID_NAMES.put(RIPEMD160[1], RIPEMD160[0]);
        OID_NAMES.put(RIPEMD256[1], RIPEMD256[0]);
        OID_NAMES.put(GOST3411[1], GOST3411[0]);
        OID_NAMES.put(SM3[1], SM3[0]);

        OID_NAMES.put(RSA[1], RSA[0]);
        OID_NAMES.put(ECC[1], ECC[0]);
        OID_NAMES.put(SM2[1], SM2[0]);

        OID_NAMES.put(SHA1WITHRSA[1], SHA1WITHRSA[0]);
        OID_NAMES.put(SM3WITHSM2[1], SM3WITHSM2[0]);

        NAME_OIDS.put(MD5[0], MD5[1]);
        NAME_OIDS.put(SHA1[0], SHA1[1]);
        NAME_OIDS.put(SHA224[0], SHA224[1]);
        NAME_OIDS.put(SHA256[0], SHA256[1]);
        NAME_OIDS.put(SHA384[0], SHA384[1]);
        NAME_OIDS.put(SHA512[0], SHA512[1]);
        NAME_OIDS.put(RIPEMD128[0], RIPEMD128[1]);
        NAME_OIDS.put(RIPEMD160[0], RIPEMD160[1]);
        NAME_OIDS.put(RIPEMD256[0], RIPEMD256[1]);
        NAME_OIDS.put(GOST3411[0], GOST3411[1]);
        NAME_OIDS.put(SM3[0], SM3[1]);

        NAME_OIDS.put(RSA[0], RSA[1]);
        NAME_OIDS.put(ECC[0], ECC[1]);
        NAME_OIDS.put(SM2[0], SM2[1]);

        NAME_OIDS.put(SHA1WITHRSA[0], SHA1WITHRSA[1]);
        NAME_OIDS.put(SM3WITHSM2[0], SM3WITHSM2[1]);
    }

    /**
     * Exact match on the dotted string; an unknown OID returns null.
     */
    public static String getNameByOid(String oid) {
        return OID_NAMES.get(oid);
    }

    /**
     * Upper-cases the name first, so "sha256" finds the SHA256 OID. Spellings not used in the
     * pairs, such as "RMD160", return null, and a null name throws NullPointerException.
     */
    public static String getOidByName(String name) {
        return NAME_OIDS.get(name.toUpperCase());
    }

    /**
     * The argument must be the digest OID string: "2.16.840.1.101.3.4.2.1" returns 32. A name such
     * as "SHA256", or any other unknown key, makes get return null, and unboxing that null to int
     * throws NullPointerException rather than TSPException.
     */
    public static int getDigestLength(String algorithm) throws TSPException {
        return digestLengths.get(algorithm);
    }
}
