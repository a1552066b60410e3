/*
 * Makes GET calls to the iHeartRadio web service for the account saved for the app's current
 * speaker. Every request goes through get, which looks up that account, appends its ids to the
 * query, parses the answer as JSON and turns an answer with an error field into a failure.
 * loadFavorites parses pages of stations into a static map by caller-chosen key, which
 * getFavorites reads. The add and remove calls pass the raw JSONObject on and leave that map
 * alone.
 */
package com.galsaza.action.iheartradio.api;

import com.galsaza.action.iheartradio.IHeartRadioUserStore;
import com.galsaza.app.WAApplication;
import com.galsaza.model.iheartradio.SkipLimit;
import com.galsaza.model.iheartradio.UserInfo;
import com.galsaza.model.iheartradio.station.FavoriteStation;
import com.galsaza.utils.http.HttpRequests;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The iHeartRadio service for the account of the current speaker (IHeartRadioUserStore): its
 * favourite stations (list, add, remove) and skip limits. Favourites, once loaded, are kept by key.
 */
public class IHeartRadioApi {
    public static final String BASE = "http://api.iheartradio.example/api/";
    /**
     * Shared by all callers for the life of the process; the lists stored here are later extended
     * in place by appending loads.
     */
    private static final Map<String, List<FavoriteStation>> favorites = new HashMap<>();

    public interface ListCallback<T> {
        void onSuccess(List<T> items, boolean more);

        void onFailure(Throwable error);
    }

    public interface ResultCallback {
        void onSuccess(Object data);

        void onFailure(Throwable error);
    }

    /** The favourites last loaded under key, or null. */
    public static List<FavoriteStation> getFavorites(String key) {
        return favorites.get(key);
    }

    /** Loads limit favourites from offset and keeps them under key (appended after those kept when append). */
    public static void loadFavorites(final String key, int limit, final int offset, final boolean append,
                                     final ListCallback<FavoriteStation> callback) {
        get("favorites?limit=" + limit + "&offset=" + offset, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                List<FavoriteStation> page = new ArrayList<>();
                boolean more;
                try {
                    JSONObject o = (JSONObject) object;
                    JSONArray items = o.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        FavoriteStation f = new FavoriteStation();
                        f.stationId = items.getJSONObject(i).getString("id");
                        f.type = items.getJSONObject(i).getString("type");
                        f.name = items.getJSONObject(i).optString("name");
                        page.add(f);
                    }
                    // more compares the end of this page with the service's total. With offset 20,
                    // 10 items and total 35, 30 < 35 gives true; with total 30 it gives false. A
                    // missing total throws, and the page is reported as a failure.
                    more = offset + page.size() < o.getInt("total");
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                // With append the page is added to the very list kept under key, so a list got
                // earlier from getFavorites grows too. Without append, or with nothing kept yet, a
                // fresh list replaces it; the callback gets only this page.
                List<FavoriteStation> kept = append && favorites.containsKey(key) ? favorites.get(key) : new ArrayList<>();
                kept.addAll(page);
                favorites.put(key, kept);
                callback.onSuccess(page, more);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    public static void addLiveStation(String stationId, ResponseCallback callback) {
        addStation("LR", stationId, callback);
    }

    /** Adds a station of type LR (live), CR (custom) or CT (podcast) to the favourites. */
    public static void addStation(String type, String stationId, ResponseCallback callback) {
        get("favorites/add?type=" + type + "&id=" + encode(stationId), callback);
    }

    public static void removeStation(String type, String stationId, ResponseCallback callback) {
        get("favorites/remove?type=" + type + "&id=" + encode(stationId), callback);
    }

    /** The skips left (a SkipLimit) for skipping trackId on the station; host names the asking app. */
    public static void requestSkipLimit(String stationId, String trackId, String host, final ResultCallback callback) {
        get("skips?stationId=" + encode(stationId) + "&trackId=" + encode(trackId) + "&host=" + host, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                SkipLimit limit = new SkipLimit();
                JSONObject o = (JSONObject) object;
                // optInt gives 0 for a missing or non-numeric count, so an answer without these
                // fields reads as no skips left.
                limit.dailySkipsLeft = o.optInt("dailySkipsLeft");
                limit.stationSkipsLeft = o.optInt("stationSkipsLeft");
                callback.onSuccess(limit);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** A call for the current speaker's account; the callback gets the answer's JSONObject. */
    private static void get(String path, final ResponseCallback callback) {
        // The account is read anew on every call, so saving another account applies from the next
        // request. With none saved the call fails at once and never reaches the network.
        UserInfo user = IHeartRadioUserStore.getInstance().get(WAApplication.instance.currentDevice.uuid);
        if (user == null) {
            callback.onFailure(new Exception("no iHeartRadio account"));
            return;
        }
        // The ids join the query with & when path already has one, else with ?. So
        // favorites?limit=20&offset=0 gains &profileId=…&sessionId=….
        String url = BASE + path + (path.contains("?") ? "&" : "?") + "profileId=" + encode(user.profileId)
                + "&sessionId=" + encode(user.sessionId);
        HttpRequests.get(url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject o = new JSONObject(((HttpResponse) object).content);
                    // An answer that parses but holds an error field goes to onFailure, with that
                    // field's text as the message.
                    if (o.has("error")) {
                        throw new Exception(o.getString("error"));
                    }
                    callback.onSuccess(o);
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    private static String encode(String s) {
        // Encodes one query value in UTF-8: spaces become + and reserved characters become percent
        // escapes.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
