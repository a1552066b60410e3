/*
 * Shows one artist's page: a header image, a favorite toggle, play and preset buttons, and up to
 * four sections holding tracks, albums, EPs and singles, and appearances. setArtist must run
 * before the view is built. onCreateView then wires views, listeners and theme once, and each
 * onResume sends four list requests through loadCallback plus a favorites lookup. A shared counter
 * holds showSections back until all four answers have arrived, successes and failures alike. The
 * image and favorite callbacks post their view work to the fragment's Handler, and tapping an item
 * or a "more" link adds a follow-up fragment and hides this one.
 */
package com.galsaza.view.pagesmsccontent.tidal.mymusic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.LocalizedStrings;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AllStream.R;
import com.galsaza.adapter.tidal.AlbumGridAdapter;
import com.galsaza.adapter.tidal.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.deviceapi.tidal.DeviceManager;
import com.galsaza.deviceapi.tidal.TidalApi;
import com.galsaza.deviceapi.tidal.TidalUrls;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayerStatus;
import com.galsaza.model.PresetAlbumsParams;
import com.galsaza.model.SongInfo;
import com.galsaza.model.event.FragmentEvent;
import com.galsaza.model.event.FragmentEventType;
import com.galsaza.model.tidal.AlbumTrack;
import com.galsaza.model.tidal.ArtistAccount;
import com.galsaza.model.tidal.ArtistItem;
import com.galsaza.model.tidal.event.MyMusicChange;
import com.galsaza.model.tidal.event.MyMusicNotifier;
import com.galsaza.model.tidal.event.MyMusicType;
import com.galsaza.service.PlayService;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.cover.CoverPlaceholder;
import com.galsaza.view.pagesmsccontent.cover.CoverImage;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that update can react to fragment events. cview, selectedUUID, bAlarmMode
 * and the option-dialog setters used below are not declared here, so they come from FragTidalBase.
 */
public class FragTidalArtistDetail extends FragTidalBase implements Observer {
    // LOAD COUNT
    private static int loadCount = 0;
    /**
     * Completion counters for the page loads, held statically so every instance of this fragment
     * shares them. setArtist sets the total to 4, one per request in loadArtistTracks, and resets
     * the done count. Each loadCallback result adds one, and sections are shown once done reaches
     * total. Example: tracks, albums and EPs succeed and compilations fail, so the fourth callback
     * brings done to 4 and showSections runs.
     */
    private static int requestTotal = 0;
    private static int requestDone = 0;
    // header
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    // 歌曲
    private LinearLayout trackContainer = null;
    private RelativeLayout trackHeader = null;
    private TextView trackSectionTitle = null;
    private TextView trackMoreView = null;
    private ExpendListView trackListView = null;
    // 专辑
    private LinearLayout albumContainer = null;
    private RelativeLayout albumHeader = null;
    private TextView albumSectionTitle = null;
    private TextView albumMoreView = null;
    private ExpendGridView albumGridView = null;
    // EPS_SINGLES
    private LinearLayout epsContainer = null;
    private RelativeLayout epsHeader = null;
    private TextView epsSectionTitle = null;
    private TextView epsMoreView = null;
    private ExpendGridView epsGridView = null;
    // APPEARS ON
    private LinearLayout appearsContainer = null;
    private RelativeLayout appearsHeader = null;
    private TextView appearsSectionTitle = null;
    private TextView appearsMoreView = null;
    private ExpendGridView appearsGridView = null;
    // 内容
    private LinearLayout contentContainer = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;
    // header
    private View headerView = null;
    private ImageView headerImage = null;
    private Button heartButton = null;
    private Button presetButton = null;
    private Button playButton = null;
    // Data
    private List<AlbumTrack> albumList = null;
    private List<AlbumTrack> trackList = null;
    private List<AlbumTrack> epsList = null;
    private List<AlbumTrack> compilationList = null;
    // adapters
    private TrackListAdapter trackAdapter = null;
    private AlbumGridAdapter albumAdapter = null;
    private AlbumGridAdapter epsAdapter = null;
    private AlbumGridAdapter compilationAdapter = null;
    // handler
    private Handler handler = new Handler();
    private Resources resources = null;
    /**
     * Artist shown by the page. Its id keys every request, and its name feeds the title and the
     * preset name. loadHeaderImage also writes the fetched image URL back into it.
     */
    private ArtistItem artist = null;
    /**
     * Category passed in with the artist. Only the value "artists" triggers the favorites lookup,
     * lets isInFavorites match, and builds a MyMusicChange event after an add or a remove.
     */
    private String category = "";
    /**
     * Opens the options dialog for one track row. Every track in the adapter's list is converted
     * to SongInfo, and those whose conversion returns null are skipped. The songs and the tapped
     * index go to the base class before the option flags are set. Delete is turned off, while the
     * favorite, singer, album and next-play options are on, and the dialog is anchored on the
     * track list. A null or empty list does nothing.
     */
    TrackListAdapter.OnMoreClickListener trackOptionCallback = new TrackListAdapter.OnMoreClickListener() {
        @Override
        public void onMoreClick(int index, List<AlbumTrack> data) {
            if (data != null && data.size() > 0) {
                int count = data.size();
                List<SongInfo> arrSong = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    SongInfo song = AlbumTrack.toSongInfo(data.get(i));
                    if (song != null) {
                        arrSong.add(song);
                    }
                }
                setAlbumInfos(arrSong, index);
                setDelOption(false);
                setFavoriteOption();
                setTidalInherit(true);
                setSingerOption(true);
                setAlbumOption(true);
                setNextPlayOptionStatus();
                showDlg(trackListView);
            }
        }
    };

    public void setArtist(ArtistItem artist, String category) {
        // A null artist is ignored and the previous artist, category and counters are kept. The
        // artist is set before the view is created, because initView and loadHeaderImage read
        // it; without one the page shows its default image and no results.
        if (artist != null) {
            this.category = category;
            // Four matches the number of requests loadArtistTracks sends. The done count is reset
            // here, so a new artist starts counting from zero.
            requestTotal = 4;
            requestDone = 0;
            this.artist = artist;
        }
    }

    /**
     * Builds the view only on the first call and returns the cached cview after that, so views,
     * listeners and theme are set up once per fragment instance. initView must come before
     * bindSlots and initUtils, because both use the views and the Resources that initView stores.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_artist_detail, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    // init views in fragment
    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        // account is read once, here, and later supplies the user and session ids for every
        // favorite request.
        account = DeviceManager.getInstance().getAccount(selectedUUID);
        // header
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        if (artist != null) {
            titleView.setText(artist.name.toUpperCase());
        }
        // 歌曲
        trackContainer = (LinearLayout) cview.findViewById(R.id.content_tracks);
        trackHeader = (RelativeLayout) cview.findViewById(R.id.vtitle_tracks);
        trackSectionTitle = (TextView) cview.findViewById(R.id.grounp_tracks);
        trackMoreView = (TextView) cview.findViewById(R.id.vmore_tracks);
        trackListView = (ExpendListView) cview.findViewById(R.id.vgrid_tracks);
        trackSectionTitle.setText(LocalizedStrings.getString("tidal_Tracks"));
        trackMoreView.setText(LocalizedStrings.getString("tidal_More"));
        trackAdapter = new TrackListAdapter(getActivity(), 3);
        trackAdapter.setAlarmMode(bAlarmMode);
        trackListView.setAdapter(trackAdapter);
        trackSectionTitle.setText(LocalizedStrings.getString("tidal_Tracks").toUpperCase());
        // Each section starts hidden, and showSections reveals only those whose list came back
        // non-empty.
        trackContainer.setVisibility(View.GONE);
        // Albums
        albumContainer = (LinearLayout) cview.findViewById(R.id.content_albums);
        albumHeader = (RelativeLayout) cview.findViewById(R.id.vtitle_albums);
        albumSectionTitle = (TextView) cview.findViewById(R.id.grounp_albums);
        albumMoreView = (TextView) cview.findViewById(R.id.vmore_albums);
        albumGridView = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);
        albumSectionTitle.setText(LocalizedStrings.getString("tidal_Albums"));
        albumMoreView.setText(LocalizedStrings.getString("tidal_More"));
        // The "ALBUMS" key given to this adapter is the same type string used by the load request,
        // by loadCallback and by openAlbum. The EPSANDSINGLES and COMPILATIONS keys below follow
        // the same rule, so each set must change together.
        albumAdapter = new AlbumGridAdapter(getActivity(), "ALBUMS", 4);
        albumGridView.setAdapter(albumAdapter);
        albumSectionTitle.setText(LocalizedStrings.getString("tidal_Albums").toUpperCase());
        albumContainer.setVisibility(View.GONE);
        // EPS_SINGLES
        epsContainer = (LinearLayout) cview.findViewById(R.id.content_eps_singles);
        epsHeader = (RelativeLayout) cview.findViewById(R.id.vtitle_eps_singles);
        epsSectionTitle = (TextView) cview.findViewById(R.id.grounp_eps_singles);
        epsMoreView = (TextView) cview.findViewById(R.id.vmore_eps_singles);
        epsGridView = (ExpendGridView) cview.findViewById(R.id.vgrid_eps_singles);
        epsSectionTitle.setText(LocalizedStrings.getString("tidal_EPS___SINGLES"));
        epsMoreView.setText(LocalizedStrings.getString("tidal_More"));
        epsAdapter = new AlbumGridAdapter(getActivity(), "EPSANDSINGLES", 4);
        epsGridView.setAdapter(epsAdapter);
        epsSectionTitle.setText(LocalizedStrings.getString("tidal_EPS___SINGLES").toUpperCase());
        epsContainer.setVisibility(View.GONE);
        // APPEARS ON
        appearsContainer = (LinearLayout) cview.findViewById(R.id.content_appears_on);
        appearsHeader = (RelativeLayout) cview.findViewById(R.id.vtitle_appears_on);
        appearsSectionTitle = (TextView) cview.findViewById(R.id.grounp_appears_on);
        appearsMoreView = (TextView) cview.findViewById(R.id.vmore_appears_on);
        appearsGridView = (ExpendGridView) cview.findViewById(R.id.vgrid_appears_on);
        appearsSectionTitle.setText(LocalizedStrings.getString("tidal_APPEARS_ON"));
        appearsMoreView.setText(LocalizedStrings.getString("tidal_More"));
        compilationAdapter = new AlbumGridAdapter(getActivity(), "COMPILATIONS", 4);
        appearsGridView.setAdapter(compilationAdapter);
        appearsSectionTitle.setText(LocalizedStrings.getString("tidal_APPEARS_ON").toUpperCase());
        appearsContainer.setVisibility(View.GONE);
        // header
        headerView = cview.findViewById(R.id.content_header);
        // The header is two fifths of the screen width tall. A 1080-pixel-wide screen gives a 1080
        // by 432 header, and integer division drops any remainder.
        headerView.setLayoutParams(new LinearLayout.LayoutParams(WAApplication.instance.screenWidth, WAApplication.instance.screenWidth * 2 / 5));
        headerImage = (ImageView) cview.findViewById(R.id.vcontent_header_img);
        heartButton = (Button) cview.findViewById(R.id.vheart);
        presetButton = (Button) cview.findViewById(R.id.vpreset);
        playButton = (Button) cview.findViewById(R.id.vplay);
        // The heart is hidden in alarm mode, and below also when AppConfig.hideFavorite is set.
        // The preset button is hidden in alarm mode or when AppConfig.hidePreset is set. Listeners
        // are bound in either case.
        heartButton.setVisibility(bAlarmMode ? View.INVISIBLE : View.VISIBLE);
        loadHeaderImage();
        if (bAlarmMode || AppConfig.hidePreset) {
            if (presetButton != null) {
                presetButton.setVisibility(View.INVISIBLE);
            }
        }
        if (AppConfig.hideFavorite) {
            if (heartButton != null) {
                heartButton.setVisibility(View.INVISIBLE);
            }
        }
        // 内容
        contentContainer = (LinearLayout) cview.findViewById(R.id.layout_content);
        // The content area and this empty layout are swapped by showEmptyState. The empty text is
        // localized once, here.
        emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        emptyTextView.setText(LocalizedStrings.getString("tidal_NO_Result"));
    }

    /**
     * Asks TidalApi for the artist image URL by id. On success the URL is stored on the artist and
     * loaded through setHeaderImage on the handler's thread. On failure the default drawable is
     * set again on that thread.
     */
    private void loadHeaderImage() {
        // The default image shows at once and stays if the lookup fails or there is no artist.
        headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
        if (artist == null) return;
        TidalApi.getArtistImage("" + artist.id, new TidalApi.ActionCallback() {
            @Override
            public void onSuccess(final String imgUrl) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            artist.imageUrl = imgUrl;
                            setHeaderImage(imgUrl);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads the URL as a bitmap through GlideMgtUtil. It starts from that helper's default config,
     * keeps memory caching on, uses the SOURCE disk cache strategy, and gives global_images as the
     * placeholder and error image. If the listener reports an error, the header falls back to the
     * same default drawable that was shown before the URL arrived.
     */
    private void setHeaderImage(String imgUrl) {
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).
                setSkipMemoryCache(false).
                setAsBitmap(true).
                setPlaceHolderResId(R.drawable.global_images).
                setErrorResId(R.drawable.global_images).
                setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).
                build();
        GlideMgtUtil.loadBitmap(getContext(), imgUrl, config, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bmp) {
                CoverImage.setBitmap(headerImage, bmp);
            }

            @Override
            public void onError() {
                CoverPlaceholder.showDefault(headerImage, getActivity(), R.drawable.sourcemanage_tidalhome_017);
            }
        });
    }

    // bind listeners to slots
    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        trackMoreView.setOnClickListener(clickListener);
        albumMoreView.setOnClickListener(clickListener);
        epsMoreView.setOnClickListener(clickListener);
        appearsMoreView.setOnClickListener(clickListener);
        trackAdapter.setOnItemClickListener(new TrackListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                onTrackClicked(index);
            }
        });
        trackAdapter.setOnMoreClickListener(trackOptionCallback);
        albumAdapter.setOnItemClickListener(new AlbumGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                openAlbum(index);
            }
        });
        epsAdapter.setOnItemClickListener(new AlbumGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                openEps(index);
            }
        });
        compilationAdapter.setOnItemClickListener(new AlbumGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                openCompilation(index);
            }
        });
        heartButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
    }

    /**
     * Plays the artist's tracks from the tapped row. The exception is a tapped row that is already
     * the device's current song outside alarm mode: then it only reveals the play view, without
     * restarting playback. Example: with ten tracks, tapping row 2 while row 2 plays just shows
     * the play view, while tapping row 5 queues all ten converted songs starting at index 5.
     */
    private void onTrackClicked(int index) {
        List<AlbumTrack> data = trackList;
        if (data != null && data.size() > 0) {
            // True only when alarm mode is off and the tapped track matches the device's current
            // title, album and artist.
            boolean isCurrent = bAlarmMode || !isCurrentTrack(trackList.get(index)) ? false : true;

            if (isCurrent) {
                showLoading(false);
            } else {
                int count = data.size();
                List<SongInfo> arrSong = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    SongInfo song = AlbumTrack.toSongInfo(data.get(i));
                    if (song != null) {
                        arrSong.add(song);
                    }
                }
                // This text is the title view, which initView set to the artist name in upper
                // case.
                String albumName = titleView.getText().toString();
                // Queue URL built from the "artists" path, the artist id, 0 and 50. playTracks and
                // presetAlbums build the same URL.
                String baseUrl = TidalUrls.buildQueueUrl(
                        "artists",
                        "" + artist.id,
                        0,
                        50);
                org.teleal.cling.support.c.a.b.f.a_2 radio = new org.teleal.cling.support.c.a.b.f.a_2();
                radio.b = albumName;
                radio.c = "Tidal";
                radio.d = baseUrl;
                radio.j = false;
                // In alarm mode nothing plays. radio.b becomes the tapped track's title, " - " and
                // the page title, for example "Intro - ARTIST", and the choice goes to
                // selectAlarmSource. Otherwise the queue starts at index and a loading dialog
                // shows for up to three seconds.
                if (bAlarmMode) {
                    radio.b = data.get(index).title + " - " + albumName;
                    selectAlarmSource(radio, arrSong, index);
                } else {
                    PlayService.playQueue(radio, arrSong, index, new Object[0]);
                    showLoading(true);
                }
            }
        }
    }

    /**
     * Opens the detail page for the tapped album tile. The item's itemId is first copied into
     * queryId, on the same object held by albumList. A FragTabMyMusicTracksDetail with the
     * "ALBUMS" key is then added to the vfrag container, and this fragment is hidden rather than
     * removed.
     */
    private void openAlbum(int index) {
        FragTabMyMusicTracksDetail tFrag = new FragTabMyMusicTracksDetail();
        AlbumTrack itemTrack = albumList.get(index);
        itemTrack.queryId = itemTrack.itemId;
        tFrag.setData(itemTrack, "ALBUMS", false, true);
        FragNavigator.addFragment(getActivity(), com.galsaza.AllStream.R.id.vfrag, tFrag, true);
        FragNavigator.hideFragment(getActivity(), this);
    }

    /**
     * Works like openAlbum, but reads from epsList and passes the EPSANDSINGLES key.
     */
    private void openEps(int index) {
        FragTabMyMusicTracksDetail tFrag = new FragTabMyMusicTracksDetail();
        AlbumTrack itemTrack = epsList.get(index);
        itemTrack.queryId = itemTrack.itemId;
        tFrag.setData(itemTrack, "EPSANDSINGLES", false, true);
        FragNavigator.addFragment(getActivity(), com.galsaza.AllStream.R.id.vfrag, tFrag, true);
        FragNavigator.hideFragment(getActivity(), this);
    }

    /**
     * Works like openAlbum, but reads from compilationList and passes the COMPILATIONS key.
     */
    private void openCompilation(int index) {
        FragTabMyMusicTracksDetail tFrag = new FragTabMyMusicTracksDetail();
        AlbumTrack itemTrack = compilationList.get(index);
        itemTrack.queryId = itemTrack.itemId;
        tFrag.setData(itemTrack, "COMPILATIONS", false, true);
        FragNavigator.addFragment(getActivity(), com.galsaza.AllStream.R.id.vfrag, tFrag, true);
        FragNavigator.hideFragment(getActivity(), this);
    }

    // init datas and UI
    @Override
    public void initUtils() {
        super.initUtils();
        applyThemeColors();
    }

    /**
     * Sends the request that removes the artist from the user's favorites, using the account read
     * in initView. The progress dialog gets a 15-second dismiss timer as a fallback, and
     * removeFavoriteCallback closes it as soon as the request settles.
     */
    private void removeFromFavorites() {
        WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("tidal_Deleting____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showProgress(getActivity(), false, null);
            }
        }, 15000);
        showEmptyView(false);
        TidalApi.removeFavorite(account.userId, "artists", "" + artist.id, account.sessionId, removeFavoriteCallback);
    }

    /**
     * Mirrors removeFromFavorites for adding. The call passes the "artistId" string ahead of the
     * id, and the 15-second timer plays the same fallback role.
     */
    private void addToFavorites() {
        WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("tidal_Please_wait"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showProgress(getActivity(), false, null);
            }
        }, 15000);
        showEmptyView(false);
        TidalApi.addFavorite(account.userId, "artists", "artistId", "" + artist.id, account.sessionId, addFavoriteCallback);
    }

    /**
     * Drives the header play button and does nothing when there is no current device. In alarm
     * mode it hands the list from index 0 to the alarm picker. Otherwise, if the device's song is
     * one of this artist's tracks, the state cycles: STOPPED to PLAYING, PLAYING to
     * PAUSED_PLAYBACK, PAUSED_PLAYBACK to PLAYING. The local status and the button change at once,
     * without waiting for the device, and any other status is written back unchanged. If none of
     * the tracks is playing, playback starts from the first track.
     */
    private void togglePlayback() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            if (bAlarmMode) {
                playTracks(0);
            } else {
                PlayerStatus status = deviceItem.playerStatus;
                if (isCurrentListPlaying()) {
                    String mode = status.getPlayStatus();
                    if (mode.equals("STOPPED")) {
                        WAApplication.instance.getPlayController().play();
                        mode = "PLAYING";
                    } else if (mode.equals("PLAYING")) {
                        WAApplication.instance.getPlayController().pause();
                        mode = "PAUSED_PLAYBACK";
                    } else if (mode.equals("PAUSED_PLAYBACK")) {
                        WAApplication.instance.getPlayController().play();
                        mode = "PLAYING";
                    }
                    status.setPlayStatus(mode);
                    updatePlayButton(mode);
                } else {
                    playTracks(0);
                }
            }
        }
    }

    /**
     * Reports whether the device's current song matches any loaded track on title, album and
     * artist together. No current device, or a null or empty track list, gives false. Assigning
     * the AlbumTrack to a SongInfo variable compiles only because AlbumTrack is a SongInfo.
     */
    private boolean isCurrentListPlaying() {
        boolean isOk = false;
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            PlayerStatus status = deviceItem.playerStatus;
            List<AlbumTrack> tracks = trackList;
            if (tracks != null && tracks.size() > 0) {
                for (int i = 0; i < tracks.size(); i++) {
                    SongInfo song = tracks.get(i);
                    if (status.songInfo.title.equals(song.title) && status.songInfo.album.equals(song.album)
                            && status.songInfo.artist.equals(song.artist)) {
                        isOk = true;
                        break;
                    }
                }
            }
        }

        return isOk;
    }

    /**
     * Sets the play button drawable on the handler's thread. PLAYING shows
     * select_icon_mymusic_play, while STOPPED and PAUSED_PLAYBACK show select_icon_mymusic_pause.
     * Any other string leaves the button as it is, and alarm mode never changes it.
     */
    private void updatePlayButton(final String status) {
        if (!bAlarmMode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (status.equals("STOPPED")) {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                    } else if (status.equals("PLAYING")) {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                    } else if (status.equals("PAUSED_PLAYBACK")) {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                    }
                }
            });
        }
    }

    /**
     * Builds the queue the same way as onTrackClicked, but always starts playback without checking
     * the current song, and shows its indicator through withWaiting3sShowing. Both callers pass 0,
     * so playback begins at the first converted song.
     */
    private void playTracks(int index) {
        List<AlbumTrack> data = trackList;
        if (data != null && data.size() > 0) {
            int count = data.size();
            List<SongInfo> arrSong = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                SongInfo song = AlbumTrack.toSongInfo(data.get(i));
                if (song != null) {
                    arrSong.add(song);
                }
            }
            String albumName = titleView.getText().toString();
            String baseUrl = TidalUrls.buildQueueUrl(
                    "artists",
                    "" + artist.id,
                    0,
                    50);
            org.teleal.cling.support.c.a.b.f.a_2 radio = new org.teleal.cling.support.c.a.b.f.a_2();
            radio.b = albumName;
            radio.c = "Tidal";
            radio.d = baseUrl;
            radio.j = false;
            if (bAlarmMode) {
                radio.b = data.get(index).title + " - " + albumName;
                selectAlarmSource(radio, arrSong, index);
            } else {
                PlayService.playQueue(radio, arrSong, index, new Object[0]);
                withWaiting3sShowing();
            }
        }
    }

    /**
     * Hands the artist's tracks to the preset helper. Songs are converted as elsewhere and the
     * artist queue URL is reused. The cover comes from the first converted song, and the queue
     * name is the artist name with PresetAlbumsParams.uniqueSuffix appended. Nothing happens while
     * no tracks are loaded.
     */
    private void presetAlbums() {
        if (trackList != null && trackList.size() > 0) {
            List<SongInfo> arrSong = new ArrayList<>();
            int count = trackList.size();
            for (int i = 0; i < count; i++) {
                SongInfo song = AlbumTrack.toSongInfo(trackList.get(i));
                if (song != null) {
                    arrSong.add(song);
                }
            }
            String baseUrl = TidalUrls.buildQueueUrl(
                    "artists",
                    "" + artist.id,
                    0,
                    50);
            String albumName = artist.name;
            PresetAlbumsParams params = new PresetAlbumsParams();
            params.activity = getActivity();
            params.anchorView = contentContainer;
            params.presetId = 0;
            params.queueUrl = baseUrl;
            params.albumName = albumName;
            params.position = 0;
            params.count = 0;
            params.coverUrl = arrSong.get(0).albumArtUri;
            params.songs = arrSong;
            params.queueName = albumName + PresetAlbumsParams.uniqueSuffix();
            params.source = "Tidal";
            params.isRadio = false;
            // The account is looked up again by selectedUUID here, not taken from the account
            // field.
            params.accountName = DeviceManager.getInstance().getAccount(selectedUUID).userName;

            new PubPresetFuc().doPresetAlbums(params);
        }
    }

    /**
     * Reloads the four sections and the favorite state each time the fragment resumes. Without an
     * artist it switches straight to the empty layout and sends no request.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (artist != null) {
            loadArtistTracks();
            loadFavoriteState();
        } else {
            showEmptyState(true);
        }
    }

    /**
     * Sends the four section requests at once, and loadCallback answers all of them. It tells them
     * apart by the type string sent here: "Tracks", "ALBUMS", "EPSANDSINGLES" or "COMPILATIONS".
     * Tracks ask for 320x320 images and the grids for 160x160. The progress dialog is closed by
     * showSections once all four are counted, or by the 15-second timer.
     */
    private void loadArtistTracks() {
        if (artist != null) {
            WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("tidal_Loading____"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showProgress(getActivity(), false, null);
                }
            }, 15000);
            showEmptyView(false);
            TidalApi.getArtistTracks("artists",
                    "" + artist.id,
                    "320x320",
                    "Tracks",
                    0,
                    50,
                    loadCallback);

            TidalApi.getArtistAlbums("artists",
                    "" + artist.id,
                    "160x160",
                    "ALBUMS",
                    0,
                    50,
                    loadCallback);
            TidalApi.getArtistAlbums("artists",
                    "" + artist.id,
                    "160x160",
                    "EPSANDSINGLES",
                    0,
                    50,
                    loadCallback);
            TidalApi.getArtistAlbums("artists",
                    "" + artist.id,
                    "160x160",
                    "COMPILATIONS",
                    0,
                    50,
                    loadCallback);
        }
    }

    /**
     * Applies the four lists to the page once all loads are counted. A non-empty list reveals its
     * section and replaces that adapter's data, and an empty one hides its section. When all four
     * are empty, only the progress dialog closes and the sections keep whatever visibility they
     * had. refreshPlayState runs after trackList reaches the adapter, because it reads that list.
     */
    private void showSections() {
        boolean isEpsEmpty = epsList == null || epsList.size() == 0;
        boolean isAppearsEmpty = compilationList == null || compilationList.size() == 0;
        boolean isAlbumEmpty = albumList == null || albumList.size() == 0;
        boolean isTrackEmpty = trackList == null || trackList.size() == 0;
        if (isEpsEmpty && isAppearsEmpty && isAlbumEmpty && isTrackEmpty) {
            WAApplication.instance.showProgress(getActivity(), false, null);
        } else {
            // Tracks
            if (isTrackEmpty) {
                trackContainer.setVisibility(View.GONE);
            } else {
                trackContainer.setVisibility(View.VISIBLE);
                trackAdapter.setData(trackList);
                trackAdapter.notifyDataSetChanged();

                refreshPlayState();
            }
            // Albums
            if (isAlbumEmpty) {
                albumContainer.setVisibility(View.GONE);
            } else {
                albumContainer.setVisibility(View.VISIBLE);
                albumAdapter.setData(albumList);
                albumAdapter.notifyDataSetChanged();
            }
            // EPs and singles
            if (isEpsEmpty) {
                epsContainer.setVisibility(View.GONE);
            } else {
                epsContainer.setVisibility(View.VISIBLE);
                epsAdapter.setData(epsList);
                epsAdapter.notifyDataSetChanged();
            }
            // Appears On
            if (isAppearsEmpty) {
                appearsContainer.setVisibility(View.GONE);
            } else {
                appearsContainer.setVisibility(View.VISIBLE);
                compilationAdapter.setData(compilationList);
                compilationAdapter.notifyDataSetChanged();
            }

            WAApplication.instance.showProgress(getActivity(), false, null);
        }
    }

    /**
     * Shared by all four loads. Each result, success or failure, first adds one to requestDone, so
     * a failed request still counts toward the total. A success stores its list under the matching
     * type and ignores any other type. The call that brings the count up to requestTotal runs
     * showSections. Fields and views are updated directly here, without posting to the handler.
     */
    TidalApi.ListCallback loadCallback = new TidalApi.ListCallback() {
        @Override
        public void onSuccess(String type, int total, List<AlbumTrack> data) {
            requestDone++;
            if (handler == null) {
                WAApplication.instance.showProgress(getActivity(), false, null);
            } else {
                if (type.equals("Tracks")) {
                    trackList = data;
                } else if (type.equals("ALBUMS")) {
                    albumList = data;
                } else if (type.equals("EPSANDSINGLES")) {
                    epsList = data;
                } else if (type.equals("COMPILATIONS")) {
                    compilationList = data;
                }

                if (requestDone >= requestTotal) {
                    showSections();
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
            requestDone++;
            if (handler == null) {
                WAApplication.instance.showProgress(getActivity(), false, null);
            } else {
                if (requestDone >= requestTotal) {
                    showSections();
                }
            }
        }
    };

    /**
     * On success, on the handler's thread, it first posts a MyMusicChange event if the activity is
     * still attached; the event stays null unless category is "artists". It then flips isFavorite,
     * resets the heart drawable, closes the dialog and shows a toast. Flipping rather than
     * assigning gives false because removal starts only while isFavorite is true.
     */
    private TidalApi.ActionCallback removeFavoriteCallback = new TidalApi.ActionCallback() {
        @Override
        public void onSuccess(final String result) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            MyMusicChange event = null;
                            if (category.equals("artists")) {
                                event = new MyMusicChange(MyMusicType.Type_My_Music_Artist);
                            }
                            MyMusicNotifier.getInstance().post(event);
                        }

                        isFavorite = !isFavorite;
                        heartButton.setBackgroundResource(R.drawable.select_icon_heart);
                        WAApplication.instance.showProgress(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("tidal_Delete_success"));
                    }
                });
            }
        }

        // A failure leaves isFavorite and the heart as they were, and only closes the dialog and
        // shows a failure toast.
        @Override
        public void onFailure(Throwable error) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showProgress(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("tidal_Delete_fail"));
                    }
                });
            }
        }
    };

    /**
     * Mirrors removeFavoriteCallback. The same event is posted, isFavorite flips from false to
     * true, and the heart shows the selected drawable.
     */
    private TidalApi.ActionCallback addFavoriteCallback = new TidalApi.ActionCallback() {
        @Override
        public void onSuccess(final String result) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            MyMusicChange event = null;
                            if (category.equals("artists")) {
                                event = new MyMusicChange(MyMusicType.Type_My_Music_Artist);
                            }
                            MyMusicNotifier.getInstance().post(event);
                        }

                        isFavorite = !isFavorite;
                        WAApplication.instance.showProgress(getActivity(), false, null);
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                        WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("tidal_Added_successfully"));
                    }
                });
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showProgress(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("tidal_Added_failed"));
                    }
                });
            }
        }
    };
    // Favorite check
    private boolean isFavorite = false;
    /**
     * Read in initView for selectedUUID. Its userId and sessionId go with the favorite add, remove
     * and lookup requests.
     */
    private ArtistAccount account = null;
    /**
     * Last favorites list received, stored as a side effect of isInFavorites.
     */
    private List<AlbumTrack> artistCheckList = null;
    /**
     * Answers the favorites lookup. On success, the membership check and the icon redraw run on
     * the handler's thread. On failure, isFavorite keeps its earlier value and only the icon is
     * redrawn from it.
     */
    TidalApi.ListCallback favoriteCheckCallback = new TidalApi.ListCallback() {
        @Override
        public void onSuccess(String type, int total, final List<AlbumTrack> data) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isFavorite = isInFavorites(data);
                        updateHeartIcon();
                    }
                });
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // No Data
            updateHeartIcon();
        }
    };

    /**
     * Posts the favorites request through the handler instead of sending it directly. The request
     * goes out only when category is "artists", with arguments 0 and 100 and the 320x214 image
     * size. For any other category the heart keeps its layout default.
     */
    private void loadFavoriteState() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (category.equals("artists")) {
                        TidalApi.getUserFavorites(account.userId, "artists",
                                account.sessionId, "320x214", 0, 100, favoriteCheckCallback);
                    }
                }
            });
        }
    }

    /**
     * Returns true when some favorite's artistId equals the current artist's id. The local
     * isFavorite hides the field of the same name, so this method only returns the answer and the
     * caller assigns the field. A null list returns false, and with a category other than
     * "artists" nothing can match.
     */
    private boolean isInFavorites(List<AlbumTrack> list) {
        boolean isFavorite = false;
        artistCheckList = list;
        if (artistCheckList != null) {
            int count = artistCheckList.size();
            for (int i = 0; i < count; i++) {
                AlbumTrack item = artistCheckList.get(i);
                if (category.equals("artists")) {
                    if (artist.id == item.artistId) {
                        isFavorite = true;
                        break;
                    }
                }
            }
        }

        return isFavorite;
    }

    /**
     * Redraws the heart from isFavorite, using the selected or the default drawable. It posts to
     * the handler itself, so favoriteCheckCallback's failure path calls it without posting first.
     */
    private void updateHeartIcon() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFavorite) {
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                    } else {
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_default);
                    }
                }
            });
        }
    }

    /**
     * Compares one track with the device's current song on title, album and artist. With no
     * current device the result is false.
     */
    private boolean isCurrentTrack(AlbumTrack track) {
        boolean isOk = false;
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            PlayerStatus status = deviceItem.playerStatus;
            if (status.songInfo.title.equals(track.title) && status.songInfo.album.equals(track.album)
                    && status.songInfo.artist.equals(track.artist)) {
                isOk = true;
            }
        }

        return isOk;
    }

    /**
     * Always makes the host's play view visible, and the cast requires the host to be a
     * MusicContentPagersActivity. With show true it also opens a loading dialog that a
     * three-second timer closes.
     */
    private void showLoading(boolean show) {
        ((MusicContentPagersActivity) getActivity()).setPlayViewVisible(true);
        if (show) {
            WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("tidal_Loading____"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showProgress(getActivity(), false, null);
                }
            }, 3000);
        }
    }

    /**
     * Shows exactly one of the two: the content area or the empty layout.
     */
    private void showEmptyState(boolean isShow) {
        if (isShow) {
            contentContainer.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            contentContainer.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Syncs the play button with the device. With no tracks or no current device nothing changes.
     * If the playing song is one of the tracks, the button follows the device's status; otherwise
     * it takes the STOPPED drawable.
     */
    public void refreshPlayState() {
        List<AlbumTrack> data = trackList;
        if (data == null || data.size() <= 0) {
            return;
        }
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            PlayerStatus status = deviceItem.playerStatus;
            if (isCurrentListPlaying()) {
                updatePlayButton(status.getPlayStatus());
            } else {
                updatePlayButton("STOPPED");
            }
        }
    }

    /**
     * One listener serves all header and section buttons, matched by reference. Each "more" link
     * opens a full grid or list page for the artist, passing a one-element artist list, the title
     * text and the same type key as its section's load. The heart removes or adds depending on the
     * current isFavorite.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain tFrag = new FragTiDalSearchMain();
                FragNavigator.addFragment(getActivity(), com.galsaza.AllStream.R.id.vfrag, tFrag, true);
                FragNavigator.hideFragment(getActivity(), FragTidalArtistDetail.this);
            } else if (v == epsMoreView) {
                FragTabMyMusicGridViewTracks tFrag = new FragTabMyMusicGridViewTracks();
                tFrag.setArtists(Arrays.asList(artist), titleView.getText().toString(), "EPSANDSINGLES");
                FragNavigator.addFragment(getActivity(), com.galsaza.AllStream.R.id.vfrag, tFrag, true);
                FragNavigator.hideFragment(getActivity(), FragTidalArtistDetail.this);
            } else if (v == appearsMoreView) {
                FragTabMyMusicGridViewTracks tFrag = new FragTabMyMusicGridViewTracks();
                tFrag.setArtists(Arrays.asList(artist), titleView.getText().toString(), "COMPILATIONS");
                FragNavigator.addFragment(getActivity(), com.galsaza.AllStream.R.id.vfrag, tFrag, true);
                FragNavigator.hideFragment(getActivity(), FragTidalArtistDetail.this);
            } else if (v == albumMoreView) {
                FragTabMyMusicGridViewTracks tFrag = new FragTabMyMusicGridViewTracks();
                tFrag.setArtists(Arrays.asList(artist), titleView.getText().toString(), "ALBUMS");
                FragNavigator.addFragment(getActivity(), com.galsaza.AllStream.R.id.vfrag, tFrag, true);
                FragNavigator.hideFragment(getActivity(), FragTidalArtistDetail.this);
            } else if (v == trackMoreView) {
                FragTabMyMusicListViewTracks tFrag = new FragTabMyMusicListViewTracks();
                tFrag.setArtists(Arrays.asList(artist), titleView.getText().toString(), "Tracks");
                FragNavigator.addFragment(getActivity(), com.galsaza.AllStream.R.id.vfrag, tFrag, true);
                FragNavigator.hideFragment(getActivity(), FragTidalArtistDetail.this);
            } else if (v == heartButton) {
                if (isFavorite) {
                    removeFromFavorites();
                } else {
                    addToFavorites();
                }
            } else if (v == playButton) {
                togglePlayback();
            } else if (v == presetButton) {
                presetAlbums();
            }
        }
    };

    /**
     * Keeps the base class handling first. On a fragment hide event, it redraws the track rows and
     * the play button on the handler's thread, so both follow the latest device state.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof FragmentEvent) {
            FragmentEvent event = (FragmentEvent) data;
            FragmentEventType eventType = event.getType();
            if (eventType == FragmentEventType.TYPE_FRAGMENT_HIDE) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (trackAdapter != null) {
                                trackAdapter.notifyDataSetChanged();
                            }
                            refreshPlayState();
                        }
                    });
                }
            }
        }
    }

    /**
     * Tints the section icons with ThemeColors.iconTintColor, and the "more" arrows and all texts
     * with ThemeColors.textColor. The track title uses its own icon resource, and each of the
     * other three titles loads its icon fresh. One tinted "more" drawable instance is shared by
     * all four links, and its bounds are set again before each use. A null tinted drawable leaves
     * that view without an icon, but its text color is still set.
     */
    private void applyThemeColors() {
        int textColor = ThemeColors.textColor;
        int tintColor = ThemeColors.iconTintColor;

        Drawable icon = null;
        Drawable more = null;

        icon = resources.getDrawable(R.drawable.sourcemanage_tidalhome_010);
        icon = LocalizedStrings.tintDrawable(WAApplication.instance, icon, tintColor);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            trackSectionTitle.setCompoundDrawables(icon, null, null, null);
        }
        trackSectionTitle.setTextColor(textColor);

        more = resources.getDrawable(R.drawable.select_icon_menu_local_more);
        more = LocalizedStrings.tintDrawable(WAApplication.instance, more, ThemeColors.textColor);
        if (more != null) {
            more.setBounds(0, 0, more.getMinimumWidth(), more.getMinimumHeight());
            trackMoreView.setCompoundDrawables(null, null, more, null);
        }
        trackMoreView.setTextColor(textColor);

        icon = resources.getDrawable(R.drawable.sourcemanage_tidalhome_009);
        icon = LocalizedStrings.tintDrawable(WAApplication.instance, icon, tintColor);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            albumSectionTitle.setCompoundDrawables(icon, null, null, null);
        }
        albumSectionTitle.setTextColor(textColor);
        if (more != null) {
            more.setBounds(0, 0, more.getMinimumWidth(), more.getMinimumHeight());
            albumMoreView.setCompoundDrawables(null, null, more, null);
        }
        albumMoreView.setTextColor(textColor);

        icon = resources.getDrawable(R.drawable.sourcemanage_tidalhome_009);
        icon = LocalizedStrings.tintDrawable(WAApplication.instance, icon, tintColor);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            epsSectionTitle.setCompoundDrawables(icon, null, null, null);
        }
        epsSectionTitle.setTextColor(textColor);
        if (more != null) {
            more.setBounds(0, 0, more.getMinimumWidth(), more.getMinimumHeight());
            epsMoreView.setCompoundDrawables(null, null, more, null);
        }
        epsMoreView.setTextColor(textColor);

        icon = resources.getDrawable(R.drawable.sourcemanage_tidalhome_009);
        icon = LocalizedStrings.tintDrawable(WAApplication.instance, icon, tintColor);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            appearsSectionTitle.setCompoundDrawables(icon, null, null, null);
        }
        appearsSectionTitle.setTextColor(textColor);
        if (more != null) {
            more.setBounds(0, 0, more.getMinimumWidth(), more.getMinimumHeight());
            appearsMoreView.setCompoundDrawables(null, null, more, null);
        }
        appearsMoreView.setTextColor(textColor);
    }
}
