/*
 * Keeps one player per activity. For a play, it records the item with radio.net, ignoring the
 * answer, and starts a one-song queue on the speaker from the item's stream, with the song built
 * by RadioItem.toSongInfo.
 */
package com.galsaza.view.pagesmsccontent.radionet.adapter;

import android.app.Activity;

import com.galsaza.model.SongInfo;
import com.galsaza.service.PlayService;
import com.galsaza.service.callback.PlaybackCallback;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetManager;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import org.teleal.cling.support.c.a.b.f.a_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one radio.net item of a list on the current speaker: its stream as a radio queue (named
 * by the podcast an episode belongs to), recorded as played.
 */
public class RadioNetPlayer {
    private static RadioNetPlayer instance;
    private final Activity activity;

    RadioNetPlayer(Activity activity) {
        this.activity = activity;
    }

    public static RadioNetPlayer getInstance(Activity activity) {
        // A call from another activity replaces the instance, so the held activity is always the
        // last caller's.
        if (instance == null || instance.activity != activity) {
            instance = new RadioNetPlayer(activity);
        }
        return instance;
    }

    public void play(List<RadioItem> items, int position, PlaybackCallback callback) {
        RadioItem item = items.get(position);
        new RadioNetManager().recordPlay(activity, item, null);
        a_2 queue = new a_2();
        // An empty sourceName falls back to the item's title.
        queue.b = item.sourceName.isEmpty() ? item.title : item.sourceName;
        queue.c = "RadioNet";
        queue.d = item.playUri;
        queue.j = true;
        List<SongInfo> songs = new ArrayList<>();
        songs.add(RadioItem.toSongInfo(item));
        // The queue starts at its only song, index 0.
        PlayService.playQueue(queue, songs, 0, callback);
    }
}
