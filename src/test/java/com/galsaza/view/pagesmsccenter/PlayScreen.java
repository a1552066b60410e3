package com.galsaza.view.pagesmsccenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.duer.smartmate.out.DuerSDK;
import com.galsaza.AllStream.R;
import com.galsaza.TestSupport;
import com.galsaza.app.WAApplication;
import com.galsaza.service.StatusSync;
import com.galsaza.stubs.ContentStandIn;
import com.galsaza.stubs.SpeakerStandIn;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import config.AppConfig;

/** The start with a play screen ("old" or "new") against the speaker and content stand-ins. */
class PlayScreen {
    final String screen;
    /**
     * Started on construction, so each PlayScreen owns one running speaker until close.
     */
    final SpeakerStandIn speaker = new SpeakerStandIn("Living Room", "uuid-living").start();
    final ContentStandIn content = new ContentStandIn().start().useAsProxy();
    ActivityController<MusicContentPagersActivity> controller;
    MusicContentPagersActivity activity;

    PlayScreen(String screen) {
        this.screen = screen;
        // The default track means a test that only calls open still has a playing song.
        track("MyFavouriteQueue", "SONGLIST-NETWORK", "Blue in Green");
    }

    boolean old() {
        return screen.equals("old");
    }

    /** The speaker plays title from source on medium (PLAYING, 42 of 337 s, volume 35). */
    PlayScreen track(String source, String medium, String title) {
        // Only these keys are overwritten; keys set elsewhere, such as stationId or quality, keep
        // their values from earlier calls.
        speaker.state.put("source", source);
        speaker.state.put("medium", medium);
        speaker.state.put("title", title);
        speaker.state.put("artist", "Miles Davis");
        speaker.state.put("album", "Kind of Blue");
        // Spaces in the title become dashes in the media and cover addresses, so "So What" becomes
        // "So-What".
        speaker.state.put("uri", "http://media.example/" + title.replace(' ', '-') + ".flac");
        speaker.state.put("cover", "http://covers.example/" + title.replace(' ', '-') + ".png");
        speaker.state.put("status", "PLAYING");
        speaker.state.put("position", "42");
        speaker.state.put("duration", "337");
        speaker.state.put("volume", "35");
        return this;
    }

    PlayScreen open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicContentPagersActivity.class)
                .putExtra(MusicContentPagersActivity.EXTRA_SPEAKER, speaker.address())
                .putExtra(MusicContentPagersActivity.EXTRA_PLAY_VIEW, screen);
        controller = Robolectric.buildActivity(MusicContentPagersActivity.class, intent).setup();
        activity = controller.get();
        // The container may hold a fragment that is not a BasePlayView, and view() then returns
        // null; either case ends the wait.
        waitUntil(() -> view() != null || activity.getFragmentManager().findFragmentById(R.id.vplay_container) != null);
        if (view() != null) {
            waitUntil(() -> text(R.id.vsong_name).equals(speaker.state.get("title")));
        }
        return this;
    }

    void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        content.stop();
        speaker.stop();
        // These static flags outlive a test, so they are reset here together with the SDK login so
        // that one test's settings never carry into the next.
        AppConfig.globalPageEnabled = false;
        AppConfig.spotifyPlayViewEnabled = false;
        WAApplication.instance.volumeLocked = false;
        AppConfig.primaryTagEnabled = false;
        DuerSDK.logout();
    }

    BasePlayView view() {
        Object f = activity.getFragmentManager().findFragmentById(R.id.vplay_container);
        // Null for an empty container or any other kind of fragment.
        return f instanceof BasePlayView ? (BasePlayView) f : null;
    }

    /** One status poll of the current speaker, applied and shown. */
    void poll() {
        // A one-element array lets the callback lambda set the flag, which the wait then reads.
        boolean[] done = {false};
        StatusSync.getInstance().poll(WAApplication.instance.currentDevice, () -> done[0] = true);
        waitUntil(() -> done[0]);
    }

    void waitUntil(BooleanSupplier condition) {
        TestSupport.waitUntil(condition);
    }

    /** Lets time pass on the main looper (timers, auto-hide). */
    void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    View find(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    void tap(int id) {
        find(id).performClick();
        // Idling the main looper runs the work a click handler posted before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How often the speaker received command. */
    long count(String command) {
        // Only exact matches count, so the total for "setPlayerCmd:next" takes in no other
        // command.
        return speaker.received().stream().filter(command::equals).count();
    }

    /** Waits until the speaker received command. */
    void sent(String command) {
        waitUntil(() -> speaker.received().contains(command));
    }

    /** The resource name of a button's icon (the old screen draws play and mode as backgrounds). */
    String icon(int id) {
        ImageView v = (ImageView) find(id);
        // The old screen draws play and mode as backgrounds, and every other button as its image.
        Drawable d = old() && (id == R.id.vsong_play || id == R.id.vsong_mode) ? v.getBackground() : v.getDrawable();
        return activity.getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId());
    }

    /** Drags a bar from its place to value, as a finger would. */
    void drag(int id, int value) {
        SeekBar bar = (SeekBar) find(id);
        // The listener is called directly, in the start, change, stop order of a touch and with
        // fromUser true, which setProgress alone would not report.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(value);
        l.onProgressChanged(bar, value, true);
        l.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The resource name of a view's background or, with src, of its image. */
    String drawable(int id, boolean src) {
        View v = find(id);
        Drawable d = src ? ((ImageView) v).getDrawable() : v.getBackground();
        return activity.getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId());
    }

    /** The speaker plays an iHeartRadio station of type (LIVE, CUSTOM, PODCAST); it keeps the account ihr-1001. */
    PlayScreen iHeartRadio(String stationId, String type, String album, String explicit) {
        // The title joins album and id, for example "Z100 1469", and the album is then set back to
        // the bare name.
        track("iHeartRadio", "STATION-NETWORK", album + " " + stationId);
        speaker.state.putAll(Map.of("album", album, "stationId", stationId, "stationType", type, "songId", "trk-1",
                "iheartradioProfile", "ihr-1001", "iheartradioSession", "sess-7f3a", "iheartradioExplicit", explicit));
        return this;
    }

    Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the latest two-button dialog; "" while another dialog (loading) is the latest. */
    String dialogMessage() {
        TextView message = dialog().findViewById(R.id.vdialog_message);
        // A dialog without a message view, such as loading, gives "", which lets waitUntil keep
        // checking until the two-button dialog is the latest.
        return message == null ? "" : message.getText().toString();
    }

    void confirmDialog() {
        dialog().findViewById(R.id.vdialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String requestedView() {
        return FragMenuContentCT.requestedView;
    }

    Intent nextStarted() {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each call gives
        // the next started one.
        return shadowOf(activity).getNextStartedActivity();
    }
}
