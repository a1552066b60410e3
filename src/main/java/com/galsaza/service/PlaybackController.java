/*
 * Wraps one DeviceItem and turns transport, volume, mode and queue requests into setPlayerCmd
 * commands, sent as HTTP GETs to the device's httpapi.asp. Transport commands post a PlayEvent
 * through ModelNotifier only after the speaker answers successfully; volume, mode and channel
 * changes are sent without a callback. The static send and query helpers also work without an
 * instance, as PlayService uses them. Position and status refreshes hand off to a StatusSync poll
 * of the same device.
 */
package com.galsaza.service;

import com.galsaza.deviceapi.playback.event.PlayEvent;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.notify.ModelNotifier;
import com.galsaza.service.browse.BrowseCallback;
import com.galsaza.utils.http.HttpRequests;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Controls what one speaker plays through its HTTP API (setPlayerCmd:...). Times are seconds.
 */
public class PlaybackController {
    /**
     * Package-visible so that PlaybackRegistry can check whether this controller still wraps the
     * registered device object.
     */
    final DeviceItem device;

    public PlaybackController(DeviceItem device) {
        this.device = device;
    }

    /** Sends command=command to the speaker at ip; callback may be null. */
    public static void send(String ip, String command, ResponseCallback callback) {
        // command is placed in the URL as given, so callers must encode its arguments;
        // "setPlayerCmd:vol:30" makes the URL end in ?command=setPlayerCmd:vol:30.
        HttpRequests.get("http://" + ip + "/httpapi.asp?command=" + command, callback);
    }

    /** Sends command to the speaker at ip and hands on the text under key of its JSON answer. */
    public static void query(String ip, String command, final String key, final Consumer<String> onValue,
                             final Consumer<Exception> onFailure) {
        // A transport failure, and a reply that is not JSON or lacks key, both reach onFailure;
        // onValue runs only with a value that was found.
        send(ip, command, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                String value;
                try {
                    value = new JSONObject(((HttpResponse) object).content).getString(key);
                } catch (Exception e) {
                    // This calls the callback's own onFailure method, which forwards the exception
                    // to the onFailure Consumer.
                    onFailure(e);
                    return;
                }
                // Called outside the try, so an exception thrown by onValue is not reported as a
                // failure.
                onValue.accept(value);
            }

            @Override
            public void onFailure(Exception e) {
                onFailure.accept(e);
            }
        });
    }

    private void transport(final String command) {
        // Only onSuccess posts a PlayEvent. The event carries the command without the
        // setPlayerCmd: prefix, for example "seek:90" or "playQueueWithIndex:CurrentQueue:3".
        send(device.ip, "setPlayerCmd:" + command, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                ModelNotifier.getInstance().post(new PlayEvent(device.uuid, command));
            }
        });
    }

    public void play() {
        transport("resume");
    }

    public void pause() {
        transport("pause");
    }

    public void stop() {
        transport("stop");
    }

    /** Plays the speaker's queue called name (its current one: "CurrentQueue") from index. */
    public void playQueue(String name, int index) {
        // Neither name nor index is encoded; playQueue("CurrentQueue", 3) sends
        // setPlayerCmd:playQueueWithIndex:CurrentQueue:3.
        transport("playQueueWithIndex:" + name + ":" + index);
    }

    /** The speaker's queue called name: its "name", "index" and "tracks" (a List of titles). */
    public void browseQueue(final String name, final BrowseCallback callback) {
        // The reply holds a single queue. The requested name is checked against it, and
        // "CurrentQueue" accepts whichever queue the speaker returns.
        send(device.ip, "getPlayQueue", new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                Map<String, Object> queue = new HashMap<>();
                try {
                    JSONObject o = new JSONObject(((HttpResponse) object).content);
                    // A name that does not match the reply's queue becomes a failure instead of
                    // returning the wrong queue.
                    if (!name.equals("CurrentQueue") && !name.equals(o.getString("name"))) {
                        throw new Exception("no queue " + name);
                    }
                    List<String> tracks = new ArrayList<>();
                    JSONArray list = o.getJSONArray("tracks");
                    // A missing name, index or tracks value, or a body that is not JSON, also ends
                    // in callback.onFailure.
                    for (int i = 0; i < list.length(); i++) {
                        tracks.add(list.getString(i));
                    }
                    queue.put("name", o.getString("name"));
                    queue.put("index", o.getInt("index"));
                    queue.put("tracks", tracks);
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                // Called outside the try, so an exception from onSuccess is not turned into
                // onFailure.
                callback.onSuccess(queue);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    public void next() {
        transport("next");
    }

    public void previous() {
        transport("prev");
    }

    public void seekTo(int seconds) {
        // seekTo(90) sends seek:90 and, on success, posts a PlayEvent with "seek:90".
        transport("seek:" + seconds);
    }

    public void setVolume(int volume) {
        // The value is sent as given, without a range check, and no PlayEvent follows.
        send(device.ip, "setPlayerCmd:vol:" + volume, null);
    }

    /** 0 loop list, 1 loop single, 2 shuffle; 3 and 4 are the special (Spotify) shuffle and repeat modes. */
    public void setPlayMode(int mode) {
        send(device.ip, "setPlayerCmd:loopmode:" + mode, null);
    }

    /** 0 stereo, 1 left, 2 right. */
    public void setChannel(int channel) {
        send(device.ip, "setPlayerCmd:channel:" + channel, null);
    }

    /** Asks the speaker for its position now instead of at the next poll. */
    public void requestPositionUpdate() {
        // Same call as requestStatusUpdate: one StatusSync poll of this device with no callback.
        StatusSync.getInstance().poll(device, null);
    }

    /** Asks the speaker for its play status now instead of at the next poll. */
    public void requestStatusUpdate() {
        StatusSync.getInstance().poll(device, null);
    }
}
