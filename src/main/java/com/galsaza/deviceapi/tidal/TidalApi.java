/*
 * Wraps Tidal API requests made with HttpRequests.get. List calls build a URL and go through list,
 * which turns each element of the answer's "items" array into an AlbumTrack or PlaylistItem
 * through item. Single-value calls go through action, which hands back one named field of the
 * answer. Calls for the user's data carry the session id as a query parameter, and the session and
 * image size are copied onto every parsed item. Each call ends in exactly one success or failure
 * on its callback.
 */
package com.galsaza.deviceapi.tidal;

import com.galsaza.model.tidal.AlbumTrack;
import com.galsaza.model.tidal.PlaylistItem;
import com.galsaza.service.PlayService;
import com.galsaza.utils.http.HttpRequests;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The Tidal API (TidalUrls.API): catalogue lists of artists, albums and playlists, and the user's
 * favourites and playlists, which need the user's session. Answers arrive on the main looper.
 */
public class TidalApi {

    /**
     * Carries one string from the answer: an image URL, an etag or a status.
     */
    public interface ActionCallback {
        void onSuccess(String result);

        void onFailure(Throwable error);
    }

    /** type: the list asked for (the filter or kind passed); total: the items the service has. */
    public interface ListCallback {
        void onSuccess(String type, int total, List<AlbumTrack> list);

        void onFailure(Throwable error);
    }

    /** The URL of the artist's picture. */
    public static void getArtistImage(String id, final ActionCallback cb) {
        HttpRequests.get(TidalUrls.API + "artists/" + id, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    // The "picture" field is required; a missing one throws and goes to onFailure.
                    cb.onSuccess(TidalUrls.image(new JSONObject(((HttpResponse) object).content).getString("picture"), "320x320"));
                } catch (Exception e) {
                    cb.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                cb.onFailure(e);
            }
        });
    }

    /** The artist's top tracks; kind names the list to cb ("Tracks"). */
    public static void getArtistTracks(String type, String id, String size, String kind, int offset, int limit, ListCallback cb) {
        // kind is only echoed to cb as its type; the session is blank because this URL carries
        // none.
        list(TidalUrls.buildQueueUrl(type, id, offset, limit), kind, size, "", cb);
    }

    /** The artist's albums of one filter: ALBUMS, EPSANDSINGLES or COMPILATIONS (appears on). */
    public static void getArtistAlbums(String type, String id, String size, String filter, int offset, int limit, ListCallback cb) {
        // filter is used both in the URL and as the type handed back to cb, so one callback can
        // tell the three album lists apart.
        list(TidalUrls.API + type + "/" + id + "/albums?filter=" + filter + "&offset=" + offset + "&limit=" + limit, filter, size, "", cb);
    }

    public static void getAlbumTracks(String id, String size, String countryCode, int offset, String sessionId, ListCallback cb) {
        // country appends nothing for an empty code; albumUrl always ends in a query string, so
        // the "&" form fits.
        list(TidalUrls.albumUrl(id, offset, sessionId) + country(countryCode), "albums", size, sessionId, cb);
    }

    public static void getPlaylistTracks(String type, String id, String size, String countryCode, int offset, String sessionId, ListCallback cb) {
        list(TidalUrls.playlistUrl(type, id, offset, sessionId) + country(countryCode), type, size, sessionId, cb);
    }

    /** The playlist's etag, which a change of the playlist must name. */
    public static void getPlaylistEtag(String type, String uuid, int offset, String sessionId, ActionCallback cb) {
        // action reads the answer's "etag" field, the value deletePlaylistTrack then expects.
        action(TidalUrls.API + type + "/" + uuid + "?offset=" + offset + "&sessionId=" + PlayService.enc(sessionId), "etag", cb);
    }

    /** Removes the track at index from the user's playlist; etag must be the playlist's current one. */
    public static void deletePlaylistTrack(String uuid, int index, String sessionId, String etag, ActionCallback cb) {
        // cb gets the answer's new etag, to pass to the next change of the same playlist.
        action(TidalUrls.API + "playlists/" + uuid + "/items/" + index + "/delete?etag=" + PlayService.enc(etag)
                + "&sessionId=" + PlayService.enc(sessionId), "etag", cb);
    }

    /** Adds the item (idKey: artistId, albumId, uuid or trackId) to the user's favourites of type. */
    public static void addFavorite(String userId, String type, String idKey, String id, String sessionId, ActionCallback cb) {
        // Example: type "albums", idKey "albumId", id "42" builds
        // users/<user>/favorites/albums/add?albumId=42 plus the session; cb gets the answer's
        // "status".
        action(user(userId) + "favorites/" + type + "/add?" + idKey + "=" + PlayService.enc(id) + "&sessionId=" + PlayService.enc(sessionId), "status", cb);
    }

    public static void removeFavorite(String userId, String type, String id, String sessionId, ActionCallback cb) {
        action(user(userId) + "favorites/" + type + "/" + PlayService.enc(id) + "/delete?sessionId=" + PlayService.enc(sessionId), "status", cb);
    }

    /** The user's favourite artists, albums or tracks (type). */
    public static void getUserFavorites(String userId, String type, String sessionId, String size, int offset, int limit, ListCallback cb) {
        list(user(userId) + "favorites/" + type + "?offset=" + offset + "&limit=" + limit + "&sessionId=" + PlayService.enc(sessionId), type, size, sessionId, cb);
    }

    /** The user's own playlists and favourite playlists. */
    public static void getUserPlaylists(String userId, String type, String sessionId, String size, int offset, int limit, ListCallback cb) {
        list(user(userId) + "playlistsAndFavoritePlaylists?offset=" + offset + "&limit=" + limit + "&sessionId=" + PlayService.enc(sessionId), type, size, sessionId, cb);
    }

    /**
     * userId goes through PlayService.enc, and the trailing slash lets callers append the rest of
     * the path.
     */
    static String user(String userId) {
        return TidalUrls.API + "users/" + PlayService.enc(userId) + "/";
    }

    static String country(String countryCode) {
        // countryCode must not be null. "" leaves the URL unchanged, while "US" adds
        // &countryCode=US as given.
        return countryCode.isEmpty() ? "" : "&countryCode=" + countryCode;
    }

    /** A change: cb gets the answer's field key. */
    static void action(String url, final String key, final ActionCallback cb) {
        HttpRequests.get(url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    // A missing key, a non-JSON body or an object that is not an HttpResponse all
                    // end in cb.onFailure rather than escaping the callback.
                    cb.onSuccess(new JSONObject(((HttpResponse) object).content).getString(key));
                } catch (Exception e) {
                    cb.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                cb.onFailure(e);
            }
        });
    }

    static void list(String url, final String type, final String size, final String sessionId, final ListCallback cb) {
        HttpRequests.get(url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                List<AlbumTrack> items = new ArrayList<>();
                try {
                    JSONObject page = new JSONObject(((HttpResponse) object).content);
                    // A page without "items" fails as a whole.
                    JSONArray array = page.getJSONArray("items");
                    for (int i = 0; i < array.length(); i++) {
                        // One bad element fails the whole page: the items parsed so far are
                        // dropped, and only onFailure is called.
                        items.add(item(array.getJSONObject(i), size, sessionId));
                    }
                    // total falls back to the number parsed; e.g. 20 items and no
                    // totalNumberOfItems gives 20.
                    cb.onSuccess(type, page.optInt("totalNumberOfItems", items.size()), items);
                } catch (Exception e) {
                    cb.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                cb.onFailure(e);
            }
        });
    }

    /** A playlist (uuid), an artist (name), a track (album) or an album. */
    static AlbumTrack item(JSONObject o, String size, String sessionId) throws Exception {
        // The checks run in this order, so an object that has both "uuid" and "name" is read as a
        // playlist.
        AlbumTrack item = o.has("uuid") ? new PlaylistItem() : new AlbumTrack();
        item.sessionId = sessionId;
        // title falls back to name, and gives "" when both are missing.
        item.title = o.optString("title", o.optString("name"));
        if (item instanceof PlaylistItem) {
            ((PlaylistItem) item).uuid = o.getString("uuid");
            // A playlist needs "image"; without it getString throws and the whole page fails.
            item.albumArtUri = TidalUrls.image(o.getString("image"), size);
            return item;
        }
        if (o.has("name")) {
            item.artistId = o.getLong("id");
            item.artist = item.title;
            return item;
        }
        JSONObject artist = o.getJSONObject("artist");
        item.artistId = artist.getLong("id");
        item.artist = artist.getString("name");
        JSONObject album = o.optJSONObject("album");
        item.itemId = o.getLong("id");
        // With no "album" object the item is taken as an album itself: its own id, title and
        // "cover" stand in.
        item.albumId = album == null ? item.itemId : album.getLong("id");
        item.album = album == null ? item.title : album.getString("title");
        item.albumArtUri = TidalUrls.image(album == null ? o.getString("cover") : album.getString("cover"), size);
        // Seconds to milliseconds, e.g. 215 becomes 215000; a missing duration gives 0.
        item.duration = o.optLong("duration") * 1000;
        return item;
    }
}
