/*
 * Runs the Rhapsody home page inside the alarm's music picker and checks that play selects a
 * source instead of playing it. RhapsodyScreen.open(true) follows the launcher into the alarm
 * activity it starts, so s.activity is the picker from then on.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galsaza.AllStream.R;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In the alarm activity the pages select what the alarm plays instead of playing it. */
@RunWith(RobolectricTestRunner.class)
public class RhapsodyAlarmTest {
    /**
     * A new screen for each test; its constructor already marks the speaker as logged in, which
     * the home page needs before it loads.
     */
    final RhapsodyScreen s = new RhapsodyScreen();

    @After
    public void close() {
        s.close();
    }

    @Test
    public void theHomePagesTopTracksAreSelectedForTheAlarm() {
        s.open(true);
        Activity alarm = s.activity;
        assertTrue(alarm instanceof AlarmMusicSelectActivity);
        s.tap(R.id.listener_network_play);
        assertTrue(alarm.isFinishing());
        // Selecting finishes the picker with RESULT_OK, and the result intent carries the title,
        // source and URL of the top tracks.
        assertEquals(Activity.RESULT_OK, shadowOf(alarm).getResultCode());
        Intent chosen = shadowOf(alarm).getResultIntent();
        assertEquals("rhapsody top tracks", chosen.getStringExtra("title"));
        assertEquals("Rhapsody", chosen.getStringExtra("source"));
        assertEquals("http://api.rhapsody.com/v1/tracks/top?apikey=" + RhapsodyHomeTest.KEY + "&limit=100&offset=0", chosen.getStringExtra("url"));
        // No playQueue command may reach the speaker, because choosing for the alarm must not
        // start playback.
        assertFalse(s.speaker.received().stream().anyMatch(c -> c.contains("playQueue")));
    }

    @Test
    public void backFromItsOnlyPageLeavesTheAlarmActivity() {
        s.open(true);
        s.back();
        assertTrue(s.activity.isFinishing());
    }
}
