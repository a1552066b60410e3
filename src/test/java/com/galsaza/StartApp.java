/*
 * Robolectric test that runs the app against a local speaker and content server and prints what it
 * shows. start() seeds the speaker's state and applies any playAs or page setup. It builds the
 * launching Intent from system properties, creates the activity and waits for the first speaker
 * answer. Then it either follows the activity the app started next, or waits for the play view's
 * song, cover and, for Xiaodu, its status request. Optional page and search waits follow, then the
 * window is laid out at 480 pixels wide and its visible text, bars and icons are printed with the
 * requests the speaker received. Every wait goes through TestSupport.waitUntil.
 */
package com.galsaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.stubs.ContentStandIn;
import com.galsaza.stubs.MediaStoreStandIn;
import com.galsaza.stubs.SpeakerStandIn;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.galsaza.view.pagesmsccenter.BasePlayView;
import com.galsaza.view.pagesmsccenter.XiaoduPlayControlFragment;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Map;

/**
 * The host's part of the start (README): starts the speaker stand-in at the address the app's
 * setting names (or -Dspeaker=host:port) playing a demo track, and the content stand-in as the
 * JVM's HTTP proxy; launches the app's activity (-DplayView=new or old picks the play screen) and
 * prints what it shows.
 * -DlinkStep=success|failed opens the add-speaker activity at that Wi-Fi setup result page instead (the
 * phone is on the speaker's Wi-Fi network; -Dmessage gives the failed page's text).
 * -Dpage=localSearch opens the phone-music search over a media store stand-in (-DopenSearch=true: in
 * search mode at once; -Dkeyword=...: types it and waits for the results).
 * -DplayAs=alexa|iheartradio|xiaodu makes the speaker play so that the Alexa, iHeartRadio or Xiaodu view shows.
 * -Dpage and the page's -Did, -Dname, -Dtitle, -DartistId, -Dalarm go into the launching Intent: the app opens
 * the page (README); for -Dpage=rhapsody the speaker keeps the Rhapsody login -DrhapsodyUser.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // The address has the form host:port, and only the part after the last colon is used to
        // start the speaker; "host:8080" starts it on port 8080.
        String address = System.getProperty("speaker", RuntimeEnvironment.getApplication().getString(R.string.speaker_address));
        SpeakerStandIn speaker = new SpeakerStandIn(System.getProperty("speakerName", "Living Room"), "uuid-living-room")
                .start(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
        // Both servers are stopped in the finally block below, so a timeout still frees their
        // ports and the JVM proxy setting.
        ContentStandIn content = new ContentStandIn().start().useAsProxy();
        // The demo track goes in first so that playAs's putAll overwrites only the keys it names,
        // such as medium, source and title, and keeps the rest, such as cover and position.
        playDemoTrack(speaker);
        playAs(speaker, System.getProperty("playAs", ""));
        String page = System.getProperty("page");
        if ("localSearch".equals(page)) {
            // Registered before the activity is built, so the phone-music search finds the media
            // store entries from its first query.
            MediaStoreStandIn.register();
        } else if ("rhapsody".equals(page)) {
            rhapsodyLogin(speaker, System.getProperty("rhapsodyUser", "napster.listener"));
        }
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicContentPagersActivity.class)
                    .putExtra(MusicContentPagersActivity.EXTRA_SPEAKER, address)
                    .putExtra(MusicContentPagersActivity.EXTRA_PLAY_VIEW, System.getProperty("playView", "old"))
                    .putExtra("openSearch", Boolean.getBoolean("openSearch"))
                    .putExtra(MusicContentPagersActivity.EXTRA_ALARM, Boolean.getBoolean("alarm"));
            // Each constant's value serves both as the system property read and as the extra key;
            // only properties that are set are copied, always as strings.
            for (String extra : new String[] {MusicContentPagersActivity.EXTRA_PAGE, "id", "name", "title", "artistId",
                    LinkDeviceAddActivity.EXTRA_STEP, LinkDeviceAddActivity.EXTRA_MESSAGE}) {
                if (System.getProperty(extra) != null) {
                    intent.putExtra(extra, System.getProperty(extra));
                }
            }
            if (System.getProperty("linkStep") != null) {
                // For a link step the Wi-Fi manager reports the SSID kept under the speaker's
                // "essid", so the phone looks as if it is on the speaker's network.
                WifiInfo wifi = ShadowWifiInfo.newInstance();
                shadowOf(wifi).setSSID(speaker.state.get("essid"));
                shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
            }
            // setup() runs the activity through create, start and resume until it is visible, as a
            // launch would.
            Activity activity = Robolectric.buildActivity(MusicContentPagersActivity.class, intent).setup().get();
            TextView name = activity.findViewById(R.id.vdevice_name);
            // The device name leaves its "Connecting" text once the speaker has answered;
            // waitUntil fails after 8 seconds of wall time.
            TestSupport.waitUntil(() -> !name.getText().toString().startsWith("Connecting"));
            // getNextStartedActivity removes and returns the first Intent the activity started. If
            // there is one, that activity is built and becomes the one printed.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = startedActivity(next);
                View root = activity.getWindow().getDecorView();
                // screen() joins the text of the whole tree, so this waits until no TextView
                // anywhere shows "Loading".
                TestSupport.waitUntil(() -> !screen(root).contains("Loading"));
            } else {
                // Only layouts with a song name carry a play view; for those, the song title and
                // then the cover bitmap must arrive before printing.
                if (activity.findViewById(R.id.vsong_name) != null) {
                    TextView song = activity.findViewById(R.id.vsong_name);
                    TestSupport.waitUntil(() -> song.getText().length() > 0);
                    // The cast assumes whatever fragment fills vplay_container is a BasePlayView.
                    BasePlayView view = (BasePlayView) activity.getFragmentManager().findFragmentById(R.id.vplay_container);
                    TestSupport.waitUntil(() -> view.coverBitmap != null);
                    if (view instanceof XiaoduPlayControlFragment) {
                        TestSupport.waitUntil(() -> {
                            // idleFor advances the main looper's clock by 100 ms per check, so
                            // delayed posts run until the speaker has received a request
                            // containing "duerosPlayerStatus".
                            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                            return speaker.received().contains("duerosPlayerStatus");
                        });
                    }
                }
                Object playView = activity.getFragmentManager().findFragmentById(R.id.vplay_container);
                // Prints the chosen view's class next to FragMenuContentCT.requestedView, so a
                // mismatch between request and result shows up in the output.
                System.out.println("---- play view: " + (playView == null ? "none" : playView.getClass().getSimpleName())
                        + " (requested: " + FragMenuContentCT.requestedView + ") ----");
            }
            if (page != null) {
                // Runs on the activity now shown, which is the started one when the app moved on.
                waitForPage(activity);
            }
            if (System.getProperty("keyword") != null) {
                searchFor(activity, System.getProperty("keyword"));
            }
            if (System.getProperty("query") != null) {
                searchDeezer(activity, System.getProperty("query"));
                // activity is reassigned above, so the lambda needs this effectively final copy.
                Activity shown = activity;
                TestSupport.waitUntil(() -> shown.findViewById(R.id.layout_searching).getVisibility() != View.VISIBLE);
            }
            View root = activity.getWindow().getDecorView();
            // Measures the window exactly 480 pixels wide and at most 4000 tall, then lays it out,
            // so the tree is sized like a real screen before it is printed.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            System.out.println("---- screen ----");
            print(root, "");
            System.out.println("---- speaker received: " + speaker.received());
        } finally {
            content.stop();
            speaker.stop();
        }
    }

    /** Builds the activity that intent (one the app started) names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity startedActivity(Intent intent) {
        try {
            // Resolves the class from the Intent's component name; an unknown class turns into an
            // AssertionError that fails the test.
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the activity's top content page is open and has loaded: no loading dialog for a
     * second of the main looper's clock, which moves on while waiting (pages load after delays).
     */
    public static void waitForPage(Activity activity) {
        // A one-element array, because the lambda cannot assign to a local int.
        int[] quiet = {0};
        TestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Fragment top = activity.getFragmentManager().findFragmentById(R.id.vfrag);
            // Only the most recently created dialog is checked; a showing one counts as still
            // loading.
            boolean loading = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            // Any missing or detached top fragment, or a showing dialog, resets the count. More
            // than 20 quiet checks of 50 ms each means just over a second of looper time, all
            // within waitUntil's 8-second wall limit.
            quiet[0] = top != null && top.isAdded() && !loading ? quiet[0] + 1 : 0;
            return quiet[0] > 20;
        });
    }

    /** Types keyword into the search (opening search mode first) and lets the searches finish. */
    static void searchFor(Activity activity, String keyword) {
        // Clicking the search box opens search mode only when the search container is not already
        // shown.
        if (activity.findViewById(R.id.rl_search_container).getVisibility() != View.VISIBLE) {
            activity.findViewById(R.id.vsearch_box).performClick();
        }
        ((EditText) activity.findViewById(R.id.et_input)).setText(keyword);
        View albums = activity.findViewById(R.id.list_view_album);
        TestSupport.waitUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            // The album list gets its adapter once the first search results are bound.
            return ((android.widget.ListView) albums).getAdapter() != null;
        });
        // Ten more rounds, about 200 ms of looper time, let the remaining searches finish;
        // waitUntil(() -> true) returns after a single idle().
        for (int i = 0; i < 10; i++) {
            TestSupport.waitUntil(() -> true);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** Types query into the Deezer search popup and submits it (the answers are not waited for). */
    public static void searchDeezer(Activity activity, String query) {
        activity.findViewById(R.id.search_head).performClick();
        // Clicking search_head is expected to have shown the popup; the shadow application hands
        // back the most recent popup window.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) popup.findViewById(R.id.vsearch_input)).setText(query);
        popup.findViewById(R.id.vsearch_go).performClick();
    }

    /** The speaker keeps this Rhapsody login (none when user is empty), as -DrhapsodyUser gives it. */
    public static void rhapsodyLogin(SpeakerStandIn speaker, String user) {
        // An empty user gives "not login" and an empty id. Otherwise the id is "user-" plus the
        // hex hash of the name, so the same name always gives the same id.
        speaker.state.put("RhapsodyLogin", user.isEmpty() ? "not login" : "login");
        speaker.state.put("RhapsodyUser", user);
        speaker.state.put("RhapsodyUserId", user.isEmpty() ? "" : "user-" + Integer.toHexString(user.hashCode()));
    }

    /**
     * Concatenates the text of every TextView in the tree, one per line and including hidden ones;
     * other leaf views add nothing.
     */
    static String screen(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(screen(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    static String idName(View view) {
        // The id's entry name in the resources, such as "vsong_name", which is how print labels
        // seek bars and icons.
        return view.getResources().getResourceEntryName(view.getId());
    }

    /** The resource a drawable was made from, "image" for a loaded picture, or null. */
    static String resName(View view, Drawable d) {
        if (d == null) {
            return null;
        }
        int id = shadowOf(d).getCreatedFromResId();
        // A positive id means the drawable came from a resource. A loaded bitmap has none, so it
        // is reported as "image".
        return id > 0 ? view.getResources().getResourceEntryName(id) : d instanceof BitmapDrawable ? "image" : null;
    }

    static void playDemoTrack(SpeakerStandIn speaker) {
        // These keys are the state the speaker answers with. queueIndex 2 points at the third
        // "|"-separated queue entry, which matches the title.
        speaker.state.put("status", "PLAYING");
        speaker.state.put("medium", "SONGLIST-NETWORK");
        speaker.state.put("source", "MyFavouriteQueue");
        speaker.state.put("title", "Blue in Green");
        speaker.state.put("artist", "Miles Davis");
        speaker.state.put("album", "Kind of Blue");
        speaker.state.put("cover", "http://covers.example/kind-of-blue.png");
        speaker.state.put("uri", "http://media.example/blue-in-green.flac");
        speaker.state.put("position", "42");
        speaker.state.put("duration", "337");
        speaker.state.put("volume", "35");
        speaker.state.put("queue", "So What|Freddie Freeloader|Blue in Green");
        speaker.state.put("queueIndex", "2");
    }

    /** -DplayAs=alexa|iheartradio|xiaodu: the speaker plays through Alexa, an iHeartRadio custom station, or has a Xiaodu link. */
    static void playAs(SpeakerStandIn speaker, String kind) {
        // An empty or unknown kind leaves the demo track unchanged.
        if (kind.equals("alexa")) {
            speaker.state.putAll(Map.of("medium", "ALEXA", "source", "Amazon Music", "title", "So What",
                    "radioName", "Jazz Classics", "controls", "21"));
        } else if (kind.equals("iheartradio")) {
            // Map.of takes at most ten key-value pairs and this call uses all ten; another key
            // needs a second putAll or Map.ofEntries.
            speaker.state.putAll(Map.of("medium", "STATION-NETWORK", "source", "iHeartRadio", "title", "Freddie Freeloader",
                    "album", "Miles Davis", "stationId", "c-miles", "stationType", "CUSTOM", "songId", "trk-2",
                    "iheartradioProfile", "ihr-1001", "iheartradioSession", "sess-7f3a"));
        } else if (kind.equals("xiaodu")) {
            speaker.state.putAll(Map.of("xiaodu", "linked", "duerosLogin", "login", "medium", "SONGLIST-LOCAL"));
            // Besides marking the speaker as linked, this logs the phone side in through DuerSDK.
            DuerSDK.login("phone-baidu-token");
        }
    }

    static void print(View view, String indent) {
        // Both GONE and INVISIBLE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A Button with empty text is also a TextView, so it falls through to the icon branch and
        // is shown by its background resource.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof SeekBar) {
            SeekBar bar = (SeekBar) view;
            // Shown as "[id: progress of max]", e.g. "[vseek: 42 of 337]".
            System.out.println(indent + "[" + idName(view) + ": " + bar.getProgress() + " of " + bar.getMax() + "]");
        } else if ((view instanceof ImageView || view instanceof Button) && view.getId() != View.NO_ID) {
            String icon = view instanceof ImageView ? resName(view, ((ImageView) view).getDrawable()) : null;
            // The ImageView's own drawable wins; the background is used only when that drawable
            // has no name.
            icon = icon != null ? icon : resName(view, view.getBackground());
            if (icon != null) {
                System.out.println(indent + "[" + idName(view) + ": " + icon + (view.isEnabled() ? "" : ", disabled") + "]");
            }
        }
        // Children are printed after their parent, indented two more spaces per level.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
