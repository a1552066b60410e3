/*
 * Plain record of an artist's id, name and genre, filled in by callers.
 */
package com.galsaza.model.rhapsody;

/** An artist of the Rhapsody (Napster) catalogue. */
public class ArtistSummary {
    public String id;
    public String name;
    public RhapsodyGenre genre;
}
