/*
 * Names TwoButtonDialog's parts for a confirm question and links both buttons to one Listener.
 */
package com.galsaza.view.dialog;

import android.content.Context;
import android.view.View;

/** A question with a confirm button and an optional cancel button. */
public class ConfirmDialog extends TwoButtonDialog {

    public interface Listener {
        void onCancel();

        void onConfirm();
    }

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setMessage(String text) {
        messageView.setText(text);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setCancelButton(String text, int color) {
        cancelButton.setText(text);
        cancelButton.setTextColor(color);
    }

    public void setConfirmButton(String text, int color) {
        confirmButton.setText(text);
        confirmButton.setTextColor(color);
    }

    /** The listener of the one button left when the cancel button is hidden. */
    public void setSingleButtonListener(View.OnClickListener listener) {
        // Sets only the confirm button's listener; a later setListener replaces it, since
        // onButtons sets both buttons.
        confirmButton.setOnClickListener(listener);
    }

    public void setCancelVisible(boolean visible) {
        // GONE takes the button out of the layout, not just out of sight.
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setListener(final Listener listener) {
        // The lambdas call listener only when a button is pressed, so a null listener fails at the
        // press, not here.
        onButtons(v -> listener.onCancel(), v -> listener.onConfirm());
    }
}
