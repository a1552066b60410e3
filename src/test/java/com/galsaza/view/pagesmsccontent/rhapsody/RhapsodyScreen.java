/*
 * Starts MusicContentPagersActivity on the Rhapsody page under Robolectric and gives the tests a
 * small set of steps: open, page, find, tap, item, count, back and the waits. Every view lookup
 * goes through top(), the last fragment in the vfrag container, so it always reads the page
 * currently on top. Asynchronous work moves forward by running the main looper in 50 ms steps
 * until a condition holds; speaker records commands and holds the state the assertions read, and
 * content answers the Rhapsody requests. close must run after each test to stop both and to turn
 * the menu back on.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.StartApp;
import com.galsaza.TestSupport;
import com.galsaza.stubs.ContentStandIn;
import com.galsaza.stubs.SpeakerStandIn;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The start with the Rhapsody home page for the speaker's login, against the speaker and content stand-ins. */
class RhapsodyScreen {
    /**
     * Created and started with the screen, so each test has its own speaker; close stops it.
     */
    final SpeakerStandIn speaker = new SpeakerStandIn("Living Room", "uuid-living").start();
    final ContentStandIn content = new ContentStandIn().start().useAsProxy();
    ActivityController<MusicContentPagersActivity> controller;
    Activity activity;

    RhapsodyScreen() {
        // The home page loads only for a logged-in speaker, so the state starts as login with a
        // user name and id; tests overwrite RhapsodyLogin to reach the other states.
        speaker.state.put("RhapsodyLogin", "login");
        speaker.state.put("RhapsodyUser", "napster.listener");
        speaker.state.put("RhapsodyUserId", "user-1001");
    }

    /** The launcher started with -Dpage=rhapsody, connected to the speaker, then the Rhapsody home, loaded. */
    RhapsodyScreen open() {
        return open(false);
    }

    /** As open(), with -Dalarm: the launcher opens the alarm activity, which opens the Rhapsody home. */
    RhapsodyScreen open(boolean alarm) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicContentPagersActivity.class)
                .putExtra(MusicContentPagersActivity.EXTRA_SPEAKER, speaker.address())
                .putExtra(MusicContentPagersActivity.EXTRA_PAGE, "rhapsody").putExtra(MusicContentPagersActivity.EXTRA_ALARM, alarm);
        // setup() drives the activity through create, start and resume before any waiting begins.
        controller = Robolectric.buildActivity(MusicContentPagersActivity.class, intent).setup();
        activity = controller.get();
        if (alarm) {
            // In alarm mode the launcher starts the alarm activity, which Robolectric only
            // records; StartApp.startedActivity turns that recorded intent into the activity the
            // screen uses from here on.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            activity = StartApp.startedActivity(shadowOf(activity).getNextStartedActivity());
        }
        // The home page counts as loaded once it is on top, its genre grid exists and the featured
        // title is filled in.
        waitFor(() -> top() instanceof FragRhapsodyMainContent && find(R.id.browse_genres_more_grid) != null
                && text(R.id.featured_title).length() > 0);
        return this;
    }

    void close() {
        if (controller != null) {
            // Only an opened screen has a controller, but the rest of close always runs, because
            // speaker and content start in the constructor.
            controller.pause().stop().destroy();
        }
        content.stop();
        speaker.stop();
        // Turns the static menu flag back on so that a disabled menu does not carry over into the
        // next test.
        FragMenuContentCT.setMenuEnabled(true);
    }

    /** Runs the main looper, its clock moving on, until condition holds. */
    void waitFor(BooleanSupplier condition) {
        TestSupport.waitUntil(() -> {
            // Each step moves the looper's clock 50 ms forward and runs the tasks that are due, so
            // delayed posts fire; the condition is checked after every step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** The page on top in the content container. */
    Fragment top() {
        List<Fragment> pages = activity.getFragmentManager().getFragments();
        // Scans from the end because the last fragment added to vfrag is the one on top; fragments
        // in other containers are skipped by the id check.
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pages.get(i).getId() == R.id.vfrag) return pages.get(i);
        }
        return null;
    }

    /** Waits until a page of type is on top and loaded (its loading dialog closed). */
    <T extends Fragment> T page(Class<T> type) {
        // Requiring a view as well as the type, then idling 300 ms, lets the page finish loading
        // before its views are read.
        waitFor(() -> type.isInstance(top()) && top().getView() != null);
        idle(300);
        return type.cast(top());
    }

    @SuppressWarnings("unchecked")
    <T extends View> T find(int id) {
        // Gives null instead of throwing while no page or view exists, which the wait conditions
        // rely on; a wrong target type fails with a ClassCastException at the caller.
        return top() == null || top().getView() == null ? null : (T) top().getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    void tap(int id) {
        tap(find(id));
    }

    void tap(View v) {
        v.performClick();
        idle(0);
    }

    /** Taps row position of the list or grid id. */
    void tapItem(int id, int position) {
        AdapterView<?> list = (AdapterView<?>) find(id);
        // performItemClick with a null view and the position as id calls the item listener
        // directly, so the row does not have to be laid out.
        list.performItemClick(null, position, position);
        idle(0);
    }

    /** The title of row position of the list or grid id. */
    String item(int id, int position) {
        AdapterView<?> list = (AdapterView<?>) find(id);
        Object item = list.getAdapter().getItem(position);
        // Some adapters hold plain strings; otherwise the title is read from a freshly built row's
        // vitem_title.
        if (item instanceof String) return (String) item;
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.vitem_title)).getText().toString();
    }

    int count(int id) {
        return ((AdapterView<?>) find(id)).getAdapter().getCount();
    }

    void back() {
        tap(R.id.vback);
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the speaker received command. */
    void sent(String command) {
        waitFor(() -> speaker.received().contains(command));
    }

    /** The last play queue the speaker was told to play: index, source, name, URL, titles. */
    String queue() {
        // The fields are joined with bars in a fixed order so that a test compares a single
        // string; a missing key shows as null.
        return speaker.state.get("queueIndex") + "|" + speaker.state.get("queueSource") + "|" + speaker.state.get("queueName")
                + "|" + speaker.state.get("queueUrl");
    }
}
