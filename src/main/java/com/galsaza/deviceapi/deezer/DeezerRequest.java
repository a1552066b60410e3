/*
 * Fetches one Deezer browse entry over HTTP GET and builds it with DeezerEntry.fromJson; transport
 * failures and parse failures both end in onFailure.
 */
package com.galsaza.deviceapi.deezer;

import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.utils.http.HttpRequests;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;

import org.json.JSONObject;

/** Reads entries of the Deezer browse service; its root lists the service's entries (search...). */
public class DeezerRequest {
    public static final String ROOT_URL = "http://deezer.example/browse/";

    public interface Callback<T> {
        void onSuccess(T result);

        void onFailure(Throwable error);
    }

    /** The entry at url, answered on the main thread. */
    public static void get(String url, final Callback<DeezerEntry> callback) {
        HttpRequests.get(url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                DeezerEntry entry;
                try {
                    // JSON errors from the body or from fromJson land in onFailure. onSuccess is
                    // called outside the try, so an exception thrown by the caller's own code is
                    // not turned into a failure.
                    entry = DeezerEntry.fromJson(new JSONObject(((HttpResponse) object).content));
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(entry);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }
}
