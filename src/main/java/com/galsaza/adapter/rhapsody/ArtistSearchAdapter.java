/*
 * Artist search results, drawn exactly as RhapsodyArtistAdapter draws artists.
 */
package com.galsaza.adapter.rhapsody;

import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodySearch;

public class ArtistSearchAdapter extends RhapsodyArtistAdapter {

    public ArtistSearchAdapter(FragRhapsodySearch fragment) {
        super(fragment);
    }
}
