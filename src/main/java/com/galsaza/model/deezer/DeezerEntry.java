/*
 * Parses one node of the Deezer browse JSON into an entry, recursing through content.items so that
 * a whole tree is built in one call. Missing strings become empty through optString. The info and
 * content fields stay null when the JSON has no such objects.
 */
package com.galsaza.model.deezer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the Deezer browse service: a directory, search, result list or item, with its
 * title, type ("search", "search.track", "track", "artist"...), url, item info and the entries it
 * contains.
 */
public class DeezerEntry {
    public String title;
    public String type;
    public String url;
    public DeezerSongInfo info;
    /**
     * Null when the JSON had no content object, and an empty list when it had one without items.
     */
    public Content content;

    public static class Content {
        public List<DeezerEntry> items = new ArrayList<DeezerEntry>();
    }

    public static DeezerEntry fromJson(JSONObject o) {
        DeezerEntry e = new DeezerEntry();
        e.title = o.optString("title");
        e.type = o.optString("type");
        e.url = o.optString("url");
        JSONObject i = o.optJSONObject("info");
        if (i != null) {
            e.info = new DeezerSongInfo();
            e.info.artist = i.optString("artist");
            e.info.album = i.optString("album");
            e.info.albumArtUri = i.optString("cover");
            // The JSON duration is multiplied by 1000 to give milliseconds, so 215 becomes 215000;
            // a missing value gives 0.
            e.info.duration = i.optLong("duration") * 1000;
            e.info.trackType = i.optInt("trackType");
            e.info.artistUrl = i.optString("artistUrl");
            e.info.albumUrl = i.optString("albumUrl");
        }
        JSONObject c = o.optJSONObject("content");
        if (c != null) {
            e.content = new Content();
            JSONArray items = c.optJSONArray("items");
            // A missing items array leaves the list empty; each element is parsed by the same
            // method, so the depth of the tree follows the JSON's nesting.
            for (int n = 0; items != null && n < items.length(); n++) {
                e.content.items.add(fromJson(items.optJSONObject(n)));
            }
        }
        return e;
    }
}
