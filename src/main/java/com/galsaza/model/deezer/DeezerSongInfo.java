/*
 * Adds Deezer fields to SongInfo; the URLs default to empty strings, and skipLimit and trackType
 * start at zero.
 */
package com.galsaza.model.deezer;

import com.galsaza.model.SongInfo;

/**
 * A Deezer track: skips left for a free account (above 0 blocks next) and its track type; as a
 * browse item's info also the lists of its artist and album.
 */
public class DeezerSongInfo extends SongInfo {
    public int skipLimit;
    public int trackType;
    public String artistUrl = "";
    public String albumUrl = "";
}
