/*
 * Caches, in a SQLite table keyed by UDN and file path, the music files a media server shares,
 * each with a cover URI. getLocalSongMap first refreshes this phone's own rows from the MediaStore
 * when it is asked for the phone's own UDN, then reads the rows in insertion order. saveLocalSongs
 * replaces all rows of one UDN inside a single transaction. The helper is a lazily created
 * singleton bound to the application context.
 */
package com.galsaza.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import com.galsaza.app.WAApplication;
import com.galsaza.utils.DeviceUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The phone's local songs as a media server (keyed by its UDN) shares them: file path and cover.
 */
public class SongDatabase extends SQLiteOpenHelper {
    /**
     * An album id is appended to this base URI to form the cover URI stored in art_uri.
     */
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");
    private static SongDatabase instance;

    private SongDatabase() {
        super(WAApplication.instance, "songs.db", null, 1);
    }

    /**
     * Synchronized so that concurrent first calls create only one helper.
     */
    public static synchronized SongDatabase getInstance() {
        if (instance == null) {
            instance = new SongDatabase();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key allows one row per path per UDN; inserting the same pair again
        // replaces the row, because inserts use CONFLICT_REPLACE.
        db.execSQL("CREATE TABLE local_song (udn TEXT NOT NULL, path TEXT NOT NULL, art_uri TEXT, PRIMARY KEY (udn, path))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * File path to cover URI of the songs shared under udn, in the order they were added; this
     * phone's own (DeviceUtils.getUdn) are first read again from its media store.
     */
    public Map<String, String> getLocalSongMap(String udn) {
        // Only the phone's own UDN is rescanned on every call; rows of any other UDN are returned
        // exactly as they were stored.
        if (udn.equals(DeviceUtils.getUdn(WAApplication.instance))) {
            saveLocalSongs(udn);
        }
        Map<String, String> map = new LinkedHashMap<>();
        // ORDER BY rowid together with the LinkedHashMap keeps insertion order, which for this
        // phone is the MediaStore cursor order.
        Cursor c = getReadableDatabase().rawQuery("SELECT path, art_uri FROM local_song WHERE udn = ? ORDER BY rowid", new String[]{udn});
        try {
            while (c.moveToNext()) {
                map.put(c.getString(0), c.getString(1));
            }
        } finally {
            c.close();
        }
        return map;
    }

    /** Keeps under udn the music of the phone's media store: each song's file path and its album's art. */
    void saveLocalSongs(String udn) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and all inserts run in one transaction, so a failure partway through leaves
        // the old rows of udn in place.
        db.beginTransaction();
        try (Cursor c = WAApplication.instance.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID}, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null)) {
            // The old rows of udn are removed first, so songs that are gone from the media store
            // also disappear from the table.
            db.delete("local_song", "udn = ?", new String[]{udn});
            // A null cursor skips the loop but still commits the delete, leaving udn with no rows.
            while (c != null && c.moveToNext()) {
                ContentValues song = new ContentValues();
                song.put("udn", udn);
                song.put("path", c.getString(0));
                song.put("art_uri", ContentUris.withAppendedId(ALBUM_ART, c.getLong(1)).toString());
                db.insertWithOnConflict("local_song", null, song, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
