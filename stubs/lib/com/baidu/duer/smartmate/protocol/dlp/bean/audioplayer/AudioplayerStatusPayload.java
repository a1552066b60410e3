// Stand-in for the Baidu DuerOS SmartMate SDK (not served by any registry): only the members the app
// calls. Its devices are the speakers on the LAN; it reaches them over their HTTP API.
package com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer;

/** The device's audio player: the token of the item it plays (null when none) and its activity. */
public class AudioplayerStatusPayload {
    private final String token;
    public final String playerActivity;

    public AudioplayerStatusPayload(String token, String playerActivity) {
        this.token = token;
        this.playerActivity = playerActivity;
    }

    public String getToken() {
        return token;
    }
}
