package org.teleal.cling.support.c.a.g;

/**
 * Stand-in for the UPnP library's (obfuscated) source-name constants: c and d are the two track
 * source names one music service reports (they share one source icon); b names the queue and
 * source of songs played from the phone's own music (the play views show the phone icon for it).
 */
public class a_2 {
    public static final String c = "Amazon Music";
    public static final String d = "Prime";
    public static final String b = "LocalMusic_RemoteLocal";
}
