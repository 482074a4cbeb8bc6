/*
 * Stand-in for the mobile-shield SDK's safe box (the SDK and its CA service are not served). It does
 * the work with the JCA and BouncyCastle: RSA keys and PKCS#10 requests, certificates issued by
 * LocalCa, and each account's key store (PKCS#12 under the PIN) in the app's files, hsof/users/<account>.
 * Result codes: 0 success, 8001 a required value missing or wrong, 8002 not initialised, 8003 account
 * already initialised, 8004 wrong PIN, 8005 PIN locked after 5 wrong ones, 8006 no certificate,
 * 8007 signature or certificate does not verify, 8008 refused by the CA, 8009 any other failure.
 */
package com.renlelio.mshield.hsof.sdk.impl;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.renlelio.mshield.hsof.entity.CCITResultVo;
import com.renlelio.mshield.hsof.entity.UserInfo;
import com.renlelio.mshield.hsof.interfaces.EncKeyInfo;
import com.renlelio.mshield.hsof.sdk.SafeBoxWithPin;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SafeBoxWithPinImpl implements SafeBoxWithPin {

    public static final int OK = 0;
    public static final int PARAM_ERROR = 8001;
    public static final int NOT_INITIALIZED = 8002;
    public static final int INITIALIZED = 8003;
    public static final int PIN_ERROR = 8004;
    public static final int PIN_LOCKED = 8005;
    public static final int NO_CERT = 8006;
    public static final int VERIFY_FAILED = 8007;
    public static final int CA_REFUSED = 8008;
    public static final int FAILED = 8009;

    private static final int MAX_TRIES = 5;
    private static final int VALID_MONTHS = 12;
    private static final String RSA_CIPHER = "RSA/ECB/PKCS1Padding";

    /** A refusal with its result code. */
    static class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private interface Job {
        CCITResultVo run() throws Exception;
    }

    private final Context context;
    private File box;
    private LocalCa ca;
    private String caFlag = "LOCAL";

    public SafeBoxWithPinImpl(Context context) {
        this.context = context;
    }

    @Override
    public CCITResultVo HSOF_Initialize(String userId, String appId, String certId, boolean isV2) {
        return run(() -> {
            need("account", userId);
            File dir = new File(root(), "users/" + userId);
            boolean known = dir.isDirectory();
            if (!known && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            box = dir;
            return known ? new CCITResultVo(INITIALIZED, "账户已初始化") : ok();
        });
    }

    @Override
    public CCITResultVo HSOF_ApplyCert(UserInfo userInfo, String pin, String algorithm, String caFlag, int keyLen, boolean isSaveCert) {
        return run(() -> {
            File box = box();
            need("userName", userInfo.getUserName(), "cardNum", userInfo.getCardNum(), "pin", pin);
            KeyPair pair = keyPair(algorithm, keyLen);
            X509Certificate cert = ca(caFlag).issue(request(subject(userInfo), pair), VALID_MONTHS);
            if (isSaveCert) {
                saveSign(pair.getPrivate(), cert, pin);
            } else {
                // kept as after HSOF_GenCSR, for HSOF_SaveCert
                savePending(pair, subject(userInfo), pin);
            }
            return ok().setSignCert(b64(cert));
        });
    }

    @Override
    public CCITResultVo HSOF_UpdateCert(String pin, String algorithm, int keyLen, String caFlag) {
        return run(() -> {
            X509Certificate old = storedCert();
            need("pin", pin);
            KeyPair pair = keyPair(algorithm, keyLen);
            X509Certificate cert = ca(caFlag).issue(request(new JcaX509CertificateHolder(old).getSubject(), pair), VALID_MONTHS);
            ca.revoke(old.getSerialNumber());
            // the new key is kept under the given PIN
            saveSign(pair.getPrivate(), cert, pin);
            return ok().setSignCert(b64(cert));
        });
    }

    @Override
    public CCITResultVo HSOF_DeferCert(String pin, String caFlag, int months) {
        return run(() -> {
            PrivateKey key = signKey(pin);
            if (months <= 0) {
                throw new Refused(PARAM_ERROR, "延期月数有误");
            }
            X509Certificate cert = ca(caFlag).defer(storedCert(), months);
            saveSign(key, cert, pin);
            return ok().setSignCert(b64(cert));
        });
    }

    @Override
    public CCITResultVo HSOF_ReissueCert(UserInfo userInfo, String pin, String algorithm, String caFlag, int keyLen,
                                         String signCertSn, String encCertSn) {
        return run(() -> {
            box();
            need("userName", userInfo.getUserName(), "cardNum", userInfo.getCardNum(), "pin", pin, "sn", signCertSn);
            String holder;
            try {
                holder = ca(caFlag).holder(signCertSn);
            } catch (NumberFormatException e) {
                holder = null;
            }
            if (!userInfo.getCardNum().equals(holder)) {
                throw new Refused(CA_REFUSED, "证书" + signCertSn + "不存在、已作废或不属于该用户");
            }
            KeyPair pair = keyPair(algorithm, keyLen);
            X509Certificate cert = ca.issue(request(subject(userInfo), pair), VALID_MONTHS);
            ca.revoke(new BigInteger(signCertSn, 16));
            saveSign(pair.getPrivate(), cert, pin);
            return ok().setSignCert(b64(cert));
        });
    }

    @Override
    public CCITResultVo HSOF_GenCSR(UserInfo userInfo, String pin, String algorithm, int keyLen) {
        return run(() -> {
            box();
            need("userName", userInfo.getUserName(), "cardNum", userInfo.getCardNum(), "pin", pin);
            KeyPair pair = keyPair(algorithm, keyLen);
            savePending(pair, subject(userInfo), pin);
            return ok().setOutData(b64(request(subject(userInfo), pair)));
        });
    }

    @Override
    public CCITResultVo HSOF_SaveCert(String signCert, String encCert, String pin, EncKeyInfo encKeyInfo, String symAlg,
                                      String algorithm, int certType) {
        // This CA issues no encryption certificates: encCert and encKeyInfo stay empty.
        return run(() -> {
            File pending = new File(box(), "pending.p12");
            need("signCert", signCert, "pin", pin);
            if (!pending.exists()) {
                throw new Refused(NO_CERT, "没有待保存证书的密钥");
            }
            KeyStore store = unlock(pending, pin);
            X509Certificate cert = x509(signCert);
            if (!cert.getPublicKey().equals(store.getCertificate("sign").getPublicKey())) {
                throw new Refused(PARAM_ERROR, "证书与密钥不匹配");
            }
            saveSign((PrivateKey) store.getKey("sign", pin.toCharArray()), cert, pin);
            pending.delete();
            return ok().setSignCert(signCert);
        });
    }

    @Override
    public CCITResultVo HSOF_ExportUserCert(int certType) {
        return run(() -> ok().setSignCert(b64(storedCert())));
    }

    @Override
    public CCITResultVo HSOF_GetCertItemInfo() {
        return run(() -> {
            X509Certificate cert = storedCert();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            JSONObject items = new JSONObject(true);
            items.put("sn", cert.getSerialNumber().toString(16));
            items.put("subject", new JcaX509CertificateHolder(cert).getSubject().toString());
            items.put("issuer", new JcaX509CertificateHolder(cert).getIssuer().toString());
            items.put("notBefore", format.format(cert.getNotBefore()));
            items.put("notAfter", format.format(cert.getNotAfter()));
            items.put("sigAlg", cert.getSigAlgName());
            return ok().setOutData(items.toJSONString()).setSignCert(b64(cert));
        });
    }

    @Override
    public CCITResultVo HSOF_Signature(byte[] data, String pin, String signAlg) {
        return run(() -> {
            PrivateKey key = signKey(pin);
            need("data", data);
            Signature signature = Signature.getInstance(signAlg.replace("_", "with"));
            signature.initSign(key);
            signature.update(data);
            return ok().setOutData(b64(signature.sign())).setSignCert(b64(storedCert()));
        });
    }

    @Override
    public CCITResultVo HSOF_VerSignature(byte[] data, String signAlg, String signData, String cert) {
        return run(() -> {
            need("data", data, "signature", signData);
            // without a certificate, the one in the safe box
            X509Certificate signer = TextUtils.isEmpty(cert) ? storedCert() : x509(cert);
            try {
                signer.verify(ca(caFlag).caCert().getPublicKey());
                signer.checkValidity();
            } catch (GeneralSecurityException e) {
                throw new Refused(VERIFY_FAILED, "证书无效：" + e.getMessage());
            }
            Signature signature = Signature.getInstance(signAlg.replace("_", "with"));
            signature.initVerify(signer.getPublicKey());
            signature.update(data);
            if (!signature.verify(Base64.decode(signData))) {
                throw new Refused(VERIFY_FAILED, "验签失败");
            }
            return ok().setOutData("true");
        });
    }

    @Override
    public CCITResultVo HSOF_Encrypt(String symAlg, byte[] data, byte[] key) {
        return run(() -> ok().setOutData(b64(crypt(symAlg, Cipher.ENCRYPT_MODE, new SecretKeySpec(key, symAlg), data))));
    }

    @Override
    public CCITResultVo HSOF_Decrypt(String symAlg, String encData, byte[] key) {
        return run(() -> ok().setOutData(new String(crypt(symAlg, Cipher.DECRYPT_MODE, new SecretKeySpec(key, symAlg),
                Base64.decode(encData)), StandardCharsets.UTF_8)));
    }

    @Override
    public CCITResultVo HSOF_AsymEncrypt(byte[] data, String algorithm) {
        return run(() -> ok().setOutData(b64(crypt(RSA_CIPHER, Cipher.ENCRYPT_MODE, storedCert().getPublicKey(), data))));
    }

    @Override
    public CCITResultVo HSOF_AsymEncrypt(byte[] data, String algorithm, String cert) {
        return run(() -> ok().setOutData(b64(crypt(RSA_CIPHER, Cipher.ENCRYPT_MODE, x509(cert).getPublicKey(), data))));
    }

    @Override
    public CCITResultVo HSOF_AsymDecrypt(String encData, String algorithm, String pin) {
        return run(() -> ok().setOutData(new String(crypt(RSA_CIPHER, Cipher.DECRYPT_MODE, signKey(pin),
                Base64.decode(encData)), StandardCharsets.UTF_8)));
    }

    @Override
    public CCITResultVo HSOF_ModifyPin(String oldPin, String newPin) {
        return run(() -> {
            need("oldPin", oldPin, "newPin", newPin);
            KeyStore store = unlock(signStore(), oldPin);
            saveSign((PrivateKey) store.getKey("sign", oldPin.toCharArray()), storedCert(), newPin);
            return ok();
        });
    }

    @Override
    public CCITResultVo HSOF_UnLockPin() {
        return run(() -> {
            setTries(0);
            return ok();
        });
    }

    @Override
    public CCITResultVo HSOF_DeleteFile(boolean deleteAll, String appId) {
        return run(() -> {
            delete(deleteAll ? new File(root(), "users") : box());
            box = null;
            return ok();
        });
    }

    private CCITResultVo run(Job job) {
        try {
            return job.run();
        } catch (Refused e) {
            return new CCITResultVo(e.code, e.getMessage());
        } catch (Exception e) {
            return new CCITResultVo(FAILED, e.toString());
        }
    }

    private static CCITResultVo ok() {
        return new CCITResultVo(OK, "成功");
    }

    /** Pairs of name and value; each value must be given. */
    private static void need(Object... namesAndValues) throws Refused {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] == null || "".equals(namesAndValues[i + 1])) {
                throw new Refused(PARAM_ERROR, "缺少参数：" + namesAndValues[i]);
            }
        }
    }

    private File root() {
        return new File(context.getFilesDir(), "hsof");
    }

    private File box() throws Refused {
        if (box == null) {
            throw new Refused(NOT_INITIALIZED, "安全控件未初始化");
        }
        box.mkdirs();
        return box;
    }

    private LocalCa ca(String caFlag) throws Exception {
        if (ca == null) {
            this.caFlag = caFlag;
            ca = new LocalCa(new File(root(), "ca"), caFlag);
        }
        return ca;
    }

    private static KeyPair keyPair(String algorithm, int keyLen) throws Exception {
        if (!"RSA".equals(algorithm)) {
            throw new Refused(PARAM_ERROR, "不支持的算法：" + algorithm);
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
        generator.initialize(keyLen);
        return generator.generateKeyPair();
    }

    private static X500Name subject(UserInfo userInfo) {
        X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE)
                .addRDN(BCStyle.CN, userInfo.getUserName())
                .addRDN(BCStyle.SERIALNUMBER, userInfo.getCardNum());
        if (!TextUtils.isEmpty(userInfo.getPhoneNum())) {
            builder.addRDN(BCStyle.TELEPHONE_NUMBER, userInfo.getPhoneNum());
        }
        return builder.build();
    }

    private static byte[] request(X500Name subject, KeyPair pair) throws Exception {
        return new JcaPKCS10CertificationRequestBuilder(subject, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded();
    }

    private File signStore() throws Refused {
        File store = new File(box(), "sign.p12");
        if (!store.exists()) {
            throw new Refused(NO_CERT, "证书不存在");
        }
        return store;
    }

    private X509Certificate storedCert() throws Exception {
        signStore();
        return x509(Files.readAllBytes(new File(box, "sign.cer").toPath()));
    }

    private PrivateKey signKey(String pin) throws Exception {
        need("pin", pin);
        return (PrivateKey) unlock(signStore(), pin).getKey("sign", pin.toCharArray());
    }

    /** Opens a key store under the PIN, counting wrong PINs up to the lock. */
    private KeyStore unlock(File file, String pin) throws Exception {
        int tries = tries();
        if (tries >= MAX_TRIES) {
            throw new Refused(PIN_LOCKED, "PIN码已锁定");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, pin.toCharArray());
        } catch (IOException e) {
            setTries(tries + 1);
            throw new Refused(PIN_ERROR, "PIN码错误，还可尝试" + (MAX_TRIES - tries - 1) + "次");
        }
        setTries(0);
        return store;
    }

    private void saveSign(PrivateKey key, X509Certificate cert, String pin) throws Exception {
        save(new File(box(), "sign.p12"), key, new Certificate[]{cert, ca(caFlag).caCert()}, pin);
        Files.write(new File(box, "sign.cer").toPath(), cert.getEncoded());
        setTries(0);
    }

    /** A key waiting for its certificate, kept with a certificate it signs itself. */
    private void savePending(KeyPair pair, X500Name subject, String pin) throws Exception {
        Date now = new Date();
        X509Certificate self = LocalCa.certificate(subject, pair.getPublic(), subject, pair.getPrivate(), now, LocalCa.months(now, 1));
        save(new File(box(), "pending.p12"), pair.getPrivate(), new Certificate[]{self}, pin);
    }

    private static void save(File file, PrivateKey key, Certificate[] chain, String pin) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("sign", key, pin.toCharArray(), chain);
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, pin.toCharArray());
        }
    }

    private int tries() throws Exception {
        File file = new File(box(), "tries");
        return file.exists() ? Integer.parseInt(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : 0;
    }

    private void setTries(int tries) throws Exception {
        Files.write(new File(box(), "tries").toPath(), String.valueOf(tries).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] crypt(String transformation, int mode, Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }

    private static X509Certificate x509(String b64) throws Exception {
        return x509(Base64.decode(b64));
    }

    private static X509Certificate x509(byte[] der) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    private static String b64(byte[] data) {
        return Base64.toBase64String(data);
    }

    private static String b64(X509Certificate cert) throws Exception {
        return b64(cert.getEncoded());
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
