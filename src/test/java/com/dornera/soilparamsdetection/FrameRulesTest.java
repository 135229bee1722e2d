/*
 * Pins down the byte layouts that SoilUsbCodeUtil, CRC16 and GZIP rely on by building frames by
 * hand and comparing the results byte for byte. Real-time replies are parsed by data type,
 * parameter packets are split into maps from id to bytes, and single parameters are encoded from
 * text. A whole set-parameters frame is checked from its header to its CRC.
 */
package com.dornera.soilparamsdetection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dornera.soilparamsdetection.bean.OneparanBean;
import com.dornera.soilparamsdetection.util.CRC16;
import com.dornera.soilparamsdetection.util.GZIP;
import com.dornera.soilparamsdetection.util.SoilUsbCodeUtil;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The frame rules that the USB exchanges rest on: CRC, real-time replies, parameter packets and values. */
public class FrameRulesTest {

    /** A real-time reply holding one element of id 3 with the data type and payload. */
    private static String realTimeValue(int dataType, byte[] payload) {
        // In the frame, byte 0 is 0xAA and byte 2 is the command 0x22. Byte 5 is the element count
        // of 1, and bytes 6 and 7 hold id 3. Byte 8 is 2 plus the payload size, the data type sits
        // at byte 10, and the payload starts at byte 11.
        byte[] frame = new byte[64];
        frame[0] = (byte) 0xAA;
        frame[2] = 0x22;
        frame[5] = 1;
        frame[7] = 3;
        frame[8] = (byte) (2 + payload.length);
        frame[10] = (byte) dataType;
        System.arraycopy(payload, 0, frame, 11, payload.length);
        return SoilUsbCodeUtil.readRealTimeData(frame).get(0).getValue();
    }

    private static OneparanBean param(int id, String dataType, String value) {
        OneparanBean bean = new OneparanBean();
        bean.id = (short) id;
        bean.dataType = dataType;
        bean.value = value;
        return bean;
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void crc16IsModbusOverTheGivenLength() {
        // Padding to 12 bytes shows that only the given length counts. 0x4B37 is the well-known
        // CRC-16/MODBUS check value for these nine digits.
        byte[] check = Arrays.copyOf("123456789".getBytes(StandardCharsets.US_ASCII), 12);
        short crc = CRC16.getCRC(check, 9);
        assertEquals((short) 0x4B37, crc);
        assertEquals(0x4B, CRC16.gethi(crc));
        assertEquals(0x37, CRC16.getlo(crc));
        byte[] call = SoilUsbCodeUtil.callRealTimeData();
        // A request frame puts the CRC of its first 62 bytes in its last two bytes, with the low
        // byte at 62 and the high byte at 63.
        short frameCrc = CRC16.getCRC(call, 62);
        assertArrayEquals(new byte[]{CRC16.getlo(frameCrc), CRC16.gethi(frameCrc)}, Arrays.copyOfRange(call, 62, 64));
    }

    @Test
    public void gzipBase64RoundTrip() throws Exception {
        String json = "{\"downLoadUrl\":\"http://firmware-server.example/A1B2.bin\"}";
        String packed = GZIP.compress(json);
        assertTrue(packed.matches("[A-Za-z0-9+/=]+"));
        assertEquals(json, GZIP.decompress(packed));
    }

    @Test
    public void realTimeReplyWithAnotherCommandParsesToNothing() {
        byte[] frame = new byte[64];
        frame[0] = (byte) 0xAA;
        // The header is the same but the command is 0x20, so no values come out.
        frame[2] = 0x20;
        frame[5] = 1;
        assertTrue(SoilUsbCodeUtil.readRealTimeData(frame).isEmpty());
    }

    @Test
    public void realTimeValuesByDataType() {
        // Types 0 to 5 are signed and unsigned big-endian integers of 8, 16 and 32 bits. For
        // example, FF FE is -2 as signed 16-bit, and FF FF is 65535 as unsigned.
        assertEquals("-5", realTimeValue(0, bytes(-5)));
        assertEquals("200", realTimeValue(1, bytes(200)));
        assertEquals("-2", realTimeValue(2, bytes(0xFF, 0xFE)));
        assertEquals("65535", realTimeValue(3, bytes(0xFF, 0xFF)));
        assertEquals("-1", realTimeValue(4, bytes(0xFF, 0xFF, 0xFF, 0xFF)));
        assertEquals("4294967295", realTimeValue(5, bytes(0xFF, 0xFF, 0xFF, 0xFF)));
        // Types 6 and 7 are big-endian float and double: 3F C0 00 00 is 1.5, and 40 04 followed by
        // six zeros is 2.5.
        assertEquals("1.5", realTimeValue(6, bytes(0x3F, 0xC0, 0, 0)));
        assertEquals("2.5", realTimeValue(7, bytes(0x40, 0x04, 0, 0, 0, 0, 0, 0)));
        // Type 8 keeps the byte 2 but gives null for 3.
        assertEquals("2", realTimeValue(8, bytes(2)));
        assertNull(realTimeValue(8, bytes(3)));
        // Type 9 joins 16-bit values with a semicolon, and type 10 is text in a 23-byte field
        // whose zero padding is dropped.
        assertEquals("1;2", realTimeValue(9, bytes(0, 1, 0, 2)));
        byte[] text = Arrays.copyOf("soil probe".getBytes(StandardCharsets.US_ASCII), 23);
        assertEquals("soil probe", realTimeValue(10, text));
        // Type 11 puts two 32-bit values on two labelled lines when the ninth byte is 1 and gives
        // null when it is 3. Type 12 gives null.
        assertEquals("经度：1\n纬度：2", realTimeValue(11, bytes(0, 0, 0, 1, 0, 0, 0, 2, 1)));
        assertNull(realTimeValue(11, bytes(0, 0, 0, 1, 0, 0, 0, 2, 3)));
        assertNull(realTimeValue(12, bytes(0)));
    }

    @Test
    public void parameterPacketsMergeByIdAcrossTwoPackets() {
        // After the length at byte 1, byte 3 is the entry count. Each entry is a two-byte
        // big-endian id, a length byte and that many value bytes, so this packet holds id 80 with
        // 00 64 and id 44 with 01.
        byte[] first = new byte[64];
        first[1] = 14;
        System.arraycopy(bytes(2, 0, 80, 2, 0, 100, 0, 44, 1, 1), 0, first, 3, 10);
        byte[] second = new byte[64];
        second[1] = 13;
        // Id 299 is 01 2B, which is 1 × 256 + 43, holding a four-byte float. Id 44 comes again
        // with 00.
        System.arraycopy(bytes(2, 1, 43, 4, 0x3F, 0xA0, 0, 0, 0, 44, 1, 0), 0, second, 3, 12);
        Map<Short, byte[]> merged = new HashMap<>(SoilUsbCodeUtil.getDataMap(first));
        // putAll lets the later packet win, so id 44 ends with 00 and three ids remain.
        merged.putAll(SoilUsbCodeUtil.getDataMap(second));
        assertEquals(3, merged.size());
        assertArrayEquals(bytes(0, 100), merged.get((short) 80));
        assertArrayEquals(bytes(0x3F, 0xA0, 0, 0), merged.get((short) 299));
        assertArrayEquals(bytes(0), merged.get((short) 44));
    }

    @Test
    public void parameterValuesByDataType() {
        assertArrayEquals(bytes(0, 44, 1, 0xC8), SoilUsbCodeUtil.getBytes(param(44, "INT8U", "200")));
        assertArrayEquals(bytes(0, 89, 2, 0xFF, 0xFE), SoilUsbCodeUtil.getBytes(param(89, "INT16S", "-2")));
        // INT16S accepts only whole numbers in range, so 1.5 and 40000 (above 32767) both throw.
        assertThrows(NumberFormatException.class, () -> SoilUsbCodeUtil.getBytes(param(89, "INT16S", "1.5")));
        assertThrows(NumberFormatException.class, () -> SoilUsbCodeUtil.getBytes(param(89, "INT16S", "40000")));
        assertArrayEquals(bytes(0, 80, 2, 0xFF, 0xFF), SoilUsbCodeUtil.getBytes(param(80, "INT16U", "65535")));
        assertArrayEquals(bytes(0, 1, 4, 0xFF, 0xFF, 0xFF, 0xFE), SoilUsbCodeUtil.getBytes(param(1, "INT32S", "-2")));
        assertArrayEquals(bytes(0, 1, 4, 0xFF, 0xFF, 0xFF, 0xFF), SoilUsbCodeUtil.getBytes(param(1, "INT32U", "4294967295")));
        assertArrayEquals(bytes(1, 43, 4, 0x3F, 0xC0, 0, 0), SoilUsbCodeUtil.getBytes(param(299, "FLOAT", "1.5")));
        // CHAR reads its text as a hex digit, so A gives 0x0A.
        assertArrayEquals(bytes(0, 2, 1, 0x0A), SoilUsbCodeUtil.getBytes(param(2, "CHAR", "A")));
        assertArrayEquals(bytes(0, 3, 2, 'o', 'k'), SoilUsbCodeUtil.getBytes(param(3, "STRING", "ok")));
        // HEXSTRING takes two hex digits per byte, and IP takes four decimal octets. An IP of a
        // single blank encodes as four zeros.
        assertArrayEquals(bytes(0, 4, 2, 0x0A, 0x1B), SoilUsbCodeUtil.getBytes(param(4, "HEXSTRING", "0a1b")));
        assertArrayEquals(bytes(0, 5, 4, 192, 168, 1, 2), SoilUsbCodeUtil.getBytes(param(5, "IP", "192.168.1.2")));
        assertArrayEquals(bytes(0, 5, 4, 0, 0, 0, 0), SoilUsbCodeUtil.getBytes(param(5, "IP", " ")));
        // INT16VERSION 1.0 encodes with length 0 and no value bytes.
        assertArrayEquals(bytes(0, 6, 0), SoilUsbCodeUtil.getBytes(param(6, "INT16VERSION", "1.0")));
        assertNull(SoilUsbCodeUtil.getBytes(null));
    }

    @Test
    public void setParamsFrameCountsWhatFollowsItsLengthByte() {
        byte[] frame = SoilUsbCodeUtil.setParams(Arrays.asList(param(80, "INT16U", "120"), param(299, "FLOAT", "1.25")));
        assertEquals(0x55, frame[0]);
        // The two entries take 5 bytes (2 id + 1 length + 2 value) and 7 bytes (2 + 1 + 4), and
        // byte 1 adds 2 to their sum.
        assertEquals(2 + 5 + 7, frame[1]);
        assertEquals(0x21, frame[2]);
        assertEquals(2, frame[3]);
        // The entries start at byte 4. The first fills bytes 4 to 8 and the second's id and length
        // take 9 to 11, so its float lies at 12 to 15 and byte 16 is zero.
        assertEquals(1.25f, ByteBuffer.wrap(frame, 12, 4).getFloat(), 0);
        assertEquals(0, frame[16]);
        short crc = CRC16.getCRC(frame, 62);
        assertEquals(CRC16.getlo(crc), frame[62]);
    }
}
