/*
 * Tests the search page opened from home: results for each category capped at three with a More
 * button, the no-result message, opening each kind of result, clear and cancel, and that replies
 * for earlier text never replace the results for the current text. search() opens home, taps vmore
 * and waits for the search page. The last test holds one reply for the old text on a latch in the
 * content handler, so that it arrives after the reply for the new text.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.galsaza.AllStream.R;
import com.galsaza.stubs.RhapsodyService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/** The search page from the home page: three of each category, More, no result, opening a result, clear and cancel. */
@RunWith(RobolectricTestRunner.class)
public class RhapsodySearchTest {
    final RhapsodyScreen s = new RhapsodyScreen();

    @After
    public void close() {
        s.close();
    }

    void type(String text) {
        ((EditText) s.find(R.id.et_search)).setText(text);
    }

    int visibility(int id) {
        return s.find(id).getVisibility();
    }

    RhapsodySearchTest search() {
        s.open();
        s.tap(R.id.vmore);
        s.page(FragRhapsodySearch.class);
        return this;
    }

    @Test
    public void typingSearchesEachCategoryShowsThreeWithMoreAndOpensAResult() {
        search().type("s");
        // The loading label shows the typed text at once, before any reply.
        assertEquals("Searching 's'", s.text(R.id.tv_loading));
        s.waitFor(() -> s.count(R.id.vlist_search_result_artists) == 3 && s.count(R.id.vlist_search_result_tracks) == 3
                && s.count(R.id.vlist_search_result_albums) == 3);
        assertEquals(View.VISIBLE, visibility(R.id.btn_search_more_tracks));
        assertEquals("Miles Davis", s.item(R.id.vlist_search_result_artists, 0));
        s.tap(R.id.btn_search_more_tracks);
        s.page(FragRhapsodySearchMore.class);
        assertEquals("s", s.text(R.id.vtitle));
        assertEquals("Tracks", s.item(R.id.vlist, 0));
        s.back();

        type("blue");
        s.waitFor(() -> s.count(R.id.vlist_search_result_tracks) == 2 && visibility(R.id.layout_artists_search_result) == View.GONE
                && visibility(R.id.layout_playlists_search_result) == View.GONE);
        assertEquals("Blue in Green", s.item(R.id.vlist_search_result_tracks, 0));
        // Two tracks is fewer than three, so More becomes invisible, not gone.
        assertEquals("fewer than three: no More", View.INVISIBLE, visibility(R.id.btn_search_more_tracks));
        // Tapping a track opens an album detail page titled with the track, whose first row is the
        // album.
        s.tapItem(R.id.vlist_search_result_tracks, 1);
        s.page(FragRhapsodyAlbumDetail.class);
        assertEquals("All Blues", s.text(R.id.vtitle));
        assertEquals("Kind of Blue", s.item(R.id.vlist, 0));
        s.back();

        type("essentials");
        s.waitFor(() -> s.count(R.id.vlist_search_result_playlists) == 1);
        s.tapItem(R.id.vlist_search_result_playlists, 0);
        assertEquals("Jazz Essentials", s.page(FragRhapsodyPlaylistTracks.class) == null ? "" : s.text(R.id.vtitle));
    }

    @Test
    public void noResultClearAndCancel() {
        search().type("zzz");
        s.waitFor(() -> visibility(R.id.verr_txt) == View.VISIBLE);
        assertEquals("No result", s.text(R.id.verr_txt));
        type("miles");
        s.waitFor(() -> s.count(R.id.vlist_search_result_artists) == 1);
        assertEquals(View.GONE, visibility(R.id.verr_txt));
        s.tap(R.id.search_delete);
        // Clear empties the field and the result lists and hides the clear button.
        assertEquals("", s.text(R.id.et_search));
        assertEquals(0, s.count(R.id.vlist_search_result_artists));
        assertEquals(View.GONE, visibility(R.id.search_delete));
        s.tap(R.id.search_cancel);
        s.page(FragRhapsodyMainContent.class);
    }

    @Test
    public void repliesToEarlierTextAreDropped() {
        search().type("miles");
        type("bill");
        // Waits until four requests for the new text have reached content; the idle that follows
        // leaves time for any late reply to the old text to be handled.
        s.waitFor(() -> s.content.received().stream().filter(r -> r.contains("search?q=bill")).count() == 4);
        s.idle(300);
        assertEquals(1, s.count(R.id.vlist_search_result_artists));
        assertEquals("Bill Evans", s.item(R.id.vlist_search_result_artists, 0));
        // The new text has no tracks, so the tracks section stays gone, with no tracks from the
        // old text.
        assertEquals(View.GONE, visibility(R.id.layout_tracks_search_result));
    }

    @Test
    public void aReplyToEarlierTextArrivingLastLeavesTheCurrentResults() {
        RhapsodyService rhapsody = new RhapsodyService();
        CountDownLatch hold = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // Every request is answered normally except the artist search for the old text, which
        // blocks until hold is released; answered records that it has returned.
        s.content.register("rhapsody", r -> {
            if (!r.param("q").equals("miles") || !r.param("type").equals("artist")) return rhapsody.apply(r);
            try {
                hold.await();
                return rhapsody.apply(r);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            } finally {
                answered.set(true);
            }
        });
        search().type("miles");
        type("bill");
        // Waits until the new text's artists show while the old reply is still held.
        s.waitFor(() -> s.count(R.id.vlist_search_result_artists) == 1 && visibility(R.id.layout_search_result) == View.VISIBLE);
        hold.countDown();
        // After the release, waits both for the late reply and for 500 ms of wall time, so the app
        // has had a chance to apply it.
        long end = System.currentTimeMillis() + 500;
        s.waitFor(() -> answered.get() && System.currentTimeMillis() > end);
        // The late reply for the old text leaves the current results as they were.
        assertEquals(View.VISIBLE, visibility(R.id.layout_search_result));
        assertEquals("Bill Evans", s.item(R.id.vlist_search_result_artists, 0));
    }
}
