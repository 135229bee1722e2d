package com.dornera.soilparamsdetection.bean;

/**
 * One entry of the firmware server's data list; paramData is gzip-and-Base64 JSON.
 */
public class YunSettingParamsShowBean {
    private String paramData;

    public String getParamData() {
        return paramData;
    }
}
