package com.zaldatec.etssapi;

import com.zaldatec.etssapi.server.TimeStampServer;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.bouncycastle.util.encoders.Hex;

/**
 * Runs TS's calls from the README against the time-stamp stand-in, started here on loopback:
 * TS.main first, then each call on each file named in -Dfiles (space-separated), then a changed copy
 * of the first file and a wrong certificate, which must be refused.
 * <p>
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.zaldatec.etssapi.TSRun -Dfiles="a.txt b.pdf"
 */
public class TSRun {

    interface Call {
        Object run() throws Exception;
    }

    static Object show(String call, Call c) {
        try {
            Object r = c.run();
            // A null result prints as "ok" and a byte array prints as hex. Output longer than 100
            // characters is cut and marked with "...", so a 20-byte SHA-1 digest (40 hex chars)
            // shows whole, while a certificate is cut.
            String out = r == null ? "ok" : r instanceof byte[] ? Hex.toHexString((byte[]) r) : String.valueOf(r);
            System.out.println(call + " -> " + (out.length() > 100 ? out.substring(0, 100) + "..." : out));
            return r;
        } catch (Exception e) {
            // Any exception ends the call and null is returned. A caller that keeps the result, as
            // with sm2Cert, then holds null.
            System.out.println(call + " -> refused: " + e.getClass().getSimpleName() + " " + e.getMessage());
            return null;
        }
    }

    static void token(String name, byte[] tsr) {
        show(name + ": getTime", () -> TS.getTime(tsr));
        show(name + ": getSequential", () -> TS.getSequential(tsr));
        show(name + ": getCertSN", () -> TS.getCertSN(tsr).toString(16));
        show(name + ": getHash", () -> TS.getHash(tsr));
    }

    public static void main(String[] unused) throws Exception {
        String[] args = System.getProperty("files", "").trim().split("\\s+");
        // With port 0 passed, the real port is read back from getPort for the properties and for
        // the client below.
        TimeStampServer server = new TimeStampServer(0);
        System.setProperty("ts.host", "127.0.0.1");
        System.setProperty("ts.port", String.valueOf(server.getPort()));
        System.out.println("== TS.main against the stand-in on 127.0.0.1:" + server.getPort());
        TS.main(new String[0]);

        TS ts = new TS("127.0.0.1", server.getPort(), 3000, 5000, 2);
        byte[] rsaCert = ts.getSignCertByCertSN(TimeStampServer.RSA_CERT_SN);
        byte[] sm2Cert = null;
        for (String name : args) {
            File file = new File(name);
            byte[] data = Files.readAllBytes(file.toPath());
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
            System.out.println("== " + name + " (" + data.length + " bytes)");
            // Element 0 is later passed as the request and element 1 as the token, which is why
            // byData is kept whole for verifyTimeStampByRequest.
            byte[][] byData = ts.getTimeStampByData(data);
            token("getTimeStampByData", byData[1]);
            byte[] byDigest = ts.getTimeStampByDigest(sha1)[1];
            token("getTimeStampByDigest", byDigest);
            byte[] byFile = ts.getTimeStampByFile(file)[1];
            token("getTimeStampByFile", byFile);
            // This SM3 request carries a policy, a nonce of 7 and certReq true, so its token
            // includes the signing certificate that getCert reads below.
            byte[] sm3 = ts.getTimeStampByData("SM3", data, "1.2.156.1", BigInteger.valueOf(7), true)[1];
            token("getTimeStampByData(SM3, policy, nonce, certReq)", sm3);
            byte[] sha256 = ts.getTimeStampByDigest("SHA256", MessageDigest.getInstance("SHA-256").digest(data), null, null, true)[1];
            token("getTimeStampByDigest(SHA256, certReq)", sha256);
            byte[] file256 = ts.getTimeStampByFile("SHA256", file, null, BigInteger.ONE, false)[1];
            token("getTimeStampByFile(SHA256, nonce)", file256);
            sm2Cert = (byte[]) show("getCert(SM3 token)", () -> TS.getCert(sm3));
            // sm2Cert is reassigned on each pass and so cannot be used in a lambda; this
            // effectively final copy can.
            byte[] sm2 = sm2Cert;
            show("getCert(SHA256 token)", () -> TS.getCert(sha256));
            show("static verifyTimeStampByData", () -> { TS.verifyTimeStampByData(rsaCert, data, byData[1]); return null; });
            show("static verifyTimeStampByRequest", () -> { TS.verifyTimeStampByRequest(rsaCert, byData[0], byData[1]); return null; });
            show("static verifyTimeStampByDigest", () -> { TS.verifyTimeStampByDigest(rsaCert, sha1, byDigest); return null; });
            show("static verifyTimeStampByFile", () -> { TS.verifyTimeStampByFile(rsaCert, file, byFile); return null; });
            // The server checks the SM3 token against the raw data, with no certificate passed by
            // the caller.
            show("verifyTimeStampByData (server)", () -> { ts.verifyTimeStampByData(data, sm3); return null; });
            show("verifyTimeStampByRequest (server)", () -> { ts.verifyTimeStampByRequest(byData[0], byData[1]); return null; });
            show("verifyTimeStampByDigest (server)", () -> { ts.verifyTimeStampByDigest(sha1, byDigest); return null; });
            show("verifyTimeStampByFile (server)", () -> { ts.verifyTimeStampByFile(file, file256); return null; });
            show("verifyTimeStampByRequestAndCert(RSA)", () -> { TS.verifyTimeStampByRequestAndCert(rsaCert, sha256); return null; });
            // Each certificate is paired with a token it signed: the RSA certificate with the
            // SHA256 token and the SM2 certificate with the SM3 token.
            show("verifyTimeStampByRequestAndCert(SM2)", () -> { TS.verifyTimeStampByRequestAndCert(sm2, sm3); return null; });
        }
        if (args.length > 0) {
            File file = new File(args[0]);
            byte[] data = Files.readAllBytes(file.toPath());
            byte[] tsr = ts.getTimeStampByFile(file)[1];
            // The data is decoded as UTF-8 and "!" is appended, and the result goes to a temp file
            // so the file-based checks see the altered contents.
            byte[] changed = (new String(data, "UTF-8") + "!").getBytes("UTF-8");
            File copy = File.createTempFile("changed", ".txt");
            Files.write(copy.toPath(), changed);
            // This holds the SM2 certificate from the last file's pass, copied so the lambda can
            // use it.
            byte[] sm2 = sm2Cert;
            System.out.println("== mistakes: " + args[0] + " changed, and the wrong certificate");
            show("static verifyTimeStampByData(changed)", () -> { TS.verifyTimeStampByData(rsaCert, changed, tsr); return null; });
            show("static verifyTimeStampByFile(changed)", () -> { TS.verifyTimeStampByFile(rsaCert, copy, tsr); return null; });
            show("verifyTimeStampByFile(changed) (server)", () -> { ts.verifyTimeStampByFile(copy, tsr); return null; });
            // The SM2 certificate paired with the RSA-signed token must be refused.
            show("verifyTimeStampByRequestAndCert(SM2 cert, RSA token)", () -> { TS.verifyTimeStampByRequestAndCert(sm2, tsr); return null; });
            copy.delete();
        }
        System.out.println("== certificates and server settings");
        // The serial is passed as a hex string, a BigInteger and a byte array. The unknown serial
        // "0102" is expected to print as refused.
        show("getSignCertByCertSN(String)", () -> ts.getSignCertByCertSN(TimeStampServer.RSA_CERT_SN.toString(16)));
        show("getSignCertByCertSN(BigInteger)", () -> ts.getSignCertByCertSN(TimeStampServer.SM2_CERT_SN));
        show("getSignCertByCertSN(byte[])", () -> ts.getSignCertByCertSN(TimeStampServer.RSA_CERT_SN.toByteArray()));
        show("getSignCertByCertSN(unknown)", () -> ts.getSignCertByCertSN("0102"));
        show("setupLogSyncTime(02:30)", () -> ts.setupLogSyncTime("02:30"));
        show("getSyncInfo", ts::getSyncInfo);
        show("setupLogSyncTime(20:58)", () -> ts.setupLogSyncTime("20:58"));
        show("getSyncInfo", ts::getSyncInfo);
        // In TSTest, 24:00 is refused and the earlier setting is kept, so this call is expected to
        // print as refused too.
        show("setupLogSyncTime(24:10)", () -> ts.setupLogSyncTime("24:10"));
        show("isAvailable", ts::isAvailable);
        show("close", () -> { ts.close(); return null; });
        server.close();
    }
}
