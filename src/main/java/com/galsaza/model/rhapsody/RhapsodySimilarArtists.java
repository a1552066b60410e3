/*
 * Four lists of ArtistSummary, one per kind of relation, each null until filled.
 */
package com.galsaza.model.rhapsody;

import java.util.List;

/** The artists related to one artist, by kind of relation. */
public class RhapsodySimilarArtists {
    public List<ArtistSummary> similar;
    public List<ArtistSummary> contemporaries;
    public List<ArtistSummary> influencers;
    public List<ArtistSummary> followers;
}
