/*
 * Two values only, carrying no data; receivers compare them by identity.
 */
package com.galsaza.deviceapi.rhapsody;

/** Posted through ModelNotifier when a speaker's Rhapsody login ended or is used elsewhere. */
public enum AccountEvent {
    LOGGED_OUT,
    IN_USE_ELSEWHERE
}
