/*
 * Track search results, drawn by RhapsodyTrackAdapter with the search fragment as owner.
 */
package com.galsaza.adapter.rhapsody;

import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodySearch;

/** Found tracks: title and artist, the one the speaker plays highlighted; no options. */
public class TrackSearchAdapter extends RhapsodyTrackAdapter {

    public TrackSearchAdapter(FragRhapsodySearch fragment) {
        super(fragment);
    }
}
