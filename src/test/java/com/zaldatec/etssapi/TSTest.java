package com.zaldatec.etssapi;

import com.zaldatec.etssapi.exception.TSPTcpIpException;
import com.zaldatec.etssapi.exception.TSPValidationException;
import com.zaldatec.etssapi.server.TimeStampServer;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.tsp.TimeStampResp;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * TS against the time-stamp stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class TSTest {
    private TimeStampServer server;
    private TS ts;

    @Before
    public void start() throws Exception {
        server = new TimeStampServer(0);
        ts = new TS("127.0.0.1", server.getPort(), 2000, 5000, 2);
    }

    @After
    public void stop() throws Exception {
        ts.close();
        server.close();
    }

    /**
     * The test passes only if TSPValidationException is thrown. If the call returns, fail raises
     * an AssertionError, which this catch does not stop, and any other runtime exception also
     * escapes and fails the test.
     */
    private static void refused(Check check) {
        try {
            check.run();
            fail("accepted");
        } catch (TSPValidationException expected) {
        }
    }

    interface Check {
        /**
         * Only TSPValidationException may be thrown here, so checks that call methods with other
         * checked exceptions must catch those themselves, as the lambdas below do.
         */
        void run() throws TSPValidationException;
    }

    @Test
    public void stampsDataAndVerifiesItOfflineAndThroughTheServer() throws Exception {
        byte[] data = "处方单 2024-001".getBytes("UTF-8");
        byte[][] tsqTsr = ts.getTimeStampByData(data);
        byte[] tsr = tsqTsr[1];
        long now = System.currentTimeMillis();
        // The stamped time must lie within 60 seconds of the local clock.
        assertTrue(Math.abs(TS.getTime(tsr).getTime() - now) < 60000);
        // The one-argument call is expected to imprint the SHA-1 digest of the data.
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), TS.getHash(tsr));
        assertEquals(TimeStampServer.RSA_CERT_SN, TS.getCertSN(tsr));
        BigInteger first = TS.getSequential(tsr);
        // A second stamp on the same server must carry the next serial, first + 1.
        assertEquals(first.add(BigInteger.ONE), TS.getSequential(ts.getTimeStampByDigest(TS.getHash(tsr))[1]));

        byte[] cert = ts.getSignCertByCertSN(TS.getCertSN(tsr));
        TS.verifyTimeStampByData(cert, data, tsr);
        TS.verifyTimeStampByDigest(cert, TS.getHash(tsr), tsr);
        TS.verifyTimeStampByRequest(cert, tsqTsr[0], tsr);
        ts.verifyTimeStampByData(data, tsr);
        ts.verifyTimeStampByDigest(TS.getHash(tsr), tsr);
        ts.verifyTimeStampByRequest(tsqTsr[0], tsr);

        // a changed document, and another request, are refused offline and by the server
        byte[] changed = "处方单 2024-002".getBytes("UTF-8");
        // Only the request is kept. tsr does not answer it, so verifying the pair must fail.
        byte[] otherTsq = ts.getTimeStampByData(changed)[0];
        refused(() -> TS.verifyTimeStampByData(cert, changed, tsr));
        refused(() -> ts.verifyTimeStampByData(changed, tsr));
        refused(() -> TS.verifyTimeStampByRequest(cert, otherTsq, tsr));
        refused(() -> ts.verifyTimeStampByRequest(otherTsq, tsr));
    }

    @Test
    public void stampsFilesInBothFormsAndChecksTheSigningCertificate() throws Exception {
        File file = File.createTempFile("tsa", ".txt");
        Files.write(file.toPath(), "第一份病历".getBytes("UTF-8"));
        byte[] sha1 = ts.getTimeStampByFile(file)[1];
        byte[] sha256 = ts.getTimeStampByFile("SHA256", file, null, null, true)[1];
        // The certificate is read from the token requested with certReq true.
        byte[] rsaCert = TS.getCert(sha256);
        assertEquals(TimeStampServer.RSA_CERT_SN, TS.getCertSN(sha256));
        TS.verifyTimeStampByFile(rsaCert, file, sha1);
        ts.verifyTimeStampByFile(file, sha256);
        TS.verifyTimeStampByRequestAndCert(rsaCert, sha256);

        // an SM3 request is signed by the SM2 key; the RSA certificate is the wrong one for it
        byte[] sm3 = ts.getTimeStampByData("SM3", "第二份病历".getBytes("UTF-8"), "1.2.3.4", BigInteger.TEN, true)[1];
        byte[] sm2Cert = TS.getCert(sm3);
        TS.verifyTimeStampByRequestAndCert(sm2Cert, sm3);
        refused(() -> TS.verifyTimeStampByRequestAndCert(rsaCert, sm3));
        refused(() -> TS.verifyTimeStampByRequestAndCert(sm2Cert, sha256));

        // The file is rewritten after stamping, so neither stored token matches its contents any
        // more.
        Files.write(file.toPath(), "第一份病历（改）".getBytes("UTF-8"));
        refused(() -> TS.verifyTimeStampByFile(rsaCert, file, sha1));
        refused(() -> ts.verifyTimeStampByFile(file, sha256));
        file.delete();
    }

    @Test
    public void refusesATokenWhoseContentIsNotTheSignedOne() throws Exception {
        byte[] first = ts.getTimeStampByData("病历一".getBytes("UTF-8"))[1];
        byte[] data = "病历二".getBytes("UTF-8");
        byte[] second = ts.getTimeStampByData(data)[1];
        byte[] cert = ts.getSignCertByCertSN(TS.getCertSN(first));
        // the second token's time and imprint under the first token's signer info
        TimeStampResp resp = TimeStampResp.getInstance(first);
        SignedData a = SignedData.getInstance(resp.getTimeStampToken().getContent());
        SignedData b = SignedData.getInstance(TimeStampResp.getInstance(second).getTimeStampToken().getContent());
        // This builds a response from the second token's encapsulated content (its time and
        // imprint) with the first token's digest algorithms, certificates and signer infos. The
        // signature still covers the first content, so the mix must be refused.
        byte[] mixed = new TimeStampResp(resp.getStatus(), new ContentInfo(CMSObjectIdentifiers.signedData, new SignedData(
                a.getDigestAlgorithms(), b.getEncapContentInfo(), a.getCertificates(), a.getCRLs(), a.getSignerInfos()))).getEncoded();
        // The untouched first token passes with the same certificate, so the refusals below come
        // from the splice.
        TS.verifyTimeStampByRequestAndCert(cert, first);
        refused(() -> TS.verifyTimeStampByRequestAndCert(cert, mixed));
        refused(() -> TS.verifyTimeStampByData(cert, data, mixed));
    }

    @Test
    public void verifiesSm2TokensWhoseRorSIsShorterThan32Bytes() throws Exception {
        TimeStampRequestGenerator requests = new TimeStampRequestGenerator();
        requests.setCertReq(true);
        for (int i = 0; i < 5000; i++) {
            byte[] tsq = requests.generate(TSPAlgorithms.SM3, MessageDigest.getInstance("SM3").digest(("doc " + i).getBytes())).getEncoded();
            byte[] frame = server.answer((byte) 0, tsq);
            byte[] tsr = Arrays.copyOfRange(frame, 1, frame.length);
            SignerInformation signer = new EzcaTimeStampResponse(tsr).getTimeStampToken().toCMSSignedData()
                    .getSignerInfos().getSigners().iterator().next();
            // The SM2 signature is a DER SEQUENCE of the two integers r and s.
            ASN1Sequence rs = ASN1Sequence.getInstance(signer.getSignature());
            // 31 bytes or fewer in DER
            if (ASN1Integer.getInstance(rs.getObjectAt(0)).getValue().bitLength() < 248
                    || ASN1Integer.getInstance(rs.getObjectAt(1)).getValue().bitLength() < 248) {
                TS.verifyTimeStampByRequestAndCert(TS.getCert(tsr), tsr);
                return;
            }
        }
        fail("no short r or s met");
    }

    @Test
    public void findsCertificatesBySerialAndKeepsTheLogSyncTime() throws Exception {
        // The assertions require this hex string, the BigInteger and its byte-array form to find
        // the same certificate.
        byte[] cert = ts.getSignCertByCertSN("73e8f45a927bcfac9ebe3898205be60c");
        assertArrayEquals(cert, ts.getSignCertByCertSN(TimeStampServer.RSA_CERT_SN));
        assertArrayEquals(cert, ts.getSignCertByCertSN(TimeStampServer.RSA_CERT_SN.toByteArray()));
        try {
            // An unknown serial is reported as TSPTcpIpException, not as a validation error.
            ts.getSignCertByCertSN(BigInteger.ONE);
            fail("found");
        } catch (TSPTcpIpException expected) {
        }
        refused(() -> {
            try {
                // This is not valid hex and must raise TSPValidationException. Any other exception
                // is swallowed, so refused then fails with "accepted".
                ts.getSignCertByCertSN("73e8zz");
            } catch (Exception e) {
                if (e instanceof TSPValidationException) throw (TSPValidationException) e;
            }
        });

        assertTrue(ts.setupLogSyncTime("20:58"));
        assertTrue(ts.getSyncInfo().contains("20:58"));
        refused(() -> {
            try {
                // Here 24:00 must be refused, and the check after it proves the stored 20:58 is
                // kept.
                ts.setupLogSyncTime("24:00");
            } catch (Exception e) {
                if (e instanceof TSPValidationException) throw (TSPValidationException) e;
            }
        });
        assertTrue(ts.getSyncInfo().contains("20:58"));
        assertTrue(ts.isAvailable());
    }

    /** Runs a call that must end by itself within the given time. */
    private static <T> T within(int seconds, Callable<T> call) throws Exception {
        // A stuck call gets an AssertionError after the timeout. An ExecutionException is
        // unwrapped so callers can catch the real exception, and shutdownNow interrupts the worker
        // in every case.
        ExecutorService ex = Executors.newSingleThreadExecutor();
        try {
            return ex.submit(call).get(seconds, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            throw new AssertionError("no answer within " + seconds + " s");
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        } finally {
            ex.shutdownNow();
        }
    }

    @Test
    public void aServerThatDoesNotAnswerTimesOutAndIsMarkedUnavailable() throws Exception {
        // The socket is listening, but nothing calls accept or answers, so the client's request
        // gets no reply.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            TS client = new TS("127.0.0.1", silent.getLocalPort(), 0, 1000);
            try {
                // The client must give up with TSPTcpIpException well inside 10 seconds, and it
                // must then be marked unavailable.
                within(10, () -> client.getTimeStampByData("x".getBytes()));
                fail("answered");
            } catch (TSPTcpIpException expected) {
                assertFalse(client.isAvailable());
            } finally {
                client.close();
            }
        }
    }

    @Test
    public void aHeartbeatAnsweredWithAnotherTypeDoesNotMakeTheServerAvailable() throws Exception {
        try (ServerSocket odd = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // the time-stamp request is dropped; each heartbeat is answered with a type-6 frame
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        Socket s = odd.accept();
                        new Thread(() -> answerOdd(s)).start();
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            t.setDaemon(true);
            t.start();
            TS client = new TS("127.0.0.1", odd.getLocalPort(), 1000, 1000);
            try {
                within(10, () -> client.getTimeStampByData("x".getBytes()));
                fail("answered");
            } catch (TSPTcpIpException expected) {
            }
            // This gives the client time to send heartbeats and get the type-6 replies before
            // availability is read.
            Thread.sleep(1500);
            assertFalse(client.isAvailable());
            client.close();
        }
    }

    private static void answerOdd(Socket s) {
        try (Socket socket = s) {
            java.io.DataInputStream in = new java.io.DataInputStream(socket.getInputStream());
            // Each frame is read as a 4-byte big-endian length, one type byte and length − 1
            // further bytes. For example, a frame with a 10-byte body has length 11.
            int len = in.readInt();
            byte type = in.readByte();
            in.readFully(new byte[len - 1]);
            // Only a frame with type byte 0x7F gets a reply: length 1 and type 6 with no body.
            // Every other frame, including the time-stamp request, is read and dropped.
            if (type == 0x7F) {
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.writeInt(1);
                out.writeByte(6);
                out.flush();
            }
        } catch (Exception e) {
            // dropped
        }
    }
}
