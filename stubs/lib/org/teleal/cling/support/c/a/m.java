package org.teleal.cling.support.c.a;

/**
 * Stand-in for the UPnP library's (obfuscated) media-type helper: a_2.a(uri) tells by a stream's
 * URI the medium a speaker plays it as.
 */
public class m {

    public static class a_2 {
        /** "RADIO-HLS" for an HLS playlist, "RADIO-NETWORK" for another http(s) stream, "UNKNOWN" otherwise. */
        public static String a(String uri) {
            if (uri == null || !uri.startsWith("http")) {
                return "UNKNOWN";
            }
            return uri.contains(".m3u8") ? "RADIO-HLS" : "RADIO-NETWORK";
        }
    }
}
