/*
 * Starts the app against one speaker and hosts two areas: the play container for the play view and
 * R.id.vfrag for the content pages that FragNavigator stacks. onCreate reads the extras and calls
 * connect. When the status arrives, connect registers the speaker and makes it current. It then
 * handles any link, alarm or page request, loads the group's slaves and polls status before it
 * picks the play view and starts StatusSync. The activity also watches ModelNotifier so that album
 * info updates can change the play view, and onDestroy removes the watcher and stops the sync.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.deviceapi.DeviceCommands;
import com.galsaza.deviceapi.MultiRoomSync;
import com.galsaza.deviceapi.deezer.DeezerRequest;
import com.galsaza.deviceapi.tidal.DeviceManager;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceStatus;
import com.galsaza.model.notify.ModelNotifier;
import com.galsaza.model.notify.UpdateEvent;
import com.galsaza.model.notify.UpdateType;
import com.galsaza.model.tidal.AlbumTrack;
import com.galsaza.model.tidal.ArtistItem;
import com.galsaza.model.tidal.PlaylistItem;
import com.galsaza.service.DeviceManager2;
import com.galsaza.service.StatusSync;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerSearch;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNewNormalLocalPhoneMusicMainSearch;
import com.galsaza.view.pagesmsccontent.radionet.FragPodcastDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragStationDetail;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetManager;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyBase;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTabMyMusicTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTidalArtistDetail;
import com.galsaza.view.pagesmsccenter.AlexaPlayControlFragment;
import com.galsaza.view.pagesmsccenter.IHeartRadioPlayViewFragment;
import com.galsaza.view.pagesmsccenter.NewPlayControlFragment;
import com.galsaza.view.pagesmsccenter.PlayControlFragment;
import com.galsaza.view.pagesmsccenter.XiaoduPlayControlFragment;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import config.AppConfig;

/**
 * The launcher: connects to the speaker at the configured address (the Intent's "speaker" extra
 * overrides the default), makes it the current device with its group's slaves registered, keeps
 * its status in sync and shows the play view that fits the status. The "playView" extra ("new" or
 * "old") picks the play screen. With a "linkStep" extra ("success" or "failed") it opens the
 * add-speaker activity at that Wi-Fi setup result page instead. Once the speaker is current, a
 * "page" extra opens that page over the content (see openPage); with "alarm" true it opens in the
 * alarm activity instead, to choose the alarm's music. The speaker bar shows and hides the play view.
 */
public class MusicContentPagersActivity extends Activity implements Observer {
    public static final String EXTRA_SPEAKER = "speaker";
    public static final String EXTRA_PLAY_VIEW = "playView";
    public static final String EXTRA_PAGE = "page";
    public static final String EXTRA_ALARM = "alarm";

    TextView deviceNameView;
    View playContainer;
    /** The play view shown in the play container; null before the first status. */
    String playView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_music_content_pagers);
        deviceNameView = (TextView) findViewById(R.id.vdevice_name);
        playContainer = findViewById(R.id.vplay_container);
        String screen = getIntent().getStringExtra(EXTRA_PLAY_VIEW);
        if (screen != null) {
            // The flag lives in AppConfig, so it outlasts this activity until another playView
            // extra sets it; any value other than new picks the old screen.
            AppConfig.newPlayView = screen.equals("new");
        }
        String address = getIntent().getStringExtra(EXTRA_SPEAKER);
        if (address == null) {
            // Without the extra, the address comes from a string resource.
            address = getString(R.string.speaker_address);
        }
        deviceNameView.setOnClickListener(v -> togglePlayer(true));
        // Paired with deleteObserver in onDestroy; without that, the singleton notifier would keep
        // calling this activity after it is destroyed.
        ModelNotifier.getInstance().addObserver(this);
        connect(address);
    }

    /**
     * Opens page over activity's content, the play view hidden until a song is played, handed the
     * item that extras name ("id", "title" or "name", "artistId") after the loads that the list a
     * user comes from does first (the speaker's Tidal login, the radio.net item's detail).
     */
    public static void openPage(final Activity activity, final String page, final Intent extras) {
        // The constant-first equals and the explicit null checks mean a null page, as when no page
        // extra was given, matches no branch and opens nothing.
        if ("localSearch".equals(page)) {
            FragNewNormalLocalPhoneMusicMainSearch search = new FragNewNormalLocalPhoneMusicMainSearch();
            search.setFromMusicPager(true);
            // Every branch except rhapsody reads extras, so those pages need a non-null Intent.
            search.setOpenSearchOnStart(extras.getBooleanExtra("openSearch", false));
            show(activity, search);
        } else if ("rhapsody".equals(page)) {
            FragRhapsodyBase.open(activity);
        } else if (page != null && page.startsWith("tidal")) {
            final DeviceItem device = WAApplication.instance.currentDevice;
            // The Tidal page is built only after loadAccount calls back, because tidalPage reads
            // the account's session id for playlists.
            DeviceManager.getInstance().loadAccount(device, () -> show(activity, tidalPage(page, extras, device)));
        } else if (page != null && page.startsWith("radionet")) {
            final RadioItem item = new RadioItem();
            // The item passed to the load is the same object handed to the page on success, so the
            // page sees whatever the load stored in it. On failure nothing opens.
            new RadioNetManager().loadStationDetail(null, item, extras.getStringExtra("id"), new RadioNetManager.Callback() {
                @Override
                public void onSuccess(String tag, int offset, List<RadioItem> items) {
                    // Only radionetStation opens a station page; any other page name starting with
                    // radionet opens a podcast page.
                    if (page.equals("radionetStation")) {
                        FragStationDetail station = new FragStationDetail();
                        station.setItem(item, "playlists");
                        show(activity, station);
                    } else {
                        FragPodcastDetail podcast = new FragPodcastDetail();
                        podcast.setItem(item, "playlists");
                        show(activity, podcast);
                    }
                }

                @Override
                public void onPageLoaded(String tag, int offset, int maxItems, List<RadioItem> items) {
                }

                @Override
                public void onFailure(Throwable error) {
                }
            });
        } else if ("deezerSearch".equals(page)) {
            // The Deezer search page searches where the service's root entry says.
            DeezerRequest.get(DeezerRequest.ROOT_URL, new DeezerRequest.Callback<DeezerEntry>() {
                @Override
                public void onSuccess(DeezerEntry root) {
                    // If several entries have type search, the last one wins; if none does, the
                    // search page opens with whatever searchUrlInfo held before.
                    for (DeezerEntry entry : root.content.items) {
                        if (entry.type.equals("search")) {
                            FragDeezerSearch.searchUrlInfo = entry;
                        }
                    }
                    show(activity, new FragDeezerSearch());
                }

                @Override
                public void onFailure(Throwable error) {
                }
            });
        }
    }

    static void show(Activity activity, Fragment page) {
        // Hiding the play view first leaves the new page as the visible content;
        // FragNavigator.goBack shows the play view again when the last page closes.
        FragMenuContentCT.setPlayViewVisible(activity, false);
        FragNavigator.addFragment(activity, R.id.vfrag, page, true);
    }

    /** tidalArtist: the artist page; tidalAlbum, tidalPlaylist: the album or playlist page. */
    static Fragment tidalPage(String page, Intent extras, DeviceItem device) {
        String id = extras.getStringExtra("id");
        // The name extra is used when present; title is the fallback.
        String name = extras.hasExtra("name") ? extras.getStringExtra("name") : extras.getStringExtra("title");
        if (page.equals("tidalArtist")) {
            ArtistItem artist = new ArtistItem();
            // Long.parseLong throws NumberFormatException for a missing or non-numeric id, and
            // nothing here catches it.
            artist.id = Long.parseLong(id);
            artist.name = name;
            FragTidalArtistDetail fragment = new FragTidalArtistDetail();
            fragment.setArtist(artist, "artists");
            return fragment;
        }
        boolean playlist = page.equals("tidalPlaylist");
        AlbumTrack item = playlist ? new PlaylistItem() : new AlbumTrack();
        if (playlist) {
            ((PlaylistItem) item).uuid = id;
            // A playlist carries the session id of the speaker's Tidal account, which is why
            // openPage waits for loadAccount.
            item.sessionId = DeviceManager.getInstance().getAccount(device.uuid).sessionId;
        } else {
            // An album page uses the id as both item id and album id; a missing artistId becomes
            // 0.
            item.itemId = item.albumId = Long.parseLong(id);
            item.artistId = Long.parseLong(extras.getStringExtra("artistId") == null ? "0" : extras.getStringExtra("artistId"));
        }
        item.title = name;
        FragTabMyMusicTracksDetail fragment = new FragTabMyMusicTracksDetail();
        // The last two flags are always opposite: true, false for a playlist and false, true for
        // an album.
        fragment.setData(item, playlist ? "playlists" : "albums", playlist, !playlist);
        return fragment;
    }

    /** Closes the search page opened over the content and shows the play view again. */
    public void closeSearch(boolean animate) {
        // The play view is made visible even when other pages remain under the closed search.
        FragNavigator.goBack(this);
        setPlayViewVisible(true);
    }

    void connect(final String address) {
        // The connecting text shows the address until the status arrives, when it changes to the
        // speaker's name or to a not-found message.
        deviceNameView.setText(getString(R.string.speaker_connecting, address));
        DeviceCommands.getDeviceStatusByAddress(address, new DeviceCommands.StatusCallback() {
            @Override
            public void onStatus(String content, DeviceStatus status) {
                final DeviceItem item = DeviceItem.fromStatus(address, status);
                DeviceManager2.getInstance().addDevice(item);
                WAApplication.instance.currentDevice = item;
                deviceNameView.setText(item.name);
                // The link step check comes first and returns, so a link request skips the page,
                // the alarm screen, slave loading and status sync.
                if (getIntent().hasExtra(LinkDeviceAddActivity.EXTRA_STEP)) {
                    startActivity(new Intent(MusicContentPagersActivity.this, LinkDeviceAddActivity.class)
                            .putExtras(getIntent()));
                    return;
                }
                if (getIntent().getBooleanExtra(EXTRA_ALARM, false)) {
                    // All extras are passed on, so the alarm screen also receives the page and
                    // item extras.
                    startActivity(new Intent(MusicContentPagersActivity.this, AlarmMusicSelectActivity.class).putExtras(getIntent()));
                } else {
                    openPage(MusicContentPagersActivity.this, getIntent().getStringExtra(EXTRA_PAGE), getIntent());
                }
                // The steps are chained: slaves load, then a first poll fills playerStatus, then
                // the play view is chosen from it, and only then does periodic sync start.
                MultiRoomSync.loadSlaves(item, () -> StatusSync.getInstance().poll(item, () -> {
                    FragMenuContentCT.switchPlayView(MusicContentPagersActivity.this, item.playerStatus);
                    StatusSync.getInstance().start();
                }));
            }

            @Override
            public void onError(Throwable e) {
                deviceNameView.setText(getString(R.string.speaker_not_found, address));
            }
        });
    }

    /** Puts the play view named by FragMenuContentCT into the play container. */
    void showPlayView(String view) {
        // Asking again for the view already shown returns early, so status updates that keep the
        // same view do not rebuild the fragment; a finishing activity gets no transaction.
        if (view.equals(playView) || isFinishing()) {
            return;
        }
        // playView is recorded before the fragment is built, so the next request with the same
        // name is ignored.
        playView = view;
        Fragment fragment;
        if (view.equals(FragMenuContentCT.PLAY)) {
            fragment = AppConfig.newPlayView ? new NewPlayControlFragment() : new PlayControlFragment();
        } else if (view.equals(FragMenuContentCT.ALEXA)) {
            fragment = new AlexaPlayControlFragment();
        } else if (view.equals(FragMenuContentCT.IHEARTRADIO)) {
            fragment = new IHeartRadioPlayViewFragment();
        } else if (view.equals(FragMenuContentCT.XIAODU)) {
            fragment = new XiaoduPlayControlFragment();
        } else {
            // SPOTIFY, and any other name not matched above, gets a placeholder that names the
            // view.
            fragment = PlayViewPlaceholder.of(view);
        }
        getFragmentManager().beginTransaction().replace(R.id.vplay_container, fragment).commit();
    }

    public void setPlayViewVisible(boolean visible) {
        playContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isPlayViewVisible() {
        return playContainer.getVisibility() == View.VISIBLE;
    }

    /** Back from the play view to the content; from the content, leaves. */
    public void goBack(boolean animate) {
        // Back first hides a visible play view to show the content; only a back with the play view
        // already hidden finishes the activity.
        if (isPlayViewVisible()) {
            setPlayViewVisible(false);
        } else {
            finish();
        }
    }

    public void togglePlayer(boolean animate) {
        setPlayViewVisible(!isPlayViewVisible());
    }

    /** Closes every content page. */
    public void clearBackStack() {
        FragNavigator.clearBackStack(this, R.id.vfrag);
    }

    /** Opens the list of speakers over the play view, unless a page disabled it. */
    public void showDeviceList(boolean animate) {
        // A page can block the list through FragMenuContentCT.setMenuEnabled(false).
        if (!FragMenuContentCT.menuEnabled) {
            return;
        }
        FragMenuContentCT.isMenuOpen = true;
        startActivity(new Intent(this, DeviceListActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this activity, for example when the speaker list closes, clears the menu
        // flag that showDeviceList set.
        FragMenuContentCT.isMenuOpen = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ModelNotifier.getInstance().deleteObserver(this);
        // Ends the periodic polling that connect started.
        StatusSync.getInstance().stop();
    }

    /** A new song or source may call for another play view. */
    @Override
    public void update(Observable observable, Object event) {
        DeviceItem device = WAApplication.instance.currentDevice;
        // Only album info updates lead to a new pick, and nothing happens while no device is
        // current.
        if (device != null && event instanceof UpdateEvent
                && ((UpdateEvent) event).getType() == UpdateType.TYPE_UPDATE_ALBUMINFO) {
            FragMenuContentCT.switchPlayView(this, device.playerStatus);
        }
    }
}
