/*
 * A chainable dialog: the constructor inflates the layout and caches the title and field views
 * once, each setter returns the same dialog, and each button hands its listener the dialog
 * together with the field's text as it reads at the moment of the click.
 */
package com.dornera.soilparamsdetection;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A dialog with a title, one text field and Confirm and Cancel buttons.
 */
public class EditAlertDialog extends Dialog {

    public interface OnEditClickListener {
        void onClick(EditAlertDialog dialog, String text);
    }

    private final TextView titleText;
    private final EditText editText;

    public EditAlertDialog(Context context) {
        super(context, R.style.alert_dialog);
        // The layout has to be set before the lookups below, or findViewById returns null and both
        // fields stay null.
        setContentView(R.layout.alert_edit_dialog);
        titleText = findViewById(R.id.title_text);
        editText = findViewById(R.id.edit_text);
    }

    public EditAlertDialog setTitleText(String title) {
        titleText.setText(title);
        return this;
    }

    public String getTitle() {
        return titleText.getText().toString();
    }

    public EditAlertDialog setCancelClickListener(OnEditClickListener listener) {
        return setClickListener(R.id.cancel_button, listener);
    }

    public EditAlertDialog setConfirmClickListener(OnEditClickListener listener) {
        return setClickListener(R.id.confirm_button, listener);
    }

    private EditAlertDialog setClickListener(int buttonId, OnEditClickListener listener) {
        // The dialog is not dismissed here, so a listener that wants it closed calls dismiss on
        // the dialog it receives. Setting a listener again for the same button replaces the
        // earlier one.
        findViewById(buttonId).setOnClickListener(v -> listener.onClick(this, editText.getText().toString()));
        return this;
    }
}
