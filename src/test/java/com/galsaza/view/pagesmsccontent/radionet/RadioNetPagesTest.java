/*
 * Drives the station and podcast detail pages through a ContentScreen opened on the device
 * "uuid-radio". The tests check the header texts, the three row lists and their empty texts,
 * navigation between pages, and the commands and requests that play, favourite and preset actions
 * produce. Each test opens a page by page name and id, acts on it, then waits for rows, toasts,
 * backgrounds or speaker state to reach the expected values. The URL prefixes below are joined
 * into the strings expected in requests, commands and preset values. The @After method closes
 * whichever ContentScreen the field holds at the end.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.galsaza.AllStream.R;
import com.galsaza.TestSupport;
import com.galsaza.view.pagesmsccontent.ContentScreen;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The jobs of the radio.net station and podcast pages, as the start opens them. */
@RunWith(RobolectricTestRunner.class)
public class RadioNetPagesTest {
    /**
     * Prefix joined with paths such as "favorites/add?device=..." to form the expected request
     * strings.
     */
    static final String API = "api.radionet.example/v2/";
    /**
     * Stream prefix. Each expected stream is this prefix, the station or podcast id, and ".mp3".
     */
    static final String STREAMS = "http://streams.radionet.example/";
    /**
     * Prefix of the album track-list URL expected in album queues and presets.
     */
    static final String TIDAL = "http://api.tidal.example/v1/";
    /**
     * JUnit builds a fresh instance for each test, so each test starts with its own ContentScreen
     * for the device id used in the expected request strings.
     */
    ContentScreen s = new ContentScreen("uuid-radio");

    @After
    public void close() {
        s.close();
    }

    void waitRows(int listId, List<String> rows) {
        // Row lists fill in later, so every row check waits for an exact, ordered match.
        s.waitUntil(() -> s.rows(listId).equals(rows));
    }

    @Test
    public void stationPageShowsItsHeaderAndListsAndOpensThem() {
        s.openRadioNet("radionetStation", "jazzfm-berlin");
        // The page title is the station title in upper case.
        assertEquals("JAZZ FM BERLIN", s.text(R.id.vtitle));
        assertEquals(Arrays.asList("Jazz FM Berlin", "Berlin, Germany", "Jazz, Smooth Jazz", "128kbps", "Jazz around the clock from Berlin."),
                Arrays.asList(s.text(R.id.station_title), s.text(R.id.text1), s.text(R.id.text2), s.text(R.id.text3), s.text(R.id.station_content)));
        // The header image counts as loaded only once its drawable is a BitmapDrawable.
        s.waitUntil(() -> ((ImageView) s.find(R.id.vcontent_header_img)).getDrawable() instanceof BitmapDrawable);
        waitRows(R.id.listview_station1, Arrays.asList("Jazz FM Paris", "Smooth Jazz 24", "Swing Radio Vienna"));
        waitRows(R.id.listview_station2, Arrays.asList("Jazz FM Berlin", "Jazz FM Paris", "Smooth Jazz 24"));
        waitRows(R.id.listview_station3, Arrays.asList("A History of Jazz", "Blue Notes Weekly"));

        // The section shows three rows, but the page behind "see all" has four, so the page lists
        // more than the preview.
        s.tap(R.id.see_all_1);
        assertTrue(s.top() instanceof FragEditorsPicksAll);
        assertEquals("Similar stations", s.text(R.id.vpage_title));
        assertEquals(4, s.rows(R.id.vpage_list).size());
        s.tap(R.id.vpage_back);
        s.clickItem(R.id.listview_station1, 0);
        assertEquals("JAZZ FM PARIS", s.text(R.id.vtitle));
        s.tap(R.id.vback);
        // Back from the station opened from a row restores the first station's title.
        assertEquals("JAZZ FM BERLIN", s.text(R.id.vtitle));
        s.clickItem(R.id.listview_station3, 1);
        assertTrue(s.top() instanceof FragPodcastDetail);
        assertEquals("BLUE NOTES WEEKLY", s.text(R.id.vtitle));
        s.tap(R.id.vback);
        s.tap(R.id.vmore);
        assertTrue(s.top() instanceof FragSearchMain);
    }

    @Test
    public void stationIsPlayedPausedWhenItPlaysAndARowsStationIsPlayed() {
        s.openRadioNet("radionetStation", "jazzfm-berlin");
        // Before the first tap and after the pause, the button is expected to have the same
        // background.
        assertEquals("select_icon_mymusic_pause", s.background(R.id.vplay));
        s.tap(R.id.vplay);
        // The expected command starts with queue index 0, then the source, the title and the
        // stream URL, each separated by ":".
        assertTrue(s.sent("setPlayerCmd:playQueue").startsWith("setPlayerCmd:playQueue:0:RadioNet:Jazz FM Berlin:" + STREAMS + "jazzfm-berlin.mp3:"));
        assertEquals("playlists|pl-late-night|0|50", s.speaker.state.get("playContext"));
        s.requested(API + "recent/add?device=uuid-radio&id=jazzfm-berlin");
        assertTrue(s.activity.isPlayViewVisible());

        TestSupport.nowPlaying(s.activity, "Jazz FM Berlin");
        assertEquals(STREAMS + "jazzfm-berlin.mp3", s.speaker.state.get("uri"));
        s.tap(R.id.vplay);
        s.sent("setPlayerCmd:pause");
        assertEquals("select_icon_mymusic_pause", s.background(R.id.vplay));

        waitRows(R.id.listview_station1, Arrays.asList("Jazz FM Paris", "Smooth Jazz 24", "Swing Radio Vienna"));
        // The speaker's received commands are cleared before the row tap, so the next check
        // concerns what follows it.
        s.speaker.clearReceived();
        s.tapRow(R.id.listview_station1, 0, R.id.vitem_play);
        assertTrue(s.sent("setPlayerCmd:playQueue").startsWith("setPlayerCmd:playQueue:0:RadioNet:Jazz FM Paris:" + STREAMS + "jazzfm-paris.mp3:"));
    }

    @Test
    public void stationIsFavouritedPresetAndLeftWithBack() {
        s.openRadioNet("radionetStation", "jazzfm-berlin");
        s.requested(API + "favorites?device=uuid-radio&type=station");
        // The heart goes from its default background to selected after adding. After removal it
        // shows select_icon_heart, a different name from the first one.
        assertEquals("sourcemanage_tidal_favorite_016_default", s.background(R.id.vheart));
        s.tap(R.id.vheart);
        s.waitUntil(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        s.requested(API + "favorites/add?device=uuid-radio&id=jazzfm-berlin");
        assertEquals("sourcemanage_tidal_favorite_016_selected", s.background(R.id.vheart));
        s.tap(R.id.vheart);
        s.waitUntil(() -> "Removed from favourites".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("select_icon_heart", s.background(R.id.vheart));

        s.tap(R.id.vpreset);
        // The preset dialog is expected to list six slots. Choice index 2 stores under "preset3",
        // since keys count from 1.
        s.waitUntil(() -> s.dialogItems().size() == 6);
        s.chooseInDialog(2);
        s.waitUntil(() -> s.speaker.state.containsKey("preset3"));
        // The stored preset joins title, source, stream, cover URL and a final "1" with "|".
        assertEquals("Jazz FM Berlin|RadioNet|" + STREAMS + "jazzfm-berlin.mp3|http://covers.example/radionet/jazzfm-berlin.png|1",
                s.speaker.state.get("preset3"));

        s.tap(R.id.vback);
        // After back, no fragment remains in the vfrag container and the play view shows.
        assertTrue(s.activity.getFragmentManager().getFragments().stream().noneMatch(f -> f.getId() == R.id.vfrag));
        assertTrue("back to the play view", s.activity.isPlayViewVisible());
    }

    @Test
    public void podcastPageShowsEpisodesSimilarAndFamilyAndPlaysThem() {
        s.openRadioNet("radionetPodcast", "jazz-history");
        // A podcast's third text reads "0kbps" where a station shows its bitrate.
        assertEquals(Arrays.asList("A History of Jazz", "Jazz Radio Group, Jazz, History", "Weekly", "0kbps"),
                Arrays.asList(s.text(R.id.station_title), s.text(R.id.text1), s.text(R.id.text2), s.text(R.id.text3)));
        waitRows(R.id.listview_station1, Arrays.asList("New Orleans", "The Swing Era", "Bebop"));
        waitRows(R.id.listview_station2, Arrays.asList("Blue Notes Weekly"));
        waitRows(R.id.listview_station3, Arrays.asList("A History of Jazz", "Blue Notes Weekly"));
        s.clickItem(R.id.listview_station1, 0);
        // Clicking an episode row shows that row's description view.
        s.waitUntil(() -> ((android.view.ViewGroup) s.find(R.id.listview_station1)).getChildAt(0).findViewById(R.id.vitem_desc).getVisibility() == View.VISIBLE);
        s.tap(R.id.see_all_1);
        assertEquals("A History of Jazz", s.text(R.id.vpage_title));
        assertEquals(4, s.rows(R.id.vpage_list).size());
        s.tap(R.id.vpage_back);

        s.tap(R.id.vplay);
        assertTrue(s.sent("setPlayerCmd:playQueue").startsWith("setPlayerCmd:playQueue:0:RadioNet:A History of Jazz:" + STREAMS + "jazz-history.mp3:"));
        s.speaker.clearReceived();
        s.tapRow(R.id.listview_station1, 1, R.id.vitem_play);
        // Episode row 1 plays the "-2" stream but keeps the podcast title. Now-playing shows an
        // empty artist between the two separators.
        assertTrue(s.sent("setPlayerCmd:playQueue").startsWith("setPlayerCmd:playQueue:0:RadioNet:A History of Jazz:" + STREAMS + "jazz-history-2.mp3:"));
        assertEquals("The Swing Era /  / A History of Jazz", TestSupport.nowPlaying(s.activity, "The Swing Era"));

        s.clickItem(R.id.listview_station2, 0);
        assertEquals("BLUE NOTES WEEKLY", s.text(R.id.vtitle));
        s.tap(R.id.vback);
        assertEquals("A HISTORY OF JAZZ", s.text(R.id.vtitle));
    }

    @Test
    public void podcastIsFavouritedPresetSearchedAndLeftWithBack() {
        s.openRadioNet("radionetPodcast", "jazz-history");
        s.requested(API + "favorites?device=uuid-radio&type=podcast");
        s.tap(R.id.vheart);
        s.requested(API + "favorites/add?device=uuid-radio&id=jazz-history");
        s.waitUntil(() -> s.background(R.id.vheart).equals("sourcemanage_tidal_favorite_016_selected"));
        s.tap(R.id.vheart);
        s.requested(API + "favorites/remove?device=uuid-radio&id=jazz-history");
        s.waitUntil(() -> s.background(R.id.vheart).equals("select_icon_heart"));

        s.tap(R.id.vpreset);
        s.waitUntil(() -> s.dialogItems().size() == 6);
        // Index 0 stores under "preset1". Only the start of the value is checked, so the cover and
        // the last field are left open.
        s.chooseInDialog(0);
        s.waitUntil(() -> s.speaker.state.getOrDefault("preset1", "").startsWith("A History of Jazz|RadioNet|" + STREAMS + "jazz-history.mp3|"));
        s.tap(R.id.vmore);
        assertTrue(s.top() instanceof FragSearchMain);
        s.tap(R.id.vpage_back);
        s.tap(R.id.vback);
        assertTrue(s.activity.getFragmentManager().getFragments().stream().noneMatch(f -> f.getId() == R.id.vfrag));
    }

    @Test
    public void everyTrackRowPlaysTheStationAndAnOtherAlbumsTileOpensThatAlbum() {
        s.openRadioNet("radionetStation", "jazzfm-berlin");
        assertEquals(Arrays.asList("Blue in Green", "Naima", "Peace Piece", "So What"), s.rows(R.id.vtracks));
        // All four track rows play the station itself, not the single track.
        for (int row = 0; row < 4; row++) {
            s.speaker.clearReceived();
            s.clickItem(R.id.vtracks, row);
            assertTrue(s.sent("setPlayerCmd:playQueue").startsWith("setPlayerCmd:playQueue:0:RadioNet:Jazz FM Berlin:"));
        }
        // Album tile 1 opens that album. Its grid then lists the other two albums.
        s.clickItem(R.id.vgrid_albums, 1);
        s.waitUntil(() -> s.top() instanceof FragStationDetail && s.text(R.id.vtitle).equals("SKETCHES OF SPAIN"));
        s.waitUntil(() -> s.rows(R.id.vtracks).equals(Arrays.asList("Concierto de Aranjuez")));
        assertEquals(Arrays.asList("Kind of Blue", "Milestones"), s.rows(R.id.vgrid_albums));
        albumPlaysAndPresets(3);
    }

    /** The album page opened from a tile: play, its track row and Preset take the album's track list. */
    void albumPlaysAndPresets(int presetKey) {
        // The queue for an album is its track-list URL, with offset 0 and an empty sessionId.
        String queue = "RadioNet:Sketches of Spain:" + TIDAL + "albums/4002/tracks?offset=0&sessionId=:";
        s.tap(R.id.vplay);
        assertTrue(s.sent("setPlayerCmd:playQueue").startsWith("setPlayerCmd:playQueue:0:" + queue));
        assertEquals("Concierto de Aranjuez / Miles Davis / Sketches of Spain", TestSupport.nowPlaying(s.activity, "Concierto de Aranjuez"));
        s.speaker.clearReceived();
        s.clickItem(R.id.vtracks, 0);
        // The track row uses the same album queue, and contains here is what allows any queue
        // index.
        assertTrue(s.sent("setPlayerCmd:playQueue").contains(queue));
        s.tap(R.id.vpreset);
        s.waitUntil(() -> s.dialogItems().size() == 6);
        s.chooseInDialog(presetKey - 1);
        s.waitUntil(() -> s.speaker.state.getOrDefault("preset" + presetKey, "").startsWith("Sketches of Spain|RadioNet|" + TIDAL + "albums/4002/"));
    }

    @Test
    public void everyTrackRowPlaysThePodcastAndAnOtherAlbumsTileOpensThatAlbum() {
        s.openRadioNet("radionetPodcast", "blue-notes");
        waitRows(R.id.vtracks, Arrays.asList("So What", "Giant Steps"));
        for (int row = 0; row < 2; row++) {
            s.speaker.clearReceived();
            s.clickItem(R.id.vtracks, row);
            assertTrue(s.sent("setPlayerCmd:playQueue").contains(":RadioNet:Blue Notes Weekly:" + STREAMS + "blue-notes.mp3:"));
        }
        s.clickItem(R.id.vgrid_albums, 1);
        s.waitUntil(() -> s.top() instanceof FragPodcastDetail && s.text(R.id.vtitle).equals("SKETCHES OF SPAIN"));
        waitRows(R.id.vtracks, Arrays.asList("Concierto de Aranjuez"));
        albumPlaysAndPresets(5);
    }

    @Test
    public void theLoadingDialogClosesAndEmptyListsShowTheirText() {
        // This station has empty sections. Their texts show, see_all_1 turns INVISIBLE and text1
        // is empty.
        s.openRadioNet("radionetStation", "world-news-24");
        // The loading dialog must already be closed once the page has opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        s.waitUntil(() -> s.find(R.id.empty_1).getVisibility() == View.VISIBLE && s.find(R.id.empty_3).getVisibility() == View.VISIBLE);
        assertEquals("No stations available.", s.text(R.id.empty_1));
        assertEquals("No podcasts available in the family.", s.text(R.id.empty_3));
        assertEquals(View.INVISIBLE, s.find(R.id.see_all_1).getVisibility());
        assertEquals("", s.text(R.id.text1));

        // The first screen is closed before the field is replaced. @After then closes the second
        // one.
        s.close();
        s = new ContentScreen("uuid-radio");
        s.openRadioNet("radionetPodcast", "swing-stories");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        s.waitUntil(() -> s.find(R.id.empty_1).getVisibility() == View.VISIBLE && s.find(R.id.empty_2).getVisibility() == View.VISIBLE);
        assertEquals("No other episodes available", s.text(R.id.empty_1));
        assertEquals("No similar podcasts available.", s.text(R.id.empty_2));
        // The third list still shows the podcast itself while the other two sections are empty.
        waitRows(R.id.listview_station3, Arrays.asList("Swing Stories"));
    }
}
