/*
 * Holds process-wide state and UI helpers. The Application object publishes itself in instance
 * when created, and other code reads the current speaker, the screen width and a single shared
 * progress dialog through it. getPlayController links currentDevice to its PlaybackRegistry
 * controller by uuid.
 */
package com.galsaza.app;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.PlaybackController;
import com.galsaza.service.PlaybackRegistry;
import com.galsaza.utils.WifiNameUtils;

public class WAApplication extends Application {
    /**
     * Set in onCreate, so it is null only before the application object is created; SortKeyStore
     * and FavoriteManager reach preferences and the database through it.
     */
    public static WAApplication instance;

    /** The speaker that the screens show and control. */
    public DeviceItem currentDevice;

    /** The screen's width in pixels. */
    public int screenWidth;

    /** True while a slave's volume may be changed only through its group's master. */
    public boolean volumeLocked;

    /**
     * At most one dialog is tracked at a time; showProgress replaces it.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Read once at creation; this class never updates it afterwards.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /** An SSID as compared between phone and speaker: without quotes and outer spaces. */
    public static String normalizeName(String name) {
        if (name == null) {
            return "";
        }
        // Example: a name wrapped in quotes with a trailing space, such as the quoted text Home
        // followed by a space, becomes Home. Quotes inside the name are removed too, and null
        // becomes "".
        return name.replace("\"", "").trim();
    }

    /** An SSID from WifiInfo.getSSID() without the quotes Android puts around it. */
    public static String formatSsid(String ssid) {
        return WifiNameUtils.getDisplayName(ssid);
    }

    /** Shows a loading dialog with msg on activity, or (show false) dismisses the one shown. */
    public void showProgress(Activity activity, boolean show, String msg) {
        // Any dialog already shown is closed first, so a new one never leaves an older one open
        // with no reference to it.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (show) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    /** The loading dialog for at most timeoutMs; it goes sooner when showProgress(.., false, ..) hides it. */
    public void showLoadingWithTimeout(Activity activity, long timeoutMs, String msg) {
        showProgress(activity, true, msg);
        // Remembers which dialog this call opened. The delayed check compares against it, so an
        // older timeout never closes a dialog shown by a later call.
        final ProgressDialog shown = progressDialog;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (progressDialog == shown) {
                showProgress(activity, false, null);
            }
        }, timeoutMs);
    }

    /** A short toast of text at gravity (Gravity.CENTER...) when show is true. */
    public void showToastAt(Activity activity, boolean show, String text, int gravity) {
        if (show) {
            Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
            toast.setGravity(gravity, 0, 0);
            toast.show();
        }
    }

    /** A short toast of text when show is true. */
    public void showToast(Activity activity, boolean show, String text) {
        if (show) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }

    /** The controller of the current speaker, or null while there is none. */
    public PlaybackController getPlayController() {
        // Null when no speaker is chosen; otherwise whatever the registry holds for the speaker's
        // uuid.
        return currentDevice == null ? null : PlaybackRegistry.getInstance().getController(currentDevice.uuid);
    }
}
