/*
 * Extends SongInfo with Tidal ids and the session the list was fetched with. It also converts an
 * item into a queueable song that carries a Tidal track URL.
 */
package com.galsaza.model.tidal;

import com.galsaza.deviceapi.tidal.TidalUrls;
import com.galsaza.model.SongInfo;

/**
 * One item of a Tidal list: a track, an album (itemId and albumId are the album's id) or an
 * artist (artistId). sessionId is the session the list was asked with ("" for catalogue lists).
 */
public class AlbumTrack extends SongInfo {
    public long itemId;
    public long albumId;
    public long artistId;
    /** The id a page that opens this item asks its tracks by. */
    public long queryId;
    public String sessionId = "";

    /** The track as a queue and the options dialog take it (a copy that keeps the ids), or null for an item without a track id. */
    public static SongInfo toSongInfo(AlbumTrack track) {
        // A zero itemId counts as no track, and null input likewise gives null.
        if (track == null || track.itemId == 0) {
            return null;
        }
        // A new AlbumTrack is returned so that the ids survive. copyFrom does not copy duration or
        // these fields, hence the explicit assignments.
        AlbumTrack song = new AlbumTrack();
        song.copyFrom(track);
        song.duration = track.duration;
        song.itemId = track.itemId;
        song.albumId = track.albumId;
        song.artistId = track.artistId;
        song.sessionId = track.sessionId;
        // playUri is rebuilt from itemId, replacing whatever copyFrom copied.
        song.playUri = TidalUrls.trackUrl(track.itemId);
        song.sourceName = "Tidal";
        return song;
    }
}
