/*
 * Genre names without pictures or subtitles; the highlighted position is fixed at construction.
 */
package com.galsaza.adapter.rhapsody;

import com.galsaza.model.rhapsody.RhapsodyGenre;

import java.util.List;

/** Genre names; the one at selected (-1: none) is highlighted. */
public class TagGridAdapter extends RhapsodyItemAdapter<RhapsodyGenre> {
    private final int selected;

    public TagGridAdapter(List<RhapsodyGenre> genres, int selected) {
        super(null);
        this.data = genres;
        this.selected = selected;
    }

    @Override
    protected String title(RhapsodyGenre genre) {
        return genre.name;
    }

    @Override
    protected boolean highlighted(int position, RhapsodyGenre genre) {
        // Matches by position, so a selected value of -1 or one past the end highlights nothing,
        // and reordering the list moves the highlight.
        return position == selected;
    }
}
