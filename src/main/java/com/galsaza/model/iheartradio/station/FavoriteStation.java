/*
 * Plain record of one favourite station; all three fields default to empty strings.
 */
package com.galsaza.model.iheartradio.station;

/** A station in an iHeartRadio listener's favourites. */
public class FavoriteStation {
    public String stationId = "";
    /** LR (live), CR (custom) or CT (podcast). */
    public String type = "";
    public String name = "";
}
