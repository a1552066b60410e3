/*
 * Post rows: the title, the post's date as subtitle and the post's own image URL.
 */
package com.galsaza.adapter.rhapsody;

import android.app.Fragment;

import com.galsaza.model.rhapsody.RhapsodyPost;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RhapsodyPostAdapter extends RhapsodyItemAdapter<RhapsodyPost> {

    public RhapsodyPostAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected String title(RhapsodyPost post) {
        return post.title;
    }

    @Override
    protected String subtitle(RhapsodyPost post) {
        // post.date is read as milliseconds since the epoch and shown in English in the device's
        // time zone as the full month name, day, comma and four-digit year.
        return new SimpleDateFormat("MMMM d,yyyy", Locale.ENGLISH).format(new Date(post.date));
    }

    @Override
    protected String image(RhapsodyPost post) {
        return post.imageUrl;
    }
}
