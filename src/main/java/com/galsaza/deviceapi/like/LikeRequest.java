/*
 * Sends a like or unlike for one song id to the rating service and reads its JSON reply, where r
 * equal to 0 means success. When the service agrees, the current speaker's playing song gets its
 * favoriteFlag updated, but only if it is a LikeableSongInfo with the same id. Any rejected,
 * unreadable or failed request reaches the caller's onFailure and changes nothing locally.
 */
package com.galsaza.deviceapi.like;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.LikeableSongInfo;
import com.galsaza.utils.http.HttpRequests;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Rates a song at the rating service ("like_song" / "unlike_song"). On success the playing song
 * of the current speaker, when it is that song, keeps the new state.
 */
public class LikeRequest {
    public static final String URL = "http://rating.example/rate";

    public interface Callback {
        void onSuccess();

        void onFailure(Throwable e);
    }

    public void submit(final String songId, final String action, final Callback callback) {
        // Only songId is URL-encoded; action is appended exactly as given.
        String url = URL + "?song=" + URLEncoder.encode(songId, StandardCharsets.UTF_8) + "&action=" + action;
        HttpRequests.get(url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject o = new JSONObject(((HttpResponse) object).content);
                    // A reply without r, or one that is not JSON at all, throws and becomes a
                    // failure. A non-zero r fails with the err text, or with "" when err is
                    // absent.
                    if (o.getInt("r") != 0) {
                        callback.onFailure(new Exception(o.optString("err")));
                        return;
                    }
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                DeviceItem device = WAApplication.instance.currentDevice;
                if (device != null && device.playerStatus.songInfo instanceof LikeableSongInfo) {
                    LikeableSongInfo song = (LikeableSongInfo) device.playerStatus.songInfo;
                    if (song.songId.equals(songId)) {
                        // Any action other than "like_song" writes "0"; the flag changes only
                        // after the service has confirmed the rating.
                        song.favoriteFlag = action.equals("like_song") ? "1" : "0";
                    }
                }
                callback.onSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }
}
