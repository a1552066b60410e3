/*
 * Sends the speaker at device.ip a getUserInfo command for the named service through
 * PlaybackController. It parses the JSON body of the answer into a UserInfo and hands it to the
 * caller's UserInfoCallback. One shared instance serves every caller, and it holds no state
 * between calls.
 */
package com.galsaza.action.iheartradio;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.iheartradio.UserInfo;
import com.galsaza.service.PlaybackController;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;

import org.json.JSONObject;

/** Asks a speaker for the account of a service it keeps (getUserInfo:<service>). */
public class IHeartRadioUserRequest {
    private static final IHeartRadioUserRequest instance = new IHeartRadioUserRequest();

    public interface UserInfoCallback {
        void onSuccess(UserInfo info);

        void onFailure(Throwable error);
    }

    public static IHeartRadioUserRequest getInstance() {
        return instance;
    }

    public void requestUserInfo(DeviceItem device, String service, final UserInfoCallback callback) {
        PlaybackController.send(device.ip, "getUserInfo:" + service, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                UserInfo info = new UserInfo();
                try {
                    JSONObject o = new JSONObject(((HttpResponse) object).content);
                    // status is required: a body without it, or one that is not JSON, throws here
                    // and goes to onFailure. The other fields read as empty strings when absent.
                    info.status = o.getString("status");
                    info.sessionId = o.optString("sessionId");
                    info.profileId = o.optString("profileId");
                    info.explicitContent = o.optString("explicitContent");
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                // Called outside the try, so an exception thrown by the caller's onSuccess is not
                // turned into a second, failure answer.
                callback.onSuccess(info);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }
}
