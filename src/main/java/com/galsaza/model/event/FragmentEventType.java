package com.galsaza.model.event;

/**
 * The kinds of content-page change that a FragmentEvent carries.
 */
public enum FragmentEventType {
    /** A page over this one was closed: this one shows again. */
    TYPE_FRAGMENT_HIDE
}
