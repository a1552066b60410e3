// Stand-in for the Baidu DuerOS SmartMate SDK (not served by any registry): only the members the app
// calls. Its devices are the speakers on the LAN; it reaches them over their HTTP API.
package com.baidu.duer.smartmate.proxy.bean;

/** What the device shows for the item it plays: its token, title and artist. */
public class RenderPlayerMessage {
    private final String token;
    public final String title;
    public final String artist;

    public RenderPlayerMessage(String token, String title, String artist) {
        this.token = token;
        this.title = title;
        this.artist = artist;
    }

    public String getToken() {
        return token;
    }
}
