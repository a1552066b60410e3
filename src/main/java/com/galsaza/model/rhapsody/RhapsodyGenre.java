/*
 * Recursive record: each sub-genre is itself a RhapsodyGenre and may have sub-genres of its own.
 */
package com.galsaza.model.rhapsody;

import java.util.List;

/** A genre (the catalogue's tags) with its sub-genres. */
public class RhapsodyGenre {
    public String id;
    public String name;
    public List<RhapsodyGenre> subGenres;
}
