/*
 * Plain artist record; name and image URL default to empty strings.
 */
package com.galsaza.model.tidal;

/** A Tidal artist. */
public class ArtistItem {
    public long id;
    public String name = "";
    public String imageUrl = "";
}
