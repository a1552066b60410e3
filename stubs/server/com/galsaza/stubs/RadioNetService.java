// Stand-in for the radio.net API (a small working replacement) at api.radionet.example/v2/, served
// by ContentStandIn: station and podcast details, similar items (same kind, a genre in common), a
// family's stations and podcasts, a podcast's episodes, and per speaker (device) its favourites and
// recently played items. Data from stubs/data/radionet.json; favourites and plays are kept in memory.
// Streams are URLs on streams.radionet.example, images ids that the covers service draws.
package com.galsaza.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class RadioNetService implements Function<ContentStandIn.Request, ContentStandIn.Reply> {
    /** Stations, podcasts and episodes by id, each with its "kind". */
    final Map<String, JSONObject> items = new LinkedHashMap<>();
    final Map<String, Set<String>> favorites = new LinkedHashMap<>();
    final Map<String, List<String>> recent = new LinkedHashMap<>();

    public RadioNetService() {
        try (InputStream in = RadioNetService.class.getResourceAsStream("/radionet.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            add(data.getJSONArray("stations"), "station");
            JSONArray podcasts = data.getJSONArray("podcasts");
            add(podcasts, "podcast");
            for (int i = 0; i < podcasts.length(); i++) {
                JSONObject podcast = podcasts.getJSONObject(i);
                JSONArray episodes = podcast.getJSONArray("episodes");
                for (int e = 0; e < episodes.length(); e++) {
                    JSONObject episode = episodes.getJSONObject(e).put("id", podcast.getString("id") + "-" + (e + 1))
                            .put("podcast", podcast.getString("title")).put("genres", podcast.getJSONArray("genres"));
                    add(new JSONArray().put(episode), "episode");
                }
                podcast.remove("episodes");
            }
            JSONObject fav = data.getJSONObject("favorites");
            for (Iterator<String> devices = fav.keys(); devices.hasNext(); ) {
                String device = devices.next();
                JSONArray ids = fav.getJSONArray(device);
                for (int i = 0; i < ids.length(); i++) favorites(device).add(ids.getString(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read radionet.json", e);
        }
    }

    void add(JSONArray array, String kind) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i).put("kind", kind);
            o.put("image", o.getString("id")).put("stream", "http://streams.radionet.example/" + o.getString("id") + ".mp3");
            items.put(o.getString("id"), o);
        }
    }

    Set<String> favorites(String device) {
        return favorites.computeIfAbsent(device, k -> new LinkedHashSet<>());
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
        String device = r.param("device");
        JSONObject item = p.length > 1 ? items.get(p[1]) : null;
        if (p[0].equals("items") && item != null) {
            if (p.length == 2) return json(item);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject o : items.values()) {
                if (p[2].equals("similar") && o.getString("kind").equals(r.param("type")) && o != item && shareGenre(o, item)
                        || p[2].equals("episodes") && o.getString("kind").equals("episode") && o.getString("podcast").equals(item.getString("title"))) {
                    list.add(o);
                }
            }
            return list(list);
        }
        if (p[0].equals("families") && p.length == 3) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject o : items.values()) {
                if (o.optString("family").equals(p[1]) && o.getString("kind").equals(p[2])) list.add(o);
            }
            return list(list);
        }
        if (p[0].equals("favorites") && !device.isEmpty()) {
            String id = r.param("id");
            if (p.length == 1) {
                List<JSONObject> list = new ArrayList<>();
                for (String fav : favorites(device)) if (items.get(fav).getString("kind").equals(r.param("type"))) list.add(items.get(fav));
                return list(list);
            }
            if (!items.containsKey(id)) return error(404, "no such item");
            if (p[1].equals("add") && favorites(device).add(id) || p[1].equals("remove") && favorites(device).remove(id)) {
                return json(new JSONObject().put("status", "OK"));
            }
            return error(409, p[1].equals("add") ? "a favourite already" : "not a favourite");
        }
        if (p[0].equals("recent") && items.containsKey(r.param("id")) && !device.isEmpty()) {
            List<String> played = recent.computeIfAbsent(device, k -> new ArrayList<>());
            played.remove(r.param("id"));
            played.add(0, r.param("id"));
            List<JSONObject> list = new ArrayList<>();
            for (String id : played) list.add(items.get(id));
            return list(list);
        }
        return error(404, "no such resource: " + r.path);
    }

    static boolean shareGenre(JSONObject a, JSONObject b) throws JSONException {
        JSONArray ga = a.getJSONArray("genres"), gb = b.getJSONArray("genres");
        for (int i = 0; i < ga.length(); i++) for (int j = 0; j < gb.length(); j++) if (ga.getString(i).equals(gb.getString(j))) return true;
        return false;
    }

    static ContentStandIn.Reply list(List<JSONObject> list) throws JSONException {
        return json(new JSONObject().put("total", list.size()).put("items", new JSONArray(list)));
    }

    static ContentStandIn.Reply json(JSONObject o) {
        return ContentStandIn.Reply.text("application/json", o.toString());
    }

    static ContentStandIn.Reply error(int code, String message) throws JSONException {
        return new ContentStandIn.Reply(code, "application/json", new JSONObject().put("error", message).toString().getBytes(StandardCharsets.UTF_8));
    }
}
