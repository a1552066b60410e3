/*
 * Result of a vTuner call that returns no data: success or the failure cause.
 */
package com.galsaza.api.vtuner;

public interface VTunerCallback {
    void onSuccess();

    void onFailure(Throwable throwable);
}
