/*
 * An iText ExternalSignatureContainer that builds a detached PKCS#7 signature over the PDF's
 * signed byte ranges. sign picks the RSA or SM2 path and closes the input stream whatever happens.
 * Both paths collect CRL bytes and an optional OCSP response, hash the data, and have
 * externalSignature sign the authenticated attributes. The result is then put back into MyPdfPKCS7
 * and the encoded container is returned. modifySigningDictionary lets the caller's own entries
 * into the signature dictionary.
 */
package org.zaldatec.shield.sdk.sign.seal.sealv3.sign.pdf;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.security.CrlClient;
import com.itextpdf.text.pdf.security.DigestAlgorithms;
import com.itextpdf.text.pdf.security.ExternalDigest;
import com.itextpdf.text.pdf.security.ExternalSignature;
import com.itextpdf.text.pdf.security.ExternalSignatureContainer;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.OcspClient;
import com.itextpdf.text.pdf.security.TSAClient;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collection;

import org.zaldatec.shield.sdk.sign.common.util.ByteUtil;
import org.zaldatec.shield.sdk.sign.common.util.CryptoUtil;

public class MyExternalSignatureContainer implements ExternalSignatureContainer {

    private PdfDictionary sigDic;
    private ExternalDigest externalDigest;
    private ExternalSignature externalSignature;
    private Certificate[] chain;
    private OcspClient ocspClient;
    private TSAClient tsaClient;
    private Collection<CrlClient> crlList;
    private Calendar cal;
    private MakeSignature.CryptoStandard sigtype;

    public MyExternalSignatureContainer(PdfDictionary sigDic,
                                        ExternalDigest externalDigest,
                                        ExternalSignature externalSignature,
                                        Certificate[] chain,
                                        Collection<CrlClient> crlList,
                                        OcspClient ocspClient,
                                        TSAClient tsaClient,
                                        Calendar cal,
                                        MakeSignature.CryptoStandard sigtype) {

        this.sigDic = sigDic;
        this.externalDigest = externalDigest;
        this.externalSignature = externalSignature;
        this.chain = chain;
        this.crlList = crlList;
        this.ocspClient = ocspClient;
        this.tsaClient = tsaClient;
        this.cal = cal;
        this.sigtype = sigtype;
    }

    @Override
    public  byte[] sign(InputStream data) throws GeneralSecurityException {

        byte[] signature = null;
        try {
            // A non-null ExternalDigest selects the RSA path, which hashes with it; without one,
            // the SM2 path computes SM3 itself.
            if (externalDigest != null){
                signature = signRSA(data);
            } else {
                signature = signSM2(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                data.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return signature;
    }


    private byte[] signRSA(InputStream data) throws GeneralSecurityException {
        Collection<byte[]> crlBytes = null;
        // Walks the chain from the signer's certificate upward and stops at the first certificate
        // for which processCrl returns bytes; if none does, crlBytes stays null.
        for (int i = 0; i < chain.length && crlBytes == null; i++){
            crlBytes = MakeSignature.processCrl(chain[i], crlList);
        }

        MyPdfPKCS7 sgn = new MyPdfPKCS7(
                null,
                chain,
                externalSignature.getHashAlgorithm(),
                null,
                externalDigest,
                false
        );

        try {
            // The stream is digested with the hash algorithm named by externalSignature, so the
            // digest and the signed attributes use the same algorithm.
            byte[] hash = DigestAlgorithms.digest(data, externalDigest.getMessageDigest(externalSignature.getHashAlgorithm()));
            byte[] ocsp = null;
            // OCSP needs both the signer's certificate and its issuer, so a chain of one
            // certificate or a null client leaves ocsp null.
            if (chain.length >= 2 && ocspClient != null){
                ocsp = ocspClient.getEncoded((X509Certificate) chain[0], (X509Certificate) chain[1], null);
            }

            //数字签名
            byte[] sh = sgn.getAuthenticatedAttributeBytes(hash, cal, ocsp, crlBytes, sigtype);
            // The signed bytes are the DER authenticated attributes, which embed the hash, time,
            // OCSP and CRL data, not the raw document hash.
            byte[] extSignature = externalSignature.sign(sh);
            sgn.setExternalDigest(extSignature, null, externalSignature.getEncryptionAlgorithm());

            // The same hash, time, OCSP and CRL values must be passed again, because the encoded
            // attributes have to match the bytes just signed.
            return sgn.getEncodedPKCS7(hash, cal, tsaClient, ocsp, crlBytes, sigtype);
        } catch (Exception e) {
            e.printStackTrace();
            throw new GeneralSecurityException(e);
        }
    }

    private byte[] signSM2(InputStream data) throws GeneralSecurityException {
        Collection<byte[]> crlBytes = null;
        for (int i = 0; i < chain.length && crlBytes == null; i++){
            crlBytes = MakeSignature.processCrl(chain[i], crlList);
        }

        MyPdfPKCS7 sgn = new MyPdfPKCS7(
                null,
                chain,
                externalSignature.getHashAlgorithm(),
                null,
                externalDigest,
                false
        );

        try {
            // The whole stream is read into memory and hashed with SM3 in one pass.
            byte[] hash = CryptoUtil.getHashSM3(ByteUtil.input2byte(data));
            byte[] ocsp = null;
            if (chain.length >= 2 && ocspClient != null){
                ocsp = ocspClient.getEncoded((X509Certificate) chain[0], (X509Certificate) chain[1], null);
            }

            //数字签名
            byte[] sh = sgn.getAuthenticatedAttributeBytes(hash, cal, ocsp, crlBytes, sigtype);
            byte[] extSignature = externalSignature.sign(sh);
            sgn.setExternalDigest(extSignature, null, externalSignature.getEncryptionAlgorithm());

            return sgn.getEncodedPKCS7(hash, cal, tsaClient, ocsp, crlBytes, sigtype);
        } catch (Exception e) {
            e.printStackTrace();
            throw new GeneralSecurityException(e);
        }
    }

    @Override
    public void modifySigningDictionary(PdfDictionary signDic) {
        // Copies every entry of the caller's dictionary into the signature dictionary iText
        // writes, replacing any entry with the same key.
        signDic.putAll(sigDic);
    }
}
