/*
 * Implements a time-stamp client that talks to a server over a length-prefixed TCP protocol and
 * checks RFC 3161 time-stamp responses with Bouncy Castle. Each frame is a 4-byte length, then a
 * type byte, then a body, and the length counts the type byte plus the body. Instance methods
 * borrow a socket from a ConnPool built in init, send one frame, read one reply and return the
 * socket in a finally block. An IOException clears connStatus and starts a heartbeat thread, which
 * sets the status back once the server answers a ping. The static methods parse and check
 * responses locally, trying RSA or SM2 signatures against a given certificate, while the instance
 * verify methods send the final check to the server; close stops the heartbeat and releases the
 * pool.
 */
package com.zaldatec.etssapi;

import com.zaldatec.etssapi.exception.TSPTcpIpException;
import com.zaldatec.etssapi.exception.TSPTcpIpResponse;
import com.zaldatec.etssapi.exception.TSPValidationException;
import com.zaldatec.sm2.SM2;
import com.zaldatec.sm2.SM2Result;
import com.zaldatec.sm2.SM3Digest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.tsp.MessageImprint;
import org.bouncycastle.asn1.tsp.TSTInfo;
import org.bouncycastle.asn1.tsp.TimeStampReq;
import org.bouncycastle.asn1.tsp.TimeStampResp;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.util.encoders.Base64;
import org.i5cn.util.CryptoUtil;
import org.i5cn.util.HEX;
import org.zaldatec.shield.sdk.sign.common.util.ByteUtil;

/**
 * Instances share a pool and connection state, so every instance method goes through getClient;
 * the static methods parse and check responses without any network use.
 */
public class TS {
    /**
     * Passed as certReq by the short overloads, so by default requests ask the server not to
     * include its certificate, and getCert may then find none in the token.
     */
    private static final boolean DEFAULT_CERT_REQ = false;
    /**
     * A heartbeat frame is the length 1 followed by this type byte, five bytes in all, and the
     * server must echo the same length and type.
     */
    private static final byte PING = 0x7F; // 心跳包
    /**
     * Used only to test whether Bouncy Castle is already registered; the Signature and
     * MessageDigest lookups below do not name a provider.
     */
    private static final String PROVIDER = "BC";
    /**
     * TYPE_FILE and TYPE_DATA only choose how the digest is computed locally, while TYPE_DIGEST
     * and TYPE_TSQ are also sent to the server as the frame type in sendTSR.
     */
    private static final byte TYPE_FILE = 0x02;
    private static final byte TYPE_DATA = 0x01;
    private static final byte TYPE_DIGEST = 0x30;
    private static final byte TYPE_TSQ = 0x31;

    /**
     * Fixed 16-byte user identifier passed to Sm2GetZ; the verifier has to use the same identifier
     * as the signer, or the Z value and so the hashed message differ.
     */
    private static final byte[] uid = new byte[]{0x31, 0x32, 0x33, 0x34, 0x35,
            0x36, 0x37, 0x38, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38};
    static {
        // The provider is added only when none is registered under that name, so a provider
        // installed elsewhere in the JVM is left in place.
        if (Security.getProvider(PROVIDER) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * host and port are kept so the heartbeat thread can open its own socket, separate from the
     * pooled ones.
     */
    private String host;
    private int port;

    /**
     * Set true by init and by a good heartbeat, and cleared by IO errors in sign and verify and by
     * three heartbeat failures in a row; getClient refuses all work while it is false.
     */
    private AtomicBoolean connStatus = new AtomicBoolean(false);
    /**
     * volatile so the heartbeat thread sees a close() made by another thread at its next loop
     * check.
     */
    private volatile boolean isClose = false;   // 程序主动释放时置为true，不再进行心跳包
    /**
     * Checked and set inside the synchronized ping(), and cleared by the thread as it exits, so a
     * second heartbeat thread is not started while one is running.
     */
    private AtomicBoolean isPing = new AtomicBoolean(false);

    /**
     * Replaced on every init; close() releases its connections but leaves the field set.
     */
    private ConnPool pool = null;    //连接池

    /**
     * 创建TS客户端对象。
     *
     * @param ip             服务器地址。
     * @param port           服务器端口。
     * @param connTimeout    连接超时时间
     * @param readTimeout    读超时时间
     * @throws TSPTcpIpException 初始化异常。
     */
    public TS(String ip, int port, int connTimeout, int readTimeout) throws TSPTcpIpException {
        // Same as the five-argument constructor with a pool of one connection.
        init(ip, port, connTimeout, readTimeout, 1);
    }

    /**
     * 创建TS客户端对象。
     *
     * @param ip             服务器地址。
     * @param port           服务器端口。
     * @param connTimeout    连接超时时间
     * @param readTimeout    读超时时间
     * @param connCount      连接数
     * @throws TSPTcpIpException 初始化异常。
     */
    public TS(String ip, int port, int connTimeout, int readTimeout, int connCount) throws TSPTcpIpException {
        init(ip, port, connTimeout, readTimeout, connCount);
    }

    //初始化参数
    private void init(String ip, int port, int connTimeout, int readTimeout, int connCount) throws TSPTcpIpException {
        // Checks run in this order: empty IP, IP format, then port range 1..65535, so an empty IP
        // is reported as empty rather than invalid.
        if (ip == null || "".equals(ip)) {
            throw new TSPTcpIpException("IP地址不能为空");
        } else if (!SysUtility.isValidIP(ip)) {
            throw new TSPTcpIpException("无效的IP地址");
        } else if (port < 1 || port > 0xFFFF) {
            throw new TSPTcpIpException("端口超出取值范围");
        }

        // 超时时间不合法处理成none。
        connTimeout = connTimeout < 0 ? 0 : connTimeout;
        readTimeout = readTimeout < 0 ? 0 : readTimeout;

        // 连接数限定为 1 - 1024
        if (connCount < 1 || connCount > 1024) {
            throw new TSPTcpIpException("连接数超出取值范围");
        }

        this.host = ip;
        this.port = port;

        // Releases the connections of an earlier pool if init runs again; it also sets isClose,
        // which is cleared again below once the new pool exists.
        close(); //释放资源
        try {
            // An IOException from building the pool becomes a TSPTcpIpException carrying the
            // original message.
            pool = new ConnPool(connCount, ip, port, readTimeout, connTimeout);
        } catch (IOException e) {
            throw new TSPTcpIpException("连接服务器失败：" + e.getMessage());
        }
        // isClose is cleared only after the pool exists, so a heartbeat started later is not
        // stopped straight away.
        isClose = false;
        connStatus.set(true);
    }

    //进行心跳包探测
    private synchronized void ping() {
        if (!isPing.get()) {
            isPing.set(true);
            new Thread(new Runnable() {
                private int failureCount = 0;//心跳包连续失败次数

                @Override
                public void run() {
                    // The probe uses a 1-second connect and read timeout; a failed first connect
                    // clears connStatus so that the loop reconnects.
                    Socket socket = new Socket();

                    try {
                        socket.setSoTimeout(1000);
                        socket.connect(new InetSocketAddress(host, port), 1000);
                    } catch (Exception e1) {
                        connStatus.set(false);
                    }

                    // The loop ends on close() or on the first good echo; the heartbeat runs only
                    // while the server is being recovered and is not a periodic check.
                    while (!isClose) {
                        // While the server is marked unavailable, each pass discards the probe
                        // socket and reconnects, sleeping 5 seconds after a failed connect before
                        // trying again.
                        if (!connStatus.get()) {
                            try {
                                socket.close();
                            } catch (IOException e1) {
                            }
                            socket = new Socket();
                            try {
                                socket.setSoTimeout(1000);
                                socket.connect(new InetSocketAddress(host, port), 1000);
                            } catch (Exception e1) {
                                //线程休息5秒钟。
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException e2) {
                                }
                                continue;
                            }
                        }
                        try {
                            // New stream wrappers are made on each pass around the current socket,
                            // because the socket may have been replaced above.
                            DataInputStream in = new DataInputStream(socket.getInputStream());
                            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                            out.writeInt(1);
                            out.writeByte(PING);
                            out.flush();
                            // The reply must be exactly length 1 with the PING type; any other
                            // pair, or a read timeout after 1 second, counts as a failure.
                            int len = in.readInt();
                            byte type = in.readByte();

                            //发送长度为1、类型为PING的数据，用来探测服务器是否可用
                            if (len == 1 && type == PING) {
                                failureCount = 0;

                                // pool.reset() runs only when the server had been marked
                                // unavailable, so a good echo alone does not touch the pooled
                                // connections.
                                if (!connStatus.get()) {
                                    pool.reset();
                                }
                                connStatus.set(true);//心跳包返回正常，则服务器可用。
                                // Marking the server available before leaving the loop lets
                                // getClient accept requests again as soon as the thread exits.
                                break;
                            } else {
                                failureCount++;
                            }
                        } catch (IOException e) {
                            failureCount++;
                        }

                        if (failureCount == 0) {
                            //线程休息3秒钟。
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                            }
                            continue;
                        } else if (failureCount == 3) {
                            connStatus.set(false);//心跳包连续3次失败才标记为服务器不可用
                            continue;
                        }
                    }

                    //结束主动探测，关闭探测连接
                    try {
                        // isPing is cleared only after the probe socket is closed, so a later
                        // communication failure can start a fresh heartbeat.
                        socket.close();
                    } catch (IOException e) {
                    }
                    isPing.set(false);
                }  /* run()函数结束 */
            }).start();
        }
    }

    /**
     * 判断时间戳服务器是否可用。
     *
     * @return 当前状态。
     */
    public boolean isAvailable() {
        // Returns the last recorded state and sends nothing to the server.
        return connStatus.get();
    }

    //获取Client
    private Socket getClient() throws TSPTcpIpException {
        // Fails at once while the server is marked unavailable, so callers do not wait on a dead
        // server during heartbeat recovery.
        if (!connStatus.get()) {    //服务器不可用时，抛出异常。
            throw new TSPTcpIpException("服务器不可用");
        }
        // A null socket from the pool is reported as having no free connection.
        Socket socket = pool.getConnection();
        if (socket == null) {
            throw new TSPTcpIpException("无空闲连接");
        } else {
            return socket;
        }

    }


    /**
     * 生成TS请求，-使用摘要。摘要算法=SHA1。
     *
     * @param digest 摘要数据。
     * @return 返回请求，返回的是一个数组，第一个数组元素是时间戳请求，第二个为时间戳响应。
     * @throws TSPTcpIpException 时间戳服务异常。
     */
    public byte[][] getTimeStampByDigest(byte[] digest) throws TSPTcpIpException {
        // Uses the first entry of SysObjectIdentifiers.SHA1 as the algorithm name, with no policy
        // and no nonce, and sets certReq false.
        return getTimeStampByDigest(SysObjectIdentifiers.SHA1[0], digest, null, null, DEFAULT_CERT_REQ);
    }

    /**
     * 生成TS请求，-使用源数据。摘要算法=SHA1。
     *
     * @param data 源数据。
     * @return 返回的是一个数组，第一个数组元素是时间戳请求，第二个为时间戳响应。
     * @throws TSPTcpIpException 时间戳服务异常。
     */
    public byte[][] getTimeStampByData(byte[] data) throws TSPTcpIpException {
        return getTimeStampByData(SysObjectIdentifiers.SHA1[0], data, null, null, DEFAULT_CERT_REQ);
    }

    /**
     * 生成TS请求，-使用文件。摘要算法=SHA1。
     *
     * @param file 文件。
     * @return 返回的是一个数组，第一个数组元素是时间戳请求，第二个为时间戳响应。
     * @throws TSPTcpIpException 时间戳服务异常。
     */
    public byte[][] getTimeStampByFile(File file) throws TSPTcpIpException {
        return getTimeStampByFile(SysObjectIdentifiers.SHA1[0], file, null, null, DEFAULT_CERT_REQ);
    }

    /**
     * 生成TS请求，-使用摘要。
     *
     * @param algorithm 摘要算法。
     * @param digest    摘要数据。
     * @param policy    TS服务策略。
     * @param nonce     nonce值。
     * @param certReq   是否返回证书。
     * @return 返回的是一个数组，第一个数组元素是时间戳请求，第二个为时间戳响应。
     * @throws TSPTcpIpException 时间戳服务异常。
     */
    public byte[][] getTimeStampByDigest(String algorithm, byte[] digest, String policy, BigInteger nonce, boolean certReq) throws TSPTcpIpException {
        // -1. 生成TimeStampRequest对象。
        byte[] tsq = generateTimeStampRequestByDigest(algorithm, digest, policy, nonce, certReq);
        // The request is built and checked before any network call; a failure in tsSign therefore
        // happens only for a well-formed request, and both DER encodings are returned together.
        return new byte[][]{tsq, tsSign(tsq)};
    }

    /**
     * 生成TS请求，-使用源数据。
     *
     * @param algorithm 摘要算法。
     * @param data      源数据。
     * @param policy    TS服务策略。
     * @param nonce     nonce值。
     * @param certReq   是否返回证书。
     * @return 返回的是一个数组，第一个数组元素是时间戳请求，第二个为时间戳响应。
     * @throws TSPTcpIpException 时间戳服务异常。
     */
    public byte[][] getTimeStampByData(String algorithm, byte[] data, String policy, BigInteger nonce, boolean certReq) throws TSPTcpIpException {
        byte[] digest;
        // -1. 算法参数检查。
        if (algorithm == null || "".equals(algorithm)) {
            throw new TSPTcpIpException("摘要算法参数不能为空");
        } else {
            // The name is upper-cased before lookup, so "sm3" is accepted and takes the SM3 branch
            // below.
            algorithm = algorithm.toUpperCase();//算法转大写
            if (SysObjectIdentifiers.getOidByName(algorithm) == null) {
                throw new TSPTcpIpException("不支持的摘要算法");
            }
        }

        // -2. 源数据检查。
        if (data == null || data.length == 0) {
            throw new TSPTcpIpException("数据不能为空");
        }

        // 生成摘要
        try {
            // SM3 is hashed through SysUtility, and every other supported name through the shield
            // SDK CryptoUtil.getHash.
            digest = algorithm.equals("SM3") ?  SysUtility.SM3ToHash(data)
                    : org.zaldatec.shield.sdk.sign.common.util.CryptoUtil.getHash(algorithm, data);
        } catch (NoSuchAlgorithmException e) {
            throw new TSPTcpIpException("不支持的摘要算法：" + e.getMessage());
        }

        // The upper-cased name is passed on, and _generateTimeStampRequestByDigest maps it to the
        // OID placed in the request.
        return getTimeStampByDigest(algorithm, digest, policy, nonce, certReq);
    }

    /**
     * 生成TS请求，-使用文件。
     *
     * @param algorithm 摘要算法。
     * @param file      文件。
     * @param policy    TS服务策略。
     * @param nonce     nonce值。
     * @param certReq   是否返回证书。
     * @return 返回的是一个数组，第一个数组元素是时间戳请求，第二个为时间戳响应。
     * @throws TSPTcpIpException 时间戳服务异常。
     */
    public byte[][] getTimeStampByFile(String algorithm, File file, String policy, BigInteger nonce, boolean certReq) throws TSPTcpIpException {
        // The algorithm name is used as given for both the OID lookup and hashBig, without
        // upper-casing.
        byte[] digest;
        // -1. 算法参数检查。
        if (algorithm == null || "".equals(algorithm)) {
            throw new TSPTcpIpException("摘要算法参数不能为空");
        } else if (SysObjectIdentifiers.getOidByName(algorithm) == null) {
            throw new TSPTcpIpException("不支持的摘要算法");
        }

        // 2. 源文件检查。
        if (file == null) {
            throw new TSPTcpIpException("文件不能为空");
        }

        // 生成摘要
        try {
            // hashBig hashes the file contents by algorithm name; read errors and unknown
            // algorithms become separate TSPTcpIpException messages.
            digest = CryptoUtil.hashBig(algorithm, file);
        } catch (NoSuchAlgorithmException e) {
            throw new TSPTcpIpException("不支持的摘要算法：" + e.getMessage());
        } catch (IOException e) {
            throw new TSPTcpIpException("读文件错误：" + e.getMessage());
        }

        return getTimeStampByDigest(algorithm, digest, policy, nonce, certReq);
    }


    /**
     * 验证时间戳返回值，-使用TSQ。
     *
     * @param cert     TS签名证书。
     * @param request  原请求数据。
     * @param response 待验证签名值。
     * @throws TSPValidationException 签名验证返回异常。
     */
    public static void verifyTimeStampByRequest(byte[] cert, byte[] request, byte[] response) throws TSPValidationException {
        // Needs no connection, since both checks below are static.
        if (request == null || request.length == 0) {
            throw new TSPValidationException("时间戳请求数据不能为空");
        }

        // 2. 相关信息检查。
        verifyTimeStampResponseOffline(TYPE_TSQ, request, response);  //offline
        // Runs only after the imprint check above has passed, and checks the token signature
        // against the supplied certificate and its serial number.
        verifyTimeStampByRequestAndCert(cert, response); //验证签名证书
    }

    /**
     * 验证时间戳返回值，-使用TSQ。
     *
     * @param request  原请求数据。
     * @param response 待验证签名值。
     * @throws TSPValidationException 签名验证返回异常。
     */
    public void verifyTimeStampByRequest(byte[] request, byte[] response) throws TSPValidationException {
        // 1. 请求源数据检查。
        if (request == null || request.length == 0) {
            // An empty request is rejected before any parsing or network use.
            throw new TSPValidationException("时间戳请求数据不能为空");
        }

        // 2. 相关信息检查。
        verifyTimeStampResponse(TYPE_TSQ, request, response);
    }


    /**
     * 验证时间戳返回值，-使用摘要。
     * 请求和返回可以只有摘要，不带原数据。
     *
     * @param cert     TS签名证书数据。
     * @param digest   请求中摘要数据。
     * @param response 待验证签名数据。
     * @throws TSPValidationException 签名验证返回异常。
     */
    public static void verifyTimeStampByDigest(byte[] cert, byte[] digest, byte[] response) throws TSPValidationException {

        // 1. 请求摘要检查。
        if (digest == null || digest.length == 0) {
            // Only the digest bytes are compared; the algorithm is taken from the response's own
            // message imprint.
            throw new TSPValidationException("原数据摘要不能为空");
        }

        // 2. 相关信息检查。
        verifyTimeStampResponseOffline(TYPE_DIGEST, digest, response);
        // Signature and certificate check, reached only after the digests match.
        verifyTimeStampByRequestAndCert(cert, response);
    }

    /**
     * 验证时间戳返回值，-使用摘要。
     *
     * @param digest   请求中摘要数据。
     * @param response 待验证签名数据。
     * @throws TSPValidationException 签名验证返回异常。
     */
    public void verifyTimeStampByDigest(byte[] digest, byte[] response) throws TSPValidationException {

        // 1. 请求摘要检查。
        if (digest == null || digest.length == 0) {
            // Online variant: the local digest comparison runs first, then the server verifies the
            // response.
            throw new TSPValidationException("原数据摘要不能为空");
        }

        // 2. 相关信息检查。
        verifyTimeStampResponse(TYPE_DIGEST, digest, response);
    }


    /**
     * 验证时间戳返回值，-使用源数据。
     *
     * @param cert     TS签名证书数据。
     * @param data     请求中的源数据。
     * @param response 待验证签名数据。
     * @throws TSPValidationException 签名验证返回异常。
     */
    public static void verifyTimeStampByData(byte[] cert, byte[] data, byte[] response) throws TSPValidationException {
        // 1. 请求源数据检查。
        if (data == null || data.length == 0) {
            // The data is hashed locally with the algorithm named in the response's imprint, not
            // with one chosen by the caller.
            throw new TSPValidationException("原数据不能为空");
        }

        // 2. 相关信息检查。
        verifyTimeStampResponseOffline(TYPE_DATA, data, response);
        verifyTimeStampByRequestAndCert(cert, response);
    }

    /**
     * 验证时间戳返回值，-使用源数据。
     *
     * @param data     请求中的源数据。
     * @param response 待验证签名数据。
     * @throws TSPValidationException 签名验证返回异常。
     */
    public void verifyTimeStampByData(byte[] data, byte[] response) throws TSPValidationException {
        // 1. 请求源数据检查。
        if (data == null || data.length == 0) {
            // Online variant of the data check; the data is hashed locally and only its digest is
            // sent to the server.
            throw new TSPValidationException("原数据不能为空");
        }

        // 2. 相关信息检查。
        verifyTimeStampResponse(TYPE_DATA, data, response);
    }


    /**
     * 验证时间戳返回值，-使用文件。
     *
     * @param cert     TS签名证书数据。
     * @param file     请求中的原文件数据。
     * @param response 待验证签名数据。
     * @throws TSPValidationException 签名验证返回异常。
     */
    public static void verifyTimeStampByFile(byte[] cert, File file, byte[] response) throws TSPValidationException {
        // 1. 请求中源文件检查
        if (file == null) {
            // The file is hashed in verifyTimeStampResponseOffline with the algorithm read from
            // the response.
            throw new TSPValidationException("原文件不能为空");
        }

        // 2. 相关信息检查。
        verifyTimeStampResponseOffline(TYPE_FILE, file, response);
        // Signature check against the supplied certificate, reached only after the file digest
        // matches.
        verifyTimeStampByRequestAndCert(cert, response);
    }

    /**
     * 验证时间戳返回值，-使用文件。
     *
     * @param file     请求中的原文件数据。
     * @param response 待验证签名数据。
     * @throws TSPValidationException 签名验证返回异常。
     */
    public void verifyTimeStampByFile(File file, byte[] response) throws TSPValidationException {
        // 1. 请求中源文件检查
        if (file == null) {
            // Online variant: the file digest is computed locally, and only that digest and the
            // response are sent to the server.
            throw new TSPValidationException("原文件不能为空");
        }

        // 2. 相关信息检查。
        verifyTimeStampResponse(TYPE_FILE, file, response);
    }

    //验证TS响应。
    private static void verifyTimeStampResponseOffline(byte reqType, Object req, byte[] response) throws TSPValidationException {
        // 1. 判断响应是否为空
        if (response == null || response.length == 0) {
            // Shared offline check: it parses the response, accepts only granted statuses, works
            // out the expected digest from the request kind, and compares it with the token's
            // message imprint.
            throw new TSPValidationException("时间戳响应数据不能为空");
        }

        // 2. 响应格式、状态合法性检查。
        TimeStampResp timeStamp;
        try {
            // An IOException while decoding the DER response is reported as a format error.
            timeStamp = TimeStampResp.getInstance(new ASN1InputStream(response).readObject());
        } catch (IOException e) {
            throw new TSPValidationException("时间戳响应数据格式错误");
        }

        int status = timeStamp.getStatus().getStatus().intValue();
        // PKIStatus 0 (granted) and 1 (grantedWithMods) are the only values that carry a token;
        // every other status is rejected here.
        if (status != 0 && status != 1) {   //如果签名服务器异常，直接验证失败
            throw new TSPValidationException("时间戳响应状态错误");
        }
        // Even with a granted status, a response without a token is rejected below.
        ContentInfo info = timeStamp.getTimeStampToken();
        //判断时间戳是否为空
        if (info == null) {
            throw new TSPValidationException("找不到时间戳");
        }

        // 3. 相关信息检查。
        EzcaTimeStampToken token;
        try {
            token = new EzcaTimeStampToken(info);
        } catch (TSPException e) {
            throw new TSPValidationException("时间戳响应数据格式错误");
        } catch (IOException e) {
            throw new TSPValidationException("时间戳响应数据格式错误");
        }
        // The TSTInfo gives both the hash algorithm used for re-hashing and the imprint that the
        // result is compared against.
        TSTInfo tstInfo = token.getTimeStampInfo().toASN1Structure();
        byte[] digest = null;

        // The cases set digest as follows: file and data are re-hashed with the algorithm OID from
        // the response, a digest is used as passed, and a request has its imprint digest read out.
        switch (reqType) {
            case TYPE_FILE: {   //文件
                try {
                    // getNameByOid turns the response's hash OID into the name that hashBig
                    // expects.
                    digest = CryptoUtil.hashBig(SysObjectIdentifiers.getNameByOid(
                            tstInfo.getMessageImprint().getHashAlgorithm().getAlgorithm().getId()), (File) req);
                } catch (NoSuchAlgorithmException e) {
                    throw new TSPValidationException("不支持时间戳响应中的摘要算法：" + e.getMessage());
                } catch (IOException e) {
                    throw new TSPValidationException("原文件读写错误：" + e.getMessage());
                }
            }
            break;
            case TYPE_DATA: {   //源数据
                try {
                    // MessageDigest.getInstance is given the name mapped from the response's OID.
                    digest = MessageDigest.getInstance(SysObjectIdentifiers.getNameByOid(
                            tstInfo.getMessageImprint().getHashAlgorithm().getAlgorithm().getId())).digest((byte[]) req);
                } catch (NoSuchAlgorithmException e) {
                    throw new TSPValidationException("不支持时间戳响应中的摘要算法：" + e.getMessage());
                }
            }
            break;
            case TYPE_DIGEST: { //摘要
                // A caller-supplied digest is compared as it is, so its length must match the
                // response's algorithm for the comparison to pass.
                digest = (byte[]) req;
            }
            break;
            case TYPE_TSQ: {    //TSQ
                TimeStampRequest tsq;
                try {
                    // Any parse failure of the stored request is wrapped with its message.
                    tsq = new TimeStampRequest((byte[]) req);
                } catch (Exception e) {
                    throw new TSPValidationException("读时间戳请求错误：" + e.getMessage());
                }
                // Only the digest bytes are taken from the request; its algorithm, nonce and
                // policy are not compared.
                digest = tsq.getMessageImprintDigest();
            }
            break;
        }

        //摘要对比
        if (!tstInfo.getMessageImprint().equals(new MessageImprint(
                tstInfo.getMessageImprint().getHashAlgorithm(),
                digest))) {
            // The expected imprint is rebuilt with the response's own algorithm identifier, so the
            // equality depends only on the digest bytes; a digest differing in any byte fails
            // here.
            throw new TSPValidationException("摘要不一致");
        }
    }

    //验证TS响应。
    private void verifyTimeStampResponse(byte reqType, Object req, byte[] response) throws TSPValidationException {
        // 1. 判断响应是否为空
        if (response == null || response.length == 0) {
            // Same parsing and digest steps as the offline check, but the signature is checked by
            // the server through verify() rather than against a local certificate.
            throw new TSPValidationException("时间戳响应数据不能为空");
        }

        // 2. 响应格式、状态合法性检查。
        TimeStampResp timeStamp;
        try {
            // Decoding errors are reported the same way as in the offline check.
            timeStamp = TimeStampResp.getInstance(new ASN1InputStream(response).readObject());
        } catch (IOException e) {
            throw new TSPValidationException("时间戳响应数据格式错误");
        }

        int status = timeStamp.getStatus().getStatus().intValue();
        // Only statuses 0 and 1 reach the token and digest steps below.
        if (status != 0 && status != 1) {   //如果签名服务器异常，直接验证失败
            throw new TSPValidationException("时间戳响应状态错误");
        }
        ContentInfo info = timeStamp.getTimeStampToken();
        //判断时间戳是否为空
        if (info == null) {
            throw new TSPValidationException("找不到时间戳");
        }

        // 3. 相关信息检查。
        EzcaTimeStampToken token;
        try {
            // Both exception types from building the token are reported as a format error.
            token = new EzcaTimeStampToken(info);
        } catch (TSPException e) {
            throw new TSPValidationException("时间戳响应数据格式错误");
        } catch (IOException e) {
            throw new TSPValidationException("时间戳响应数据格式错误");
        }
        TSTInfo tstInfo = token.getTimeStampInfo().toASN1Structure();
        byte[] digest = null;

        switch (reqType) {
            case TYPE_FILE: {   //文件
                try {
                    // File and data digests are computed with the algorithm named in the response,
                    // as in the offline check.
                    digest = CryptoUtil.hashBig(SysObjectIdentifiers.getNameByOid(
                            tstInfo.getMessageImprint().getHashAlgorithm().getAlgorithm().getId()), (File) req);
                } catch (NoSuchAlgorithmException e) {
                    throw new TSPValidationException("不支持时间戳响应中的摘要算法：" + e.getMessage());
                } catch (IOException e) {
                    throw new TSPValidationException("原文件读写错误：" + e.getMessage());
                }
            }
            break;
            case TYPE_DATA: {   //源数据
                try {
                    digest = MessageDigest.getInstance(SysObjectIdentifiers.getNameByOid(
                            tstInfo.getMessageImprint().getHashAlgorithm().getAlgorithm().getId())).digest((byte[]) req);
                } catch (NoSuchAlgorithmException e) {
                    throw new TSPValidationException("不支持时间戳响应中的摘要算法：" + e.getMessage());
                }
            }
            break;
            case TYPE_DIGEST: { //摘要
                // The caller's digest is used unchanged and is later sent to the server with the
                // TYPE_DIGEST frame.
                digest = (byte[]) req;
            }
            break;
            case TYPE_TSQ: {    //TSQ
                try {
                    // The whole request is sent to the server with the response, and the method
                    // returns without a local imprint comparison.
                    verify(TYPE_TSQ, (byte[]) req, response);    //TSQ这种方式单独处理
                    return;
                } catch (TSPTcpIpException e) {
                    // A communication failure is turned into a validation failure with a
                    // communication prefix; verify has already marked the server unavailable.
                    throw new TSPValidationException("通信异常：" + e.getMessage());
                }
            }
        }

        //摘要对比
        if (!tstInfo.getMessageImprint().equals(new MessageImprint(
                tstInfo.getMessageImprint().getHashAlgorithm(),
                digest))) {
            // The mismatch is reported before any network call is made.
            throw new TSPValidationException("摘要不一致");
        }

        try {
            // The server gets the locally computed digest even for file and data input, so it
            // never sees the original content.
            verify(TYPE_DIGEST, digest, response);
        } catch (TSPTcpIpException e) {
            throw new TSPValidationException("通信异常：" + e.getMessage());
        }
    }


    // 生成tsq，并取ts响应。
    private byte[] tsSign(byte[] tsq) throws TSPTcpIpException {
        // Sends the DER request and turns an error reply into a TSPTcpIpException carrying the
        // server's message.
        TSPTcpIpResponse tsresponse = sign(tsq);

        if (tsresponse.isErrorResponse()) {
            throw new TSPTcpIpException(tsresponse.getErrorMsg());
        }
        try {
            // The parsed TimeStampResp is encoded again as DER, so the bytes returned are the DER
            // encoding of the parsed structure.
            return tsresponse.getTimeStampResp().getEncoded("DER");
        } catch (IOException e) {
            throw new TSPTcpIpException("时间戳响应编码异常：" + e.getMessage());
        }
    }

    /**
     * getClient throws before anything is borrowed, so the finally block runs only for a socket
     * that came from the pool.
     */
    private TSPTcpIpResponse sign(byte[] tsq) throws TSPTcpIpException {
        Socket socket = getClient();
        try {
            // Any IOException during the exchange marks the server unavailable, starts the
            // heartbeat, and is reported as a timeout; later calls then fail in getClient until
            // the heartbeat succeeds.
            return sendTS(socket, tsq);
        } catch (IOException e) {
            e.printStackTrace();
            connStatus.set(false);//设为服务器不可用
            ping();    //开启心跳包检测。
            throw new TSPTcpIpException("服务器通信超时");
        } finally {
            // The socket goes back to the pool on success and on failure alike.
            pool.releaseConnection(socket);    //释放
        }
    }

    private TSPTcpIpResponse sendTS(Socket socket, byte[] tsq) throws IOException, TSPTcpIpException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        // For a 60-byte request the frame is int 61, type byte 0, then the 60 request bytes, 65
        // bytes on the wire.
        int totalLen = 1 + tsq.length;

        out.writeInt(totalLen);
        out.writeByte(0);
        out.write(tsq);
        out.flush();

        // The reply length includes its type byte, so the body that follows is len - 1 bytes.
        int len = in.readInt();
        byte type = in.readByte();
        byte[] ts;
        TSPTcpIpResponse tsResponse;

        switch (type) {
            // Type 5 carries a DER TimeStampResp; type 6 carries raw error bytes for
            // TSPTcpIpResponse.
            case 5:    //返回时间戳
                ts = readBytes(in, len - 1);
                tsResponse = new TSPTcpIpResponse(TimeStampResp.getInstance(new ASN1InputStream(ts).readObject()));
                break;
            case 6: //错误返回
                ts = readBytes(in, len - 1);
                tsResponse = new TSPTcpIpResponse(ts);
                break;
            // For an unknown type the unread body would leave the stream out of step, so the
            // streams and socket are closed before throwing.
            default:
                //释放连接
                in.close();
                out.close();
                socket.close();
                throw new TSPTcpIpException("错误的时间戳响应数据");
        }

        return tsResponse;
    }

    /**
     * The frame body is a 4-byte request length, the request, a 4-byte response length, then the
     * response; with a 20-byte digest and a 1000-byte response the leading length is 20 + 1000 + 4
     * + 4 + 1 = 1029.
     */
    private void sendTSR(Socket client, byte type, byte[] req, byte[] response) throws IOException, TSPValidationException {
        DataInputStream in = new DataInputStream(client.getInputStream());
        DataOutputStream out = new DataOutputStream(client.getOutputStream());
        int reqLen = req.length;
        int responseLen = response.length;
        int totalLen = reqLen + responseLen + 4 + 4 + 1;

        out.writeInt(totalLen);
        out.writeByte(type);
        out.write(ByteUtil.Int2Byte(reqLen));
        out.write(req);
        out.write(ByteUtil.Int2Byte(responseLen));
        out.write(response);
        out.flush();

        int len = in.readInt();
        byte responseType = in.readByte();


        // The server must echo the request type. The failure carries code -1, and the body is read
        // first so that the stream stays in step.
        if (responseType != type) {
            readBytes(in, len - 1);    //读完本次应答，连接放回连接池后仍可使用
            throw new TSPValidationException("服务器返回数据错误", -1);
        }

        byte[] temp;
        // After the type byte comes a 4-byte result code, and 0 means the server accepted the time
        // stamp.
        int code = in.readInt();

        if (code == 0) {    //通过。
            return;
        }

        //不通过
        len -= 1 + 4;
        temp = readBytes(in, len);
        String msg = "无法解析返回消息";
        try {
            // UTF-8 must be supported by every Java platform, so in practice the fallback text
            // stays unused and the server's message is kept.
            msg = new String(temp, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        throw new TSPValidationException(msg, code);
    }

    //按指定长度读取数据，数据随实际到达逐段读入。
    private static byte[] readBytes(DataInputStream in, int len) throws IOException {
        // A reply length of 0 gives len -1 here; the IOException makes callers treat it as a
        // communication failure.
        if (len < 0) {
            throw new IOException("数据长度错误：" + len);
        }
        // Capacity is capped at 8192, so a large claimed length does not allocate memory before
        // the data arrives.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(len, 8192));
        byte[] chunk = new byte[8192];
        int remaining = len;
        // Partial reads are allowed: for len 20000 at least three reads of up to 8192, 8192 and
        // 3616 bytes are made, and more if the stream returns less.
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            // A return of -1 means the stream ended before len bytes arrived; EOFException is an
            // IOException, so callers handle it as a communication failure.
            if (n < 0) {
                throw new EOFException();
            }
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }

    /**
     * 将待验证数据提交服务器验证，验证不通过时抛出异常。
     *
     * @param type     请求类型。
     * @param req      原请求数据或摘要。
     * @param response 时间戳响应。
     * @throws TSPTcpIpException      通信异常。
     * @throws TSPValidationException 验证不通过。
     */
    private void verify(byte type, byte[] req, byte[] response) throws TSPTcpIpException, TSPValidationException {
        // Follows the same borrow-and-release pattern as sign().
        Socket socket = getClient();
        try {
            // A TSPValidationException from the server's verdict passes through unchanged and
            // leaves connStatus as it was; only IOExceptions mark the server unavailable.
            sendTSR(socket, type, req, response);
        } catch (IOException e) {
            connStatus.set(false);//设为服务器不可用
            ping();    //开启心跳包检测。
            throw new TSPTcpIpException("服务器通信超时");
        } finally {
            pool.releaseConnection(socket);    //释放
        }
    }


    /**
     * 生成TS请求。
     *
     * @param algorithm 摘要算法。
     * @param digest    摘要数据。
     * @param policy    TS服务策略。
     * @param nonce     nonce值。
     * @param certReq   是否返回证书。
     * @return 返回的是TimeStampRequest的数据。
     * @throws TSPTcpIpException 构造或编码异常。
     */
    private static byte[] generateTimeStampRequestByDigest(String algorithm, byte[] digest, String policy, BigInteger nonce, boolean certReq) throws TSPTcpIpException {
        // The structure is checked and built first, then DER-encoded; an encoding failure is
        // wrapped.
        TimeStampReq req = _generateTimeStampRequestByDigest(algorithm, digest, policy, nonce, certReq);
        try {
            return req.getEncoded("DER");
        } catch (IOException e) {
            throw new TSPTcpIpException("TimeStampReq编码异常：" + e.getMessage());
        }
    }

    /**
     * 获取时间戳响应中的签名证书序列号。
     *
     * @param response 时间戳响应。
     * @return 返回签名证书序列号。
     * @throws TSPValidationException 返回时间戳异常。
     */
    public static BigInteger getCertSN(byte[] response) throws TSPValidationException {
        // Rejects null or empty input before any parsing.
        if (response == null || response.length == 0) {
            throw new TSPValidationException("时间戳响应数据不能为空");
        } else {
            try {
                // The status exception thrown in this try is caught by the catch below, so callers
                // see the format-error prefix followed by the status message.
                EzcaTimeStampResponse ezcaResponse = new EzcaTimeStampResponse(response);    //使用tsr，再进行反解析
                int status = ezcaResponse.getStatus();
                if (status != 0 && status != 1) {
                    throw new TSPValidationException("非正常签发的时间戳响应，当前状态值：" + status);
                }
                // The serial number comes from the signer identifier inside the token, not from a
                // certificate.
                return ezcaResponse.getTimeStampToken().getSID().getSerialNumber();
            } catch (Exception e) {
                throw new TSPValidationException("时间戳响应数据格式错误：" + e.getMessage());
            }
        }
    }

    /**
     * 获取时间戳响应中的序列号。
     *
     * @param response 时间戳响应。
     * @return 返回序列号。
     * @throws TSPValidationException 返回时间戳异常。
     */
    public static BigInteger getSequential(byte[] response) throws TSPValidationException {
        if (response == null || response.length == 0) {
            throw new TSPValidationException("时间戳响应数据不能为空");
        } else {
            try {
                EzcaTimeStampResponse ezcaResponse = new EzcaTimeStampResponse(response);    //使用tsr，再进行反解析
                int status = ezcaResponse.getStatus();
                if (status != 0 && status != 1) {
                    throw new TSPValidationException("非正常签发的时间戳响应，当前状态值：" + status);
                }
                // Unlike getCertSN, this is the serial number that TSTInfo gives the time stamp
                // itself.
                return ezcaResponse.getTimeStampToken().getTimeStampInfo().getSerialNumber();
            } catch (Exception e) {
                throw new TSPValidationException("时间戳响应数据格式错误：" + e.getMessage());
            }
        }
    }

    /**
     * 获取TSTInfo中的摘要信息。
     *
     * @param response 时间戳响应。
     * @return 返回时间戳消息印记中的摘要信息。
     * @throws TSPValidationException 返回时间戳异常。
     */
    public static byte[] getHash(byte[] response) throws TSPValidationException {
        if (response == null || response.length == 0) {
            throw new TSPValidationException("时间戳响应数据不能为空");
        } else {
            try {
                EzcaTimeStampResponse ezcaResponse = new EzcaTimeStampResponse(response);    //使用tsr，再进行反解析
                int status = ezcaResponse.getStatus();
                if (status != 0 && status != 1) {
                    throw new TSPValidationException("非正常签发的时间戳响应，当前状态值：" + status);
                }
                // Only the digest bytes of the message imprint are returned; the algorithm
                // identifier is dropped.
                return ezcaResponse.getTimeStampToken().getTimeStampInfo().getMessageImprintDigest();
            } catch (Exception e) {
                throw new TSPValidationException("时间戳响应数据格式错误：" + e.getMessage());
            }
        }
    }


    /**
     * 从时间戳响应中取出时间戳签名证书。
     *
     * @param response 时间戳响应。
     * @return 返回签名证书数据。
     * @throws TSPValidationException 返回时间戳异常。
     */
    public static byte[] getCert(byte[] response) throws TSPValidationException {
        // Parses the response directly so the status error can include the failInfo bit string.
        if (response == null || response.length == 0) {
            throw new TSPValidationException("时间戳响应数据不能为空");
        } else {
            ContentInfo contentInfo;
            TimeStampResp timeStampResp;
            try {
                timeStampResp = TimeStampResp.getInstance(new ASN1InputStream(response).readObject());
            } catch (IOException e) {
                throw new TSPValidationException("时间戳响应数据格式错误：" + e.getMessage());
            }

            int status = timeStampResp.getStatus().getStatus().intValue();
            if (status != 0 && status != 1) {
                // The failInfo text is included when present, and an empty string is shown
                // otherwise.
                throw new TSPValidationException("未签名的时间戳响应，时间戳响应状态值：" + status + "，错误信息：\""
                        + (timeStampResp.getStatus().getFailInfo() == null ? "" : timeStampResp.getStatus().getFailInfo().getString()) + "\"");
            }
            contentInfo = timeStampResp.getTimeStampToken();
            //判断时间戳是否为空
            if (contentInfo == null) {
                throw new TSPValidationException("找不到时间戳Token");
            }

            EzcaTimeStampToken token;
            try {
                token = new EzcaTimeStampToken(contentInfo);
            } catch (TSPException e) {
                throw new TSPValidationException("时间戳响应数据格式错误：" + e.getMessage());
            } catch (IOException e) {
                throw new TSPValidationException("时间戳响应数据格式错误：" + e.getMessage());
            }

            CMSSignedData signedData = token.toCMSSignedData();
            SignerInformation information;
            X509CertificateHolder certificate = null;
            // The token must have exactly one signer; zero or two signers are rejected before any
            // certificate lookup.
            int signerCount = signedData.getSignerInfos().getSigners().size();

            if (signerCount != 1) {
                throw new TSPValidationException("错误：TimeStamp Token有" + signerCount + "个签名，要求只能包含1个TSA签名");
            }

            information = signedData.getSignerInfos().getSigners().iterator().next();
            // Certificates carried in the token are matched against that signer's SID, and the
            // first match is used.
            Iterator<X509CertificateHolder> certificateIterator = token.getCertificates().getMatches(information.getSID()).iterator();
            if (certificateIterator.hasNext()) {
                certificate = certificateIterator.next();
            }

            // A token issued without certificates, as may happen with certReq false, ends up here.
            if (certificate == null) {
                throw new TSPValidationException("找不到证书");
            }
            try {
                // Returns the DER encoding of the matched certificate.
                return certificate.getEncoded();
            } catch (IOException e) {
                throw new TSPValidationException("编码证书错误：" + e.getMessage());
            }
        }
    }


    /**
     * 获取时间戳响应中的签名时间。
     *
     * @param response 时间戳响应。
     * @return 返回签名时间。
     * @throws TSPValidationException 返回时间戳异常。
     */
    public static Date getTime(byte[] response) throws TSPValidationException {
        // Same parse and status steps as getCert, but it returns TSTInfo's genTime.
        if (response == null || response.length == 0) {
            throw new TSPValidationException("时间戳响应数据不能为空");
        } else {
            ContentInfo info;
            TimeStampResp timeStampResp;
            try {
                timeStampResp = TimeStampResp.getInstance(new ASN1InputStream(response).readObject());
            } catch (IOException e) {
                throw new TSPValidationException("时间戳响应数据格式错误：" + e.getMessage());
            }

            int status = timeStampResp.getStatus().getStatus().intValue();
            if (status != 0 && status != 1) {
                throw new TSPValidationException("未签名的时间戳响应，时间戳响应状态值：" + status + "，错误信息：\""
                        + (timeStampResp.getStatus().getFailInfo() == null ? "" : timeStampResp.getStatus().getFailInfo().getString()) + "\"");
            }
            info = timeStampResp.getTimeStampToken();
            //判断时间戳是否为空
            if (info == null) {
                throw new TSPValidationException("找不到时间戳签名时间");
            }

            EzcaTimeStampToken tst;
            try {
                tst = new EzcaTimeStampToken(info);
            } catch (TSPException e) {
                throw new TSPValidationException("时间戳响应数据格式错误：" + e.getMessage());
            } catch (IOException e) {
                throw new TSPValidationException("时间戳响应数据格式错误：" + e.getMessage());
            }
            // genTime is the signing time recorded inside TSTInfo by the server.
            return tst.getTimeStampInfo().getGenTime();
        }
    }

    //释放所有连接，并停止心跳包探测。
    public void close() {
        // Releases the pooled connections and sets isClose, which ends the heartbeat loop at its
        // next check; connStatus is left unchanged.
        if (pool != null) {
            pool.releaseAllConnection();
        }

        isClose = true;
    }


    /**
     * 生成TS请求，内部调用方法。
     *
     * @param algorithm 摘要算法。
     * @param digest    摘要数据。
     * @param policy    TS服务策略。
     * @param nonce     nonce值。
     * @param certReq   是否返回证书。
     * @return 返回的是TimeStampRequest对象。
     * @throws TSPTcpIpException 构造过程中异常。
     */
    private static TimeStampReq _generateTimeStampRequestByDigest(String algorithm, byte[] digest, String policy, BigInteger nonce, boolean certReq) throws TSPTcpIpException {
        //检查算法参数
        if (algorithm == null || "".equals(algorithm)) {
            throw new TSPTcpIpException("摘要算法参数不能为空");
        }

        String digestOID = SysObjectIdentifiers.getOidByName(algorithm);
        //算法合法性检查
        if (digestOID == null) {
            throw new TSPTcpIpException("不支持的摘要算法");
        }

        //检查摘要数据
        if (digest == null || digest.length == 0) {
            throw new TSPTcpIpException("摘要数据参数不能为空");
        } else {
            try {
                // The digest length must equal the length for the OID; with SHA-1 a 20-byte digest
                // passes and a 32-byte one is rejected. Any exception from the lookup is reported
                // the same way.
                if (digest.length != SysObjectIdentifiers.getDigestLength(digestOID)) {
                    throw new TSPTcpIpException("摘要数据长度错误");
                }
            } catch (Exception e) {
                throw new TSPTcpIpException("摘要数据长度错误");
            }
        }

        //检查TS策略
        if (!(policy == null || "".equals(policy))) {
            if (!SysUtility.isValidIdentifier(policy)) {
                throw new TSPTcpIpException("策略值格式错误");
            }
        }

        // The hash AlgorithmIdentifier carries an explicit NULL parameter.
        AlgorithmIdentifier oid = new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestOID), DERNull.INSTANCE);
        MessageImprint imprint = new MessageImprint(oid, digest);
        // Without a caller policy the request carries SysObjectIdentifiers.TSAPolicy, so a policy
        // field is always present.
        ASN1ObjectIdentifier tspPolicy = (policy == null || "".equals(policy)) ? SysObjectIdentifiers.TSAPolicy : new ASN1ObjectIdentifier(policy);
        // The nonce is left out when null; certReq is always encoded, and extensions are left out.
        ASN1Integer tspNonce = (nonce == null) ? null : new ASN1Integer(nonce);
        ASN1Boolean tspCertRequired = ASN1Boolean.getInstance(certReq);

        return new TimeStampReq(imprint, tspPolicy, tspNonce, tspCertRequired, null);
    }

    /**
     * 验证时间戳签名，同时时间戳信息中包含的签名证书和提供的证书需一致。
     *
     * @param cert     时间戳服务签名证书数据。
     * @param response 时间戳响应。
     * @throws TSPValidationException 签名验证错误。
     */
    public static void verifyTimeStampByRequestAndCert(byte[] cert, byte[] response) throws TSPValidationException {
        // 第一个参数是证书数据
        if (cert == null || cert.length == 0) {
            // The certificate is checked before the response, so if both are empty the certificate
            // error is reported.
            throw new TSPValidationException("时间戳签名证书不能为空");
        } else if (response == null || response.length == 0) {
            throw new TSPValidationException("时间戳响应不能为空");
        } else {

            EzcaTimeStampResponse tspResponse;
            try {
                // Any failure here, including the status exception thrown inside this try, is
                // printed and reported as a format error.
                tspResponse = new EzcaTimeStampResponse(response);    //使用tsr，再进行反解析
                int status = tspResponse.getStatus();
                if (status != 0 && status != 1) {
                    throw new TSPValidationException("无效的时间戳响应");
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new TSPValidationException("时间戳响应数据格式错误");
            }
            EzcaTimeStampToken token = tspResponse.getTimeStampToken();

            CMSSignedData signedData = token.toCMSSignedData();

            // 从信息中取出签名信息。
            SignerInformation signerInfo = signedData.getSignerInfos().getSigners().iterator().next();
            byte[] signedAttr;
            byte[] sign;
            try {
                // With signed attributes present, the CMS signature covers their DER encoding
                // rather than the content, so these are the bytes being verified.
                signedAttr = signerInfo.getEncodedSignedAttributes();
                sign = signerInfo.getSignature();
            } catch (IOException e) {
                throw new TSPValidationException("取签名数据出错");
            }
            // 签名属性中的消息摘要须与时间戳信息（TSTInfo）的摘要一致
            byte[] attrDigest;
            byte[] contentDigest;
            try {
                // The messageDigest attribute must equal the hash of the signed content, the
                // encoded TSTInfo, under the signer's digest algorithm; this ties the signature to
                // the time-stamp data.
                Attribute digestAttr = signerInfo.getSignedAttributes().get(SysObjectIdentifiers.pkcs_9_at_messageDigest);
                attrDigest = ASN1OctetString.getInstance(digestAttr.getAttrValues().getObjectAt(0)).getOctets();
                contentDigest = MessageDigest.getInstance(SysObjectIdentifiers.getNameByOid(signerInfo.getDigestAlgOID()))
                        .digest((byte[]) signedData.getSignedContent().getContent());
            } catch (Exception e) {
                throw new TSPValidationException("取签名数据出错");
            }
            // MessageDigest.isEqual compares the two arrays; a missing attribute has already
            // failed above as a data error.
            if (!MessageDigest.isEqual(attrDigest, contentDigest)) {
                throw new TSPValidationException("签名验证失败");
            }
            // The name "RSA" selects the JCA path; any other name mapped from the encryption OID
            // goes to the SM2 path.
            String algo = SysObjectIdentifiers.getNameByOid(signerInfo.getEncryptionAlgOID());


            // 获得证书中的公钥并初始化签名验证对象。
            if (algo.equals("RSA")) {    //RSA签名
                X509CertificateHolder rsaCertificate;
                Certificate certificate;
                try {
                    rsaCertificate = new X509CertificateHolder(cert);
                    // The certificate is parsed twice, once as a holder for its serial number and
                    // once as a JCA Certificate for Signature.initVerify.
                    certificate = CertificateFactory.getInstance("x.509").generateCertificate(new ByteArrayInputStream(cert));
                } catch (CertificateException e1) {
                    e1.printStackTrace();
                    throw new TSPValidationException("RSA签名证书模式格式错误");
                } catch (IOException e1) {
                    e1.printStackTrace();
                    throw new TSPValidationException("RSA签名证书模式格式错误");
                }
                // The JCA algorithm name is built from the digest name; for example a digest OID
                // mapped to "SHA256" gives "SHA256withRSA".
                final String rsa_signature = SysObjectIdentifiers.getNameByOid(signerInfo.getDigestAlgOID()) + "with" + algo;
                Signature verifyRSA;
                try {

                    verifyRSA = Signature.getInstance(rsa_signature);
                    verifyRSA.initVerify(certificate);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new TSPValidationException("RSA签名签验对象初始化出错");
                }
                //匹配序列号
                if (rsaCertificate.getSerialNumber().compareTo(token.getSID().getSerialNumber()) != 0) {
                    throw new TSPValidationException("签名证书与时间戳响应不一至");
                }

                // 验证签名。
                boolean passed;
                try {
                    // The signature is checked over the encoded signed attributes read above.
                    verifyRSA.update(signedAttr);
                    passed = verifyRSA.verify(sign);
                } catch (SignatureException e) {
                    e.printStackTrace();
                    throw new TSPValidationException("RSA签名签验对象初始化出错");
                }

                if (!passed) {
                    throw new TSPValidationException("签名验证失败");
                }
            } else {    //SM2签名
                X509CertificateHolder sm2certificate;
                ECPoint point;
                try {
                    // Any failure to parse the certificate or extract the SM2 public point is
                    // reported as a certificate format error.
                    sm2certificate = new X509CertificateHolder(cert);
                    point = SysUtility.generationECPointCert(sm2certificate); //SM2公钥
                } catch (Exception e) {
                    throw new TSPValidationException("时间戳签名证书格式错误");
                }
                //匹配序列号
                if (sm2certificate.getSerialNumber().compareTo(token.getSID().getSerialNumber()) != 0) {
                    throw new TSPValidationException("签名证书与时间戳响应不一至");
                }

                SM2 sm2 = SM2.Instance();    //SM2签名
                SM3Digest digest2 = new SM3Digest();

                //2.1	用户的唯一标识符
                byte[] zAID = uid;

                //2.2	计算ZA
                byte[] M_ = sm2.Sm2GetZ(zAID, point);

                //2.3	生成杂凑值e=H256(ZA||M)
                digest2.update(M_, 0, M_.length);

                // Together with the update above, this gives e = SM3(Z || signed attributes),
                // where Z comes from the identifier and public key, and SM3 yields 32 bytes into
                // e.
                digest2.update(signedAttr, 0, signedAttr.length);
                byte[] e = new byte[32];
                digest2.doFinal(e, 0);

                ASN1Sequence sign_seq;

                try {
                    ByteArrayInputStream rsInput = new ByteArrayInputStream(sign);
                    // The SM2 signature is a DER SEQUENCE of two INTEGERs, r then s.
                    sign_seq = (ASN1Sequence) new ASN1InputStream(rsInput).readObject();
                } catch (IOException e2) {
                    e2.printStackTrace();
                    throw new TSPValidationException("SM2签名签验对象初始化出错");
                }
                ASN1Integer r_ = ASN1Integer.getInstance(sign_seq.getObjectAt(0));
                ASN1Integer s_ = ASN1Integer.getInstance(sign_seq.getObjectAt(1));
                // The last 32 bytes of each padded value are kept, giving fixed-width big-endian r
                // and s before they are turned back into positive BigIntegers.
                byte[] r_byte = ByteUtil.padd(r_.getValue().toByteArray(), 0, 32);
                byte[] s_byte = ByteUtil.padd(s_.getValue().toByteArray(), 0, 32);

                byte[] r_res = new byte[32];
                byte[] s_res = new byte[32];

                System.arraycopy(r_byte, r_byte.length - 32, r_res, 0, 32);
                System.arraycopy(s_byte, s_byte.length - 32, s_res, 0, 32);

                SM2Result result = new SM2Result();
                // Signum 1 makes the values non-negative even when the top byte has its high bit
                // set.
                result.r = new BigInteger(1, r_res);
                result.s = new BigInteger(1, s_res);

                //4	验证签名
                sm2.Sm2Verify(e, point, result.r, result.s, result);
                // Sm2Verify writes its computed value into result.R, and the signature is accepted
                // only when it equals r.
                if (!result.r.equals(result.R)) { // 验证失败
                    throw new TSPValidationException("签名验证失败");
                }
            }
        }
    }

    /**
     * 根据证书序列号，查询验证时间戳的签名证书。
     *
     * @param certSN 证书序列号。
     * @return 返回对应证书的byte数组。
     * @throws TSPValidationException 证书序列号为空。
     * @throws TSPTcpIpException      通信异常，或未找到对应签名证书。
     * @throws IOException            IO异常。
     */
    public byte[] getSignCertByCertSN(byte[] certSN) throws TSPValidationException, TSPTcpIpException, IOException {
        // A null serial is rejected before any connection is borrowed.
        if (certSN == null) {
            throw new TSPValidationException("时间戳签名证书序列号不能为空");
        } else {
            byte[] cert;
            Socket socket = getClient();
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());

                int type = 99;
                // Sends a type-99 frame whose body is the serial number bytes; the reply echoes
                // type 99 and carries the certificate.
                out.writeInt(certSN.length + 1);
                out.writeByte(type);
                out.write(certSN);
                out.flush();

                int len = in.readInt();
                byte typeFlag = in.readByte();

                // A wrong reply type closes the socket because its body is left unread.
                if (typeFlag != type) {
                    in.close();
                    out.close();
                    socket.close();
                    throw new TSPTcpIpException("通过签名证书序列号取得签名证书出错");
                }

                len -= 1;
                cert = readBytes(in, len);
                // A body of exactly one byte, from a reply length of 2, means the server has no
                // certificate for this serial number.
                if (len == 1) {
                    throw new TSPTcpIpException("通过当前证书序列号未找到对应签名证书");
                } else {
                    return cert;
                }
            } finally {
                // IOExceptions here propagate to the caller without clearing connStatus or
                // starting the heartbeat.
                pool.releaseConnection(socket);    //释放
            }
        }

    }

    /**
     * 根据证书序列号，查询验证时间戳的签名证书。
     *
     * @param certSN 十六进制证书序列号。
     * @return 返回对应证书的byte数组。
     * @throws TSPValidationException 证书序列号为空或格式错误。
     * @throws TSPTcpIpException      通信异常，或未找到对应签名证书。
     * @throws IOException            IO异常。
     */
    public byte[] getSignCertByCertSN(String certSN) throws TSPValidationException, TSPTcpIpException, IOException {

        // An empty string is rejected; the hex text is then decoded, and null from HEX.decode
        // means it is not valid hex.
        if (certSN.equals("")) {
            throw new TSPValidationException("时间戳签名证书序列号不能为空");
        }
        byte[] temp = HEX.decode(certSN);
        if (temp == null) {
            throw new TSPValidationException("时间戳签名证书序列号模式错误");
        } else {
            return this.getSignCertByCertSN(temp);
        }
    }

    /**
     * 根据证书序列号，查询验证时间戳的签名证书。
     *
     * @param certSN 证书序列号。
     * @return 返回对应证书的byte数组。
     * @throws TSPValidationException 证书序列号为空。
     * @throws TSPTcpIpException      通信异常，或未找到对应签名证书。
     * @throws IOException            IO异常。
     */
    public byte[] getSignCertByCertSN(BigInteger certSN) throws TSPValidationException, TSPTcpIpException, IOException {
        if (certSN == null) {
            throw new TSPValidationException("时间戳签名证书序列号不能为空");
        } else {
            // toByteArray is two's complement, so a serial of 0x80 is sent as the two bytes 0x00
            // 0x80.
            return this.getSignCertByCertSN(certSN.toByteArray());
        }
    }


    /**
     * 设置时间戳服务器日志同步时间。
     *
     * @param time 同步时间，24小时制，格式：“20:32”
     * @return 设置成功返回true；连接失败，或者服务器应答有误，抛出异常
     * @throws TSPTcpIpException      通信异常或服务器返回错误信息。
     * @throws IOException            IO异常。
     * @throws TSPValidationException 同步时间格式错误。
     */
    public boolean setupLogSyncTime(String time) throws TSPTcpIpException, IOException, TSPValidationException {
        // The time must be five characters and contain a colon, as in "20:32"; "24:00" fails the
        // hour check and "2:305" fails the minute check.
        if (time.length() != 5) {
            throw new TSPValidationException("同步时间设置错误");
        } else if (!time.contains(":")) {
            throw new TSPValidationException("同步时间设置错误");
        }

        String[] temp = time.split(":");

        try {
            // Parse errors and the range exception above are both caught and rethrown with the
            // same message.
            Integer hour = Integer.valueOf(temp[0]);
            Integer minute = Integer.valueOf(temp[1]);
            if (hour > 23 || minute > 59) {
                throw new TSPValidationException("同步时间设置错误");
            }
        } catch (Exception e) {
            throw new TSPValidationException("同步时间设置错误");
        }


        Socket socket = getClient();
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());

            // Type-6 frame whose body is the time string; "20:32" as five bytes gives a length
            // field of 6.
            int type = 6;

            byte[] mes = time.getBytes();

            out.writeInt(mes.length + 1);
            out.writeByte(type);
            out.write(mes);
            out.flush();

            int len = in.readInt();
            byte typeFlag = in.readByte();

            if (typeFlag != type) {
                in.close();
                out.close();
                socket.close();
                throw new TSPTcpIpException("设置时间戳服务器日志同步时间出错");
            }

            len -= 1;
            // An empty reply body means success, and any text is thrown as the server's error
            // message.
            byte[] reply = readBytes(in, len);
            String result = new String(reply);
            if (!result.equals("")) {
                throw new TSPTcpIpException(result);
            } else {
                return true;
            }
        } finally {
            pool.releaseConnection(socket);    //释放
        }
    }

    /**
     * 查看时间戳服务器日志当前同步状态。
     *
     * @return 当前同步信息。
     * @throws TSPTcpIpException 通信异常。
     * @throws IOException       IO异常。
     */
    public String getSyncInfo() throws TSPTcpIpException, IOException {
        Socket socket = getClient();
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());

            // A type-7 request has no body, so its length field is 1.
            int type = 7;
            out.writeInt(1);
            out.writeByte(type);
            out.flush();

            int len = in.readInt();
            byte typeFlag = in.readByte();

            if (typeFlag != type) {
                in.close();
                out.close();
                socket.close();
                throw new TSPTcpIpException("获取当前数据同步信息出错");
            }

            len -= 1;
            byte[] mes = readBytes(in, len);

            // The reply body is decoded with the platform default charset.
            return new String(mes);
        } finally {
            pool.releaseConnection(socket);    //释放
        }
    }

    /**
     * Sample run: builds a five-connection client from the ts.host and ts.port system properties,
     * time-stamps a byte string, prints the response in Base64, then fetches the signer
     * certificate by serial number and checks the response offline.
     */
    public static void main(String[] args) {


        try {
            byte[] data = "TXFfdsfds0".getBytes();

            // 服务器地址可由系统属性 ts.host、ts.port 指定
            TS ts = new TS(System.getProperty("ts.host", "192.168.7.91"), Integer.getInteger("ts.port", 400), 0, 0, 5);

            // dataArr[0] is the request and dataArr[1] the response; only the response is used
            // below.
            byte[][] dataArr = ts.getTimeStampByData(data);

            byte[] source = dataArr[1];

            String s = new String(Base64.encode(source));
            System.out.println(s);

            byte[] signCertByCertSN = ts.getSignCertByCertSN("73e8f45a927bcfac9ebe3898205be60c");
            String s1 = new String(Base64.encode(signCertByCertSN));
            System.out.println(s1);

            // The certificate is fetched a second time and used for the offline signature check.
            verifyTimeStampByRequestAndCert(ts.getSignCertByCertSN("73e8f45a927bcfac9ebe3898205be60c"), source);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
