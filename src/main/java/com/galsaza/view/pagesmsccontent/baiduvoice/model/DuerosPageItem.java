/*
 * Carries what a DuerOS page needs: the kind is fixed in the constructor, and the device and
 * container are assigned afterwards.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.model;

import com.galsaza.model.DeviceItem;

/** What a DuerOS page is handed: its kind, the speaker and the container it is shown in. */
public class DuerosPageItem {
    public final int type;
    public DeviceItem device;
    public int containerId;

    public DuerosPageItem(int type) {
        this.type = type;
    }
}
