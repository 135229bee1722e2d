package com.dornera.soilparamsdetection.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Date;
import java.util.zip.GZIPInputStream;

public class MetaData {
    private byte[] versionData;
    private byte[] createTimeData;

    private byte[] fileSHAData;
    private byte[] fileVersionData;
    private byte[] fileCreateTimeData;

    private byte[] fileNameData;
    private byte[] fileData;

    public String getVersion() {
        String result = "";
        result += versionData[0] + ".";
        result += versionData[1] + ".";
        result += versionData[2] + ".";
        result += versionData[3];
        return result;
    }

    public Date getCreateTime() {
        // Eight little-endian bytes of seconds since the epoch, multiplied by 1000 for Date's
        // milliseconds.
        long l = Utils.getLong(createTimeData);
        return new Date(l * 1000);
    }

    public String getFileVersion() {
        String result = "";
        result += fileVersionData[0] + ".";
        result += fileVersionData[1] + ".";
        result += fileVersionData[2] + ".";
        result += fileVersionData[3];
        return result;
    }

    public String getFileSHA() {
        if (fileSHAData == null) {
            return "";
        }
        // Lowercase hex, two characters per byte, so a 32-byte digest gives 64 characters.
        return Utils.getHexString(fileSHAData);
    }

    public Date getFileCreateTime() {
        long l = Utils.getLong(fileCreateTimeData);
        return new Date(l * 1000);
    }

    public String getFileName() {
        try {
            // Every Java platform must support UTF-8, so the catch branch is not expected to run.
            return new String(fileNameData, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public byte[] getFileData() {
        return fileData;
    }

    /**
     * Private: instances come only from fromBytes, after every check has passed.
     */
    private MetaData(byte[] versionData, byte[] createTimeData, byte[] fileSHAData, byte[] fileVersionData,
                     byte[] fileCreateTimeData, byte[] fileNameData, byte[] fileData, byte[] fileChecksumData) {
        this.versionData = versionData;
        this.createTimeData = createTimeData;
        this.fileSHAData = fileSHAData;
        this.fileVersionData = fileVersionData;
        this.fileCreateTimeData = fileCreateTimeData;
        this.fileNameData = fileNameData;
        this.fileData = fileData;
    }

    /**
     * Reads the file into an array sized from File.length(), cast to int, and passes it to
     * fromBytes; file and parse errors propagate to the caller.
     */
    public static MetaData fromFile(String path) throws Exception {
        File destFile = new File(path);
        FileInputStream fis = new FileInputStream(destFile);
        byte[] fileData = new byte[(int)destFile.length()];
        fis.read(fileData);
        fis.close();
        return fromBytes(fileData);
    }

    public static MetaData fromBytes(byte[] metaByte) throws Exception {
        // Null means the input was empty or could not be inflated as GZIP.
        byte[] data = Utils.decompress(metaByte);

        if (data == null) {
            throw new Exception("\ufffd\u013c\ufffd\ufffd\ufffd\u02bd\ufffd\ufffd\ufffd\ufffd");
        }

        // Inflated data shorter than 32 bytes makes take throw IndexOutOfBoundsException here.
        byte[] checksumData = Utils.take(data, data.length - 32, 32);
        if (!Utils.isEquals(checksumData, Utils.sha256(Utils.take(data, 0, data.length - 32)))) {
            throw new Exception("\ufffd\u013c\ufffd\u0423\ufffd\ufffd\ufffd\ufffd\ufffd");
        }

        // After the version: bytes 4–11 package time, 12–43 SHA-256 of the file bytes, 44–47 file
        // version, 48–55 file time, 56–59 name length, 60–63 file length, then the name and the
        // file bytes from offset 64.
        byte[] versionData = Utils.take(data, 0, 4);
        if (!Utils.isEquals(versionData, new byte[] { 1, 0, 0, 0 })) {
            throw new Exception("\ufffd\u013c\ufffd\ufffd\u6c7e\ufffd\ufffd\ufffd\ufffd");
        }

        byte[] createTimeData = Utils.take(data, 4, 8);

        byte[] fileSHAData = Utils.take(data, 12, 32);

        byte[] fileVersionData = Utils.take(data, 44, 4);

        byte[] fileCreateTimeData = Utils.take(data, 48, 8);

        // A negative length, or one running past the end of data, makes take throw
        // IndexOutOfBoundsException.
        int fileNameSize = Utils.getInt(Utils.take(data, 56, 4));
        int fileSize = Utils.getInt(Utils.take(data, 60, 4));

        byte[] fileNameData = Utils.take(data, 64, fileNameSize);
        // With a 10-byte name the file bytes start at offset 74.
        byte[] fileData = Utils.take(data, 64 + fileNameSize, fileSize);

        // Confirms the sliced file bytes hash to the digest stored in the header.
        if (!Utils.isEquals(fileSHAData, Utils.sha256(fileData))) {
            throw new Exception("\ufffd\ufffd\ufffd\ufffd\u0423\ufffd\ufffd\ufffd\ufffd\ufffd");
        }

        return new MetaData(versionData, createTimeData, fileSHAData, fileVersionData, fileCreateTimeData,
                fileNameData, fileData, checksumData);
    }

    /**
     * Byte helpers for the parser; integers are little-endian, first byte least significant.
     */
    final static class Utils {
        private static int getInt(byte[] a) {
            int p = 0;
            // Masking after each shift removes the sign extension of negative bytes: {0x10, 0, 0,
            // 0} gives 16, and {0xFF, 0, 0, 0} gives 255, not -1.
            p = a[0] & 0x000000ff | p;
            p = a[1] << 8 & 0x0000ff00 | p;
            p = a[2] << 16 & 0x00ff0000 | p;
            p = a[3] << 24 & 0xff000000 | p;
            return p;
        }

        private static long getLong(byte[] a) {
            long p = 0;
            p = a[0] & 0x00000000000000ff | p;
            // Each byte is widened to long before shifting, so shifts of 32 and more reach the
            // upper half.
            p = (long)a[1] << 8 & 0x000000000000ff00 | p;
            p = (long)a[2] << 16 & 0x0000000000ff0000 | p;
            p = (long)a[3] << 24 & 0x00000000ff000000L | p;
            p = (long)a[4] << 32 & 0x000000ff00000000L | p;
            p = (long)a[5] << 40 & 0x0000ff0000000000L | p;
            p = (long)a[6] << 48 & 0x00ff000000000000L | p;
            p = (long)a[7] << 56 & 0xff00000000000000L | p;
            return p;
        }

        private static float getFloat(byte[] a) {
            // Reinterprets the bits as an IEEE 754 value rather than converting the integer's
            // numeric value.
            return Float.intBitsToFloat(getInt(a));
        }

        private static double getDouble(byte[] a) {
            return Double.longBitsToDouble(getLong(a));
        }

        private static byte[] sha256(byte[] a, int offset, int length) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(a, offset, length);
                return md.digest();
            } catch (Exception e) {
                // Returns a 32-byte array instead of throwing, so callers still get an array of
                // digest length.
                return new byte[32];
            }
        }

        private static byte[] sha256(byte[] a) {
            return sha256(a, 0, a.length);
        }

        /**
         * @param bytes
         *            字节数组
         * @return 16进制字符串
         */
        private static String getHexString(byte[] bytes) {
            StringBuilder hexStringBuilder = new StringBuilder("");
            // Null or empty input gives null, not an empty string.
            if (bytes == null || bytes.length <= 0) {
                return null;
            }
            for (int i = 0; i < bytes.length; i++) {
                int v = bytes[i] & 0xff;
                String hexStr = Integer.toHexString(v);
                // Integer.toHexString drops leading zeros, so single-digit values get a 0 prefix:
                // 0x0a becomes 0a.
                if (hexStr.length() < 2) {
                    hexStringBuilder.append(0);
                }
                hexStringBuilder.append(hexStr);
            }
            return hexStringBuilder.toString();
        }

        private static byte[] take(byte[] src, int offset, int size) {
            // Written as offset > length - size so that offset + size cannot overflow int; with
            // length 100, offset 90 and size 20 it throws because 90 > 80.
            if (offset < 0 || size < 0 || offset > src.length - size) {
                throw new IndexOutOfBoundsException("offset " + offset + ", size " + size + ", length " + src.length);
            }
            byte[] result = new byte[size];
            System.arraycopy(src, offset, result, 0, size);
            return result;
        }

        private static byte[] decompress(byte[] bytes) {
            // Returns null for empty input or on an IOException, which fromBytes reports as an
            // error.
            if (bytes == null || bytes.length == 0) {
                return null;
            }

            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ByteArrayInputStream in = new ByteArrayInputStream(bytes);

                GZIPInputStream gzip = new GZIPInputStream(in);
                byte[] buffer = new byte[1024];
                int offset = -1;
                while ((offset = gzip.read(buffer)) != -1) {
                    out.write(buffer, 0, offset);
                }
                gzip.close();
                return out.toByteArray();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        private static boolean isEquals(byte[] data1, byte[] data2) {
            // Null on either side counts as unequal, even when both are null; otherwise lengths,
            // then every byte, must match.
            if (data1 == null || data2 == null) {
                return false;
            }
            if (data1.length != data2.length) {
                return false;
            }
            for (int i = 0; i < data1.length; i++) {
                if (data1[i] != data2[i]) {
                    return false;
                }
            }
            return true;
        }
    }
}
