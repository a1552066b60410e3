/*
 * Shows a given list of RhapsodyGenre with no picture, the genre name as title and its sub-genre
 * names as subtitle.
 */
package com.galsaza.adapter.rhapsody;

import android.app.Fragment;

import com.galsaza.model.rhapsody.RhapsodyGenre;

import java.util.List;

/** Genre tiles with the names of their sub-genres under the name. */
public class AlbumGridAdapter extends RhapsodyItemAdapter<RhapsodyGenre> {

    public AlbumGridAdapter(Fragment fragment, List<RhapsodyGenre> genres) {
        super(fragment);
        this.data = genres;
    }

    @Override
    protected String title(RhapsodyGenre genre) {
        return genre.name;
    }

    @Override
    protected String subtitle(RhapsodyGenre genre) {
        StringBuilder sb = new StringBuilder();
        // Joins names with a comma and space: Rock and Pop give "Rock, Pop". A null or empty list
        // gives an empty subtitle, which the base adapter hides.
        for (int i = 0; genre.subGenres != null && i < genre.subGenres.size(); i++) {
            sb.append(i == 0 ? "" : ", ").append(genre.subGenres.get(i).name);
        }
        return sb.toString();
    }
}
