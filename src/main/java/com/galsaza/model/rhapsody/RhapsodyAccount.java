/*
 * Plain record of a user's name and id, both null until set.
 */
package com.galsaza.model.rhapsody;

/** The Rhapsody login a speaker keeps. */
public class RhapsodyAccount {
    public String userName;
    public String userId;
}
