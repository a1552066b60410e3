/*
 * The values a MyMusicChange carries, one for each kind of My Music list.
 */
package com.galsaza.model.tidal.event;

/** Which part of the user's Tidal "My Music" changed. */
public enum MyMusicType {
    Type_My_Music_Playlists,
    Type_My_Music_Album,
    Type_My_Music_Artist,
    /** Favourites of another service (radio.net) shown with them. */
    Type_My_Music_Favorites
}
