/*
 * Stand-in for the CA service behind the mobile-shield SDK (a server, not here). Its RSA key and
 * self-signed certificate are made on first use and kept in the app's files (hsof/ca). It checks the
 * signature of each PKCS#10 request, issues SHA1withRSA certificates (the RSA algorithm the program
 * names), and keeps a register of what it issued (serial -> card number, state) for deferral, re-issue
 * and revocation.
 */
package com.renlelio.mshield.hsof.sdk.impl;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

class LocalCa {

    /** The CA's own key store; on a real CA it is the server's, and no user PIN guards it. */
    private static final char[] STORE_PASSWORD = "local-ca".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final File register;
    private final Properties issued = new Properties();
    private final PrivateKey caKey;
    private final X509Certificate caCert;

    LocalCa(File dir, String caFlag) throws Exception {
        File store = new File(dir, "ca.p12");
        register = new File(dir, "issued.properties");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        if (store.exists()) {
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, STORE_PASSWORD);
            }
            try (InputStream in = new FileInputStream(register)) {
                issued.load(in);
            }
        } else {
            dir.mkdirs();
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            X500Name name = new X500Name("CN=" + caFlag + " Local CA");
            X509Certificate cert = certificate(name, pair.getPublic(), name, pair.getPrivate(), new Date(), months(new Date(), 240));
            ks.load(null, null);
            ks.setKeyEntry("ca", pair.getPrivate(), STORE_PASSWORD, new Certificate[]{cert});
            try (OutputStream out = new FileOutputStream(store)) {
                ks.store(out, STORE_PASSWORD);
            }
            save();
        }
        caKey = (PrivateKey) ks.getKey("ca", STORE_PASSWORD);
        caCert = (X509Certificate) ks.getCertificate("ca");
    }

    X509Certificate caCert() {
        return caCert;
    }

    /** Issues a certificate for a PKCS#10 request whose signature holds, valid for the given months. */
    X509Certificate issue(byte[] request, int months) throws Exception {
        JcaPKCS10CertificationRequest csr = new JcaPKCS10CertificationRequest(request);
        if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo()))) {
            throw new SafeBoxWithPinImpl.Refused(SafeBoxWithPinImpl.CA_REFUSED, "证书请求签名无效");
        }
        Date now = new Date();
        return record(certificate(csr.getSubject(), csr.getPublicKey(), now, months(now, months)));
    }

    /** The same subject and key, valid for the given months longer; the old certificate is replaced. */
    X509Certificate defer(X509Certificate cert, int months) throws Exception {
        if (!issued.getProperty(serial(cert.getSerialNumber()), "").endsWith(",valid")) {
            throw new SafeBoxWithPinImpl.Refused(SafeBoxWithPinImpl.CA_REFUSED, "证书不是本CA签发或已作废");
        }
        X509Certificate renewed = certificate(new JcaX509CertificateHolder(cert).getSubject(), cert.getPublicKey(),
                new Date(), months(cert.getNotAfter(), months));
        revoke(cert.getSerialNumber());
        return record(renewed);
    }

    /** The card number of the holder of a valid certificate issued here, or null. */
    String holder(String sn) {
        String entry = issued.getProperty(serial(new BigInteger(sn, 16)), "");
        return entry.endsWith(",valid") ? entry.substring(0, entry.length() - ",valid".length()) : null;
    }

    void revoke(BigInteger serialNumber) throws Exception {
        String entry = issued.getProperty(serial(serialNumber));
        if (entry != null) {
            issued.setProperty(serial(serialNumber), entry.replace(",valid", ",revoked"));
            save();
        }
    }

    private X509Certificate certificate(X500Name subject, PublicKey key, Date from, Date to) throws Exception {
        return certificate(subject, key, new JcaX509CertificateHolder(caCert).getSubject(), caKey, from, to);
    }

    private X509Certificate record(X509Certificate cert) throws Exception {
        X500Name subject = new JcaX509CertificateHolder(cert).getSubject();
        String cardNum = IETFUtils.valueToString(subject.getRDNs(BCStyle.SERIALNUMBER)[0].getFirst().getValue());
        issued.setProperty(serial(cert.getSerialNumber()), cardNum + ",valid");
        save();
        return cert;
    }

    private void save() throws Exception {
        try (OutputStream out = new FileOutputStream(register)) {
            issued.store(out, "certificates issued by the local CA");
        }
    }

    private static String serial(BigInteger serialNumber) {
        return serialNumber.toString(16);
    }

    static Date months(Date from, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(from);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    static X509Certificate certificate(X500Name subject, PublicKey key, X500Name issuer, PrivateKey signer, Date from, Date to)
            throws Exception {
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, new BigInteger(64, RANDOM).add(BigInteger.ONE),
                from, to, subject, key);
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA1withRSA").build(signer)));
    }
}
