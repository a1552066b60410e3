package com.galsaza.model;

import java.io.Serializable;

/**
 * What a speaker plays.
 */
public class PlayerStatus implements Serializable {
    public SongInfo songInfo = new SongInfo();

    public String getPlayUri() {
        return songInfo.playUri;
    }
}
