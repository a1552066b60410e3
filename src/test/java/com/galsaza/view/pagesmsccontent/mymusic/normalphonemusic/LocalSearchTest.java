/*
 * Drives the phone-music search page of MusicContentPagersActivity under Robolectric and checks
 * what it shows, plays and opens for typed keys, using the songs registered by MediaStoreStandIn
 * and a running SpeakerStandIn. Each test calls open to build the activity, then type or setText
 * to enter keys, then settle or waitForRows to wait for the result. The searches finish on other
 * threads, so these helpers keep idling the main looper until the condition they are given holds
 * or eight seconds pass. Rows are read from the list's child views as laid out, so a row counts
 * only once it has been drawn. Pages opened from the search are found through top, and pageTitle
 * and pageItems read them.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.TestSupport;
import com.galsaza.app.WAApplication;
import com.galsaza.deviceapi.FavoriteManager;
import com.galsaza.model.SongInfo;
import com.galsaza.stubs.MediaStoreStandIn;
import com.galsaza.stubs.SpeakerStandIn;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import config.ThemeFlags;

/** The phone-music search as the start opens it, over the media store stand-in's songs. */
@RunWith(RobolectricTestRunner.class)
public class LocalSearchTest {
    /**
     * The speaker starts when the field is built, which happens for every test because JUnit makes
     * a new instance per test; close stops it.
     */
    final SpeakerStandIn speaker = new SpeakerStandIn("Living Room", "uuid-living").start();
    MusicContentPagersActivity activity;

    @After
    public void close() {
        // Without this stop, a speaker started by one test would still be running in the next.
        speaker.stop();
        // ThemeFlags.altTheme is static, so the value set by theCustomThemeAsksForNoKey would
        // carry into later tests if it were not reset here.
        ThemeFlags.altTheme = false;
    }

    /**
     * The openSearch extra decides whether the input box is shown at once (true) or only the
     * search prompt (false), as cancelReturnsToThePromptWhenSearchWasNotOpenedAtOnce checks.
     */
    void open(boolean openSearch) {
        // The songs must be registered before the activity is built, or its first query would find
        // none.
        MediaStoreStandIn.register();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicContentPagersActivity.class)
                .putExtra(MusicContentPagersActivity.EXTRA_SPEAKER, speaker.address())
                .putExtra(MusicContentPagersActivity.EXTRA_PAGE, "localSearch")
                .putExtra("openSearch", openSearch);
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        activity = Robolectric.buildActivity(MusicContentPagersActivity.class, intent).setup().get();
        // The test waits until the application has a current device, because playing from a row
        // needs one.
        settle(() -> WAApplication.instance.currentDevice != null);
    }

    /** Runs the main looper, its clock going on, until done (the searches run on their own threads). */
    void settle(BooleanSupplier done) {
        // This deadline uses wall-clock time. The background threads run in real time and do not
        // follow the looper's paused clock.
        long end = System.currentTimeMillis() + 8000;
        do {
            // The check comes before each pass, so a condition that never holds fails with "timed
            // out" and does not hang.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor moves the paused main looper's clock ahead by 20 ms and runs every task due
            // by then, so delayed posts fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // This short real sleep gives the search threads time to run between looper
                // passes.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!done.getAsBoolean());
    }

    void type(String key) {
        long end = System.currentTimeMillis() + 300;
        // The condition stays false for about 300 ms of wall time, so roughly a dozen 20 ms looper
        // passes run before the text changes. Earlier work finishes before the new key is entered.
        settle(() -> System.currentTimeMillis() > end);
        ((EditText) find(R.id.et_input)).setText(key);
    }

    View find(int id) {
        return activity.findViewById(id);
    }

    boolean shown(int id) {
        return find(id).isShown();
    }

    void tap(int id) {
        find(id).performClick();
        // A condition that is always true still runs the loop once, so each tap gets one 20 ms
        // looper pass and a 5 ms sleep.
        settle(() -> true);
    }

    /** The names in the rows of a result list as shown. */
    List<String> rows(int listId) {
        ListView list = (ListView) find(listId);
        List<String> names = new ArrayList<>();
        // isShown is checked on every pass, so a hidden list gives an empty list of names even
        // when it still has child rows.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            // Only child views are read, so the result holds just the rows laid out on screen, not
            // everything in the adapter.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.vsong_name)).getText().toString());
        }
        return names;
    }

    List<String> waitForRows(int listId, String... names) {
        // The wait ends only when the shown rows equal the expected names exactly, order included.
        settle(() -> rows(listId).equals(Arrays.asList(names)));
        return rows(listId);
    }

    View row(int listId, int index) {
        // The index counts child views, so 0 is the first row laid out on screen.
        return ((ListView) find(listId)).getChildAt(index);
    }

    Fragment top() {
        List<Fragment> pages = activity.getFragmentManager().getFragments();
        // The scan runs from the end, so the most recently added fragment in the vfrag container
        // wins. If no fragment sits there, the method returns null, which the cancel tests use to
        // check that the page left.
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pages.get(i).getId() == R.id.vfrag) {
                return pages.get(i);
            }
        }
        return null;
    }

    String pageTitle() {
        return ((TextView) top().getView().findViewById(R.id.vpage_title)).getText().toString();
    }

    List<String> pageItems() {
        ListView list = top().getView().findViewById(R.id.vpage_list);
        List<String> items = new ArrayList<>();
        // This reads the whole adapter, not the visible rows, so the four-song list in
        // moreOpensTheWholeListOfItsSection is checked in full.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    @Test
    public void aKeywordShowsMatchingSongsArtistsAndAlbumsThreeEachOrNoResult() {
        open(true);
        // The key is typed in upper case but matches titles in mixed case. Three song rows show,
        // yet tv_song_more is expected as well, because four songs match.
        type("BLUE");
        waitForRows(R.id.list_view_song, "All Blues", "Blue in Green", "Blue Rondo à la Turk");
        // Two albums match, which is under three, so no More is expected for albums.
        waitForRows(R.id.list_view_album, "Blue Train", "Kind of Blue");
        assertTrue("four songs match: More", shown(R.id.tv_song_more));
        assertFalse(shown(R.id.tv_album_more));
        assertFalse("no artist matches: no artist section", shown(R.id.rl_artist_more));
        assertEquals("Songs", ((TextView) find(R.id.search_song_header)).getText().toString());

        type("miles");
        waitForRows(R.id.list_view_artist, "Miles Davis");
        // The artist row's vsong_singername field is expected to read "3" here, not an artist
        // name.
        assertEquals("3", ((TextView) row(R.id.list_view_artist, 0).findViewById(R.id.vsong_singername)).getText().toString());

        type("xyz");
        // emtpy_textview is the view's id as declared and is used unchanged.
        settle(() -> shown(R.id.emtpy_textview));
        assertEquals("No search result", ((TextView) find(R.id.emtpy_textview)).getText().toString());

        // A blank key and an overlong key are each rejected with a toast. The toasts are read
        // straight after type, with no further wait.
        type(" ");
        assertEquals("Please enter a key", ShadowToast.getTextOfLatestToast());
        type("blue notes of a long night in the club where the quartet played until dawn");
        assertEquals("The length of the name is too long", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingASongPlaysTheListFromItOnTheSpeakerAndShowsThePlayView() {
        open(true);
        assertFalse(activity.isPlayViewVisible());
        type("blue");
        waitForRows(R.id.list_view_song, "All Blues", "Blue in Green", "Blue Rondo à la Turk");
        row(R.id.list_view_song, 1).performClick();
        // Row 1 was tapped, so the queue index is "1". The test waits for queueSource too because
        // the two values may arrive separately.
        settle(() -> "1".equals(speaker.state.get("queueIndex")) && speaker.state.containsKey("queueSource"));
        // The queue holds the three shown rows joined by "|", in the order shown, not the fourth
        // match hidden behind More.
        assertEquals("All Blues|Blue in Green|Blue Rondo à la Turk", speaker.state.get("queue"));
        assertEquals("LocalMusic_RemoteLocal", speaker.state.get("queueSource"));
        assertTrue(activity.isPlayViewVisible());
        assertEquals("Blue in Green / Miles Davis / Kind of Blue", TestSupport.nowPlaying(activity, "Blue in Green"));
    }

    @Test
    public void tappingAnArtistOrAnAlbumOpensItsPage() {
        open(true);
        type("davis");
        waitForRows(R.id.list_view_artist, "Miles Davis");
        row(R.id.list_view_artist, 0).performClick();
        settle(() -> top() instanceof FragNormalLocalMusicArtistDetails);
        assertEquals("Miles Davis", pageTitle());
        // While the artist page is on top, the search input is hidden. It shows again after back.
        assertFalse(shown(R.id.et_input));

        top().getView().findViewById(R.id.vpage_back).performClick();
        settle(() -> top() instanceof FragNewNormalLocalPhoneMusicMainSearch && shown(R.id.et_input));
        type("time");
        waitForRows(R.id.list_view_album, "Time Out");
        row(R.id.list_view_album, 0).performClick();
        settle(() -> top() instanceof FragNormalLocalMusicAlbumDetails);
        assertEquals("Time Out", pageTitle());
    }

    @Test
    public void longPressOffersFavouriteAndTheKnownArtistAndAlbum() {
        open(true);
        type("demo");
        waitForRows(R.id.list_view_song, "Demo");
        row(R.id.list_view_song, 0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's option views sit inside the first child of its content frame, so the test
        // goes one level deeper.
        ViewGroup options = (ViewGroup) dialog.findViewById(android.R.id.content);
        options = (ViewGroup) options.getChildAt(0);
        assertEquals("Add to Favourites", ((TextView) options.getChildAt(0)).getText().toString());
        // Of the three options, the first adds to favourites, the second is disabled for this song
        // and the third is enabled.
        assertFalse("the artist is <unknown>", options.getChildAt(1).isEnabled());
        assertTrue(options.getChildAt(2).isEnabled());
        assertEquals(3, options.getChildCount());

        options.getChildAt(0).performClick();
        settle(() -> true);
        assertEquals("Added to Favourites", ShadowToast.getTextOfLatestToast());
        // A new FavoriteManager is expected to see the song added through the dialog.
        assertTrue(new FavoriteManager().isFavorite((SongInfo) ((ListView) find(R.id.list_view_song)).getAdapter().getItem(0)));

        type("blue");
        waitForRows(R.id.list_view_album, "Blue Train", "Kind of Blue");
        row(R.id.list_view_album, 0).performLongClick();
        options = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        options.getChildAt(0).performClick();
        settle(() -> true);
        // The same first option on an album row gives the failure toast instead.
        assertEquals("an album row is no song to keep", "Could not add to Favourites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreOpensTheWholeListOfItsSection() {
        open(true);
        type("blue");
        waitForRows(R.id.list_view_song, "All Blues", "Blue in Green", "Blue Rondo à la Turk");
        tap(R.id.tv_song_more);
        settle(() -> top() instanceof FragNormalLocalMusicSearchListByType);
        assertEquals("Songs", pageTitle());
        // Each entry reads "title - artist". The list includes the fourth match that the three-row
        // section left out.
        assertEquals(Arrays.asList("All Blues - Miles Davis", "Blue in Green - Miles Davis",
                "Blue Rondo à la Turk - Dave Brubeck Quartet", "Blue Train - John Coltrane"), pageItems());
    }

    @Test
    public void cancelReturnsToThePromptWhenSearchWasNotOpenedAtOnce() {
        open(false);
        // Opened with openSearch false, the page first shows the prompt. The input appears only
        // after vsearch_box is tapped.
        assertTrue(shown(R.id.vsearch_Toast));
        assertEquals("Find your favorite music", ((TextView) find(R.id.vsearch_msg)).getText().toString());
        assertFalse(shown(R.id.et_input));
        tap(R.id.vsearch_box);
        assertTrue(shown(R.id.et_input));
        type("blue");
        waitForRows(R.id.list_view_album, "Blue Train", "Kind of Blue");

        // Cancel returns to the prompt, hides the results and empties the input, but stays on the
        // search fragment.
        tap(R.id.tv_cancel);
        assertTrue(shown(R.id.vsearch_Toast));
        assertFalse(shown(R.id.rl_search_container));
        assertFalse(shown(R.id.line_content));
        assertEquals("", ((EditText) find(R.id.et_input)).getText().toString());
        assertTrue(top() instanceof FragNewNormalLocalPhoneMusicMainSearch);
    }

    @Test
    public void cancelOrBackLeavesThePage() {
        open(true);
        tap(R.id.tv_cancel);
        // Opened with openSearch true, cancel leaves the page entirely, and the play view is shown
        // afterwards.
        assertNull(top());
        assertTrue(activity.isPlayViewVisible());

        // A second activity is built in the same test. The speaker is the same and only the entry
        // mode differs.
        open(false);
        tap(R.id.vback);
        assertNull(top());
    }

    @Test
    public void namesSortByTheirPinyinSoChineseTitlesSortByHowTheyRead() {
        open(true);
        type("的");
        // All three titles contain the key. The expected order follows the pinyin reading of the
        // titles, as the test name states.
        waitForRows(R.id.list_view_song, "爱的代价", "我的歌声里", "月亮代表我的心");
    }

    @Test
    public void onlyMusicIsSearchedNotSounds() {
        open(true);
        // The key matches only a registered entry that is not music, so no song rows and the empty
        // text are expected.
        type("chime");
        settle(() -> shown(R.id.emtpy_textview));
        assertEquals(Arrays.asList(), rows(R.id.list_view_song));
    }

    @Test
    public void everySearchReadsAllAlbums() {
        open(true);
        type("blue");
        waitForRows(R.id.list_view_album, "Blue Train", "Kind of Blue");
        // The second key narrows the albums to one. The search is expected to read all albums
        // again rather than filter the earlier rows.
        type("kind");
        waitForRows(R.id.list_view_album, "Kind of Blue");
    }

    /** With "blue"'s results shown, "xyz" is typed and its search chain starts, then runs alone while the main looper waits. */
    void startASecondSearch() throws InterruptedException {
        open(true);
        type("blue");
        waitForRows(R.id.list_view_album, "Blue Train", "Kind of Blue");
        ((EditText) find(R.id.et_input)).setText("xyz");
        // 150 ms of looper time lets the change start its search chain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // This real sleep runs the search while the main looper is not idled, so its posted
        // results wait unhandled.
        Thread.sleep(300);
    }

    @Test
    public void aNewSearchChangesTheShownRowsOnlyWithNotice() throws InterruptedException {
        startASecondSearch();
        ListView list = (ListView) find(R.id.list_view_song);
        // a layout pass (the keyboard going, say) before the page's notice of the new rows
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
        settle(() -> shown(R.id.emtpy_textview));
    }

    @Test
    public void keysTypedWhileASearchRunsAreSearchedWhenItEnds() throws InterruptedException {
        startASecondSearch();
        ((EditText) find(R.id.et_input)).setText("take");
        waitForRows(R.id.list_view_song, "Take Five");
    }

    @Test
    public void leavingWhileASearchRunsCrashesNothing() {
        open(true);
        type("blue");
        tap(R.id.tv_cancel);
        // The test waits a full second after leaving, so the "blue" search can finish with the
        // page gone.
        long end = System.currentTimeMillis() + 1000;
        settle(() -> System.currentTimeMillis() > end);
        assertNull(top());
    }

    @Test
    public void theCustomThemeAsksForNoKey() {
        // Set before open, so the activity is built under the alternate theme.
        ThemeFlags.altTheme = true;
        open(true);
        type(" ");
        // No toast at all is expected for a blank key under this theme.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
