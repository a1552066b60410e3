/*
 * Shows a setup page with a fixed title and a text saying whether the speaker is signed in to
 * DuerOS, naming the speaker. setPageItem and setLoggedIn must both be called before the view is
 * created, because onCreateView reads them once and passes the filled title and text to
 * FragPlainPage's layout.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosPageItem;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragPlainPage;
import com.skin.LocalizedStrings;

/** DuerOS is ready on the speaker: shows whether the speaker is signed in to DuerOS. */
public class FragDuerosReadyInfo extends FragPlainPage {
    private DuerosPageItem pageItem;
    private boolean loggedIn;

    public void setPageItem(DuerosPageItem pageItem) {
        this.pageItem = pageItem;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        title = LocalizedStrings.getString("dueros_ready_title");
        // The chosen localized string is a format pattern that takes the device name. pageItem
        // must be set here, or this line throws.
        text = String.format(LocalizedStrings.getString(loggedIn ? "dueros_logged_in" : "dueros_not_logged_in"),
                pageItem.device.name);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
