/*
 * Fills the plain page for a genre: its name becomes the title, and each sub-genre's name becomes
 * a line.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import com.galsaza.model.rhapsody.RhapsodyGenre;

/** A genre and its sub-genres. */
public class FragRhapsodyTagDetail extends FragRhapsodyPlainPage {

    public void setTagInfo(RhapsodyGenre genre) {
        title = genre.name;
        // A genre without sub-genres gives a page with a title and no lines.
        if (genre.subGenres != null) {
            for (RhapsodyGenre g : genre.subGenres) add(g.name);
        }
    }
}
