package com.galsaza.view.pagesmsccenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.deviceapi.FavoriteManager;
import com.galsaza.model.SongInfo;
import com.galsaza.service.PlayService;
import com.galsaza.stubs.SpeakerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.teleal.cling.support.c.a.b.f.a_2;

import java.util.ArrayList;
import java.util.List;

/**
 * The old screen's channel cycle, and the rules the play screens rest on: favourite routing, slave
 * volume, queues, values held against reports.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {
    final PlayScreen s = new PlayScreen("old");

    @After
    public void close() {
        s.close();
    }

    @Test
    public void channelCyclesOnTheOldScreen() {
        s.open();
        for (int channel : new int[]{1, 2, 0}) {
            // Each tap sends the next channel, 1, 2 and back to 0, and a poll follows each tap so
            // the screen shows the speaker's channel before the next one.
            s.tap(R.id.vchannel_bar);
            s.sent("setPlayerCmd:channel:" + channel);
            s.poll();
        }
    }

    @Test
    public void songsOnRemovableMediaCannotBeFavourited() {
        // A source named USBDiskQueue counts as removable media, so the tap gives a toast and
        // stores nothing.
        s.track("USBDiskQueue", "SONGLIST-NETWORK", "Take Five").open();
        s.tap(R.id.vfavorite);
        assertEquals("This song cannot be added to Favourites.", ShadowToast.getTextOfLatestToast());
        assertFalse(new FavoriteManager().isFavorite(WAApplication.instance.currentDevice.playerStatus.songInfo));
    }

    @Test
    public void aSlaveSetsItsOwnVolumeOnlyWhileTheGroupDoesNotLockIt() {
        SpeakerStandIn master = new SpeakerStandIn("Hall", "uuid-hall").start();
        master.addSlave(s.speaker);
        try {
            s.open();
            assertEquals("slave", WAApplication.instance.currentDevice.role);
            WAApplication.instance.volumeLocked = true;
            // While the volume is locked the drag to 20 sends nothing; once unlocked, 30 goes only
            // to the slave's own speaker, never as a SlaveVolume command to the master.
            s.drag(R.id.vseek_vol, 20);
            WAApplication.instance.volumeLocked = false;
            s.drag(R.id.vseek_vol, 30);
            s.sent("setPlayerCmd:vol:30");
            assertFalse(s.speaker.received().contains("setPlayerCmd:vol:20"));
            assertFalse(master.received().stream().anyMatch(c -> c.startsWith("multiroom:SlaveVolume")));
        } finally {
            master.stop();
        }
    }

    @Test
    public void aQueueSentByPlayServicePlaysFromItsIndex() {
        s.open();
        // As the assertions show, b ends up as the queue name, c as its source and d as its URL on
        // the speaker.
        a_2 queue = new a_2();
        queue.b = "Kind of Blue: Side A";
        queue.c = "Tidal";
        queue.d = "http://api.tidal.example/albums/1/tracks?offset=0";
        List<SongInfo> songs = new ArrayList<>();
        for (String title : new String[]{"So What", "Freddie Freeloader", "Blue in Green"}) {
            SongInfo song = new SongInfo();
            song.title = title;
            songs.add(song);
        }
        // Index 1 picks the second of the three songs, Freddie Freeloader.
        PlayService.playQueue(queue, songs, 1, new Object[0]);
        s.waitUntil(() -> "Tidal".equals(s.speaker.state.get("queueSource")));
        assertEquals("Kind of Blue: Side A", s.speaker.state.get("queueName"));
        assertEquals(queue.d, s.speaker.state.get("queueUrl"));
        assertEquals("So What|Freddie Freeloader|Blue in Green", s.speaker.state.get("queue"));
        s.poll();
        assertEquals("Freddie Freeloader", s.text(R.id.vsong_name));
    }

    @Test
    public void aTappedStateHoldsAgainstReportsUntilItsTimeIsOver() {
        s.open();
        s.speaker.register("setPlayerCmd:pause", a -> "OK");
        s.tap(R.id.vsong_play);
        s.sent("setPlayerCmd:pause");
        // A poll within the hold time keeps the tapped paused icon; after 1600 ms the next poll
        // shows the reported play icon.
        s.poll();
        assertEquals("select_icon_playtrl_cvtpaused", s.icon(R.id.vsong_play));
        s.idleFor(1600);
        s.poll();
        assertEquals("select_icon_playtrl_cvtplay", s.icon(R.id.vsong_play));
    }
}
