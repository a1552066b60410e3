/*
 * Singleton Observable whose post calls setChanged before notifyObservers; without that call,
 * Observable would notify nobody.
 */
package com.galsaza.model.tidal.event;

import java.util.Observable;

/** Tells the Tidal "My Music" lists (Observers) that the user's favourites or playlists changed. */
public class MyMusicNotifier extends Observable {
    private static final MyMusicNotifier instance = new MyMusicNotifier();

    public static MyMusicNotifier getInstance() {
        return instance;
    }

    public void post(MyMusicChange change) {
        setChanged();
        notifyObservers(change);
    }
}
