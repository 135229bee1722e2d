/*
 * Drives the firmware upgrade screen against two stubs: a SoilSensor reached through the connected
 * main screen and the parameters screen, and a FirmwareServer that serves files from a temporary
 * folder. Each upgrade test stores a file named after an upgrade code and enters that code. It
 * then waits for the download toast, accepts the transfer and upgrade dialogs, and compares the
 * firmware the sensor holds with the file. Other tests cover leaving the screen mid-transfer, an
 * HTTP error status, an empty or unknown code, and MetaData's package checks.
 */
package com.dornera.soilparamsdetection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dornera.soilparamsdetection.activity.SetParamsActivity;
import com.dornera.soilparamsdetection.activity.UsbDeviceUpgradeFirmwareActivity;
import com.dornera.soilparamsdetection.stubs.FirmwareServer;
import com.dornera.soilparamsdetection.stubs.SoilSensor;
import com.dornera.soilparamsdetection.util.MetaData;
import com.dornera.soilparamsdetection.util.OkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    /**
     * These version bytes are accepted by MetaData, while a package whose first version byte is 2
     * is refused.
     */
    private static final byte[] GOOD_VERSION = {1, 0, 0, 0};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SoilSensor sensor;
    private FirmwareServer server;
    private ActivityController<UsbDeviceUpgradeFirmwareActivity> controller;
    private UsbDeviceUpgradeFirmwareActivity screen;

    @Before
    public void openFirmwareScreen() throws Exception {
        sensor = new SoilSensor(UsbConnectionTest.readings());
        SetParamsActivity params = SetParamsActivityTest.openParams(UsbConnectionTest.startConnected(sensor));
        params.findViewById(R.id.btn_upgrade).performClick();
        // The button only records an intent, so the upgrade activity is built from that intent and
        // taken through its lifecycle by setup.
        controller = Robolectric.buildActivity(UsbDeviceUpgradeFirmwareActivity.class, shadowOf(params).getNextStartedActivity()).setup();
        screen = controller.get();
        server = new FirmwareServer(folder.getRoot());
        server.useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A firmware package as MetaData reads it: gzip of the header, name, file and a SHA-256 of them. */
    static byte[] rkp(byte[] version, byte[] data, boolean badChecksum) throws Exception {
        // The body is laid out as 4 version bytes, 8 zeros, the file's SHA-256, the bytes 2 1 0 0,
        // 8 zeros, and then the name and file lengths as little-endian ints, so the name starts at
        // offset 64. For the 540-byte file the body is 64 + 12 + 540 + 32 = 648 bytes before gzip.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] name = "firmware.bin".getBytes(StandardCharsets.UTF_8);
        body.write(version);
        body.write(new byte[8]);
        body.write(MessageDigest.getInstance("SHA-256").digest(data));
        body.write(new byte[]{2, 1, 0, 0});
        body.write(new byte[8]);
        body.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(name.length).putInt(data.length).array());
        body.write(name);
        body.write(data);
        byte[] checksum = MessageDigest.getInstance("SHA-256").digest(body.toByteArray());
        // XOR with 1 flips the lowest bit of the first checksum byte only when badChecksum is set,
        // so the package is otherwise unchanged.
        checksum[0] ^= badChecksum ? 1 : 0;
        body.write(checksum);
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so packed is read only after the try block
        // ends.
        try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
            gzip.write(body.toByteArray());
        }
        return packed.toByteArray();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(20);
            // Background work posts its toasts and dialogs to the main looper, and Robolectric
            // runs those only when the looper is idled, so each poll idles it.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void askFor(String code) {
        ((EditText) screen.findViewById(R.id.ed_code_value)).setText(code);
        screen.findViewById(R.id.tv_upgrade).performClick();
    }

    /** Upgrades with the code through every dialog, and returns the firmware that the sensor holds. */
    private byte[] upgrade(String code) throws InterruptedException {
        askFor(code);
        waitFor(() -> "Firmware downloaded".equals(Toasts.latest()));
        AlertDialog transfer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Firmware downloaded. Transfer it to the sensor?", shadowOf(transfer).getMessage().toString());
        transfer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The transfer runs off the main thread, so the test waits until a dialog other than the
        // transfer question is the latest one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != transfer);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Firmware transferred. Upgrade now?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Upgrading, please wait", Toasts.latest());
        assertTrue(sensor.isUpgraded());
        return sensor.getFirmware();
    }

    @Test
    public void binFirmwareIsSentWhole() throws Exception {
        assertEquals("01.02", ((TextView) screen.findViewById(R.id.tv_current_device_version)).getText().toString());
        byte[] firmware = new byte[1000];
        new Random(7).nextBytes(firmware);
        // The extension decides how the file is handled: a .bin file is sent as it is, and a .rkp
        // file is unpacked first, as the next test shows.
        Files.write(new File(folder.getRoot(), "A1B2.bin").toPath(), firmware);
        assertArrayEquals(firmware, upgrade("A1B2"));
    }

    @Test
    public void rkpFirmwareIsUnpackedBeforeSending() throws Exception {
        byte[] firmware = new byte[540];
        new Random(9).nextBytes(firmware);
        Files.write(new File(folder.getRoot(), "C3D4.rkp").toPath(), rkp(GOOD_VERSION, firmware, false));
        assertArrayEquals(firmware, upgrade("C3D4"));
    }

    @Test
    public void leavingDuringTheTransferShowsNoMoreDialogs() throws Exception {
        Files.write(new File(folder.getRoot(), "A1B2.bin").toPath(), new byte[1000]);
        askFor("A1B2");
        waitFor(() -> "Firmware downloaded".equals(Toasts.latest()));
        AlertDialog transfer = ShadowAlertDialog.getLatestAlertDialog();
        transfer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog progress;
        // Holding the sensor's monitor keeps the transfer from finishing. As a result, the
        // progress dialog is still the latest one when it is read, and the screen is torn down
        // mid-transfer.
        synchronized (sensor) {
            // the click starts the transfer, whose thread waits for the sensor until the screen is left
            shadowOf(Looper.getMainLooper()).idle();
            progress = ShadowAlertDialog.getLatestAlertDialog();
            controller.pause().stop().destroy();
        }
        // Once the lock is released, the transfer still delivers all 1000 bytes even though the
        // screen is gone.
        waitFor(() -> sensor.getFirmware().length == 1000);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // If no dialog follows the progress one, the finished transfer did not go on to offer the
        // upgrade on the destroyed screen.
        assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void downloadAnsweredWithAnErrorStatusFails() throws Exception {
        // The listener is called off the test thread, and the future hands its message back with a
        // bounded wait.
        CompletableFuture<String> failure = new CompletableFuture<>();
        // No A1B2.bin is written in this test, so the stub answers with an error status.
        OkUtils.getInstance().downFile("http://firmware-server.example/A1B2.bin", new OkUtils.DownLoadListener() {
            @Override
            public void downFail(String errorMsg) {
                failure.complete(errorMsg);
            }

            @Override
            public void downSuccess(ByteArrayOutputStream baos) {
            }

            @Override
            public void setMax(long total) {
            }

            @Override
            public void downLoading(int sum) {
            }
        });
        // The failure text is the status's reason phrase.
        assertEquals("Not Found", failure.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void emptyCodeWarnsAndRefusalShowsTheServersMessage() throws Exception {
        askFor("");
        assertEquals("Please enter the upgrade code", Toasts.latest());
        askFor("ZZ99");
        // For an unknown code the toast names the code and arrives only after the server answers,
        // which is why the test waits for it.
        waitFor(() -> "No firmware for the code ZZ99".equals(Toasts.latest()));
    }

    @Test
    public void metaDataRefusesBadChecksumOrVersion() throws Exception {
        byte[] data = {1, 2, 3, 4, 5};
        // A well-formed package unpacks to exactly the file bytes, and either a wrong trailing
        // checksum or a refused version throws.
        assertArrayEquals(data, MetaData.fromBytes(rkp(GOOD_VERSION, data, false)).getFileData());
        assertThrows(Exception.class, () -> MetaData.fromBytes(rkp(GOOD_VERSION, data, true)));
        assertThrows(Exception.class, () -> MetaData.fromBytes(rkp(new byte[]{2, 0, 0, 0}, data, false)));
    }
}
