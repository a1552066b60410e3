package com.galsaza.model;

import java.io.Serializable;

public class SongInfo implements Serializable {
    public String title = "";
    public String artist = "";
    public String album = "";
    public String playUri = "";
    public String albumArtUri = "";
    public int bitrate;
    /** Milliseconds. */
    public long duration;
    public int songCount;
}
