/*
 * Extends SongInfo with a station name and a bit mask of allowed controls.
 */
package com.galsaza.model.alexa;

import com.galsaza.model.SongInfo;

/** What Alexa plays: the station (radio) name and the controls the track allows (bits 0 play, 2 previous, 4 next). */
public class AlexaAlbumInfo extends SongInfo {
    public String radioName = "";
    public int controls;
}
