/*
 * Immutable pair of a speaker uuid and a service name, both fixed by the constructor.
 */
package com.galsaza.model.rhapsody;

/** A logout the speaker confirmed: which speaker and service. */
public class LogoutResult {
    public final String uuid;
    public final String service;

    public LogoutResult(String uuid, String service) {
        this.uuid = uuid;
        this.service = service;
    }
}
