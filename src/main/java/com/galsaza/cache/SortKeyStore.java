/*
 * Keeps one string per text in the private preferences file sort_keys, reaching it through the
 * application instance on every call.
 */
package com.galsaza.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/** The sort keys (pinyin letters) of music names, kept on the phone across runs. */
public class SortKeyStore {

    private static SharedPreferences prefs() {
        return WAApplication.instance.getSharedPreferences("sort_keys", Context.MODE_PRIVATE);
    }

    /** The key kept for text, or null. */
    public static String get(String text) {
        return prefs().getString(text, null);
    }

    public static void put(String text, String key) {
        // apply writes to disk in the background, while the new value can be read at once.
        prefs().edit().putString(text, key).apply();
    }
}
