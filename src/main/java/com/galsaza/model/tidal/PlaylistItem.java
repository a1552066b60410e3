/*
 * Inherits every AlbumTrack field and adds only the uuid string.
 */
package com.galsaza.model.tidal;

/** A Tidal playlist: its tracks are asked by uuid. */
public class PlaylistItem extends AlbumTrack {
    public String uuid = "";
}
