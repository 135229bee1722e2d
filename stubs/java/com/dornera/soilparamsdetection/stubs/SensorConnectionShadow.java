package com.dornera.soilparamsdetection.stubs;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the USB connection to the soil sensor: each bulk transfer goes to the sensor
 * stand-in that is plugged in, and fails with -1 when none is or the connection is closed.
 */
@Implements(UsbDeviceConnection.class)
public class SensorConnectionShadow {
    private boolean closed;

    @Implementation
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        return true;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        SoilSensor sensor = SoilSensor.plugged;
        return sensor == null || closed ? -1 : sensor.transfer(endpoint, buffer, length);
    }

    @Implementation
    protected void close() {
        closed = true;
    }
}
