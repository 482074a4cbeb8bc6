/*
 * Exercises SignPDF's signing, verification, stamping and page insertion on PDFs built in memory
 * by pdf, with a seal image from png. setUp uses ShieldModuleTest to enrol an account and sign
 * once, so the safe box holds a key and the PIN that the signing paths then use. Files are read
 * and written under the activity's files directory. seal reads back where a signature widget ended
 * up, and the last test makes the safe box refuse the PIN to show that the signature classes fail
 * with GeneralSecurityException.
 */
package org.zaldatec.shield.sdk.sign.seal.sealv3.sign.pdf;

import android.app.Activity;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfAnnotation;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.itextpdf.text.pdf.security.ExternalDigest;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfFormField;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zaldatec.shield.sdk.ShieldModuleTest;
import org.zaldatec.shield.sdk.sign.common.util.ByteUtil;
import org.zaldatec.shield.sdk.sign.common.util.CertUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** SignPDF's public calls on PDFs made here, signed with the safe box's key. */
@RunWith(RobolectricTestRunner.class)
public class SignPDFTest {

    private ShieldModuleTest shield;
    private Activity activity;
    /**
     * The Base64 certificate from the enrolment, handed to each signing overload.
     */
    private String cert;
    private File dir;

    /** An 80x80 red seal with transparency. */
    public static byte[] png() throws Exception {
        // Loaded from the test classpath; input2byte reads the whole stream and try-with-resources
        // closes it.
        try (InputStream in = SignPDFTest.class.getResourceAsStream("/shield/seal.png")) {
            return ByteUtil.input2byte(in);
        }
    }

    /** A PDF of the given pages; with a field name, a signature field at (100,100)-(200,150) on the last page. */
    public static byte[] pdf(int pages, String field) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        // The writer must be attached before open, and it writes pages into out as the document is
        // filled.
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        for (int i = 1; i <= pages; i++) {
            // newPage on the still-empty first page adds nothing, so the document ends with
            // exactly `pages` pages.
            document.newPage();
            document.add(new Paragraph("Page " + i));
        }
        if (field != null) {
            PdfFormField sig = PdfFormField.createSignature(writer);
            sig.setFieldName(field);
            // The field is added while the last page is current, so its widget lands on that page
            // at (100,100)-(200,150).
            sig.setWidget(new Rectangle(100, 100, 200, 150), PdfAnnotation.HIGHLIGHT_INVERT);
            sig.setFlags(PdfAnnotation.FLAGS_PRINT);
            writer.addAnnotation(sig);
        }
        // The bytes in out are complete only after close.
        document.close();
        return out.toByteArray();
    }

    /** The lower left corner of the last signature widget on the page. */
    public static float[] seal(PdfReader reader, int page) {
        // Annotations are scanned in order and each signature-typed one overwrites corner, so the
        // last one wins; a page with none gives null.
        PdfArray annots = reader.getPageN(page).getAsArray(PdfName.ANNOTS);
        float[] corner = null;
        for (int i = 0; annots != null && i < annots.size(); i++) {
            PdfDictionary annot = annots.getAsDict(i);
            if (PdfName.SIG.equals(annot.getAsName(PdfName.FT))) {
                PdfArray rect = annot.getAsArray(PdfName.RECT);
                // RECT starts with the lower-left x and y, which is what the callers compare.
                corner = new float[]{rect.getAsNumber(0).floatValue(), rect.getAsNumber(1).floatValue()};
            }
        }
        return corner;
    }

    private String file(String name, byte[] data) throws Exception {
        File file = new File(dir, name);
        // Written under the activity's files directory, since SignPDF takes paths.
        Files.write(file.toPath(), data);
        return file.getPath();
    }

    @Before
    public void setUp() throws Exception {
        shield = new ShieldModuleTest();
        // setUp is called by hand so the safe box starts fresh; the enrolment and the signature
        // after it leave the key and PIN 246810 in place for the seal.
        shield.setUp();
        cert = shield.enrol("wangwu", "\"userName\":\"王五\",\"cardNum\":\"500101197703034567\"", "246810").getString("signCert");
        shield.sign("246810", "x");
        // A separate activity supplies the context and files directory that SignPDF works with.
        activity = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        dir = activity.getFilesDir();
    }

    @Test
    public void fileOverloadsSignTheFieldOrTheSitesAndVerify() throws Exception {
        String src = file("form.pdf", pdf(2, "Signature1"));
        String des = new File(dir, "a.pdf").getPath();
        // With the form's own field, the file overload signs that field and returns "2"; the
        // widget's lower-left corner ends at (100,95) rather than the field's (100,100).
        assertEquals("2", SignPDF.invoiceSignPDF(src, des, activity, Image.getInstance(png()), cert)[0]);
        assertEquals("2", SignPDF.verifySign(des, activity)[0]);
        assertArrayEquals(new float[]{100, 95}, seal(new PdfReader(des), 2), 0.01f);
        // A field name the form lacks makes the call return "1".
        assertEquals("1", SignPDF.invoiceSignPDF(src, des, activity, Image.getInstance(png()), cert, "Signature2")[0]);

        Site site = new Site();
        site.setPageNum(1);
        site.setX(50);
        site.setY(60);
        // The single-site overload puts the seal on page 1 at (50,60); its widget ends 8 lower, at
        // (50,52).
        assertEquals("2", SignPDF.invoiceSignPDF(src, des, activity, Image.getInstance(png()), cert, site, null)[0]);
        assertEquals("2", SignPDF.verifySign(des, activity)[0]);
        assertArrayEquals(new float[]{50, 52}, seal(new PdfReader(des), 1), 0.01f);

        Site second = new Site();
        second.setPageNum(2);
        second.setX(70);
        second.setY(80);
        // With two sites, the list overload writes one signature field per site.
        assertEquals("2", SignPDF.invoiceSignPDF(src, des, activity, Image.getInstance(png()), cert, Arrays.asList(site, second), null)[0]);
        assertEquals("2", SignPDF.verifySign(des, activity)[0]);
        assertEquals(2, new PdfReader(des).getAcroFields().getSignatureNames().size());
    }

    @Test
    public void verifySignRefusesAChangedOrUnsignedPdf() throws Exception {
        String src = file("form.pdf", pdf(1, "Signature1"));
        String des = new File(dir, "a.pdf").getPath();
        SignPDF.invoiceSignPDF(src, des, activity, Image.getInstance(png()), cert);
        // a byte of the header comment: the file still opens, its signed bytes changed
        try (RandomAccessFile changed = new RandomAccessFile(des, "rw")) {
            changed.seek(10);
            changed.write('X');
        }
        // Both the changed copy and the never-signed source give "1".
        assertEquals("1", SignPDF.verifySign(des, activity)[0]);
        assertEquals("1", SignPDF.verifySign(src, activity)[0]);
    }

    @Test
    public void addImageToPDFStampsTheFieldsPage() throws Exception {
        String src = file("form.pdf", pdf(2, "Seal1"));
        String des = new File(dir, "a.pdf").getPath();
        // The image is drawn on the field's page and in its rectangle, and the output path is
        // returned.
        assertEquals(des, SignPDF.addImageToPDF(activity, src, Image.getInstance(png()), des, "Seal1", "Seal text"));
        PdfReader reader = new PdfReader(des);
        // The cm operator scales the image to the field's 100 by 50 and places it at (100,100).
        assertTrue(new String(reader.getPageContent(2), "ISO-8859-1").contains("100 0 0 50 100 100 cm"));
        // the text under the seal, in the font the app ships in its assets
        assertTrue(new String(reader.getPageContent(2), "ISO-8859-1").contains(" Tf"));
        // Page 1 has no XObject resources, so nothing was stamped there.
        assertEquals(null, reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT));
        // With a field the form lacks, the source path comes back instead of des.
        assertEquals(src, SignPDF.addImageToPDF(activity, src, Image.getInstance(png()), des, "Seal2", null));
    }

    @Test
    public void insertPageToPDFAddsAStampedPageAtTheNumber() throws Exception {
        String src = file("plain.pdf", pdf(2, null));
        String des = new File(dir, "a.pdf").getPath();
        // The new page goes in as page 2, with the image at (30,40).
        assertEquals(des, SignPDF.insertPageToPDF(src, Image.getInstance(png()), des, 2, 30, 40));
        PdfReader reader = new PdfReader(des);
        assertEquals(3, reader.getNumberOfPages());
        // The inserted page draws the image 340 wide and high at (30,40).
        assertTrue(new String(reader.getPageContent(2), "ISO-8859-1").contains("340 0 0 340 30 40 cm"));
    }

    @Test
    public void aRefusedPinFailsTheSignatureAndBothContainersWithAnError() throws Exception {
        // This wrong PIN becomes the one the seal signs with.
        shield.sign("000000", "x"); // the seal now signs with this wrong PIN
        MyCyExternalSignature pks = new MyCyExternalSignature("RSA", activity);
        // MyCyExternalSignature.sign turns the refused PIN into a GeneralSecurityException.
        assertThrows(GeneralSecurityException.class, () -> pks.sign(new byte[1]));
        Certificate[] chain = {CertUtil.getX509CertByCertB64(cert)};
        // with a digest the RSA path, without one the SM2 path
        for (ExternalDigest digest : new ExternalDigest[]{new BouncyCastleDigest(), null}) {
            // Each container wraps the failing signature, so its sign must fail the same way on
            // either path.
            MyExternalSignatureContainer container = new MyExternalSignatureContainer(new PdfDictionary(), digest, pks,
                    chain, null, null, null, Calendar.getInstance(), MakeSignature.CryptoStandard.CMS);
            assertThrows(GeneralSecurityException.class, () -> container.sign(new ByteArrayInputStream(new byte[1])));
        }
    }
}
