/*
 * Checks how the main screen finds, permits, polls and loses the USB soil sensor, using
 * Robolectric's paused main looper as the clock. Tests place a SoilSensor in the UsbManager with
 * connect or broadcast its attach with plugIn. They advance time with idle so the app's scan and
 * poll timers run, then read the latest toast and the card grid. The static helpers here are
 * shared with SetParamsActivityTest. The sensor connected last is the one every open connection
 * talks to.
 */
package com.dornera.soilparamsdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornera.soilparamsdetection.activity.MainActivity;
import com.dornera.soilparamsdetection.stubs.SoilSensor;
import com.dornera.soilparamsdetection.util.SoilUsbCodeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class UsbConnectionTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These static fields can outlive a test, so clearing them means each test starts with no
        // connection or endpoints left by an earlier one.
        MainActivity.connection = null;
        MainActivity.epIn = null;
        MainActivity.epOut = null;
    }

    static Properties readings() throws IOException {
        Properties props = new Properties();
        // The path is relative to the working directory, so the tests must run from the project
        // root.
        try (FileInputStream in = new FileInputStream("stubs/sensor.properties")) {
            props.load(in);
        }
        return props;
    }

    static void idle(long seconds) {
        // Runs every main-looper task that falls due within the given time, which is what lets
        // timers such as the two-second poll fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Starts the main screen with the sensor present and permitted, through the first scan. */
    static MainActivity startConnected(SoilSensor sensor) {
        // The sensor is listed before the activity starts, so the first scan after start-up finds
        // it already permitted.
        sensor.connect(RuntimeEnvironment.getApplication(), true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle(4);
        return activity;
    }

    /** What the grid shows, card name to value. */
    static Map<String, String> cards(MainActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        Map<String, String> cards = new LinkedHashMap<>();
        // getChildCount counts only attached children. The LinkedHashMap keeps them in grid order,
        // and a repeated name would keep its last value.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            cards.put(((TextView) card.findViewById(R.id.tv_element_name)).getText().toString(),
                    ((TextView) card.findViewById(R.id.tv_element_value)).getText().toString());
        }
        return cards;
    }

    @Test
    public void scanConnectsAndPollsEveryTwoSeconds() throws IOException {
        MainActivity activity = startConnected(new SoilSensor(readings()));
        // The connected toast starts with "USB-" and the device path that SoilSensor builds its
        // device with.
        assertEquals("USB-/dev/bus/usb/001/002Soil Parameters Detection connected", Toasts.latest());
        Map<String, String> cards = cards(activity);
        assertEquals("25.3", cards.get("Temperature (°C)"));
        assertEquals("41.2", cards.get("Humidity (%)"));
        assertEquals("120.0", cards.get("Conductivity (µS/cm)"));
        assertEquals("6.8", cards.get("pH"));
        assertEquals("85.0", cards.get("Fertility (mg/kg)"));

        Properties changed = readings();
        changed.setProperty("temperature", "-51");
        changed.setProperty("k", "61");
        // The new sensor becomes the plugged one, so the existing connection reads its values on
        // the next poll, two seconds later, without reconnecting.
        new SoilSensor(changed).connect(app, true);
        idle(2);
        // A raw -51 shows as -5.1, so the temperature card shows the reading divided by ten.
        assertEquals("-5.1", cards(activity).get("Temperature (°C)"));
        // Fertility stays at 85.0 even though k changed to 61, and the test pins that.
        assertEquals("85.0", cards(activity).get("Fertility (mg/kg)"));
    }

    @Test
    public void fertilityIsLeftOutWithoutK() throws IOException {
        Properties withoutK = readings();
        // With k absent, the sensor's 0x22 reply carries no k entry at all.
        withoutK.remove("k");
        MainActivity activity = startConnected(new SoilSensor(withoutK));
        Map<String, String> cards = cards(activity);
        // Six cards remain, and Fertility is the one that is missing.
        assertEquals(6, cards.size());
        assertFalse(cards.containsKey("Fertility (mg/kg)"));
    }

    @Test
    public void permissionGrantedConnectsAndRefusedShowsHint() throws Exception {
        SoilSensor sensor = new SoilSensor(readings());
        // Without permission, the app's request is held by SensorUsbManagerShadow until
        // answerPermission hands back an answer.
        sensor.connect(app, false);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle(4);
        // answerPermission needs a pending request, so the four seconds before it must already
        // have made the app ask.
        sensor.answerPermission(app, false);
        idle(1);
        assertEquals("USB access was not granted, please allow it to connect the sensor", Toasts.latest());

        // plugIn's attach broadcast, delivered during the next second, has to make the app ask
        // again, or the second answerPermission would have no request to answer.
        sensor.plugIn(app, false);
        idle(1);
        sensor.answerPermission(app, true);
        idle(1);
        // After a granted permission the toast carries no device path, unlike the scan and attach
        // paths.
        assertEquals("Soil Parameters Detection connected", Toasts.latest());
        assertEquals("25.3", cards(activity).get("Temperature (°C)"));
    }

    @Test
    public void attachBroadcastConnectsAndDetachStopsPolling() throws IOException {
        // The activity starts with no sensor, so only the attach broadcast below can connect it.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle(4);
        SoilSensor sensor = new SoilSensor(readings());
        sensor.plugIn(app, true);
        idle(1);
        assertEquals("USB-/dev/bus/usb/001/002Soil Parameters Detection connected", Toasts.latest());
        assertEquals("6.8", cards(activity).get("pH"));

        sensor.unplug(app);
        idle(1);
        assertEquals("Soil Parameters Detection disconnected", Toasts.latest());
        // After the detach, two more seconds end with the no-data warning, and the test pins that.
        idle(2);
        assertEquals("No data from the sensor, please reconnect the device", Toasts.latest());
    }

    @Test
    public void recreatedScreenClosesTheOldConnectionAndOpensItsOwn() throws IOException {
        new SoilSensor(readings()).connect(app, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(4);
        // connection is static, so the old reference must be captured before recreate replaces it.
        UsbDeviceConnection old = MainActivity.connection;
        controller.recreate();
        idle(4);
        // The sensor is still plugged, so the -1 can only come from a closed connection:
        // SensorConnectionShadow fails transfers once close has been called.
        assertEquals(-1, old.bulkTransfer(MainActivity.epOut, SoilUsbCodeUtil.callDeviceInfo(), 64, 1000));
        assertNotSame(old, MainActivity.connection);
        assertEquals("25.3", cards(controller.get()).get("Temperature (°C)"));
    }

    @Test
    public void newIntentWithTheSensorConnects() throws IOException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        SoilSensor sensor = new SoilSensor(readings());
        sensor.connect(app, true);
        // The intent carries the device in EXTRA_DEVICE, the form Android uses when it hands an
        // attached device to an activity.
        controller.newIntent(sensor.attachIntent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        idle(1);
        assertEquals("USB-/dev/bus/usb/001/002Soil Parameters Detection connected", Toasts.latest());
        assertTrue(cards(controller.get()).containsKey("Fertility (mg/kg)"));
    }
}
