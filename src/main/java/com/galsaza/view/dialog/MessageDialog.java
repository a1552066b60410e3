/*
 * Message dialog that passes itself to the listener so a button handler can dismiss it.
 */
package com.galsaza.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/** A titled message; its button texts are given confirm first. */
public class MessageDialog extends TwoButtonDialog {

    public interface OnButtonClickListener {
        void onCancelClick(Dialog dialog);

        void onConfirmClick(Dialog dialog);
    }

    public MessageDialog(Activity activity) {
        // Theme 0 means the default dialog theme.
        super(activity, 0);
    }

    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    public void setMessage(String text) {
        messageView.setText(text);
    }

    /**
     * Confirm text first, unlike TipsDialog.setButtonText.
     */
    public void setButtonText(String confirm, String cancel) {
        confirmButton.setText(confirm);
        cancelButton.setText(cancel);
    }

    public void setOnButtonClickListener(final OnButtonClickListener listener) {
        // this inside the lambdas is the MessageDialog, which each listener method receives.
        onButtons(v -> listener.onCancelClick(this), v -> listener.onConfirmClick(this));
    }
}
