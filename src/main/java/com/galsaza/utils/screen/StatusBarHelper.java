/*
 * Collects the status-bar height, the top cutout inset and the action-bar overlay flag of an
 * activity's window into a StatusBarInfo snapshot.
 */
package com.galsaza.utils.screen;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

/** The status bar of an activity's window: its height, display cutout and action bar overlay. */
public class StatusBarHelper {
    private final Activity activity;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public StatusBarInfo getInfo() {
        StatusBarInfo info = new StatusBarInfo();
        // getIdentifier returns 0 when the system has no such dimension, and the height is then 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        info.statusBarHeight = id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
        // Root insets are null until the decor view is attached, for example early in onCreate,
        // and the cutout height is then 0.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        info.cutoutHeight = cutout == null ? 0 : cutout.getSafeInsetTop();
        info.actionBarOverlay = activity.getWindow().hasFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        return info;
    }

    /**
     * The fields are set only by getInfo in this package; other code reads them through the
     * getters.
     */
    public static class StatusBarInfo {
        int statusBarHeight;
        int cutoutHeight;
        boolean actionBarOverlay;

        public int getStatusBarHeight() {
            return statusBarHeight;
        }

        public int getCutoutHeight() {
            return cutoutHeight;
        }

        public boolean isActionBarOverlay() {
            return actionBarOverlay;
        }
    }
}
