/*
 * Keeps the artist's tracks, albums and similar artists as they are set, and rebuilds the page's
 * rows from one of them when a tab is chosen. The setters only store, so setTabIndex must come
 * after the data it shows.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import com.galsaza.model.rhapsody.ArtistSummary;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodySimilarArtists;

import java.util.List;

/** All of an artist's top tracks (tab 0), albums (1) or similar artists (2). */
public class FragRhapsodyArtistMore extends FragRhapsodyPlainPage {
    private List<RhapsodyArtist> tracks;
    private List<RhapsodyAlbum> albums;
    private RhapsodySimilarArtists similar;

    public void setArtist(ArtistSummary artist) {
        title = artist.name;
    }

    public void setTracks(List<RhapsodyArtist> tracks) {
        this.tracks = tracks;
    }

    public void setAlbums(List<RhapsodyAlbum> albums) {
        this.albums = albums;
    }

    public void setSimilarArtists(RhapsodySimilarArtists similar) {
        this.similar = similar;
    }

    public void setTabIndex(int tab) {
        // Rows are cleared first, so an unknown tab or an unset list leaves the page empty, e.g.
        // tab 2 before setSimilarArtists.
        items.clear();
        if (tab == 0 && tracks != null) {
            for (RhapsodyArtist t : tracks) add(t.title);
        } else if (tab == 1 && albums != null) {
            for (RhapsodyAlbum a : albums) add(a.name);
        } else if (tab == 2 && similar != null && similar.similar != null) {
            for (ArtistSummary a : similar.similar) add(a.name);
        }
    }
}
