/*
 * Extends iText's PdfPKCS7 with overloads of getAuthenticatedAttributeBytes and getEncodedPKCS7
 * that also take a Calendar. Each overload stores the Calendar with setSignDate and then calls the
 * inherited method of the same name. The date stays set on the object, so later calls still see
 * it.
 */
package org.zaldatec.shield.sdk.sign.seal.sealv3.sign.pdf;

import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.security.ExternalDigest;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.PdfPKCS7;
import com.itextpdf.text.pdf.security.TSAClient;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.Collection;

/**
 * iText 的 PdfPKCS7，加上带签名时间的签名属性与 PKCS7 编码：签名时间记为签章时间
 */
public class MyPdfPKCS7 extends PdfPKCS7 {

    /**
     * For signing: key, chain, hash algorithm, provider and digest go straight to iText, which
     * throws for an unknown algorithm or provider or an unusable key.
     */
    public MyPdfPKCS7(PrivateKey privKey, Certificate[] certChain, String hashAlgorithm, String provider,
                      ExternalDigest interfaceDigest, boolean hasRSAdata)
            throws InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException {
        super(privKey, certChain, hashAlgorithm, provider, interfaceDigest, hasRSAdata);
    }

    /**
     * For reading an existing signature from its contents and certificate bytes.
     */
    public MyPdfPKCS7(byte[] contentsKey, byte[] certsKey, String provider) {
        super(contentsKey, certsKey, provider);
    }

    /**
     * For reading an existing signature whose format is given by the filter subtype.
     */
    public MyPdfPKCS7(byte[] contentsKey, PdfName filterSubtype, String provider) {
        super(contentsKey, filterSubtype, provider);
    }

    public byte[] getAuthenticatedAttributeBytes(byte[] secondDigest, Calendar signingTime, byte[] ocsp,
                                                 Collection<byte[]> crlBytes, MakeSignature.CryptoStandard sigtype) {
        // The date is set before the attribute bytes are built, and it remains set on this object
        // afterwards.
        setSignDate(signingTime);
        return getAuthenticatedAttributeBytes(secondDigest, ocsp, crlBytes, sigtype);
    }

    public byte[] getEncodedPKCS7(byte[] secondDigest, Calendar signingTime, TSAClient tsaClient, byte[] ocsp,
                                  Collection<byte[]> crlBytes, MakeSignature.CryptoStandard sigtype) {
        // Sets the date again before encoding, so a Calendar passed here replaces one given to the
        // attribute call.
        setSignDate(signingTime);
        return getEncodedPKCS7(secondDigest, tsaClient, ocsp, crlBytes, sigtype);
    }
}
