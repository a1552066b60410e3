/*
 * Its lowercase name is the last path segment of a family's list request.
 */
package com.galsaza.view.pagesmsccontent.radionet.model;

/** What of a radio.net family (a broadcaster's stations and podcasts) is listed. */
public enum RadioNetFamilyType {
    STATION,
    PODCAST
}
