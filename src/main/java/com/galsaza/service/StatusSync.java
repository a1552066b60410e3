/*
 * A self-rescheduling Runnable on a main-looper Handler asks the current speaker for its status
 * once a second, and callers can also run poll themselves with a completion Runnable. Each answer
 * is parsed and handed to apply, which compares it field by field with the speaker's PlayerStatus,
 * writes the differences in and collects what changed. A field guarded by a PlayerStatus timer is
 * taken from the speaker only once that timer has expired. Events and broadcasts go out only when
 * the polled speaker is still the current one, and the polling set keeps ticks from stacking
 * requests for one speaker.
 */
package com.galsaza.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galsaza.app.WAApplication;
import com.galsaza.deviceapi.util.log.AppLog;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.LikeableSongInfo;
import com.galsaza.model.PlayerStatus;
import com.galsaza.model.SongInfo;
import com.galsaza.model.alexa.AlexaAlbumInfo;
import com.galsaza.model.deezer.DeezerSongInfo;
import com.galsaza.model.iheartradio.station.StationInfo;
import com.galsaza.model.notify.ModelNotifier;
import com.galsaza.model.notify.UpdateEvent;
import com.galsaza.model.notify.UpdateType;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;

import org.json.JSONObject;
import org.teleal.cling.support.c.a.g.b_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Polls the current speaker's getPlayerStatus into its PlayerStatus and tells the screens what
 * changed: ModelNotifier UpdateEvents and the broadcasts the play views register for (a new
 * skip-limit message of the speaker among them). A value the app has just set is kept while its
 * StatusTimer runs.
 */
public class StatusSync {
    /**
     * Both the delay before the first poll after start() and the gap between later polls.
     */
    public static final long INTERVAL_MS = 1000;
    private static final StatusSync instance = new StatusSync();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Uuids of speakers whose getPlayerStatus request is still open; while a uuid is here a tick
     * sends nothing, so a speaker slower than INTERVAL_MS does not pile up requests.
     */
    private final Set<String> polling = new HashSet<>();

    /**
     * Reads the current device anew on every run, so a device switch changes what is polled; with
     * no device it only reschedules. The next run is planned when the request is sent, not when it
     * returns.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            DeviceItem device = WAApplication.instance.currentDevice;
            if (device != null) {
                poll(device, null);
            }
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public static StatusSync getInstance() {
        return instance;
    }

    /** Polls every INTERVAL_MS until stop(). */
    public void start() {
        // Removing first keeps a second start() from running two tick chains at once.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, INTERVAL_MS);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    /** One poll of device; done (may be null) runs on the main looper when it has been applied. */
    public void poll(final DeviceItem device, final Runnable done) {
        // add is false while a request for this uuid is open: a tick then skips, but a caller with
        // done still sends its own request, so done follows a fresh status.
        if (!polling.add(device.uuid) && done == null) {
            return;
        }
        PlaybackController.send(device.ip, "getPlayerStatus", new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                // The uuid is freed before apply, so later ticks can poll again whatever apply
                // does.
                polling.remove(device.uuid);
                try {
                    // A body that is not JSON throws here; it is logged, the status stays as it
                    // was and done still runs.
                    apply(device, new JSONObject(((HttpResponse) object).content));
                } catch (Exception e) {
                    AppLog.error("StatusSync", "bad player status from " + device.ip + ": " + e);
                }
                if (done != null) {
                    done.run();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the uuid is freed too and done still runs, so a waiting caller is not
                // left hanging; the status is unchanged.
                polling.remove(device.uuid);
                AppLog.error("StatusSync", device.ip + " getPlayerStatus: " + e);
                if (done != null) {
                    done.run();
                }
            }
        });
    }

    /**
     * Fills device.playerStatus even when device is not the current one; a missing key reads as ""
     * or 0. For the current device the UpdateEvents are posted first and the broadcasts after,
     * each in the order the fields are checked.
     */
    void apply(DeviceItem device, JSONObject o) {
        PlayerStatus s = device.playerStatus;
        List<UpdateType> changed = new ArrayList<>();
        List<String> actions = new ArrayList<>();

        String source = o.optString("source");
        String medium = o.optString("medium");
        SongInfo song = songFrom(o, source);
        // A new source, medium or track replaces the whole song object. Otherwise the old object
        // stays, and for a Deezer song only skipLimit is refreshed, so a new skip count alone
        // posts nothing.
        if (!source.equals(s.trackSource) || !medium.equals(s.playMedium) || !sameTrack(s.songInfo, song)) {
            s.trackSource = source;
            s.playMedium = medium;
            s.songInfo = song;
            changed.add(UpdateType.TYPE_UPDATE_ALBUMINFO);
            actions.add("album info update ");
        } else if (s.songInfo instanceof DeezerSongInfo) {
            ((DeezerSongInfo) s.songInfo).skipLimit = o.optInt("skipLimit");
        }

        long duration = o.optLong("duration");
        long position = o.optLong("position");
        // While either timer runs, the speaker's position is ignored so the bar does not jump
        // back: after a seek to 120000 the speaker may still report 60000, and tickTime stays
        // 120000. A new duration still counts.
        boolean positionFree = s.tickTimer.isExpired() && s.seekTimer.isExpired();
        if (duration != s.totalTime || (positionFree && position != s.tickTime)) {
            s.totalTime = duration;
            if (positionFree) {
                s.tickTime = position;
            }
            changed.add(UpdateType.TYPE_UPDATE_SEEKTIME);
            actions.add("tick time update ");
        }
        String status = o.optString("status");
        // A status the app has just set, such as a pause, is not overwritten by an older one from
        // the speaker while playStatusTimer runs.
        if (s.playStatusTimer.isExpired() && !status.equals(s.playStatus)) {
            s.playStatus = status;
            changed.add(UpdateType.TYPE_UPDATE_PLAYSTATUS);
            actions.add("play status update");
        }
        int volume = o.optInt("volume");
        if (s.volumeTimer.isExpired() && volume != s.volume) {
            s.volume = volume;
            changed.add(UpdateType.TYPE_UPDATE_VOLUME);
            actions.add("volume update ");
        }
        int mode = o.optInt("loop");
        // Loop mode and mute changes only broadcast; they post no UpdateEvent.
        if (s.playModeTimer.isExpired() && mode != s.playMode) {
            s.playMode = mode;
            actions.add("play mode update ");
        }
        // The channel is taken silently: no event and no broadcast.
        if (s.channelTimer.isExpired()) {
            s.channel = o.optInt("channel");
        }
        int mute = o.optInt("mute");
        if (mute != s.mute) {
            s.mute = mute;
            actions.add("mute update ");
        }
        String hint = o.optString("skipLimitHint");
        // The hint is stored on every poll, blanks included, so "A", "A" broadcasts once but "A",
        // "", "A" broadcasts twice.
        boolean newHint = !hint.isEmpty() && !hint.equals(s.skipLimitHint);
        s.skipLimitHint = hint;

        // For another speaker the status is kept but nothing is announced, and its new hint is
        // lost because it is already stored.
        if (device != WAApplication.instance.currentDevice) {
            return;
        }
        for (UpdateType type : changed) {
            ModelNotifier.getInstance().post(new UpdateEvent(type));
        }
        for (String action : actions) {
            WAApplication.instance.sendBroadcast(new Intent(action));
        }
        if (newHint) {
            WAApplication.instance.sendBroadcast(new Intent("alexa pandora skip limit")
                    .putExtra("skip_limit_hint", hint).putExtra("uuid", device.uuid));
        }
    }

    /** The song type of the source: rated songs and Deezer tracks carry more than a SongInfo. */
    static SongInfo songFrom(JSONObject o, String source) {
        // The first matching check decides the type, so b_2.h wins over the others, and a source
        // containing Deezer whose medium starts with ALEXA, in any case, becomes an
        // AlexaAlbumInfo.
        SongInfo song;
        if (b_2.h(source)) {
            LikeableSongInfo likeable = new LikeableSongInfo();
            // A missing like key reads as "0".
            likeable.favoriteFlag = o.optString("like", "0");
            song = likeable;
        } else if (o.optString("medium").toUpperCase().startsWith("ALEXA")) {
            AlexaAlbumInfo alexa = new AlexaAlbumInfo();
            alexa.radioName = o.optString("radioName");
            alexa.controls = o.optInt("controls");
            song = alexa;
        } else if (source.contains("iHeartRadio")) {
            StationInfo station = new StationInfo();
            station.stationId = o.optString("stationId");
            station.stationType = o.optString("stationType");
            song = station;
        } else if (source.contains("Deezer")) {
            DeezerSongInfo deezer = new DeezerSongInfo();
            deezer.skipLimit = o.optInt("skipLimit");
            deezer.trackType = o.optInt("trackType");
            song = deezer;
        } else {
            song = new SongInfo();
        }
        // Missing keys give "" or 0 here, so the equals calls in sameTrack meet no null strings
        // from this method.
        song.title = o.optString("title");
        song.artist = o.optString("artist");
        song.album = o.optString("album");
        song.albumArtUri = o.optString("cover");
        song.playUri = o.optString("uri");
        song.songId = o.optString("songId");
        // song is typed SongInfo, so this sets SongInfo's numeric stationId, not the text id the
        // StationInfo got above.
        song.stationId = o.optLong("stationId");
        song.quality = o.optInt("quality");
        song.sourceName = source;
        return song;
    }

    /** Same track: the song that plays is unchanged, so what the app learnt about it is kept. */
    static boolean sameTrack(SongInfo a, SongInfo b) {
        // A change of song class counts as a new track. Fields not compared here, such as the like
        // flag, radioName or the StationInfo ids, change nothing on their own, and skipLimit is
        // refreshed by apply instead.
        return a.getClass() == b.getClass() && a.title.equals(b.title) && a.artist.equals(b.artist)
                && a.album.equals(b.album) && a.playUri.equals(b.playUri)
                && a.albumArtUri.equals(b.albumArtUri) && a.stationId == b.stationId && a.quality == b.quality
                && Objects.equals(a.sourceName, b.sourceName) && a.songId.equals(b.songId)
                && (!(a instanceof AlexaAlbumInfo) || ((AlexaAlbumInfo) a).controls == ((AlexaAlbumInfo) b).controls);
    }
}
