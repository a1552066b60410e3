/*
 * Tests FragDeezerSearch as MusicContentPagersActivity opens it from the deezerSearch page extra,
 * with a DeezerService registered on the ContentStandIn under "deezer" and a SpeakerStandIn.
 * @Before opens the page and waits for it. search() starts a query through StartApp.searchDeezer
 * and waits for the spinner to end and for the four per-kind requests. The checks read rows,
 * buttons and dialogs from the activity's views, and read the requests and queue fields the
 * servers recorded.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.StartApp;
import com.galsaza.TestSupport;
import com.galsaza.app.WAApplication;
import com.galsaza.stubs.ContentStandIn;
import com.galsaza.stubs.DeezerService;
import com.galsaza.stubs.SpeakerStandIn;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The Deezer search page as the start opens it (-Dpage=deezerSearch), against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeezerSearchTest {
    final SpeakerStandIn speaker = new SpeakerStandIn("Living Room", "uuid-living").start();
    final ContentStandIn content = new ContentStandIn().start().useAsProxy();
    /**
     * Tests set failNext on this object; the retry test relies on the request counts that follow
     * from it.
     */
    final DeezerService deezer = new DeezerService();
    MusicContentPagersActivity activity;

    @Before
    public void open() {
        // Registered before the activity is built, so the page's first requests already reach it.
        content.register("deezer", deezer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicContentPagersActivity.class)
                .putExtra(MusicContentPagersActivity.EXTRA_SPEAKER, speaker.address())
                .putExtra(MusicContentPagersActivity.EXTRA_PAGE, "deezerSearch");
        activity = Robolectric.buildActivity(MusicContentPagersActivity.class, intent).setup().get();
        // instanceof is false on null, so the wait holds until the search page itself sits in
        // vfrag.
        TestSupport.waitUntil(() -> activity.getFragmentManager().findFragmentById(R.id.vfrag) instanceof FragDeezerSearch);
    }

    @After
    public void close() {
        content.stop();
        speaker.stop();
    }

    /** Searches for query and waits for its four result lists. */
    void search(String query) {
        StartApp.searchDeezer(activity, query);
        // The spinner goes first, then the per-kind requests are awaited.
        TestSupport.waitUntil(() -> !visible(R.id.layout_searching));
        // Requests are recorded with spaces as '+', so "bossa nova" gives "q=bossa+nova".
        String q = "q=" + query.replace(' ', '+');
        // "search?t=all&q=…" has no "/search/" and is not counted, so four matches means one
        // request per kind, such as "/search/track?q=…".
        TestSupport.waitUntil(() -> content.received().stream().filter(r -> r.contains("/search/") && r.endsWith(q)).count() == 4);
        // This condition turns true only 300 ms later, giving the replies to those four requests
        // time to reach the lists.
        long end = System.currentTimeMillis() + 300;
        TestSupport.waitUntil(() -> System.currentTimeMillis() > end);
    }

    boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows a list shows, as "title / artist". */
    List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each adapter item, so every
            // item is read, not just the laid-out ones.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.vsong_name)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.vsong_singername)).getText());
        }
        return rows;
    }

    List<String> rows(int listId) {
        return rows((ListView) activity.findViewById(listId));
    }

    View row(int listId, int position) {
        ListView list = activity.findViewById(listId);
        // The row is built detached, so performClick on it runs only the listeners the adapter set
        // on the row.
        return list.getAdapter().getView(position, null, list);
    }

    void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment top() {
        // Null once the page has been left, as backLeavesThePageAndClosesThePopup expects.
        return activity.getFragmentManager().findFragmentById(R.id.vfrag);
    }

    /** The options of the latest dialog. */
    List<String> options() {
        // Options come from the dialog's own list adapter, each read by toString.
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> options = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            options.add(items.getItem(i).toString());
        }
        return options;
    }

    void choose(String option) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // option must be one of options(); otherwise indexOf gives -1 and that value is passed to
        // clickOnItem.
        shadowOf(dialog).clickOnItem(options().indexOf(option));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchShowsThreeOfEachKindWithSeeAllWhenThereAreMore() {
        assertEquals("DEEZER SEARCH", text(R.id.vtitle));
        assertEquals("Search the entire Deezer catalogue for albums, tracks, artists and playlists.", text(R.id.tv_search_hint));
        StartApp.searchDeezer(activity, "miles");
        // The spinner and the query text show at once, before any reply.
        assertTrue(visible(R.id.layout_searching));
        assertEquals("Searching 'miles'...", text(R.id.tv_loading));
        // The playlists section becoming visible marks the results as filled in.
        TestSupport.waitUntil(() -> !visible(R.id.layout_searching) && visible(R.id.layout_playlists));

        assertEquals("miles", text(R.id.text));
        assertEquals(List.of("Miles Davis / Miles Davis"), rows(R.id.vlist_artists));
        // There are four album matches (the "see all" page lists 4), so three show here with a
        // button; one artist and one playlist leave their buttons hidden.
        assertEquals(List.of("Kind of Blue / Miles Davis", "Milestones / Miles Davis", "Sketches of Spain / Miles Davis"), rows(R.id.vlist_albums));
        assertEquals(List.of("So What / Miles Davis", "Blue in Green / Miles Davis", "All Blues / Miles Davis"), rows(R.id.vlist_tracks));
        assertEquals(List.of("Modal Jazz / Miles Fan"), rows(R.id.vlist_playlists));
        assertEquals("See all albums >", text(R.id.btn_albums));
        assertTrue(visible(R.id.btn_albums) && visible(R.id.btn_tracks));
        assertFalse(visible(R.id.btn_artists) || visible(R.id.btn_playlists));
        // The first results come from one combined request with t=all.
        assertTrue(content.received().contains("deezer.example/browse/search?t=all&q=miles"));

        search("bossa nova");
        assertFalse(visible(R.id.layout_search_result));
        assertEquals("No matching results for 'bossa nova'", text(R.id.vempty));
        // The per-kind requests still go out for a query that shows nothing.
        assertTrue(content.received().contains("deezer.example/browse/search/track?q=bossa+nova"));
    }

    @Test
    public void aTrackPlaysTheTrackResultsItemsOpenTheirPagesAndMoreOpensTheOptions() {
        search("miles");
        // Tapping track row 1 queues the whole track search, named after the query, at index 1,
        // which is the tapped position.
        tap(row(R.id.vlist_tracks, 1));
        TestSupport.waitUntil(() -> "Deezer".equals(speaker.state.get("queueSource")));
        assertEquals("http://deezer.example/browse/search/track?q=miles", speaker.state.get("queueUrl"));
        assertEquals("miles", speaker.state.get("queueName"));
        assertEquals("1", speaker.state.get("queueIndex"));
        assertTrue("the play view shows", activity.isPlayViewVisible());
        assertEquals("Blue in Green / Miles Davis / Kind of Blue", TestSupport.nowPlaying(activity, "Blue in Green"));

        // Each kind of result opens its detail page, and vback returns to the search so the next
        // row can be tapped.
        tap(row(R.id.vlist_artists, 0));
        assertTrue(top() instanceof FragDeezerArtistDetail);
        assertEquals("Miles Davis", ((TextView) top().getView().findViewById(R.id.vtitle)).getText());
        tap(top().getView().findViewById(R.id.vback));
        tap(row(R.id.vlist_albums, 2));
        assertTrue(top() instanceof FragDeezerAlbumDetail);
        tap(top().getView().findViewById(R.id.vback));
        tap(row(R.id.vlist_playlists, 0));
        assertTrue(top() instanceof FragDeezerPlaylistDetail);
        tap(top().getView().findViewById(R.id.vback));

        tap(activity.findViewById(R.id.btn_albums));
        assertTrue(top() instanceof FragDeezerSearchResult);
        assertEquals("ALBUMS FOR 'MILES'", ((TextView) top().getView().findViewById(R.id.vtitle)).getText());
        // Four albums: the three on the search page plus one more.
        assertEquals(4, rows((ListView) top().getView().findViewById(R.id.vlist)).size());
        tap(top().getView().findViewById(R.id.vback));
        assertTrue(top() instanceof FragDeezerSearch);

        // The row's more button opens an options dialog titled with that track.
        tap(row(R.id.vlist_tracks, 0).findViewById(R.id.vmore));
        assertEquals("So What", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        assertEquals(List.of("Play", "Save as preset", "Add to Favourites", "Go to artist", "Go to album", "Song info", "Share"), options());
    }

    @Test
    public void backLeavesThePageAndClosesThePopup() {
        // search_head opens a popup; back must close it along with the page.
        tap(activity.findViewById(R.id.search_head));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        tap(activity.findViewById(R.id.vback));
        assertEquals(null, top());
        assertFalse(popup.isShowing());
    }

    @Test
    public void aFailedSearchIsRetriedThreeTimesThenTheSpinnerStops() {
        // Three failures then a success: one try plus three retries gives four requests ending in
        // "search?t=all&q=blue".
        deezer.failNext = 3;
        search("blue");
        assertEquals(List.of("Kind of Blue / Miles Davis", "Blue Train / John Coltrane"), rows(R.id.vlist_albums));
        assertEquals(4, content.received().stream().filter(r -> r.endsWith("search?t=all&q=blue")).count());

        // With four failures every try fails, and no fifth request follows.
        deezer.failNext = 4;
        StartApp.searchDeezer(activity, "naima");
        TestSupport.waitUntil(() -> !visible(R.id.layout_searching));
        // Four in all for "naima" means no per-kind request followed the failed tries.
        assertEquals(4, content.received().stream().filter(r -> r.endsWith("q=naima")).count());
        assertFalse(visible(R.id.layout_search_result) && visible(R.id.layout_tracks));
    }

    @Test
    public void aReplyWithoutASectionOfTheLastSearchAndNoOtherMatchShowsNoResult() {
        // The wrapper rewrites the all-kinds query for "bossa nova" to t=album before
        // DeezerService answers; every other request passes through unchanged.
        content.register("deezer", r -> {
            if (r.path.equals("search") && r.param("q").equals("bossa nova")) {
                r.params.put("t", "album");
            }
            return deezer.apply(r);
        });
        // A search with results comes first, so the check shows the empty message replacing them.
        search("miles");
        StartApp.searchDeezer(activity, "bossa nova");
        TestSupport.waitUntil(() -> visible(R.id.vempty));
        assertEquals("No matching results for 'bossa nova'", text(R.id.vempty));
    }

    @Test
    public void theAnswerOfAnEarlierSearchIsDroppedForTheNewerOne() {
        // "miles" is started without waiting, and "coltrane" follows at once.
        StartApp.searchDeezer(activity, "miles");
        search("coltrane");
        TestSupport.waitUntil(() -> visible(R.id.layout_albums));
        assertEquals(List.of("Blue Train / John Coltrane", "Giant Steps / John Coltrane"), rows(R.id.vlist_albums));
        // No per-kind album request went out for "miles", so the earlier search ended before its
        // follow-up requests.
        assertFalse(content.received().stream().anyMatch(r -> r.contains("/search/album?q=miles")));
    }

    @Test
    public void eachItemsOptionsActOnThatItem() {
        search("blue");
        tap(row(R.id.vlist_albums, 0).findViewById(R.id.vmore));
        // An album offers only Play and Save as preset.
        assertEquals(List.of("Play", "Save as preset"), options());
        choose("Play");
        // Play queues that album's browse URL, with the album title as the queue name.
        TestSupport.waitUntil(() -> "http://deezer.example/browse/album/l1".equals(speaker.state.get("queueUrl")));
        assertEquals("Kind of Blue", speaker.state.get("queueName"));

        tap(row(R.id.vlist_tracks, 2).findViewById(R.id.vmore));
        choose("Add to Favourites");
        // After Add, the same row's options offer Remove instead.
        tap(row(R.id.vlist_tracks, 2).findViewById(R.id.vmore));
        assertEquals(List.of("Play", "Save as preset", "Remove from Favourites", "Go to artist", "Go to album", "Song info", "Share"), options());
        // Go to album opens the album detail of that track.
        choose("Go to album");
        assertEquals("Kind of Blue", ((TextView) top().getView().findViewById(R.id.vtitle)).getText());
        assertTrue(top() instanceof FragDeezerAlbumDetail);
    }
}
