/*
 * Extends SongInfo with the station's id and type as strings, both empty by default.
 */
package com.galsaza.model.iheartradio.station;

import com.galsaza.model.SongInfo;

/** What an iHeartRadio station plays: the station's id at iHeartRadio and its type (LIVE, CUSTOM, PODCAST). */
public class StationInfo extends SongInfo {
    public String stationId = "";
    public String stationType = "";
}
