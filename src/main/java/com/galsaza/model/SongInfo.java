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
