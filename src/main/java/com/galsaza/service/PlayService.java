package com.galsaza.service;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongInfo;

import org.teleal.cling.support.c.a.b.f.a_2;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Plays a queue on the current speaker: the speaker gets the queue's name, source and list URL,
 * the titles of its songs (where the caller has them) and the index to start at.
 */
public class PlayService {

    public static void playQueue(a_2 queue, List<SongInfo> songs, int index, Object... extras) {
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) {
            return;
        }
        StringBuilder titles = new StringBuilder();
        for (int i = 0; songs != null && i < songs.size(); i++) {
            titles.append(i == 0 ? "" : "|").append(songs.get(i).title);
        }
        String arg = index + ":" + enc(queue.c) + ":" + enc(queue.b) + ":" + enc(queue.d) + ":" + enc(titles.toString());
        PlaybackController.send(device.ip, "setPlayerCmd:playQueue:" + enc(arg), null);
    }

    /** value as one command argument. */
    public static String enc(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
