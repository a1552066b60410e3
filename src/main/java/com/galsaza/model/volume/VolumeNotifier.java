/*
 * Singleton Observable for volume events; post sets the changed flag first so that every
 * registered observer is called.
 */
package com.galsaza.model.volume;

import java.util.Observable;

/** Tells observers about VolumeEvents. */
public class VolumeNotifier extends Observable {
    private static final VolumeNotifier instance = new VolumeNotifier();

    public static VolumeNotifier getInstance() {
        return instance;
    }

    public void post(VolumeEvent event) {
        setChanged();
        notifyObservers(event);
    }
}
