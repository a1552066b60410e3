package org.teleal.cling.support.c.a.g;

import com.galsaza.model.SongInfo;

/**
 * Stand-in for the UPnP library's (obfuscated) DIDL-Lite writer: a(song, radio) is the metadata of
 * one item (title, artist, album, cover, the URI as its resource), a broadcast when radio.
 */
public class d {

    public static String a(SongInfo song, boolean radio) {
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"0\" parentID=\"-1\" restricted=\"1\">"
                + "<dc:title>" + escapeXml(song.title) + "</dc:title><upnp:artist>" + escapeXml(song.artist) + "</upnp:artist>"
                + "<upnp:album>" + escapeXml(song.album) + "</upnp:album><upnp:albumArtURI>" + escapeXml(song.albumArtUri) + "</upnp:albumArtURI>"
                + "<upnp:class>object.item.audioItem." + (radio ? "audioBroadcast" : "musicTrack") + "</upnp:class>"
                + "<res>" + escapeXml(song.playUri) + "</res></item></DIDL-Lite>";
    }

    static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
