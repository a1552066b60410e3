/*
 * Both fields are final and set only by the constructor, so an event never changes once built.
 */
package com.galsaza.deviceapi.playback.event;

/** A transport command (resume, pause, next, prev, seek:N) the speaker with this uuid accepted. */
public class PlayEvent {
    public final String uuid;
    public final String command;

    public PlayEvent(String uuid, String command) {
        this.uuid = uuid;
        this.command = command;
    }
}
