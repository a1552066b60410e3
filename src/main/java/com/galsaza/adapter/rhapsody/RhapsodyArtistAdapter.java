/*
 * Artist rows showing the name, no subtitle and a picture whose URL RhapsodyConfig builds from the
 * artist id.
 */
package com.galsaza.adapter.rhapsody;

import android.app.Fragment;

import com.galsaza.deviceapi.rhapsody.RhapsodyConfig;
import com.galsaza.model.rhapsody.ArtistSummary;

public class RhapsodyArtistAdapter extends RhapsodyItemAdapter<ArtistSummary> {

    public RhapsodyArtistAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected String title(ArtistSummary artist) {
        return artist.name;
    }

    @Override
    protected String image(ArtistSummary artist) {
        return RhapsodyConfig.artistImage(artist.id);
    }
}
