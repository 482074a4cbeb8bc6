/*
 * Stand-in for the hex helper of the org.i5cn utility library (not served by any registry):
 * decode turns a hex string into bytes, or gives null when it is not hex of whole bytes.
 */
package org.i5cn.util;

public class HEX {

    public static byte[] decode(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }
}
