/*
 * Checks that ByteUtil's integer, float, string and stream conversions round-trip, along with
 * Util's Base64 decoding and its check on time strings.
 */
package org.zaldatec.shield.sdk.sign.common.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ByteUtilTest {

    @Test
    public void framesLengthsBigEndianAndReadsThemBack() {
        // The time-stamp frames carry their lengths this way.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, ByteUtil.Int2Byte(0x01020304));
        // 70000 is 0x00011170, framed as the bytes 0, 1, 17, 112 and read back, while -2 becomes
        // -1, -1, -1, -2 in two's complement.
        assertEquals(70000, ByteUtil.Byte2Int(ByteUtil.Int2Byte(70000)));
        assertEquals(-2, ByteUtil.Byte2Int(ByteUtil.Int2Byte(-2)));
    }

    @Test
    public void readsAWholeStreamLongerThanItsBuffer() throws Exception {
        byte[] data = new byte[1234];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps past 127 into negative values, so the 1234 bytes cover every byte
            // value several times.
            data[i] = (byte) i;
        }
        assertArrayEquals(data, ByteUtil.input2byte(new ByteArrayInputStream(data)));
    }

    @Test
    public void decodesTheBase64OfASignature() {
        assertArrayEquals("seal".getBytes(), Util.base64decode("c2VhbA=="));
    }

    @Test
    public void readsBackTheTwoBytesPerCharThatString2ByteWrites() {
        // Text with CJK characters and a space must survive String2Byte and then Byte2String.
        assertEquals("签名 A1", ByteUtil.Byte2String(ByteUtil.String2Byte("签名 A1")));
    }

    @Test
    public void floatsAndFixedWidthIntegersComeBackAsTheyWent() {
        assertEquals(1.5f, ByteUtil.Byte2Float(ByteUtil.Float2Byte(1.5f)), 0f);
        // a 32-byte signature component with its top bit set
        assertEquals(32, ByteUtil.toNBytes(BigInteger.ONE.shiftLeft(255), 32).length);
    }

    @Test
    public void checkHHMMTakesOnlyARealTime() {
        assertTrue(Util.checkHHMM("20240501083000"));
        // A month of 13, an hour of 25 and a trailing space each fail the check.
        assertFalse(Util.checkHHMM("20241301083000"));
        assertFalse(Util.checkHHMM("20240501253000"));
        assertFalse(Util.checkHHMM("20240501083000 "));
    }
}
