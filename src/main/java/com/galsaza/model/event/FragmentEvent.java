/*
 * Immutable event carrying one FragmentEventType, which is fixed at construction and read through
 * getType.
 */
package com.galsaza.model.event;

/** Posted through ModelNotifier when the content pages change. */
public class FragmentEvent {
    private final FragmentEventType type;

    public FragmentEvent(FragmentEventType type) {
        this.type = type;
    }

    public FragmentEventType getType() {
        return type;
    }
}
