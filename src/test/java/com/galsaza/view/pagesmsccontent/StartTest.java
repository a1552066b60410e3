/*
 * Launches MusicContentPagersActivity with only a speaker address and no page. The tests check
 * that it reaches a SpeakerStandIn, shows the speaker's name in the bar and makes it the app's
 * current device, and that a collapsed play view comes back from the bar. They also check that an
 * address where nothing answers shows a message and leaves no current device.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.TestSupport;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager2;
import com.galsaza.stubs.SpeakerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    SpeakerStandIn speaker = new SpeakerStandIn("Kitchen", "uuid-kitchen").start();

    @After
    public void stop() {
        speaker.stop();
    }

    /**
     * No page extra, so only the launcher itself opens.
     */
    static MusicContentPagersActivity open(String address) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicContentPagersActivity.class)
                .putExtra(MusicContentPagersActivity.EXTRA_SPEAKER, address);
        return Robolectric.buildActivity(MusicContentPagersActivity.class, intent).setup().get();
    }

    @Test
    public void startConnectsToTheSpeakerAndMakesItCurrent() {
        MusicContentPagersActivity activity = open(speaker.address());
        TextView name = activity.findViewById(R.id.vdevice_name);
        TestSupport.waitUntil(() -> name.getText().toString().equals("Kitchen"));
        // The status request is the first command the speaker receives.
        assertEquals("getStatusEx", speaker.received().get(0));
        // assertSame: the current device is the very object DeviceManager2 holds for the speaker's
        // uuid.
        assertSame(WAApplication.instance.currentDevice, DeviceManager2.getInstance().findDevice("uuid-kitchen"));
        assertEquals(speaker.address(), WAApplication.instance.currentDevice.ip);
    }

    @Test
    public void theSpeakerBarBringsBackThePlayViewAfterItsCollapse() {
        MusicContentPagersActivity activity = open(speaker.address());
        // goBack is called only once the play view's fragment is attached.
        TestSupport.waitUntil(() -> activity.getFragmentManager().findFragmentById(R.id.vplay_container) != null);
        activity.goBack(true);
        assertFalse(activity.isPlayViewVisible());
        activity.findViewById(R.id.vdevice_name).performClick();
        assertTrue(activity.isPlayViewVisible());
    }

    @Test
    public void aSpeakerThatDoesNotAnswerShowsAMessage() {
        // The address is read before stopping, so the launcher is pointed at an address where
        // nothing answers.
        String address = speaker.address();
        speaker.stop();
        MusicContentPagersActivity activity = open(address);
        TextView name = activity.findViewById(R.id.vdevice_name);
        TestSupport.waitUntil(() -> name.getText().toString().equals("No speaker answers at " + address));
        assertEquals(null, WAApplication.instance.currentDevice);
    }
}
