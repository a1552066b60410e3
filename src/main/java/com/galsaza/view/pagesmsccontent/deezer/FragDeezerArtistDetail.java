package com.galsaza.view.pagesmsccontent.deezer;

/** A Deezer artist page in its plainest form: its title and items. */
public class FragDeezerArtistDetail extends FragDeezerPage {
}
