/*
 * Robolectric tests for PlayHistoryAdapter and SearchResultAdapter. Rows are built with getView
 * into a FrameLayout parent and checked for text, child views, compound drawables and title colour
 * against ThemeColors. Row and More taps append (label, position, list) to clicks. The current
 * song comes from WAApplication.instance.currentDevice, and theme switches from ThemeFlags; both
 * are statics reset after each test. The last test fills SongDatabase and checks that
 * matchLocalPaths takes covers from the media store for this phone's songs only.
 */
package com.galsaza.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.stubs.MediaStoreStandIn;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongDatabase;
import com.galsaza.model.SongInfo;
import com.galsaza.utils.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import config.ThemeColors;
import config.ThemeFlags;

@RunWith(RobolectricTestRunner.class)
public class SongAdaptersTest {
    Context context = RuntimeEnvironment.getApplication();
    FrameLayout parent = new FrameLayout(context);
    /**
     * JUnit builds a new instance per test, so clicks starts empty each time and collects triples
     * in tap order.
     */
    List<Object> clicks = new ArrayList<>();

    @After
    public void reset() {
        // Later tests build rows under the plain theme with no playing device only because of this
        // reset.
        ThemeFlags.darkTheme = false;
        ThemeFlags.altTheme = false;
        WAApplication.instance.currentDevice = null;
    }

    static SongInfo song(String title, String artist, String album, String playUri) {
        SongInfo s = new SongInfo();
        s.title = title;
        s.artist = artist;
        s.album = album;
        s.playUri = playUri;
        return s;
    }

    static List<SongInfo> songs() {
        return Arrays.asList(song("Intro", "Band", "First", "http://phone/music/intro.mp3"),
                song("Hit", "Band", "Second", "http://phone/music/hit.mp3"));
    }

    static void playing(SongInfo song) {
        // The adapters read the playing song from the current device's playerStatus.songInfo.
        DeviceItem device = new DeviceItem();
        device.playerStatus.songInfo = song;
        WAApplication.instance.currentDevice = device;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int color(View row) {
        return ((TextView) row.findViewById(R.id.vsong_name)).getCurrentTextColor();
    }

    @Test
    public void playHistoryHighlightsThePlayingSongAndReportsTaps() {
        List<SongInfo> songs = songs();
        // The title differs from every row, and the URI has surrounding spaces. Hit is still
        // expected to be highlighted, so the history adapter matches on the play URI with spaces
        // trimmed.
        playing(song("other title", "", "", " http://phone/music/hit.mp3 "));
        PlayHistoryAdapter adapter = new PlayHistoryAdapter(context);
        adapter.setSongs(songs);
        adapter.setOnItemClickListener((position, list) -> clicks.addAll(Arrays.asList("row", position, list)));
        adapter.setOnMoreClickListener((position, list) -> clicks.addAll(Arrays.asList("more", position, list)));

        View intro = adapter.getView(0, null, parent);
        View hit = adapter.getView(1, null, parent);
        assertEquals("Intro", text(intro, R.id.vsong_name));
        assertEquals("Band", text(intro, R.id.vsinger));
        assertEquals(ThemeColors.textNormal, color(intro));
        assertEquals(ThemeColors.textHighlight, color(hit));

        intro.performClick();
        hit.findViewById(R.id.vmore).performClick();
        // Each listener gets the position and the same list instance passed to setSongs.
        assertEquals(Arrays.asList("row", 0, songs, "more", 1, songs), clicks);
    }

    @Test
    public void searchResultRowsForEachSourceType() {
        SongInfo hq = song("Hit", "Band", "Second", "x");
        hq.bitrate = 128;
        // A duration of 215999 is expected to show as "0:03:35": 215.999 seconds truncated to 215
        // s is 3 minutes 35 seconds.
        hq.duration = 215999;
        SongInfo plain = song("Intro", "Band", "First", "y");
        plain.bitrate = 96;

        SearchResultAdapter phone = new SearchResultAdapter(context);
        phone.setSongs(Arrays.asList(hq));
        View phoneRow = phone.getView(0, null, parent);
        assertEquals("Hit", text(phoneRow, R.id.vsong_name));
        assertEquals("Band", text(phoneRow, R.id.vsong_singername));
        // Phone rows have a cover image and no duration view at all.
        assertEquals(View.VISIBLE, phoneRow.findViewById(R.id.vsong_img).getVisibility());
        assertNull(phoneRow.findViewById(R.id.vsong_duration));

        SearchResultAdapter ttpod = new SearchResultAdapter(context);
        ttpod.setSourceType(SearchResultAdapter.SourceType.TYPE_TTPOD);
        ttpod.setSongs(Arrays.asList(hq, plain));
        View hqRow = ttpod.getView(0, null, parent);
        assertEquals("0:03:35", text(hqRow, R.id.vsong_duration));
        // Index 2 of getCompoundDrawables is the right-hand drawable, which holds the HQ icon for
        // the 128 bitrate.
        Drawable hqIcon = ((TextView) hqRow.findViewById(R.id.vsong_name)).getCompoundDrawables()[2];
        assertEquals(R.drawable.icon_music_hq, shadowOf(hqIcon).getCreatedFromResId());
        // Passing hqRow as convertView checks that rebinding clears the HQ icon for the 96 bitrate
        // and shows the default duration of 0 as "0:00:00".
        View plainRow = ttpod.getView(1, hqRow, parent);
        assertEquals("Intro", text(plainRow, R.id.vsong_name));
        assertNull(((TextView) plainRow.findViewById(R.id.vsong_name)).getCompoundDrawables()[2]);
        assertEquals("0:00:00", text(plainRow, R.id.vsong_duration));

        SearchResultAdapter third = new SearchResultAdapter(context);
        third.setSourceType(SearchResultAdapter.SourceType.TYPE_THIRD);
        third.setSongs(Arrays.asList(hq));
        View thirdRow = third.getView(0, null, parent);
        assertEquals("Hit", text(thirdRow, R.id.vsong_name));
        // TYPE_THIRD rows have neither a cover image nor a duration view, and no HQ icon.
        assertNull(thirdRow.findViewById(R.id.vsong_img));
        assertNull(thirdRow.findViewById(R.id.vsong_duration));
        assertNull(((TextView) thirdRow.findViewById(R.id.vsong_name)).getCompoundDrawables()[2]);
    }

    @Test
    public void searchResultMoreButtonAndTaps() {
        List<SongInfo> songs = songs();
        SearchResultAdapter adapter = new SearchResultAdapter(context);
        adapter.setSongs(songs);
        adapter.setOnItemClickListener((position, list) -> clicks.addAll(Arrays.asList("row", position, list)));
        adapter.setOnMoreClickListener((position, list) -> clicks.addAll(Arrays.asList("more", position, list)));

        View row = adapter.getView(1, null, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.vmore).getVisibility());
        row.findViewById(R.id.vmore).performClick();
        row.performClick();
        assertEquals(Arrays.asList("more", 1, songs, "row", 1, songs), clicks);

        // TYPE_INVISIBLE keeps the More button's space but hides it; the same convertView is
        // reused and rebound to position 0.
        adapter.setVisibility(SearchResultAdapter.Visibility.TYPE_INVISIBLE);
        assertSame(row, adapter.getView(0, row, parent));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.vmore).getVisibility());
        assertEquals("Intro", text(row, R.id.vsong_name));
    }

    @Test
    public void searchResultHighlightsTheCurrentSong() {
        // The playing URI matches no row, so the search adapter is expected to match on title,
        // artist and album together.
        playing(song("Hit", "Band", "Second", "elsewhere"));
        SearchResultAdapter adapter = new SearchResultAdapter(context);
        // Same title and artist, other album: not the current song.
        adapter.setSongs(Arrays.asList(song("Hit", "Band", "Live", "a"), song("Hit", "Band", "Second", "b")));

        assertEquals(ThemeColors.textNormal, color(adapter.getView(0, null, parent)));
        assertEquals(ThemeColors.textHighlight, color(adapter.getView(1, null, parent)));

        // Dark theme changes only the normal colour, to darkThemeText; the playing row keeps
        // textHighlight.
        ThemeFlags.darkTheme = true;
        assertEquals(ThemeColors.darkThemeText, color(adapter.getView(0, null, parent)));
        assertEquals(ThemeColors.textHighlight, color(adapter.getView(1, null, parent)));

        ThemeFlags.altTheme = true;
        View playingRow = adapter.getView(1, null, parent);
        // With altTheme also set, a recycled row of the playing song, rebound to another song, is
        // expected back at textNormal, not darkThemeText.
        assertEquals("a recycled row of the playing song", ThemeColors.textNormal, color(adapter.getView(0, playingRow, parent)));
    }

    @Test
    public void matchLocalPathsTakesCoversOfThisPhonesSongsFromItsMediaStore() {
        MediaStoreStandIn.register();
        SQLiteDatabase db = SongDatabase.getInstance().getWritableDatabase();
        // The SongDatabase singleton outlives a Robolectric test: start from an empty table.
        db.delete("local_song", null, null);
        // The same path stored under another phone's udn must not supply the cover for this
        // phone's Take Five.
        db.execSQL("INSERT INTO local_song (udn, path, art_uri) VALUES (?, ?, ?)",
                new Object[]{"uuid:another-phone", "/sdcard/Music/Take Five.mp3", "content://other/1"});

        List<SongInfo> songs = Arrays.asList(song("Take Five", "Dave Brubeck Quartet", "Time Out", "http://phone/music/Take Five.mp3"),
                song("Hit", "Band", "Second", "http://phone/music/hit.mp3"), song("Blue Chime", "", "", "http://phone/Blue Chime.mp3"));
        songs.get(1).albumArtUri = "http://cover/hit.jpg";
        SearchResultAdapter adapter = new SearchResultAdapter(context);
        adapter.setSongs(songs);
        adapter.matchLocalPaths();

        // Take Five is expected to get the album-art URI of this phone's media store entry.
        assertEquals("content://media/external/audio/albumart/6", songs.get(0).albumArtUri);
        // A song that already has a cover keeps it.
        assertEquals("http://cover/hit.jpg", songs.get(1).albumArtUri);
        assertEquals("a notification sound is no song of the phone", "", songs.get(2).albumArtUri);
        // The local song map for this phone's udn is expected to hold 12 entries, written as 13 -
        // 1.
        assertEquals(13 - 1, SongDatabase.getInstance().getLocalSongMap(DeviceUtils.getUdn(context)).size());
    }
}
