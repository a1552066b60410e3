/*
 * Receives the items parsed from a vTuner list page, or why loading failed.
 */
package com.galsaza.api.vtuner;

import com.galsaza.model.vtuner.VTunerItem;

import java.util.List;

public interface VTunerItemsCallback {
    void onSuccess(List<VTunerItem> items);

    void onFailure(Throwable throwable);
}
