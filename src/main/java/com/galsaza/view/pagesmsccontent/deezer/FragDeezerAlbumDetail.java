package com.galsaza.view.pagesmsccontent.deezer;

/** A Deezer album page in its plainest form: its title and items. */
public class FragDeezerAlbumDetail extends FragDeezerPage {
}
