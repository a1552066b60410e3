/*
 * Base of the list adapters, supplying one shared placeholder picture that subclasses may
 * override.
 */
package com.galsaza.adapter;

import android.widget.BaseAdapter;

import com.galsaza.AllStream.R;

public abstract class ItemAdapterBase extends BaseAdapter {

    /** Shown while a row's cover loads and when it fails. */
    protected int getPlaceholderResId() {
        return R.drawable.global_images;
    }
}
