/*
 * Builds each request URL from API, passing every id and the speaker uuid through PlayService.enc,
 * and sends it with HttpRequests.get. Lists go through list(), which reads the answer's items
 * array into RadioItems with fill() and reports them to the Callback under a fixed tag.
 * loadStationDetail instead fills one item the caller owns. Parse errors take the same path as
 * failed requests, to onFailure, and the favourite add and remove calls hand the raw answer text
 * to a Tidal ActionCallback.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.app.Activity;

import com.galsaza.app.WAApplication;
import com.galsaza.deviceapi.tidal.TidalApi;
import com.galsaza.service.PlayService;
import com.galsaza.utils.http.HttpRequests;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioNetFamilyType;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioNetItemType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The radio.net service (API): station and podcast details, similar items, a family's stations
 * and podcasts, a podcast's episodes, and the favourites and recently played items of the current
 * speaker. Answers arrive on the main looper.
 */
public class RadioNetManager {
    public static final String API = "http://api.radionet.example/v2/";
    public static final String IMAGES = "http://covers.example/radionet/";

    /** tag: what the caller handed in (or the list's name); offset: where the list starts. */
    public interface Callback {
        /**
         * offset is 0 for every answer sent from this class.
         */
        void onSuccess(String tag, int offset, List<RadioItem> items);

        /** A page of a longer list: maxItems is the length of the whole list. */
        void onPageLoaded(String tag, int offset, int maxItems, List<RadioItem> items);

        void onFailure(Throwable error);
    }

    /** Stations (or podcasts) like the one with this id. */
    public void loadSimilarStations(RadioNetItemType type, String id, Callback cb) {
        // The type's lowercase name is the query value, e.g. PODCAST gives type=podcast.
        list(API + "items/" + PlayService.enc(id) + "/similar?type=" + type.name().toLowerCase(), "similar", cb);
    }

    /** Fills item with the detail of the station or podcast id (its family among it). */
    public void loadStationDetail(final String tag, final RadioItem item, String id, final Callback cb) {
        get(API + "items/" + PlayService.enc(id), cb, content -> {
            // The caller's item is filled in place and handed back as the only element, under the
            // caller's tag rather than a list name.
            fill(item, new JSONObject(content));
            List<RadioItem> items = new ArrayList<>();
            items.add(item);
            cb.onSuccess(tag, 0, items);
        });
    }

    public void loadFamilyStations(String familyId, RadioNetFamilyType type, Callback cb) {
        list(API + "families/" + PlayService.enc(familyId) + "/" + type.name().toLowerCase(), "family", cb);
    }

    /**
     * Sends the same request as loadFamilyStations; type alone chooses stations or podcasts.
     */
    public void loadFamilyPodcasts(String familyId, RadioNetFamilyType type, Callback cb) {
        loadFamilyStations(familyId, type, cb);
    }

    public void loadEpisodes(String podcastId, Callback cb) {
        list(API + "items/" + PlayService.enc(podcastId) + "/episodes", "episodes", cb);
    }

    /** Tells the service the current speaker played item (its recently played list). */
    public void recordPlay(Activity activity, RadioItem item, Callback cb) {
        // The answer is read as a list and reported under "recent"; with a null cb it is dropped.
        list(API + "recent/add?device=" + device() + "&id=" + PlayService.enc(item.stationId), "recent", cb);
    }

    /** The current speaker's favourite stations or podcasts (type). */
    public static void loadFavorites(Activity activity, RadioNetItemType type, Callback cb) {
        list(API + "favorites?device=" + device() + "&type=" + type.name().toLowerCase(), "favorites", cb);
    }

    public static void addFavorite(Activity activity, String id, TidalApi.ActionCallback cb) {
        action(API + "favorites/add?device=" + device() + "&id=" + PlayService.enc(id), cb);
    }

    public static void removeFavorite(Activity activity, String id, TidalApi.ActionCallback cb) {
        action(API + "favorites/remove?device=" + device() + "&id=" + PlayService.enc(id), cb);
    }

    /**
     * Needs a current device: its uuid is read without a null check.
     */
    static String device() {
        return PlayService.enc(WAApplication.instance.currentDevice.uuid);
    }

    interface Body {
        void read(String content) throws Exception;
    }

    /**
     * Any exception thrown while body reads the content goes to onFailure, so a bad answer reaches
     * cb the same way a failed request does; a null cb drops both.
     */
    static void get(String url, final Callback cb, final Body body) {
        HttpRequests.get(url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    body.read(((HttpResponse) object).content);
                } catch (Exception e) {
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (cb != null) {
                    cb.onFailure(e);
                }
            }
        });
    }

    static void list(String url, final String tag, final Callback cb) {
        get(url, cb, content -> {
            // getJSONArray throws when items is missing, which ends the call in onFailure.
            JSONObject page = new JSONObject(content);
            JSONArray array = page.getJSONArray("items");
            List<RadioItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                RadioItem item = new RadioItem();
                fill(item, array.getJSONObject(i));
                items.add(item);
            }
            if (cb != null) {
                cb.onSuccess(tag, 0, items);
                // A missing total counts as the number of items received, so no page call follows.
                // With total 120 and 50 items, onSuccess is sent and then onPageLoaded(tag, 0,
                // 120, items).
                if (page.optInt("total", items.size()) > items.size()) {
                    cb.onPageLoaded(tag, 0, page.getInt("total"), items);
                }
            }
        });
    }

    /**
     * Unlike get, cb must be non-null here, and the content is passed on unparsed.
     */
    static void action(String url, final TidalApi.ActionCallback cb) {
        HttpRequests.get(url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                cb.onSuccess(((HttpResponse) object).content);
            }

            @Override
            public void onFailure(Exception e) {
                cb.onFailure(e);
            }
        });
    }

    /**
     * id, title and kind are required: getString throws when one is missing, which fails the whole
     * answer, not just this item.
     */
    static void fill(RadioItem item, JSONObject o) throws Exception {
        item.stationId = o.getString("id");
        item.title = o.getString("title");
        item.description = o.optString("description");
        // Without an image name the id is used, e.g. id s42 gives IMAGES + "s42.png".
        item.imageUrl = IMAGES + o.optString("image", item.stationId) + ".png";
        item.playUri = o.optString("stream");
        item.familyId = o.optString("family");
        item.city = o.optString("city");
        item.country = o.optString("country");
        item.bitrate = o.optString("bitrate");
        item.artistName = o.optString("publisher");
        item.subtitle = o.optString("subtitle");
        item.artistId = o.optLong("artistId");
        item.contextId = o.optString("contextId");
        JSONArray genres = o.optJSONArray("genres");
        // genres and tags are cleared first, so filling an item again, as loadStationDetail does,
        // leaves no duplicates.
        item.genres.clear();
        for (int i = 0; genres != null && i < genres.length(); i++) {
            item.genres.add(genres.getString(i));
        }
        String kind = o.getString("kind");
        item.tags.clear();
        // Every kind other than "station" is tagged PODCAST.
        item.tags.add(kind.equals("station") ? RadioNetItemType.STATION : RadioNetItemType.PODCAST);
        // A podcast names its own list; any other item takes the podcast field, which is empty
        // when the answer has none.
        item.sourceName = kind.equals("podcast") ? item.title : o.optString("podcast");
    }
}
