/*
 * Static helpers that convert between byte arrays and Java numbers or hex text, in big-endian
 * (most significant byte first) and little-endian order. Readers take an array and offset and OR
 * masked bytes together. Float and double readers build the int or long bits first, then call
 * Float.intBitsToFloat or Double.longBitsToDouble, and writers go the other way via floatToIntBits
 * or doubleToLongBits. The offset readers do no bounds checks, so a short array throws
 * ArrayIndexOutOfBoundsException.
 */
package com.dornera.soilparamsdetection.util;

public class CodeUtils {

    /**
     * Reads four bytes least significant first, so 01 00 00 00 gives 1. Masking each byte with
     * 0xFF stops a negative byte from sign-extending over higher bits.
     */
    public static int getIntLittle(byte[] arr, int offset) {
        return (arr[0+offset] &0xFF) | (arr[1+offset]& 0xFF)<< 8
                | (arr[2+offset] & 0xFF)<< 16 | (arr[3+offset] &0xFF) << 24;
    }

    /**
     * Reads the same four bytes most significant first, so 00 00 00 01 gives 1, while FF FF FF FF
     * gives -1 because the top byte lands in the sign bit.
     */
    public static int getIntBig(byte[] arr, int offset) {
        return (arr[3+offset] &0xFF) | (arr[2+offset]& 0xFF)<< 8
                | (arr[1+offset] & 0xFF)<< 16 | (arr[0+offset] &0xFF) << 24;
    }

    /**
     * Widens the top byte to long before shifting, so FF FF FF FF gives 4294967295 rather than -1.
     */
    public static long getIntBigU(byte[] arr, int offset){
        return ((long) (arr[0 + offset] & 0xFF)  << 24)
                | ((arr[1+offset]& 0xFF)<< 16)
                | ((arr[2+offset] & 0xFF)<< 8)
                | ((arr[3+offset] & 0xFF));
    }

    /**
     * 字节数组转换浮点数
     */
    public static float getFloatBig(byte[] arr, int offset){
        // Reinterprets the four big-endian bytes as IEEE 754 bits, so 3F 80 00 00 gives 1.0f.
        return Float.intBitsToFloat(getIntBig(arr,offset));
    }

    public static byte[] getBytesLittle(float n) {
        return getBytesLittle(Float.floatToIntBits(n));
    }
    public static byte[] getBytesBig(float n) {
        return getBytesBig(Float.floatToIntBits(n));
    }

    public static byte[] getBytesBig(double n) {
        return getBytesBig(Double.doubleToLongBits(n));
    }

    /**
     * 低位在前
     */
    public static short getShortLittle(byte[] arr, int offset) {
        // The second byte is shifted unmasked, but its sign-extended bits fall above bit 15 and
        // the short cast drops them: 34 12 gives 0x1234 and FF FF gives -1.
        return (short) ((arr[0 + offset] & 0xff)
                | (arr[1 + offset] << 8));
    }

    /**
     * Only the low byte needs masking here, so 00 FF gives 255 and 80 00 gives -32768.
     */
    public static short getShortBig(byte[] arr, int offset) {
        return (short) ((arr[0 + offset] << 8)
                | (arr[1 + offset]&0xff));
    }

    /**
     * Both bytes are masked and there is no cast, so FF FF gives 65535.
     */
    public static int getShortBigU(byte[] arr, int offset) {
        return ((arr[0 + offset] &0xff)<< 8)
                | (arr[1 + offset]&0xff);
    }

    public static long getLongLittle(byte[] arr, int offset) {
        // Masking with 0xffL makes each byte a long before it shifts, so shifts of 32 or more
        // reach the high bytes instead of wrapping as an int shift would.
        return (arr[0 + offset] & 0xffL)
                | ((arr[1 + offset] & 0xffL) << 8)
                | ((arr[2 + offset] & 0xffL) << 16)
                | ((arr[3 + offset] & 0xffL) << 24)
                | ((arr[4 + offset] & 0xffL) << 32)
                | ((arr[5 + offset] & 0xffL) << 40)
                | ((arr[6 + offset] & 0xffL) << 48)
                | ((arr[7 + offset] & 0xffL) << 56);
    }

    /**
     * 字节数组转换浮点数
     */
    public static double getDoubleLittle(byte[] arr, int offset){
        return Double.longBitsToDouble(getLongLittle(arr,offset));
    }

    public static long getLongBig(byte[] arr, int offset) {
        return((arr[0 + offset] & 0xffL) << 56)
                |((arr[1 + offset] & 0xffL) << 48)
                |((arr[2 + offset] & 0xffL) << 40)
                |((arr[3 + offset] & 0xffL) << 32)
                |((arr[4 + offset] & 0xffL) << 24)
                |((arr[5 + offset] & 0xffL) << 16)
                |((arr[6 + offset] & 0xffL) << 8)
                |(arr[7 + offset] & 0xffL);
    }

    public static double getDoubleBig(byte[] arr, int offset){
        return Double.longBitsToDouble(getLongBig(arr,offset));
    }

    /**
     * The bytes are printed as hex digits and then read as decimal, so 0x12 0x34 gives 1234. Any
     * hex letter makes parseInt throw.
     */
    public static int getIntAddress(byte[] arr) {
        // An empty or null array makes getHexString return null, which parseInt rejects with
        // NumberFormatException.
        return Integer.parseInt(getHexString(arr));
    }

    public static byte[] getBytesAddress(int n) {
        // Reverses getIntAddress: 1234 becomes "1234" and then 0x12 0x34. An odd digit count loses
        // the last digit, because getBytes reads in pairs.
        return getBytes(n + "");
    }

    public static byte[] getBytes(String data) {
        if (data != null && !data.equals("")) {
            data = data.toUpperCase();
            // Integer division drops a trailing odd character.
            int l = data.length() / 2;
            char[] dataChars = data.toCharArray();
            byte[] bytes = new byte[l];
            for (int i = 0; i < l; i++) {
                int pos = i * 2;
                // Each pair becomes one byte, high nibble first, so 'A','F' gives 0xAF.
                bytes[i] = (byte) (getByte(dataChars[pos]) << 4 | getByte(dataChars[pos + 1]));
            }
            return bytes;
        } else {
            return null;
        }
    }

    public static byte getByte(char c) {
        // Matches upper-case hex digits only, which is why getBytes upper-cases its input first;
        // any other char yields (byte) -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static String getHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        // Null or empty input returns null, not an empty string.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i] & 0xFF;
            String hexString = Integer.toHexString(value);
            // Integer.toHexString drops leading zeros, so values below 16 are padded: 0x0A becomes
            // "0a", keeping two lowercase characters per byte.
            if (hexString.length() < 2) {
                sb.append(0);
            }

            sb.append(hexString);
        }
        return sb.toString();
    }

    public static String getHexStringADDBlank(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i] & 0xFF;
            String hexString = Integer.toHexString(value);
            if (hexString.length() < 2) {
                sb.append(0);
            }

            sb.append(hexString).append(" ");
        }
        // Cuts the trailing space, so {0x01, 0xAB} yields "01 ab".
        return sb.substring(0, sb.toString().lastIndexOf(" "));
    }

    public static String getHexString(byte[] bs, String split) {
        StringBuilder sb = new StringBuilder("");
        if (bs == null || bs.length <= 0) {
            return null;
        }
        for (int i = 0; i < bs.length; i++) {
            int v = bs[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }

            // The separator also follows the last byte, so split "," on {0x01, 0x02} gives
            // "01,02,".
            sb.append(hv + split);
        }
        return sb.toString();
    }

    /**
     * Reverses byte order by reversing every character and then swapping each pair back: "1234"
     * becomes "4321" and then "3412". An odd length throws at chars[i + 1].
     */
    public static String reverseHexString(String str) {
        StringBuffer sb = new StringBuffer(str);
        char[] chars = sb.reverse().toString().toCharArray();
        String tempStr = "";
        for (int i = 0; i < chars.length; i += 2) {
            tempStr = tempStr + chars[i + 1];
            tempStr = tempStr + chars[i];
        }
        return tempStr;
    }

    public static int getUShort(byte[] bs) {
        // Reads only the first two bytes and maps the signed short into 0..65535.
        short s = getShortBig(bs, 0);
        return s & 0xFFFF;
    }

    public static byte[] getUShortBytes(int s) {
        // Keeps the low two bytes of the big-endian int, so values above 65535 lose their high
        // bits: 65536 gives 00 00.
        byte[] b = getBytesBig(s);
        return new byte[] { b[2], b[3] };
    }

    /**
     * Bits are counted from 1 at the most significant end, so index 1 tests bit 7 and index 8
     * tests bit 0. Index 0 shifts by 8 and reads a copy of the sign bit, because the byte
     * sign-extends.
     */
    public static boolean getBit(byte b, int index) {
        if (index < 0 || index > 8)
            return false;
        return ((b >> 8 - index) & 0x1) > 0;
    }

    public static byte[] getBytesBig(int n) {
        byte[] bytes = new byte[4];
        // Writes the most significant byte first, so 0x01020304 gives 01 02 03 04; >> binds
        // tighter than &, so each line isolates one byte.
        bytes[3] = (byte) (n & 0xff);
        bytes[2] = (byte) (n >> 8 & 0xff);
        bytes[1] = (byte) (n >> 16 & 0xff);
        bytes[0] = (byte) (n >> 24 & 0xff);
        return bytes;
    }

    public static byte[] getBytesBig(long n) {
        byte[] bytes = new byte[8];
        bytes[7] = (byte) (n & 0xff);
        bytes[6] = (byte) (n >> 8 & 0xff);
        bytes[5] = (byte) (n >> 16 & 0xff);
        bytes[4] = (byte) (n >> 24 & 0xff);
        bytes[3] = (byte) (n >> 32 & 0xff);
        bytes[2] = (byte) (n >> 40 & 0xff);
        bytes[1] = (byte) (n >> 48 & 0xff);
        bytes[0] = (byte) (n >> 56 & 0xff);
        return bytes;
    }

    public static byte[] getBytesBig(short n) {
        byte[] bytes = new byte[2];

        bytes[1] = (byte) (n & 0xff);
        bytes[0] = (byte) (n >> 8 & 0xff);
        return bytes;
    }

    public static byte[] getBytesBigShortU(int n) {
        // Takes an int so unsigned values up to 65535 fit; anything larger keeps only its low 16
        // bits.
        byte[] bytes = new byte[2];

        bytes[1] = (byte) (n & 0xff);
        bytes[0] = (byte) (n >> 8 & 0xff);
        return bytes;
    }

    public static byte[] getBytesIntBigU(long n) {
        // Writes the low 32 bits big-endian as the inverse of getIntBigU, so 4294967295 gives FF
        // FF FF FF.
        byte[] bytes = new byte[4];

        bytes[3] = (byte) (n & 0xff);
        bytes[2] = (byte) (n >> 8 & 0xff);
        bytes[1] = (byte) (n >> 16 & 0xff);
        bytes[0] = (byte) (n >> 24 & 0xff);
        return bytes;
    }

    public static byte[] getBytesLittle(int n) {
        byte[] bytes = new byte[4];
        // Writes the least significant byte first, so 1 gives 01 00 00 00, matching getIntLittle.
        bytes[0] = (byte) (n & 0xff);
        bytes[1] = (byte) (n >> 8 & 0xff);
        bytes[2] = (byte) (n >> 16 & 0xff);
        bytes[3] = (byte) (n >> 24 & 0xff);
        return bytes;
    }

    public static byte[] getBytesLittle(long n) {
        byte[] bytes = new byte[8];
        bytes[0] = (byte) (n & 0xff);
        bytes[1] = (byte) (n >> 8 & 0xff);
        bytes[2] = (byte) (n >> 16 & 0xff);
        bytes[3] = (byte) (n >> 24 & 0xff);
        bytes[4] = (byte) (n >> 32 & 0xff);
        bytes[5] = (byte) (n >> 40 & 0xff);
        bytes[6] = (byte) (n >> 48 & 0xff);
        bytes[7] = (byte) (n >> 56 & 0xff);
        return bytes;
    }

    public static byte[] getBytesLittle(short n) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (n & 0xff);
        bytes[1] = (byte) (n >> 8 & 0xff);
        return bytes;
    }
}
