/*
 * Shows an artist's biography: the artist's name becomes the page title, and the bio, turned from
 * HTML into plain text, becomes one list line.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.text.Html;

import com.galsaza.model.rhapsody.ArtistSummary;

/** An artist's biography. */
public class FragRhapsodyBiosBlurbs extends FragRhapsodyPlainPage {

    public void setArtistBio(ArtistSummary artist, String bio) {
        title = artist.name;
        add(Html.fromHtml(bio).toString());
    }
}
