/*
 * Playlist search results shown by name only; RhapsodyItemAdapter's defaults give no subtitle and
 * no picture.
 */
package com.galsaza.adapter.rhapsody;

import com.galsaza.model.rhapsody.RhapsodyPlaylist;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodySearch;

public class PlaylistSearchAdapter extends RhapsodyItemAdapter<RhapsodyPlaylist> {

    public PlaylistSearchAdapter(FragRhapsodySearch fragment) {
        super(fragment);
    }

    @Override
    protected String title(RhapsodyPlaylist playlist) {
        return playlist.name;
    }
}
