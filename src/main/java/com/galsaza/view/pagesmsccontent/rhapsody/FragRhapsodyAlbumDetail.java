/*
 * Fills a plain page's rows from an album: its name, its artist's name when present, and any track
 * id added later.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import com.galsaza.model.rhapsody.RhapsodyAlbum;

/** An album: its name (or the title it is opened with), its artist and the track it points to. */
public class FragRhapsodyAlbumDetail extends FragRhapsodyPlainPage {

    public void setAlbum(RhapsodyAlbum album) {
        // A title set before setAlbum wins, so setTitle must come first to keep it.
        if (title.isEmpty()) {
            title = album.name;
        }
        add(album.name);
        if (album.artist != null) {
            add(album.artist.name);
        }
    }

    public void setTrackId(String trackId) {
        add(trackId);
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
