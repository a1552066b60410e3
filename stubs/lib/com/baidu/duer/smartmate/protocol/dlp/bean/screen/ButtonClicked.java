// Stand-in for the Baidu DuerOS SmartMate SDK (not served by any registry): only the members the app
// calls. Its devices are the speakers on the LAN; it reaches them over their HTTP API.
package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

public enum ButtonClicked {
    PREVIOUS, NEXT, PLAY_PAUSE
}
