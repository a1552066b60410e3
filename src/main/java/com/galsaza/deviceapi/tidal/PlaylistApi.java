/*
 * Sends the current speaker a setPlayContext command naming the list type, its id, and the page
 * (offset and size) that the queue to be played comes from.
 */
package com.galsaza.deviceapi.tidal;

import com.galsaza.app.WAApplication;
import com.galsaza.service.PlayService;
import com.galsaza.service.PlaybackController;

/** Tells the current speaker the list (type and id, page) that the queue it is told to play next comes from. */
public class PlaylistApi {

    public static void setPlayContext(String type, String contextId, int offset, int pageSize) {
        // Each text part goes through PlayService.enc before the colons join them, and the joined
        // arg goes through it once more below. E.g. ("albums", "42", 0, 50) joins as the encoded
        // type and id followed by :0:50.
        String arg = PlayService.enc(type) + ":" + PlayService.enc(contextId) + ":" + offset + ":" + pageSize;
        // The null callback means the answer is ignored; WAApplication.instance.currentDevice must
        // be set or this throws NullPointerException.
        PlaybackController.send(WAApplication.instance.currentDevice.ip, "setPlayContext:" + PlayService.enc(arg), null);
    }
}
