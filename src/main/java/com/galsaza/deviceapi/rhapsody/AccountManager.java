/*
 * Logs a speaker out of a content service through PlaybackController. When the speaker answers OK,
 * it clears the local login, reports the result and posts LOGGED_OUT. The speaker is found by uuid
 * in com.galsaza.service.DeviceManager, while the login record is cleared in the DeviceManager of
 * this package.
 */
package com.galsaza.deviceapi.rhapsody;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.notify.ModelNotifier;
import com.galsaza.model.rhapsody.LogoutResult;
import com.galsaza.service.PlaybackController;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;

import java.io.IOException;

/** Ends a speaker's login of a content service (logoutAccount:<service>). */
public class AccountManager {
    private static final AccountManager instance = new AccountManager();

    public interface LogoutCallback {
        void onSuccess(LogoutResult result);

        void onFailure(Throwable t);
    }

    public static AccountManager getInstance() {
        return instance;
    }

    /** On success the login is forgotten and the end of the login is posted (AccountEvent.LOGGED_OUT). */
    public void logout(final String uuid, final String serviceType, final LogoutCallback callback) {
        DeviceItem device = com.galsaza.service.DeviceManager.getInstance().getDevice(uuid);
        PlaybackController.send(device.ip, "logoutAccount:" + serviceType, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                String reply = ((HttpResponse) object).content;
                // Only the exact reply OK counts; any other text becomes the IOException message.
                if (!reply.equals("OK")) {
                    callback.onFailure(new IOException(reply));
                    return;
                }
                // The login is forgotten before the callback and the posted event, so their
                // receivers already see it gone.
                DeviceManager.getInstance().forget(uuid, serviceType);
                callback.onSuccess(new LogoutResult(uuid, serviceType));
                ModelNotifier.getInstance().post(AccountEvent.LOGGED_OUT);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }
}
