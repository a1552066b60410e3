package org.localmedia.query;

/**
 * Stand-in for the local media query library's query settings: what to list (type 0 artists,
 * 1 albums, 2 songs), music only or every audio file, and the page (from 1) of limit rows.
 */
public class MediaQueryConfig {
    public boolean musicOnly;
    public int limit;
    public int page;
    public int type;

    public MediaQueryConfig(boolean musicOnly, int limit, int page, int type) {
        this.musicOnly = musicOnly;
        this.limit = limit;
        this.page = page;
        this.type = type;
    }
}
