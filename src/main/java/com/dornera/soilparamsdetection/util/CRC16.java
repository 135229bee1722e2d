package com.dornera.soilparamsdetection.util;

/**
 * CRC-16/MODBUS: reflected polynomial 0xA001, start value 0xFFFF.
 */
public class CRC16 {

    /**
     * CRC over the first length bytes of data.
     */
    public static short getCRC(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                if ((crc & 1) != 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc >>= 1;
                }
            }
        }
        return (short) crc;
    }

    public static byte gethi(short crc) {
        return (byte) (crc >> 8);
    }

    public static byte getlo(short crc) {
        return (byte) crc;
    }
}
