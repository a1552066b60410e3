/*
 * Immutable event naming which MyMusicType changed, fixed by the constructor.
 */
package com.galsaza.model.tidal.event;

/** Posted through MyMusicNotifier when a favourite or playlist of the Tidal user changed. */
public class MyMusicChange {
    private final MyMusicType type;

    public MyMusicChange(MyMusicType type) {
        this.type = type;
    }

    public MyMusicType getType() {
        return type;
    }
}
