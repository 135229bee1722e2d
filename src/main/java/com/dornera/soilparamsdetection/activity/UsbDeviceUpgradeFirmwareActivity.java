/*
 * Downloads a firmware image chosen by a user-entered code and streams it to the USB device
 * reached through the static connection and endpoints held by MainActivity. A click on the upgrade
 * button calls downLoadFirmware, which looks up the code, decompresses the firmware description
 * and downloads the file while a progress dialog is shown. downSuccess stores the bytes in
 * sendSource and calls showSendView. Once the user confirms, the image is cut into 54-byte slices
 * and sendByteValue writes them on a worker thread, followed by the total size. checkVerify then
 * compares the device's reply with a CRC16 of sendSource and, on a match, offers to send the
 * upgrade command.
 */
package com.dornera.soilparamsdetection.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.dornera.soilparamsdetection.R;
import com.dornera.soilparamsdetection.bean.FirmwareInfoBean;
import com.dornera.soilparamsdetection.bean.HttpResultBean;
import com.dornera.soilparamsdetection.util.CRC16;
import com.dornera.soilparamsdetection.util.CodeUtils;
import com.dornera.soilparamsdetection.util.GZIP;
import com.dornera.soilparamsdetection.util.LanguageUtils;
import com.dornera.soilparamsdetection.util.MetaData;
import com.dornera.soilparamsdetection.util.OkUtils;
import com.dornera.soilparamsdetection.util.SoilUsbCodeUtil;
import com.dornera.soilparamsdetection.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UsbDeviceUpgradeFirmwareActivity extends AppCompatActivity {
    private ImageView img_back;
    private TextView tv_current_device_version;
    private EditText ed_code_value;
    private TextView tv_upgrade;

    /**
     * Shown with download progress; its max comes from setMax and its value from downLoading.
     */
    private ProgressDialog progressDialog;
    /**
     * Shown while slices are written; its max is the image length in bytes.
     */
    private ProgressDialog trProgressDialog;
    /**
     * Set true only after a download has been stored in sendSource; the upgrade dialog refuses to
     * transfer while it is false.
     */
    private boolean isFirmwareDownComplete = false;

    /**
     * The image that is sliced and sent, and also the input to the CRC in checkVerify, so it must
     * not change between slicing and verification.
     */
    private byte[] sendSource;
    /**
     * Holds the slices built in showSendView, each exactly limit bytes long. The worker thread
     * reads them in order.
     */
    private List<byte[]> result = new ArrayList<>();
    /**
     * Length of sendSource without padding. It is sent as the final size and caps the progress
     * value.
     */
    private int firmwareSourceLength = 0;
    /**
     * Number of image bytes carried by each slice, and the step for the offset passed with it;
     * slice i starts at byte i * 54.
     */
    private int limit = 54;

    /**
     * Any message, here the 100-second one posted in showSendView, closes the transfer dialog
     * whether or not sending has finished.
     */
    protected Handler timeHandler = new Handler(msg -> {
        closeDialog();
        return false;
    });

    protected void closeDialog() {
        if (trProgressDialog != null) {
            trProgressDialog.dismiss();
        }
    }

    FirmwareInfoBean firmwareInfoBean = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usbdevice_upgrade_firmware);
        initView();
        initListener();
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);

        tv_current_device_version = findViewById(R.id.tv_current_device_version);
        // The version query only runs when the device and both endpoints are present; otherwise
        // the label keeps its layout text.
        if (MainActivity.connection != null && MainActivity.epIn != null && MainActivity.epOut != null) {
            // Blocking exchange on the UI thread with a 64-byte request and a 1-second timeout for
            // each direction. The version label is built from reply bytes 6 and 7, joined with a
            // dot.
            MainActivity.connection.bulkTransfer(MainActivity.epOut, SoilUsbCodeUtil.callFirmwareVersion(), 64, 1000);
            byte[] recvMsg = new byte[64];
            MainActivity.connection.bulkTransfer(MainActivity.epIn, recvMsg, 64, 1000);
            String version = CodeUtils.getHexString(new byte[]{recvMsg[6]}) + "." + CodeUtils.getHexString(new byte[]{recvMsg[7]});
            tv_current_device_version.setText(version);
        }

        ed_code_value = findViewById(R.id.ed_code_value);

        tv_upgrade = findViewById(R.id.tv_upgrade);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(getString(R.string.downloading));
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setProgress(0);
        // Neither dialog can be dismissed by the user, so only the code paths below close them.
        progressDialog.setCancelable(false);

        trProgressDialog = new ProgressDialog(this);
        trProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        trProgressDialog.setTitle(getString(R.string.transferring_firmware));
        trProgressDialog.setMessage(getString(R.string.please_wait));
        trProgressDialog.setProgress(0);
        trProgressDialog.setCancelable(false);
    }


    private void initListener() {
        img_back.setOnClickListener(view -> { finish(); });

        tv_upgrade.setOnClickListener(view->{
            // Without an open USB connection the click does nothing, and no message is shown.
            if(MainActivity.connection == null || MainActivity.epIn == null || MainActivity.epOut == null){
                return;
            }
            //根据验证码下载固件
            downLoadFirmware();
        });
    }

    private void downLoadFirmware() {
        // The trimmed code is required; the same trimmed text is sent as the request parameter.
        if (TextUtils.isEmpty(ed_code_value.getText().toString().trim())) {
            ToastUtils.showToastWarningWithIcon(this, getString(R.string.firmware_verification_code_specification));
            return;
        }

        OkUtils.getInstance().getAsync("http://firmware-server.example/Api/paramList", ed_code_value.getText().toString().trim(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("http", e.getMessage());
                runOnUiThread(() -> ToastUtils.showToastWarningWithIcon(UsbDeviceUpgradeFirmwareActivity.this, getString(R.string.failed_download_firmware_try_again_hint)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An empty body or an empty string ends silently, with no toast and no dialog.
                if(response.body() == null){
                    return;
                }
                String result = response.body().string();
                if(TextUtils.isEmpty(result)){
                    return;
                }

                HttpResultBean httpResultBean = new Gson().fromJson(result, HttpResultBean.class);
                runOnUiThread(() -> {
                        // Only a result code of 1000 with a data list continues. Only the first
                        // entry's paramData is used: it is GZIP-decompressed and parsed into the
                        // bean that holds the download URL.
                        if(httpResultBean.getCode() == 1000 && httpResultBean.getData() != null){
                            String dataStr = httpResultBean.getData().get(0).getParamData();
                            try {
                                firmwareInfoBean = new Gson().fromJson(GZIP.decompress(dataStr), FirmwareInfoBean.class);
                                progressDialog.setProgress(0);
                                progressDialog.show();
                                OkUtils.getInstance().downFile(firmwareInfoBean.getDownLoadUrl(), new OkUtils.DownLoadListener() {
                                    @Override
                                    public void downFail(String paramString) {
                                        runOnUiThread(() -> {
                                            if(progressDialog != null && progressDialog.isShowing()){
                                                progressDialog.cancel();
                                            }
                                            ToastUtils.showToastWarningWithIcon(UsbDeviceUpgradeFirmwareActivity.this, getString(R.string.failed_download_firmware_try_again_hint));
                                            isFirmwareDownComplete = false;
                                        });
                                    }

                                    @Override
                                    public void setMax(long maxNum) {
                                        runOnUiThread(() -> progressDialog.setMax((int)maxNum));
                                    }

                                    @Override
                                    public void downSuccess(ByteArrayOutputStream bytes) {
                                        runOnUiThread(() ->{
                                            if(progressDialog != null && progressDialog.isShowing()){
                                                progressDialog.dismiss();
                                            }

                                            // The URL's extension decides the format. A .bin file
                                            // is used as downloaded, while a .rkp file is parsed
                                            // by MetaData and only its file data is kept. For any
                                            // other URL, sendSource is not assigned here.
                                            if(firmwareInfoBean.getDownLoadUrl().contains(".bin")){
                                                sendSource = bytes.toByteArray();
                                            }else if(firmwareInfoBean.getDownLoadUrl().contains(".rkp")){
                                                sendSource = bytes.toByteArray();
                                                try {
                                                    MetaData metaData = MetaData.fromBytes(bytes.toByteArray());
                                                    sendSource = metaData.getFileData();
                                                } catch (Exception e) {
                                                    // When the .rkp cannot be parsed, the method returns
                                                    // before isFirmwareDownComplete is set, so the
                                                    // upgrade dialog is never offered.
                                                    ToastUtils.showToastWarningWithIcon(UsbDeviceUpgradeFirmwareActivity.this, getString(R.string.failed_download_firmware_try_again_hint));
                                                    return;
                                                }
                                            }

                                            ToastUtils.showToastSuccessWithIcon(UsbDeviceUpgradeFirmwareActivity.this, getString(R.string.firmware_downloaded_succeed));
                                            isFirmwareDownComplete = true;

                                            try {
                                                bytes.close();
                                            } catch (IOException e) {
                                                throw new RuntimeException(e);
                                            }

                                            showSendView();
                                        });
                                    }

                                    @Override
                                    public void downLoading(int progress) {
                                        runOnUiThread(() -> progressDialog.setProgress(progress));
                                    }
                                });
                            } catch (UnsupportedEncodingException e) {
                                throw new RuntimeException(e);
                            }

                        }else{
                            ToastUtils.showToastWarningWithIcon(UsbDeviceUpgradeFirmwareActivity.this, TextUtils.isEmpty(httpResultBean.getMessage()) ? getString(R.string.extract_code_error) : httpResultBean.getMessage());
                        }
                });
            }
        });
    }

    private void showSendView() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.hint))
                .setMessage(getString(R.string.firmware_downloaded_succeed_file_transfer))
                .setNegativeButton(getString(R.string.cancel),(dialog,which)->{dialog.dismiss();})
                .setPositiveButton(getString(R.string.upgrade), (dialog,which)->{
                    dialog.dismiss();

                    // Reset before the download check, so a refused attempt leaves the length at
                    // zero.
                    firmwareSourceLength = 0;

                    if (!isFirmwareDownComplete) {
                        ToastUtils.showToastWarningWithIcon(this, getString(R.string.download_complete_firmware));
                        return;
                    }

                    // Clears slices left from an earlier attempt so they are not sent again.
                    result.clear();
                    if(sendSource != null){
                        firmwareSourceLength = sendSource.length;
                        // Every slice is a full limit-byte array, and the last one is padded with
                        // zeros. Example: for a 120-byte image, slices start at 0, 54 and 108, and
                        // the third holds 12 image bytes followed by 42 zeros.
                        for (int i = 0; i < sendSource.length; i += limit) {
                            int end = Math.min(i + limit, sendSource.length);
                            byte[] slice = new byte[limit];
                            System.arraycopy(sendSource, i, slice, 0, end - i);
                            result.add(slice);
                        }
                        if (result.size() > 0) {
                            trProgressDialog.setProgress(0);
                            trProgressDialog.setMax(firmwareSourceLength);
                            trProgressDialog.show();
                            //100秒后自动关闭窗口
                            this.timeHandler.sendEmptyMessageDelayed(0, 100000L);
                            sendByteValue();
                        }
                    }

                }).create().show();
    }

    /**
     * Each slice is a blocking write and read, so the loop runs off the UI thread and posts only
     * progress and the final check back to it.
     */
    private void sendByteValue() {
        if (MainActivity.connection == null || MainActivity.epIn == null || MainActivity.epOut == null) {
            ToastUtils.showToastWarningWithIcon(this, getString(R.string.connection_down_data_transmission_interrupted));
            return;
        }
        // The thread keeps this connection: an unplug closes it, so its transfers fail, while the
        // static field is set to null.
        UsbDeviceConnection connection = MainActivity.connection;
        new Thread(() -> {
            for (int i = 0; i < result.size(); i++) {
                byte[] data = result.get(i);
                // The offset is computed in long arithmetic from the slice index; the slice sent
                // is the padded one, not a cut to the image length.
                connection.bulkTransfer(MainActivity.epOut, SoilUsbCodeUtil.sendFirmwareSlice((long) i * limit, data), 64, 1000);
                byte[] recvMsg = new byte[64];
                // Waits up to 2 seconds for a per-slice reply. The reply is not inspected, and a
                // failed or timed-out transfer does not stop the loop.
                connection.bulkTransfer(MainActivity.epIn, recvMsg, 64, 2000);
                int finalI = i;
                // Progress after slice i is i * limit capped at the image length. For the 120-byte
                // example, the reported values are 0, 54 and 108.
                runOnUiThread(() -> trProgressDialog.setProgress(Math.min(finalI * limit, firmwareSourceLength)));
            }
            // After all slices, the unpadded length is sent, and the reply to this message is the
            // one handed to checkVerify.
            connection.bulkTransfer(MainActivity.epOut, SoilUsbCodeUtil.sendFirmwareSize(firmwareSourceLength), 64, 1000);
            byte[] recvMsg = new byte[64];
            connection.bulkTransfer(MainActivity.epIn, recvMsg, 64, 2000);
            runOnUiThread(()->checkVerify(recvMsg));
        }).start();
    }

    private void checkVerify(byte[] data){
        // The transfer may end after the screen was left; it then shows nothing.
        if (isDestroyed()) {
            return;
        }
        closeDialog();
        // The CRC covers the unpadded sendSource. Reply bytes 4 and 5 must equal its high and low
        // bytes, in that order, for the transfer to count as verified.
        short crc = CRC16.getCRC(sendSource, sendSource.length);
        if(data[4] != CRC16.gethi(crc) || data[5] != CRC16.getlo(crc)){
            // On a mismatch, no upgrade command is offered; the user has to download or transfer
            // again.
            ToastUtils.showToastWarningWithIcon(this, getString(R.string.verification_fails_download_or_transfer_again));
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.hint))
                .setMessage(getString(R.string.firmware_transferred_can_upgraded))
                .setPositiveButton(getString(R.string.sure),(dialog, which)->{
                    dialog.dismiss();
                    // The static connection is checked again because the device may have been
                    // unplugged while the dialog was open.
                    if (MainActivity.connection == null) {
                        ToastUtils.showToastWarningWithIcon(this, getString(R.string.connection_down_data_transmission_interrupted));
                        return;
                    }

                    // Only the upgrade command is written; no reply is read before the success
                    // toast.
                    MainActivity.connection.bulkTransfer(MainActivity.epOut, SoilUsbCodeUtil.updateFirmware(), 64, 1000);
                    ToastUtils.showToastSuccessWithIcon(this, getString(R.string.being_upgraded_wait));

                }).create().show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending 100-second message so it cannot close a dialog after the activity is
        // gone.
        timeHandler.removeCallbacksAndMessages(null);
    }
}
