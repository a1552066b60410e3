/*
 * Sets a placeholder resource on a cover view. It does nothing when the activity is null or is
 * already finishing, so a closing screen is left alone.
 */
package com.galsaza.view.pagesmsccontent.cover;

import android.app.Activity;
import android.widget.ImageView;

/** Shows a placeholder drawable in a cover view while its activity is alive. */
public class CoverPlaceholder {

    public static void showDefault(ImageView view, Activity activity, int resId) {
        if (activity != null && !activity.isFinishing()) {
            view.setImageResource(resId);
        }
    }
}
