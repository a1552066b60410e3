package com.galsaza.view.pagesmsccontent.deezer;

/** A Deezer playlist page in its plainest form: its title and items. */
public class FragDeezerPlaylistDetail extends FragDeezerPage {
}
