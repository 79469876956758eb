/*
 * Checks AISUtil's CRC, packet framing and AES handling against values the test computes itself: a
 * plain packet is a four-byte header followed by the data, and an encrypted one carries the data
 * zero-padded to one AES block.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.ota;

import org.junit.Test;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class AISUtilTest {

    @Test
    public void crcIsCrc16CcittFalse() {
        // 0x29B1 is the standard CRC-16/CCITT-FALSE check value for the ASCII digits 1 to 9.
        assertEquals(0x29B1, AISUtil.crc16("123456789".getBytes()));
    }

    @Test
    public void plainPacketIsHeaderThenData() {
        // msg id, op, sn in the low nibble and the last sn in the high one, data length.
        assertArrayEquals(new byte[]{0x05, 0x2f, 0x32, 2, 7, 8},
                AISUtil.packet(0x2f, 2, 3, null, new byte[]{7, 8}, 5));
    }

    @Test
    public void encryptedPacketCarriesTheZeroPaddedDataUnderAesEcb() throws Exception {
        byte[] key = AISUtil.sha256("arfiHgbsvomOceog,00001234,aabbccddee01,secret");
        byte[] data = {1, 2, 3};
        byte[] packet = AISUtil.packet(0x22, 0, 0, key, data, 0x13);

        // Three data bytes pad to one 16-byte block, so 4 header bytes plus 16 make 20.
        assertEquals(20, packet.length);
        // The length byte still says 3, the data's own length, not the padded 16.
        assertArrayEquals(new byte[]{0x13, 0x22, 0, 3}, Arrays.copyOf(packet, 4));
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
        byte[] body = Arrays.copyOfRange(packet, 4, 20);
        assertArrayEquals(cipher.doFinal(Arrays.copyOf(data, 16)), body);
        assertArrayEquals(Arrays.copyOf(data, 16), AISUtil.aesDecrypt(body, key));
    }
}
