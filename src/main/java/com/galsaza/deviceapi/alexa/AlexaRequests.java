package com.galsaza.deviceapi.alexa;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaLoginInfo;
import com.galsaza.utils.http.HttpRequests;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;

import org.json.JSONObject;

/** Alexa requests to the speaker, which keeps the Alexa login. */
public class AlexaRequests {

    public interface LoginStatusCallback {
        void onSuccess(AlexaLoginInfo result);

        void onFailure(int errorCode, Exception e);
    }

    /** Asks the speaker {@code getAlexaLoginStatus:<type>}; it answers {"status":"login"|"not login"}. */
    public static void queryLoginStatus(DeviceItem item, String type, final LoginStatusCallback callback) {
        HttpRequests.get("http://" + item.ip + "/httpapi.asp?command=getAlexaLoginStatus:" + type,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        AlexaLoginInfo info = new AlexaLoginInfo();
                        try {
                            info.status = new JSONObject(((HttpResponse) object).content).getString("status");
                        } catch (Exception e) {
                            onFailure(e);
                            return;
                        }
                        callback.onSuccess(info);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(-1, e);
                    }
                });
    }
}
