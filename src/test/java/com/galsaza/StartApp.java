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
import com.galsaza.app.WAApplication;
import com.galsaza.deviceapi.tidal.DeviceManager;
import com.galsaza.model.tidal.AlbumTrack;
import com.galsaza.model.tidal.ArtistItem;
import com.galsaza.model.tidal.PlaylistItem;
import com.galsaza.stubs.ContentStandIn;
import com.galsaza.stubs.MediaStoreStandIn;
import com.galsaza.stubs.SpeakerStandIn;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.galsaza.view.pagesmsccenter.BasePlayView;
import com.galsaza.view.pagesmsccenter.XiaoduPlayControlFragment;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerSearch;
import com.galsaza.view.pagesmsccontent.FragNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyBase;
import com.galsaza.view.pagesmsccontent.radionet.FragPodcastDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragStationDetail;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetManager;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTabMyMusicTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTidalArtistDetail;

import java.util.List;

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
 * -Dpage=rhapsody then opens the Rhapsody home for the speaker's Rhapsody login (-DrhapsodyUser).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        String address = System.getProperty("speaker", RuntimeEnvironment.getApplication().getString(R.string.speaker_address));
        SpeakerStandIn speaker = new SpeakerStandIn(System.getProperty("speakerName", "Living Room"), "uuid-living-room")
                .start(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
        ContentStandIn content = new ContentStandIn().start().useAsProxy();
        playDemoTrack(speaker);
        playAs(speaker, System.getProperty("playAs", ""));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicContentPagersActivity.class)
                    .putExtra(MusicContentPagersActivity.EXTRA_SPEAKER, address)
                    .putExtra(MusicContentPagersActivity.EXTRA_PLAY_VIEW, System.getProperty("playView", "old"));
            if (System.getProperty("page") != null) {
                localSearch(intent);
            }
            if (System.getProperty("linkStep") != null) {
                intent.putExtra(LinkDeviceAddActivity.EXTRA_STEP, System.getProperty("linkStep"))
                        .putExtra(LinkDeviceAddActivity.EXTRA_MESSAGE, System.getProperty("message"));
                WifiInfo wifi = ShadowWifiInfo.newInstance();
                shadowOf(wifi).setSSID(speaker.state.get("essid"));
                shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
            }
            Activity activity = Robolectric.buildActivity(MusicContentPagersActivity.class, intent).setup().get();
            TextView name = activity.findViewById(R.id.vdevice_name);
            TestSupport.waitUntil(() -> !name.getText().toString().startsWith("Connecting"));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(LinkDeviceAddActivity.class, next).setup().get();
                View root = activity.getWindow().getDecorView();
                TestSupport.waitUntil(() -> !screen(root).contains("Loading"));
            } else {
                if (activity.findViewById(R.id.vsong_name) != null) {
                    TextView song = activity.findViewById(R.id.vsong_name);
                    TestSupport.waitUntil(() -> song.getText().length() > 0);
                    BasePlayView view = (BasePlayView) activity.getFragmentManager().findFragmentById(R.id.vplay_container);
                    TestSupport.waitUntil(() -> view.coverBitmap != null);
                    if (view instanceof XiaoduPlayControlFragment) {
                        TestSupport.waitUntil(() -> {
                            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                            return speaker.received().contains("duerosPlayerStatus");
                        });
                    }
                }
                Object playView = activity.getFragmentManager().findFragmentById(R.id.vplay_container);
                System.out.println("---- play view: " + (playView == null ? "none" : playView.getClass().getSimpleName())
                        + " (requested: " + FragMenuContentCT.requestedView + ") ----");
            }
            if (System.getProperty("keyword") != null) {
                searchFor(activity, System.getProperty("keyword"));
            }
            if ("deezerSearch".equals(System.getProperty("page"))) {
                openDeezerSearch(activity, System.getProperty("query"));
            }
            if ("rhapsody".equals(System.getProperty("page"))) {
                openRhapsody(activity, speaker);
            }
            if (System.getProperty("page", "").startsWith("tidal")) {
                if (Boolean.getBoolean("alarm")) {
                    activity = openAlarmActivity();
                }
                openTidalPage(activity, System.getProperty("page"), System.getProperty("id"), System.getProperty("name", System.getProperty("title", "")),
                        System.getProperty("artistId", "0"));
            }
            if (System.getProperty("page", "").startsWith("radionet")) {
                openRadioNetPage(activity, System.getProperty("page"), System.getProperty("id"));
            }
            System.out.println("---- screen ----");
            print(activity.getWindow().getDecorView(), "");
            System.out.println("---- speaker received: " + speaker.received());
        } finally {
            content.stop();
            speaker.stop();
        }
    }

    static void localSearch(Intent intent) {
        MediaStoreStandIn.register();
        intent.putExtra(MusicContentPagersActivity.EXTRA_PAGE, System.getProperty("page"))
                .putExtra("openSearch", Boolean.getBoolean("openSearch"));
    }

    /** Types keyword into the search (opening search mode first) and lets the searches finish. */
    static void searchFor(Activity activity, String keyword) {
        if (activity.findViewById(R.id.rl_search_container).getVisibility() != View.VISIBLE) {
            activity.findViewById(R.id.vsearch_box).performClick();
        }
        ((EditText) activity.findViewById(R.id.et_input)).setText(keyword);
        View albums = activity.findViewById(R.id.list_view_album);
        TestSupport.waitUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return ((android.widget.ListView) albums).getAdapter() != null;
        });
        for (int i = 0; i < 10; i++) {
            TestSupport.waitUntil(() -> true);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /**
     * -Dpage=deezerSearch: the Deezer search page over the content, with the search entry of the
     * Deezer service's root; -Dquery=... searches for it in the page's popup as a user would.
     */
    public static void openDeezerSearch(Activity activity, String query) {
        if (!"deezerSearch".equals(activity.getIntent().getStringExtra(MusicContentPagersActivity.EXTRA_PAGE))) {
            ((MusicContentPagersActivity) activity).openPage("deezerSearch");
        }
        TestSupport.waitUntil(() -> activity.getFragmentManager().findFragmentById(R.id.vfrag) instanceof FragDeezerSearch);
        if (query != null) {
            searchDeezer(activity, query);
            TestSupport.waitUntil(() -> activity.findViewById(R.id.layout_searching).getVisibility() != View.VISIBLE);
        }
    }

    /** Types query into the Deezer search popup and submits it (the answers are not waited for). */
    public static void searchDeezer(Activity activity, String query) {
        activity.findViewById(R.id.search_head).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) popup.findViewById(R.id.vsearch_input)).setText(query);
        popup.findViewById(R.id.vsearch_go).performClick();
    }

    /** -Dpage=rhapsody: the speaker keeps the Rhapsody login -DrhapsodyUser (none when empty); its home (or login) page opens. */
    static void openRhapsody(Activity activity, SpeakerStandIn speaker) {
        String user = System.getProperty("rhapsodyUser", "napster.listener");
        speaker.state.put("RhapsodyLogin", user.isEmpty() ? "not login" : "login");
        speaker.state.put("RhapsodyUser", user);
        speaker.state.put("RhapsodyUserId", user.isEmpty() ? "" : "user-" + Integer.toHexString(user.hashCode()));
        FragRhapsodyBase.open(activity);
        // the home page loads 150 ms after it opens: the main looper's clock is moved on while waiting
        TestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return user.isEmpty() ? activity.getFragmentManager().getFragments().size() > 1
                    : activity.findViewById(R.id.browse_genres_more_grid) != null
                    && ((TextView) activity.findViewById(R.id.featured_title)).length() > 0;
        });
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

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
        return view.getResources().getResourceEntryName(view.getId());
    }

    /** The resource a drawable was made from, "image" for a loaded picture, or null. */
    static String resName(View view, Drawable d) {
        if (d == null) {
            return null;
        }
        int id = shadowOf(d).getCreatedFromResId();
        return id > 0 ? view.getResources().getResourceEntryName(id) : d instanceof BitmapDrawable ? "image" : null;
    }

    static void playDemoTrack(SpeakerStandIn speaker) {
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
        if (kind.equals("alexa")) {
            speaker.state.putAll(Map.of("medium", "ALEXA", "source", "Amazon Music", "title", "So What",
                    "radioName", "Jazz Classics", "controls", "21"));
        } else if (kind.equals("iheartradio")) {
            speaker.state.putAll(Map.of("medium", "STATION-NETWORK", "source", "iHeartRadio", "title", "Freddie Freeloader",
                    "album", "Miles Davis", "stationId", "c-miles", "stationType", "CUSTOM", "songId", "trk-2",
                    "iheartradioProfile", "ihr-1001", "iheartradioSession", "sess-7f3a"));
        } else if (kind.equals("xiaodu")) {
            speaker.state.putAll(Map.of("xiaodu", "linked", "duerosLogin", "login", "medium", "SONGLIST-LOCAL"));
            DuerSDK.login("phone-baidu-token");
        }
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof SeekBar) {
            SeekBar bar = (SeekBar) view;
            System.out.println(indent + "[" + idName(view) + ": " + bar.getProgress() + " of " + bar.getMax() + "]");
        } else if ((view instanceof ImageView || view instanceof Button) && view.getId() != View.NO_ID) {
            String icon = view instanceof ImageView ? resName(view, ((ImageView) view).getDrawable()) : null;
            icon = icon != null ? icon : resName(view, view.getBackground());
            if (icon != null) {
                System.out.println(indent + "[" + idName(view) + ": " + icon + (view.isEnabled() ? "" : ", disabled") + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * -Dpage=tidalArtist -Did=<artist id> -Dname=<name>: FragTidalArtistDetail; -Dpage=tidalAlbum -Did=<album id>
     * -Dtitle=<title> [-DartistId=<id>] or -Dpage=tidalPlaylist -Did=<uuid> -Dtitle=<title>: FragTabMyMusicTracksDetail.
     * -Dalarm=true opens it in the alarm activity, to choose the alarm's music. Like the Tidal main page the user comes from, the start
     * first asks the speaker for its Tidal login; the page opens over the content (the play view hidden) and loads
     * the rest itself.
     */
    /** The alarm activity (choosing what the alarm plays) once it shows its first page, which a page opened in it hides. */
    public static Activity openAlarmActivity() {
        Activity alarm = Robolectric.buildActivity(AlarmMusicSelectActivity.class).setup().get();
        TestSupport.waitUntil(() -> alarm.getFragmentManager().findFragmentById(R.id.vfrag) != null);
        return alarm;
    }

    public static Fragment openTidalPage(Activity activity, String page, String id, String name, String artistId) {
        boolean[] loaded = {false};
        DeviceManager.getInstance().loadAccount(WAApplication.instance.currentDevice, () -> loaded[0] = true);
        TestSupport.waitUntil(() -> loaded[0]);
        FragTidalBase fragment;
        if (page.equals("tidalArtist")) {
            ArtistItem artist = new ArtistItem();
            artist.id = Long.parseLong(id);
            artist.name = name;
            fragment = new FragTidalArtistDetail();
            ((FragTidalArtistDetail) fragment).setArtist(artist, "artists");
        } else {
            boolean playlist = page.equals("tidalPlaylist");
            AlbumTrack item = playlist ? new PlaylistItem() : new AlbumTrack();
            if (playlist) {
                ((PlaylistItem) item).uuid = id;
                item.sessionId = DeviceManager.getInstance().getAccount(WAApplication.instance.currentDevice.uuid).sessionId;
            } else {
                item.itemId = item.albumId = Long.parseLong(id);
                item.artistId = Long.parseLong(artistId);
            }
            item.title = name;
            fragment = new FragTabMyMusicTracksDetail();
            ((FragTabMyMusicTracksDetail) fragment).setData(item, playlist ? "playlists" : "albums", playlist, !playlist);
        }
        FragMenuContentCT.setPlayViewVisible(activity, false);
        Fragment under = activity.getFragmentManager().findFragmentById(R.id.vfrag);
        FragNavigator.addFragment(activity, R.id.vfrag, fragment, true);
        if (under != null) {
            FragNavigator.hideFragment(activity, under);
        }
        TestSupport.waitUntil(() -> fragment.isAdded() && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        return fragment;
    }

    /**
     * -Dpage=radionetStation -Did=<station id> or -Dpage=radionetPodcast -Did=<podcast id>: FragStationDetail or
     * FragPodcastDetail over the content (the play view hidden), handed the item as the list the user comes from
     * hands it (its detail asked from radio.net); the page loads the rest itself.
     */
    public static Fragment openRadioNetPage(Activity activity, String page, String id) {
        RadioItem item = new RadioItem();
        boolean[] loaded = {false};
        new RadioNetManager().loadStationDetail(null, item, id, new RadioNetManager.Callback() {
            @Override
            public void onSuccess(String tag, int offset, List<RadioItem> items) {
                loaded[0] = true;
            }

            @Override
            public void onPageLoaded(String tag, int offset, int maxItems, List<RadioItem> items) {
            }

            @Override
            public void onFailure(Throwable error) {
                throw new AssertionError("no radio.net item " + id, error);
            }
        });
        TestSupport.waitUntil(() -> loaded[0]);
        Fragment fragment;
        if (page.equals("radionetStation")) {
            fragment = new FragStationDetail();
            ((FragStationDetail) fragment).setItem(item, "playlists");
        } else {
            fragment = new FragPodcastDetail();
            ((FragPodcastDetail) fragment).setItem(item, "playlists");
        }
        ((MusicContentPagersActivity) activity).setPlayViewVisible(false);
        FragNavigator.addFragment(activity, R.id.vfrag, fragment, true);
        TestSupport.waitUntil(() -> fragment.isAdded() && !ShadowDialog.getLatestDialog().isShowing());
        return fragment;
    }
}
