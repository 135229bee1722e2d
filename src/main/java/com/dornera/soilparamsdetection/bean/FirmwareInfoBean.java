package com.dornera.soilparamsdetection.bean;

/**
 * Where the firmware file lies, as the unpacked paramData names it.
 */
public class FirmwareInfoBean {
    private String downLoadUrl;

    public String getDownLoadUrl() {
        return downLoadUrl;
    }
}
