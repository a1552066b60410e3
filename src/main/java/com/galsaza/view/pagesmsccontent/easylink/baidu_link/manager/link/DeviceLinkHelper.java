/*
 * Asks the speaker at device.ip for getDuerosAccount, reading its clientId. On success the
 * callback gets a VoiceAccount with only clientId filled.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.manager.link;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.PlaybackController;
import com.galsaza.view.pagesmsccontent.baiduvoice.account.VoiceAccount;

/** Asks a speaker for the DuerOS account it keeps (getDuerosAccount). */
public class DeviceLinkHelper {

    public interface LinkCallback {
        void onSuccess(VoiceAccount account);

        void onFailure(int deviceType, Exception exception);
    }

    public static void queryAccount(DeviceItem device, final LinkCallback callback) {
        // Failures always report device type -1, since no type is known here, together with the
        // exception received.
        PlaybackController.query(device.ip, "getDuerosAccount", "clientId", clientId -> {
            VoiceAccount account = new VoiceAccount();
            account.clientId = clientId;
            callback.onSuccess(account);
        }, e -> callback.onFailure(-1, e));
    }
}
