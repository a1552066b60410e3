/*
 * A plain mutable bag of what storing a preset needs: the page and anchor for any dialog, the
 * preset key, the queue's name, source and URL, its cover and metadata, and the songs. Nothing is
 * checked here.
 */
package com.galsaza.model;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * What a page hands PubPresetFuc to store a queue under one of the speaker's preset keys.
 */
public class PresetAlbumsParams {
    public Activity activity;
    public View anchorView;
    /** The preset key; 0 lets the user pick one. */
    public long presetId;
    public String queueName;
    public String albumName;
    public String source;
    public String sourceType;
    /** The list (or stream) URL the speaker plays from. */
    public String queueUrl;
    public String coverUrl;
    public String metadata;
    public String accountName;
    public int position;
    public int count;
    public List<? extends SongInfo> songs;
    public boolean isRadio;
    public boolean isLocal;

    /** Makes a queue name unique among the speaker's presets. */
    public static String uniqueSuffix() {
        // An underscore and the current time in milliseconds, so two calls in the same millisecond
        // give the same suffix.
        return "_" + System.currentTimeMillis();
    }
}
