// Stand-in for the Baidu DuerOS SmartMate SDK (not served by any registry): only the members the app
// calls. Its devices are the speakers on the LAN; it reaches them over their HTTP API.
package com.baidu.duer.smartmate.duerlink.bean;

public class DuerlinkError {
    public final String message;

    public DuerlinkError(String message) {
        this.message = message;
    }
}
