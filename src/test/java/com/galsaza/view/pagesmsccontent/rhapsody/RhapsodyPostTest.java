/*
 * Tests the featured post's detail page: header, body text, album grid and related posts, playing
 * its playlist with pause and resume, and where each link in the body leads. post() opens the home
 * page, taps the featured title and waits for the related-posts section to become visible, which
 * is taken as the page being loaded. links() collects the body's ClickableSpans in text order, and
 * follow() clicks one directly and then runs the pending main-looper tasks so that the resulting
 * page or intent is there.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.TestSupport;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Comparator;

/** The featured post's page, opened from the home page. */
@RunWith(RobolectricTestRunner.class)
public class RhapsodyPostTest {
    final RhapsodyScreen s = new RhapsodyScreen();

    @After
    public void close() {
        s.close();
    }

    void post() {
        s.open();
        s.tap(R.id.featured_title);
        s.page(FragRhapsodyPostDetail.class);
        // find returns null until the post page has a view, so the null test must come before the
        // visibility check.
        s.waitFor(() -> s.find(R.id.layout_view_related_posts) != null && s.find(R.id.layout_view_related_posts).getVisibility() == View.VISIBLE);
    }

    /** The links of the post's body, in the order they appear. */
    ClickableSpan[] links() {
        Spanned body = (Spanned) ((TextView) s.find(R.id.post_content)).getText();
        ClickableSpan[] spans = body.getSpans(0, body.length(), ClickableSpan.class);
        // The spans are sorted by their start offset so that index 0 is the first link in the
        // text.
        Arrays.sort(spans, Comparator.comparingInt(body::getSpanStart));
        return spans;
    }

    void follow(ClickableSpan link) {
        // Calls the span's handler directly with the body view, as a click on the text would,
        // without any touch handling.
        link.onClick(s.find(R.id.post_content));
        // idle(0) runs the tasks already posted without moving the clock, which is enough for the
        // page change or the started intent.
        s.idle(0);
    }

    @Test
    public void showsThePostItsAlbumsAndRelatedPostsAndOpensThem() {
        post();
        assertEquals("THE BIRTH OF COOL", s.text(R.id.vtitle));
        // The expected date has no space after the comma.
        assertEquals("March 1,2024", s.text(R.id.post_date));
        assertEquals("Meet Miles Davis and Kind of Blue; hear So What, the Jazz Essentials playlist, or read more.", s.text(R.id.post_content));
        assertEquals("View Albums", s.text(R.id.txt_playlist_or_albums));
        assertEquals("Related Albums", s.text(R.id.txt_view_albums));
        assertEquals("Giant Steps", s.item(R.id.vgrid_all_albums, 1));
        assertEquals("Reggae Roots", s.item(R.id.vlist_related_post, 0));

        s.tap(R.id.btn_playlists_or_albums);
        s.page(FragRhapsodyPlaylistTracks.class);
        // The playlists-or-albums button opens the post's first playlist, which carries the post's
        // name.
        assertEquals("the first playlist, named as the post", "The Birth of Cool", s.text(R.id.vtitle));
        assertEquals("Waltz for Debby", s.item(R.id.vlist, 2));
        s.back();
        s.tap(R.id.btn_related_posts);
        assertEquals("Late Night Piano", s.page(FragRhapsodyRelatedPosts.class) == null ? "" : s.item(R.id.vlist, 1));
        s.back();
        s.tapItem(R.id.vgrid_all_albums, 1);
        assertEquals("Giant Steps", s.page(FragRhapsodyAlbumDetail.class) == null ? "" : s.text(R.id.vtitle));
        s.back();
        s.tapItem(R.id.vlist_related_post, 0);
        s.waitFor(() -> s.text(R.id.vtitle).equals("REGGAE ROOTS") && s.text(R.id.post_content).equals("Island records that changed the world."));
    }

    @Test
    public void playsThePostsPlaylistAndPausesIt() {
        post();
        s.tap(R.id.vplay);
        s.waitFor(() -> s.queue().equals("0|Rhapsody|The Birth of Cool|http://api.rhapsody.com/v1/playlists/pp.1/tracks?apikey=YOUR_API_KEY"));
        assertTrue(((MusicContentPagersActivity) s.activity).isPlayViewVisible());
        TestSupport.nowPlaying(s.activity, "So What");
        // A second tap on vplay while playing sends pause, and a third tap sends resume.
        s.tap(R.id.vplay);
        s.sent("setPlayerCmd:pause");
        s.tap(R.id.vplay);
        s.sent("setPlayerCmd:resume");
    }

    @Test
    public void theBodysLinksOpenArtistAlbumTrackAlbumPlaylistAndTheBrowser() {
        post();
        ClickableSpan[] links = links();
        // Five links in text order: artist, album, track, playlist and a web address.
        assertEquals(5, links.length);
        follow(links[0]);
        s.page(FragRhapsodyArtistDetail.class);
        s.waitFor(() -> s.text(R.id.artist_name).equals("Miles Davis") && s.text(R.id.genre_name).equals("Jazz"));
        s.back();
        follow(links[1]);
        assertEquals("Kind of Blue", s.page(FragRhapsodyAlbumDetail.class) == null ? "" : s.text(R.id.vtitle));
        s.back();
        follow(links[2]);
        s.page(FragRhapsodyAlbumDetail.class);
        // The track link opens the album detail of that track, with the track id in row 1 of the
        // album's list.
        assertEquals("the track's album, pointing at the track", "Kind of Blue", s.text(R.id.vtitle));
        assertEquals("Tra.1", s.item(R.id.vlist, 1));
        s.back();
        follow(links[3]);
        assertEquals("Jazz Essentials", s.page(FragRhapsodyPlaylistTracks.class) == null ? "" : s.text(R.id.vtitle));
        s.back();
        follow(links[4]);
        // The last link leaves the app through an ACTION_VIEW intent whose data is the link's URL.
        Intent browser = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://jazz.example/cool", browser.getDataString());
    }
}
