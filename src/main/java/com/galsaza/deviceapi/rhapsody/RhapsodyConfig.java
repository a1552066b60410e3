/*
 * Holds constants and String.format templates for the Rhapsody catalogue and image hosts. Callers
 * fill the %s and %d slots in the order each method's comment gives, while the image helpers
 * return complete URLs. logoutRequested is a shared static flag, not tied to any instance.
 */
package com.galsaza.deviceapi.rhapsody;

/**
 * The Rhapsody (Napster) web API: the host the app reads the catalogue from and the formats of the
 * list and stream URLs that a speaker is told to play (it fetches them itself).
 */
public class RhapsodyConfig {
    public static final String API = "http://api.rhapsody.com/v1/";
    public static final String IMAGES = "http://direct.rhapsody.com/imageserver/v2/";
    /** The source name a speaker reports while it plays from Rhapsody. */
    public static final String SOURCE = "Rhapsody";
    /** The key the pages put into the play URLs they build. */
    public static final String API_KEY = "ZTb9Kwn4UbRmMnA3Dj04WKpjLGSpFCYeWqy7HYC1DGU3YZma";

    /** Set while a logout the user asked for is under way. */
    public static boolean logoutRequested = false;

    /** artist id, key, limit, offset. */
    public static String getTopTracksUrlFormat() {
        // Example: String.format(getTopTracksUrlFormat(), "Art.1", API_KEY, 20, 40) fills limit=20
        // and offset=40. The %d slots need an integer type, and a String there throws
        // IllegalFormatConversionException.
        return API + "artists/%s/tracks/top?apikey=%s&limit=%d&offset=%d";
    }

    /** artist id: the artist's radio station. */
    public static String getStationUrlFormat() {
        // The only template with a single slot and no apikey parameter.
        return API + "stations/art/%s";
    }

    /** playlist id, key. */
    public static String getPlaylistTracksUrl() {
        return API + "playlists/%s/tracks?apikey=%s";
    }

    /** key, limit, offset: the listener network's top tracks. */
    public static String getTopTracksFormat() {
        return API + "tracks/top?apikey=%s&limit=%d&offset=%d";
    }

    /** track id, key. */
    public static String getTrackFormat() {
        return API + "tracks/%s?apikey=%s";
    }

    public static String albumImage(String albumId) {
        // Same 500x500 PNG with montage=1x1 as artistImage; only the albums/artists path segment
        // differs, and the id is inserted as given.
        return IMAGES + "albums/" + albumId + "/images/500x500.png?montage=1x1";
    }

    public static String artistImage(String artistId) {
        return IMAGES + "artists/" + artistId + "/images/500x500.png?montage=1x1";
    }
}
