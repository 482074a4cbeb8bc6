/*
 * Static helpers that turn chars, strings, ints, longs, shorts, floats and doubles into byte
 * arrays and back. Some pairs are little-endian (low byte first) and some big-endian, so each
 * writer must be matched with its own reader. The file also holds a hand-written UTF-8 encoder and
 * decoder, lowercase hex output, padding and zero trimming, BigInteger sizing and reading a stream
 * into memory. No method keeps state.
 */
package org.zaldatec.shield.sdk.sign.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;

public class ByteUtil {

    /******************************************************************
     * Char/char与byte之间转换
     *
     *****************************************************************/
    public static char Byte2Char(byte B) {
        // The byte is sign-extended, so byte 0xFF becomes char 0xFFFF, not 0x00FF.
        return (char) B;
    }

    public static byte Char2Byte2(char C) {
        // Keeps only the low 8 bits: '中' (0x4E2D) becomes 0x2D.
        return (byte) C;
    }

    /******************************************************************
     * String/char数组与byte[]之间转换
     * <p>
     * 字符串本身的byte数组（英文或世界其他国家字符）与字符串Unicode码的 byte[]（中文或英文）是不同的，不要搞混了
     *****************************************************************/

    public static char[] Byte2Char(byte[] bytes) {
        // One char per byte with the same sign extension; no charset decoding takes place.
        int n = bytes.length;
        char[] chars = new char[n];
        for (int i = 0; i < n; i++)
            chars[i] = (char) bytes[i];

        return chars;

    }

    public static byte[] Char2Byte(char[] chars) {
        int n = chars.length;
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++)
            bytes[i] = (byte) chars[i];

        return bytes;

    }

    /**
     * 每个Char都有自己的Unicode码，占两个字节：
     * 低位字节存于Byte0中，高位字节存于Byte1中【低位在前，高位在后】。
     */
    public static byte[] Char2Byte(char cha) {
        // Little-endian: 'A' (0x0041) gives {0x41, 0x00}.
        int n = 2;
        byte b[] = new byte[n];
        for (int i = 0; i < n; i++)
            b[i] = (byte) (cha >> (i * Byte.SIZE) & 0xff);
        return b;
    }

    public static char Byte2UniqueChar(byte[] bytes) {
        char str = 0;

        int n = 2;
        for (int i = 0; i < n; i++)
            str = (char) (str + ((bytes[i] & 0x00ff) << i * Byte.SIZE));

        return str;

    }

    public static String Byte2String(byte[] bytes) {
        String str = "";

        byte[] temp = new byte[2];
        // Two bytes per char; with an odd length the last byte is dropped, so 5 bytes give 2
        // chars.
        for (int i = 0; i < bytes.length / 2; i++) {
            temp[0] = bytes[i * 2];
            temp[1] = bytes[i * 2 + 1];

            str += String.valueOf(Byte2UniqueChar(temp));
        }
        return str;

    }

    public static byte[] String2Byte(String str) {
        // String2Byte("AB") gives {0x41, 0, 0x42, 0}, and Byte2String turns that back into "AB".
        int n = str.length() * 2;
        byte[] bytes = new byte[n];

        for (int i = 0; i < str.length(); i++) {
            byte[] temp = Char2Byte(str.charAt(i));
            bytes[i * 2] = temp[0];
            bytes[i * 2 + 1] = temp[1];
        }

        return bytes;

    }

    public static String Byte2String2(byte[] bytes) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Bytes of 0x80 and above are sign-extended to chars 0xFF80 through 0xFFFF.
            char c = (char) bytes[i];
            s.append(c);
        }
        return s.toString();
    }


    public static byte[] String2Byte2(String str) {
        byte[] b = new byte[str.length()];
        char c[] = str.toCharArray();
        for (int i = 0; i < str.length(); i++) {
            // Chars above 0xFF lose their high byte.
            b[i] = (byte) c[i];
        }
        return b;
    }
    /**
     * Encodes UTF-16 chars as UTF-8 bytes; the reverse of UTF8ByteArray2String.
     */
    public static byte[] String2UTF8ByteArray(char[] charArray) {
        int i = 0;
        ByteArrayOutputStream newout = new ByteArrayOutputStream();
        while (i < charArray.length) {
            int c = charArray[i];
            // The range picks the byte count. Below 0x80 takes 1 byte. Below 0x800 takes 2: 'é'
            // (0xE9) gives 0xC3 0xA9.
            if (c < 0x80) {
                newout.write(c);
            } else if (c < 0x0800) {
                //2 byte XXXX X XXX XXXX
                newout.write(0xC0 | (c >> 6));
                newout.write(0x80 | (c & 0x3F));
            } else if (c >= 0xD800 && c <= 0xDFFF) {
                //4 byte
                i++;
                // A high surrogate at the end of the input throws. So does a first char above
                // 0xDBFF, that is, a low surrogate on its own.
                if(i>=charArray.length)
                    throw new IllegalStateException("invalid UTF-16 codepoint");
                int d = charArray[i];
                if (c > 0xDBFF)
                    throw new IllegalStateException("invalid UTF-16 codepoint");
                int codePoint = 0x10000 + (((c & 0x3FF) << 10) | (d & 0x3FF));

                newout.write(0xF0 | (codePoint >> 18));
                newout.write(0x80 | ((codePoint >> 12) & 0x3F));
                newout.write(0x80 | ((codePoint >> 6) & 0x3F));
                newout.write(0x80 | (codePoint & 0x3F));
            } else {
                //3 byte
                newout.write(0xE0 | (c >> 12));
                newout.write(0x80 | ((c >> 6) & 0x3F));
                newout.write(0x80 | (c & 0x3F));

            }
            i++;
        }
        byte[] ret = newout.toByteArray();
        return ret;
    }


    public static byte[] String2UTF8ByteArray(String str) {
        return String2UTF8ByteArray(str.toCharArray());
    }

    /**
     * Decodes UTF-8 bytes into a string; 4-byte sequences become surrogate pairs.
     */
    public static String UTF8ByteArray2String(byte[] b) {

        int i = 0;
        int len = 0;
        // A first pass sizes the char array. Each lead byte counts one char, and a 4-byte lead
        // counts two because it becomes a surrogate pair. The masks are tested from 0xF0 down,
        // since an 0xF_ lead byte also matches the shorter masks.
        while (i < b.length) {
            if ((b[i] & 0xF0) == 0xF0) {
                len++;
                i = i + 4;
            } else if ((b[i] & 0xE0) == 0xE0) {
                i = i + 3;
            } else if ((b[i] & 0xC0) == 0xC0) {
                i = i + 2;
            } else {
                i++;
            }
            len++;
        }
        char[] chars = new char[len];
        i = 0;
        int flag = 0;
        while (i < b.length) {
            char d = 0;
            if ((b[i] & 0xF0) == 0xF0) {
                // Continuation bytes are read without bounds checks, so a sequence cut short at
                // the end throws ArrayIndexOutOfBoundsException.
                int codePoint = ((b[i] & 0x07) << 18) | ((b[i + 1] & 0x3f) << 12) | ((b[i + 2] & 0x3f) << 6) | (b[i + 3] & 0x3f);
                // F0 9F 98 80 decodes to 0x1F600. Subtracting 0x10000 leaves 0xF600, which splits
                // into high 0xD83D (stored first) and low 0xDE00.
                codePoint -= 0x10000;
                d = (char) (0xdc00 | (codePoint & 0x03ff));
                chars[flag] = (char) (0xd800 | (codePoint >> 10));
                i = i + 4;
                flag += 1;
            } else if ((b[i] & 0xE0) == 0xE0) {
                d = (char) (((b[i] & 0x0f) << 12) | ((b[i + 1] & 0x3f) << 6) | (b[i + 2] & 0x3f));
                i = i + 3;
            } else if ((b[i] & 0xD0) == 0xD0) {
                d = (char) (((b[i] & 0x1f) << 6) | (b[i + 1] & 0x3f));
                i = i + 2;
            } else if ((b[i] & 0xC0) == 0xC0) {
                d = (char) (((b[i] & 0x1f) << 6) | (b[i + 1] & 0x3f));
                i = i + 2;
            } else {
                // Bytes below 0xC0, ASCII and stray 0x80–0xBF continuation bytes alike, each
                // become one char.
                d = (char) (b[i] & 0xff);
                i++;
            }
            chars[flag] = d;
            flag += 1;
        }
        String newstr = new String(chars);
        return newstr;
    }

    /***********
     * Long与byte[]之间转换
     **********/
    public static byte[] Long2Byte(long l) {
        // Little-endian across 8 bytes: 1L gives {1, 0, 0, 0, 0, 0, 0, 0}.
        int n = Long.SIZE / Byte.SIZE;
        byte b[] = new byte[n];
        for (int i = 0; i < n; i++)
            b[i] = (byte) (0xff & (l >> i * Byte.SIZE));
        return b;
    }

    public static long Byte2Long(byte[] bytes) {
        long l = 0;
        int n = Long.SIZE / Byte.SIZE;//Long.SIZE=64
        for (int i = 0; i < n; i++) {
            // The long mask 0xffL stops sign extension and lets the shift reach 56 bits. Only the
            // first 8 bytes are read.
            l = l + ((0xffL & bytes[i]) << i * Byte.SIZE);
        }
        return l;
    }

    /***********
     * double与byte[]之间转换
     **********/
    public static byte[] Double2Byte(double d) {
        // The raw IEEE 754 bits are stored low byte first, so Byte2Double reverses this exactly.
        long l = Double.doubleToLongBits(d);

        return Long2Byte(l);
    }

    public static double Byte2Double(byte[] b) {
        long l = Byte2Long(b);

        return Double.longBitsToDouble(l);
    }

    /***********
     * Float与byte[]之间转换
     **********/
    public static byte[] Float2Byte(float f) {
        // Uses little-endian Int2Byte2, so pair it with Byte2Float/Byte2Int2, not with the
        // big-endian Int2Byte/Byte2Int.
        int l = Float.floatToIntBits(f);
        return Int2Byte2(l);

    }

    public static float Byte2Float(byte[] b) {
        int l = Byte2Int2(b);

        return Float.intBitsToFloat(l);
    }

    /***********
     * Integer与byte[]之间转换
     **********/
    public static byte[] Int2Byte(int i) {
        byte[] b = new byte[Integer.SIZE / 8];
        for (int j = 0; j < b.length; j++) {
            // Big-endian with an unsigned shift: 0x01020304 gives {1, 2, 3, 4}.
            b[j] = (byte) (i >>> (b.length * 8 - (j + 1) * 8));
        }
        return b;
    }
    
    public static byte[] Int2Byte2(int i) {
        int n = Integer.SIZE / Byte.SIZE;
        byte b[] = new byte[n];
        for (int j = 0; j < n; j++)
            b[j] = (byte) (0xff & (i >> j * Byte.SIZE));
        return b;
    }
    
    /**
     * 将int转为低字节在前，高字节在后的4个字节，写入b[start]~b[start+3]
     */
    public static byte[] Int2Byte(int n,byte[] b,int start)   
    {   
        // Writes into the caller's array and returns that same array; start + 3 must be a valid
        // index.
        b[start+0] = (byte) (n >> 0);   
        b[start+1] = (byte) (n >> 8);   
        b[start+2] = (byte) (n >> 16);   
        b[start+3] = (byte) (n >> 24);   
        return b;   
    }  
    
    public static byte[] Int2Byte3(int n)   
    {   
    	byte[] b=new byte[4];
        // Same little-endian layout as Int2Byte2, in a new 4-byte array.
        b[0] = (byte) (n >> 0);   
        b[1] = (byte) (n >> 8);   
        b[2] = (byte) (n >> 16);   
        b[3] = (byte) (n >> 24);   
        return b;   
    }  
    
    public static int  Byte2Int(byte[] bytes) {
        int n = Integer.SIZE / Byte.SIZE;
        int i = 0;
        for (int j = 0; j < n; j++) {
            // Big-endian reader that matches Int2Byte: {1, 2, 3, 4} gives 0x01020304.
            i = (i << 8) | (0xff & bytes[j]);
        }
        return i;
    }

    //低Byte在前，高Byte在后
    public static int  Byte2Int2(byte[] bytes) {
        int l = 0;
        int n = Integer.SIZE / Byte.SIZE;
        for (int i = 0; i < n; i++)
            l = l + ((0x00ff & bytes[i]) << i * Byte.SIZE);
        return l;
    }
    
    public static int Byte2Int3(byte[] bytes) {
    	int ret=0;
    	// Same little-endian result as Byte2Int2, built with OR instead of addition.
    	ret|=((bytes[0]&0xff)<<0)|((bytes[1]&0xff)<<8)|((bytes[2]&0xff)<<16)|((bytes[3]&0xff)<<24);
         return ret;
    }     


    /***********
     * Short与byte[]之间转换,输入必须是byte[2]
     **********/
    public static byte[] Short2Byte(short s) {
        int n = Short.SIZE / Byte.SIZE;
        byte b[] = new byte[n];
        // Little-endian: (short) 0x7FFF gives {0xFF, 0x7F}.
        for (int i = 0; i < n; i++)
            b[i] = (byte) (0xff & (s >> i * Byte.SIZE));
        return b;
    }

    public static short Byte2Short(byte[] b) {
        short l = 0;
        int n = Short.SIZE / Byte.SIZE;//Short.SIZE=16
        for (int i = 0; i < n; i++) {
            // Cast back to short on each step: {0xFF, 0x7F} gives 32767, and {0x00, 0x80} gives
            // -32768.
            l = (short) (l + ((0x00ff & b[i]) << i * Byte.SIZE));
        }
        return l;
    }


    /************
     * 十六进制
     ***********/
    public static String byte2Hex(byte[] byteArray) {
        // 每Byte两个字符
        char[] temp = new char[byteArray.length * 2];
        // Lowercase digits: {0x0A, (byte) 0xFF} gives "0aff".
        char[] digit = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        int j = 0;
        for (int i = 0; i < byteArray.length; i++) {
            int tempb = byteArray[i];
            // The byte was sign-extended into an int, so the mask comes before the shift to keep
            // the index within 0 to 15.
            temp[j++] = digit[(tempb & 0xf0) >>> 4];//取高4位 =>右移4位，取原字节的高4位，
            temp[j++] = digit[tempb & 0x0f];
        }
        return new String(temp);
    }

    /***********
     * byte与byte[]之间转换
     **********/
    public static void fill(byte[] array, byte element) {
        for (int i = 0; i < array.length; i++) {
            array[i] = element;
        }
    }


    public static byte[] arrayCopy(byte[] bytes) {
    	byte[] dest=new byte[bytes.length];
    	
    	// The result is a separate array, so later writes to either one do not show in the other.
    	System.arraycopy(bytes, 0, dest, 0, bytes.length);
    	
    	return dest;
    	
    }
    

    public static byte[] padd(byte[] bytes, int value, int newLength) {
        // Input longer than newLength comes back as the same array, not a copy. Equal length still
        // yields a new array.
        if (bytes.length > newLength)
            return bytes;

        byte[] dst = new byte[newLength];
        fill(dst, (byte) value);
        int n = newLength - bytes.length;
        // Pads on the left: padd({1, 2}, 0, 4) gives {0, 0, 1, 2}.
        System.arraycopy(bytes, 0, dst, n, bytes.length);

        return dst;
    }

    public static boolean isEqual(byte[] array1, byte[] array2) {
        // Arrays of different lengths are unequal before any byte is compared.
        if (array1.length != array2.length)
            return false;

        for (int i = 0; i < array1.length; i++)
            if (array1[i] != array2[i])
                return false;

        return true;
    }

    /* 将BigInteger的字节左侧补0至n个字节；已有n个或更多字节时原样返回 */
    public static byte[] toNBytes(BigInteger bi, int n) {
        // toByteArray gives the minimal big-endian two's-complement form, with a leading 0x00 when
        // a positive value's top bit is set.
        byte[] b = bi.toByteArray();
        // 去掉 toByteArray 为最高位为1的正数加在前面的 0x00 符号字节
        if (b.length == n + 1 && b[0] == 0)
            b = Arrays.copyOfRange(b, 1, b.length);

        // Results longer than n are returned whole, not cut. A 32-byte value carrying that 0x00
        // sign byte (33 bytes) is trimmed to 32 first.
        if (b.length >= n)
            return b;

        byte[] dst = new byte[n];
        fill(dst, (byte) 0);
        // Example: valueOf(255) with n = 4 gives {0x00, 0xFF}, which is not n+1 long so it is
        // kept, then padded to {0, 0, 0, 0xFF}.
        int m = n - b.length;
        System.arraycopy(b, 0, dst, m, b.length);
        return dst;
    }

    /**
     * delete multi 00 zero element in byte array
     */
    public static byte[] delZero(byte[] b) {
        int i = 0;
        for (i = 0; i < b.length; i++) {
            if (b[i] != 0)
                break;
        }
        // Empty or all-zero input returns null rather than an empty array, so callers must check
        // for null.
        if (i == b.length) {
            return null;
        }
        byte[] newByte = new byte[b.length - i];
        System.arraycopy(b, i, newByte, 0, newByte.length);
        return newByte;
    }

    /**
     * add one byte 00 zero element at head of byte array
     */
    public static byte[] addZero(byte[] b) {
        // Always prepends a 0x00, even when the first byte is already zero.
        byte[] newByte = new byte[b.length + 1];
        newByte[0] = 0x00;
        System.arraycopy(b, 0, newByte, 1, b.length);
        return newByte;
    }


    public static final byte[] input2byte(InputStream inStream)
            throws IOException {
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[100];
        int rc = 0;
        // Copies 100 bytes at a time until read returns -1 at end of stream. The caller's stream
        // is left open.
        while ((rc = inStream.read(buff, 0, 100)) > 0) {
            swapStream.write(buff, 0, rc);
        }
        swapStream.flush();
        swapStream.close();
        byte[] in2b = swapStream.toByteArray();
        return in2b;
    }

}
