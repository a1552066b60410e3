/*
 * Pages through the device's MediaStore artists (type 0), albums (1) or songs (2) with LIMIT and
 * OFFSET (page-1)*limit, so page 3 of 500 skips 1000 rows; songs get title, duration and an
 * id-based play URI, other rows a track count, and missing text columns become empty.
 */
package org.localmedia.query;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.galsaza.app.WAApplication;
import com.galsaza.model.SongInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the local media query library: reads the phone's media store (MediaStore audio
 * songs, artists or albums) through the ContentResolver with the config's selection, sort and
 * page, as SongInfo rows.
 */
public class MediaQueryRunner {

    public static int defaultLimit() {
        return 500;
    }

    /** The page's rows, or null when the media store cannot be read. */
    public static Collection<SongInfo> query(MediaQueryConfig config) {
        Uri uri = config.type == 0 ? MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI
                : config.type == 1 ? MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Bundle args = new Bundle();
        if (config.musicOnly && config.type == 2) {
            args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, MediaStore.Audio.Media.IS_MUSIC + " != 0");
        }
        args.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                config.type == 0 ? "artist" : config.type == 1 ? "album" : "title");
        args.putInt(ContentResolver.QUERY_ARG_LIMIT, config.limit);
        args.putInt(ContentResolver.QUERY_ARG_OFFSET, (config.page - 1) * config.limit);
        Cursor c = WAApplication.instance.getContentResolver().query(uri, null, args, null);
        if (c == null) {
            return null;
        }
        List<SongInfo> rows = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                SongInfo song = new SongInfo();
                song.artist = text(c, "artist");
                song.album = text(c, "album");
                if (config.type == 2) {
                    song.title = text(c, "title");
                    song.duration = c.getLong(c.getColumnIndexOrThrow("duration"));
                    song.playUri = ContentUris.withAppendedId(uri, c.getLong(c.getColumnIndexOrThrow("_id"))).toString();
                } else {
                    song.songCount = c.getInt(c.getColumnIndexOrThrow(config.type == 0 ? "number_of_tracks" : "numsongs"));
                }
                rows.add(song);
            }
        } finally {
            c.close();
        }
        return rows;
    }

    private static String text(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? "" : c.getString(i);
    }
}
