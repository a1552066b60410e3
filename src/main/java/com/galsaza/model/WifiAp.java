/*
 * Plain holder of one scanned network's fields, filled in by callers.
 */
package com.galsaza.model;

/**
 * A Wi-Fi network that a speaker sees. signalStrength is the percentage the speaker reports as
 * "rssi".
 */
public class WifiAp {
    public String auth;
    public String bssid;
    public int channel;
    public String encryption;
    public int signalStrength;
    public String ssid;
    public int extChannel;
}
