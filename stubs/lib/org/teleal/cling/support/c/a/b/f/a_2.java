package org.teleal.cling.support.c.a.b.f;

/**
 * Stand-in for the UPnP library's (obfuscated) queue descriptor that a speaker is told to play:
 * a the account, b the queue name, c the source name, d the list (or stream) URL, j true for a
 * radio stream.
 */
public class a_2 {
    public String a = "";
    public String b = "";
    public String c = "";
    public String d = "";
    public boolean j;
}
