/*
 * A single shared instance maps a name to its sort key. It converts through PinyinConverter with
 * an empty separator and caches the result in SortKeyStore.
 */
package com.galsaza.view.pagesmsccontent.mymusic.sort;

import com.galsaza.cache.SortKeyStore;
import com.galsaza.utils.pinyin.PinyinConverter;

/** How phone music sorts: by the letters of a name, pinyin for Chinese. */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    /** The letters name sorts by, kept in SortKeyStore once worked out. */
    public String getSortKey(String name) {
        String key = SortKeyStore.get(name);
        // null means the name is not cached yet. The key is computed and stored, so later lookups
        // for the same name reuse it.
        if (key == null) {
            key = PinyinConverter.convert(name, "");
            SortKeyStore.put(name, key);
        }
        return key;
    }
}
