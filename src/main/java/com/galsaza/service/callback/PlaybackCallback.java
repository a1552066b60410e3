/*
 * Success-or-failure callback pair for the answer to a play request.
 */
package com.galsaza.service.callback;

import java.util.Map;

/** The speaker's answer to a play request: onSuccess gets the answer as "result". */
public interface PlaybackCallback {
    void onSuccess(Map result);

    void onFailure(Throwable t);
}
