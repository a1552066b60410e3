/*
 * Callback pair: the result map on success, the error otherwise.
 */
package com.galsaza.service.browse;

import java.util.Map;

/** Answer of PlaybackController.browseQueue. */
public interface BrowseCallback {
    void onSuccess(Map result);

    void onFailure(Throwable error);
}
