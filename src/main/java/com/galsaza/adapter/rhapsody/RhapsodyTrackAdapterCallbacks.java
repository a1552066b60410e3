/*
 * Holds the listener interface that RhapsodyTrackAdapter calls when a row's option button is
 * tapped.
 */
package com.galsaza.adapter.rhapsody;

import com.galsaza.model.rhapsody.RhapsodyArtist;

import java.util.List;

public class RhapsodyTrackAdapterCallbacks {

    /** The options button of the track at position in tracks was tapped. */
    public interface TrackListener {
        void onOptionClick(int position, List<RhapsodyArtist> tracks);
    }
}
