package org.teleal.cling.model;

/**
 * Stand-in for the UPnP library's (obfuscated) time helper: seconds as H:MM:SS, as UPnP durations
 * are written.
 */
public class c_2 {

    public static String a(long seconds) {
        return String.format("%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }
}
