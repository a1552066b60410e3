package org.teleal.cling.support.c.a.g;

/**
 * Stand-in for the UPnP library's (obfuscated) source predicates: each tells by a track source
 * (or play medium) name which kind of service plays, as the play views use them.
 */
public class b_2 {

    /** Queues whose songs are kept in the phone's own favourites. */
    public static boolean a(String source) {
        return source.contains("MyFavouriteQueue") || g(source);
    }

    /** Of those, songs that may be added (not files on removable media). */
    public static boolean b(String source) {
        return a(source) && !g(source);
    }

    /** TuneIn: stations kept as the phone's station favourites. */
    public static boolean c(String source) {
        return source.contains("TuneIn");
    }

    /** vTuner: stations kept as favourites at vTuner. */
    public static boolean d(String source) {
        return source.contains("vTuner");
    }

    /** A song-list service with every control (Napster). */
    public static boolean e(String source) {
        return source.contains("Napster");
    }

    /** Files on the speaker's removable media (USB disk, TF card). */
    public static boolean g(String source) {
        return source.contains("USBDiskQueue") || source.contains("TFCardQueue");
    }

    /** Douban FM: songs rated like/unlike at its rating service. */
    public static boolean h(String source) {
        return source.contains("Douban");
    }

    /** iHeartRadio: stations kept in the listener's favourites at iHeartRadio. */
    public static boolean j(String source) {
        return source.contains("iHeartRadio");
    }

    /** QPlay (a source or a play medium). */
    public static boolean k(String name) {
        return name.toUpperCase().contains("QPLAY");
    }

    /** Ali RPC casting (a play medium). */
    public static boolean l(String name) {
        return name.toUpperCase().contains("ALIRPC");
    }

    /** Podcasts on the radio medium: episodes can be skipped and reordered. */
    public static boolean m(String source) {
        return source.contains("Podcast");
    }
}
