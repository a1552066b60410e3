// Stand-in for the iHeartRadio service (a small working replacement), served by ContentStandIn at
// api.iheartradio.example/api/: a listener's favourite stations (list, add, remove) and skip limits
// (skips left today and per station, each skip counted), for accounts (profile + session) and
// stations from stubs/data/iheartradio.json; what changes is kept in memory.
package com.galsaza.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class IHeartRadioService implements Function<ContentStandIn.Request, ContentStandIn.Reply> {
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, JSONObject> stations = new HashMap<>();
    private final Map<String, Set<String>> favorites = new HashMap<>();
    private final Map<String, Integer> skips = new HashMap<>();
    public int dailySkips;
    public int stationSkips;

    public IHeartRadioService() {
        try (InputStream in = IHeartRadioService.class.getResourceAsStream("/iheartradio.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray accounts = data.getJSONArray("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                sessions.put(accounts.getJSONObject(i).getString("profileId"), accounts.getJSONObject(i).getString("sessionId"));
            }
            JSONArray list = data.getJSONArray("stations");
            for (int i = 0; i < list.length(); i++) {
                stations.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
            }
            JSONObject favs = data.getJSONObject("favorites");
            for (String profile : favs.keySet()) {
                for (int i = 0; i < favs.getJSONArray(profile).length(); i++) favorites(profile).add(favs.getJSONArray(profile).getString(i));
            }
            dailySkips = data.getJSONObject("skips").getInt("daily");
            stationSkips = data.getJSONObject("skips").getInt("station");
        } catch (Exception e) {
            throw new IllegalStateException("cannot read iheartradio.json", e);
        }
    }

    public synchronized Set<String> favorites(String profile) {
        return favorites.computeIfAbsent(profile, k -> new LinkedHashSet<>());
    }

    @Override
    public synchronized ContentStandIn.Reply apply(ContentStandIn.Request r) {
        try {
            return handle(r);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private ContentStandIn.Reply handle(ContentStandIn.Request r) throws JSONException {
        String profile = r.param("profileId");
        if (!r.param("sessionId").equals(sessions.get(profile))) return error("invalid session");
        JSONObject station = stations.get(r.param("id"));
        switch (r.path) {
            case "favorites": {
                List<String> ids = new ArrayList<>(favorites(profile));
                int offset = Integer.parseInt(r.param("offset")), limit = Integer.parseInt(r.param("limit"));
                JSONArray items = new JSONArray();
                for (String id : ids.subList(Math.min(offset, ids.size()), Math.min(offset + limit, ids.size()))) {
                    items.put(new JSONObject().put("id", id).put("type", stations.get(id).getString("type"))
                            .put("name", stations.get(id).getString("name")));
                }
                return json(new JSONObject().put("items", items).put("total", ids.size()));
            }
            case "favorites/add":
                if (station == null || !station.getString("type").equals(r.param("type"))) return error("no such station");
                if (!favorites(profile).add(r.param("id"))) return error("already a favourite");
                return json(new JSONObject().put("ok", true));
            case "favorites/remove":
                if (station == null || !favorites(profile).remove(r.param("id"))) return error("not a favourite");
                return json(new JSONObject().put("ok", true));
            case "skips": {
                String stationKey = profile + "/" + r.param("stationId");
                int daily = dailySkips - skips.getOrDefault(profile, 0);
                int left = stationSkips - skips.getOrDefault(stationKey, 0);
                if (daily > 0 && left > 0) {
                    skips.merge(profile, 1, Integer::sum);
                    skips.merge(stationKey, 1, Integer::sum);
                }
                return json(new JSONObject().put("dailySkipsLeft", daily).put("stationSkipsLeft", left));
            }
            default:
                return new ContentStandIn.Reply(404, "text/plain", new byte[0]);
        }
    }

    private static ContentStandIn.Reply error(String message) throws JSONException {
        return json(new JSONObject().put("error", message));
    }

    private static ContentStandIn.Reply json(JSONObject o) {
        return ContentStandIn.Reply.text("application/json", o.toString());
    }
}
