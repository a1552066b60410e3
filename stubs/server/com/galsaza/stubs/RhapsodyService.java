// Stand-in for the Rhapsody (Napster) catalogue API that the app reads (api.rhapsody.com/v1/): artists
// with bio, genre, top tracks, albums and similar artists; tracks; albums and new releases; popular
// artists; tags (genres); playlists and their tracks; editorial posts with their playlists, albums and
// related posts; search by category. Its data is stubs/data/rhapsody.json; lists are ordered (plays,
// release, date) and paged from that data.
package com.galsaza.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class RhapsodyService implements Function<ContentStandIn.Request, ContentStandIn.Reply> {
    static final String IMAGES = "http://direct.rhapsody.com/imageserver/v2/";
    final Map<String, JSONObject> genres = new LinkedHashMap<>(), artists = new LinkedHashMap<>(), albums = new LinkedHashMap<>(),
            tracks = new LinkedHashMap<>(), playlists = new LinkedHashMap<>(), posts = new LinkedHashMap<>();
    final JSONArray tags;

    public RhapsodyService() {
        try (InputStream in = RhapsodyService.class.getResourceAsStream("/rhapsody.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            tags = data.getJSONArray("genres");
            index(tags, genres);
            index(data.getJSONArray("artists"), artists);
            index(data.getJSONArray("albums"), albums);
            index(data.getJSONArray("tracks"), tracks);
            index(data.getJSONArray("playlists"), playlists);
            index(data.getJSONArray("posts"), posts);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read rhapsody.json", e);
        }
    }

    private void index(JSONArray list, Map<String, JSONObject> into) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            into.put(o.getString("id"), o);
            if (o.has("subGenres")) index(o.getJSONArray("subGenres"), into);
        }
    }

    @Override
    public ContentStandIn.Reply apply(ContentStandIn.Request r) {
        try {
            return answer(r);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A step that reads JSON. */
    interface JsonStep<T> {
        T of(JSONObject o) throws JSONException;
    }

    private ContentStandIn.Reply answer(ContentStandIn.Request r) throws JSONException {
        String[] p = r.path.split("/");
        int limit = r.param("limit").isEmpty() ? 100 : Integer.parseInt(r.param("limit"));
        int offset = r.param("offset").isEmpty() ? 0 : Integer.parseInt(r.param("offset"));
        String id = p.length > 1 ? p[1] : "";
        switch (p[0]) {
            case "tags":
                return json(tags);
            case "genres":
                return genres.containsKey(id) ? json(genres.get(id)) : missing(r);
            case "search":
                return json(search(r.param("q").toLowerCase(), r.param("type"), limit));
            case "posts":
                if (p.length == 1) return json(page(sorted(posts, o -> -o.getLong("date")), offset, limit, this::postSummary));
                return posts.containsKey(id) ? json(post(posts.get(id))) : missing(r);
            case "playlists":
                return playlists.containsKey(id) ? json(list(playlists.get(id).getJSONArray("tracks"), tracks, this::track)) : missing(r);
            case "albums":
                if (id.equals("new")) return json(page(sorted(albums, o -> invert(o.getString("released"))), offset, limit, this::album));
                return albums.containsKey(id) ? json(album(albums.get(id))) : missing(r);
            case "tracks":
                if (id.equals("top")) return json(page(sorted(tracks, o -> -o.getInt("plays")), offset, limit, this::track));
                return tracks.containsKey(id) ? json(track(tracks.get(id))) : missing(r);
            case "stations":
                // an artist's station (stations/art/<id>): the artist's tracks and those of similar artists
                if (p.length < 3 || !artists.containsKey(p[2])) return missing(r);
                String similar = artists.get(p[2]).optJSONArray("similar") == null ? "" : artists.get(p[2]).getJSONArray("similar").toString();
                return json(page(filter(tracks, o -> artistOf(o).equals(p[2]) || similar.contains("\"" + artistOf(o) + "\"")), 0, limit, this::track));
            case "artists":
                if (id.equals("top")) return json(page(sorted(artists, o -> -plays(o.getString("id"))), offset, limit, this::artist));
                if (!artists.containsKey(id)) return missing(r);
                JSONObject a = artists.get(id);
                if (p.length == 2) return json(artist(a));
                if (p[2].equals("bio")) return json(new JSONObject().put("bio", a.getString("bio")));
                if (p[2].equals("albums")) return json(page(filter(albums, o -> o.getString("artist").equals(id)), 0, limit, this::album));
                if (p[2].equals("similar")) {
                    JSONObject s = new JSONObject();
                    for (String kind : new String[]{"similar", "contemporaries", "influencers", "followers"}) {
                        s.put(kind, list(a.optJSONArray(kind), artists, this::artist));
                    }
                    return json(s);
                }
                if (p[2].equals("tracks")) {
                    List<JSONObject> own = filter(tracks, o -> artistOf(o).equals(id));
                    own.sort(Comparator.comparingInt(o -> -o.optInt("plays")));
                    return json(page(own, offset, limit, this::track));
                }
                return missing(r);
            default:
                return missing(r);
        }
    }

    // ---- queries ----

    private JSONArray search(String q, String type, int limit) throws JSONException {
        Map<String, JSONObject> of = type.equals("artist") ? artists : type.equals("track") ? tracks
                : type.equals("album") ? albums : playlists;
        JsonStep<Object> shape = type.equals("artist") ? this::artist : type.equals("track") ? this::track
                : type.equals("album") ? this::album : o -> new JSONObject().put("id", o.get("id")).put("name", o.get("name"));
        return page(filter(of, o -> o.getString("name").toLowerCase().contains(q)), 0, limit, shape);
    }

    private int plays(String artistId) throws JSONException {
        int n = 0;
        for (JSONObject t : tracks.values()) if (artistOf(t).equals(artistId)) n += t.getInt("plays");
        return n;
    }

    private String artistOf(JSONObject track) throws JSONException {
        return albums.get(track.getString("album")).getString("artist");
    }

    private static String invert(String date) {
        StringBuilder sb = new StringBuilder();
        for (char c : date.toCharArray()) sb.append(Character.isDigit(c) ? (char) ('9' - c + '0') : c);
        return sb.toString();
    }

    private static <K extends Comparable<K>> List<JSONObject> sorted(Map<String, JSONObject> of, JsonStep<K> key) throws JSONException {
        Map<JSONObject, K> keys = new LinkedHashMap<>();
        for (JSONObject o : of.values()) keys.put(o, key.of(o));
        List<JSONObject> list = new ArrayList<>(of.values());
        list.sort(Comparator.comparing(keys::get));
        return list;
    }

    private static List<JSONObject> filter(Map<String, JSONObject> of, JsonStep<Boolean> keep) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : of.values()) if (keep.of(o)) list.add(o);
        return list;
    }

    private static JSONArray page(List<JSONObject> list, int offset, int limit, JsonStep<Object> shape) throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = offset; i < list.size() && i < offset + limit; i++) a.put(shape.of(list.get(i)));
        return a;
    }

    private static JSONArray list(JSONArray ids, Map<String, JSONObject> of, JsonStep<Object> shape) throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) a.put(shape.of(of.get(ids.getString(i))));
        return a;
    }

    // ---- shapes of the answers ----

    private JSONObject ref(JSONObject o) throws JSONException {
        return new JSONObject().put("id", o.get("id")).put("name", o.get("name"));
    }

    private JSONObject artist(JSONObject a) throws JSONException {
        JSONObject o = ref(a);
        if (a.has("genre")) o.put("genre", new JSONObject().put("id", a.getString("genre")));
        return o;
    }

    private JSONObject album(JSONObject a) throws JSONException {
        return ref(a).put("artist", ref(artists.get(a.getString("artist")))).put("released", a.get("released"))
                .put("images", new JSONArray().put(IMAGES + "albums/" + a.get("id") + "/images/500x500.png?montage=1x1"));
    }

    private JSONObject track(JSONObject t) throws JSONException {
        JSONObject album = albums.get(t.getString("album"));
        return ref(t).put("album", ref(album)).put("artist", ref(artists.get(album.getString("artist"))));
    }

    private JSONObject postSummary(JSONObject p) throws JSONException {
        return new JSONObject().put("id", p.get("id")).put("title", p.get("title")).put("date", p.get("date"))
                .put("imageUrl", IMAGES + "posts/" + p.get("id") + "/images/500x500.png");
    }

    private JSONObject post(JSONObject p) throws JSONException {
        return postSummary(p).put("tags", p.getJSONArray("tags"))
                .put("playlists", list(p.optJSONArray("playlists"), playlists, this::ref))
                .put("albums", list(p.optJSONArray("albums"), albums, this::album))
                .put("relatedPosts", list(p.optJSONArray("related"), posts, this::postSummary))
                .put("tracks", list(p.optJSONArray("tracks"), tracks, this::track));
    }

    private static ContentStandIn.Reply json(Object body) {
        return ContentStandIn.Reply.text("application/json", body.toString());
    }

    private static ContentStandIn.Reply missing(ContentStandIn.Request r) {
        return new ContentStandIn.Reply(404, "application/json", ("{\"error\":\"not found: " + r.path + "\"}").getBytes(StandardCharsets.UTF_8));
    }
}
