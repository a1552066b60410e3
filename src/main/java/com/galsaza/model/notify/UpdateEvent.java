/*
 * Immutable event wrapping one UpdateType, which the constructor sets and getType reads.
 */
package com.galsaza.model.notify;

/** What changed in the current speaker's status. */
public class UpdateEvent {
    private final UpdateType type;

    public UpdateEvent(UpdateType type) {
        this.type = type;
    }

    public UpdateType getType() {
        return type;
    }
}
