/*
 * Plain pair of type and content attached to a RhapsodyPost.
 */
package com.galsaza.model.rhapsody;

public class RhapsodyPostTag {
    public String type;
    public String content;
}
