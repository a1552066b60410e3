/*
 * Wraps the speaker's DuerOS login status query behind a callback interface that callers
 * implement.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.api;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.PlaybackController;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;

/** DuerOS (Baidu voice) requests to the speaker, which keeps the DuerOS login. */
public class DuerosRequests {

    public interface LoginStatusCallback {
        void onSuccess(DuerosLoginInfo result);

        void onFailure(int errorCode, Exception e);
    }

    /** Asks the speaker {@code getDuerosLoginStatus:<type>}; it answers {"status":"login"|"not login"}. */
    public static void queryLoginStatus(DeviceItem item, String type, final LoginStatusCallback callback) {
        // The speaker's answer is reduced to its status field before it is wrapped; every failure
        // is reported with error code -1 along with the exception.
        PlaybackController.query(item.ip, "getDuerosLoginStatus:" + type, "status", status -> {
            DuerosLoginInfo info = new DuerosLoginInfo();
            info.status = status;
            callback.onSuccess(info);
        }, e -> callback.onFailure(-1, e));
    }
}
