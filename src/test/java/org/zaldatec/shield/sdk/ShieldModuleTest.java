/*
 * Drives ShieldModule's JS-facing methods the way the host would. Each request goes through call,
 * which hands the method its JSON arguments and a callback that drops the answer into a blocking
 * queue, then waits for that one answer. enrol chains initialisation and certificate application,
 * and most tests start from it before they exercise signing, certificate upkeep, PIN handling and
 * PDF sealing. The safe box singleton and the module's certificate are static, so setUp resets
 * them by reflection before each test. enrol and sign are also called from the crypto and PDF
 * tests to set up a signing key and a PIN.
 */
package org.zaldatec.shield.sdk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.itextpdf.text.pdf.PdfReader;
import com.renlelio.mshield.hsof.sdk.SafeBoxWithPin;
import com.taobao.weex.WXSDKInstance;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.zaldatec.shield.sdk.sign.common.util.CertUtil;
import org.zaldatec.shield.sdk.sign.seal.sealv3.sign.pdf.SignPDF;
import org.zaldatec.shield.sdk.sign.seal.sealv3.sign.pdf.SignPDFTest;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.cert.X509Certificate;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ShieldModule's jobs as the host joins them: a module on a WXSDKInstance, a JSCallback that records. */
@RunWith(RobolectricTestRunner.class)
public class ShieldModuleTest {

    /**
     * A JSON fragment without braces, spliced into argument objects next to a pin or sn; its
     * cardNum is the value the issued certificate's SERIALNUMBER must carry.
     */
    static final String ZHANG = "\"userName\":\"张三\",\"cardNum\":\"500101199001011234\"";

    /**
     * Shared by every call: each callback adds its answer here and call takes exactly one out, so
     * a method that answered twice would leave its extra answer to be read by the next call.
     */
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
    private Activity activity;
    private ShieldModule module;

    @Before
    public void setUp() throws Exception {
        // a fresh app: the safe box singleton and the module's certificate are static
        for (String name : new String[]{"context", "safeBoxWithPin", "cerPin"}) {
            // Null is written into each named static field; a name that does not exist fails setUp
            // with NoSuchFieldException.
            java.lang.reflect.Field field = SafeBoxSingleton.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The module's static certB64 is cleared the same way, since creating a new ShieldModule
        // instance would not reset it.
        java.lang.reflect.Field cert = ShieldModule.class.getDeclaredField("certB64");
        cert.setAccessible(true);
        cert.set(null, null);
        // setup() runs the activity through create, start and resume, so it can start other
        // activities and offer a files directory.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new ShieldModule();
        // Binding the instance to this activity is what lets the native page test read the started
        // intent from this same activity's shadow.
        module.mWXSDKInstance = new WXSDKInstance(activity);
    }

    /** Calls a @JSMethod with its JSON arguments and waits for its answer. */
    JSONObject call(String method, String args) throws Exception {
        // args must be the text of a JSON object; fastjson parses it into the JSONObject that the
        // method receives.
        JSONObject params = JSON.parseObject(args);
        // Each name maps to its method with the queue's add as callback; HSOF_GetCertItemInfo
        // takes no arguments, and any unknown name falls through to testAsyncFunc.
        switch (method) {
            case "HSOF_Initialize": module.HSOF_Initialize(params, answers::add); break;
            case "HSOF_ApplyCert": module.HSOF_ApplyCert(params, answers::add); break;
            case "HSOF_UpdateCert": module.HSOF_UpdateCert(params, answers::add); break;
            case "HSOF_DeferCert": module.HSOF_DeferCert(params, answers::add); break;
            case "HSOF_ReissueCert": module.HSOF_ReissueCert(params, answers::add); break;
            case "HSOF_GetCertItemInfo": module.HSOF_GetCertItemInfo(answers::add); break;
            case "HSOF_Signature": module.HSOF_Signature(params, answers::add); break;
            case "HSOF_VerSignature": module.HSOF_VerSignature(params, answers::add); break;
            case "HSOF_ModifyPin": module.HSOF_ModifyPin(params, answers::add); break;
            case "HSOF_SignSeal": module.HSOF_SignSeal(params, answers::add); break;
            default: module.testAsyncFunc(params, answers::add);
        }
        // The wait is bounded at 20 seconds because a method may answer from another thread; poll
        // returns null on timeout, and the assertion then names the method that stayed silent.
        Object answer = answers.poll(20, TimeUnit.SECONDS);
        assertNotNull(method + " answered", answer);
        // JSON.toJSON turns whatever the method answered with, map or bean, into a JSONObject; the
        // cast fails if the answer was not an object.
        return (JSONObject) JSON.toJSON(answer);
    }

    /** Initialises the account and applies for its certificate under the PIN. */
    public JSONObject enrol(String account, String user, String pin) throws Exception {
        // Initialisation must succeed before the apply; user is a brace-less fragment like ZHANG,
        // so with pin 123456 the apply receives ZHANG's fields followed by "pin":"123456" inside
        // one object.
        assertEquals(0, call("HSOF_Initialize", "{\"account\":\"" + account + "\"}").getIntValue("resultCode"));
        JSONObject applied = call("HSOF_ApplyCert", "{" + user + ",\"pin\":\"" + pin + "\"}");
        // The whole answer is the failure message, so a refused apply shows its resultCode and any
        // text with it.
        assertEquals(applied.toJSONString(), 0, applied.getIntValue("resultCode"));
        return applied;
    }

    /**
     * pin and data are pasted into the JSON text unescaped, so they must not hold quotes or
     * backslashes; on success the answer carries outData and signCert.
     */
    public JSONObject sign(String pin, String data) throws Exception {
        return call("HSOF_Signature", "{\"pin\":\"" + pin + "\",\"inData\":\"" + data + "\"}");
    }

    JSONObject items() throws Exception {
        // The item info arrives as JSON text inside outData and is parsed a second time.
        return JSON.parseObject(call("HSOF_GetCertItemInfo", "{}").getString("outData"));
    }

    @Test
    public void initializeTakesAnAccountOnceAndAgainAsSuccess() throws Exception {
        assertEquals(0, call("HSOF_Initialize", "{\"account\":\"zhangsan\"}").getIntValue("resultCode"));
        // the second time the box answers 8003, which the module passes on as 0
        assertEquals(0, call("HSOF_Initialize", "{\"account\":\"zhangsan\"}").getIntValue("resultCode"));
        // An argument object without account is answered with 8001.
        assertEquals(8001, call("HSOF_Initialize", "{}").getIntValue("resultCode"));
    }

    @Test
    public void applyCertIssuesACertificateForTheUserAndKeepsItUnderThePin() throws Exception {
        // The subject must carry the cardNum as SERIALNUMBER and the issuer the local CA, with a
        // 2048-bit RSA key that the PIN then opens for signing.
        X509Certificate cert = CertUtil.getX509CertByCertB64(enrol("zhangsan", ZHANG, "123456").getString("signCert"));
        assertTrue(cert.getSubjectX500Principal().toString().contains("SERIALNUMBER=500101199001011234"));
        assertTrue(cert.getIssuerX500Principal().getName().contains("Local CA"));
        assertEquals(2048, ((RSAPublicKey) cert.getPublicKey()).getModulus().bitLength());
        assertEquals(0, sign("123456", "x").getIntValue("resultCode"));
        // a missing field is refused, and the certificate already there stays
        JSONObject refused = call("HSOF_ApplyCert", "{\"userName\":\"李四\",\"pin\":\"1\"}");
        // The missing cardNum gives 8001, and the stored serial is still the first certificate's;
        // it is compared as BigInteger's lowercase hex without leading zeros, so serial 255 reads
        // "ff".
        assertEquals(8001, refused.getIntValue("resultCode"));
        assertEquals(cert.getSerialNumber().toString(16), items().getString("sn"));
    }

    @Test
    public void updateCertMakesANewKeyAndCertificateUnderTheGivenPin() throws Exception {
        X509Certificate old = CertUtil.getX509CertByCertB64(enrol("zhangsan", ZHANG, "123456").getString("signCert"));
        // The new PIN given at update must open the new key, which differs from the old one but
        // keeps the same subject and 2048-bit size.
        X509Certificate updated = CertUtil.getX509CertByCertB64(call("HSOF_UpdateCert", "{\"pin\":\"111111\"}").getString("signCert"));
        assertNotEquals(old.getPublicKey(), updated.getPublicKey());
        assertEquals(2048, ((RSAPublicKey) updated.getPublicKey()).getModulus().bitLength());
        assertEquals(old.getSubjectX500Principal(), updated.getSubjectX500Principal());
        assertEquals(0, sign("111111", "x").getIntValue("resultCode"));
        assertEquals(updated.getSerialNumber().toString(16), items().getString("sn"));
    }

    @Test
    public void deferCertLengthensTheValidityOfTheSameKey() throws Exception {
        X509Certificate old = CertUtil.getX509CertByCertB64(enrol("zhangsan", ZHANG, "123456").getString("signCert"));
        // A wrong PIN is refused with 8004 before anything changes; with the right PIN the key
        // stays the same and the end date moves later.
        assertEquals(8004, call("HSOF_DeferCert", "{\"pin\":\"000000\"}").getIntValue("resultCode"));
        X509Certificate deferred = CertUtil.getX509CertByCertB64(call("HSOF_DeferCert", "{\"pin\":\"123456\"}").getString("signCert"));
        assertEquals(old.getPublicKey(), deferred.getPublicKey());
        // 300L keeps the product in long: 300 days is 25,920,000,000 ms, past the int limit of
        // about 2.1 billion.
        assertTrue(deferred.getNotAfter().getTime() - old.getNotAfter().getTime() > 300L * 24 * 3600 * 1000);
    }

    @Test
    public void reissueCertReplacesTheCertificateOfTheGivenSerialOnce() throws Exception {
        enrol("zhangsan", ZHANG, "123456");
        String sn = items().getString("sn");
        // args is kept so the identical request can be sent again once its serial has been
        // replaced.
        String args = "{" + ZHANG + ",\"pin\":\"222222\",\"sn\":\"" + sn + "\"}";
        // Reissue takes the user fields, a new PIN and the hex serial read from items; after it
        // the serial is new and the new PIN signs.
        JSONObject reissued = call("HSOF_ReissueCert", args);
        assertEquals(0, reissued.getIntValue("resultCode"));
        assertNotEquals(sn, items().getString("sn"));
        assertEquals(0, sign("222222", "x").getIntValue("resultCode"));
        // the old serial is no more, and another user's card does not match
        assertEquals(8008, call("HSOF_ReissueCert", args).getIntValue("resultCode"));
        assertEquals(8008, call("HSOF_ReissueCert", "{\"userName\":\"李四\",\"cardNum\":\"1\",\"pin\":\"2\",\"sn\":\""
                + items().getString("sn") + "\"}").getIntValue("resultCode"));
    }

    @Test
    public void getCertItemInfoTellsTheStoredCertificateOrItsAbsence() throws Exception {
        assertEquals(0, call("HSOF_Initialize", "{\"account\":\"lisi\"}").getIntValue("resultCode"));
        // Initialising without applying leaves no certificate, which is answered with 8006.
        assertEquals(8006, call("HSOF_GetCertItemInfo", "{}").getIntValue("resultCode"));
        X509Certificate cert = CertUtil.getX509CertByCertB64(enrol("zhangsan", ZHANG, "123456").getString("signCert"));
        JSONObject items = items();
        assertEquals(cert.getSerialNumber().toString(16), items.getString("sn"));
        assertTrue(items.getString("subject").contains("CN=张三"));
        // sigAlg is the certificate's own signature algorithm, SHA1withRSA, not the one used for
        // data signatures.
        assertEquals("SHA1withRSA", items.getString("sigAlg"));
    }

    @Test
    public void signatureIsSha256WithRsaOfTheStoredKeyAndAWrongPinIsRefused() throws Exception {
        enrol("zhangsan", ZHANG, "123456");
        // outData is the Base64 of a SHA256withRSA signature that the returned certificate's
        // public key verifies over the data's bytes.
        JSONObject signed = sign("123456", "处方单 No.1001");
        X509Certificate cert = CertUtil.getX509CertByCertB64(signed.getString("signCert"));
        Signature check = Signature.getInstance("SHA256withRSA");
        check.initVerify(cert);
        // getBytes() uses the JVM's default charset, so this check holds only while the module
        // encodes inData the same way.
        check.update("处方单 No.1001".getBytes());
        assertTrue(check.verify(Base64.decode(signed.getString("outData"))));
        JSONObject refused = sign("654321", "处方单 No.1001");
        assertEquals(8004, refused.getIntValue("resultCode"));
        // A refused signature carries no outData at all.
        assertEquals(null, refused.getString("outData"));
    }

    @Test
    public void pinChecksCountWrongPinsToALockAndWantAPin() throws Exception {
        enrol("zhangsan", ZHANG, "123456");
        // A request without pin is answered with 8001.
        assertEquals(8001, call("HSOF_Signature", "{\"inData\":\"x\"}").getIntValue("resultCode"));
        sign("1", "x");
        // a right PIN before the lock starts the count again
        assertEquals(0, sign("123456", "x").getIntValue("resultCode"));
        // Five wrong PINs in a row each still give 8004, and after them even the correct PIN is
        // answered 8005.
        for (int i = 0; i < 5; i++) {
            assertEquals(8004, sign("1", "x").getIntValue("resultCode"));
        }
        assertEquals(8005, sign("123456", "x").getIntValue("resultCode"));
    }

    @Test
    public void verSignatureHoldsForTheSignedDataOnly() throws Exception {
        enrol("zhangsan", ZHANG, "123456");
        JSONObject signed = sign("123456", "处方单 No.1001");
        // rest carries the signature and certificate, so the requests below differ only in inData.
        String rest = "\"signature\":\"" + signed.getString("outData") + "\",\"cert\":\"" + signed.getString("signCert") + "\"";
        JSONObject good = call("HSOF_VerSignature", "{\"inData\":\"处方单 No.1001\"," + rest + "}");
        // A match is answered with 0 and the text "true" in outData, while changed data gives
        // 8007.
        assertEquals(0, good.getIntValue("resultCode"));
        assertEquals("true", good.getString("outData"));
        assertEquals(8007, call("HSOF_VerSignature", "{\"inData\":\"处方单 No.1002\"," + rest + "}").getIntValue("resultCode"));
        // without a certificate, the one in the box; another user's certificate fails
        assertEquals(0, call("HSOF_VerSignature", "{\"inData\":\"处方单 No.1001\",\"signature\":\""
                + signed.getString("outData") + "\"}").getIntValue("resultCode"));
        // This second enrolment comes after the certificate-less check, which needs the box still
        // holding the certificate that made the signature.
        String other = enrol("lisi", "\"userName\":\"李四\",\"cardNum\":\"500101198502023456\"", "888888").getString("signCert");
        assertEquals(8007, call("HSOF_VerSignature", "{\"inData\":\"处方单 No.1001\",\"signature\":\""
                + signed.getString("outData") + "\",\"cert\":\"" + other + "\"}").getIntValue("resultCode"));
    }

    @Test
    public void modifyPinMovesTheKeyToTheNewPin() throws Exception {
        enrol("zhangsan", ZHANG, "123456");
        // The old PIN must be right, else 8004; after the change the old PIN is refused and the
        // new one signs.
        assertEquals(8004, call("HSOF_ModifyPin", "{\"oldPin\":\"000000\",\"newPin\":\"654321\"}").getIntValue("resultCode"));
        assertEquals(0, call("HSOF_ModifyPin", "{\"oldPin\":\"123456\",\"newPin\":\"654321\"}").getIntValue("resultCode"));
        assertEquals(8004, sign("123456", "x").getIntValue("resultCode"));
        assertEquals(0, sign("654321", "x").getIntValue("resultCode"));
    }

    @Test
    public void signSealSealsTheChosenPagesAndTheSignedPdfVerifies() throws Exception {
        enrol("wangwu", "\"userName\":\"王五\",\"cardNum\":\"500101197703034567\"", "246810");
        // This signature gives the PIN that the seal then signs with.
        sign("246810", "合同 No.3001");
        // Sites may be listed out of page order; each names a page and the x, y of its seal.
        String args = "{\"pdfFile\":\"" + Base64.toBase64String(SignPDFTest.pdf(2, null)) + "\",\"image\":\""
                + Base64.toBase64String(SignPDFTest.png()) + "\",\"site\":[{\"pageNum\":2,\"x\":300,\"y\":200},"
                + "{\"pageNum\":1,\"x\":100,\"y\":500}]}";
        JSONObject sealed = call("HSOF_SignSeal", args);
        assertEquals(0, sealed.getIntValue("resultCode"));
        File file = new File(activity.getFilesDir(), "sealed.pdf");
        // verifySign takes a path, so the Base64 signedPDF is first written to the activity's
        // files directory.
        Files.write(file.toPath(), Base64.decode(sealed.getString("signedPDF")));
        String[] verified = SignPDF.verifySign(file.getPath(), activity);
        // "2" is the result for a verified file, while a changed or unsigned one gives "1"; the
        // sixth backquote-separated field of the second entry names the key algorithm.
        assertEquals("2", verified[0]);
        assertEquals("RSA", verified[1].split("`")[5]);
        // each seal on its page, bound to the one signature
        PdfReader reader = new PdfReader(file.getPath());
        assertEquals(2, reader.getAcroFields().getSignatureNames().size());
        // Each widget keeps the site's x and sits 8 below its y, so (300, 200) becomes (300, 192)
        // and (100, 500) becomes (100, 492).
        assertArrayEquals(new float[]{300, 192}, SignPDFTest.seal(reader, 2), 0.01f);
        assertArrayEquals(new float[]{100, 492}, SignPDFTest.seal(reader, 1), 0.01f);
    }

    @Test
    public void signSealAfterAnUpdateCarriesTheNewCertificate() throws Exception {
        enrol("wangwu", "\"userName\":\"王五\",\"cardNum\":\"500101197703034567\"", "246810");
        sign("246810", "合同 No.3001");
        // The update keeps PIN 246810, the one the earlier signature gave, so the seal still opens
        // the key and the sealed PDF verifies with the new certificate.
        assertEquals(0, call("HSOF_UpdateCert", "{\"pin\":\"246810\"}").getIntValue("resultCode"));
        JSONObject sealed = call("HSOF_SignSeal", "{\"pdfFile\":\"" + Base64.toBase64String(SignPDFTest.pdf(1, null)) + "\",\"image\":\""
                + Base64.toBase64String(SignPDFTest.png()) + "\",\"site\":[{\"pageNum\":1,\"x\":100,\"y\":500}]}");
        File file = new File(activity.getFilesDir(), "sealed.pdf");
        Files.write(file.toPath(), Base64.decode(sealed.getString("signedPDF")));
        assertEquals("2", SignPDF.verifySign(file.getPath(), activity)[0]);
    }

    @Test
    public void aThrowingSafeBoxAnswersAFailure() throws Exception {
        // getInstance runs first, so the singleton exists before its box field is replaced by the
        // proxy.
        SafeBoxSingleton.getInstance(activity);
        // Every method of the proxy throws, so any call the module makes into the box fails; only
        // a non-zero resultCode is required, not a particular code.
        ReflectionHelpers.setStaticField(SafeBoxSingleton.class, "safeBoxWithPin", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SafeBoxWithPin.class},
                (proxy, method, args) -> { throw new IllegalStateException("CA unreachable"); }));
        assertNotEquals(0, call("HSOF_Initialize", "{\"account\":\"zhangsan\"}").getIntValue("resultCode"));
        assertNotEquals(0, sign("123456", "x").getIntValue("resultCode"));
    }

    @Test
    public void signSealWithoutAPdfOrAPinAnswersAFailure() throws Exception {
        enrol("wangwu", "\"userName\":\"王五\",\"cardNum\":\"500101197703034567\"", "246810");
        String seal = "\"image\":\"" + Base64.toBase64String(SignPDFTest.png()) + "\",\"site\":[{\"pageNum\":1,\"x\":1,\"y\":1}]";
        // no signature yet has given the PIN: the seal is not signed
        JSONObject unsigned = call("HSOF_SignSeal", "{\"pdfFile\":\"" + Base64.toBase64String(SignPDFTest.pdf(1, null)) + "\"," + seal + "}");
        assertEquals(500, unsigned.getIntValue("resultCode"));
        assertFalse(unsigned.containsKey("signedPDF"));
        sign("246810", "x");
        // Once a signature has given the PIN, a missing pdfFile still fails with 500.
        assertEquals(500, call("HSOF_SignSeal", "{" + seal + "}").getIntValue("resultCode"));
    }

    @Test
    public void testFuncsGiveTheirFixedAnswers() throws Exception {
        // The unknown name routes through call's default branch to testAsyncFunc; testSyncFunc
        // returns its answer directly instead of through the queue.
        assertEquals("success", call("testAsyncFunc", "{}").getString("code"));
        assertEquals("success", module.testSyncFunc().getString("code"));
    }

    @Test
    public void gotoNativePageOpensThePageAndATapReturns() {
        // The module starts NativePageActivity for a result with REQUEST_CODE, from the activity
        // bound in setUp.
        module.gotoNativePage();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NativePageActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(ShieldModule.REQUEST_CODE, started.requestCode);
        // The page is built from the started intent, and the first child of its content frame
        // holds the view that is tapped.
        NativePageActivity page = Robolectric.buildActivity(NativePageActivity.class, started.intent).setup().get();
        View text = ((FrameLayout) page.findViewById(android.R.id.content)).getChildAt(0);
        ((FrameLayout) text).getChildAt(0).performClick();
        // The tap finishes the page with a result intent, and the test checks that intent's
        // respond extra.
        assertTrue(page.isFinishing());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals("我是原生页面", result.getStringExtra("respond"));
    }
}
