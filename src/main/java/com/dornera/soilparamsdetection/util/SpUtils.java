/*
 * Every getInstance call wraps the same private preferences file, so separate instances see the
 * same values. put saves with apply, which updates the values in memory at once, so a getString
 * straight after it sees the new value.
 */
package com.dornera.soilparamsdetection.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its SharedPreferences.
 */
public class SpUtils {
    private static final String FILE_NAME = "soil_params_detection";

    private final SharedPreferences sp;

    private SpUtils(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SpUtils getInstance(Context context) {
        return new SpUtils(context);
    }

    public String getString(Context context, String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
