/*
 * Holds one radio.net item as RadioNetManager.fill leaves it. It can turn the item into a SongInfo
 * for a queue, or build an item from a Tidal album.
 */
package com.galsaza.view.pagesmsccontent.radionet.model;

import com.galsaza.deviceapi.tidal.TidalUrls;
import com.galsaza.model.SongInfo;
import com.galsaza.model.tidal.AlbumTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * A radio.net station, podcast or podcast episode: stationId is its radio.net id, playUri its
 * stream, familyId its broadcaster's family; sourceName the list it plays in (a podcast's title).
 * id, albumId, artistId and contextId are the ids of its Tidal-style album and track sections
 * (contextId: a playlist of the type the page is opened with; 0 or "" for none).
 */
public class RadioItem {
    /**
     * Text fields start empty, not null, so the isEmpty checks in the adapter and player hold for
     * items that fill has not touched.
     */
    public String stationId = "";
    public long id;
    public long albumId;
    public long artistId;
    public String contextId = "";
    /**
     * Defaults to 50; nothing in this class changes it.
     */
    public int pageSize = 50;
    public String title = "";
    public String description = "";
    public String imageUrl = "";
    public String playUri = "";
    public String familyId = "";
    public String city = "";
    public String country = "";
    public String bitrate = "";
    /**
     * fill refills this list in place; getGenres joins it with commas, e.g. Pop and Jazz give
     * "Pop, Jazz".
     */
    public List<String> genres = new ArrayList<>();
    /** Podcasts: the publisher and the line under it. */
    public String artistName = "";
    public String subtitle = "";
    public String sourceName = "";
    public List<RadioNetItemType> tags = new ArrayList<>();
    /** An episode row shows its description while selected. */
    public boolean selected;

    public String getGenres() {
        return String.join(", ", genres);
    }

    public String getSubtitle() {
        return subtitle;
    }

    /** The item as one song of a queue, or null for an item without a stream. */
    public static SongInfo toSongInfo(RadioItem item) {
        if (item.playUri.isEmpty()) {
            return null;
        }
        SongInfo song = new SongInfo();
        song.title = item.title;
        song.artist = item.artistName;
        song.album = item.sourceName;
        song.albumArtUri = item.imageUrl;
        song.playUri = item.playUri;
        // The song's sourceName is always RadioNet, while its album carries the item's own
        // sourceName.
        song.sourceName = "RadioNet";
        return song;
    }

    /**
     * An album of the "Other albums" tiles as the item a page opened for it shows (with type "albums"): its tracks, the artist's
     * other albums; it plays and presets as the queue of its track list.
     */
    public static RadioItem fromAlbum(AlbumTrack album) {
        RadioItem item = new RadioItem();
        // id and albumId both get the album id, and contextId is the same id as text. playUri is
        // the Tidal album URL built from that text with 0 and an empty string.
        item.id = item.albumId = album.albumId;
        item.artistId = album.artistId;
        item.contextId = String.valueOf(album.albumId);
        item.title = album.title;
        item.imageUrl = album.albumArtUri;
        item.playUri = TidalUrls.albumUrl(item.contextId, 0, "");
        return item;
    }
}
