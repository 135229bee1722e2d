/*
 * Both public methods inflate their own layout, put the message into its tv_title view and show
 * that view as a short custom toast.
 */
package com.dornera.soilparamsdetection.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dornera.soilparamsdetection.R;

/**
 * Toasts with the success or warning icon beside their text.
 */
public class ToastUtils {

    public static void showToastSuccessWithIcon(Context context, String msg) {
        showToast(context, R.layout.toast_success_icon, msg);
    }

    public static void showToastWarningWithIcon(Context context, String msg) {
        showToast(context, R.layout.toast_warning_icon, msg);
    }

    private static void showToast(Context context, int layout, String msg) {
        // Inflated with no root because a toast view has no parent. Any layout passed in must
        // contain a TextView with id tv_title, or the next line throws.
        View view = LayoutInflater.from(context).inflate(layout, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(msg);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
