/*
 * Lowercased into similar and favourites requests; fill tags items only STATION or PODCAST.
 */
package com.galsaza.view.pagesmsccontent.radionet.model;

/** Kinds of radio.net items: stations, podcasts, and SIMILAR for a podcast's episodes listed together. */
public enum RadioNetItemType {
    STATION,
    PODCAST,
    SIMILAR
}
