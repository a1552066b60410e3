package com.galsaza.view.pagesmsccontent.radionet;

import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;

/**
 * The radio.net pages: what the Tidal pages share (page view, empty view, track options dialog,
 * play-state events), whose album and track sections they carry too, and showLoading after play.
 */
public abstract class FragTabRadioNetBase extends FragTidalBase {

    /** Shows the play view once the speaker was told to play; with show, the loading dialog for 3 s. */
    public abstract void showLoading(boolean show);
}
