/*
 * Two plain counters filled in by callers; both start at zero.
 */
package com.galsaza.model.iheartradio;

/** Skips an iHeartRadio listener has left today and on the station. */
public class SkipLimit {
    public int dailySkipsLeft;
    public int stationSkipsLeft;
}
