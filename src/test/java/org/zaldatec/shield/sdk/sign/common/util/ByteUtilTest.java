package org.zaldatec.shield.sdk.sign.common.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ByteUtilTest {

    @Test
    public void framesLengthsBigEndianAndReadsThemBack() {
        // The time-stamp frames carry their lengths this way.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, ByteUtil.Int2Byte(0x01020304));
        assertEquals(70000, ByteUtil.Byte2Int(ByteUtil.Int2Byte(70000)));
        assertEquals(-2, ByteUtil.Byte2Int(ByteUtil.Int2Byte(-2)));
    }

    @Test
    public void readsAWholeStreamLongerThanItsBuffer() throws Exception {
        byte[] data = new byte[1234];
        for (int i = 0; i < data.length; i++) {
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
        assertEquals("签名 A1", ByteUtil.Byte2String(ByteUtil.String2Byte("签名 A1")));
    }
}
