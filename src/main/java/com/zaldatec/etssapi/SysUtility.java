/*
 * Stateless static helpers that check and pack IPv4 strings, check dotted OID strings, hex-encode
 * bytes, hash bytes or files, and turn a certificate's public key into an SM2 curve point.
 * generationECPointCert hex-encodes the key halves with bytesToHexString. The one-argument hash
 * overloads pass "SHA1" to the two-argument ones, which report failures as TSPTcpIpException.
 */
package com.zaldatec.etssapi;

import com.zaldatec.etssapi.exception.TSPTcpIpException;
import com.zaldatec.etssapi.exception.TSPValidationException;
import com.zaldatec.sm2.SM2;
import com.zaldatec.sm2.SM3Digest;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.math.ec.ECPoint;
import org.i5cn.util.CryptoUtil;

class SysUtility {
    /**
     * 默认用户标识
     */
    public static final byte uid[] = new byte[]{
            0x31, 0x32, 0x33, 0x34,
            0x35, 0x36, 0x37, 0x38,
            0x31, 0x32, 0x33, 0x34,
            0x35, 0x36, 0x37, 0x38};

    /**
     * 把IPv4地址转化为长整型
     *
     * @param ipAddress ip地址
     * @return 长整型
     */
    public static long ipToLong(String ipAddress) {
        String[] addrArray = (("00" + ipAddress).replace(".", ".00")).split("\\.");

        String ipNum = "";
        for (int i = 0; i < addrArray.length; i++) {
            String str = addrArray[i];
            //取每个区域的后3位
            ipNum = ipNum + str.substring(str.length() - 3);
        }
        // The result is this decimal concatenation, not the 32-bit address value. A non-numeric
        // part makes parseLong throw NumberFormatException.
        return Long.parseLong(ipNum);
    }

    /**
     * 判断一个字符串是否为IPv4地址
     *
     * @return 是ip地址，则返回true,反之返回false
     */
    public static boolean isValidIP(String ipStr) {
        String regIP = "((25[0-5]|2[0-4]\\d|1\\d{2}|0?[1-9]\\d|0?0?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d{2}|0?[1-9]\\d|0?0?\\d)";
        return Pattern.compile(regIP).matcher(ipStr).matches();
    }

    /**
     * 字节数组 转 十六进制字符串
     */
    public static String bytesToHexString(byte[] input) {
        StringBuilder hex = new StringBuilder("");
        // Null or empty input gives null, not an empty string.
        if (input == null || input.length <= 0)
            return null;
        for (int i = 0; i < input.length; i++) {
            int v = input[i] & 0xFF;
            String tmpStr = Integer.toHexString(v);
            // toHexString drops the leading zero of values below 16, so 0x0A would give "a"; the
            // padding keeps two digits per byte.
            if (tmpStr.length() < 2) {
                hex.append(0);
            }
            hex.append(tmpStr);
        }
        return hex.toString();
    }

    /**
     * 根据服务器证书中的公钥，生成公钥点
     *
     * @param cert 证书对象
     * @return ECPoint公钥点
     * @throws TSPValidationException
     */
    public static ECPoint generationECPointCert(X509CertificateHolder cert) throws TSPValidationException {
        try {
            byte[] keyData = cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();

            byte[] x = new byte[32];
            byte[] y = new byte[32];
            // X and Y are the last 64 bytes of the key bits, 32 bytes each. For a 65-byte
            // uncompressed point the offset is 1, which skips the leading format byte.
            int offset = keyData.length - 32 * 2;
            System.arraycopy(keyData, offset, x, 0, 32);
            System.arraycopy(keyData, offset + 32, y, 0, 32);
            return SM2.generationECPointPublickey(bytesToHexString(x),
                    bytesToHexString(y));
        } catch (Exception e) {
            // Any failure, including a null certificate or a key shorter than 64 bytes (negative
            // offset), ends here.
            throw new TSPValidationException("取服务器证书公钥出错");
        }
    }

    /**
     * 判断是否是OID
     */
    public static boolean isValidIdentifier(String identifier) {
        // Only a single-digit first arc from 0 to 2 passes, so "10.2" fails here.
        if (identifier.length() < 3 || identifier.charAt(1) != '.') {
            return false;
        }

        char first = identifier.charAt(0);
        if (first < '0' || first > '2') {
            return false;
        }

        boolean periodAllowed = false;
        // Scanning from the end back to index 2, a digit allows a period to its left and a period
        // uses that up. So "1.2.840" is true, while "1..2" and "1.2." are false.
        for (int i = identifier.length(); --i >= 2; ) {
            char ch = identifier.charAt(i);

            if ('0' <= ch && ch <= '9') {
                periodAllowed = true;
                continue;
            }

            if (ch == '.') {
                if (!periodAllowed) {
                    return false;
                }

                periodAllowed = false;
                continue;
            }
            return false;
        }

        return periodAllowed;
    }

    /**
     * 数据摘要算法-默认算法为SHA1
     *
     * @param input byte[] 原始信息
     * @return byte[] 摘要结果
     * @throws TSPTcpIpException
     */
    public static byte[] hash(byte[] input) throws TSPTcpIpException {
        return hash(SysObjectIdentifiers.SHA1[0], input);
    }

    /**
     * Unlike hash, an empty array is accepted and gives the 32-byte digest of no data.
     */
    public static byte[] SM3ToHash(byte[] input) {

        SM3Digest digest = new SM3Digest();
        digest.update(input, 0, input.length);
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        return out;
    }

    /**
     * 数据摘要算法
     *
     * @param algorithm 摘要算法
     * @param input     原始信息
     * @return 摘要后的结果
     * @throws TSPTcpIpException
     */
    public static byte[] hash(String algorithm, byte[] input) throws TSPTcpIpException {
        if (algorithm == null || "".equals(algorithm)) {
            throw new TSPTcpIpException("摘要算法参数不能为空");
        }
        if (input == null || input.length == 0) {
            throw new TSPTcpIpException("数据不能为空");
        }
        try {
            // The algorithm is a JCA name looked up by MessageDigest.getInstance; an unknown name
            // is rethrown with the provider's message.
            return MessageDigest.getInstance(algorithm).digest(input);
        } catch (NoSuchAlgorithmException e) {
            throw new TSPTcpIpException("不支持的摘要算法：" + e.getMessage());
        }
    }

    /**
     * 文件摘要算法-默认算法为SHA1
     *
     * @param input 原始文件
     * @throws TSPTcpIpException
     */
    public static byte[] hash(File input) throws TSPTcpIpException {
        return hash(SysObjectIdentifiers.SHA1[0], input);
    }

    /**
     * 文件摘要算法
     *
     * @param algorithm 摘要算法
     * @param file      原始文件
     * @throws TSPTcpIpException
     */
    public static byte[] hash(String algorithm, File file) throws TSPTcpIpException {
        if (algorithm == null || "".equals(algorithm)) {
            throw new TSPTcpIpException("摘要算法参数不能为空");
        }
        if (file == null) {
            throw new TSPTcpIpException("文件不能为空");
        }
        try {
            // Only null is checked here; reading and hashing are left to hashBig, and its
            // exceptions are wrapped with their messages.
            return CryptoUtil.hashBig(algorithm, file);
        } catch (NoSuchAlgorithmException e) {
            throw new TSPTcpIpException("不支持的摘要算法：" + e.getMessage());
        } catch (IOException e) {
            throw new TSPTcpIpException("读文件错误：" + e.getMessage());
        }
    }
}
