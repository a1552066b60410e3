/*
 * Robolectric tests that drive the Tidal artist, album and playlist pages through a ContentScreen:
 * open takes a page kind, an id, a name, a second id and a flag, then the test taps views and rows
 * and reads back rows, texts, icon names, toasts and dialogs. Checks then look at what reached
 * s.speaker (sent returns the matching command, received lists them all, state holds values such
 * as the queue and presets) and at the URLs the page requested. Each test works on the one shared
 * screen; the two tests that need another uuid close it and put a new one in its place.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.galsaza.AllStream.R;
import com.galsaza.TestSupport;
import com.galsaza.view.pagesmsccontent.ContentScreen;
import com.galsaza.view.pagesmsccontent.FragNavigator;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabOtherAlbumsMoreInfo;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTabMyMusicGridViewTracks;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTabMyMusicTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTidalArtistDetail;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The jobs of the Tidal artist and album/playlist pages, as the start opens them. */
@RunWith(RobolectricTestRunner.class)
public class TidalPagesTest {
    static final String API = "api.tidal.example/v1/";
    /**
     * Paths of user 7001; the requests built from it that carry a session id show it as
     * tidal-session-7001.
     */
    static final String USER = API + "users/7001/";
    /**
     * Not final: two tests close this screen and assign a new one mid-test, so the After method
     * must close whichever screen is current.
     */
    ContentScreen s = new ContentScreen("uuid-tidal");

    @After
    public void close() {
        s.close();
    }

    @Test
    public void artistPageShowsItsSectionsAndPlaysFromTheTappedTrack() {
        // With a last argument of false the results are read from s.activity; the alarm test
        // passes true and reads them from s.alarm.
        s.open("tidalArtist", "3001", "Miles Davis", "0", false);
        // The title is the name passed to open, in upper case.
        assertEquals("MILES DAVIS", s.text(R.id.vtitle));
        // The grids list only part of each section: the queue checked below holds eight tracks
        // while vgrid_tracks shows three.
        assertEquals(Arrays.asList("So What", "Blue in Green", "Milestones"), s.rows(R.id.vgrid_tracks));
        assertEquals(Arrays.asList("Kind of Blue", "Sketches of Spain", "Milestones"), s.rows(R.id.vgrid_albums));
        assertEquals(Arrays.asList("So What (Live)", "Blue Haze"), s.rows(R.id.vgrid_eps_singles));
        assertEquals(Arrays.asList("Jazz Giants"), s.rows(R.id.vgrid_appears_on));
        // The header must hold a loaded bitmap before the cover request is checked.
        s.waitUntil(() -> ((ImageView) s.find(R.id.vcontent_header_img)).getDrawable() instanceof BitmapDrawable);
        s.requested("covers.example/tidal/miles-davis/320x320.png");

        // A third argument of 0 is used for a tap on the row, a view id (vtrack_more below) for a
        // tap on that view within it; row 2 is Milestones.
        s.tapRow(R.id.vgrid_tracks, 2, 0);
        // playQueue carries the tapped index (2), the source, the upper-case title and the
        // top-tracks URL with offset 0 and limit 50; only this prefix is checked.
        assertTrue(s.sent("setPlayerCmd:playQueue").startsWith("setPlayerCmd:playQueue:2:Tidal:MILES DAVIS:http://" + API
                + "artists/3001/toptracks?offset=0&limit=50:"));
        assertTrue(s.activity.isPlayViewVisible());
        // Now-playing reads title / artist / album, and Milestones is both the track and its album
        // here.
        assertEquals("Milestones / Miles Davis / Milestones", TestSupport.nowPlaying(s.activity, "Milestones"));
        s.requested("covers.example/tidal/milestones/320x320.png");
        assertEquals("So What|Blue in Green|Milestones|Freddie Freeloader|Concierto de Aranjuez|Bags' Groove|So What (Live)|Blue Haze",
                s.speaker.state.get("queue"));

        // Clearing what the speaker received lets the check below prove that the second tap sends
        // no new queue.
        s.speaker.clearReceived();
        // Hiding the playing page first is what lets the next assertion show that the tap opened
        // it again.
        s.activity.setPlayViewVisible(false);
        s.tapRow(R.id.vgrid_tracks, 2, 0);
        assertTrue("the track that plays opens the playing page", s.activity.isPlayViewVisible());
        assertFalse(s.speaker.received().stream().anyMatch(c -> c.startsWith("setPlayerCmd:playQueue")));
        // The list now plays, so the play button pauses it.
        s.tap(R.id.vplay);
        s.sent("setPlayerCmd:pause");
    }

    @Test
    public void playButtonPausesAndResumesTheListThatPlaysAndStartsAnotherFromItsFirstTrack() {
        s.open("tidalArtist", "3001", "Miles Davis", "0", false);
        // At the start the button shows the play icon, yet a tap sends pause and swaps in the
        // pause icon; a second tap sends resume.
        assertEquals("select_icon_mymusic_play", s.background(R.id.vplay));
        s.tap(R.id.vplay);
        s.sent("setPlayerCmd:pause");
        assertEquals("select_icon_mymusic_pause", s.background(R.id.vplay));
        s.tap(R.id.vplay);
        s.sent("setPlayerCmd:resume");

        // Once the speaker plays another list, the button no longer pauses or resumes: a tap
        // queues this page's list from index 0.
        s.plays("Naima", "John Coltrane", "Giant Steps").poll();
        s.waitUntil(() -> s.background(R.id.vplay).equals("select_icon_mymusic_pause"));
        s.tap(R.id.vplay);
        assertTrue(s.sent("setPlayerCmd:playQueue").startsWith("setPlayerCmd:playQueue:0:Tidal:MILES DAVIS:"));
    }

    @Test
    public void anArtistPageWithoutAnArtistShowsNoResults() {
        s.open("tidalArtist", "3001", "Miles Davis", "0", false);
        // A new FragTidalArtistDetail, built without arguments, is pushed over the opened page;
        // the wait needs its view before the empty layout can be found.
        FragNavigator.addFragment(s.activity, R.id.vfrag, new FragTidalArtistDetail(), true);
        s.waitUntil(() -> s.top().getView() != null && s.find(R.id.emtpy_layout).getVisibility() == View.VISIBLE);
        assertEquals("No results", s.text(R.id.emtpy_textview));
    }

    @Test
    public void artistIsFavouritedAndPreset() {
        s.open("tidalArtist", "3001", "Miles Davis", "0", false);
        // The heart's starting state comes from the user's favourite artists, fetched with limit
        // 100; the default icon that follows means 3001 is not among them.
        s.requested(USER + "favorites/artists?offset=0&limit=100&sessionId=tidal-session-7001");
        assertEquals("sourcemanage_tidal_favorite_016_default", s.background(R.id.vheart));
        s.tap(R.id.vheart);
        s.waitUntil(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        // Adding passes the id as artistId, while deleting puts it in the path.
        s.requested(USER + "favorites/artists/add?artistId=3001&sessionId=tidal-session-7001");
        assertEquals("sourcemanage_tidal_favorite_016_selected", s.background(R.id.vheart));
        s.tap(R.id.vheart);
        s.waitUntil(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
        s.requested(USER + "favorites/artists/3001/delete?sessionId=tidal-session-7001");
        // After a delete the heart shows select_icon_heart, not the default icon it started with.
        assertEquals("select_icon_heart", s.background(R.id.vheart));

        s.tap(R.id.vpreset);
        // The preset dialog has six entries; choosing index 1 stores preset2, so the preset keys
        // count from 1.
        s.waitUntil(() -> s.dialog() != null && s.dialogItems().size() == 6);
        s.chooseInDialog(1);
        s.waitUntil(() -> s.speaker.state.containsKey("preset2"));
        // The preset is name, underscore and digits, then Tidal, the top-tracks URL, the cover of
        // Kind of Blue rather than the artist's header image, and 0, split by pipes; the dots of
        // API and the ? are escaped so the pattern matches them literally.
        assertTrue(s.speaker.state.get("preset2").matches("Miles Davis_\\d+\\|Tidal\\|http://" + API.replace(".", "\\.")
                + "artists/3001/toptracks\\?offset=0&limit=50\\|http://covers\\.example/tidal/kind-of-blue/320x320\\.png\\|0"));
    }

    @Test
    public void artistPageOpensAnAlbumMoreSearchAndATracksOptions() {
        s.open("tidalArtist", "3001", "Miles Davis", "0", false);
        // Album row 0, Kind of Blue, opens the tracks page, whose three tracks are waited for
        // after it is pushed.
        s.tapRow(R.id.vgrid_albums, 0, 0);
        assertTrue(s.top() instanceof FragTabMyMusicTracksDetail);
        s.waitUntil(() -> s.rows(R.id.vtracks).size() == 3);
        assertEquals("KIND OF BLUE", s.text(R.id.vtitle));
        s.tap(R.id.vback);
        // Back must show the artist page again, no longer hidden.
        assertTrue(s.top() instanceof FragTidalArtistDetail);
        assertFalse(s.top().isHidden());

        // The more button of EPs and singles opens a grid page whose first entry joins the artist
        // name and EPSANDSINGLES.
        s.tap(R.id.vmore_eps_singles);
        assertTrue(s.top() instanceof FragTabMyMusicGridViewTracks);
        assertEquals("MILES DAVIS", s.text(R.id.vpage_title));
        assertEquals("Miles Davis - EPSANDSINGLES", ContentScreen.firstText(s.find(R.id.vpage_list)));
        s.tap(R.id.vpage_back);
        // The page's own more button opens the search page.
        s.tap(R.id.vmore);
        assertTrue(s.top() instanceof FragTiDalSearchMain);
        s.tap(R.id.vpage_back);

        // Row 0's more button offers favourite, artist and album; the first choice adds So What,
        // whose track id is 5001.
        s.tapRow(R.id.vgrid_tracks, 0, R.id.vtrack_more);
        assertEquals(Arrays.asList("Add to favourites", "Artist: Miles Davis", "Album: Kind of Blue"), s.dialogItems());
        s.chooseInDialog(0);
        s.requested(USER + "favorites/tracks/add?trackId=5001&sessionId=tidal-session-7001");
    }

    @Test
    public void albumPageShowsTracksAndTheArtistsOtherAlbumsAndPlaysFromATrack() {
        // The fourth argument is the album's artist, 3001, whose other albums fill vgrid_albums.
        s.open("tidalAlbum", "4001", "Kind of Blue", "3001", false);
        assertEquals("KIND OF BLUE", s.text(R.id.vtitle));
        assertEquals(Arrays.asList("So What", "Freddie Freeloader", "Blue in Green"), s.rows(R.id.vtracks));
        // Of the artist's three albums only two show, because the open album is dropped.
        assertEquals("the album shown is left out", Arrays.asList("Sketches of Spain", "Milestones"), s.rows(R.id.vgrid_albums));
        assertEquals("select_icon_mymusic_play", s.background(R.id.vplay));
        s.tap(R.id.vplay);
        s.sent("setPlayerCmd:pause");

        s.tapRow(R.id.vtracks, 1, 0);
        // The album's queue title keeps its case, unlike the artist page's, and the tracks URL
        // ends in an empty sessionId.
        assertTrue(s.sent("setPlayerCmd:playQueue").startsWith("setPlayerCmd:playQueue:1:Tidal:Kind of Blue:http://" + API
                + "albums/4001/tracks?offset=0&sessionId=:"));
        assertEquals("Freddie Freeloader / Miles Davis / Kind of Blue", TestSupport.nowPlaying(s.activity, "Freddie Freeloader"));

        s.tapRow(R.id.vgrid_albums, 0, 0);
        // A row of the other albums opens FragTabGenresTracksDetail, titled with the album name as
        // given.
        assertTrue(s.top() instanceof FragTabGenresTracksDetail);
        assertEquals("Sketches of Spain", s.text(R.id.vpage_title));
        s.tap(R.id.vpage_back);
        // More albums lists the same two, again without the open album.
        s.tap(R.id.vmore_albums);
        assertTrue(s.top() instanceof FragTabOtherAlbumsMoreInfo);
        assertEquals(Arrays.asList("Sketches of Spain", "Milestones"), s.rows(R.id.vpage_list));
        s.tap(R.id.vpage_back);
        s.tap(R.id.vmore);
        assertTrue(s.top() instanceof FragTiDalSearchMain);
    }

    @Test
    public void albumAndPlaylistFavouritesShowAreRemovedAndAddedAndPreset() {
        s.open("tidalAlbum", "4001", "Kind of Blue", "3001", false);
        // The heart turns selected only once the favourite check returns, so the test waits
        // instead of asserting at once.
        s.waitUntil(() -> s.background(R.id.vheart).equals("sourcemanage_tidal_favorite_016_selected"));
        s.tap(R.id.vheart);
        // Album favourites are removed by id in the path and added with albumId.
        s.requested(USER + "favorites/albums/4001/delete");
        s.waitUntil(() -> s.background(R.id.vheart).equals("select_icon_heart"));
        s.tap(R.id.vheart);
        s.requested(USER + "favorites/albums/add?albumId=4001");
        s.waitUntil(() -> s.background(R.id.vheart).equals("sourcemanage_tidal_favorite_016_selected"));
        s.tap(R.id.vpreset);
        s.waitUntil(() -> s.dialog() != null && s.dialogItems().size() == 6);
        // Index 0 stores preset1, whose value starts with the album title and an underscore and
        // carries the album's tracks URL.
        s.chooseInDialog(0);
        s.waitUntil(() -> s.speaker.state.getOrDefault("preset1", "").startsWith("Kind of Blue_"));
        assertTrue(s.speaker.state.get("preset1").contains("|Tidal|http://" + API + "albums/4001/tracks?offset=0&sessionId=|"));

        // The playlist part needs its own screen, so this one is closed and replaced; the After
        // method then closes the new one.
        s.close();
        s = new ContentScreen("uuid-tidal");
        s.open("tidalPlaylist", "pl-kind-of-cool", "Kind of Cool", "0", false);
        // Whether the playlist is a favourite is read from this combined playlists request.
        s.requested(USER + "playlistsAndFavoritePlaylists");
        s.waitUntil(() -> s.background(R.id.vheart).equals("sourcemanage_tidal_favorite_016_selected"));
        s.tap(R.id.vheart);
        s.requested(USER + "favorites/playlists/pl-kind-of-cool/delete");
        s.waitUntil(() -> s.background(R.id.vheart).equals("select_icon_heart"));
        s.tap(R.id.vheart);
        // Playlists are added by uuid.
        s.requested(USER + "favorites/playlists/add?uuid=pl-kind-of-cool");
    }

    @Test
    public void aTrackIsDeletedFromTheUsersPlaylist() {
        s.open("tidalPlaylist", "pl-late-night", "Late Night Jazz", "0", false);
        assertEquals(Arrays.asList("Blue in Green", "Naima", "Peace Piece", "So What"), s.rows(R.id.vtracks));
        // Row 1 is Naima; its more menu starts with deleting from the playlist.
        s.tapRow(R.id.vtracks, 1, R.id.vtrack_more);
        assertEquals("Delete from playlist", s.dialogItems().get(0));
        s.chooseInDialog(0);
        s.waitUntil(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
        // The delete names the item's index, 1, and etag 1.
        s.requested(API + "playlists/pl-late-night/items/1/delete?etag=1&sessionId=tidal-session-7001");
        assertEquals(Arrays.asList("Blue in Green", "Peace Piece", "So What"), s.rows(R.id.vtracks));

        // After the removal, row 1 is Peace Piece, and its delete goes out with etag 2.
        s.tapRow(R.id.vtracks, 1, R.id.vtrack_more);
        s.chooseInDialog(0);
        s.requested(API + "playlists/pl-late-night/items/1/delete?etag=2");
        // No toast is awaited this time, so the test waits for the rows themselves.
        s.waitUntil(() -> s.rows(R.id.vtracks).equals(Arrays.asList("Blue in Green", "So What")));
    }

    @Test
    public void inTheAlarmActivityAListIsChosenForTheAlarmInsteadOfPlayed() {
        // With true, the page serves the alarm: s.alarm receives the choice.
        s.open("tidalArtist", "3001", "Miles Davis", "0", true);
        // INVISIBLE rather than GONE, so the heart and preset buttons keep their space in the
        // layout.
        assertEquals(View.INVISIBLE, s.find(R.id.vheart).getVisibility());
        assertEquals(View.INVISIBLE, s.find(R.id.vpreset).getVisibility());
        s.tapRow(R.id.vgrid_tracks, 1, 0);
        // A row tap finishes the alarm activity instead of queueing the list.
        assertTrue(s.alarm.isFinishing());
        Intent chosen = shadowOf(s.alarm).getResultIntent();
        // The title joins the track and the upper-case artist; tapping row 1 gives an index extra
        // of 2.
        assertEquals(Arrays.asList("Tidal", "Blue in Green - MILES DAVIS", "http://" + API + "artists/3001/toptracks?offset=0&limit=50", "2"),
                Arrays.asList(chosen.getStringExtra("source"), chosen.getStringExtra("title"), chosen.getStringExtra("url"),
                        "" + chosen.getIntExtra("index", 0)));
        assertFalse(s.speaker.received().stream().anyMatch(c -> c.startsWith("setPlayerCmd:playQueue")));
    }

    @Test
    public void withAnExpiredSessionTheFavouritesFailAndTheHeartStays() {
        s.close();
        // A separate uuid and an expired TidalSession, put in the state before open, make the
        // favourite request fail.
        s = new ContentScreen("uuid-tidal-expired");
        s.speaker.state.put("TidalSession", "expired");
        s.open("tidalArtist", "3001", "Miles Davis", "0", false);
        s.tap(R.id.vheart);
        s.waitUntil(() -> "Could not add to favourites".equals(ShadowToast.getTextOfLatestToast()));
        // The failed add leaves the heart on its default icon.
        assertEquals("sourcemanage_tidal_favorite_016_default", s.background(R.id.vheart));
    }
}
