package com.galsaza.view.pagesmsccontent.easylink.baidu_link.manager.link;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.PlaybackController;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;
import com.galsaza.view.pagesmsccontent.baiduvoice.account.VoiceAccount;

import org.json.JSONObject;

/** Asks a speaker for the DuerOS account it keeps (getDuerosAccount). */
public class DeviceLinkHelper {

    public interface LinkCallback {
        void onSuccess(VoiceAccount account);

        void onFailure(int deviceType, Exception exception);
    }

    public static void queryAccount(DeviceItem device, final LinkCallback callback) {
        PlaybackController.send(device.ip, "getDuerosAccount", new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                VoiceAccount account = new VoiceAccount();
                try {
                    account.clientId = new JSONObject(((HttpResponse) object).content).getString("clientId");
                } catch (Exception e) {
                    onFailure(e);
                    return;
                }
                callback.onSuccess(account);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(-1, e);
            }
        });
    }
}
