package com.dornera.soilparamsdetection.bean;

import java.util.List;

/**
 * The firmware server's answer; Gson fills it by field name.
 */
public class HttpResultBean {
    private int code;
    private String message;
    private List<YunSettingParamsShowBean> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<YunSettingParamsShowBean> getData() {
        return data;
    }
}
