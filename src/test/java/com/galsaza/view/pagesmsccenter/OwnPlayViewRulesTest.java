/*
 * Drives the play views through PlayScreen, which holds a speaker and a content service. A test
 * sets the current track with track or iHeartRadio and opens the screen. It then calls poll to
 * push the speaker's state into the visible view and tap to press its buttons. Assertions read
 * enabled states, alpha, toasts, the shown fragment and the commands the speaker received, counted
 * with count and awaited with waitUntil or sent. close() in @After releases the screen after each
 * test.
 */
package com.galsaza.view.pagesmsccenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.stubs.IHeartRadioService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import config.AppConfig;

/** The rules the Alexa, Xiaodu and iHeartRadio views rest on: control mask, skip limits, explicit gate, hand-back, a pager's hint. */
@RunWith(RobolectricTestRunner.class)
public class OwnPlayViewRulesTest {
    /**
     * Created fresh for each test; every helper below works on this one screen.
     */
    final PlayScreen s = new PlayScreen("old");

    @After
    public void close() {
        s.close();
    }

    /** Alexa plays title on medium with the control mask; previous and next enabled, and play. */
    String alexaControls(String medium, String mask) {
        // The title includes the mask, so each call sets a different track; the mask is then
        // stored in the speaker state, and poll pushes both into the view.
        s.track("Amazon Music", medium, medium + " " + mask);
        s.speaker.state.put("controls", mask);
        s.poll();
        // Returns three concatenated booleans for previous, next and play; for example,
        // "truefalsetrue" means previous enabled, next disabled and play enabled.
        return "" + s.find(R.id.vsong_prev).isEnabled() + s.find(R.id.vsong_next).isEnabled() + s.find(R.id.vsong_play).isEnabled();
    }

    @Test
    public void alexaControlsFollowTheMaskUnlessATagEnablesThemAll() {
        // primaryTag is set on the speaker from the start but changes nothing until
        // AppConfig.primaryTagEnabled is true. Before that the masks decide; afterwards even mask
        // 0 enables all three controls.
        s.speaker.state.put("primaryTag", "brand");
        s.track("Amazon Music", "ALEXA", "So What").open();
        assertEquals("truetruetrue", alexaControls("ALEXA", "21"));
        assertEquals("truefalsetrue", alexaControls("ALEXA", "4"));
        assertEquals("falsetruetrue", alexaControls("ALEXA_AUDIBLE", "16"));
        assertEquals("a negative mask leaves play only", "falsefalsetrue", alexaControls("ALEXA", "-1"));
        assertEquals("Pandora: next and play", "falsetruetrue", alexaControls("ALEXA_PANDORA", "0"));
        AppConfig.primaryTagEnabled = true;
        assertEquals("truetruetrue", alexaControls("ALEXA", "0"));
        assertEquals("sourcemanage_sourcehome_034", s.drawable(R.id.vsource, false));
    }

    @Test
    public void aPlayViewHearsMuteSkipLimitMessagesAndWithdrawnControlsDuringATrack() {
        s.track("Amazon Music", "ALEXA", "So What").open();
        s.speaker.state.put("mute", "1");
        s.poll();
        // A muted speaker dims the volume bar to alpha 0.4; the delta allows for float rounding.
        assertEquals(0.4f, s.find(R.id.vvolume_bar).getAlpha(), 0.01f);
        s.speaker.state.put("skipLimitHint", "You have reached the skip limit of this station.");
        s.poll();
        // The skip-limit text from the speaker is shown word for word as a toast.
        assertEquals("You have reached the skip limit of this station.", ShadowToast.getTextOfLatestToast());
        assertEquals("truetruetrue", alexaControls("ALEXA", "21"));
        s.speaker.state.put("controls", "4");
        s.poll();
        // Narrowing the mask mid-track disables next again on the following poll, so the controls
        // are recomputed on every poll.
        assertEquals("next withdrawn", false, s.find(R.id.vsong_next).isEnabled());
    }

    @Test
    public void customRadioSkipsStopAtTheDailyLimitAcrossStations() {
        s.iHeartRadio("c-miles", "CUSTOM", "Miles Davis", "1").open();
        // The skip test starts only after the user info has reached the current device.
        s.waitUntil(() -> WAApplication.instance.currentDevice.iHeartRadioUser != null);
        // Three skips on one custom station plus three on another make six. The seventh tap shows
        // the daily-limit toast instead of sending, so the count stays at 6.
        skip(3);
        s.iHeartRadio("c-coltrane", "CUSTOM", "John Coltrane", "1");
        s.poll();
        skip(3);
        s.tap(R.id.vsong_next);
        s.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sorry, you've reached your daily skip limit. Want to know more? Visit help.iheartradio.com.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(6, s.count("setPlayerCmd:next"));
    }

    void skip(int times) {
        long before = s.count("setPlayerCmd:next");
        // Each tap waits until the count has risen by exactly one, so taps never overlap and a
        // lost command would stall the wait; n is a fresh local each round because the lambda
        // needs an effectively final value.
        for (int i = 1; i <= times; i++) {
            s.tap(R.id.vsong_next);
            long n = before + i;
            s.waitUntil(() -> s.count("setPlayerCmd:next") == n);
        }
    }

    @Test
    public void allowedCustomRadioStartsItsQueueAndLiveRadioStopsInsteadOfPausing() {
        s.iHeartRadio("c-miles", "CUSTOM", "Miles Davis", "1");
        // With the speaker stopped, play starts the current queue at index 0. After the view has
        // seen the new state, play sends pause for a custom station but stop for a live one.
        s.speaker.state.put("status", "STOPPED");
        s.open();
        s.waitUntil(() -> WAApplication.instance.currentDevice.iHeartRadioUser != null);
        s.tap(R.id.vsong_play);
        s.sent("setPlayerCmd:playQueueWithIndex:CurrentQueue:0");
        s.idleFor(2000);
        s.poll();
        s.tap(R.id.vsong_play);
        s.sent("setPlayerCmd:pause");

        s.iHeartRadio("1469", "LIVE", "Z100", "1");
        s.idleFor(2000);
        s.poll();
        s.tap(R.id.vsong_play);
        s.sent("setPlayerCmd:stop");
    }

    @Test
    public void aFailedIHeartRadioUserInfoIsAskedAgainLaterNotAtOnce() {
        // getUserInfo answers with an error, and the count must not grow over the next 300 ms, so
        // a failed request is not repeated at once.
        s.speaker.register("getUserInfo", a -> "error: account service down");
        s.iHeartRadio("1469", "LIVE", "Z100", "1").open();
        s.waitUntil(() -> s.count("getUserInfo:iHeartRadio") > 0);
        long asked = s.count("getUserInfo:iHeartRadio");
        long later = System.currentTimeMillis() + 300;
        s.waitUntil(() -> System.currentTimeMillis() > later);
        assertEquals(asked, s.count("getUserInfo:iHeartRadio"));
    }

    @Test
    public void aFavouriteAnswerAfterTheIHeartRadioViewHasGoneIsDropped() {
        IHeartRadioService iHeartRadio = new IHeartRadioService();
        CountDownLatch left = new CountDownLatch(1);
        // The favourite request blocks on the latch until the controller has been paused, stopped
        // and destroyed, so its answer only arrives after the view is gone. The test then checks
        // that the request was really made and that nothing was thrown.
        s.content.register("iheartradio", r -> {
            if (r.path.equals("favorites/add")) {
                try {
                    left.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return iHeartRadio.apply(r);
        });
        s.iHeartRadio("1469", "LIVE", "Z100", "1").open();
        s.waitUntil(() -> s.find(R.id.vfavorite).isEnabled());
        s.tap(R.id.vfavorite);
        s.controller.pause().stop().destroy();
        s.controller = null;
        left.countDown();
        long answered = System.currentTimeMillis() + 500;
        s.waitUntil(() -> System.currentTimeMillis() > answered);
        assertTrue(s.content.received().stream().anyMatch(r -> r.startsWith("api.iheartradio.example/api/favorites/add?type=LR&id=1469")));
    }

    @Test
    public void aPagerMayHintVisibilityBeforeAPlayViewHasItsViews() {
        for (android.app.Fragment view : new android.app.Fragment[]{new AlexaPlayControlFragment(), new IHeartRadioPlayViewFragment(),
                new XiaoduPlayControlFragment(), new PlayControlFragment(), new NewPlayControlFragment()}) {
            // Called before any of the five fragments has views, setUserVisibleHint must not
            // throw.
            view.setUserVisibleHint(false);
        }
    }

    @Test
    public void eachViewHandsBackWhenTheStatusNoLongerFits() {
        // Starting with Xiaodu linked, each new kind of track makes the shown view hand over to
        // the one that fits it. A plain track list brings back XiaoduPlayControlFragment, and
        // requestedView then reports xiaodu.
        s.speaker.state.put("xiaodu", "linked");
        s.open();
        assertTrue(s.view() instanceof XiaoduPlayControlFragment);
        s.track("Amazon Music", "ALEXA", "Flash Briefing");
        s.poll();
        s.waitUntil(() -> s.view() instanceof AlexaPlayControlFragment);
        s.iHeartRadio("1469", "LIVE", "Z100", "1");
        s.poll();
        s.waitUntil(() -> s.view() instanceof IHeartRadioPlayViewFragment);
        s.track("Tidal", "SONGLIST-NETWORK", "So What");
        s.poll();
        s.waitUntil(() -> s.view() instanceof XiaoduPlayControlFragment);
        assertEquals("xiaodu", s.requestedView());
    }
}
