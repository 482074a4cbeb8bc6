/*
 * Stand-in for the time-stamp server that TS talks to (a remote TSA that can't be had here). It listens on this
 * machine's loopback and answers the frames TS sends (int length, byte type, body): a time-stamp request gets a
 * real RFC 3161 response made by BouncyCastle's TimeStampTokenGenerator with a local TSA key and certificate
 * made at start (SM3 requests are signed by an SM2 key, others by an RSA key whose certificate serial is the one
 * TS.main asks for); the verify frames check a response's signature and imprint; the certificate is looked up by
 * serial number; the log-sync time is set and read; the heartbeat is echoed.
 */
package com.zaldatec.etssapi.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

public class TimeStampServer {
    /** The serial of the RSA TSA certificate: the one TS.main looks up. */
    public static final BigInteger RSA_CERT_SN = new BigInteger("73e8f45a927bcfac9ebe3898205be60c", 16);
    public static final BigInteger SM2_CERT_SN = new BigInteger("5a3d0c7e1b2f4e6a8c9d0b1a2c3e4f50", 16);
    private static final String POLICY = "1.3.6.1.4.1.3029.54.11940.54";

    private final ServerSocket server;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    private final AtomicLong serial = new AtomicLong();
    private final Signer rsa;
    private final Signer sm2;
    private volatile String syncTime;

    /** One TSA key with its certificate and token generator. */
    private static final class Signer {
        final X509CertificateHolder cert;
        final TimeStampResponseGenerator generator;

        Signer(String keyAlg, String sigAlg, BigInteger sn) throws Exception {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(keyAlg, "BC");
            if ("EC".equals(keyAlg)) {
                kpg.initialize(new ECGenParameterSpec("sm2p256v1"));
            } else {
                kpg.initialize(2048);
            }
            KeyPair kp = kpg.generateKeyPair();
            X500Name name = new X500Name("CN=Loopback TSA " + sigAlg + ", O=Stand-in");
            Date now = new Date();
            cert = new JcaX509v3CertificateBuilder(name, sn, new Date(now.getTime() - 86400000L),
                    new Date(now.getTime() + 3650L * 86400000L), name, kp.getPublic())
                    .addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping))
                    .build(new JcaContentSignerBuilder(sigAlg).setProvider("BC").build(kp.getPrivate()));
            TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
                    new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build(),
                            // RSA signer infos name rsaEncryption, as TS expects; SM2 ones keep SM3withSM2
                            sig -> sigAlg.endsWith("RSA") ? new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption,
                                    DERNull.INSTANCE) : sig)
                            .build(new JcaContentSignerBuilder(sigAlg).setProvider("BC").build(kp.getPrivate()), cert),
                    new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
                    new org.bouncycastle.asn1.ASN1ObjectIdentifier(POLICY));
            tokens.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
            generator = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
        }
    }

    /** Listens on 127.0.0.1:port (0 picks a free port) and serves each connection on its own thread. */
    public TimeStampServer(int port) throws Exception {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        rsa = new Signer("RSA", "SHA256withRSA", RSA_CERT_SN);
        sm2 = new Signer("EC", "SM3withSM2", SM2_CERT_SN);
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "tsa-accept");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
        synchronized (clients) {
            for (Socket s : clients) {
                s.close();
            }
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "tsa-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            socket.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                int len = in.readInt();
                byte type = in.readByte();
                byte[] body = new byte[len - 1];
                in.readFully(body);
                byte[] reply = answer(type, body);
                out.write(ByteBuffer.allocate(4 + reply.length).putInt(reply.length).put(reply).array());
                out.flush();
            }
        } catch (IOException e) {
            // the client closed the connection
        } finally {
            clients.remove(s);
        }
    }

    /** The reply frame (type byte and body) for one request frame. */
    public byte[] answer(byte type, byte[] body) {
        switch (type) {
            case 0x7F: // heartbeat
                return new byte[]{0x7F};
            case 0: // time-stamp request
                try {
                    TimeStampRequest req = new TimeStampRequest(body);
                    Signer signer = TSPAlgorithms.SM3.equals(req.getMessageImprintAlgOID()) ? sm2 : rsa;
                    TimeStampResponse resp = signer.generator.generate(req,
                            BigInteger.valueOf(serial.incrementAndGet()), new Date());
                    return frame(5, resp.getEncoded());
                } catch (Exception e) {
                    return frame(6, text("时间戳请求错误：" + e.getMessage()));
                }
            case 0x30: // verify a response against a digest
            case 0x31: // verify a response against its request
                return verify(type, body);
            case 99: { // TSA certificate by serial number
                BigInteger sn = new BigInteger(1, body);
                for (Signer signer : new Signer[]{rsa, sm2}) {
                    if (signer.cert.getSerialNumber().equals(sn)) {
                        try {
                            return frame(99, signer.cert.getEncoded());
                        } catch (IOException e) {
                            break;
                        }
                    }
                }
                return new byte[]{99, 0};
            }
            case 6: { // set the log-sync time, "HH:MM"
                String time = new String(body, StandardCharsets.UTF_8);
                if (!time.matches("([01]\\d|2[0-3]):[0-5]\\d")) {
                    return frame(6, text("同步时间格式错误：" + time));
                }
                syncTime = time;
                return new byte[]{6};
            }
            case 7: // read the log-sync state
                return frame(7, text(syncTime == null ? "未设置日志同步时间" : "日志同步时间：" + syncTime));
            default:
                return frame(6, text("不支持的请求类型：" + type));
        }
    }

    private byte[] verify(byte type, byte[] body) {
        int code;
        String msg;
        try {
            ByteBuffer buf = ByteBuffer.wrap(body);
            byte[] req = new byte[buf.getInt()];
            buf.get(req);
            byte[] response = new byte[buf.getInt()];
            buf.get(response);
            TimeStampToken token = new TimeStampResponse(response).getTimeStampToken();
            Signer signer = token == null ? null
                    : token.getSID().getSerialNumber().equals(RSA_CERT_SN) ? rsa
                    : token.getSID().getSerialNumber().equals(SM2_CERT_SN) ? sm2 : null;
            if (signer == null) {
                code = 2;
                msg = "未知的时间戳签名证书";
            } else if (!token.isSignatureValid(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(signer.cert))) {
                code = 3;
                msg = "时间戳签名验证失败";
            } else if (type == 0x31 ? !imprintMatches(new TimeStampRequest(req), token)
                    : !Arrays.equals(req, token.getTimeStampInfo().getMessageImprintDigest())) {
                code = 4;
                msg = "摘要不一致";
            } else {
                code = 0;
                msg = "";
            }
        } catch (Exception e) {
            code = 1;
            msg = "时间戳数据格式错误：" + e.getMessage();
        }
        byte[] m = text(msg);
        return ByteBuffer.allocate(5 + m.length).put(type).putInt(code).put(m).array();
    }

    private static boolean imprintMatches(TimeStampRequest req, TimeStampToken token) {
        return req.getMessageImprintAlgOID().equals(token.getTimeStampInfo().getMessageImprintAlgOID())
                && Arrays.equals(req.getMessageImprintDigest(), token.getTimeStampInfo().getMessageImprintDigest())
                && (req.getNonce() == null || req.getNonce().equals(token.getTimeStampInfo().getNonce()));
    }

    private static byte[] frame(int type, byte[] body) {
        byte[] f = new byte[body.length + 1];
        f[0] = (byte) type;
        System.arraycopy(body, 0, f, 1, body.length);
        return f;
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Runs the stand-in until killed, on the port -Dts.port names (default 4000). */
    public static void main(String[] args) throws Exception {
        TimeStampServer s = new TimeStampServer(Integer.getInteger("ts.port", 4000));
        System.out.println("time-stamp stand-in on 127.0.0.1:" + s.getPort() + ", TSA certificates "
                + RSA_CERT_SN.toString(16) + " (RSA), " + SM2_CERT_SN.toString(16) + " (SM2)");
        Thread.currentThread().join();
    }
}
