/*
 * Fills in a plain page's title and text before the base class creates the view, choosing the
 * signed-in or not-signed-in message with the speaker's name in it. setPageItem and setLoggedIn
 * must run before the view is created, because onCreateView reads both.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragPlainPage;
import com.skin.LocalizedStrings;

/**
 * Alexa is ready on the speaker: shows whether the speaker is signed in to Alexa. Back ends the
 * device setup when opened from it, else returns to the page before.
 */
public class FragAmazonAlexaReadyInfo extends FragPlainPage {
    private AlexaPageItem pageItem;
    private boolean loggedIn;
    private boolean fromDeviceSetup;

    public void setPageItem(AlexaPageItem pageItem) {
        this.pageItem = pageItem;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setFromDeviceSetup(boolean fromDeviceSetup) {
        this.fromDeviceSetup = fromDeviceSetup;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        title = LocalizedStrings.getString("alexa_ready_title");
        // pageItem and its device must be set, or reading the name throws a NullPointerException.
        text = String.format(LocalizedStrings.getString(loggedIn ? "alexa_logged_in" : "alexa_not_logged_in"),
                pageItem.device.name);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onBackClick() {
        if (fromDeviceSetup) {
            super.onBackClick();
        } else {
            // Outside device setup, only the top back stack entry is popped.
            getFragmentManager().popBackStack();
        }
    }
}
