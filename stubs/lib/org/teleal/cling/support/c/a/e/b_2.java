package org.teleal.cling.support.c.a.e;

/**
 * Stand-in for the UPnP library's (obfuscated) alarm track info: c the content URL, f the 1-based
 * index of the track to start at.
 */
public class b_2 {
    public String c = "";
    public int f;
}
