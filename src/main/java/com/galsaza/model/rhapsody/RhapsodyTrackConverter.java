/*
 * Maps a catalogue track to a SongInfo, building its play URI from RhapsodyConfig's track format
 * and API key.
 */
package com.galsaza.model.rhapsody;

import com.galsaza.deviceapi.rhapsody.RhapsodyConfig;
import com.galsaza.model.SongInfo;

/** A Rhapsody track as a SongInfo of source (favourites, song options). */
public class RhapsodyTrackConverter {

    public static SongInfo convert(RhapsodyArtist track, String source) {
        SongInfo song = new SongInfo();
        song.title = track.title;
        // A missing artist or album gives an empty string instead of failing; without an album
        // there is also no cover URI.
        song.artist = track.artist == null ? "" : track.artist.name;
        song.album = track.album == null ? "" : track.album.name;
        // The format receives the track id first and the API key second.
        song.playUri = String.format(RhapsodyConfig.getTrackFormat(), track.id, RhapsodyConfig.API_KEY);
        song.albumArtUri = track.album == null ? "" : RhapsodyConfig.albumImage(track.album.id);
        song.sourceName = source;
        return song;
    }
}
