// Stands in for the phone's media store (MediaStore audio: songs, artists, albums), which is empty
// under Robolectric: a content provider on the "media" authority over an in-memory SQLite table
// of a few songs (with their file paths and album ids), answering queries with their selection,
// sort, limit and offset.
package com.galsaza.stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

public class MediaStoreStandIn extends ContentProvider {
    /** title, artist, album, seconds; the last one is a notification sound, not music. */
    public static final String[][] SONGS = {
            {"Blue in Green", "Miles Davis", "Kind of Blue", "337"},
            {"So What", "Miles Davis", "Kind of Blue", "562"},
            {"All Blues", "Miles Davis", "Kind of Blue", "693"},
            {"Blue Train", "John Coltrane", "Blue Train", "643"},
            {"Moment's Notice", "John Coltrane", "Blue Train", "550"},
            {"Take Five", "Dave Brubeck Quartet", "Time Out", "324"},
            {"Blue Rondo à la Turk", "Dave Brubeck Quartet", "Time Out", "403"},
            {"爱的代价", "李宗盛", "爱的代价", "270"},
            {"我的歌声里", "曲婉婷", "Everything in the World", "260"},
            {"月亮代表我的心", "邓丽君", "岛国之情歌第四集", "209"},
            {"青花瓷", "周杰伦", "我很忙", "239"},
            {"Demo", "<unknown>", "Recordings", "95"},
            {"Blue Chime", "<unknown>", "Notifications", "2"},
    };
    private SQLiteDatabase db;

    /** Registers a new stand-in as the media store. */
    public static MediaStoreStandIn register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        return Robolectric.buildContentProvider(MediaStoreStandIn.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT, duration INTEGER, is_music INTEGER,"
                + " _data TEXT, album_id INTEGER)");
        for (int i = 0; i < SONGS.length; i++) {
            db.execSQL("INSERT INTO media (title, artist, album, duration, is_music, _data) VALUES (?, ?, ?, ?, ?, ?)",
                    new Object[]{SONGS[i][0], SONGS[i][1], SONGS[i][2], Integer.parseInt(SONGS[i][3]) * 1000, i < SONGS.length - 1 ? 1 : 0,
                            "/storage/emulated/0/Music/" + SONGS[i][0] + ".mp3"});
        }
        db.execSQL("UPDATE media SET album_id = (SELECT min(_id) FROM media m WHERE m.album = media.album)");
        db.execSQL("CREATE VIEW artists AS SELECT min(_id) AS _id, artist, count(*) AS number_of_tracks, count(DISTINCT album) AS number_of_albums"
                + " FROM media WHERE is_music != 0 GROUP BY artist");
        db.execSQL("CREATE VIEW albums AS SELECT min(_id) AS _id, album, artist, count(*) AS numsongs FROM media WHERE is_music != 0 GROUP BY album");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        String limit = null;
        if (args.containsKey(ContentResolver.QUERY_ARG_LIMIT)) {
            limit = args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0) + "," + args.getInt(ContentResolver.QUERY_ARG_LIMIT);
        }
        // An id appended to a media URI is ignored here and the whole table is queried, unlike the
        // real media store, which returns just that row.
        return db.query(uri.getPathSegments().get(2), projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), null, null,
                args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), limit);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Bundle args = new Bundle();
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        args.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        return query(uri, projection, args, null);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Selection is ignored here: only the row whose _id is the URI's last segment goes, so a
        // collection URI deletes nothing, unlike the real media store, which applies the
        // selection.
        return db.delete("media", "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public String getType(Uri uri) {
        // Always null, unlike the real media store, which gives its URIs a MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Always throws, as update does; the real media store accepts both.
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
