/*
 * Three strings that default to empty, so an absent login reads as blank rather than null.
 */
package com.galsaza.model.tidal;

/** The Tidal login that a speaker keeps; blank while the speaker has none or has not answered. */
public class ArtistAccount {
    public String userId = "";
    public String sessionId = "";
    public String userName = "";
}
