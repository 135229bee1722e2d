/*
 * Turns a string into Base64 text of its GZIP-compressed UTF-8 bytes, and turns such text back
 * into the string. The public String methods return an empty string for null or empty input and
 * delegate to private byte[] helpers, which print and swallow any IOException.
 */
package com.dornera.soilparamsdetection.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZIP {
    /**
     * GZIP压缩
     *
     * @param string 压缩字符串
     * @throws UnsupportedEncodingException
     */
    public static String compress(String string) throws UnsupportedEncodingException {
        if (null == string || string.length() == 0) {
            return "";
        }
        // Uses the standard Base64 alphabet, which decompress expects in turn.
        byte[] bytesResult = compress(string.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(bytesResult);
    }


    private static byte[] compress(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(bytes);
            // close() finishes deflating and writes the GZIP trailer; reading the buffer before it
            // would give an incomplete stream.
            gzip.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }


    /**
     * GZIP解压
     *
     * @param string 解压字符串
     * @throws UnsupportedEncodingException
     */
    public static String decompress(String string) throws UnsupportedEncodingException {
        if (null == string || string.length() == 0) {
            return "";
        }
        // Text that is not valid Base64 makes the decoder throw IllegalArgumentException.
        byte[] bytesResult = decompress(Base64.getDecoder().decode(string));
        return new String(bytesResult, StandardCharsets.UTF_8);
    }



    private static byte[] decompress(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        try {
            GZIPInputStream gzip = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int offset = -1;
            // read returns how many bytes it filled, which can be fewer than 1024, so only that
            // many are copied.
            while ((offset = gzip.read(buffer)) != -1) {
                out.write(buffer, 0, offset);
            }
            gzip.close();
        } catch (IOException e) {
            // On a GZIP format error the bytes inflated so far are returned, possibly none.
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
