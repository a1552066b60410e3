/*
 * Titles the page with title and lists one "name - type" line per artist. For example, Foo and
 * EPSANDSINGLES give "Foo - EPSANDSINGLES".
 */
package com.galsaza.view.pagesmsccontent.tidal.mymusic;

import com.galsaza.model.tidal.ArtistItem;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragLocPlainPage;

import java.util.List;

/** All tracks of artists in the plainest form: the title and the artists. */
public class FragTabMyMusicListViewTracks extends FragLocPlainPage {

    public void setArtists(List<ArtistItem> artists, String title, String type) {
        this.title = title;
        for (ArtistItem artist : artists) {
            items.add(artist.name + " - " + type);
        }
    }
}
