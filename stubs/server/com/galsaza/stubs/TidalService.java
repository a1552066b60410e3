// Stand-in for the Tidal API (a small working replacement) at api.tidal.example/v1/, served by
// ContentStandIn: artists, their top tracks and albums by filter (ALBUMS, EPSANDSINGLES, and
// COMPILATIONS: others' albums they play on), album and playlist tracks, and per user (with the
// user's session) favourite artists, albums, tracks and playlists and the user's playlists, whose
// tracks can be deleted by index under the playlist's etag. Data from stubs/data/tidal.json;
// what users change is kept in memory. Covers are ids that the covers service draws.
package com.galsaza.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Loads tidal.json from the classpath once, at construction, into maps keyed by numeric id (or by
 * uuid and user id), and then answers each request under a single lock by matching the split path
 * segments against them. List answers go through page, which slices by offset and limit
 * (defaulting to 0 and 100) and reports the full count. Items are rebuilt as short summaries
 * through track, album and playlist, which look up linked artists and albums by id. User routes
 * first check that the sessionId parameter matches the stored session. Favourite edits and
 * playlist deletions change the loaded objects in place.
 */
public class TidalService implements Function<ContentStandIn.Request, ContentStandIn.Reply> {
    final Map<Long, JSONObject> artists = new LinkedHashMap<>(), albums = new LinkedHashMap<>(), tracks = new LinkedHashMap<>();
    final Map<String, JSONObject> playlists = new LinkedHashMap<>(), users = new LinkedHashMap<>();
    /** user id to favourite type (artists, albums, tracks, playlists) to ids. */
    final Map<String, Map<String, Set<String>>> favorites = new LinkedHashMap<>();

    public TidalService() {
        try (InputStream in = TidalService.class.getResourceAsStream("/tidal.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            index(data.getJSONArray("artists"), artists);
            index(data.getJSONArray("albums"), albums);
            index(data.getJSONArray("tracks"), tracks);
            for (JSONObject p : objects(data.getJSONArray("playlists"))) playlists.put(p.getString("uuid"), p);
            for (JSONObject u : objects(data.getJSONArray("users"))) {
                users.put(u.getString("id"), u);
                Map<String, Set<String>> fav = new LinkedHashMap<>();
                for (String type : new String[]{"artists", "albums", "tracks", "playlists"}) {
                    fav.put(type, new LinkedHashSet<>());
                    JSONArray ids = u.getJSONObject("favorites").getJSONArray(type);
                    for (int i = 0; i < ids.length(); i++) fav.get(type).add(ids.getString(i));
                }
                favorites.put(u.getString("id"), fav);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read tidal.json", e);
        }
    }

    @Override
    public synchronized ContentStandIn.Reply apply(ContentStandIn.Request r) {
        try {
            return reply(r);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    ContentStandIn.Reply reply(ContentStandIn.Request r) throws JSONException {
        String[] p = r.path.split("/");
        int offset = r.params.containsKey("offset") ? Integer.parseInt(r.param("offset")) : 0;
        int limit = r.params.containsKey("limit") ? Integer.parseInt(r.param("limit")) : 100;
        if (p[0].equals("artists") && artists.containsKey(id(p[1]))) {
            long artist = id(p[1]);
            if (p.length == 2) return json(artists.get(artist));
            List<JSONObject> list = new ArrayList<>();
            if (p[2].equals("toptracks")) {
                for (JSONObject t : tracks.values()) if (t.getLong("artist") == artist) list.add(track(t));
                list.sort(Comparator.comparingInt(t -> -tracks.get(t.optLong("id")).optInt("popularity")));
            } else if (p[2].equals("albums")) {
                for (JSONObject a : albums.values()) if (inFilter(a, artist, r.param("filter"))) list.add(album(a));
            }
            return page(list, offset, limit);
        }
        if (p[0].equals("albums") && p.length == 3 && albums.containsKey(id(p[1]))) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject t : tracks.values()) if (t.getLong("album") == id(p[1])) list.add(track(t));
            return page(list, offset, limit);
        }
        JSONObject playlist = p[0].equals("playlists") ? playlists.get(p[1]) : null;
        if (playlist != null) {
            if (p.length == 2) return json(playlist(playlist).put("etag", playlist.getString("etag")));
            if (p[2].equals("tracks")) return page(trackList(playlist), offset, limit);
            if (p[2].equals("items") && p.length == 5 && p[4].equals("delete")) {
                if (!isSession(playlist.getString("creator"), r)) return error(401, "not the playlist's owner");
                if (!playlist.getString("etag").equals(r.param("etag"))) return error(412, "etag does not match");
                JSONArray ids = playlist.getJSONArray("tracks");
                int index = Integer.parseInt(p[3]);
                if (index < 0 || index >= ids.length()) return error(404, "no such item");
                ids.remove(index);
                playlist.put("etag", String.valueOf(Integer.parseInt(playlist.getString("etag")) + 1));
                return json(new JSONObject().put("etag", playlist.getString("etag")));
            }
        }
        if (p[0].equals("users") && p.length >= 3 && users.containsKey(p[1])) {
            if (!isSession(p[1], r)) return error(401, "invalid session");
            Map<String, Set<String>> fav = favorites.get(p[1]);
            if (p[2].equals("playlistsAndFavoritePlaylists")) {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject pl : playlists.values()) {
                    if (pl.getString("creator").equals(p[1]) || fav.get("playlists").contains(pl.getString("uuid"))) list.add(playlist(pl));
                }
                return page(list, offset, limit);
            }
            Set<String> ids = p[2].equals("favorites") && p.length >= 4 ? fav.get(p[3]) : null;
            if (ids != null && p.length == 4) {
                List<JSONObject> list = new ArrayList<>();
                for (String id : ids) list.add(item(p[3], id));
                return page(list, offset, limit);
            }
            if (ids != null && p.length == 5 && p[4].equals("add")) {
                String id = "";
                for (Map.Entry<String, String> e : r.params.entrySet()) if (!e.getKey().equals("sessionId")) id = e.getValue();
                if (item(p[3], id) == null) return error(404, "no such item");
                ids.add(id);
                return json(new JSONObject().put("status", "OK"));
            }
            if (ids != null && p.length == 6 && p[5].equals("delete")) {
                if (!ids.remove(p[4])) return error(404, "not a favourite");
                return json(new JSONObject().put("status", "OK"));
            }
        }
        return error(404, "no such resource: " + r.path);
    }

    /** ALBUMS and EPSANDSINGLES: the artist's own albums of that type; COMPILATIONS: others' albums the artist plays on. */
    boolean inFilter(JSONObject album, long artist, String filter) throws JSONException {
        boolean own = album.getLong("artist") == artist;
        String type = album.getString("type");
        if (filter.equals("EPSANDSINGLES")) return own && (type.equals("EP") || type.equals("SINGLE"));
        if (!filter.equals("COMPILATIONS")) return own && type.equals("ALBUM");
        if (own) return false;
        for (JSONObject t : tracks.values()) if (t.getLong("album") == album.getLong("id") && t.getLong("artist") == artist) return true;
        return false;
    }

    boolean isSession(String user, ContentStandIn.Request r) throws JSONException {
        return users.containsKey(user) && users.get(user).getString("session").equals(r.param("sessionId"));
    }

    JSONObject item(String type, String id) throws JSONException {
        switch (type) {
            case "artists": return artists.get(id(id));
            case "albums": return albums.containsKey(id(id)) ? album(albums.get(id(id))) : null;
            case "tracks": return tracks.containsKey(id(id)) ? track(tracks.get(id(id))) : null;
            default: return playlists.containsKey(id) ? playlist(playlists.get(id)) : null;
        }
    }

    JSONObject track(JSONObject t) throws JSONException {
        JSONObject a = albums.get(t.getLong("album"));
        return new JSONObject().put("id", t.getLong("id")).put("title", t.getString("title")).put("duration", t.getInt("duration"))
                .put("artist", artistRef(t.getLong("artist")))
                .put("album", new JSONObject().put("id", a.getLong("id")).put("title", a.getString("title")).put("cover", a.getString("cover")));
    }

    JSONObject album(JSONObject a) throws JSONException {
        return new JSONObject().put("id", a.getLong("id")).put("title", a.getString("title")).put("type", a.getString("type"))
                .put("cover", a.getString("cover")).put("artist", artistRef(a.getLong("artist")));
    }

    JSONObject playlist(JSONObject p) throws JSONException {
        return new JSONObject().put("uuid", p.getString("uuid")).put("title", p.getString("title")).put("image", p.getString("image"))
                .put("numberOfTracks", p.getJSONArray("tracks").length());
    }

    List<JSONObject> trackList(JSONObject playlist) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray ids = playlist.getJSONArray("tracks");
        for (int i = 0; i < ids.length(); i++) list.add(track(tracks.get(ids.getLong(i))));
        return list;
    }

    JSONObject artistRef(long id) throws JSONException {
        return new JSONObject().put("id", id).put("name", artists.get(id).getString("name"));
    }

    static ContentStandIn.Reply page(List<JSONObject> list, int offset, int limit) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = offset; i < list.size() && i < offset + limit; i++) items.put(list.get(i));
        return json(new JSONObject().put("offset", offset).put("limit", limit).put("totalNumberOfItems", list.size()).put("items", items));
    }

    static ContentStandIn.Reply json(JSONObject o) {
        return ContentStandIn.Reply.text("application/json", o.toString());
    }

    static ContentStandIn.Reply error(int code, String message) throws JSONException {
        return new ContentStandIn.Reply(code, "application/json", new JSONObject().put("userMessage", message).toString().getBytes(StandardCharsets.UTF_8));
    }

    static long id(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static void index(JSONArray array, Map<Long, JSONObject> map) throws JSONException {
        for (JSONObject o : objects(array)) map.put(o.getLong("id"), o);
    }

    static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }
}
