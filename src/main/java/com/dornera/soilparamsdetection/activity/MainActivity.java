/*
 * Shows live soil readings from one USB sensor in a two-column grid and saves snapshots of them as
 * records. The device is found by a one-time scan four seconds after the first onStart, by the
 * attach receiver or by onNewIntent; it is opened at once if permission exists, otherwise after
 * the user grants it. findInterface and assignEndpoint then pick interface 0 and its interrupt
 * endpoints and start refreshData, which polls the sensor and reschedules itself through
 * readHandler every two seconds. Each poll made while the activity is resumed refills
 * dataBeanList, which both the grid's adapter and addDataRecord read. A saved record is appended
 * to a JSON text file and the whole history is written into an .xls sheet, which the view button
 * opens.
 */
package com.dornera.soilparamsdetection.activity;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dornera.soilparamsdetection.EditAlertDialog;
import com.dornera.soilparamsdetection.ElementAdapter;
import com.dornera.soilparamsdetection.ExcelUtil;
import com.dornera.soilparamsdetection.R;
import com.dornera.soilparamsdetection.bean.ElementRealTimeDataBean;
import com.dornera.soilparamsdetection.bean.RealTimeValue;
import com.dornera.soilparamsdetection.bean.SoilElementBean;
import com.dornera.soilparamsdetection.bean.SoilElementXLs;
import com.dornera.soilparamsdetection.util.DateUtil;
import com.dornera.soilparamsdetection.util.LanguageUtils;
import com.dornera.soilparamsdetection.util.SoilUsbCodeUtil;
import com.dornera.soilparamsdetection.util.StatusBarUtil;
import com.dornera.soilparamsdetection.util.ToastUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "UsbEnumerator_MainActivity";

    /**
     * Broadcast the system sends with the user's answer to a USB permission request;
     * mUsbPermissionReceiver listens for it.
     */
    PendingIntent mPermissionIntent;

    Gson gson = new Gson();

    /**
     * The same instance is handed to ElementAdapter, so clearing and refilling it and then calling
     * notifyDataSetChanged updates the grid. It starts with eight zero-valued entries of types 0
     * to 7, and addDataRecord reads it by type when saving.
     */
    private List<ElementRealTimeDataBean> dataBeanList = new ArrayList<>();

    //---------usb----
    public final String ACTION_DEVICE_PERMISSION = "com.android.example.USB_PERMISSION";
    public   UsbManager mUsbManager;
    public   UsbInterface myInterface;
    public   UsbDevice device;
    /**
     * These are static, so they are shared by every instance. onDestroy closes the connection, which
     * a recreated activity opens again with its own scan; it and the detach handler null only
     * connection.
     */
    public  static UsbDeviceConnection connection;
    /**
     * These stay set after a detach, which nulls only connection; refreshData then passes its
     * endpoint check and fails on the null connection.
     */
    public static UsbEndpoint epOut ;//设置命令端点
    public static UsbEndpoint epIn ;//设置数据端点
    //-----传感器数据-----
    private ImageView img_more;
    private RecyclerView recyclerView;
    private ElementAdapter elementAdapter;

    /**
     * Makes the delayed device scan run only on the first onStart of this instance, not each time
     * the activity comes back to the foreground.
     */
    private boolean isFirstShow = true;

    /**
     * Cleared in onPause and set in onResume; while it is false refreshData skips the USB exchange
     * but still schedules the next poll.
     */
    private boolean isAllowCallData = true;
    private TextView btn_save_data;
    private TextView btn_see_data;
    /**
     * Request code that onRequestPermissionsResult answers with the record dialog when write
     * access is granted.
     */
    protected static final int REQUEST_EXTERNAL_STORAGE = 1010;
    private String excelFileName;
    /**
     * Ends with a slash so that file names are appended to it directly; set in initView.
     */
    String filePath ;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every string this activity reads, including the sheet headers and file names, is
        // resolved through the context returned by LanguageUtils.wrapContext.
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The sheet's name comes from a string resource, so the path used both by saving and by
        // viewing follows that resource's value.
        excelFileName = getString(R.string.soil_parameter_report) + ".xls";
        StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.titlebar_backgroundcolor));
        initView();
        initListener();

    }

    private void initListener() {
        img_more.setOnClickListener(v -> {
            startActivity(new Intent(MainActivity.this , SetParamsActivity.class));
        });
        btn_save_data.setOnClickListener(v -> verifyStoragePermissions(MainActivity.this));
        btn_see_data.setOnClickListener(v -> {
            // Builds the same path addDataRecord writes. FileProvider.getUriForFile throws
            // IllegalArgumentException for a file outside the paths configured for this authority,
            // so the folder must stay covered by that configuration.
            File file = new File(filePath + excelFileName);
            Intent intent= new Intent(Intent.ACTION_VIEW);
            // Lets the app that receives the content Uri read it; without this grant it could not
            // open the file.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri excelUri = FileProvider.getUriForFile(MainActivity.this, getPackageName()+".fileProvider", file);
            intent.setDataAndType(excelUri, "application/vnd.ms-excel");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no spreadsheet viewer: the system's chooser tells the user so
                startActivity(Intent.createChooser(intent, getString(R.string.view_data)));
            }
        });
    }

    private void initView() {
        // Takes the first directory from getExternalFilesDirs, which is the primary external
        // storage, then adds an app-named subfolder.
        filePath = ContextCompat.getExternalFilesDirs(this,
                Environment.DIRECTORY_DOCUMENTS)[0].getAbsolutePath() + "/"+  getString(R.string.app_name) + "/";
        //----传感器数据
        dataBeanList.add(new ElementRealTimeDataBean(getString(R.string.temp_show_unit), 0, 0, false));
        // These placeholders fill the grid with zeros until the first poll replaces the list's
        // contents.
        dataBeanList.add(new ElementRealTimeDataBean(getString(R.string.hum_show_unit), 1, 0, false));
        dataBeanList.add(new ElementRealTimeDataBean(getString(R.string.conductivity_show_unit), 2, 0, false));
        dataBeanList.add(new ElementRealTimeDataBean(getString(R.string.ph_show_unit), 3, 0, false));
        dataBeanList.add(new ElementRealTimeDataBean(getString(R.string.n_show_unit), 4, 0, false));
        dataBeanList.add(new ElementRealTimeDataBean(getString(R.string.p_show_unit), 5, 0, false));
        dataBeanList.add(new ElementRealTimeDataBean(getString(R.string.k_show_unit), 6, 0, false));
        dataBeanList.add(new ElementRealTimeDataBean(getString(R.string.fertility_show_unit), 7, 0, false));
        img_more = findViewById(R.id.img_more);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        elementAdapter = new ElementAdapter(this,dataBeanList);
        recyclerView.setAdapter(elementAdapter);
        btn_save_data = findViewById(R.id.btn_save_data);
        btn_see_data = findViewById(R.id.btn_see_data);
        //------USB-----
        mUsbManager = getSystemService(UsbManager.class);
        //注册USB热插拔广播
        IntentFilter filter1 = new IntentFilter();
        // Attach and detach broadcasts arrive in mUsbReceiver, which acts only on the sensor.
        filter1.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter1.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(mUsbReceiver, filter1);
        //注册USB权限广播
        mPermissionIntent = PendingIntent.getBroadcast(MainActivity.this, 0, new Intent(ACTION_DEVICE_PERMISSION), PendingIntent.FLAG_MUTABLE);

        // mPermissionIntent is mutable because the system adds EXTRA_DEVICE and
        // EXTRA_PERMISSION_GRANTED to it when it answers; the receiver registered here reads those
        // extras.
        IntentFilter filter = new IntentFilter(ACTION_DEVICE_PERMISSION);
        registerReceiver(mUsbPermissionReceiver, filter);
    }

    /**
     * Each message runs one poll, and refreshData posts the next one, so the loop lasts only while
     * polls keep completing. The Handler is built on the main thread without a looper argument, so
     * polls and their USB transfers run on that thread.
     */
    protected Handler readHandler = new Handler(msg -> {
        refreshData();
        return false;
    });

    /**
     * Runs once, four seconds after the first onStart, and scans the devices that are already
     * attached.
     */
    private Handler timeHandler = new Handler(message -> {
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> iterator = deviceList.values().iterator();
        List<UsbDevice> usbDevices = new ArrayList<>();
        while (iterator.hasNext()) {
            UsbDevice usbDevice = iterator.next();
            usbDevices.add(usbDevice);
            Log.e("getDeviceList", "getDeviceList: "+ usbDevice.getProductName());
        }
        // Only the first device in the map's iteration order is checked, and it is taken only with
        // product id 7 and vendor id 1159. With no match nothing is opened and the scan is not
        // repeated, so the attach receiver has to pick up the sensor later.
        if (usbDevices.size() > 0 && usbDevices.get(0).getProductId() == 7 && usbDevices.get(0).getVendorId() == 1159) {
            device = usbDevices.get(0);
            boolean hasPermission = mUsbManager.hasPermission(device);
            // With permission already held the device is opened at once; otherwise
            // mUsbPermissionReceiver opens it once the user agrees.
            if (hasPermission) {
                ToastUtils.showToastSuccessWithIcon(MainActivity.this, "USB-"+device.getDeviceName() + getString(R.string.app_name) + getString(R.string.connected));
                //先打开设备
                connection = mUsbManager.openDevice(device);
                findInterface();
                assignEndpoint();
            } else {
                //申请权限
                mUsbManager.requestPermission(device, mPermissionIntent);
            }
        }
        return false;
    });


    @Override
    protected void onStart() {
        super.onStart();
        if (isFirstShow){
            isFirstShow = false;
            timeHandler.sendEmptyMessageDelayed(0,4000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isAllowCallData = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAllowCallData = true;
    }

    /**
     * Runs one poll. It sends the device-info request and then the real-time request, each
     * followed by a 64-byte read with a one-second timeout, and rebuilds dataBeanList from the
     * decoded values. assignEndpoint starts it, and readHandler repeats it.
     */
    private void refreshData(){
        // The endpoints stay null until assignEndpoint finds interrupt endpoints in both
        // directions. Returning here also ends polling, since no next message is posted.
        if (epOut == null || epIn == null){
            ToastUtils.showToastWarningWithIcon(this,getString(R.string.please_reconnect_device_hint));
            return;
        }
        try {
            if (isAllowCallData){
                //生成传感器调用包
                byte[] sendSensorByte = SoilUsbCodeUtil.callDeviceInfo();
                connection.bulkTransfer(epOut, sendSensorByte, 64,1000);
                //馈数据
                byte[] ebyte = new byte[64];
                connection.bulkTransfer(epIn, ebyte, 64,1000);
                getBooleanArray(SoilUsbCodeUtil.getDeviceInfo(ebyte).getElementBit());
                // The list is emptied after the info exchange and refilled only from the real-time
                // answer, so a type absent from that answer disappears from the grid.
                dataBeanList.clear();
                byte[] sendSensorByte1 = SoilUsbCodeUtil.callRealTimeData();
                connection.bulkTransfer(epOut, sendSensorByte1, 64,1000);
                byte[] ebyte1 = new byte[64];
                connection.bulkTransfer(epIn, ebyte1, 64,1000);
                List<RealTimeValue> bytes = SoilUsbCodeUtil.readRealTimeData(ebyte1);
                List<ElementRealTimeDataBean> realTimeData = SoilUsbCodeUtil.getRealTimeData(bytes);
                double N_value = 0;
                double P_value = 0;
                double K_value = 0;
                boolean has_N = false;
                boolean has_P = false;
                boolean has_K = false;
                // Each value gets its display name. Temperature, humidity and pH are scaled by one
                // tenth, so a raw 253 becomes 25.3. Conductivity, N, P and K keep the value as
                // sent, and N, P and K are also kept for fertility. Any other type keeps the name
                // it came with.
                for (int i = 0; i < realTimeData.size(); i++) {
                    switch (realTimeData.get(i).getType()){
                        case 0:
                            realTimeData.get(i).setName(getString(R.string.temp_show_unit));
                            realTimeData.get(i).setValue(realTimeData.get(i).getValue() / 10.0);
                            break;
                        case 1:
                            realTimeData.get(i).setName(getString(R.string.hum_show_unit));
                            realTimeData.get(i).setValue(realTimeData.get(i).getValue() / 10.0);
                            break;
                        case 2:
                            realTimeData.get(i).setName(getString(R.string.conductivity_show_unit));
                            break;
                        case 3:
                            realTimeData.get(i).setName(getString(R.string.ph_show_unit));
                            realTimeData.get(i).setValue(realTimeData.get(i).getValue() / 10.0);
                            break;
                        case 4:
                            N_value = realTimeData.get(i).getValue();
                            realTimeData.get(i).setName(getString(R.string.n_show_unit));
                            has_N = true;
                            break;
                        case 5:
                            P_value = realTimeData.get(i).getValue();
                            realTimeData.get(i).setName(getString(R.string.p_show_unit));
                            has_P = true;
                            break;
                        case 6:
                            K_value = realTimeData.get(i).getValue();
                            realTimeData.get(i).setName(getString(R.string.k_show_unit));
                            has_K = true;
                            break;
                    }
                }
                // Fertility is added as type 7 only when N, P and K all arrived. It is N plus P
                // plus two thirds of K, truncated by the int cast: N 30, P 12 and K 45 give 30 +
                // 12 + 30 = 72.
                if (has_N && has_P && has_K){
                    double v = (N_value + P_value + K_value * 2 / 3);
                    realTimeData.add(new ElementRealTimeDataBean(getString(R.string.fertility_show_unit),7, (int) v,false));
                }
                dataBeanList.addAll(realTimeData);
                elementAdapter.notifyDataSetChanged();
            }

            // Posted after every completed poll, including the skipped ones while paused.
            // assignEndpoint removes any pending message before starting a new chain.
            readHandler.sendEmptyMessageDelayed(0, 2 * 1000L);
        } catch (NullPointerException e) {
            ToastUtils.showToastWarningWithIcon(this,getString(R.string.please_reconnect_device_hint));
        }

    }


    /**
     * 添加记录
     * @param description
     */
    private void addDataRecord(String description,String time){
        // Column titles handed to ExcelUtil.initExcel together with the sheet name.
        String[] values = {getString(R.string.description),getString(R.string.time),getString(R.string.temp_show_unit),getString(R.string.hum_show_unit)
                       , getString(R.string.conductivity_show_unit),getString(R.string.ph_show_unit),getString(R.string.n_show_unit),
                        getString(R.string.p_show_unit),getString(R.string.k_show_unit),getString(R.string.fertility_show_unit)
        };
        String sheetName = getString(R.string.soil_values);
        List<SoilElementBean> soilElementBeanList = new ArrayList<>();
        File dir = new File(filePath);
        // mkdir creates only the last folder, so it needs the external files directory above it to
        // exist already.
        if (!dir.exists()){
            dir.mkdir();
        }
        // All records are kept as one JSON object in this text file, and the sheet is written
        // again from it on every save.
        File addFile = new File(filePath + getString(R.string.parameter_values)+".txt");
        FileInputStream fileInputStream = null;
        BufferedWriter bufferedWriter = null;
        try {
            if (!addFile.exists()){
                //创建文件
                addFile.createNewFile();
            }
            //读取txt中现存的数据
            StringBuffer sb = new StringBuffer();
            sb.append("");
            fileInputStream = new FileInputStream(addFile);
            InputStreamReader reader = new InputStreamReader(fileInputStream);
            // Reads the whole file in chunks of 1024 chars; a new or empty file leaves sb empty.
            char[] b = new char[1024];
            int n;
            while ((n = reader.read(b)) != -1){
                sb.append(b, 0, n);
            }
            SoilElementXLs soilElementXLs;
            // An empty file starts a fresh record set, and soilElementBeanList stays the empty
            // list created above. Otherwise the stored list is reused, and JSON that has no list
            // is given an empty one.
            if (TextUtils.isEmpty(sb.toString())){
                soilElementXLs = new SoilElementXLs();
            }else{
                soilElementXLs = gson.fromJson(sb.toString(), SoilElementXLs.class);
                if (soilElementXLs.getSoilElementBeans() == null){
                    soilElementXLs.setSoilElementBeans(new ArrayList<>());
                }
                soilElementBeanList = soilElementXLs.getSoilElementBeans();
            }
            // Every field starts at 0, so a reading absent from dataBeanList is saved as 0.
            // Fertility is an example: it is absent when N, P or K was not received.
            SoilElementBean soilElementBean = new SoilElementBean(description,time,0,0,0,0,0,
                    0,0,0);
            // Entries are matched by type, so the order of dataBeanList does not matter; if two
            // entries share a type, the later one wins.
            for (int i = 0; i < dataBeanList.size(); i++) {
                switch (dataBeanList.get(i).getType()){
                    case 0:
                        soilElementBean.setValue_temp(dataBeanList.get(i).getValue());
                        break;
                    case 1:
                        soilElementBean.setValue_hum(dataBeanList.get(i).getValue());
                        break;
                    case 2:
                        soilElementBean.setValue_conductivity(dataBeanList.get(i).getValue());
                        break;
                    case 3:
                        soilElementBean.setValue_ph(dataBeanList.get(i).getValue());
                        break;
                    case 4:
                        soilElementBean.setValue_N(dataBeanList.get(i).getValue());
                        break;
                    case 5:
                        soilElementBean.setValue_P(dataBeanList.get(i).getValue());
                        break;
                    case 6:
                        soilElementBean.setValue_K(dataBeanList.get(i).getValue());
                        break;
                    case 7:
                        soilElementBean.setValue_feili(dataBeanList.get(i).getValue());
                        break;
                }
            }
            // The new record is appended to the history, which is then written back whole.
            soilElementBeanList.add(soilElementBean);
            soilElementXLs.setSoilElementBeans(soilElementBeanList);
            //////////////////////写入txt/////////////////////
            //注意第二个参数，false文件覆盖，ture文件续写
            // It is opened only now, so a file that cannot be read as records is left as it was.
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(addFile, false)));
            //将对象转为json字符串，写入到txt中
            bufferedWriter.write(gson.toJson(soilElementXLs));
            //////将数据写入表格
            ExcelUtil.initExcel(filePath + excelFileName,sheetName,values);
            // The whole list, older records included, goes to the sheet writer, not only the new
            // record.
            ExcelUtil.writeObjListToExcel(soilElementBeanList, filePath + excelFileName,this);
            ToastUtils.showToastSuccessWithIcon(this,getString(R.string.record_addition_completed_hint));
        } catch (
                IOException e) {
            // An I/O failure is rethrown unchecked, and nothing in this class catches it.
            throw new RuntimeException(e);
        }finally {
            // The input stream and the writer are closed one after the other; closing the
            // BufferedWriter also flushes the JSON into the file.
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (bufferedWriter != null){
                    bufferedWriter.close();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * 弹出添加记录的对话框
     */
    protected void verifyStoragePermissions(Activity activity) {
        // Requests no permission: it opens a dialog titled with the current date and time, and on
        // confirm that title is saved as the record's time.
        EditAlertDialog editAlertDialog = new EditAlertDialog(this);
        editAlertDialog.setTitleText(DateUtil.formatDatetime(DateUtil.currentTimeMillisLong()))
                .setCancelClickListener((sweetAlertDialog, s) -> sweetAlertDialog.dismiss())
                .setConfirmClickListener((sweetAlertDialog, msg) -> {
                    // An empty description does nothing and keeps the dialog open. An empty
                    // dataBeanList, possible when the last answer held no values, shows a warning
                    // and also keeps the dialog open.
                    if (!TextUtils.isEmpty(msg)){
                        if (dataBeanList.size() == 0){
                            ToastUtils.showToastWarningWithIcon(MainActivity.this,getString(R.string.no_records_were_found_to_be_added_hint));
                            return;
                        }
                        addDataRecord(msg,sweetAlertDialog.getTitle());
                        sweetAlertDialog.dismiss();
                    }
                })
                .show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
       super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For the storage request code it opens the same record dialog as the save button, but
        // only when write access is now granted; a denial shows nothing. Any other request code
        // shows the storage warning.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                EditAlertDialog editAlertDialog = new EditAlertDialog(this);
                editAlertDialog.setTitleText(DateUtil.formatDatetime(DateUtil.currentTimeMillisLong()))
                        .setCancelClickListener((sweetAlertDialog, s) -> sweetAlertDialog.dismiss())
                        .setConfirmClickListener((sweetAlertDialog, msg) -> {
                            if (!TextUtils.isEmpty(msg)){
                                if (dataBeanList.size() == 0){
                                    ToastUtils.showToastWarningWithIcon(MainActivity.this,getString(R.string.no_records_were_found_to_be_added_hint));
                                    return;
                                }
                                addDataRecord(msg,sweetAlertDialog.getTitle());
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .show();

            }
        } else {
            ToastUtils.showToastWarningWithIcon(this,getString(R.string.storage_authorization_hint));
        }
    }

    /**
     * ------------------------USB热插拔监听---------------------------------
     */
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive: "+action);
            // A detach of any other device is ignored. For the sensor the connection is closed and
            // nulled, so the next poll fails and polling stops.
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (usbDevice == null || !usbDevice.equals(device)) {
                    return;
                }
                if (connection != null) {
                    connection.close();
                }
                connection = null;
                ToastUtils.showToastWarningWithIcon(MainActivity.this,  getString(R.string.app_name)+getString(R.string.disconnected));
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice attached = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Only the sensor is taken, as in the scan; other devices leave the connection as it is.
                if (attached != null && attached.getProductId() == 7 && attached.getVendorId() == 1159) {
                    // device is set before permission is asked, because findInterface reads this
                    // field later.
                    device = attached;
                    boolean hasPermission = mUsbManager.hasPermission(device);
                    if (hasPermission) {
                        ToastUtils.showToastSuccessWithIcon(MainActivity.this,"USB-"+ device.getDeviceName() + getString(R.string.app_name) + getString(R.string.connected));
                        //先打开设备
                        connection = mUsbManager.openDevice(device);
                        findInterface();
                        assignEndpoint();
                    } else {
                        //申请权限
                        mUsbManager.requestPermission(device, mPermissionIntent);
                    }
                }
            }
        }
    };

   private final BroadcastReceiver mUsbPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_DEVICE_PERMISSION.equals(action)) {
                synchronized (this) {
                    // This local variable shadows the field. It is the device that gets opened,
                    // while findInterface reads the field, which the code set before requesting
                    // permission.
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A refusal only shows a hint; permission is asked again only by a later
                    // attach broadcast, an attach intent or a new activity's scan.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            ToastUtils.showToastSuccessWithIcon(MainActivity.this, getString(R.string.app_name) + getString(R.string.connected));
                            connection = mUsbManager.openDevice(device);
                            findInterface();
                            assignEndpoint();
                        }
                    } else {
                        ToastUtils.showToastWarningWithIcon(MainActivity.this,getString(R.string.usb_connect_authorization_hint));
                    }
                }
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // Handles an attach intent delivered to the running activity. Unlike mUsbReceiver it does
        // not check vendor or product id; it takes whatever device the intent carries.
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device != null) {
                boolean hasPermission = mUsbManager.hasPermission(device);
                if (hasPermission) {
                    ToastUtils.showToastSuccessWithIcon(MainActivity.this,"USB-"+ device.getDeviceName() + getString(R.string.app_name) + getString(R.string.connected));
                    //先打开设备
                    connection = mUsbManager.openDevice(device);
                    findInterface();
                    assignEndpoint();
                } else {
                    //申请权限
                    mUsbManager.requestPermission(device, mPermissionIntent);
                }
            }
        }
    }

    /**
     * 找到我的设备接口
     */
    private void findInterface() {
        // Always takes interface 0 and ignores the others; with no device, myInterface keeps its
        // previous value.
        if (device != null) {
            Log.d(TAG, "interfaceCounts : " + device.getInterfaceCount());
            myInterface = device.getInterface(0);
            Log.d(TAG, "找到我的设备接口");
        }
    }

    private void assignEndpoint() {
        // Needs connection to be set, since the interface is claimed on it; passing true forces
        // the claim by detaching any kernel driver bound to it.
        if (myInterface != null) {

            // Assign endpoints
            connection.claimInterface(myInterface, true);
            // Only interrupt endpoints are taken, and if several point the same way the last one
            // wins.
            for (int i = 0; i < myInterface.getEndpointCount(); i++) {
                UsbEndpoint ep = myInterface.getEndpoint(i);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        epOut = ep;
                    } else if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                        epIn = ep;
                    }
                }
            }
            // Dropping any pending poll before calling refreshData leaves a single polling chain
            // when the device is reconnected.
            readHandler.removeMessages(0);
            refreshData();
        }
    }

    /**
     * Splits a byte into its 8 bits, least significant first: 5 gives 1,0,1,0,0,0,0,0. The shift
     * keeps the sign, but only 8 shifts are made, so each original bit is read once; -128 gives
     * seven zeros and then 1.
     */
    public byte[] getBooleanArray(byte b) {
        byte[] array = new byte[8];
        for (int i = 0; i < 8; i++) {
            array[i] = (byte)(b & 1);
            b = (byte) (b >> 1);
        }
        return array;
    }

    private long exitTime = 0;

    //重写onBackPressed方法
    @Override
    public void onBackPressed() {
        exitApp();
    }

    //连续按两次返回键就退出
    public void exitApp() {
        // A second back press within 2000 ms of the toast finishes the activity; a later press
        // shows the toast again and restarts the timer. exitTime starts at 0, so the first press
        // always shows the toast.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(this, getString(R.string.click_exit_app_again), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This stops the self-rescheduling poll loop and closes the sensor's connection. Both
        // receivers were registered in initView and are unregistered here.
        readHandler.removeCallbacksAndMessages(null);
        if (connection != null) {
            connection.close();
            connection = null;
        }
        unregisterReceiver(mUsbReceiver);
        unregisterReceiver(mUsbPermissionReceiver);
    }
}
