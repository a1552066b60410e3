/*
 * Carries only the uuid of the speaker whose volume changed.
 */
package com.galsaza.model.volume;

/** A speaker's volume was changed by the app. */
public class VolumeEvent {
    public String uuid;
}
