// Stand-in for the Baidu DuerOS SmartMate SDK (not served by any registry): only the members the app
// calls. Its devices are the speakers on the LAN; it reaches them over their HTTP API.
package com.baidu.duer.smartmate.proxy.bean;

import java.util.List;

/** The titles of the device's play list. */
public class RenderPlayListMessage {
    public final List<String> titles;

    public RenderPlayListMessage(List<String> titles) {
        this.titles = titles;
    }
}
