/*
 * Checks the signature in a PDF signature dictionary and builds a MyPdfPKCS7 from it.
 * verifySignature picks the constructor from the SubFilter, feeds in the signed bytes through
 * updateByteRange, then copies the signing time, name, reason and location into the object. Any
 * failure is wrapped in ExceptionConverter, so callers see an unchecked exception rather than a
 * checked one.
 */
package org.zaldatec.shield.sdk.sign.seal.sealv3.sign.pdf;

import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.io.RASInputStream;
import com.itextpdf.text.io.RandomAccessSourceFactory;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDate;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;

import java.io.IOException;

public class MyAcroFields {

    public static MyPdfPKCS7 verifySignature(PdfDictionary sigDictionary, PdfReader reader) {
        return verifySignature(sigDictionary, null, reader);
    }

    public static MyPdfPKCS7 verifySignature(PdfDictionary dictionary, String provider, PdfReader reader) {
        if (dictionary == null)
            return null;
        try {
            PdfName sub = dictionary.getAsName(PdfName.SUBFILTER);
            PdfString contents = dictionary.getAsString(PdfName.CONTENTS);
            MyPdfPKCS7 tmpPk;

            // For the adbe.x509.rsa_sha1 SubFilter the certificate is kept apart from Contents,
            // either as a single /Cert string or as the first entry of a /Cert array. Every other
            // SubFilter passes the name on and the certificate is read from the PKCS#7 data
            // itself.
            if (sub.equals(PdfName.ADBE_X509_RSA_SHA1)) {
                PdfString cert = dictionary.getAsString(PdfName.CERT);
                if (cert == null)
                    cert = dictionary.getAsArray(PdfName.CERT).getAsString(0);

                tmpPk = new MyPdfPKCS7(contents.getOriginalBytes(), cert.getBytes(), provider);
            }
            else {
                tmpPk = new MyPdfPKCS7(contents.getOriginalBytes(), sub, provider);
            }

            // The digest must be fed before the object is returned, since the signed bytes are
            // read from the file and not from the dictionary.
            updateByteRange(tmpPk, dictionary, reader);

            PdfString str = dictionary.getAsString(PdfName.M);
            if (str != null) {
                tmpPk.setSignDate(PdfDate.decode(str.toString()));
            }
            PdfObject obj = PdfReader.getPdfObject(dictionary.get(PdfName.NAME));
            if (obj != null) {
                if (obj.isString())
                    tmpPk.setSignName(((PdfString)obj).toUnicodeString());
                else if (obj.isName())
                    tmpPk.setSignName(PdfName.decodeName(obj.toString()));
            }
            str = dictionary.getAsString(PdfName.REASON);
            if (str != null)
                tmpPk.setReason(str.toUnicodeString());
            str = dictionary.getAsString(PdfName.LOCATION);
            if (str != null)
                tmpPk.setLocation(str.toUnicodeString());
            return tmpPk;
        } catch (Exception e) {
            throw new ExceptionConverter(e);
        }
    }

    private static void updateByteRange(MyPdfPKCS7 pkcs7, PdfDictionary dictionary, PdfReader reader) {
        PdfArray byteRange = dictionary.getAsArray(PdfName.BYTERANGE);
        RandomAccessFileOrArray safeFile = reader.getSafeFile();
        RASInputStream rasInputStream = null;
        try {
            // ByteRange holds offset and length pairs, so [0 100 300 50] reads bytes 0 to 99 and
            // then 300 to 349 as one stream, skipping the hole that holds the Contents value.
            rasInputStream = new RASInputStream(new RandomAccessSourceFactory().createRanged(safeFile.createSourceView(), byteRange.asLongArray()));
            byte buf[] = new byte[8192];
            int bytesRead;
            // Reading stops when read returns -1 at the end of the last range; each chunk goes
            // into the PKCS#7 digest in file order.
            while ((bytesRead = rasInputStream.read(buf, 0, buf.length)) > 0) {
                pkcs7.update(buf, 0, bytesRead);
            }
        } catch (Exception e) {
            throw new ExceptionConverter(e);
        }
        finally {
            if (rasInputStream != null) {
                try { rasInputStream.close(); } catch (IOException e) { throw new ExceptionConverter(e); }
            }
        }
    }
}
