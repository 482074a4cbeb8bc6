/*
 * Hashes a string with MD5 and returns the digest as lowercase hex.
 */
package com.galbevex.cqptimchatplugin.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /**
     * 计算字符串的MD5摘要（32位小写十六进制）
     */
    public static String md5Password(String password) {
        try {
            // 1,指定摘要算法
            MessageDigest digest = MessageDigest.getInstance("md5");

            // 2,将字符串转换成byte数组，然后计算哈希
            byte[] bs = digest.digest(password.getBytes());

            // 3,循环遍历bs,然后让其生成32位字符串,固定写法
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : bs) {
                // Masking turns a signed byte such as -1 into 255, so toHexString gives "ff"
                // rather than "ffffffff".
                int i = b & 0xff;
                // 将i转换成16进制的整数
                String hexString = Integer.toHexString(i);

                // Single-digit values are zero-padded, so 0x0a becomes "0a" and the 16 bytes
                // always give 32 characters.
                if (hexString.length() == 1) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(hexString);
            }
            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returns "" only when the MD5 algorithm is unavailable.
        return "";
    }
}
