/*
 * Exercises the main screen: its eight reading cards and saving records through the
 * EditAlertDialog into a JSON text file and an .xls workbook. It also covers opening that workbook
 * through the FileProvider, the checks that stop a record from being written, the storage
 * permission answer, and leaving with a double back press. Most tests start from a screen
 * connected to a SoilSensor stub that supplies readings, and the helpers drive the save dialog as
 * a user would.
 */
package com.dornera.soilparamsdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.dornera.soilparamsdetection.activity.MainActivity;
import com.dornera.soilparamsdetection.stubs.SoilSensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens the record dialog by Save data and confirms it with the description. */
    private static Dialog saveRecord(MainActivity activity, String description) {
        activity.findViewById(R.id.btn_save_data).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(description);
        dialog.findViewById(R.id.confirm_button).performClick();
        return dialog;
    }

    private static File documents(MainActivity activity) {
        return new File(activity.getExternalFilesDirs("Documents")[0], "Soil Parameters Detection");
    }

    @Test
    public void opensWithEightNamedCards() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The card names follow types 0 to 7, the same order that ElementAdapter's icon and colour
        // tables use.
        assertEquals("[Temperature (°C), Humidity (%), Conductivity (µS/cm), pH, N (mg/kg), P (mg/kg), K (mg/kg), Fertility (mg/kg)]",
                UsbConnectionTest.cards(activity).keySet().toString());
        assertEquals(activity.getColor(R.color.titlebar_backgroundcolor), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void twoRecordsStandInTheTextFileAndTheWorkbook() throws Exception {
        MainActivity activity = UsbConnectionTest.startConnected(new SoilSensor(UsbConnectionTest.readings()));
        Dialog first = saveRecord(activity, "north field");
        // A successful save closes the dialog and confirms with a toast.
        assertFalse(first.isShowing());
        assertEquals("Record saved", Toasts.latest());
        saveRecord(activity, "south field");

        String json = new String(Files.readAllBytes(new File(documents(activity), "Parameter values.txt").toPath()), "UTF-8");
        assertTrue(json.contains("north field") && json.contains("south field"));
        Sheet sheet = Workbook.getWorkbook(new File(documents(activity), "Soil parameter report.xls")).getSheet(0);
        assertEquals("Soil values", sheet.getName());
        // Three rows: the header, then one row for each record.
        assertEquals(3, sheet.getRows());
        assertEquals("Description", sheet.getCell(0, 0).getContents());
        assertEquals("Fertility (mg/kg)", sheet.getCell(9, 0).getContents());
        assertEquals("north field", sheet.getCell(0, 1).getContents());
        // Column 1 holds the save time as yyyy-MM-dd HH:mm:ss. Columns 2 and 9 hold the stub's
        // temperature of 25.3 and fertility of 85.
        assertTrue(sheet.getCell(1, 1).getContents().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("25.3", sheet.getCell(2, 1).getContents());
        assertEquals("85", sheet.getCell(9, 2).getContents());
        assertEquals("south field", sheet.getCell(0, 2).getContents());
    }

    @Test
    public void wideCharactersAcrossTheReadBufferStayWhole() throws Exception {
        MainActivity activity = UsbConnectionTest.startConnected(new SoilSensor(UsbConnectionTest.readings()));
        // 401 characters, 400 of them three bytes each in UTF-8, so a character crosses a
        // read-buffer boundary and the next save must read this record back whole.
        String field = "a" + "田".repeat(400);
        saveRecord(activity, field);
        saveRecord(activity, "north field");
        Sheet sheet = Workbook.getWorkbook(new File(documents(activity), "Soil parameter report.xls")).getSheet(0);
        assertEquals(field, sheet.getCell(0, 1).getContents());
    }

    @Test
    public void recordsFileThatCannotBeReadIsLeftAsItWas() throws Exception {
        MainActivity activity = UsbConnectionTest.startConnected(new SoilSensor(UsbConnectionTest.readings()));
        File records = new File(documents(activity), "Parameter values.txt");
        records.getParentFile().mkdirs();
        // A cut-off JSON text: saving over it throws and leaves the file byte for byte as it was.
        String cut = "{\"soilElementBeans\":[{\"description\":\"north field\"";
        Files.write(records.toPath(), cut.getBytes(StandardCharsets.UTF_8));
        assertThrows(RuntimeException.class, () -> saveRecord(activity, "south field"));
        assertEquals(cut, new String(Files.readAllBytes(records.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void viewDataOpensTheWorkbookThroughTheFileProvider() throws Exception {
        MainActivity activity = UsbConnectionTest.startConnected(new SoilSensor(UsbConnectionTest.readings()));
        saveRecord(activity, "east field");
        activity.findViewById(R.id.btn_see_data).performClick();
        // Robolectric does not check for a handler by default, so the view intent is simply
        // recorded.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.ms-excel", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = view.getData();
        // The uri uses the app's FileProvider authority, and reading it back yields the saved
        // workbook.
        assertEquals("com.dornera.soilparamsdetection.fileProvider", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals("east field", Workbook.getWorkbook(in).getSheet(0).getCell(0, 1).getContents());
        }

        // without a spreadsheet viewer, the system's chooser
        shadowOf(app).checkActivities(true);
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        choose.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, choose);
        activity.findViewById(R.id.btn_see_data).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The chooser carries the same view intent with the same uri.
        assertEquals(uri, started.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData());
    }

    @Test
    public void emptyDescriptionOrNoReadingsWriteNothing() throws Exception {
        // The stub keeps its other properties but reports none of these seven readings.
        Properties none = UsbConnectionTest.readings();
        for (String reading : new String[]{"temperature", "humidity", "conductivity", "ph", "n", "p", "k"}) {
            none.remove(reading);
        }
        MainActivity activity = UsbConnectionTest.startConnected(new SoilSensor(none));
        Dialog dialog = saveRecord(activity, "");
        // An empty description keeps the dialog open and shows no new toast, so the latest toast
        // is still the connection notice.
        assertTrue(dialog.isShowing());
        assertTrue(Toasts.latest().endsWith("connected"));
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("west field");
        dialog.findViewById(R.id.confirm_button).performClick();
        // With no readings, the save warns and the dialog stays open, and not even the folder is
        // created.
        assertEquals("No readings to record yet", Toasts.latest());
        assertTrue(dialog.isShowing());
        assertFalse(documents(activity).exists());

        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void permissionAnswerOpensTheDialogOrShowsTheHint() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 1010 with the permission granted opens the record dialog, whose title
        // starts with a four-digit year.
        activity.onRequestPermissionsResult(1010, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EditAlertDialog && dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.title_text)).getText().toString().matches("\\d{4}-.*"));

        // Code 7 with empty arrays shows the storage hint instead.
        activity.onRequestPermissionsResult(7, new String[0], new int[0]);
        assertEquals("Storage access is needed to save records", Toasts.latest());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The first back press only warns, and a second one soon after finishes the activity.
        activity.onBackPressed();
        assertEquals("Press back again to exit", Toasts.latest());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
