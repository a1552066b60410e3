/*
 * Turns Rhapsody catalogue JSON into model objects. Every public load builds a URL and picks a
 * parser, then goes through item, list or keyed into fetch. fetch either replays a cached body or
 * issues an HTTP GET, and deliver then parses the body and calls the success or failure consumer.
 * A body is kept in the static cache only when the caller asked for caching and the body parsed.
 * The static from-JSON helpers at the end each map one object and nest into one another, treating
 * absent or null fields as null.
 */
package com.galsaza.deviceapi.rhapsody;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.rhapsody.ArtistSummary;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyGenre;
import com.galsaza.model.rhapsody.RhapsodyPlaylist;
import com.galsaza.model.rhapsody.RhapsodyPost;
import com.galsaza.model.rhapsody.RhapsodyPostTag;
import com.galsaza.model.rhapsody.RhapsodySimilarArtists;
import com.galsaza.utils.http.HttpRequests;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Reads the Rhapsody catalogue (RhapsodyConfig.API) into the model; every answer arrives on the
 * main thread. Loads asked with cache true reuse an earlier answer for the same URL.
 */
public class ContentLoader {
    /**
     * Maps a full request URL to its raw response body. Only bodies that parsed are put here and
     * nothing in this class removes them, so a cached load keeps returning the first answer it
     * got.
     */
    private static final Map<String, String> cache = new ConcurrentHashMap<>();
    /**
     * Used to post cached answers, so they arrive after fetch returns rather than inside the call.
     */
    private static final Handler main = new Handler(Looper.getMainLooper());

    interface Parse<T> {
        T from(String body) throws JSONException;
    }

    static <T> void fetch(final String url, final boolean useCache, final Parse<T> parse,
                          final Consumer<T> ok, final Consumer<Throwable> fail) {
        // A load with useCache false neither reads the cache here nor writes it in deliver.
        final String cached = useCache ? cache.get(url) : null;
        if (cached != null) {
            // A replayed body goes through deliver again with keep false, because it is already
            // stored; it is parsed afresh on each replay.
            main.post(() -> deliver(url, cached, false, parse, ok, fail));
            return;
        }
        HttpRequests.get(url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                // keep follows useCache, so only the network answer of a cached load is stored.
                deliver(url, ((HttpResponse) object).content, useCache, parse, ok, fail);
            }

            @Override
            public void onFailure(Exception e) {
                fail.accept(e);
            }
        });
    }

    private static <T> void deliver(String url, String body, boolean keep, Parse<T> parse, Consumer<T> ok, Consumer<Throwable> fail) {
        T value;
        try {
            // Parsing comes first, so a malformed body is reported through fail and never cached.
            // ok runs outside the try, so an exception thrown inside it is not turned into a
            // failure.
            value = parse.from(body);
        } catch (JSONException e) {
            fail.accept(e);
            return;
        }
        if (keep) {
            cache.put(url, body);
        }
        ok.accept(value);
    }

    static <T> void item(String url, boolean useCache, Parse<T> parse, LoadCallbacks.ItemCallback<T> cb) {
        // item, list and keyed only adapt the three callback styles to fetch's two consumers.
        fetch(url, useCache, parse, cb::onSuccess, cb::onFailure);
    }

    static <T> void list(String url, boolean useCache, ObjParse<T> parse, LoadCallbacks.ListCallback<T> cb) {
        // list expects the whole body to be a JSON array; a body that is an object fails with a
        // JSONException.
        fetch(url, useCache, b -> parseList(new JSONArray(b), parse), cb::onSuccess, cb::onFailure);
    }

    static <T> void keyed(String url, final String key, boolean useCache, Parse<T> parse, final LoadCallbacks.ItemLoadCallback<T, String> cb) {
        // The key, such as a post or album id, comes back with both outcomes, so a caller with
        // several loads running can tell them apart.
        fetch(url, useCache, parse, v -> cb.onSuccess(v, key), e -> cb.onFailure(e, key));
    }

    // ---- the artist page ----

    /** The raw answer: a JSON object whose "bio" is HTML. */
    public static void getArtistBio(String artistId, LoadCallbacks.ItemCallback<String> cb) {
        // The identity parser hands the body over unparsed, so this load never fails at the parse
        // step.
        item(RhapsodyConfig.API + "artists/" + artistId + "/bio", false, b -> b, cb);
    }

    public static void getArtist(String artistId, LoadCallbacks.ItemCallback<ArtistSummary> cb) {
        item(RhapsodyConfig.API + "artists/" + artistId, false, b -> artist(new JSONObject(b)), cb);
    }

    public static void getTopTracks(String artistId, int limit, int offset, LoadCallbacks.ListCallback<RhapsodyArtist> cb) {
        // The URL format must take its arguments in this order: artist id, API key, limit, offset.
        list(String.format(RhapsodyConfig.getTopTracksUrlFormat(), artistId, RhapsodyConfig.API_KEY, limit, offset), false,
                ContentLoader::track, cb);
    }

    public static void getAlbums(String artistId, int limit, LoadCallbacks.ListCallback<RhapsodyAlbum> cb) {
        list(RhapsodyConfig.API + "artists/" + artistId + "/albums?limit=" + limit, false, ContentLoader::album, cb);
    }

    public static void getSimilarArtists(String artistId, LoadCallbacks.ItemCallback<RhapsodySimilarArtists> cb) {
        item(RhapsodyConfig.API + "artists/" + artistId + "/similar", false, b -> {
            JSONObject o = new JSONObject(b);
            RhapsodySimilarArtists s = new RhapsodySimilarArtists();
            // Each of the four lists is null, not empty, when its array is absent from the reply.
            s.similar = parseList(o.optJSONArray("similar"), ContentLoader::artist);
            s.contemporaries = parseList(o.optJSONArray("contemporaries"), ContentLoader::artist);
            s.influencers = parseList(o.optJSONArray("influencers"), ContentLoader::artist);
            s.followers = parseList(o.optJSONArray("followers"), ContentLoader::artist);
            return s;
        }, cb);
    }

    public static void getGenre(String genreId, LoadCallbacks.ItemCallback<RhapsodyGenre> cb) {
        item(RhapsodyConfig.API + "genres/" + genreId, false, b -> genre(new JSONObject(b)), cb);
    }

    // ---- posts, albums, tracks ----

    public static void loadPost(String postId, LoadCallbacks.ItemLoadCallback<RhapsodyPost, String> cb, boolean useCache) {
        // Posts and playlist tracks are the only loads here that can be served from the cache.
        keyed(RhapsodyConfig.API + "posts/" + postId, postId, useCache, b -> post(new JSONObject(b)), cb);
    }

    public static void loadPlaylistTracks(String playlistId, LoadCallbacks.ListCallback<RhapsodyArtist> cb, boolean useCache) {
        // The format arguments are the playlist id, then the API key.
        list(String.format(RhapsodyConfig.getPlaylistTracksUrl(), playlistId, RhapsodyConfig.API_KEY), useCache,
                ContentLoader::track, cb);
    }

    public static void loadAlbum(String albumId, LoadCallbacks.ItemLoadCallback<RhapsodyAlbum, String> cb) {
        keyed(RhapsodyConfig.API + "albums/" + albumId, albumId, false, b -> album(new JSONObject(b)), cb);
    }

    public static void loadTrack(String trackId, LoadCallbacks.ItemCallback<RhapsodyArtist> cb) {
        item(String.format(RhapsodyConfig.getTrackFormat(), trackId, RhapsodyConfig.API_KEY), false, b -> track(new JSONObject(b)), cb);
    }

    // ---- the home page ----

    /** The listener network's top tracks. */
    public static void loadArtists(int limit, int offset, LoadCallbacks.ListCallback<RhapsodyArtist> cb) {
        // Uses the same track parser as the artist's top tracks; the format arguments are API key,
        // limit, offset.
        list(String.format(RhapsodyConfig.getTopTracksFormat(), RhapsodyConfig.API_KEY, limit, offset), false, ContentLoader::track, cb);
    }

    public static void loadPosts(int limit, int offset, LoadCallbacks.ListCallback<RhapsodyPost> cb) {
        list(RhapsodyConfig.API + "posts?limit=" + limit + "&offset=" + offset, false, ContentLoader::post, cb);
    }

    public static void loadNewReleases(int limit, int offset, LoadCallbacks.ListCallback<RhapsodyAlbum> cb) {
        list(RhapsodyConfig.API + "albums/new?limit=" + limit + "&offset=" + offset, false, ContentLoader::album, cb);
    }

    public static void loadPopularArtists(int limit, int offset, LoadCallbacks.ListCallback<ArtistSummary> cb) {
        list(RhapsodyConfig.API + "artists/top?limit=" + limit + "&offset=" + offset, false, ContentLoader::artist, cb);
    }

    public static void loadTags(LoadCallbacks.ListCallback<RhapsodyGenre> cb) {
        list(RhapsodyConfig.API + "tags", false, ContentLoader::genre, cb);
    }

    /** category: artist, track, album or playlist; the listener gets encodedQuery back. */
    public static void search(int limit, final String encodedQuery, final String category, final LoadCallbacks.SearchResultListener l) {
        // Any category other than artist, track or album is parsed as playlists, so an unknown
        // category still yields playlist objects.
        final ObjParse<?> parse = category.equals("artist") ? (ObjParse<ArtistSummary>) ContentLoader::artist
                : category.equals("track") ? (ObjParse<RhapsodyArtist>) ContentLoader::track
                : category.equals("album") ? (ObjParse<RhapsodyAlbum>) ContentLoader::album
                : (ObjParse<RhapsodyPlaylist>) ContentLoader::playlist;
        // encodedQuery goes into the URL unchanged, so it must already be encoded. category and
        // encodedQuery are handed back so the listener can match each result to the request that
        // made it.
        fetch(RhapsodyConfig.API + "search?q=" + encodedQuery + "&type=" + category + "&limit=" + limit, false,
                b -> parseList(new JSONArray(b), parse), items -> l.onResult(items, category, encodedQuery), e -> l.onError(e, category));
    }

    // ---- JSON to model ----

    interface ObjParse<T> {
        T from(JSONObject o) throws JSONException;
    }

    static <T> List<T> parseList(JSONArray a, ObjParse<T> parse) throws JSONException {
        if (a == null) {
            // Returns null rather than an empty list, so a missing field and an empty array stay
            // distinguishable.
            return null;
        }
        List<T> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            // One element that fails to parse fails the whole list; getJSONObject also throws when
            // an element is not an object.
            list.add(parse.from(a.getJSONObject(i)));
        }
        return list;
    }

    static String str(JSONObject o, String key) {
        // Both a JSON null and a missing key give null; other values come back as text, for
        // example {"id": 5} gives "5".
        return o.isNull(key) ? null : o.optString(key, null);
    }

    static ArtistSummary artist(JSONObject o) throws JSONException {
        ArtistSummary a = new ArtistSummary();
        a.id = str(o, "id");
        a.name = str(o, "name");
        JSONObject g = o.optJSONObject("genre");
        // genre, album and track nest these helpers the same way, and a missing sub-object leaves
        // its field null.
        a.genre = g == null ? null : genre(g);
        return a;
    }

    static RhapsodyGenre genre(JSONObject o) throws JSONException {
        RhapsodyGenre g = new RhapsodyGenre();
        g.id = str(o, "id");
        g.name = str(o, "name");
        // Recursive: each sub-genre is parsed the same way, down to genres that have no subGenres
        // array.
        g.subGenres = parseList(o.optJSONArray("subGenres"), ContentLoader::genre);
        return g;
    }

    static RhapsodyAlbum album(JSONObject o) throws JSONException {
        RhapsodyAlbum a = new RhapsodyAlbum();
        a.id = str(o, "id");
        a.name = str(o, "name");
        a.released = str(o, "released");
        JSONObject artist = o.optJSONObject("artist");
        a.artist = artist == null ? null : artist(artist);
        JSONArray images = o.optJSONArray("images");
        // Without an images array the field keeps the model's default; each element is read as a
        // string.
        if (images != null) {
            a.images = new ArrayList<>();
            for (int i = 0; i < images.length(); i++) {
                a.images.add(images.getString(i));
            }
        }
        return a;
    }

    static RhapsodyArtist track(JSONObject o) throws JSONException {
        RhapsodyArtist t = new RhapsodyArtist();
        t.id = str(o, "id");
        // The track's name is stored as its title.
        t.title = str(o, "name");
        JSONObject artist = o.optJSONObject("artist");
        t.artist = artist == null ? null : artist(artist);
        JSONObject album = o.optJSONObject("album");
        t.album = album == null ? null : album(album);
        return t;
    }

    static RhapsodyPlaylist playlist(JSONObject o) {
        RhapsodyPlaylist p = new RhapsodyPlaylist();
        p.id = str(o, "id");
        p.name = str(o, "name");
        return p;
    }

    static RhapsodyPost post(JSONObject o) throws JSONException {
        RhapsodyPost p = new RhapsodyPost();
        p.id = str(o, "id");
        p.title = str(o, "title");
        p.imageUrl = str(o, "imageUrl");
        // A missing date becomes 0.
        p.date = o.optLong("date");
        // Tags are parsed inline, and only their type and content are read.
        p.tags = parseList(o.optJSONArray("tags"), t -> {
            RhapsodyPostTag tag = new RhapsodyPostTag();
            tag.type = str(t, "type");
            tag.content = str(t, "content");
            return tag;
        });
        p.playlists = parseList(o.optJSONArray("playlists"), ContentLoader::playlist);
        p.albums = parseList(o.optJSONArray("albums"), ContentLoader::album);
        // relatedPosts are parsed with this same method, so each related post carries its own
        // nested lists.
        p.relatedPosts = parseList(o.optJSONArray("relatedPosts"), ContentLoader::post);
        p.tracks = parseList(o.optJSONArray("tracks"), ContentLoader::track);
        return p;
    }
}
