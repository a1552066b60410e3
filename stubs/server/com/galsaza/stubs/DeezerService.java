// Stand-in for the Deezer browse service (a small working replacement) that the app's DeezerRequest
// reads on http://deezer.example/browse/: a root listing the search entry, a search reply whose items
// point (type "search.artist|album|track|playlist", url) at result lists, and those lists, searched
// for real in stubs/data/deezer.json (artists, albums, tracks and playlists).
package com.galsaza.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.function.Function;

public class DeezerService implements Function<ContentStandIn.Request, ContentStandIn.Reply> {
    static final String BASE = "http://deezer.example/browse/";
    static final String[] KINDS = {"artist", "album", "track", "playlist"};
    final JSONObject data;
    /** The next this many requests fail with HTTP 500 (tests set it). */
    public volatile int failNext;

    public DeezerService() {
        try (InputStream in = DeezerService.class.getResourceAsStream("/deezer.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read deezer.json", e);
        }
    }

    @Override
    public ContentStandIn.Reply apply(ContentStandIn.Request r) {
        if (failNext > 0) {
            failNext--;
            return new ContentStandIn.Reply(500, "text/plain", new byte[0]);
        }
        try {
            return reply(r);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    ContentStandIn.Reply reply(ContentStandIn.Request r) throws JSONException {
        String q = r.param("q");
        JSONObject reply;
        if (r.path.isEmpty()) {
            reply = entry("Deezer", "directory", BASE, new JSONArray().put(entry("Search", "search", BASE + "search", null)));
        } else if (r.path.equals("search")) {
            JSONArray lists = new JSONArray();
            for (String kind : KINDS) {
                if (r.param("t").equals("all") || r.param("t").equals(kind)) {
                    lists.put(entry(cap(kind) + "s", "search." + kind, BASE + "search/" + kind + "?q=" + enc(q), null));
                }
            }
            reply = entry("Search results for '" + q + "'", "search", BASE + "search?t=" + enc(r.param("t")) + "&q=" + enc(q), lists);
        } else if (r.path.startsWith("search/")) {
            String kind = r.path.substring("search/".length());
            reply = entry(cap(kind) + "s for '" + q + "'", "search." + kind, BASE + r.path + "?q=" + enc(q), find(kind, q));
        } else {
            return new ContentStandIn.Reply(404, "text/plain", new byte[0]);
        }
        return ContentStandIn.Reply.text("application/json", reply.toString());
    }

    /** The items of kind whose title, artist or album contain q (any case). */
    JSONArray find(String kind, String q) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray all = data.getJSONArray(kind + "s");
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = item(kind, all.getJSONObject(i));
            JSONObject info = item.getJSONObject("info");
            String text = item.getString("title") + "\n" + info.optString("artist") + "\n" + info.optString("album");
            if (text.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) {
                found.put(item);
            }
        }
        return found;
    }

    /** The browse entry of one artist, album, track or playlist of the data. */
    JSONObject item(String kind, JSONObject o) throws JSONException {
        JSONObject info = new JSONObject().put("cover", "http://covers.example/deezer/" + o.getString("id") + ".png");
        String title = o.optString("title", o.optString("name"));
        JSONObject album = kind.equals("track") ? byId("albums", o.getString("album")) : kind.equals("album") ? o : null;
        if (album != null) {
            JSONObject artist = byId("artists", album.getString("artist"));
            info.put("album", album.getString("title")).put("albumUrl", BASE + "album/" + album.getString("id"))
                    .put("artist", artist.getString("name")).put("artistUrl", BASE + "artist/" + artist.getString("id"));
        }
        if (kind.equals("track")) {
            info.put("duration", o.getInt("duration")).put("trackType", 1);
        } else {
            info.put("artist", kind.equals("artist") ? title : info.optString("artist", o.optString("owner")));
        }
        return entry(title, kind, BASE + kind + "/" + o.getString("id"), null).put("info", info);
    }

    JSONObject byId(String list, String id) throws JSONException {
        JSONArray all = data.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        throw new IllegalStateException("no " + id + " in " + list);
    }

    static JSONObject entry(String title, String type, String url, JSONArray items) throws JSONException {
        JSONObject o = new JSONObject().put("title", title).put("type", type).put("url", url);
        return items == null ? o : o.put("content", new JSONObject().put("items", items));
    }

    static String cap(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
