/*
 * Reads a soil sensor's stored settings over USB into an editable form and writes edited values
 * back. All USB traffic goes through the static connection, epOut and epIn owned by MainActivity,
 * which this activity only reads and never opens or closes; each button handler checks them before
 * use. Reading sends the request from SoilUsbCodeUtil.callSetParams, gathers reply entries through
 * getCombinationMap and parses them with SoilUsbCodeUtil.getSetParams into a DeviceSetConfigBean
 * whose getters fill the fields. Writing turns the fields into OneparanBean entries, encodes them
 * as two frames with SoilUsbCodeUtil.setParams, and sends each frame followed by a read of its
 * reply. initView must run before initListener, because the listeners are attached to the views it
 * looks up.
 */
package com.dornera.soilparamsdetection.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dornera.soilparamsdetection.R;
import com.dornera.soilparamsdetection.bean.DeviceSetConfigBean;
import com.dornera.soilparamsdetection.bean.OneparanBean;
import com.dornera.soilparamsdetection.util.LanguageUtils;
import com.dornera.soilparamsdetection.util.SoilUsbCodeUtil;
import com.dornera.soilparamsdetection.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state besides the views it looks up: every value shown comes either from the device on
 * read or from the user, and this class saves nothing between visits.
 */
public class SetParamsActivity extends AppCompatActivity {


    /**
     * Closes the screen through finish, so values typed but not sent are discarded.
     */
    private ImageView img_back;
    /**
     * The three memorizer fields take whole numbers only, since send reads them with
     * Integer.parseInt and sends them as INT16U.
     */
    private EditText edit_memorizer_N;
    private EditText edit_memorizer_P;
    private EditText edit_memorizer_K;
    /**
     * Temperature, humidity and pH offsets accept decimals because send parses them as floats and
     * scales them by 10 before sending.
     */
    private EditText edit_temp_calibration_value;
    private EditText edit_hum_calibration_value;
    private EditText edit_ph_calibration_value;
    /**
     * Sent without scaling, like the N, P and K offsets below, so the whole number typed is the
     * number that goes out as INT16S.
     */
    private EditText edit_conductivity_calibration_value;
    private EditText edit_n_calibration_value;
    private EditText edit_p_calibration_value;
    private EditText edit_k_calibration_value;
    /**
     * Required FLOAT field; it accepts decimals and exponent forms such as 1e1.
     */
    private EditText edit_water_mass_to_volume_coefficient;
    /**
     * The two fertility fields may stay empty: read still fills them, but send leaves any empty
     * one out of the request.
     */
    private EditText edit_fertility_calibration_value_a;
    private EditText edit_fertility_calibration_value_b;
    /**
     * The selected position itself is the value exchanged with the device: read selects the
     * position given by getTempTellTable, and send sends getSelectedItemPosition, so the order of
     * the spinner's items is what links each choice to its number.
     */
    private Spinner spinner_temp_telltable;
    /**
     * TextViews act as buttons here; only click listeners are set on them.
     */
    private TextView btn_read;
    private TextView btn_send;
    private TextView btn_upgrade;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context becomes the activity's base before anything else runs, so layout
        // inflation and every later getString call for the toasts go through it.
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initView looks the views up in it, and initView
        // must finish before initListener attaches listeners to those fields, or the listener
        // setup would dereference null.
        setContentView(R.layout.activity_set_params);
        initView();
        initListener();
    }

    private void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The handler runs on the main thread, so the screen waits for each transfer, up to 1000
        // ms apiece, until the loop in getCombinationMap ends.
        btn_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reading is skipped silently when the connection or either endpoint is null, so
                // nothing shows that no device is connected.
                if (MainActivity.connection != null && MainActivity.epOut != null && MainActivity.epIn != null) {
                    // 14 is the number of distinct keys the loop in getCombinationMap collects at
                    // most before getSetParams parses the result.
                    Map<Short, byte[]> combinationMap = getCombinationMap(SoilUsbCodeUtil.callSetParams(), 14);
                    DeviceSetConfigBean deviceSetConfigBean;
                    try {
                        deviceSetConfigBean = SoilUsbCodeUtil.getSetParams(combinationMap);
                    } catch (NullPointerException e) {
                        // a value that the sensor did not send
                        ToastUtils.showToastWarningWithIcon(SetParamsActivity.this, getString(R.string.please_reconnect_device_hint));
                        return;
                    }
                    // The fields are overwritten only after parsing has succeeded, so a failed
                    // read leaves whatever the user had typed untouched.
                    edit_memorizer_N.setText(String.valueOf(deviceSetConfigBean.getBackupRegisterN()));
                    edit_memorizer_P.setText(String.valueOf(deviceSetConfigBean.getBackupRegisterP()));
                    edit_memorizer_K.setText(String.valueOf(deviceSetConfigBean.getBackupRegisterK()));
                    edit_temp_calibration_value.setText(String.valueOf(deviceSetConfigBean.getTempCalibrationValueB()));
                    edit_hum_calibration_value.setText(String.valueOf(deviceSetConfigBean.getHumCalibrationValueB()));
                    edit_conductivity_calibration_value.setText(String.valueOf(deviceSetConfigBean.getConductivityCalibrationValueB()));
                    edit_ph_calibration_value.setText(String.valueOf(deviceSetConfigBean.getPhCalibrationValueB()));
                    edit_n_calibration_value.setText(String.valueOf(deviceSetConfigBean.getnCalibrationValueB()));
                    edit_p_calibration_value.setText(String.valueOf(deviceSetConfigBean.getpCalibrationValueB()));
                    edit_k_calibration_value.setText(String.valueOf(deviceSetConfigBean.getkCalibrationValueB()));
                    edit_water_mass_to_volume_coefficient.setText(String.valueOf(deviceSetConfigBean.getQualityToVolumeCoefficient()));
                    edit_fertility_calibration_value_a.setText(String.valueOf(deviceSetConfigBean.getFertilityCalibrationValueA()));
                    edit_fertility_calibration_value_b.setText(String.valueOf(deviceSetConfigBean.getFertilityCalibrationValueB()));
                    // Passes the device's number straight in as a list position; see
                    // spinner_temp_telltable.
                    spinner_temp_telltable.setSelection(deviceSetConfigBean.getTempTellTable());
                    ToastUtils.showToastSuccessWithIcon(SetParamsActivity.this, getString(R.string.parameter_call_succeed));
                }
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike reading, sending tells the user when there is no connection.
                if (MainActivity.connection == null || MainActivity.epOut == null || MainActivity.epIn == null) {
                    ToastUtils.showToastWarningWithIcon(SetParamsActivity.this, getString(R.string.please_reconnect_device_hint));
                    return;
                }
                // Only the first eleven fields are required; the two fertility values are optional
                // and are added to the request only when filled in. Non-numeric or out-of-range
                // text still passes this check and is refused below with the same warning.
                if (!TextUtils.isEmpty(edit_memorizer_N.getText().toString().trim())
                        && !TextUtils.isEmpty(edit_memorizer_P.getText().toString().trim())
                        && !TextUtils.isEmpty(edit_memorizer_K.getText().toString().trim())
                        && !TextUtils.isEmpty(edit_temp_calibration_value.getText().toString().trim())
                        && !TextUtils.isEmpty(edit_hum_calibration_value.getText().toString().trim())
                        && !TextUtils.isEmpty(edit_conductivity_calibration_value.getText().toString().trim())
                        && !TextUtils.isEmpty(edit_ph_calibration_value.getText().toString().trim())
                        && !TextUtils.isEmpty(edit_n_calibration_value.getText().toString().trim())
                        && !TextUtils.isEmpty(edit_p_calibration_value.getText().toString().trim())
                        && !TextUtils.isEmpty(edit_k_calibration_value.getText().toString().trim())
                        && !TextUtils.isEmpty(edit_water_mass_to_volume_coefficient.getText().toString().trim())
                ) {
                    try {
                        List<OneparanBean> oneparanBeanList = new ArrayList<>();
                        // Each entry pairs an id with the value as text and a dataType name. The
                        // value text is always rebuilt from a parsed number rather than copied, so
                        // leading zeros, a plus sign and surrounding spaces are dropped; for
                        // example " 007 " becomes "7" and "+5" becomes "5".
                        OneparanBean oneparanBean1 = new OneparanBean();
                        oneparanBean1.id = 80;
                        oneparanBean1.value = "" + Integer.parseInt(edit_memorizer_N.getText().toString().trim());
                        oneparanBean1.dataType = "INT16U";
                        oneparanBeanList.add(oneparanBean1);
                        OneparanBean oneparanBean2 = new OneparanBean();
                        oneparanBean2.id = 84;
                        oneparanBean2.value = "" + Integer.parseInt(edit_memorizer_P.getText().toString().trim());
                        oneparanBean2.dataType = "INT16U";
                        oneparanBeanList.add(oneparanBean2);
                        OneparanBean oneparanBean3 = new OneparanBean();
                        oneparanBean3.id = 85;
                        oneparanBean3.value = "" + Integer.parseInt(edit_memorizer_K.getText().toString().trim());
                        oneparanBean3.dataType = "INT16U";
                        oneparanBeanList.add(oneparanBean3);
                        OneparanBean oneparanBean4 = new OneparanBean();
                        oneparanBean4.id = 89;
                        // Multiplying by 10 and casting truncates toward zero: "1.25" becomes 12.5
                        // and then 12, while "-0.37" becomes -3.7 and then -3, so only one decimal
                        // place survives.
                        oneparanBean4.value = "" + (int) (Float.parseFloat(edit_temp_calibration_value.getText().toString().trim()) * 10);
                        oneparanBean4.dataType = "INT16S";
                        oneparanBeanList.add(oneparanBean4);
                        OneparanBean oneparanBean5 = new OneparanBean();
                        oneparanBean5.id = 90;
                        oneparanBean5.value = "" + (int) (Float.parseFloat(edit_hum_calibration_value.getText().toString().trim()) * 10);
                        oneparanBean5.dataType = "INT16S";
                        oneparanBeanList.add(oneparanBean5);
                        OneparanBean oneparanBean6 = new OneparanBean();
                        oneparanBean6.id = 94;
                        // Conductivity and the N, P, K offsets are parsed as whole integers, so a
                        // value with a decimal point is refused here, unlike the fields scaled by 10.
                        oneparanBean6.value = "" + Integer.parseInt(edit_conductivity_calibration_value.getText().toString().trim());
                        oneparanBean6.dataType = "INT16S";
                        oneparanBeanList.add(oneparanBean6);
                        OneparanBean oneparanBean7 = new OneparanBean();
                        oneparanBean7.id = 95;
                        oneparanBean7.value = "" + (int) (Float.parseFloat(edit_ph_calibration_value.getText().toString().trim()) * 10);
                        oneparanBean7.dataType = "INT16S";
                        oneparanBeanList.add(oneparanBean7);
                        OneparanBean oneparanBean8 = new OneparanBean();
                        oneparanBean8.id = 99;
                        oneparanBean8.value = "" + Integer.parseInt(edit_n_calibration_value.getText().toString().trim());
                        oneparanBean8.dataType = "INT16S";
                        oneparanBeanList.add(oneparanBean8);
                        OneparanBean oneparanBean9 = new OneparanBean();
                        oneparanBean9.id = 100;
                        oneparanBean9.value = "" + Integer.parseInt(edit_p_calibration_value.getText().toString().trim());
                        oneparanBean9.dataType = "INT16S";
                        oneparanBeanList.add(oneparanBean9);
                        OneparanBean oneparanBean10 = new OneparanBean();
                        oneparanBean10.id = 104;
                        oneparanBean10.value = "" + Integer.parseInt(edit_k_calibration_value.getText().toString().trim());
                        oneparanBean10.dataType = "INT16S";
                        oneparanBeanList.add(oneparanBean10);
                        OneparanBean oneparanBean11 = new OneparanBean();
                        oneparanBean11.id = 299;
                        // Parsing and concatenating normalise the text to Float.toString form, so
                        // "2" goes out as "2.0" and "1e1" as "10.0".
                        oneparanBean11.value = "" + Float.parseFloat(edit_water_mass_to_volume_coefficient.getText().toString().trim());
                        oneparanBean11.dataType = "FLOAT";
                        oneparanBeanList.add(oneparanBean11);
                        // Each fertility value is tested on its own, so filling only one of the
                        // pair sends just that one.
                        if (!TextUtils.isEmpty(edit_fertility_calibration_value_a.getText().toString().trim())) {
                            OneparanBean oneparanBean12 = new OneparanBean();
                            oneparanBean12.id = 312;
                            oneparanBean12.value = "" + Float.parseFloat(edit_fertility_calibration_value_a.getText().toString().trim());
                            oneparanBean12.dataType = "FLOAT";
                            oneparanBeanList.add(oneparanBean12);
                        }
                        if (!TextUtils.isEmpty(edit_fertility_calibration_value_b.getText().toString().trim())) {
                            OneparanBean oneparanBean13 = new OneparanBean();
                            oneparanBean13.id = 313;
                            oneparanBean13.value = "" + Float.parseFloat(edit_fertility_calibration_value_b.getText().toString().trim());
                            oneparanBean13.dataType = "FLOAT";
                            oneparanBeanList.add(oneparanBean13);
                        }

                        // The spinner entry is added last, so it always falls into the second
                        // request whatever the fertility fields hold.
                        OneparanBean oneparanBean14 = new OneparanBean();
                        oneparanBean14.id = 44;
                        oneparanBean14.value = "" + spinner_temp_telltable.getSelectedItemPosition();
                        oneparanBean14.dataType = "INT8U";
                        oneparanBeanList.add(oneparanBean14);

                        // The list is sent in two requests: entries 0–8 in the first, the rest (from 9
                        // on) in the second. Inserting or removing an entry above shifts which request
                        // each one lands in, and the second subList always holds at least three
                        // entries because the two required ones before the optional fertility pair and
                        // the spinner entry are always added.
                        // Both frames are built before either is sent, so a refused value sends nothing.
                        byte[] first = SoilUsbCodeUtil.setParams(oneparanBeanList.subList(0, 9));
                        byte[] second = SoilUsbCodeUtil.setParams(oneparanBeanList.subList(9, oneparanBeanList.size()));
                        boolean sent = MainActivity.connection.bulkTransfer(MainActivity.epOut, first, 64, 1000) >= 0;
                        // The reply buffers are read into and then dropped; only the transfer
                        // result counts.
                        byte[] bytes1 = new byte[64];
                        // Each write is followed by a 64-byte read of the reply so the next request
                        // goes out only after the device has answered; the reply bytes are not
                        // checked, but a write or read that fails or times out shows the interrupted
                        // warning instead of success.
                        sent &= MainActivity.connection.bulkTransfer(MainActivity.epIn, bytes1, 64, 1000) >= 0;
                        // The &= operator on booleans evaluates its right side every time, so a
                        // failed first transfer does not stop the remaining transfers from
                        // running; only the final toast reflects the failure.
                        sent &= MainActivity.connection.bulkTransfer(MainActivity.epOut, second, 64, 1000) >= 0;
                        byte[] bytes2 = new byte[64];
                        sent &= MainActivity.connection.bulkTransfer(MainActivity.epIn, bytes2, 64, 1000) >= 0;
                        if (sent) {
                            ToastUtils.showToastSuccessWithIcon(SetParamsActivity.this, getString(R.string.parameter_send_succeed));
                        } else {
                            ToastUtils.showToastWarningWithIcon(SetParamsActivity.this, getString(R.string.connection_down_data_transmission_interrupted));
                        }
                    } catch (NumberFormatException e) {
                        ToastUtils.showToastWarningWithIcon(SetParamsActivity.this, getString(R.string.tip_please_complete_the_parameters));
                    }
                } else {
                    // Reached when any of the eleven required fields is empty or only spaces;
                    // nothing is built or sent.
                    ToastUtils.showToastWarningWithIcon(SetParamsActivity.this, getString(R.string.tip_please_complete_the_parameters));
                }
            }
        });


        btn_upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is not finished when the firmware upgrade screen opens, so going
                // back from there returns here with the form as it was.
                startActivity(new Intent(SetParamsActivity.this, UsbDeviceUpgradeFirmwareActivity.class));
            }
        });


    }

    /**
     * Sends one request, then reads 64-byte packets and merges their key/value entries until
     * packageNum distinct keys are present. Keys repeated across packets overwrite earlier values
     * instead of counting twice. A read that gets nothing, because the device has sent all it holds
     * or stopped answering, ends the loop with the keys collected so far.
     */
    private Map<Short, byte[]> getCombinationMap(byte[] sendData, int packageNum) {
        // Keys are the Short entry keys produced by SoilUsbCodeUtil.getDataMap; HashMap keeps one
        // value per key, which is what makes the size a count of distinct entries.
        Map<Short, byte[]> combinationMap = new HashMap<>();
        // The result of this write is not checked; if the write fails, the loop below still starts
        // and stops at the first failed read.
        MainActivity.connection.bulkTransfer(MainActivity.epOut, sendData, 64, 1000);
        // Keep reading packets until the expected number of distinct entries has arrived
        while (combinationMap.size() < packageNum) {
            byte[] inBytes = new byte[64];
            // bulkTransfer returns a negative value when the transfer fails or times out after
            // 1000 ms, which is the only way out of the loop before enough keys arrive.
            if (MainActivity.connection.bulkTransfer(MainActivity.epIn, inBytes, 64, 1000) < 0) {
                break;
            }
            // A read that succeeds but yields no entries leaves the size unchanged, so the loop
            // reads again rather than stopping.
            Map<Short, byte[]> dataMap = SoilUsbCodeUtil.getDataMap(inBytes);
            combinationMap.putAll(dataMap);
        }
        // The map can hold fewer than packageNum entries and the caller gets no flag saying so;
        // the read handler copes by catching the NullPointerException that getSetParams may raise.
        return combinationMap;
    }


    private void initView() {
        // findViewById returns null for an id missing from activity_set_params, and the listeners
        // or handlers using that field would then throw when they run.
        img_back = findViewById(R.id.img_back);
        edit_memorizer_N = findViewById(R.id.edit_memorizer_N);
        edit_memorizer_P = findViewById(R.id.edit_memorizer_P);
        edit_memorizer_K = findViewById(R.id.edit_memorizer_K);
        edit_temp_calibration_value = findViewById(R.id.edit_temp_calibration_value);
        edit_hum_calibration_value = findViewById(R.id.edit_hum_calibration_value);
        edit_conductivity_calibration_value = findViewById(R.id.edit_conductivity_calibration_value);
        edit_ph_calibration_value = findViewById(R.id.edit_ph_calibration_value);
        edit_n_calibration_value = findViewById(R.id.edit_n_calibration_value);
        edit_p_calibration_value = findViewById(R.id.edit_p_calibration_value);
        edit_k_calibration_value = findViewById(R.id.edit_k_calibration_value);
        edit_water_mass_to_volume_coefficient = findViewById(R.id.edit_water_mass_to_volume_coefficient);
        edit_fertility_calibration_value_a = findViewById(R.id.edit_fertility_calibration_value_a);
        edit_fertility_calibration_value_b = findViewById(R.id.edit_fertility_calibration_value_b);
        spinner_temp_telltable = findViewById(R.id.spinner_temp_telltable);
        btn_read = findViewById(R.id.btn_read);
        btn_send = findViewById(R.id.btn_send);
        btn_upgrade = findViewById(R.id.btn_upgrade);
    }


}
