/*
 * Sets a view group's layout direction from the default locale.
 */
package com.galsaza.utils;

import android.text.TextUtils;
import android.view.ViewGroup;

import java.util.Locale;

public class ViewUtils {

    /** Lays a row out in the reading direction of the phone's language. */
    public static void adjustLayout(ViewGroup group) {
        // A right-to-left language such as Arabic lays the row out from the right.
        group.setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
    }
}
