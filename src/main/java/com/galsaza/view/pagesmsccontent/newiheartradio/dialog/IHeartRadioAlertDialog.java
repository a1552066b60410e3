/*
 * Keeps at most one confirm dialog open for the whole app, in a static field. show closes any
 * previous dialog, then opens and fills a new one; dismiss closes the dialog and forgets it.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.dialog;

import android.app.Activity;

import com.galsaza.AllStream.R;
import com.galsaza.view.dialog.ConfirmDialog;

/** The one iHeartRadio alert: a title, a message, cancel and ok. */
public class IHeartRadioAlertDialog {
    private static ConfirmDialog dialog;

    public static void show(Activity activity, String title, String message, String cancel, String ok,
                            ConfirmDialog.Listener listener) {
        dismiss();
        dialog = new ConfirmDialog(activity, R.style.CustomDialog);
        // The texts and listener are set after show(), so they apply to the dialog already on
        // screen.
        dialog.show();
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setCancelText(cancel);
        dialog.setConfirmText(ok);
        dialog.setCancelVisible(true);
        dialog.setListener(listener);
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so that a second dismiss does nothing.
            dialog = null;
        }
    }
}
