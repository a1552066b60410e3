/*
 * Plain record linking a track id and title to its artist summary and album.
 */
package com.galsaza.model.rhapsody;

/** A track of the Rhapsody catalogue with its artist and album. */
public class RhapsodyArtist {
    public String id;
    public String title;
    public ArtistSummary artist;
    public RhapsodyAlbum album;
}
