// Stand-in for the Baidu DuerOS SmartMate SDK (not served by any registry): only the members the app
// calls. Its devices are the speakers on the LAN; it reaches them over their HTTP API.
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlaybackInfoPayload;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayerMessage;

/** Hears the audio player status (onDataChanaged), what it shows and where it is. */
public interface DCSRenderPlayerObserver extends DCSDataObserver<Object> {
    void onRenderPlayInfoDataChanged(String key, RenderPlayerMessage message);

    void onPlaybackInfoDataChanged(String key, PlaybackInfoPayload payload);
}
