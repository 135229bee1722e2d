package com.dornera.soilparamsdetection.bean;

/**
 * One element of a real-time reply: its id, its data type and its value as text.
 */
public class RealTimeValue {
    private short id;
    private short dataType;
    private String value;

    public RealTimeValue(short id, short dataType, String value) {
        this.id = id;
        this.dataType = dataType;
        this.value = value;
    }

    public short getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
