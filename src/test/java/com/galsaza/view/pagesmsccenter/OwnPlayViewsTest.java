package com.galsaza.view.pagesmsccenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.duer.smartmate.out.DuerSDK;
import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.deviceapi.FavoriteManager;
import com.galsaza.stubs.SpeakerStandIn;
import com.galsaza.view.pagesmsccontent.DeviceListActivity;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragExplicitContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import config.AppConfig;

/** Each job of the Alexa, Xiaodu and iHeartRadio play views, as switchPlayView opens them from the start. */
@RunWith(RobolectricTestRunner.class)
public class OwnPlayViewsTest {
    final PlayScreen s = new PlayScreen("old");

    @After
    public void close() {
        s.close();
    }

    @Test
    public void alexaShowsTheTrackAndItsControlsSendAsTheMaskAllows() {
        SpeakerStandIn kitchen = new SpeakerStandIn("Kitchen", "uuid-kitchen").start();
        // The started slave makes the volume drag further down reach it as well as the master.
        s.speaker.addSlave(kitchen);
        s.track("Amazon Music", "ALEXA", "So What");
        // The controls value is read as a mask; with this value the previous button comes up
        // disabled, as the first assertion after the load checks.
        s.speaker.state.putAll(java.util.Map.of("radioName", "Jazz Classics", "controls", "16"));
        try {
            s.open();
            assertTrue(s.view() instanceof AlexaPlayControlFragment);
            assertEquals("Miles Davis", s.text(R.id.vsinger_name));
            assertEquals("Jazz Classics", s.text(R.id.vradio_name));
            assertEquals("Living Room", s.text(R.id.vtitle));
            assertEquals("sourcemanage_sourcehome_031_selected", s.drawable(R.id.vsubsource, false));
            // The cover is loaded in the background, so the test waits for it instead of asserting
            // at once.
            s.waitUntil(() -> s.view().coverBitmap != null);
            assertFalse("the mask has no previous", s.find(R.id.vsong_prev).isEnabled());
            s.tap(R.id.vsong_next);
            s.sent("setPlayerCmd:next");
            s.tap(R.id.vsong_play);
            s.sent("setPlayerCmd:pause");
            assertEquals("select_icon_playtrl_cvtpaused", s.drawable(R.id.vsong_play, false));

            // The volume bar sits in a box that the more button opens, and the drag is done on it
            // while the box is shown.
            s.tap(R.id.vsong_more);
            s.drag(R.id.vseek_vol, 70);
            s.sent("setPlayerCmd:vol:70");
            s.sent("multiroom:SlaveVolume:" + kitchen.address() + ":70");

            // The global page flag is still false here, so the title opens the device list; once
            // the flag is set, the same tap opens the global page with type 1.
            s.tap(R.id.vtitle);
            assertEquals(DeviceListActivity.class.getName(), s.nextStarted().getComponent().getClassName());
            AppConfig.globalPageEnabled = true;
            s.tap(R.id.vtitle);
            Intent global = s.nextStarted();
            assertEquals(FragGlobalActivity.class.getName(), global.getComponent().getClassName());
            assertEquals(1, global.getIntExtra(FragGlobalActivity.EXTRA_TYPE, 0));
            // Collapse hides the play view, and togglePlayer(true) shows it again so that back can
            // be checked hiding it too.
            s.tap(R.id.vcollapse);
            assertFalse(s.activity.isPlayViewVisible());
            s.activity.togglePlayer(true);
            s.tap(R.id.vbtn_back);
            assertFalse(s.activity.isPlayViewVisible());
        } finally {
            // The slave is started here, not by PlayScreen, so it is stopped here even when an
            // assertion fails.
            kitchen.stop();
        }
    }

    @Test
    public void xiaoduLinksThroughTheSdkAndSendsButtonsWithThePlayersToken() {
        s.speaker.state.putAll(java.util.Map.of("xiaodu", "linked", "duerosLogin", "login",
                "queue", "So What|Freddie Freeloader|Blue in Green", "queueIndex", "2"));
        // The phone side logs in to the SDK; the last test opens the same linked speaker without
        // this login and gets the not-logged-in toast.
        DuerSDK.login("phone-token");
        s.open();
        assertTrue(s.view() instanceof XiaoduPlayControlFragment);
        // This tap comes before any player status has arrived, so it is answered by a toast and
        // sends no command.
        s.tap(R.id.vsong_next);
        assertEquals("Warning, current player is empty!", ShadowToast.getTextOfLatestToast());

        String token = s.speaker.duerosToken();
        // Each check lets 100 ms pass on the main looper so the view's status requests can go out;
        // two of them mark the link as set up.
        s.waitUntil(() -> {
            s.idleFor(100);
            return s.count("duerosPlayerStatus") == 2;
        });
        // A further 300 ms of wall-clock time lets the background answer land before the loading
        // dialog is checked.
        long answered = System.currentTimeMillis() + 300;
        s.waitUntil(() -> System.currentTimeMillis() > answered);
        assertFalse("linked: loading is over", ShadowProgressDialog.getLatestDialog().isShowing());
        s.tap(R.id.vsong_next);
        s.sent("duerosButton:NEXT:" + token);
        // The button press is followed by two more status requests, taking the count from 2 to 4.
        s.waitUntil(() -> s.count("duerosPlayerStatus") == 4);
        assertEquals("So What", s.speaker.state.get("title"));

        // The token is read again after that refresh, and the later buttons are checked against
        // this newer value.
        String next = s.speaker.duerosToken();
        long refreshed = System.currentTimeMillis() + 300;
        s.waitUntil(() -> System.currentTimeMillis() > refreshed);
        s.tap(R.id.vsong_play);
        s.sent("duerosButton:PLAY_PAUSE:" + next);
        s.waitUntil(() -> "PAUSED_PLAYBACK".equals(s.speaker.state.get("status")));
        s.tap(R.id.vsong_prev);
        s.sent("duerosButton:PREVIOUS:" + next);
    }

    @Test
    public void xiaoduSeeksSetsVolumeShowsBadgesAndKeepsFavourites() {
        s.speaker.state.put("xiaodu", "linked");
        // Quality 4 is shown as the HiRes label for up to 192 kHz.
        s.track("Qobuz", "SONGLIST-NETWORK", "So What");
        s.speaker.state.put("quality", "4");
        s.open();
        assertEquals("HiRes - 24 bits / up to 192 kHz", s.text(R.id.vquality));
        assertEquals("sourcemanage_sourcehome_022_selected", s.drawable(R.id.vsource, false));
        s.drag(R.id.vseek_time, 200);
        s.sent("setPlayerCmd:seek:200");
        s.tap(R.id.vsong_more);
        s.drag(R.id.vseek_vol, 60);
        s.sent("setPlayerCmd:vol:60");

        // The track changes without reopening; the poll applies it to the view already shown.
        s.track("Deezer", "SONGLIST-NETWORK", "Flow");
        // With trackType 4 this Deezer track shows the subsource badge and the round cover
        // background, and the quality label is gone.
        s.speaker.state.put("trackType", "4");
        s.poll();
        assertEquals(View.VISIBLE, s.find(R.id.vsubsource).getVisibility());
        assertEquals("icon_play_subsource", s.drawable(R.id.vsubsource, true));
        assertEquals("icon_cover_circle_bg", s.drawable(R.id.vrotate_cover, true));
        assertEquals(View.GONE, s.find(R.id.vquality).getVisibility());

        // A song from this queue is kept on the phone through FavoriteManager, and the second tap
        // asks before removing it.
        s.track("MyFavouriteQueue", "SONGLIST-LOCAL", "Naima");
        s.poll();
        s.tap(R.id.vfavorite);
        assertEquals("Added to Favourites", ShadowToast.getTextOfLatestToast());
        assertEquals("icon_favorite_p", s.drawable(R.id.vfavorite, false));
        s.tap(R.id.vfavorite);
        assertEquals("Remove from the list?", s.dialogMessage());
        s.confirmDialog();
        assertEquals("icon_favorite_f", s.drawable(R.id.vfavorite, false));
        assertFalse(new FavoriteManager().isFavorite(WAApplication.instance.currentDevice.playerStatus.songInfo));

        s.track("vTuner", "RADIO-NETWORK", "Jazz Radio Lyon");
        s.speaker.state.put("stationId", "5002");
        s.poll();
        String mac = WAApplication.instance.currentDevice.status.mac;
        s.content.vtunerFavorites(mac).add(5002L);
        s.tap(R.id.vfavorite);
        s.tap(R.id.vfavorite);
        assertEquals("Remove from the list?", s.dialogMessage());
        s.confirmDialog();
        s.waitUntil(() -> s.content.vtunerFavorites(mac).isEmpty());
    }

    @Test
    public void iHeartRadioLiveStationShowsAndIsFavouritedAtIHeartRadio() {
        // Station 1469, LIVE, with explicit content allowed.
        s.iHeartRadio("1469", "LIVE", "Z100", "1").open();
        assertTrue(s.view() instanceof IHeartRadioPlayViewFragment);
        assertEquals("Z100", s.text(R.id.vsource_title));
        // A live station shows no time box.
        assertEquals(View.INVISIBLE, s.find(R.id.vsong_timebox).getVisibility());
        assertEquals("select_icon_playctrl_niheartradio_cvtplay", s.drawable(R.id.vsong_play, true));
        // The favourite button turns enabled only once its state has been loaded in the
        // background.
        s.waitUntil(() -> s.find(R.id.vfavorite).isEnabled());
        assertEquals("select_niheartradio_unfavorite", s.drawable(R.id.vfavorite, true));

        s.tap(R.id.vfavorite);
        s.waitUntil(() -> s.drawable(R.id.vfavorite, true).equals("select_niheartradio_favorite"));
        assertEquals("Station added to your Favorite Stations", ShadowToast.getTextOfLatestToast());
        s.tap(R.id.vfavorite);
        s.waitUntil(() -> s.dialogMessage().equals("Are you sure you want to delete this preset?"));
        s.confirmDialog();
        s.waitUntil(() -> s.drawable(R.id.vfavorite, true).equals("select_niheartradio_unfavorite"));
        assertEquals("Station deleted from your Favorite Stations", ShadowToast.getTextOfLatestToast());
        assertTrue(s.content.received().stream().anyMatch(r -> r.startsWith("api.iheartradio.example/api/favorites/remove?type=LR&id=1469")));

        s.tap(R.id.vsong_more);
        s.drag(R.id.vseek_vol, 20);
        // Volume still goes to the speaker as an ordinary command on this view.
        s.sent("setPlayerCmd:vol:20");
    }

    @Test
    public void iHeartRadioCustomRadioPlaysOnlyWithExplicitContentAllowed() {
        // Explicit content is not allowed ("0") and the speaker is paused, so the play tap is the
        // one that gets stopped.
        s.iHeartRadio("c-miles", "CUSTOM", "Miles Davis", "0");
        s.speaker.state.put("status", "PAUSED_PLAYBACK");
        s.open();
        // For a custom station the source title adds " Radio" to the album name.
        assertEquals("Miles Davis Radio", s.text(R.id.vsource_title));
        assertFalse("custom radio cannot seek", s.find(R.id.vseek_time).isEnabled());
        // The play tap is only checked once the iHeartRadio user has loaded.
        s.waitUntil(() -> WAApplication.instance.currentDevice.iHeartRadioUser != null);
        s.tap(R.id.vsong_play);
        assertEquals("Explicit Content Restricted", ((TextView) s.dialog().findViewById(R.id.vdialog_title)).getText().toString());
        s.confirmDialog();
        // Confirming puts the explicit-content fragment in the page container and hides the play
        // view, and resume is never sent.
        assertTrue(s.activity.getFragmentManager().findFragmentById(R.id.vfrag) instanceof NFragExplicitContent);
        assertEquals("Explicit content is restricted on this speaker.", s.text(R.id.vplain_text));
        assertFalse(s.activity.isPlayViewVisible());
        assertFalse(s.speaker.received().contains("setPlayerCmd:resume"));
    }

    @Test
    public void iHeartRadioCustomRadioSkipsUntilTheStationLimit() {
        // Same custom station, but with explicit content allowed, so next is limited only by
        // skips.
        s.iHeartRadio("c-miles", "CUSTOM", "Miles Davis", "1").open();
        s.waitUntil(() -> WAApplication.instance.currentDevice.iHeartRadioUser != null);
        for (int i = 1; i <= 3; i++) {
            s.tap(R.id.vsong_next);
            // n copies i because the lambda needs an effectively final value; each tap waits for
            // its own count, 1 then 2 then 3.
            int n = i;
            s.waitUntil(() -> s.count("setPlayerCmd:next") == n);
        }
        // The fourth tap is refused with the skip-limit toast, and the count stays at three.
        s.tap(R.id.vsong_next);
        s.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sorry, you've reached your skip limit for this station. Want to know more? Visit help.iheartradio.com.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(3, s.count("setPlayerCmd:next"));
    }

    @Test
    public void notLoggedInAndOtherErrorsShowTheirMessages() {
        // Xiaodu is linked but the SDK was never logged in, so opening shows the not-logged-in
        // toast.
        s.speaker.state.put("xiaodu", "linked");
        s.open();
        assertEquals("Not logged in", ShadowToast.getTextOfLatestToast());

        s.iHeartRadio("9999", "LIVE", "Gone FM", "1");
        s.poll();
        // The poll switches to the iHeartRadio view, so the wait covers both the new view and its
        // favourite state being loaded.
        s.waitUntil(() -> s.view() instanceof IHeartRadioPlayViewFragment && s.find(R.id.vfavorite).isEnabled());
        s.tap(R.id.vfavorite);
        s.waitUntil(() -> "The station could not be added.".equals(ShadowToast.getTextOfLatestToast()));

        s.track("Amazon Music", "ALEXA_PANDORA", "Flash Briefing");
        s.poll();
        s.waitUntil(() -> s.view() instanceof AlexaPlayControlFragment);
        s.activity.sendBroadcast(new Intent("alexa pandora skip limit").putExtra("uuid", "uuid-living")
                .putExtra("skip_limit_hint", "You have reached the skip limit of this station"));
        s.waitUntil(() -> "You have reached the skip limit of this station".equals(ShadowToast.getTextOfLatestToast()));
    }
}
