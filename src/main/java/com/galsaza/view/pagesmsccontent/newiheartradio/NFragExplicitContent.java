/*
 * Builds a read-only page in the plain nav-bar layout showing whether explicit content is on for
 * the current speaker's iHeartRadio account. Next is hidden, and back returns to the previous page
 * instead of ending the activity.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.iheartradio.UserInfo;
import com.galsaza.view.pagesmsccontent.FragNavigator;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.skin.LocalizedStrings;

/** The iHeartRadio explicit-content page: its title, back, and the speaker account's setting. */
public class NFragExplicitContent extends FragEasyLinkBackBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_plain_page, container, false);
        setTitleText(root, LocalizedStrings.getString("iheartradio_Explicit_Content"));
        setNextVisible(root, false);
        UserInfo user = WAApplication.instance.currentDevice.iHeartRadioUser;
        // Only the exact string "1" counts as on; a missing user or any other value shows off.
        // currentDevice must be non-null when the view is created.
        boolean allowed = user != null && "1".equals(user.explicitContent);
        ((TextView) root.findViewById(R.id.vplain_text)).setText(
                LocalizedStrings.getString(allowed ? "iheartradio_Explicit_content_on" : "iheartradio_Explicit_content_off"));
        initNavBar(root);
        return root;
    }

    @Override
    public void onBackClick() {
        // Overrides the base, which does nothing, so the nav bar's back leaves this page through
        // FragNavigator.
        FragNavigator.goBack(getActivity());
    }
}
