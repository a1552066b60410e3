/*
 * Fills the plain page for a playlist. setPlaylist sets the title from the playlist's name, and
 * setTracks adds each track's title as one line.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyPlaylist;

import java.util.List;

/** A playlist and the tracks it was handed. */
public class FragRhapsodyPlaylistTracks extends FragRhapsodyPlainPage {

    public void setPlaylist(RhapsodyPlaylist playlist) {
        title = playlist.name;
    }

    public void setTracks(List<RhapsodyArtist> tracks) {
        // A null track list adds nothing and leaves the page empty.
        if (tracks != null) {
            for (RhapsodyArtist t : tracks) add(t.title);
        }
    }
}
