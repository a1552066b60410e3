/*
 * Drives MusicContentPagersActivity under Robolectric against a SpeakerStandIn and a
 * ContentStandIn, so that tests can open a content page and then read and tap it. The constructor
 * starts both servers and sets a playing song. open or openRadioNet then builds the launcher
 * Intent, and start() brings the activity up and waits until the speaker is current with that song
 * and the named page is loaded. When the alarm extra is set, the pages live in the activity the
 * launcher starts, which is kept in alarm, and top() and the view helpers look there instead.
 * close() tears down the activity and both servers.
 */
package com.galsaza.view.pagesmsccontent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.StartApp;
import com.galsaza.TestSupport;
import com.galsaza.app.WAApplication;
import com.galsaza.service.StatusSync;
import com.galsaza.stubs.ContentStandIn;
import com.galsaza.stubs.SpeakerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The start with a content page open (Tidal, radio.net), against the speaker and content stand-ins. */
public class ContentScreen {
    public final SpeakerStandIn speaker;
    /**
     * Field initializers run before the constructor body, so the content server is already up when
     * the speaker is started.
     */
    public final ContentStandIn content = new ContentStandIn().start().useAsProxy();
    ActivityController<MusicContentPagersActivity> controller;
    public MusicContentPagersActivity activity;
    /** The alarm activity where a page was opened to choose the alarm's music, else null. */
    public Activity alarm;

    public ContentScreen(String uuid) {
        speaker = new SpeakerStandIn("Living Room", uuid).start();
        // A song is set before any start(), so that start() always has a title to wait for.
        plays("Blue in Green", "Miles Davis", "Kind of Blue");
    }

    /** The speaker plays this song (PLAYING). */
    public ContentScreen plays(String title, String artist, String album) {
        // These go into the speaker's state map; start() compares the "title" entry with the title
        // the app reports for its current device.
        speaker.state.put("source", "Tidal");
        speaker.state.put("medium", "SONGLIST-NETWORK");
        speaker.state.put("title", title);
        speaker.state.put("artist", artist);
        speaker.state.put("album", album);
        speaker.state.put("status", "PLAYING");
        return this;
    }

    /** Opens the start with -Dpage=page, -Did=id, -Dname=name (the title), -DartistId and -Dalarm (Tidal pages). */
    public ContentScreen open(String page, String id, String name, String artistId, boolean alarm) {
        start(new Intent().putExtra("id", id).putExtra("title", name).putExtra("artistId", artistId)
                .putExtra(MusicContentPagersActivity.EXTRA_PAGE, page).putExtra(MusicContentPagersActivity.EXTRA_ALARM, alarm));
        return this;
    }

    /** Opens the start with -Dpage=page (radionetStation, radionetPodcast) and -Did=id. */
    public ContentScreen openRadioNet(String page, String id) {
        start(new Intent().putExtra("id", id).putExtra(MusicContentPagersActivity.EXTRA_PAGE, page));
        return this;
    }

    /** The launcher started with these extras, its speaker's song known; the page they name (if any) open and loaded. */
    void start(Intent extras) {
        // putExtras merges the caller's extras over an Intent that already carries the speaker
        // address.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicContentPagersActivity.class)
                .putExtra(MusicContentPagersActivity.EXTRA_SPEAKER, speaker.address()).putExtras(extras);
        // setup() takes the activity through create, start and resume before it is read back.
        controller = Robolectric.buildActivity(MusicContentPagersActivity.class, intent).setup();
        activity = controller.get();
        // The app has made this speaker current and read its status once the reported title equals
        // the one set by plays().
        waitUntil(() -> WAApplication.instance.currentDevice != null && WAApplication.instance.currentDevice.ip.equals(speaker.address())
                && WAApplication.instance.currentDevice.playerStatus.songInfo.title.equals(speaker.state.get("title")));
        // A missing extra reads as false, so openRadioNet never takes this branch.
        if (extras.getBooleanExtra(MusicContentPagersActivity.EXTRA_ALARM, false)) {
            // The Intent the launcher asked to start is taken from its shadow and passed to
            // StartApp.startedActivity; later page lookups use the result.
            alarm = StartApp.startedActivity(shadowOf(activity).getNextStartedActivity());
        }
        if (extras.hasExtra(MusicContentPagersActivity.EXTRA_PAGE)) {
            // A page counts as loaded when a fragment is in vfrag, the top page is added and no
            // dialog shows; dialog() is the latest alert dialog of the whole run, so one already
            // closed also passes.
            waitUntil(() -> (alarm != null ? alarm : activity).getFragmentManager().findFragmentById(R.id.vfrag) != null
                    && top().isAdded() && (dialog() == null || !dialog().isShowing()));
        }
    }

    public void close() {
        // controller is null when start() never ran.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        content.stop();
        speaker.stop();
    }

    public void poll() {
        // A one-element array lets the callback set a flag that the wait can read, because a
        // lambda can't assign a local boolean.
        boolean[] done = {false};
        StatusSync.getInstance().poll(WAApplication.instance.currentDevice, () -> done[0] = true);
        waitUntil(() -> done[0]);
    }

    public void waitUntil(BooleanSupplier condition) {
        TestSupport.waitUntil(condition);
    }

    /** The page on top of the content. */
    public Fragment top() {
        // Copied into a list of our own so that removeIf changes only the copy.
        List<Fragment> pages = new ArrayList<>((alarm != null ? alarm : activity).getFragmentManager().getFragments());
        // Only fragments in the vfrag container count as pages.
        pages.removeIf(f -> f.getId() != R.id.vfrag);
        // The last page is taken as the top one; with no page in vfrag, index -1 throws
        // IndexOutOfBoundsException.
        return pages.get(pages.size() - 1);
    }

    public View find(int id) {
        // Null when the top page has no view with this id, and text() then throws.
        return top().getView().findViewById(id);
    }

    public String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    public void tap(View view) {
        view.performClick();
        // Idling the main looper runs the work the click posted, so the next assertion sees its
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void tap(int id) {
        tap(find(id));
    }

    /** Taps row (or tile) index of a list (or grid), or the view viewId in that row. */
    public void tapRow(int listId, int index, int viewId) {
        // getChildAt counts only laid-out children, so index is relative to the first shown row
        // and gives null past the last one.
        View row = ((ViewGroup) find(listId)).getChildAt(index);
        // A viewId of 0 taps the whole row.
        tap(viewId == 0 ? row : row.findViewById(viewId));
    }

    /** Clicks row index of a list as the list's own item click (not the row's buttons). */
    public void clickItem(int listId, int index) {
        AdapterView<?> list = (AdapterView<?>) find(listId);
        // The index is passed as the row id too, so a listener that reads the id sees the
        // position.
        list.performItemClick(list.getChildAt(index), index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first text of each row (or tile). */
    public List<String> rows(int listId) {
        AdapterView<?> list = (AdapterView<?>) find(listId);
        List<String> texts = new ArrayList<>();
        // Only rows laid out as children are read, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(firstText(list.getChildAt(i)));
        }
        return texts;
    }

    public static String firstText(View view) {
        // A TextView answers at once, even an empty one, so a row whose first TextView is empty
        // gives "" and not a later text.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // The children are searched depth-first in order; a view that is neither a TextView nor a
        // ViewGroup skips the loop and gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    public String background(int id) {
        // The entry name of the resource the background was built from; a background made from
        // R.drawable.x gives "x".
        return activity.getResources().getResourceEntryName(shadowOf(find(id).getBackground()).getCreatedFromResId());
    }

    public AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public List<String> dialogItems() {
        List<String> items = new ArrayList<>();
        // A ProgressDialog has no item list, so it gives an empty list instead of asking the
        // shadow for items.
        for (CharSequence item : dialog() instanceof ProgressDialog ? new CharSequence[0] : shadowOf(dialog()).getItems()) {
            items.add(item.toString());
        }
        return items;
    }

    public void chooseInDialog(int index) {
        shadowOf(dialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the speaker received a command starting with prefix and gives it decoded once more. */
    public String sent(String prefix) {
        waitUntil(() -> speaker.received().stream().anyMatch(c -> c.startsWith(prefix)));
        // reduce keeps the later element, so the last matching command wins; get() relies on the
        // wait above having seen a match.
        String command = speaker.received().stream().filter(c -> c.startsWith(prefix)).reduce((a, b) -> b).get();
        // Percent escapes and '+' are decoded as UTF-8, so "play:Kind%20of+Blue" becomes
        // "play:Kind of Blue".
        return URLDecoder.decode(command, StandardCharsets.UTF_8);
    }

    /** Waits until the content stand-in received a request (host/path?query) containing part. */
    public void requested(String part) {
        // A substring test, so part may be any piece of the host, path or query.
        waitUntil(() -> content.received().stream().anyMatch(r -> r.contains(part)));
    }
}
