/*
 * Process-wide holder of the genre list, with every access synchronized on the single instance.
 * setGenres replaces the whole list, and readers get copies.
 */
package com.galsaza.deviceapi.rhapsody;

import com.galsaza.model.rhapsody.RhapsodyGenre;

import java.util.ArrayList;
import java.util.List;

/** The genres the home page loaded, for pages that look a genre up by id. */
public class RhapsodyGenreRegistry {
    private static final RhapsodyGenreRegistry instance = new RhapsodyGenreRegistry();
    private final List<RhapsodyGenre> genres = new ArrayList<>();

    public static RhapsodyGenreRegistry getInstance() {
        return instance;
    }

    public synchronized void setGenres(List<RhapsodyGenre> list) {
        genres.clear();
        // Copies the elements, so later changes to the caller's list do not reach the registry; a
        // null list throws from addAll after the clear has already emptied it.
        genres.addAll(list);
    }

    public synchronized List<RhapsodyGenre> getGenres() {
        // A copy, so callers may sort or edit it without touching the shared list or holding the
        // lock.
        return new ArrayList<>(genres);
    }

    public synchronized void clear() {
        genres.clear();
    }
}
