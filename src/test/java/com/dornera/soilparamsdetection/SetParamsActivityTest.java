/*
 * Drives the parameters screen end to end against a SoilSensor. Each test starts a connected main
 * screen and opens the parameters screen through its "more" button. It then types into the edit
 * fields, clicks read or send, and checks the latest toast, the fields, and the parameter bytes
 * the sensor now holds. Sending and reading use separate screen instances, so anything read back
 * must come from what the sensor stored. The same sensor object serves the main screen's
 * connection and the assertions, which inspect it through getParams.
 */
package com.dornera.soilparamsdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import com.dornera.soilparamsdetection.activity.MainActivity;
import com.dornera.soilparamsdetection.activity.SetParamsActivity;
import com.dornera.soilparamsdetection.stubs.SoilSensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class SetParamsActivityTest {
    /**
     * FIELDS and VALUES are parallel arrays: VALUES[i] is typed into FIELDS[i], so both must keep
     * the same length and order. The first ten entries are the ones the required-field test fills
     * on their own.
     */
    private static final int[] FIELDS = {R.id.edit_memorizer_N, R.id.edit_memorizer_P, R.id.edit_memorizer_K,
            R.id.edit_temp_calibration_value, R.id.edit_hum_calibration_value, R.id.edit_conductivity_calibration_value,
            R.id.edit_ph_calibration_value, R.id.edit_n_calibration_value, R.id.edit_p_calibration_value,
            R.id.edit_k_calibration_value, R.id.edit_water_mass_to_volume_coefficient,
            R.id.edit_fertility_calibration_value_a, R.id.edit_fertility_calibration_value_b};
    /**
     * Each value must come back as the very same string after a read, so "2.0" and "1.25" also pin
     * how the screen formats the numbers it receives.
     */
    private static final String[] VALUES = {"120", "60", "90", "1.5", "-2.5", "30", "0.3", "-5", "6", "7", "1.25", "0.5", "2.0"};

    private SoilSensor sensor;
    private MainActivity main;

    @Before
    public void connect() throws Exception {
        // The readings file is loaded afresh for every test, so parameters one test sends never
        // reach the next.
        sensor = new SoilSensor(UsbConnectionTest.readings());
        main = UsbConnectionTest.startConnected(sensor);
    }

    private static void fill(SetParamsActivity activity) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(VALUES[i]);
        }
    }

    /** Opens the parameters screen the way the main screen's "more" button does. */
    static SetParamsActivity openParams(MainActivity main) {
        main.findViewById(R.id.img_more).performClick();
        // The click only records the intent the main screen would start. getNextStartedActivity
        // takes that intent, and setup runs the new screen through create, start and resume with
        // it.
        return Robolectric.buildActivity(SetParamsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void sentParametersAreReadBack() {
        SetParamsActivity sender = openParams(main);
        fill(sender);
        ((Spinner) sender.findViewById(R.id.spinner_temp_telltable)).setSelection(1);
        sender.findViewById(R.id.btn_send).performClick();
        assertEquals("Parameters sent", Toasts.latest());
        // The sensor stores the bytes of each 0x21 frame by id, so reading id 90 as a big-endian
        // short checks what the app encoded; here it must be -25.
        assertEquals(-25, ByteBuffer.wrap(sensor.getParams().get((short) 90)).getShort());

        // A fresh screen starts with empty fields, so whatever it shows after the read came back
        // from the sensor.
        SetParamsActivity reader = openParams(main);
        reader.findViewById(R.id.btn_read).performClick();
        assertEquals("Parameters read", Toasts.latest());
        for (int i = 0; i < FIELDS.length; i++) {
            assertEquals(VALUES[i], ((EditText) reader.findViewById(FIELDS[i])).getText().toString());
        }
        assertEquals(1, ((Spinner) reader.findViewById(R.id.spinner_temp_telltable)).getSelectedItemPosition());
    }

    @Test
    public void missingRequiredFieldWarnsAndSendsNothing() {
        SetParamsActivity activity = openParams(main);
        // Only the first ten fields are filled, which leaves the water coefficient and both
        // fertility values empty.
        for (int i = 0; i < 10; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(VALUES[i]);
        }
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals("Please fill in all the parameters", Toasts.latest());
        // Id 80 holds 100 from the readings file, so finding it unchanged shows the send wrote
        // nothing.
        assertEquals(100, ByteBuffer.wrap(sensor.getParams().get((short) 80)).getShort());

        fill(activity);
        ((EditText) activity.findViewById(R.id.edit_k_calibration_value)).setText("40000");
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals("Please fill in all the parameters", Toasts.latest());
        ((EditText) activity.findViewById(R.id.edit_k_calibration_value)).setText("-");
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals("Please fill in all the parameters", Toasts.latest());
        assertEquals(100, ByteBuffer.wrap(sensor.getParams().get((short) 80)).getShort());
    }

    @Test
    public void readWithoutTheFertilityCoefficientsFillsTheRest() throws Exception {
        Properties props = UsbConnectionTest.readings();
        // Without ids 312 and 313 the sensor leaves them out of its 0x20 reply, so the read gets
        // fewer values than it asks for.
        props.remove("param.312");
        props.remove("param.313");
        // connect makes this new sensor the plugged one, so the main screen's open connection now
        // talks to it without reconnecting.
        new SoilSensor(props).connect(main, true);
        SetParamsActivity reader = openParams(main);
        reader.findViewById(R.id.btn_read).performClick();
        assertEquals("Parameters read", Toasts.latest());
        // The N field shows 100 from the file, which proves the values that did arrive were still
        // filled in.
        assertEquals("100", ((EditText) reader.findViewById(R.id.edit_memorizer_N)).getText().toString());
    }

    @Test
    public void sensorPulledWhileReadingOrSendingWarns() {
        SetParamsActivity activity = openParams(main);
        fill(activity);
        // unplug clears the plugged sensor at once, so every transfer returns -1, while the detach
        // broadcast waits for the main looper to run.
        sensor.unplug(main);
        // Before that broadcast is handled, a failed read warns of missing data and a failed send
        // warns of a lost connection.
        activity.findViewById(R.id.btn_read).performClick();
        assertEquals("No data from the sensor, please reconnect the device", Toasts.latest());
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals("Connection lost, transfer interrupted", Toasts.latest());

        // One second of looper time delivers the detach. After that, read reports the
        // disconnection and send reports the missing data.
        UsbConnectionTest.idle(1);
        assertEquals("Soil Parameters Detection disconnected", Toasts.latest());
        activity.findViewById(R.id.btn_read).performClick();
        assertEquals("Soil Parameters Detection disconnected", Toasts.latest());
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals("No data from the sensor, please reconnect the device", Toasts.latest());
    }

    @Test
    public void backArrowClosesTheScreen() {
        SetParamsActivity activity = openParams(main);
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
