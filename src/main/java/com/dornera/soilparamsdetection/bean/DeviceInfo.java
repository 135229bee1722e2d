/*
 * A plain holder that is filled through setters. Of its four fields, only the element bit byte has
 * a getter, so it is the one value that other code can read back.
 */
package com.dornera.soilparamsdetection.bean;

/**
 * What the sensor reports of itself, as SoilUsbCodeUtil.getDeviceInfo reads it.
 */
public class DeviceInfo {
    private int deviceType;
    private String version;
    private long dateTime;
    private byte elementBit;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public byte getElementBit() {
        return elementBit;
    }

    public void setElementBit(byte elementBit) {
        this.elementBit = elementBit;
    }
}
