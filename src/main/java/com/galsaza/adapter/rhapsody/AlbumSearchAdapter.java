/*
 * Album search results, drawn exactly as RhapsodyAlbumAdapter draws albums.
 */
package com.galsaza.adapter.rhapsody;

import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodySearch;

public class AlbumSearchAdapter extends RhapsodyAlbumAdapter {

    public AlbumSearchAdapter(FragRhapsodySearch fragment) {
        super(fragment);
    }
}
