/*
 * Tests the Rhapsody home page as the launcher opens it: its labels and grids, playing the top
 * tracks and the featured post on the speaker, back to the play view, the way to each sub-page and
 * the slide menu, logout, and the notices for a login in use or ended elsewhere. The login lives
 * in the speaker's state map under RhapsodyLogin, and tests change it partway through so that the
 * next request sees another login state. dialogMessage and confirmDialog read and confirm the
 * app's own dialog layout through the newest dialog.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.view.pagesmsccontent.DeviceListActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Rhapsody home page from the start: what it shows, playing, where it leads, logout and the login notices. */
@RunWith(RobolectricTestRunner.class)
public class RhapsodyHomeTest {
    /**
     * The API key that every expected URL in these tests embeds; the other test classes refer to
     * it as RhapsodyHomeTest.KEY.
     */
    static final String KEY = "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi";
    final RhapsodyScreen s = new RhapsodyScreen();

    @After
    public void close() {
        s.close();
    }

    String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.vdialog_message)).getText().toString();
    }

    void confirmDialog() {
        s.tap(ShadowDialog.getLatestDialog().findViewById(R.id.vdialog_confirm));
    }

    @Test
    public void showsItsSectionsAndPlaysTopTracksAndTheFeaturedPostOnTheSpeaker() {
        s.open();
        assertEquals("NAPSTER", s.text(R.id.vtitle));
        assertEquals("napster.listener", s.text(R.id.login_username));
        assertEquals("LISTENER NETWORK", s.text(R.id.tv_listener_network));
        assertEquals("The Birth of Cool", s.text(R.id.featured_title));
        assertEquals("BROWSE GENRES & MORE", s.text(R.id.tv_title));
        assertEquals(8, s.count(R.id.browse_genres_more_grid));
        // The first grid holds the first eight tags, and the second holds the rest, here two,
        // beginning with Soul.
        assertEquals("the tags after the first 8", "Soul", s.item(R.id.all_genres_grid, 0));
        assertEquals(2, s.count(R.id.all_genres_grid));

        s.tap(R.id.listener_network_play);
        // The top tracks play as a queue at index 0, named after the list and using the top-tracks
        // URL with limit 100 at offset 0.
        s.waitFor(() -> s.queue().equals("0|Rhapsody|rhapsody top tracks|http://api.rhapsody.com/v1/tracks/top?apikey=" + KEY + "&limit=100&offset=0"));
        assertTrue(((MusicContentPagersActivity) s.activity).isPlayViewVisible());

        s.tap(R.id.featured_play);
        // The featured post plays under its post title, from the URL of track Tra.1.
        s.waitFor(() -> s.queue().equals("0|Rhapsody|The Birth of Cool|http://api.rhapsody.com/v1/tracks/Tra.1?apikey=" + KEY));
    }

    @Test
    public void backReturnsToThePlayViewAndTheSpeakerListOpensAgain() {
        s.open();
        MusicContentPagersActivity launcher = (MusicContentPagersActivity) s.activity;
        launcher.showDeviceList(true);
        // While the Rhapsody pages are shown, asking for the device list starts no activity.
        assertNull("no speaker list over the Rhapsody pages", shadowOf(launcher).getNextStartedActivity());
        s.back();
        // Back from the only page leaves nothing in the content container and shows the play view
        // again; only then does showDeviceList start DeviceListActivity.
        assertNull(s.top());
        assertTrue(launcher.isPlayViewVisible());
        launcher.showDeviceList(true);
        assertEquals(DeviceListActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensPostSearchGenresFeaturedNewReleasesPopularAndTheSlideMenu() {
        s.open();
        s.tap(R.id.featured_title);
        assertEquals("THE BIRTH OF COOL", s.page(FragRhapsodyPostDetail.class) == null ? "" : s.text(R.id.vtitle));
        s.back();
        s.tap(R.id.vmore);
        s.page(FragRhapsodySearch.class);
        s.tap(R.id.search_cancel);
        s.tapItem(R.id.browse_genres_more_grid, 0);
        s.page(FragRhapsodyTagDetail.class);
        assertEquals("Jazz", s.text(R.id.vtitle));
        assertEquals("Bebop", s.item(R.id.vlist, 0));
        s.back();
        s.tapItem(R.id.all_genres_grid, 1);
        assertEquals("Reggae", s.page(FragRhapsodyTagDetail.class) == null ? "" : s.text(R.id.vtitle));
        s.back();
        s.tap(R.id.featured_view_more);
        s.page(FragRhapsodyFeatured.class);
        s.back();
        s.tap(R.id.new_for_you);
        s.page(FragRhapsodyNewReleases.class);
        s.back();
        s.tap(R.id.popular);
        s.page(FragRhapsodyPopular.class);
        s.back();

        s.tap(R.id.slide_menu);
        assertEquals(View.VISIBLE, ((View) s.find(R.id.layout_slide_menu)).getVisibility());
        // Row 1 of the slide menu opens the My Music page.
        s.tapItem(R.id.slide_menu_list, 1);
        s.page(FragRhapsodyMyMusic.class);
    }

    @Test
    public void logoutAfterConfirmationEndsTheSpeakersLoginAndShowsTheLoginPage() {
        s.open();
        s.tap(R.id.slide_menu);
        // The logout button is looked up from the root view because it sits outside the top page's
        // own view.
        s.tap(s.top().getView().getRootView().findViewById(R.id.logout));
        assertEquals("Would you like to log out?", dialogMessage());
        confirmDialog();
        // Confirming sends the speaker a logout command that names the service, after which the
        // speaker's state reads not login.
        s.sent("logoutAccount:Rhapsody");
        s.page(FragRhapsodyLogin.class);
        assertEquals("not login", s.speaker.state.get("RhapsodyLogin"));
        // Exactly one fragment is left in vfrag, so no home page remains under the login page.
        assertEquals("only the login page is left", 1, s.activity.getFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.vfrag).count());
    }

    @Test
    public void aFailedLogoutShowsAToast() {
        s.open();
        // With the speaker already reporting not login, the logout is reported as failed and the
        // home page stays on top.
        s.speaker.state.put("RhapsodyLogin", "not login");
        s.tap(R.id.slide_menu);
        s.tap(s.top().getView().getRootView().findViewById(R.id.logout));
        confirmDialog();
        s.waitFor(() -> "Log out failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(s.top() instanceof FragRhapsodyMainContent);
    }

    @Test
    public void aLoginInUseElsewhereOrEndedElsewhereIsNoticedAndPlayingStops() {
        s.open();
        // The login state changes after the home page has loaded, so the app notices it when the
        // next page opens.
        s.speaker.state.put("RhapsodyLogin", "in use");
        s.tap(R.id.vmore);
        s.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && dialogMessage().equals("Your Napster account is in use in another location."));
        confirmDialog();
        // The notice came up over the search page that vmore opened; cancel returns to the home
        // page before the next round.
        s.tap(R.id.search_cancel);

        s.speaker.state.put("RhapsodyLogin", "not login");
        s.tap(R.id.vmore);
        s.waitFor(() -> dialogMessage().equals("Your Napster account has been logged out."));
        s.tap(R.id.search_cancel);
        s.speaker.clearReceived();
        s.tap(R.id.listener_network_play);
        // idle(500) gives any playQueue send time to happen before the check that none was sent.
        s.idle(500);
        assertFalse("nothing plays without a login", s.speaker.received().stream().anyMatch(c -> c.contains("playQueue")));
        confirmDialog();
        // Confirming the logged-out notice leads to the login page.
        s.page(FragRhapsodyLogin.class);
    }
}
