/*
 * Fills the plain page for one search category: the search text becomes the title, and the
 * category's name becomes a line.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import com.skin.LocalizedStrings;

/** All results of one search category: 0 artists, 1 tracks, 2 albums, 3 playlists. */
public class FragRhapsodySearchMore extends FragRhapsodyPlainPage {
    private static final String[] CATEGORIES = {"napster_Artists", "napster_Tracks", "napster_Albums", "napster_Playlists"};

    public void setSearchText(String text) {
        title = text;
    }

    public void setCategory(int category) {
        // The category must be 0 to 3, or the array lookup throws; for example, 1 adds the
        // napster_Tracks text.
        add(LocalizedStrings.getString(CATEGORIES[category]));
    }
}
