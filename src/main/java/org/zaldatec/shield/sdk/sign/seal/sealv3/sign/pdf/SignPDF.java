/*
 * Stamps seal images onto PDFs, signs PDFs and verifies their signatures, using iText 5 and Bouncy
 * Castle on Android. The stamping helpers copy a source file to a new file with a seal image drawn
 * in multiply blend mode, either over an existing form field or on a newly inserted page. Each
 * signing overload opens the source in append mode, builds a signature appearance from a Base64
 * certificate and a seal image, and passes hashing and signing to MyCyExternalSignature through
 * MakeSignature.signDetached as a detached CMS signature. The multi-site overloads add extra
 * widgets that share the one signature's appearance. Results come back as two-element arrays whose
 * first entry is "1" for failure and "2" for success.
 */
package org.zaldatec.shield.sdk.sign.seal.sealv3.sign.pdf;

import android.content.Context;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.error_messages.MessageLocalization;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfAnnotation;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfFormField;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.itextpdf.text.pdf.security.MakeSignature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.zaldatec.shield.sdk.sign.common.util.CSPKUtil;
import org.zaldatec.shield.sdk.sign.common.util.CertUtil;
import org.zaldatec.shield.sdk.sign.common.util.PublicUtility;

/**
 * Holds only static methods and keeps no state between calls, except the security provider
 * registered when the class loads.
 */
public class SignPDF {

    // 静态块，添加依赖BC库
    static {
        // Registers Bouncy Castle at position 1 so it is preferred for digests and certificate
        // parsing during signing and verification; if it is already installed, insertProviderAt
        // does nothing and returns -1.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }


    /**
     * Returns the path of writer_file on success, but returns reader_file when any exception
     * occurs inside the try, so callers can tell the outcome by comparing the returned path with
     * the input. SigName must name an existing form field, and the seal is drawn over that field's
     * first widget.
     */
    public static String addImageToPDF(Context context, String reader_file, Image stampImg, String writer_file,
                                       String SigName, String wordImgText) throws Exception {
        PdfReader pdfReader = null;
        PdfStamper pdfStamper = null;
        File writerFile = new File(writer_file);
        try {
            pdfReader = new PdfReader(reader_file);
            pdfStamper = new PdfStamper(pdfReader, new FileOutputStream(writerFile));
            AcroFields form = pdfStamper.getAcroFields();
            // A missing field throws here, and the catch below turns that into the reader_file
            // return value.
            AcroFields.Item fieldItem = form.getFieldItem(SigName);
            if (fieldItem == null) {
                throw new IllegalArgumentException(
                        MessageLocalization.getComposedMessage("the.field.1.does.not.exist", SigName));
            }
            // RECT holds the lower-left and upper-right corners of the field's first widget in PDF
            // user space, read as llx, lly, urx, ury.
            PdfArray list = fieldItem.getMerged(0).getAsArray(PdfName.RECT);
            Rectangle pageRect = new Rectangle(list.getAsNumber(0).floatValue(), list.getAsNumber(1).floatValue(),
                    list.getAsNumber(2).floatValue(), list.getAsNumber(3).floatValue());
            int num = fieldItem.getPage(0).intValue();
            stampImg.setAlignment(Image.MIDDLE);
            // Stretches the image to exactly the field rectangle, so the aspect ratio can change;
            // for example, a 100×40 field forces any image to 100×40.
            stampImg.scaleAbsolute(pageRect);
            stampImg.setAbsolutePosition(pageRect.getLeft(), pageRect.getBottom());
            // Draws onto the layer above the existing page content of the page that holds the
            // field widget.
            PdfContentByte content = pdfStamper.getOverContent(num);
            PdfGState gs = new PdfGState();
            // With multiply blending, white parts of the seal let the text underneath show
            // through, as an ink stamp would.
            gs.setBlendMode(PdfGState.BM_MULTIPLY);//盖章混合模式
            content.setGState(gs);
            content.addImage(stampImg);
            // 图片下方写上文字
            if (wordImgText != null) {
                PdfGState gs2 = new PdfGState();
                // Switches back to normal blending so the caption is drawn opaque and is not
                // multiplied with the seal.
                gs2.setBlendMode(PdfGState.BM_NORMAL);//文字混合模式
                content.setGState(gs2);
                String path = context.getFilesDir().getAbsolutePath() + File.separator + "simfang.ttf";
                File file = new File(path);
                // Copies the bundled font out of the app assets once. Later calls reuse the file
                // already in the app's files directory.
                if (!file.exists()) {
                    writeFileData(context, "simfang.ttf");
                }
                String fontPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "simfang.ttf";
                content.beginText();
                // Identity-H encoding allows CJK text; false means the font is not embedded in the
                // PDF.
                BaseFont baseFont = BaseFont.createFont(fontPath, BaseFont.IDENTITY_H, false);
                content.setColorFill(BaseColor.BLACK);
                content.setFontAndSize(baseFont, 12f); // 设置字体和大小
                content.setTextMatrix(30, 30); // 设置文本的x,y坐标
                // 图片下方写上文字
                content.showTextAligned(Element.ALIGN_LEFT, wordImgText, pageRect.getLeft(), pageRect.getBottom() - 12, 0);
                content.endText();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return reader_file;
        } finally {
            // Closing the stamper writes writer_file. The stamper is closed before the reader
            // because it still reads pages from it.
            if (pdfStamper != null) {
                pdfStamper.close();
            }
            if (pdfReader != null) {
                pdfReader.close();
            }
        }
        return writerFile.getPath();
    }


    /**
     * Uses a default box of 450×340 points for the image.
     */
    public static String insertPageToPDF(String reader_file, Image stampImg, String writer_file,
                                         int num, float x, float y) throws Exception {
        return insertPageToPDF(reader_file, stampImg, writer_file, num, x, y, 450f, 340f);
    }

    /**
     * Inserts a new page at position num and draws the image on it at (x, y), keeping the image's
     * aspect ratio. Like addImageToPDF, it returns writer_file's path on success and reader_file's
     * path if an exception occurs.
     */
    public static String insertPageToPDF(String reader_file, Image stampImg, String writer_file,
                                         int num, float x, float y, float width, float high) throws Exception {
        PdfReader pdfReader = null;
        PdfStamper pdfStamper = null;
        File writerFile = new File(writer_file);
        try {
            pdfReader = new PdfReader(reader_file);
            pdfStamper = new PdfStamper(pdfReader, new FileOutputStream(writerFile));
            // insertPage
            pdfStamper.insertPage(num, pdfReader.getPageSize(1));

            // Keeps the aspect ratio: a 900×600 image fitted into 450×340 uses the smaller ratio,
            // min(0.5, 0.567) = 0.5, and becomes 450×300.
            stampImg.scaleToFit(width, high);
            stampImg.setAbsolutePosition(x, y);

            // After the insert, num refers to the new page, so the image lands on it and not on
            // the page that was there before.
            PdfContentByte content = pdfStamper.getOverContent(num);
            PdfGState gs = new PdfGState();
            gs.setBlendMode(PdfGState.BM_MULTIPLY);//盖章混合模式
            content.setGState(gs);
            content.addImage(stampImg);

        } catch (Exception e) {
            e.printStackTrace();
            return reader_file;
        } finally {
            if (pdfStamper != null) {
                pdfStamper.close();
            }
            if (pdfReader != null) {
                pdfReader.close();
            }
        }
        return writerFile.getPath();
    }


    //验证签名信息
    public static String[] verifySign(String signFile, Context activity) {
        // Adding the provider again here has no effect once the static block has installed it.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        PdfReader r = null;
        AcroFields form = null;

        // Returns {"1", message} if the file cannot be parsed. On success it returns {"2", text}.
        // Only the first name in the signature list is checked.
        try {
            r = new PdfReader(signFile);
            form = r.getAcroFields();
        } catch (Exception e) {
            e.printStackTrace();
            return new String[]{"1", "待签章PDF文件格式有误，打开失败"};
        }
        // 获取签名列表
        ArrayList<String> names = form.getSignatureNames();
        if (names == null || names.size() == 0) {
            //未获取签名
            return new String[]{"1", "PDF文件的签章不存在"};
        }
        // total_sign is compared below with the document's revision count, to catch revisions that
        // no signature covers.
        int total_sign = names.size();
        boolean ver = false;
        boolean until_last_sign = false;
        String sign_time = null;
        MyPdfPKCS7 pk = null;
        String fail = null;
        try {
            // Rebuilds the PKCS#7 object of the first signature so its digest can be checked
            // against the signed byte ranges.
            pk = MyAcroFields.verifySignature(form.getSignatureDictionary(names.get(0)), null, r);
            //判断文档是否更改
            until_last_sign = form.signatureCoversWholeDocument(names.get(0));
            if (!until_last_sign) {
                int certificationLevel = r.getCertificationLevel();
                if (certificationLevel == PdfSignatureAppearance.CERTIFIED_NO_CHANGES_ALLOWED) {
                    return new String[]{"1", "PDF文件已经被修改过，验证失败"};
                }
            }
            ver = pk.verify();
            // When some revision has no signature and the first signature does not cover the whole
            // file, the check fails if its revision index is at least the signature count.
            // Example: 1 signature and 2 revisions, with the signature in revision 1, gives 1 >=
            // 1, so the check fails.
            if (total_sign < form.getTotalRevisions() && !until_last_sign) {
                int revision = form.getRevision(names.get(0));
                if (revision >= total_sign) {
                    ver = false;
                }
            }
            if (!ver) {
                return new String[]{"1", "PDF文件已经被修改过，验证失败"};
            }
            //存在时间戳时，对比时间戳的哈希
            if (pk.getTimeStampToken() != null && !pk.verifyTimestampImprint()) {
                fail = "PDF文件使用了时间戳签名，并且时间戳签名验证失败！PDF文件自从签章后未被修改过，验签成功";
            } else {
                fail = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during verification, including a reader that cannot compute the
            // digest, is reported as a modified document.
            fail = "PDF文件已做了某些改动，验证失败";
        } finally {
            r.close();
        }
        // An empty string marks success, so both a failed timestamp and an exception return here.
        if (!"".equals(fail)) {
            return new String[]{"1", fail};
        }
        X509Certificate x509Certificate = pk.getSigningCertificate();
        String organ = null;
        try {
            // If the certificate cannot be encoded, organ stays null and the text "null" appears
            // in the result.
            organ = CSPKUtil.getCSPK(new ByteArrayInputStream(x509Certificate.getEncoded()));
        } catch (CertificateEncodingException e) {
            e.printStackTrace();

        }
        sign_time = PublicUtility.getFormatDate(pk.getSignDate().getTime());
        String timesign_time = "";
        if (pk.getTimeStampToken() != null) {
            timesign_time = PublicUtility.getFormatDate(pk.getTimeStampDate().getTime()); // 时间戳时间
        }
        //验证成功
        Date date = new Date();
        // Builds the success text as the current time, a backtick, the CSPK value and the
        // formatted signing time, with no separator between the last two; callers split on the
        // backtick.
        sign_time = PublicUtility.getFormatDate(date) + "`" + organ + sign_time;
        return new String[]{"2", sign_time};
    }


    /**
     * 发票签章
     *
     * @param src      原PDF文件路径
     * @param des      签章后PDF文件路径
     * @param activity 上下文
     * @param image    图章
     * @param cert     Base64编码的证书
     */
    public static String[] invoiceSignPDF(String src, String des, Context activity, Image image, String cert)
            throws Exception {
        // Signs into the form field named "Signature1".
        return invoiceSignPDF(src, des, activity, image, cert, "Signature1");
    }

    public static String[] invoiceSignPDF(String src, String des, Context activity, Image image, String cert, String signField)
            throws Exception {
           // Passes a null config map.
           return invoiceSignPDF(src, des, activity, image, cert, signField, null);
    }


    /**
     * Places a visible signature anchored at an existing field and writes the signed PDF to des.
     * Returns {"2", ...} on success and {"1", ...} on any exception inside the try. An invalid
     * certificate or an unreadable source throws before the try, so those errors reach the caller
     * instead.
     */
    public static String[] invoiceSignPDF(String src, String des, Context activity, Image image, String cert,
                                          String signField, Map<String, String> configMap)
            throws Exception {
        String algorithm = "RSA";
        // 印章签名时间
        Calendar signDate = Calendar.getInstance();
        // 证书
        X509Certificate x509Cert = CertUtil.getX509CertByCertB64(cert);
        PdfReader reader = new PdfReader(src);
        FileOutputStream out = null;
        try {
            signDate.setTime(new Date());// 签名时间
            File dest = new File(des);
            out = new FileOutputStream(dest);
            // '\0' keeps the source PDF version and the null temp file keeps the work in memory;
            // append mode (true) adds an incremental update, so earlier signatures remain valid.
            PdfStamper stamper = PdfStamper.createSignature(reader, out, '\0', null, true);

            // The certificate's own signature algorithm name, such as SHA256withRSA, is recorded
            // as the signature creator and also chooses the digest below.
            String signatureAlg = x509Cert.getSigAlgName();// 签名算法
            // 获取签章类
            PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
            appearance.setImage(image);
            // 签名时间
            appearance.setSignDate(signDate);
            // Empty layer texts keep iText from drawing its default description next to the image.
            appearance.setLayer2Text("");
            appearance.setLayer4Text("");
            appearance.setReason("");
            appearance.setLocation("");
            appearance.setSignatureCreator(signatureAlg);
            appearance.setContact("");
            appearance.setCertificate(x509Cert);
            // 发票签名字段
            AcroFields form = stamper.getAcroFields();
            AcroFields.Item fieldItem = form.getFieldItem(signField);
            if (fieldItem == null) {
                throw new IllegalArgumentException(
                        MessageLocalization.getComposedMessage("the.field.1.does.not.exist", signField));
            }
            // Only the lower-left corner of the named field is used. The signature rectangle comes
            // from the image size, not from the field's size.
            PdfArray fieldCoord = fieldItem.getMerged(0).getAsArray(PdfName.RECT);
            float x = fieldCoord.getAsNumber(0).floatValue();
            float y = fieldCoord.getAsNumber(1).floatValue();
            float x2 = fieldCoord.getAsNumber(2).floatValue();
            float y2 = fieldCoord.getAsNumber(3).floatValue();
            // The image is drawn at 20% of its size; for example, 500×300 becomes 100×60, placed
            // at (x, y - 5) through (x + 100, y + 55).
            float imageWidth = image.getWidth() * 0.2f;
            float imageHeight = image.getHeight() * 0.2f;
            float y_new = y - 5f;

            Rectangle rect = new Rectangle(x, y_new, x + imageWidth, y_new + imageHeight);
            int signPage = fieldItem.getPage(0);
            // A new, time-based field name makes iText create a fresh signature field on the page
            // of the existing field, instead of filling that field itself.
            appearance.setVisibleSignature(rect, signPage, signField + "_" + System.currentTimeMillis());

            appearance.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
            Certificate[] chain = new Certificate[]{x509Cert};
            // 进行签名
            BouncyCastleDigest digest = null;
            // An RSA certificate gets a Bouncy Castle digest and the "RSA" algorithm name. Any
            // other algorithm passes a null digest and a null algorithm to MyCyExternalSignature.
            if (signatureAlg.toUpperCase().contains("RSA")) {
                digest = new BouncyCastleDigest();
            } else {
                algorithm = null;
            }
            MyCyExternalSignature pks = new MyCyExternalSignature(algorithm, activity);
            // Writes a detached CMS signature with no CRL, OCSP or timestamp client; an estimated
            // size of 0 lets iText choose the size of the reserved space. signDetached writes des.
            MakeSignature.signDetached(appearance, digest, pks, chain, null, null, null, 0,
                    MakeSignature.CryptoStandard.CMS);
        } catch (Exception e) {
            e.printStackTrace();
            reader.close();
            if (out != null) {
                out.close();
            }
            return new String[]{"1", "签名失败"};
        }
        return new String[]{"2", "签名成功"};
    }


    /**
     * 发票按指定位置签章
     *
     * @param src      原PDF文件路径
     * @param des      签章后PDF文件路径
     * @param activity 上下文
     * @param image    图章
     * @param cert     Base64编码的证书
     * @param site     签章位置
     */
    public static String[] invoiceSignPDF(String src, String des, Context activity, Image image, String cert,
                                          Site site, Map<String, String> signatureMap) throws Exception {

        // Same flow as the field-based overload, but the position comes from site, and
        // signatureMap is not read.
        String algorithm = "RSA";
        // 印章签名时间
        Calendar signDate = Calendar.getInstance();
        // 证书
        X509Certificate x509Cert = CertUtil.getX509CertByCertB64(cert);
        PdfReader reader = new PdfReader(src);
        FileOutputStream out = null;
        try {
            signDate.setTime(new Date());// 签名时间
            File dest = new File(des);

            out = new FileOutputStream(dest);
            PdfStamper stamper = PdfStamper.createSignature(reader, out, '\0', null, true);
            String signatureAlg = x509Cert.getSigAlgName();// 签名算法

            // 获取签章类
            PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
            appearance.setSignatureGraphic(image);
            // GRAPHIC mode draws only the seal image in the widget, with no text description.
            appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
            // 签名时间
            appearance.setSignDate(signDate);
            appearance.setLayer2Text("");
            appearance.setLayer4Text("");
            appearance.setReason("");
            appearance.setLocation("");
            appearance.setSignatureCreator(signatureAlg);
            appearance.setContact("");
            appearance.setCertificate(x509Cert);

            // 签章位置，图章高度缩放为40
            int num = site.getPageNum();
            float x = site.getX();
            float y = site.getY() - 8f;
            float scale = 40f / image.getHeight();
            float imageWidth = image.getWidth() * scale;
            float imageHeight = image.getHeight() * scale;

            Rectangle rect = new Rectangle(x, y, x + imageWidth, y + imageHeight);
            // Field names are "ezca-" plus the current milliseconds, so each signing adds a new
            // field and existing ones stay untouched.
            String signField = "ezca-" + System.currentTimeMillis();
            appearance.setVisibleSignature(rect, num, signField);
            appearance.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);

            Certificate[] chain = new Certificate[]{x509Cert};
            // 进行签名
            BouncyCastleDigest digest = null;
            if (signatureAlg.toUpperCase().contains("RSA")) {
                digest = new BouncyCastleDigest();
            } else {
                algorithm = null;
            }

            MyCyExternalSignature pks = new MyCyExternalSignature(algorithm, activity);
            MakeSignature.signDetached(appearance, digest, pks, chain, null, null, null, 0,
                    MakeSignature.CryptoStandard.CMS);
        } catch (Exception e) {
            e.printStackTrace();
            reader.close();
            if (out != null) {
                out.close();
            }
            return new String[]{"1", "签名失败"};
        }
        return new String[]{"2", "签名成功"};
    }


    /**
     * 发票按多个位置签章
     *
     * @param src      原PDF文件路径
     * @param des      签章后PDF文件路径
     * @param activity 上下文
     * @param image    图章
     * @param cert     Base64编码的证书
     * @param sites    签章位置列表
     */
    public static String[] invoiceSignPDF(String src, String des, Context activity, Image image, String cert,
                                          List<Site> sites, Map<String, String> signatureMap) throws Exception {

        // Applies one signature and shows it at every site in the list; the first site gets the
        // real signature field. An empty list throws IndexOutOfBoundsException inside the try,
        // which returns {"1", ...}.
        String algorithm = "RSA";
        // 印章签名时间
        Calendar signDate = Calendar.getInstance();
        // 证书
        X509Certificate x509Cert = CertUtil.getX509CertByCertB64(cert);
        PdfReader reader = new PdfReader(src);
        FileOutputStream out = null;
        try {
            signDate.setTime(new Date());// 签名时间
            File dest = new File(des);

            out = new FileOutputStream(dest);
            PdfStamper stamper = PdfStamper.createSignature(reader, out, '\0', null, true);
            String signatureAlg = x509Cert.getSigAlgName();// 签名算法

            // 获取签章类
            PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
            appearance.setSignatureGraphic(image);
            appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
            // 签名时间
            appearance.setSignDate(signDate);
            appearance.setLayer2Text("");
            appearance.setLayer4Text("");
            appearance.setReason("");
            appearance.setLocation("");
            appearance.setSignatureCreator(signatureAlg);
            appearance.setContact("");
            appearance.setCertificate(x509Cert);

            // 第一个签章位置，图章高度缩放为40
            Site site = sites.get(0);
            int num = site.getPageNum();
            float x = site.getX();
            float y = site.getY() - 8f;
            float scale = 40f / image.getHeight();
            float imageWidth = image.getWidth() * scale;
            float imageHeight = image.getHeight() * scale;

            Rectangle rect = new Rectangle(x, y, x + imageWidth, y + imageHeight);
            String signField = "ezca-" + System.currentTimeMillis();
            appearance.setVisibleSignature(rect, num, signField);
            appearance.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);

            Certificate[] chain = new Certificate[]{x509Cert};
            BouncyCastleDigest digest = null;
            if (signatureAlg.toUpperCase().contains("RSA")) {
                digest = new BouncyCastleDigest();
            } else {
                algorithm = null;
            }
            MyCyExternalSignature pks = new MyCyExternalSignature(algorithm, activity);

            int num_stamper = sites.size();
            // Extra sites only need to be built when there is more than one site.
            if (1 < num_stamper) {
                // 反射获取PdfSignatureAppearance的私有变量app
                Class<? extends PdfSignatureAppearance> appearanceClass = appearance.getClass();
                // app and frm are private fields of PdfSignatureAppearance, so reflection is the
                // only way to reach them. If an iText build lacks these names, getDeclaredField
                // throws and signing returns failure.
                Field app = appearanceClass.getDeclaredField("app");
                app.setAccessible(true);
                PdfTemplate[] app_temp = (PdfTemplate[]) app.get(appearance);
                Field frm = appearanceClass.getDeclaredField("frm");
                frm.setAccessible(true);
                PdfTemplate frm2 = (PdfTemplate) frm.get(appearance);
                // 其余签章域的V所引用的间接对象编号
                int number = (num_stamper - 1) * 4 + 2 + (image.getImageMask() != null ? 1 : 0) + (image.hasICCProfile() ? 1 : 0) + reader.getXrefSize();
                for (int k = 1; k < num_stamper; k++) {
                    site = sites.get(k);
                    // Appending k keeps names unique even when several fields are made within the
                    // same millisecond.
                    signField = "ezca-" + System.currentTimeMillis() + k;
                    PdfFormField field = PdfFormField.createSignature(appearance.getStamper().getWriter());
                    field.setFieldName(signField);
                    // Every extra field's V entry holds a reference built from this same number,
                    // so all the extra fields share one V target.
                    field.put(PdfName.V, new EzcaPdfIndirectReference(0, number));
                    // The print flag makes the seal print, and the locked flag stops viewers from
                    // editing or deleting the widget.
                    field.setFlags(PdfAnnotation.FLAGS_PRINT | PdfAnnotation.FLAGS_LOCKED);
                    num = site.getPageNum();
                    x = site.getX();
                    y = site.getY() - 8f;
                    // Sizing repeats the first site's rule: 40 points high, with the width
                    // following the aspect ratio, 8 points below site's y.
                    scale = 40f / image.getHeight();
                    imageWidth = image.getWidth() * scale;
                    imageHeight = image.getHeight() * scale;
                    rect = new Rectangle(x, y, x + imageWidth, y + imageHeight);
                    field.setWidget(rect, null);
                    // Reuses the template of the signature appearance, so each extra widget shows
                    // the same seal graphic.
                    PdfTemplate t = appearance.getAppearance();
                    field.setAppearance(PdfAnnotation.APPEARANCE_NORMAL, t);
                    field.setPage(num);
                    // PageNumber is a custom entry that stores the target page in the field
                    // dictionary.
                    field.put(new PdfName("PageNumber"), new PdfNumber(num));
                    appearance.getStamper().addAnnotation(field, num);
                    // Empties the private template array read by reflection, so the next
                    // getAppearance call starts from empty templates instead of reusing the ones
                    // just attached.
                    Arrays.fill(app_temp, null);
                }
            }
            // Signing happens after all the extra widgets are added, so they are part of the
            // revision that the signature covers.
            MakeSignature.signDetached(appearance, digest, pks, chain, null, null, null, 0,
                    MakeSignature.CryptoStandard.CMS);
            stamper.close();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            reader.close();
            if (out != null) {
                out.close();
            }
            return new String[]{"1", "签名失败"};
        }
        return new String[]{"2", "签名成功"};
    }


    /**
     * Copies an asset into the app's private files directory under the same name, in 4096-byte
     * chunks. Errors are printed and not thrown, so a missing asset leaves no file, or a partial
     * one, and the caller learns of it only when it opens the file.
     */
    public static void writeFileData(Context context, String fileName) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = context.getResources().getAssets().open(fileName);
            byte[] bytes = new byte[4096];
            int len = 0;
            // MODE_PRIVATE overwrites any existing file of the same name.
            fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            while ((len = inputStream.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 对Base64编码的PDF按多个位置签章，返回签章后PDF的Base64编码
     */
    public static String invoiceSignPDF(String src,
                                        Context activity,
                                        String imageBase64,
                                        String cert,
                                        List<Site> sites
    ) throws Exception {
        // Works entirely in memory: src and imageBase64 are Base64-encoded PDF and image bytes,
        // and the result is the signed PDF encoded as Base64. Unlike the file overloads, it closes
        // the reader and rethrows on failure instead of returning a status array.
        String algorithm = "RSA";
        Image image = null;
        Calendar signDate = Calendar.getInstance();
        X509Certificate x509Cert = CertUtil.getX509CertByCertB64(cert);
        PdfReader reader = new PdfReader(Base64.decode(src));
        image = Image.getInstance(Base64.decode(imageBase64));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            signDate.setTime(new Date());
            // The stamper writes into baos, so the signed bytes are only complete after
            // signDetached has run.
            PdfStamper stamper = PdfStamper.createSignature(reader, baos, '\0', null, true);
            String signatureAlg = x509Cert.getSigAlgName();// 签名算法
            PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
            appearance.setSignatureGraphic(image);
            appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
            appearance.setSignDate(signDate);
            appearance.setLayer2Text("");
            appearance.setLayer4Text("");
            appearance.setReason("");
            appearance.setLocation("");
            appearance.setSignatureCreator(signatureAlg);
            appearance.setContact("");
            appearance.setCertificate(x509Cert);

            Site site = sites.get(0);
            int num = site.getPageNum();
            float x = site.getX();
            float y = site.getY() - 8f;

            // Each site uses the same sizing as the file-based version: 40 points high, with the
            // width following the aspect ratio.
            float scale = 40f / image.getHeight();
            float imageWidth = image.getWidth() * scale;
            float imageHeight = image.getHeight() * scale;
            Rectangle rect = new Rectangle(x, y, x + imageWidth, y + imageHeight);
            String signField = "ezca-" + System.currentTimeMillis();
            appearance.setVisibleSignature(rect, num, signField);
            appearance.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);

            Certificate[] chain = new Certificate[]{x509Cert};
            BouncyCastleDigest digest = null;
            if (signatureAlg.toUpperCase().contains("RSA")) {
                digest = new BouncyCastleDigest();
            } else {
                algorithm = null;
            }
            MyCyExternalSignature pks = new MyCyExternalSignature(algorithm, activity);

            int num_stamper = sites.size();
            if (1 < num_stamper) {
                // 反射获取方法PdfSignatureAppearance的变量app属性，因为其是私有变量，需要使用反射获取
                Class<? extends PdfSignatureAppearance> appearanceClass = appearance.getClass();
                Field app = appearanceClass.getDeclaredField("app");
                app.setAccessible(true);
                PdfTemplate[] app_temp = (PdfTemplate[]) app.get(appearance);
                Field frm = appearanceClass.getDeclaredField("frm");
                frm.setAccessible(true);
                PdfTemplate frm2 = (PdfTemplate) frm.get(appearance);
                // 其余签章域的V所引用的间接对象编号
                int number = (num_stamper - 1) * 4 + 2 + (image.getImageMask() != null ? 1 : 0) + (image.hasICCProfile() ? 1 : 0) + reader.getXrefSize();
                for (int k = 1; k < num_stamper; k++) {
                    site = sites.get(k);
                    signField = "ezca-" + System.currentTimeMillis() + k;
                    PdfFormField field = PdfFormField.createSignature(appearance.getStamper().getWriter());
                    field.setFieldName(signField);
                    field.put(PdfName.V, new EzcaPdfIndirectReference(0, number));
                    field.setFlags(PdfAnnotation.FLAGS_PRINT | PdfAnnotation.FLAGS_LOCKED);
                    num = site.getPageNum();
                    x = site.getX();
                    y = site.getY() - 8f;
                    scale = 40f / image.getHeight();
                    imageWidth = image.getWidth() * scale;
                    imageHeight = image.getHeight() * scale;
                    rect = new Rectangle(x, y, x + imageWidth, y + imageHeight);
                    field.setWidget(rect, null);
                    PdfTemplate t = appearance.getAppearance();
                    field.setAppearance(PdfAnnotation.APPEARANCE_NORMAL, t);
                    field.setPage(num);
                    field.put(new PdfName("PageNumber"), new PdfNumber(num));
                    appearance.getStamper().addAnnotation(field, num);
                    // Clears the cached templates after each extra widget, exactly as the
                    // file-based version does.
                    Arrays.fill(app_temp, null);
                }
            }
            MakeSignature.signDetached(appearance, digest, pks, chain, null, null, null, 0,
                    MakeSignature.CryptoStandard.CMS);
            stamper.close();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            reader.close();
            throw e;
        }
        // The ByteArrayOutputStream needs no closing. Its full contents at this point are the
        // signed PDF.
        return Base64.toBase64String(baos.toByteArray());
    }


}
