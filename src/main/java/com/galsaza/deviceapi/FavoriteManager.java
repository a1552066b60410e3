/*
 * Keeps favourite songs and stations in two tables of a local SQLite database opened through one
 * shared Store. Songs are keyed by play URI and stations by stationKey, so the primary keys rule
 * out duplicates and insert returns -1 for them. Every instance uses the same static store; the
 * constructor opens it on first use, or again when the Application object has changed.
 */
package com.galsaza.deviceapi;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galsaza.app.WAApplication;
import com.galsaza.model.SongInfo;

/**
 * The phone's own favourites: songs by their play URI and radio stations (TuneIn) by station id,
 * kept in SQLite.
 */
public class FavoriteManager {
    private static Store store;
    /**
     * The Application instance the store was opened with; the constructor compares against it to
     * notice a new application object.
     */
    private static Object storeApp;

    static class Store extends SQLiteOpenHelper {
        Store() {
            super(WAApplication.instance, "favorites.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE song (uri TEXT PRIMARY KEY, title TEXT, artist TEXT, album TEXT, cover TEXT, source TEXT)");
            db.execSQL("CREATE TABLE station (station_key TEXT PRIMARY KEY, title TEXT, source TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public FavoriteManager() {
        synchronized (FavoriteManager.class) {
            // Runs under the class lock so two constructors cannot both open a store; an old store
            // is closed before its replacement is made.
            if (store == null || storeApp != WAApplication.instance) {
                if (store != null) {
                    store.close();
                }
                store = new Store();
                storeApp = WAApplication.instance;
            }
        }
    }

    public boolean isFavorite(SongInfo song) {
        return exists("SELECT 1 FROM song WHERE uri = ?", song.playUri);
    }

    /** False when the song has no play URI to keep it by or is a favourite already. */
    public boolean addFavorite(SongInfo song) {
        // A song with an empty URI has no key to store it under, so nothing is written.
        if (song.playUri.isEmpty()) {
            return false;
        }
        ContentValues v = new ContentValues();
        v.put("uri", song.playUri);
        v.put("title", song.title);
        v.put("artist", song.artist);
        v.put("album", song.album);
        v.put("cover", song.albumArtUri);
        v.put("source", song.sourceName);
        // -1 means the insert failed, for example when the URI is already stored.
        return store.getWritableDatabase().insert("song", null, v) != -1;
    }

    public void removeFavorite(SongInfo song) {
        store.getWritableDatabase().delete("song", "uri = ?", new String[]{song.playUri});
    }

    public boolean isStationFavorite(SongInfo song) {
        return exists("SELECT 1 FROM station WHERE station_key = ?", stationKey(song));
    }

    public boolean addStationFavorite(SongInfo song) {
        String key = stationKey(song);
        if (key.isEmpty()) {
            return false;
        }
        ContentValues v = new ContentValues();
        v.put("station_key", key);
        v.put("title", song.title);
        v.put("source", song.sourceName);
        return store.getWritableDatabase().insert("station", null, v) != -1;
    }

    public void removeStationFavorite(SongInfo song) {
        store.getWritableDatabase().delete("station", "station_key = ?", new String[]{stationKey(song)});
    }

    /** A station is known by its id, or by its stream URI where it has none. */
    static String stationKey(SongInfo song) {
        // Example: stationId 42 gives "42"; stationId 0 gives the song's play URI itself.
        return song.stationId != 0 ? String.valueOf(song.stationId) : song.playUri;
    }

    private boolean exists(String sql, String arg) {
        Cursor c = store.getReadableDatabase().rawQuery(sql, new String[]{arg});
        try {
            // True when the query returns at least one row; the cursor is closed whichever way
            // this returns.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }
}
