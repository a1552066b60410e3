/*
 * Pairs an alarm's source name with its b_2 item info, both fixed at construction, and a title
 * that may be set later.
 */
package com.galsaza.model.alarm;

import org.teleal.cling.support.c.a.e.b_2;

/** What an alarm plays: a source, the item's content URL and 1-based track index, and a title. */
public class AlarmMusicItem {
    public final String source;
    public final b_2 info;
    public String title;

    public AlarmMusicItem(String source, b_2 info) {
        this.source = source;
        this.info = info;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
