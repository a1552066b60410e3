/*
 * Sends one playQueue command to the application's current speaker and forwards the reply to any
 * PlaybackCallback among the varargs. The songs become a JSON array, and the parts of the argument
 * are each encoded and joined with colons. The whole argument is then encoded again before
 * PlaybackController.send builds the request. Without a current device, nothing is sent and no
 * callback hears anything.
 */
package com.galsaza.service;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongInfo;
import com.galsaza.service.callback.PlaybackCallback;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.teleal.cling.support.c.a.b.f.a_2;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays a queue on the current speaker: the speaker gets the queue's name, source and list URL,
 * its songs (where the caller has them: a JSON array of uri, title, artist, album and cover) and
 * the index to start at. A PlaybackCallback
 * among the extras hears the speaker's answer.
 */
public class PlayService {

    public static void playQueue(a_2 queue, List<SongInfo> songs, int index, final Object... extras) {
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) {
            return;
        }
        JSONArray list = new JSONArray();
        // A null song list sends an empty JSON array.
        for (int i = 0; songs != null && i < songs.size(); i++) {
            SongInfo song = songs.get(i);
            Map<String, String> item = new LinkedHashMap<>();
            item.put("uri", song.playUri);
            item.put("title", song.title);
            item.put("artist", song.artist);
            item.put("album", song.album);
            item.put("cover", song.albumArtUri);
            list.put(new JSONObject(item));
        }
        // The index comes first, followed by the queue fields c, b and d and the song array. Each
        // part is encoded on its own so that colons inside values cannot split fields. For
        // example, index 2 and a value "My:Q" give "2:My%3AQ:..." before the whole string is
        // encoded a second time into "2%3AMy%253AQ...".
        String arg = index + ":" + enc(queue.c) + ":" + enc(queue.b) + ":" + enc(queue.d) + ":" + enc(list.toString());
        PlaybackController.send(device.ip, "setPlayerCmd:playQueue:" + enc(arg), new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                // Every PlaybackCallback in extras is called, and other extras are ignored. The
                // map passed on has the single key "result", holding the raw reply body.
                for (Object extra : extras) {
                    if (extra instanceof PlaybackCallback) {
                        ((PlaybackCallback) extra).onSuccess(Collections.singletonMap("result", ((HttpResponse) object).content));
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                for (Object extra : extras) {
                    if (extra instanceof PlaybackCallback) {
                        ((PlaybackCallback) extra).onFailure(e);
                    }
                }
            }
        });
    }

    /** value as one command argument. */
    public static String enc(String value) {
        // Null becomes an empty string; URLEncoder uses form encoding, so spaces become "+".
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
