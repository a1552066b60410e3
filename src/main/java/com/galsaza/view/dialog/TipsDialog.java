/*
 * Untitled message dialog whose listener receives the dialog, so it can close it.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** A message without title; cancel and confirm hand the dialog to the listener. */
public class TipsDialog extends TwoButtonDialog {

    public interface OnButtonClickListener {
        void onConfirmClick(Dialog dialog);

        void onCancelClick(Dialog dialog);
    }

    public TipsDialog(Context context) {
        super(context, 0);
        // Hidden once at construction; setTitleText with non-empty text shows the title again.
        titleView.setVisibility(View.GONE);
    }

    public void setMessage(String text) {
        messageView.setText(text);
    }

    public void setMessageColor(int color) {
        messageView.setTextColor(color);
    }

    /**
     * Cancel text first, the reverse of MessageDialog.setButtonText.
     */
    public void setButtonText(String cancel, String confirm) {
        cancelButton.setText(cancel);
        confirmButton.setText(confirm);
    }

    public void setOnButtonClickListener(final OnButtonClickListener listener) {
        // Both handlers receive this dialog.
        onButtons(v -> listener.onCancelClick(this), v -> listener.onConfirmClick(this));
    }
}
