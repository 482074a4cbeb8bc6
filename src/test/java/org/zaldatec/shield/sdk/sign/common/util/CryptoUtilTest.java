package org.zaldatec.shield.sdk.sign.common.util;

import com.zaldatec.sm2.SM2;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaldatec.shield.sdk.ShieldModuleTest;

import java.math.BigInteger;
import java.security.SecureRandom;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {
    // the certificate, message and signature that CryptoUtil.main checks
    private static final String CERT = "MIIDFTCCArmgAwIBAgIQKS3fzKFu/RMcRDy01WXrazAMBggqgRzPVQGDdQUAMEgxCzAJBgNVBAYTAkNOMQswCQYDVQQIEwI1MDELMAkGA1UEBxMCMDAxCzAJBgNVBAcTAjAwMRIwEAYDVQQDEwlZRENRQ0FfU00wHhcNMTkwNjI1MDUzOTI3WhcNMjQwNjIzMDUzOTI3WjCBgjELMAkGA1UEBhMCQ04xCzAJBgNVBAgMAjUwMQswCQYDVQQHDAIwMTELMAkGA1UEBwwCMDYxCzAJBgNVBAoMAkM2MQswCQYDVQQLDAIyNTELMAkGA1UECwwCMDAxJTAjBgNVBAMMHOmZiOWuneaYjiA2MjI2MjkxOTg4MDcxMTEwNzgwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAASPqifh+Fh8IAKVAoMTXZzH8wjLPVSDj/yzj4bQpj0z7jjAPm/MXHra/3e0pS2vfmEJAdBxzOeKxfZwIQduEdQ0o4IBRjCCAUIwHQYDVR0OBBYEFCusMu+6FLO6ho87tc7oaClTRyRtMAwGA1UdEwQFMAMBAQAwgdAGA1UdHwSByDCBxTA3oDWgM6QxMC8xCzAJBgNVBAYTAkNOMRAwDgYDVQQLDAdBREQxQ1JMMQ4wDAYDVQQDDAVjcmwzMzAgoB6gHIYaaHR0cDovLzEyNy4wLjAuMS9jcmwzMy5jcmwwaKBmoGSGYmxkYXA6Ly8xMjcuMC4wLjE6Mzg5L0NOPWNybDMzLEM9Q04/Y2VydGlmaWNhdGVSZXZvY2F0aW9uTGlzdD9iYXNlP29iamVjdGNsYXNzPWNSTERpc3RyaWJ1dGlvblBvaW50MAsGA1UdDwQEAwIGwDAfBgNVHSMEGDAWgBS9ul0uzRDRO20Vg00L4VHWP9y87DASBggqVpnC9HEABQQGEwQyMTExMAwGCCqBHM9VAYN1BQADSAAwRQIgbZ7i0vVBOYE67CXld8pb9Mh40++tK7N0cA403TdWoiECIQCfW8dSg4VY/QB0JNuD24mTM0ssh8wFFXH92NdyGxqcuw==";
    private static final String SIGN = "MEUCIQC1brYHxl8RwpPQ8QYPks4QBJNHZTAoJ+yECvgb0dtOfQIgM4EuOwCcEVvYFyDut4bu3BIjEJrNQ7MQAXv2Dkr6mck=";

    @Test
    public void verifiesTheSampleSm2SignatureOfACertificateAndRefusesAChangedMessage() {
        assertTrue(CryptoUtil.verifySm2Sign(CERT, "12345678".getBytes(), Base64.decode(SIGN)));
        assertTrue(CertUtil.verifySign(CERT, "12345678".getBytes(), Base64.decode(SIGN)));
        assertFalse(CryptoUtil.verifySm2Sign(CERT, "12345679".getBytes(), Base64.decode(SIGN)));
    }

    @Test
    public void verifiesDerAndRawSignaturesWhoseRorSIsShorterThan32Bytes() throws Exception {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        ECKeyPairGenerator gen = new ECKeyPairGenerator();
        gen.init(new ECKeyGenerationParameters(new ECDomainParameters(x9), new SecureRandom()));
        AsymmetricCipherKeyPair kp = gen.generateKeyPair();
        ECPoint q = ((ECPublicKeyParameters) kp.getPublic()).getQ().normalize();
        ECPoint pub = SM2.generationECPointPublickey(q.getAffineXCoord().toBigInteger().toString(16),
                q.getAffineYCoord().toBigInteger().toString(16));
        SM2Signer signer = new SM2Signer(); // user ID 1234567812345678, as CryptoUtil.cardUid
        for (int i = 0; i < 20000; i++) {
            byte[] msg = ("msg " + i).getBytes();
            signer.init(true, kp.getPrivate());
            signer.update(msg, 0, msg.length);
            byte[] der = signer.generateSignature();
            ASN1Sequence seq = ASN1Sequence.getInstance(der);
            BigInteger r = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue();
            BigInteger s = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue();
            if (r.bitLength() < 248 || s.bitLength() < 248) {
                byte[] raw = new byte[64];
                System.arraycopy(BigIntegers.asUnsignedByteArray(32, r), 0, raw, 0, 32);
                System.arraycopy(BigIntegers.asUnsignedByteArray(32, s), 0, raw, 32, 32);
                assertTrue(CryptoUtil.dataVerifySoftSM2(pub, msg, der));
                assertTrue(CryptoUtil.dataVerifySoftSM2(pub, msg, raw));
                assertFalse(CryptoUtil.dataVerifySoftSM2(pub, "changed".getBytes(), der));
                return;
            }
        }
        fail("no short r or s met");
    }

    @Test
    public void rsaSignaturesOfTheSafeBoxVerifyForTheSignedDataOnly() throws Exception {
        // the local CA signs certificates with SHA1withRSA, the safe box signs data with SHA256withRSA
        ShieldModuleTest shield = new ShieldModuleTest();
        shield.setUp();
        String cert = shield.enrol("zhangsan", "\"userName\":\"张三\",\"cardNum\":\"500101199001011234\"", "123456").getString("signCert");
        String signed = shield.sign("123456", "x").getString("outData");
        assertTrue(CertUtil.verifySign(cert, "x".getBytes(), Base64.decode(signed)));
        assertTrue(CryptoUtil.VerifyP1(cert, "x".getBytes(), signed, "SHA256"));
        // signed over "x" and a zero byte
        assertFalse(CryptoUtil.VerifyP1(cert, "x".getBytes(), shield.sign("123456", "x\\u0000").getString("outData"), "SHA256"));
    }
}
