/*
 * Derives a phone-music row's sort key from its first non-empty name, leaving the conversion and
 * caching to AppConfig.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import com.galsaza.model.SongInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.mymusic.sort.AppConfig;

/** Details of a phone-music row worked out when it is shown. */
public class SongInfoLoader {

    /** The sort key of the row's name: a song's title, an album row's album, an artist row's artist. */
    public static String load(SongInfo song) {
        // Checked in the order title, album, artist. For example, an empty title with album "Blue"
        // gives the key of "Blue"; artist is used even when it is empty.
        String name = !StringUtils.isEmpty(song.title) ? song.title : !StringUtils.isEmpty(song.album) ? song.album : song.artist;
        return AppConfig.getInstance().getSortKey(name);
    }
}
