package com.galsaza.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galsaza.app.WAApplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The phone's local songs as a media server (keyed by its UDN) shares them: file path and cover.
 */
public class SongDatabase extends SQLiteOpenHelper {
    private static SongDatabase instance;

    private SongDatabase() {
        super(WAApplication.instance, "songs.db", null, 1);
    }

    public static synchronized SongDatabase getInstance() {
        if (instance == null) {
            instance = new SongDatabase();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE local_song (udn TEXT NOT NULL, path TEXT NOT NULL, art_uri TEXT, PRIMARY KEY (udn, path))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** File path to cover URI of the songs shared under udn, in the order they were added. */
    public Map<String, String> getLocalSongMap(String udn) {
        Map<String, String> map = new LinkedHashMap<>();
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
}
