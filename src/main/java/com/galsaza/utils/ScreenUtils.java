/*
 * Reads the screen height from an activity's display metrics.
 */
package com.galsaza.utils;

import android.app.Activity;

public class ScreenUtils {

    /** The screen height in pixels. */
    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
