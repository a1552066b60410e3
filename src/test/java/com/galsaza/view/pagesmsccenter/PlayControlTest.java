/*
 * Runs every test twice, once on the old and once on the new play screen, through the same
 * PlayScreen helper. It checks what both screens share: the shown track and time, play controls,
 * skip limits, seeking, play mode, the volume box, favourites, queue and page links, and which
 * play view is asked for per source. Where the screens differ the test branches on old(), mostly
 * for icon names, where the new screen adds _main, and for controls only the old screen has. The
 * constructor builds a fresh PlayScreen for each run, and close tears it down afterwards.
 */
package com.galsaza.view.pagesmsccenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.deviceapi.FavoriteManager;
import com.galsaza.model.SongInfo;
import com.galsaza.stubs.SpeakerStandIn;
import com.views.view.CircleImageView;
import com.galsaza.view.pagesmsccontent.DeviceListActivity;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import config.AppConfig;

/** Each job of the play screens, from the start, on the old and on the new screen. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayControlTest {
    /**
     * The runner builds one instance per entry and puts the screen name into the test name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[]{"old"}, new Object[]{"new"});
    }

    final PlayScreen s;

    public PlayControlTest(String screen) {
        s = new PlayScreen(screen);
    }

    @After
    public void close() {
        s.close();
    }

    @Test
    public void showsWhatPlaysAndFollowsTheSpeaker() {
        // The track sits at 42 of 337 s, shown as 00:42 and 05:37 (337 = 5 × 60 + 37); quality 3
        // is shown as the HiRes label for up to 96 kHz.
        s.track("Qobuz", "SONGLIST-NETWORK", "So What");
        s.speaker.state.put("quality", "3");
        s.open();
        assertEquals("Miles Davis", s.text(R.id.vsinger_name));
        assertEquals("Living Room", s.text(R.id.vtitle));
        assertEquals("HiRes - 24 bits / up to 96 kHz", s.text(R.id.vquality));
        assertEquals("00:42", s.text(R.id.vsong_timetick));
        assertEquals("05:37", s.text(R.id.vsong_timetotal));
        assertEquals("sourcemanage_sourcehome_022_selected", s.icon(R.id.vsource));
        // Only the old screen shows the album.
        if (s.old()) {
            assertEquals("Kind of Blue", s.text(R.id.vsong_album));
        }
        // Cover and blurred background are decoded in the background, so both are awaited.
        s.waitUntil(() -> s.view().coverBitmap != null && s.view().blurBitmap != null);

        s.track("TuneIn", "RADIO-NETWORK", "Jazz24");
        s.speaker.state.put("position", "61");
        // One poll moves the open screen to the radio: 61 s shows as 01:01, the TuneIn icon
        // appears and the quality label is gone.
        s.poll();
        assertEquals("Jazz24", s.text(R.id.vsong_name));
        assertEquals("01:01", s.text(R.id.vsong_timetick));
        assertEquals("sourcemanage_sourcehome_006_selected", s.icon(R.id.vsource));
        assertEquals(View.GONE, s.find(R.id.vquality).getVisibility());
        assertTrue("the cover turns while playing", ((CircleImageView) s.find(R.id.vcircle_img)).isRotating());
    }

    @Test
    public void playPausePreviousAndNextReachTheSpeaker() {
        s.open();
        // The default track is PLAYING, so the first tap sends pause and the second resume.
        s.tap(R.id.vsong_play);
        s.sent("setPlayerCmd:pause");
        assertEquals(s.old() ? "select_icon_playtrl_cvtpaused" : "select_icon_playtrl_cvtpaused_main", s.icon(R.id.vsong_play));
        s.tap(R.id.vsong_play);
        s.sent("setPlayerCmd:resume");
        s.tap(R.id.vsong_prev);
        // The second previous tap comes within the hold time and is dropped, so only one prev
        // reaches the speaker.
        s.tap(R.id.vsong_prev);
        s.sent("setPlayerCmd:prev");
        s.tap(R.id.vsong_next);
        s.sent("setPlayerCmd:next");
        assertEquals("a second previous within the hold time is dropped", 1,
                s.count("setPlayerCmd:prev"));
    }

    @Test
    public void deezerSkipLimitShowsThePremiumDialogInsteadOfNext() {
        s.track("Deezer", "STATION-NETWORK", "Flow");
        // With skipLimit 3 the next button does not skip; it shows the premium dialog, and
        // confirming starts a view intent for its link.
        s.speaker.state.put("skipLimit", "3");
        s.open();
        s.tap(R.id.vsong_next);
        assertEquals("Subscribe to Premium+ to get unlimited skips", s.dialogMessage());
        s.confirmDialog();
        assertEquals("http://dzr.fm/airable", s.nextStarted().getDataString());
        assertFalse(s.speaker.received().contains("setPlayerCmd:next"));
        s.drag(R.id.vseek_time, 337);
        s.sent("setPlayerCmd:next");
        assertEquals("the speaker refuses the skip", "42", s.speaker.state.get("position"));

        // Clearing the log makes the next sent check match only what is sent after the limit drops
        // to 0.
        s.speaker.clearReceived();
        s.speaker.state.put("skipLimit", "0");
        s.poll();
        s.tap(R.id.vsong_next);
        s.sent("setPlayerCmd:next");
    }

    @Test
    public void draggingTheTimeBarSeeksAndTheEndPlaysNext() {
        s.open();
        s.drag(R.id.vseek_time, 200);
        s.sent("setPlayerCmd:seek:200");
        // The time label follows the drag at once: 200 s shows as 03:20.
        assertEquals("03:20", s.text(R.id.vsong_timetick));
        // Dragging to 337, the full duration, sends next instead of a seek.
        s.drag(R.id.vseek_time, 337);
        s.sent("setPlayerCmd:next");
    }

    @Test
    public void playModeCyclesNormallyAndInTheSpotifyWay() {
        s.speaker.state.put("loop", "0");
        s.open();
        // Starting from loop 0, each tap sends the next mode of the ordinary cycle, 2, 1 and back
        // to 0; clearing after each tap keeps every sent check to that tap's command.
        for (int mode : new int[]{2, 1, 0}) {
            s.tap(R.id.vsong_mode);
            s.sent("setPlayerCmd:loopmode:" + mode);
            s.speaker.clearReceived();
        }
        assertEquals(s.old() ? "select_icon_playtrl_cvtlooplist" : "select_icon_playtrl_cvtlooplist_main", s.icon(R.id.vsong_mode));

        s.track("Spotify", "SPOTIFY", "Autumn Leaves");
        // Time passes before the poll; PlayRulesTest shows that a tapped state holds against polls
        // for a while.
        s.idleFor(2000);
        s.poll();
        // On a Spotify track the cycle runs 2, 3, 4 and back to 0.
        for (int mode : new int[]{2, 3, 4, 0}) {
            s.tap(R.id.vsong_mode);
            s.sent("setPlayerCmd:loopmode:" + mode);
            s.speaker.clearReceived();
        }
    }

    @Test
    public void volumeBoxOpensHidesAndItsDragSetsTheGroupsVolume() {
        SpeakerStandIn kitchen = new SpeakerStandIn("Kitchen", "uuid-kitchen").start();
        s.speaker.addSlave(kitchen);
        try {
            s.open();
            View box = s.find(R.id.vvolbox);
            s.tap(R.id.vsong_more);
            assertEquals(View.VISIBLE, box.getVisibility());
            // The more button toggles the box; the third opening is left alone and the box has
            // hidden itself after 6 s.
            s.tap(R.id.vsong_more);
            assertTrue(box.getVisibility() != View.VISIBLE);
            s.tap(R.id.vsong_more);
            s.idleFor(6000);
            assertTrue("hidden after a while", box.getVisibility() != View.VISIBLE);

            s.tap(R.id.vsong_more);
            // The drag sends the volume to the master and to each slave by its address; the
            // slave's own state and the master's slave list then both report 70.
            s.drag(R.id.vseek_vol, 70);
            s.sent("setPlayerCmd:vol:70");
            s.sent("multiroom:SlaveVolume:" + kitchen.address() + ":70");
            s.waitUntil(() -> "70".equals(kitchen.state.get("volume")));
            assertTrue(s.speaker.dispatch("multiroom:getSlaveList").contains("\"volume\":\"70\""));
        } finally {
            kitchen.stop();
        }
    }

    @Test
    public void songsAndTuneInStationsAreFavouritedOnThePhone() {
        s.open();
        // The song is read before the taps so it can be checked in FavoriteManager after the
        // screen has changed.
        SongInfo song = WAApplication.instance.currentDevice.playerStatus.songInfo;
        s.tap(R.id.vfavorite);
        assertEquals("Added to Favourites", ShadowToast.getTextOfLatestToast());
        assertEquals("icon_favorite_p", s.icon(R.id.vfavorite));
        assertTrue(new FavoriteManager().isFavorite(song));
        s.tap(R.id.vfavorite);
        assertEquals("Remove from the list?", s.dialogMessage());
        s.confirmDialog();
        assertEquals("icon_favorite_f", s.icon(R.id.vfavorite));
        assertFalse(new FavoriteManager().isFavorite(song));

        s.track("TuneIn", "RADIO-NETWORK", "Jazz24");
        s.speaker.state.put("stationId", "77");
        s.poll();
        // A TuneIn station is stored as a station favourite, not as a song favourite, and its
        // removal dialog names the station.
        s.tap(R.id.vfavorite);
        assertEquals("The station is added to My Stations in TuneIn.", ShadowToast.getTextOfLatestToast());
        SongInfo station = WAApplication.instance.currentDevice.playerStatus.songInfo;
        assertTrue(new FavoriteManager().isStationFavorite(station));
        assertFalse(new FavoriteManager().isFavorite(station));
        s.tap(R.id.vfavorite);
        assertEquals("Remove this station from your favourites: Jazz24", s.dialogMessage());
        s.confirmDialog();
        assertFalse(new FavoriteManager().isStationFavorite(station));
    }

    @Test
    public void likesAndVtunerStationsAreFavouritedAtTheirServices() {
        s.track("Douban", "RADIO-NETWORK", "Naima");
        s.speaker.state.put("songId", "db-102");
        s.speaker.state.put("like", "0");
        s.open();
        s.tap(R.id.vfavorite);
        s.waitUntil(() -> s.content.isLiked("db-102"));
        s.waitUntil(() -> s.icon(R.id.vfavorite).equals("icon_favorite_p"));
        s.tap(R.id.vfavorite);
        s.confirmDialog();
        s.waitUntil(() -> !s.content.isLiked("db-102"));

        s.track("vTuner", "RADIO-NETWORK", "Jazz Radio Lyon");
        s.speaker.state.put("stationId", "5002");
        s.poll();
        String mac = WAApplication.instance.currentDevice.status.mac;
        s.tap(R.id.vfavorite);
        s.waitUntil(() -> s.content.vtunerFavorites(mac).contains(5002L));
        s.waitUntil(() -> s.icon(R.id.vfavorite).equals("icon_favorite_p"));
        s.tap(R.id.vfavorite);
        s.waitUntil(() -> s.dialogMessage().equals("Remove from the list?"));
        s.dialog().findViewById(R.id.vdialog_cancel).performClick();
        // The ternary turns a still-showing loading dialog into a non-null value, so the assertion
        // fails only when loading is still on screen.
        assertNull("cancelling hides the loading dialog", ShadowProgressDialog.getLatestDialog().isShowing() ? "" : null);
        s.tap(R.id.vfavorite);
        // The retry waits for the dialog to be showing again, not only for its message.
        s.waitUntil(() -> s.dialogMessage().equals("Remove from the list?") && s.dialog().isShowing());
        s.confirmDialog();
        s.waitUntil(() -> s.content.vtunerFavorites(mac).isEmpty());
        s.waitUntil(() -> s.icon(R.id.vfavorite).equals("icon_favorite_f"));
    }

    @Test
    public void queueGlobalPageDeviceListBackAndCollapse() {
        AppConfig.globalPageEnabled = true;
        s.speaker.state.put("streamInfo", "FLAC 96 kHz / 24 bit");
        s.speaker.state.put("queue", "So What|Freddie Freeloader|Blue in Green");
        s.speaker.state.put("queueIndex", "2");
        s.open();
        // The queue button only starts an intent, so the test builds CurrPlayListActivity from
        // that intent itself to check the list.
        s.tap(R.id.vsong_list);
        Intent queue = s.nextStarted();
        CurrPlayListActivity page = Robolectric.buildActivity(CurrPlayListActivity.class, queue).setup().get();
        ListView list = page.findViewById(R.id.vpage_list);
        s.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // With queueIndex 2 the third of the three items is marked with the play sign.
        assertEquals("▶ Blue in Green", list.getAdapter().getItem(2));

        // The old screen opens the global page through its play-mode bar, the new one through the
        // title.
        s.tap(s.old() ? R.id.vbtnplaymode : R.id.vtitle);
        Intent global = s.nextStarted();
        assertEquals(FragGlobalActivity.class.getName(), global.getComponent().getClassName());
        assertEquals(1, global.getIntExtra(FragGlobalActivity.EXTRA_TYPE, 0));
        if (!s.old()) {
            // With the flag off, the title on the new screen opens the device list instead.
            AppConfig.globalPageEnabled = false;
            s.tap(R.id.vtitle);
            assertEquals(DeviceListActivity.class.getName(), s.nextStarted().getComponent().getClassName());
        }

        s.tap(R.id.vbtn_back);
        assertFalse(s.activity.isPlayViewVisible());
        s.activity.togglePlayer(true);
        // On the old screen the more bar toggles the play view, so two taps leave it shown for the
        // collapse check.
        if (s.old()) {
            s.tap(R.id.vmorebar);
            assertFalse(s.activity.isPlayViewVisible());
            s.tap(R.id.vmorebar);
        }
        assertTrue(s.activity.isPlayViewVisible());
        s.tap(R.id.vcollapse);
        assertFalse(s.activity.isPlayViewVisible());
    }

    @Test
    public void alexaIHeartRadioSpotifyAndXiaoduHandOver() {
        s.open();
        // requestedView records which play view the content page asked for, and each track change
        // followed by a poll moves it.
        assertEquals("play", s.requestedView());
        s.track("Amazon", "ALEXA_PANDORA", "Flash Briefing");
        s.poll();
        s.waitUntil(() -> s.view() instanceof AlexaPlayControlFragment);
        assertEquals("alexa", s.requestedView());
        s.track("iHeartRadio", "STATION-NETWORK", "Z100");
        s.poll();
        s.waitUntil(() -> s.view() instanceof IHeartRadioPlayViewFragment);
        assertEquals("iheartradio", s.requestedView());
        // Spotify gets its own view only with this flag, which close turns off again.
        AppConfig.spotifyPlayViewEnabled = true;
        s.track("Spotify", "SPOTIFY", "Autumn Leaves");
        s.poll();
        assertEquals("spotify", s.requestedView());
        s.track("Tidal", "SONGLIST-NETWORK", "So What");
        s.poll();
        // On this screen either general play fragment may be shown, depending on the parameter.
        s.waitUntil(() -> s.view() instanceof PlayControlFragment || s.view() instanceof NewPlayControlFragment);
        assertEquals("play", s.requestedView());

        // The first activity is destroyed before the second open so only one is live; the Xiaodu
        // link is read when the page opens.
        s.controller.pause().stop().destroy();
        s.speaker.state.put("xiaodu", "linked");
        s.open();
        assertEquals("xiaodu", s.requestedView());
        assertTrue(s.view() instanceof XiaoduPlayControlFragment);
    }
}
