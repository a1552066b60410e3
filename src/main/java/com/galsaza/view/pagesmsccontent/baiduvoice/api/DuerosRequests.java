package com.galsaza.view.pagesmsccontent.baiduvoice.api;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.HttpRequests;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;

import org.json.JSONObject;

/** DuerOS (Baidu voice) requests to the speaker, which keeps the DuerOS login. */
public class DuerosRequests {

    public interface LoginStatusCallback {
        void onSuccess(DuerosLoginInfo result);

        void onFailure(int errorCode, Exception e);
    }

    /** Asks the speaker {@code getDuerosLoginStatus:<type>}; it answers {"status":"login"|"not login"}. */
    public static void queryLoginStatus(DeviceItem item, String type, final LoginStatusCallback callback) {
        HttpRequests.get("http://" + item.ip + "/httpapi.asp?command=getDuerosLoginStatus:" + type,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        DuerosLoginInfo info = new DuerosLoginInfo();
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
