/*
 * Base of the dialogs in this package: inflates one layout and holds its title, message and two
 * buttons for subclasses to set.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AllStream.R;

/** A title, a message and a cancel and a confirm button; the dialogs below name their parts. */
class TwoButtonDialog extends Dialog {
    /**
     * Package-visible so the subclasses here reach the views; only messageView is public.
     */
    final TextView titleView;
    public final TextView messageView;
    final Button cancelButton;
    final Button confirmButton;

    TwoButtonDialog(Context context, int theme) {
        super(context, theme);
        // The views are looked up after setContentView; before it, findViewById would find
        // nothing.
        setContentView(R.layout.dialog_two_buttons);
        titleView = findViewById(R.id.vdialog_title);
        messageView = findViewById(R.id.vdialog_message);
        cancelButton = findViewById(R.id.vdialog_cancel);
        confirmButton = findViewById(R.id.vdialog_confirm);
    }

    /** The title, hidden when text is null or empty. */
    public void setTitleText(String text) {
        titleView.setText(text);
        titleView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets both buttons at once, replacing any listener either had.
     */
    void onButtons(View.OnClickListener cancel, View.OnClickListener confirm) {
        cancelButton.setOnClickListener(cancel);
        confirmButton.setOnClickListener(confirm);
    }
}
