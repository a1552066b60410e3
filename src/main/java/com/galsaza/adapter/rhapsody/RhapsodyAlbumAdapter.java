/*
 * Supplies an album's name, subtitle and cover URL to RhapsodyItemAdapter, with RhapsodyConfig
 * building the cover URL from the album id.
 */
package com.galsaza.adapter.rhapsody;

import android.app.Fragment;

import com.galsaza.deviceapi.rhapsody.RhapsodyConfig;
import com.galsaza.model.rhapsody.RhapsodyAlbum;

/** Album covers with the name, and (as set) the artist and the release date. */
public class RhapsodyAlbumAdapter extends RhapsodyItemAdapter<RhapsodyAlbum> {
    private boolean showArtistName = true;
    /**
     * Off unless setShowDetail(true) is called; neither setter refreshes the list.
     */
    private boolean showDetail;

    public RhapsodyAlbumAdapter(Fragment fragment) {
        super(fragment);
    }

    public void setShowArtistName(boolean show) {
        showArtistName = show;
    }

    public void setShowDetail(boolean show) {
        showDetail = show;
    }

    @Override
    protected String title(RhapsodyAlbum album) {
        return album.name;
    }

    @Override
    protected String subtitle(RhapsodyAlbum album) {
        String artist = showArtistName && album.artist != null ? album.artist.name : "";
        String detail = showDetail && album.released != null ? album.released : "";
        // Joins with a middle dot only when both parts are present: artist Foo and detail Bar give
        // "Foo · Bar". One part alone gives that part, and neither gives an empty, hidden
        // subtitle.
        return artist.isEmpty() || detail.isEmpty() ? artist + detail : artist + " · " + detail;
    }

    @Override
    protected String image(RhapsodyAlbum album) {
        return RhapsodyConfig.albumImage(album.id);
    }
}
