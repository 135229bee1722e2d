package com.dornera.soilparamsdetection.util;

import java.util.Base64;

public class MYBase64 {

    public static Base64.Encoder getEncoder() {
        return Base64.getEncoder();
    }

    public static Base64.Decoder getDecoder() {
        return Base64.getDecoder();
    }
}
