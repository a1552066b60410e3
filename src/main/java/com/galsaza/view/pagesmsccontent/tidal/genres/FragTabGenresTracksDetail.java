/*
 * Genre album page: the album's title becomes the page title, and its artist becomes the one list
 * line.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

import com.galsaza.model.tidal.AlbumTrack;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragLocPlainPage;

/** The album page of the genre lists in its plainest form: the album's title and artist. */
public class FragTabGenresTracksDetail extends FragLocPlainPage {

    public void setData(AlbumTrack item, String category) {
        title = item.title;
        items.add(item.artist);
    }
}
