/*
 * Plain album record; its artist is an ArtistSummary, and released is kept as text.
 */
package com.galsaza.model.rhapsody;

import java.util.List;

/** An album; images are its cover URLs. */
public class RhapsodyAlbum {
    public String id;
    public String name;
    public ArtistSummary artist;
    public String released;
    public List<String> images;
}
