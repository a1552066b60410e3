/*
 * Wraps the speaker's answer to the Alexa login query in AlexaLoginInfo objects for callers.
 */
package com.galsaza.deviceapi.alexa;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaLoginInfo;
import com.galsaza.service.PlaybackController;

/** Alexa requests to the speaker, which keeps the Alexa login. */
public class AlexaRequests {

    public interface LoginStatusCallback {
        void onSuccess(AlexaLoginInfo result);

        void onFailure(int errorCode, Exception e);
    }

    /** Asks the speaker {@code getAlexaLoginStatus:<type>}; it answers {"status":"login"|"not login"}. */
    public static void queryLoginStatus(DeviceItem item, String type, final LoginStatusCallback callback) {
        // The status text is put unchanged into a new AlexaLoginInfo; every failure is reported
        // with error code -1.
        PlaybackController.query(item.ip, "getAlexaLoginStatus:" + type, "status", status -> {
            AlexaLoginInfo info = new AlexaLoginInfo();
            info.status = status;
            callback.onSuccess(info);
        }, e -> callback.onFailure(-1, e));
    }
}
