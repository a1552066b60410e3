/*
 * Serializable song record shared by the player, favourites and the service converters. Its text
 * fields start as empty strings rather than null, and copyFrom moves the common identity fields
 * from one instance to another.
 */
package com.galsaza.model;

import java.io.Serializable;

public class SongInfo implements Serializable {
    public String title = "";
    public String artist = "";
    public String album = "";
    public String playUri = "";
    public String albumArtUri = "";
    /** The track's id at its service. */
    public String songId = "";
    public int bitrate;
    /** Milliseconds. */
    public long duration;
    public int songCount;
    /** The service the song comes from, as a favourite records it. */
    public String sourceName = "";
    public long stationId;
    /** Qobuz quality code 1-4. */
    public int quality;
    /** Local music: the letters the song sorts by, its sort name and its index letter ("#" for none). */
    public String sortKey = "";
    public String sortName = "";
    public String sectionLetter = "";

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public void setSectionLetter(String sectionLetter) {
        this.sectionLetter = sectionLetter;
    }

    /**
     * Copies only title, artist, album, both URIs, songId, sourceName, stationId and quality.
     * Duration, bitrate, songCount and the sort fields stay unchanged, which is why the Deezer and
     * Tidal converters set duration themselves after calling this.
     */
    public void copyFrom(SongInfo other) {
        title = other.title;
        artist = other.artist;
        album = other.album;
        playUri = other.playUri;
        albumArtUri = other.albumArtUri;
        songId = other.songId;
        sourceName = other.sourceName;
        stationId = other.stationId;
        quality = other.quality;
    }
}
