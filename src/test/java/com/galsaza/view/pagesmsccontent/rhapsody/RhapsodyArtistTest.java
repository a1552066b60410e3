/*
 * Tests the artist detail page reached through a search: its header and lists, playing its top
 * tracks and the artist station, pausing, presetting, each track's option dialog, and the way on
 * to albums, bios, more lists and similar artists. artist() types a name on the search page, waits
 * for exactly one artist match, taps it and waits for the detail to load, so the search replies
 * must return one artist for every name used here. Speaker playback is read through s.queue(), and
 * dialogs through Robolectric's latest-dialog shadows.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galsaza.AllStream.R;
import com.galsaza.TestSupport;
import com.galsaza.deviceapi.FavoriteManager;
import com.galsaza.model.SongInfo;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The artist page, opened from a search on the home page. */
@RunWith(RobolectricTestRunner.class)
public class RhapsodyArtistTest {
    /**
     * The queue and preset URL for the top tracks of artist Art.1, built with RhapsodyHomeTest.KEY
     * so that all the Rhapsody tests expect one key.
     */
    static final String TOP = "http://api.rhapsody.com/v1/artists/Art.1/tracks/top?apikey=" + RhapsodyHomeTest.KEY + "&limit=100&offset=0";
    final RhapsodyScreen s = new RhapsodyScreen();

    @After
    public void close() {
        s.close();
    }

    /** Searches name and opens the first artist found, loaded. */
    void artist(String name) {
        s.tap(R.id.vmore);
        s.page(FragRhapsodySearch.class);
        ((EditText) s.find(R.id.et_search)).setText(name);
        // The search runs asynchronously; waiting for a count of exactly one also makes sure that
        // the tap on row 0 hits the only artist.
        s.waitFor(() -> s.count(R.id.vlist_search_result_artists) == 1);
        s.tapItem(R.id.vlist_search_result_artists, 0);
        s.page(FragRhapsodyArtistDetail.class);
        // artist_info becoming visible is taken as the sign that the detail has loaded; before
        // that its labels can still be empty.
        s.waitFor(() -> s.find(R.id.artist_info).getVisibility() == View.VISIBLE);
    }

    /**
     * Builds the view of a top-tracks row from the adapter, taps its option button and returns the
     * newest AlertDialog, the one that tap showed.
     */
    AlertDialog options(int row) {
        ListView list = s.find(R.id.vlist_top_tracks);
        s.tap(list.getAdapter().getView(row, null, list).findViewById(R.id.vitem_option));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void showsTheArtistAndPlaysTopTracksPausesThemAndPlaysItsStation() {
        s.open();
        artist("miles");
        assertEquals("MILES DAVIS", s.text(R.id.vtitle));
        assertEquals("Miles Davis", s.text(R.id.artist_name));
        assertEquals("Jazz", s.text(R.id.genre_name));
        assertTrue(s.text(R.id.bio).startsWith("Trumpeter who led the cool and modal jazz"));
        // The artist has five top tracks, but this page lists three; the more page later shows all
        // five.
        assertEquals("3 of 5", 3, s.count(R.id.vlist_top_tracks));
        assertEquals("So What", s.item(R.id.vlist_top_tracks, 0));
        assertEquals(2, s.count(R.id.vgrid_all_albums));
        assertEquals("John Coltrane", s.item(R.id.vgrid_similar_artists, 0));

        s.tapItem(R.id.vlist_top_tracks, 1);
        // Tapping row 1 plays the whole top-tracks list from index 1, so the queue reads index 1,
        // the source, the artist name and TOP.
        s.waitFor(() -> s.queue().equals("1|Rhapsody|Miles Davis|" + TOP));
        assertTrue(((MusicContentPagersActivity) s.activity).isPlayViewVisible());

        assertEquals("Blue in Green / Miles Davis / Kind of Blue", TestSupport.nowPlaying(s.activity, "Blue in Green"));
        s.tap(R.id.vplay);
        s.sent("setPlayerCmd:pause");
        // After the pause command, the play button's background is the drawable created from the
        // pause-icon resource.
        assertEquals(R.drawable.select_icon_mymusic_pause, shadowOf(s.find(R.id.vplay).getBackground()).getCreatedFromResId());

        s.tap(R.id.btn_play);
        // btn_play starts the artist's station, a separate queue at index 0 whose name adds
        // Stations to the artist name.
        s.waitFor(() -> s.queue().equals("0|Rhapsody|Miles Davis Stations|http://api.rhapsody.com/v1/stations/art/Art.1"));
        assertEquals("So What / Miles Davis / Kind of Blue", TestSupport.nowPlaying(s.activity, "So What"));
    }

    @Test
    public void presetsTheTopTracksAndOffersATracksOptions() {
        s.open();
        artist("miles");
        s.tap(R.id.vpreset);
        s.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Choosing the first preset slot stores preset1 on the speaker; only the start of its
        // value (name, source and TOP joined by bars) is checked.
        s.waitFor(() -> s.speaker.state.getOrDefault("preset1", "").startsWith("Miles Davis|Rhapsody|" + TOP + "|"));

        AlertDialog options = options(0);
        assertEquals("So What", shadowOf(options).getTitle().toString());
        assertEquals("Add to Favourites", shadowOf(options).getItems()[0].toString());
        assertEquals("Artist: Miles Davis", shadowOf(options).getItems()[1].toString());
        assertEquals("Album: Kind of Blue", shadowOf(options).getItems()[2].toString());
        shadowOf(options).clickOnItem(0);
        assertEquals("Added to Favourites", ShadowToast.getTextOfLatestToast());
        SongInfo song = new SongInfo();
        song.playUri = "http://api.rhapsody.com/v1/tracks/Tra.1?apikey=" + RhapsodyHomeTest.KEY;
        // The favourite is found by a SongInfo that carries only the track's playUri.
        assertTrue(new FavoriteManager().isFavorite(song));
        // Opening the options again after adding shows the first item turned into the remove
        // action.
        assertEquals("Remove from Favourites", shadowOf(options(0)).getItems()[0].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Item 2, the album entry, opens the track's album page.
        assertEquals("Kind of Blue", s.page(FragRhapsodyAlbumDetail.class) == null ? "" : s.text(R.id.vtitle));
    }

    @Test
    public void opensAlbumsSimilarArtistsTheBioAndMore() {
        s.open();
        artist("miles");
        s.tapItem(R.id.vgrid_all_albums, 1);
        assertEquals("Bitches Brew", s.page(FragRhapsodyAlbumDetail.class) == null ? "" : s.text(R.id.vtitle));
        s.back();
        s.tap(R.id.artist_info);
        s.page(FragRhapsodyBiosBlurbs.class);
        assertEquals("Trumpeter who led the cool and modal jazz of the fifties.", s.item(R.id.vlist, 0));
        s.back();
        s.tap(R.id.btn_top_tracks);
        s.page(FragRhapsodyArtistMore.class);
        assertEquals(5, s.count(R.id.vlist));
        s.back();
        s.tap(R.id.btn_all_albums);
        assertEquals("Bitches Brew", s.page(FragRhapsodyArtistMore.class) == null ? "" : s.item(R.id.vlist, 1));
        s.back();
        s.tapItem(R.id.vgrid_similar_artists, 0);
        s.page(FragRhapsodyArtistDetail.class);
        // The similar artist's page reuses the same view ids, so waiting on its genre keeps the
        // test from reading the previous artist's values.
        s.waitFor(() -> s.text(R.id.genre_name).equals("Bebop"));
        assertEquals("JOHN COLTRANE", s.text(R.id.vtitle));
    }

    @Test
    public void thePageShowsWhenTheGenreIsKnownFromTheHomePageOrMissing() {
        s.open();
        artist("marley");
        // This artist's genre is one of the tags the home page already loaded.
        assertEquals("Reggae", s.text(R.id.genre_name));
        s.back();
        // Back from the artist lands on the search page; cancel returns home so that artist() can
        // start again from vmore.
        s.tap(R.id.search_cancel);
        artist("nina");
        // With no genre, the label stays empty but the top tracks still show.
        assertEquals("", s.text(R.id.genre_name));
        assertEquals(View.VISIBLE, s.find(R.id.layout_top_tracks).getVisibility());
    }
}
