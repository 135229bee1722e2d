package com.dornera.soilparamsdetection.stubs;

import android.app.PendingIntent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * Stand-in for Android's USB permission prompt: it keeps the app's request until the user's
 * answer is given through SoilSensor.answerPermission.
 */
@Implements(UsbManager.class)
public class SensorUsbManagerShadow extends ShadowUsbManager {
    private static PendingIntent request;

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pendingIntent) {
        request = pendingIntent;
    }

    static PendingIntent takeRequest() {
        PendingIntent pending = request;
        request = null;
        return pending;
    }

    @Resetter
    public static void reset() {
        request = null;
        ShadowUsbManager.reset();
    }
}
