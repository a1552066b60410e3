/*
 * Holds what an Alexa page needs from its caller: the speaker it is about and the id of the
 * container it is shown in.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import com.galsaza.model.DeviceItem;

/** What an Alexa page is handed: the speaker and the container it is shown in. */
public class AlexaPageItem {
    public DeviceItem device;
    public int containerId;
}
