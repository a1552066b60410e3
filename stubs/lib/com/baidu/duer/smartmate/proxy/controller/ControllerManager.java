// Stand-in for the Baidu DuerOS SmartMate SDK (not served by any registry): only the members the app
// calls. Its devices are the speakers on the LAN; it reaches them over their HTTP API.
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.AudioplayerStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlaybackInfoPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.ButtonClicked;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayListMessage;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayerMessage;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Controls a connected device's player: button commands carry the token of the item they act on
 * (duerosButton:<button>:<token>); after each the device's new status reaches the observers.
 */
public class ControllerManager {
    private final DuerDevice device;
    private final List<DCSRenderPlayerObserver> playerObservers = new ArrayList<>();
    private final List<DCSDataObserver<RenderPlayListMessage>> playListObservers = new ArrayList<>();

    public ControllerManager(DuerDevice device) {
        this.device = device;
    }

    public void btnClickedCommand(ButtonClicked button, String token) {
        device.send("duerosButton:" + button.name() + ":" + token, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                getAudioPlayerStatus();
                getRenderPlayerInfoStatus();
            }
        });
    }

    public void registerAudioPlayerObserver(DCSRenderPlayerObserver observer) {
        playerObservers.add(observer);
    }

    public void unregisterAudioPlayerObserver(DCSRenderPlayerObserver observer) {
        playerObservers.remove(observer);
    }

    public void registerPlayListObserver(DCSDataObserver<RenderPlayListMessage> observer) {
        playListObservers.add(observer);
    }

    public void unregisterPlayListObserver(DCSDataObserver<RenderPlayListMessage> observer) {
        playListObservers.remove(observer);
    }

    /** The player's status and position reach the player observers. */
    public void getAudioPlayerStatus() {
        status(o -> {
            for (DCSRenderPlayerObserver ob : new ArrayList<>(playerObservers)) {
                ob.onDataChanaged("AudioPlayer", new AudioplayerStatusPayload(token(o), o.optString("playerActivity")));
                ob.onPlaybackInfoDataChanged("PlaybackInfo", new PlaybackInfoPayload(o.optLong("offsetInMilliseconds")));
            }
        });
    }

    /** What the player shows reaches the player observers, its list the play list observers. */
    public void getRenderPlayerInfoStatus() {
        status(o -> {
            for (DCSRenderPlayerObserver ob : new ArrayList<>(playerObservers)) {
                ob.onRenderPlayInfoDataChanged("RenderPlayerInfo",
                        new RenderPlayerMessage(token(o), o.optString("title"), o.optString("artist")));
            }
            List<String> titles = new ArrayList<>();
            JSONArray list = o.optJSONArray("playlist");
            for (int i = 0; list != null && i < list.length(); i++) {
                titles.add(list.optString(i));
            }
            for (DCSDataObserver<RenderPlayListMessage> ob : new ArrayList<>(playListObservers)) {
                ob.onDataChanaged("RenderPlayList", new RenderPlayListMessage(titles));
            }
        });
    }

    private static String token(JSONObject o) {
        String token = o.optString("token");
        return token.isEmpty() ? null : token;
    }

    private void status(final Consumer<JSONObject> then) {
        device.send("duerosPlayerStatus", new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    then.accept(new JSONObject(((HttpResponse) object).content));
                } catch (org.json.JSONException e) {
                    // no status: nothing to tell
                }
            }
        });
    }
}
