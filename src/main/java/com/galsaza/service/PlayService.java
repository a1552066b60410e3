package com.galsaza.service;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongInfo;
import com.galsaza.service.callback.PlaybackCallback;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;

import org.teleal.cling.support.c.a.b.f.a_2;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * Plays a queue on the current speaker: the speaker gets the queue's name, source and list URL,
 * the titles of its songs (where the caller has them) and the index to start at. A PlaybackCallback
 * among the extras hears the speaker's answer.
 */
public class PlayService {

    public static void playQueue(a_2 queue, List<SongInfo> songs, int index, final Object... extras) {
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) {
            return;
        }
        StringBuilder titles = new StringBuilder();
        for (int i = 0; songs != null && i < songs.size(); i++) {
            titles.append(i == 0 ? "" : "|").append(songs.get(i).title);
        }
        String arg = index + ":" + enc(queue.c) + ":" + enc(queue.b) + ":" + enc(queue.d) + ":" + enc(titles.toString());
        PlaybackController.send(device.ip, "setPlayerCmd:playQueue:" + enc(arg), new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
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
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
