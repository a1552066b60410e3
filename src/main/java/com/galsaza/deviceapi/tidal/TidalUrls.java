/*
 * Builds Tidal API and image URLs by string concatenation. Session ids go through PlayService.enc,
 * while ids, types, offsets and sizes are inserted as given.
 */
package com.galsaza.deviceapi.tidal;

import com.galsaza.service.PlayService;

/**
 * URLs of the Tidal API: the lists the speaker plays from (handed to it as a queue's URL) and
 * the images of covers and artists.
 */
public class TidalUrls {
    public static final String API = "http://api.tidal.example/v1/";
    public static final String IMAGES = "http://covers.example/tidal/";

    /** The tracks of a playlist ("playlists", uuid) from start. */
    public static String playlistUrl(String type, String id, int start, String sessionId) {
        return API + type + "/" + id + "/tracks?offset=" + start + "&sessionId=" + PlayService.enc(sessionId);
    }

    /** The tracks of an album from offset. */
    public static String albumUrl(String id, int offset, String sessionId) {
        return API + "albums/" + id + "/tracks?offset=" + offset + "&sessionId=" + PlayService.enc(sessionId);
    }

    /** An artist's top tracks ("artists", id), limit of them from start. */
    public static String buildQueueUrl(String type, String id, int start, int limit) {
        // start and limit become the offset and limit parameters; e.g. ("artists", "7", 0, 50)
        // gives artists/7/toptracks?offset=0&limit=50.
        return API + type + "/" + id + "/toptracks?offset=" + start + "&limit=" + limit;
    }

    public static String trackUrl(long id) {
        return API + "tracks/" + id;
    }

    /** The image with this id in size ("320x320"). */
    public static String image(String imageId, String size) {
        // E.g. image("ab12", "320x320") gives IMAGES + "ab12/320x320.png".
        return IMAGES + imageId + "/" + size + ".png";
    }
}
