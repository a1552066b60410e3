/*
 * Puts an already loaded bitmap into the given cover view, with no checks on either argument.
 */
package com.galsaza.view.pagesmsccontent.cover;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Shows a loaded cover in a cover view. */
public class CoverImage {

    public static void setBitmap(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }
}
