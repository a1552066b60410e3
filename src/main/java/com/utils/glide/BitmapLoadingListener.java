/*
 * Callback for a loaded bitmap. onError is optional and does nothing unless overridden.
 */
package com.utils.glide;

import android.graphics.Bitmap;

public interface BitmapLoadingListener {
    void onSuccess(Bitmap bitmap);

    default void onError() {
    }
}
