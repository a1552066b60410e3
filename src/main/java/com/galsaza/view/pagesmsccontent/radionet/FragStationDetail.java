/*
 * Shows a detail page for one radio station: header art, title, location, genre and bitrate, with
 * previews of similar stations, other stations and podcasts in the same family, other albums, and
 * a track list. setItem supplies the station before the view is built. onCreateView finds and
 * wires the views; onActivityCreated loads the images, tracks, albums and favorite state; onResume
 * fetches the similar and family lists through RadioNetManager. Results come back through callback
 * fields that fill adapters and show sections, and completedCount compared with expectedCount
 * decides when refreshLists runs. The play, preset and favorite buttons act on the current
 * station, and ModelNotifier events resync the play button and list rows.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.LocalizedStrings;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AllStream.R;
import com.galsaza.adapter.tidal.AlbumGridAdapter;
import com.galsaza.adapter.tidal.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.deviceapi.tidal.PlaylistApi;
import com.galsaza.deviceapi.tidal.TidalApi;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayerStatus;
import com.galsaza.model.PresetAlbumsParams;
import com.galsaza.model.SongInfo;
import com.galsaza.model.event.FragmentEvent;
import com.galsaza.model.event.FragmentEventType;
import com.galsaza.model.notify.ModelNotifier;
import com.galsaza.model.notify.UpdateEvent;
import com.galsaza.model.notify.UpdateType;
import com.galsaza.model.tidal.AlbumTrack;
import com.galsaza.service.PlayService;
import com.galsaza.service.callback.PlaybackCallback;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import com.galsaza.view.pagesmsccontent.radionet.adapter.RadioNetAdapter;
import com.galsaza.view.pagesmsccontent.radionet.adapter.RadioNetPlayer;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioNetFamilyType;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioNetItemType;
import com.galsaza.view.pagesmsccontent.tidal.FragTiDalMain;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabOtherAlbumsMoreInfo;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.c.a.m;

/**
 * Registers itself with ModelNotifier from onCreate to onDestroy; update defers to the base class
 * first, then handles hide and play-status events.
 */
public class FragStationDetail extends FragTabRadioNetBase implements Observer {
    // 需要外部传入
    private RadioItem currentItem = null;
    /**
     * Set by setItem. initView compares it to "albums" ignoring case to decide whether track rows
     * show the album. Favorite code compares it exactly. loadTracks and setPlayContext pass it on
     * as the context type.
     */
    private String type = "";/* 对应currentItem类型 */
    Activity activity;
    private Resources resources = null;
    /**
     * Set from the favorites fetched in loadFavoriteState and flipped by each successful add or
     * remove callback; the heart click uses it to choose between adding and removing.
     */
    private boolean isFavorite = false;
    /**
     * Replaced by whatever list isInFavorites receives, so it always holds the last favorites
     * fetch, or null if that fetch returned null.
     */
    private List<RadioItem> favoriteList = new ArrayList<RadioItem>();

    private View headerView = null; /* 显示图片部分 */
    private ImageView headerImage = null; /* 显示图片 */
    private ImageView littleHeaderImage = null; /*小的图片 */
    private Button heartButton = null; /* 收藏 */
    private Button presetButton = null; /* preset */
    private Button playButton = null; /* 播放 */

    private TextView stationTitle;
    private TextView stationContent;
    private TextView subtitleText;// text1
    private TextView genreText;// text2
    private TextView bitrateText;// text3

    // Similar stations
    private TextView seeAllText1;
    private TextView emptyText1;
    private ExpendListView listStation1;
    private RadioNetAdapter adapter1;
    /**
     * Holds at most the first three similar stations. The row click handler indexes into this
     * list, so its positions match the rows adapter1 shows.
     */
    private List<RadioItem> similarPreview;

    // Stations in family
    private TextView seeAllText2;
    private TextView emptyText2;
    private ExpendListView listStation2;
    private RadioNetAdapter adapter2;
    /**
     * Holds at most the first three family stations; listStation2 clicks index into it.
     */
    private List<RadioItem> stationPreview;

    // Podcasts in family
    private TextView seeAllText3;
    private TextView emptyText3;
    private ExpendListView listStation3;
    private RadioNetAdapter adapter3;
    /**
     * Holds at most the first three family podcasts; listStation3 clicks open a podcast page from
     * this list.
     */
    private List<RadioItem> podcastPreview;

    // Other albums
    private ExpendGridView albumsGrid = null; /* 图片列表 */
    private AlbumGridAdapter albumsAdapter = null;
    private TextView moreAlbums = null;
    private TextView groupAlbums = null;
    private LinearLayout albumsLayout = null;
    /**
     * Replaced by albumsCallback with the artist's albums, minus the one whose id matches the
     * current item. The grid, openAlbum and the more-albums page all read it.
     */
    private List<AlbumTrack> albumTracks = new ArrayList<AlbumTrack>();
    // Track list
    // tracks一定使用ExpendListView模式
    private ExpendListView tracksList = null; /* 显示songs */
    private TextView groupTracks1 = null;
    private TextView groupTracks2 = null;
    private TextView groupTracks3 = null;

    /**
     * Replaced by tracksCallback; refreshLists hands it to the track adapter and hides the list
     * when it is null or empty.
     */
    private List<AlbumTrack> tracksResult = new ArrayList<AlbumTrack>();

    // Stations Adapter Listeners
    RadioNetAdapter.ItemCallback adapterCallback = new RadioNetAdapter.ItemCallback() {

        // Used by all three station adapters. It plays the tapped row's list from that position
        // through the shared RadioNetPlayer, then redraws every adapter so each list reflects the
        // new playing item.
        @Override
        public void onPlay(int position, final List<RadioItem> items) {
            RadioNetPlayer.getInstance(activity).play(items, position, new PlaybackCallback() {
                @Override
                public void onSuccess(Map result) {

                    // The playback result arrives through a callback, and adapters must be
                    // notified on the main thread, so the redraw is moved there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter1.notifyDataSetChanged();
                            adapter2.notifyDataSetChanged();
                            adapter3.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
    };

    /**
     * Must run before the fragment's view is created, because initView, onActivityCreated and
     * onResume all read currentItem's fields without a null check. Calling it again restarts the
     * completion count for a new item.
     */
    public void setItem(RadioItem item, String itemType) {
        currentItem = item;
        type = itemType;
        expectedCount = 2;// 对应多少个callback
        completedCount = 0;
    }

    /**
     * offset is static, so every instance of this page shares it; the two counters belong to this
     * page and setItem resets them. offset is passed as the start offset to loadTracks and
     * setPlayContext and is not reassigned here.
     */
    private static int offset = 0;
    /**
     * Threshold for completedCount. Four callbacks advance the shared count: tracks, albums,
     * similar stations and family podcasts. With a threshold of 2, whichever two finish first make
     * the check pass, and every later completion that reaches a check refreshes again.
     */
    private int expectedCount = 0;
    private int completedCount = 0;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleText = null;
    private LinearLayout tabhostLayout = null;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so the
     * Runnables posted through it run on that thread, normally the main one.
     */
    private Handler handler = new Handler();
    private TrackListAdapter adapter = null;// songs列表adapter

    /**
     * Created in onCreate, so it is ready before onResume issues its loads. The callback fields do
     * not depend on it.
     */
    RadioNetManager radioNetManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribing here, before any view exists, means update can be called while the view
        // fields are still null.
        ModelNotifier.getInstance().addObserver(this);
        activity = getActivity();
        radioNetManager = new RadioNetManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ModelNotifier.getInstance().deleteObserver(this);
        // Drops the pending delayed progress-hiding Runnables and UI posts, so none of them
        // touches the activity or views after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // cview is kept across view recreation. If it is still attached to an old parent, it is
        // detached first, because Android throws IllegalStateException when a view that already
        // has a parent is returned to be added again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_station_detail, null);
        } else if (cview.getParent() != null) {
            ViewGroup parent = (ViewGroup) cview.getParent();
            parent.removeView(cview);
        }
        // The order matters: initView finds the views and creates the adapters that bindSlots
        // attaches listeners to, and bindSlots calls syncPlayState, which needs playButton.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Caches the source image on disk and shows the global_images drawable while loading and
        // on error, for the small sharp header image.
        ImageLoadConfig headerConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images).build();

        // header 小图片
        GlideMgtUtil.loadStringRes(activity, littleHeaderImage, currentItem.imageUrl, headerConfig, null);

        // header 大图片（模糊）
        headerImage.setImageResource(R.drawable.global_images);
        // A second config for the same URL with blur enabled at radius 4, used to fill the large
        // header image behind the small one.
        ImageLoadConfig blurConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images).setBlur(true).setRadius(4).build();
        // On error the large header keeps the placeholder set just above. On success the blurred
        // bitmap replaces it.
        GlideMgtUtil.loadBitmap(activity, currentItem.imageUrl, blurConfig, new BitmapLoadingListener() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                headerImage.setImageBitmap(bitmap);
            }

            @Override
            public void onError() {

            }
        });
        // These three requests run in parallel. The tracks and albums callbacks advance the shared
        // completion count; the favorite fetch only updates the heart.
        loadTracks();
        loadAlbums();
        loadFavoriteState();
    }

    private void loadAlbums() {
        // Requests albums for the current item's artist, turning the numeric artistId into a
        // string by concatenation. Results go to albumsCallback.
        TidalApi.getArtistAlbums("artists", "" + currentItem.artistId, "160x160", "ALBUMS", 0, 50,
                albumsCallback);
    }

    @Override
    public void initView() {
        // All of the view fields here are re-found from cview, because onCreateView runs this
        // every time, even when cview is reused.
        resources = WAApplication.instance.getResources();
        headerView = cview.findViewById(R.id.content_header);
        // The header spans the screen width at a 7:5 aspect. For example, a width of 1080 gives
        // 1080*5/7 = 771 pixels after integer division.
        headerView.setLayoutParams(new LinearLayout.LayoutParams(WAApplication.instance.screenWidth, WAApplication.instance.screenWidth * 5 / 7));
        headerImage = (ImageView) cview.findViewById(R.id.vcontent_header_img);
        littleHeaderImage = (ImageView) cview.findViewById(R.id.little_header_img);
        stationTitle = (TextView) cview.findViewById(R.id.station_title);
        stationContent = (TextView) cview.findViewById(R.id.station_content);
        seeAllText1 = (TextView) cview.findViewById(R.id.see_all_1);
        seeAllText2 = (TextView) cview.findViewById(R.id.seeall2);
        seeAllText3 = (TextView) cview.findViewById(R.id.seeall3);
        subtitleText = (TextView) cview.findViewById(R.id.text1);
        genreText = (TextView) cview.findViewById(R.id.text2);
        bitrateText = (TextView) cview.findViewById(R.id.text3);
        emptyText1 = (TextView) cview.findViewById(R.id.empty_1);
        emptyText2 = (TextView) cview.findViewById(R.id.empty_2);
        emptyText3 = (TextView) cview.findViewById(R.id.empty_3);

        stationTitle.setText(currentItem.title);
        stationContent.setText(currentItem.description);
        // The city decides whether the line is shown at all. With a city of "Berlin" and a country
        // of "Germany" the line reads "Berlin, Germany". With an empty city it is blank even when
        // the country is set.
        if (TextUtils.isEmpty(currentItem.city)) {
            subtitleText.setText("");
        } else {
            subtitleText.setText(currentItem.city + ", " + currentItem.country);
        }
        genreText.setText(currentItem.getGenres());
        // Appends the unit with no space, so a bitrate of "128" shows "128kbps". An empty or null
        // bitrate leaves the text blank.
        if (TextUtils.isEmpty(currentItem.bitrate)) {
            bitrateText.setText("");
        } else {
            bitrateText.setText(currentItem.bitrate + "kbps");
        }
        listStation1 = (ExpendListView) cview.findViewById(R.id.listview_station1);
        listStation2 = (ExpendListView) cview.findViewById(R.id.listview_station2);
        listStation3 = (ExpendListView) cview.findViewById(R.id.listview_station3);
        // Each of the three station lists gets its own adapter but shares adapterCallback, so a
        // play from any list refreshes all three.
        adapter1 = new RadioNetAdapter(activity, 20);
        listStation1.setAdapter(adapter1);
        adapter2 = new RadioNetAdapter(activity, 20);
        listStation2.setAdapter(adapter2);
        adapter3 = new RadioNetAdapter(activity, 20);
        listStation3.setAdapter(adapter3);
        adapter1.setItemCallback(adapterCallback);
        adapter2.setItemCallback(adapterCallback);
        adapter3.setItemCallback(adapterCallback);

        heartButton = (Button) cview.findViewById(R.id.vheart);
        presetButton = (Button) cview.findViewById(R.id.vpreset);
        playButton = (Button) cview.findViewById(R.id.vplay);

        heartButton.setVisibility(View.VISIBLE);
        // This image is only a first placeholder. onActivityCreated runs after onCreateView, and
        // it sets global_images before starting the blurred load.
        headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
        presetButton.setVisibility(View.VISIBLE);

        // AppConfig.hidePreset uses INVISIBLE, so the preset button keeps its space in the header
        // row.
        if (AppConfig.hidePreset) {
            presetButton.setVisibility(View.INVISIBLE);
        }

        backButton = (Button) cview.findViewById(R.id.vback);
        titleText = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        tabhostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        // The tab strip that initPageView may set up is not used on this page.
        tabhostLayout.setVisibility(View.GONE);

        tracksList = (ExpendListView) cview.findViewById(R.id.vtracks);
        groupTracks1 = (TextView) cview.findViewById(R.id.grounp_tracks1);
        groupTracks2 = (TextView) cview.findViewById(R.id.grounp_tracks2);
        groupTracks3 = (TextView) cview.findViewById(R.id.grounp_tracks3);

        albumsLayout = (LinearLayout) cview.findViewById(R.id.content_albums);
        groupAlbums = (TextView) cview.findViewById(R.id.grounp_albums);
        moreAlbums = (TextView) cview.findViewById(R.id.vmore_albums);
        albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);
        albumsAdapter = new AlbumGridAdapter(getActivity(), "ALBUMS", 4);
        albumsGrid.setAdapter(albumsAdapter);

        // 设置group标题的text
        groupAlbums.setText(LocalizedStrings.getString("radionet_Other_Albums").toUpperCase());

        // The albums section stays hidden until refreshLists finds a non-empty albumTracks.
        albumsLayout.setVisibility(View.GONE);

        titleText.setText(currentItem.title.toUpperCase());

        groupTracks1.setText(LocalizedStrings.getString("radionet_Similar_stations"));
        groupTracks2.setText(LocalizedStrings.getString("radionet_Stations_in_Family"));
        groupTracks3.setText(LocalizedStrings.getString("radionet_Podcasts_in_Family"));
        seeAllText1.setText(LocalizedStrings.getString("radionet_See_all__"));
        seeAllText2.setText(LocalizedStrings.getString("radionet_See_all__"));
        seeAllText3.setText(LocalizedStrings.getString("radionet_See_all__"));

        // empty状态的text
        emptyText1.setText(LocalizedStrings.getString("radionet_No_stations_available_"));
        emptyText2.setText(LocalizedStrings.getString("radionet_No_stations_available_"));
        emptyText3.setText(LocalizedStrings.getString("radionet_No_podcasts_available_in_the_family_"));

        setEmptyText(cview, LocalizedStrings.getString("radionet_No_Result"));
        // Starts with the page's "No Result" view hidden; addFavorite, removeFavorite and
        // loadTracks hide it again.
        showEmptyView(false);
        adapter = new TrackListAdapter(getActivity(), -1);
        // The check ignores case, so "albums" and "ALBUMS" both hide the album name in track rows.
        // Any other type shows it.
        if (type.toUpperCase().equals("albums".toUpperCase())) {
            adapter.setShowAlbum(false);
        } else {
            adapter.setShowAlbum(true);
        }
        tracksList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this page re-fetches similar stations and family
        // lists and rebuilds the previews.
        radioNetManager.loadSimilarStations(RadioNetItemType.STATION, currentItem.stationId, similarCallback);

        // Without a family id the family lists cannot be requested, so the station detail is
        // fetched first. currentItem is passed in, and familyId is read from it again once that
        // call succeeds.
        if (TextUtils.isEmpty(currentItem.familyId)) {
            // 先加载电台详情，获取family
            radioNetManager.loadStationDetail(null, currentItem, currentItem.stationId,
                    new RadioNetManager.Callback() {
                        @Override
                        public void onSuccess(String tag, int offset, List<RadioItem> items) {
                            // Uses currentItem.familyId as it stands after the detail load, which
                            // is why these calls sit inside onSuccess and not after
                            // loadStationDetail.
                            radioNetManager.loadFamilyStations(currentItem.familyId,
                                    RadioNetFamilyType.STATION, stationsCallback);
                            radioNetManager.loadFamilyPodcasts(currentItem.familyId,
                                    RadioNetFamilyType.PODCAST, podcastsCallback);
                        }

                        @Override
                        public void onPageLoaded(String tag, int offset, int maxItems,
                                List<RadioItem> items) {

                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // If the detail load fails, neither family request is sent, so both
                            // "See all" links are hidden. The empty texts keep their layout state.
                            seeAllText2.setVisibility(View.INVISIBLE);
                            seeAllText3.setVisibility(View.INVISIBLE);
                        }
                    });
        } else {
            // The family id is already known, so both family lists are requested at once.
            radioNetManager.loadFamilyStations(currentItem.familyId, RadioNetFamilyType.STATION,
                    stationsCallback);
            radioNetManager.loadFamilyPodcasts(currentItem.familyId, RadioNetFamilyType.PODCAST,
                    podcastsCallback);
        }

    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
        heartButton.setOnClickListener(clickListener);
        moreAlbums.setOnClickListener(clickListener);
        seeAllText1.setOnClickListener(clickListener);
        seeAllText2.setOnClickListener(clickListener);
        seeAllText3.setOnClickListener(clickListener);
        // Sets the play button from the device state as soon as the view exists, before any lists
        // load.
        syncPlayState();

        listStation1
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        // The position indexes the three-item preview, which matches the rows
                        // adapter1 shows. The result opens another station detail page.
                        openDetail(position, similarPreview);
                    }
                });
        listStation2
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        openDetail(position, stationPreview);
                    }
                });
        listStation3
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        // Podcast rows open FragPodcastDetail instead of a station page, using the
                        // podcast preview list.
                        openPodcastDetail(position, podcastPreview);
                    }
                });
        albumsGrid
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        // Opens the tapped album through openAlbum, which reads albumTracks at the
                        // same position the grid adapter was given.
                        openAlbum(position);
                    }
                });
        tracksList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        // addToPlaylist looks up its index in a list that holds only the current
                        // station, so every row plays the station.
                        addToPlaylist(0);
                    }
                });
        // The "more" menu on a track row converts the whole track list to SongInfo, skipping
        // tracks that convert to null, and opens the options dialog at the tapped position. An
        // empty or null list opens nothing.
        adapter.setOnMoreClickListener(new TrackListAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int position, List<AlbumTrack> tracks) {
                if (tracks != null && tracks.size() > 0) {
                    int count = tracks.size();
                    List<SongInfo> songs = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        AlbumTrack album = tracks.get(i);
                        SongInfo info = AlbumTrack.toSongInfo(album);
                        if (info != null) {
                            songs.add(info);
                        }
                    }
                    // The option setters run before showDlg, so the dialog is built with delete
                    // off and favorite, inherit, singer and album options on.
                    setAlbumInfos(songs, position);
                    setDelOption(false);
                    setFavoriteOption();
                    setTidalInherit(true);// 源继承
                    setSingerOption(true);
                    setAlbumOption(true);
                    showDlg(tracksList);
                }
            }
        });
    }

    @Override
    public void initUtils() {
        initData();
    }

    private void initData() {
    }

    private void openDetail(int position, List<RadioItem> list) {
        // A new page is pushed for the tapped station with type "playlists". This page is hidden,
        // not removed, so going back shows it again.
        FragStationDetail f = new FragStationDetail();
        f.setItem(list.get(position), "playlists");
        FragNavigator.addFragment(getActivity(), R.id.vfrag, f,
                true);
        FragNavigator.hideFragment(getActivity(), FragStationDetail.this);
    }

    private void openPodcastDetail(int position, List<RadioItem> list) {
        FragPodcastDetail f = new FragPodcastDetail();
        f.setItem(list.get(position), "playlists");
        FragNavigator.addFragment(getActivity(), R.id.vfrag, f,
                true);
        FragNavigator.hideFragment(getActivity(), FragStationDetail.this);
    }

    // 将当前电台设为预置
    private void doPreset(View v) {
        // The preset is built from a one-item list holding only the current station, so songs has
        // one entry unless the conversion returns null.
        List<RadioItem> list = new ArrayList<>();
        list.add(currentItem);

        if (list != null && list.size() > 0) {
            List<SongInfo> songs = new ArrayList<>();
            int count = list.size();
            for (int i = 0; i < count; i++) {
                RadioItem item = list.get(i);
                SongInfo info = RadioItem.toSongInfo(item);
                if (info != null) {
                    songs.add(info);
                }
            }

            String contextId = "";
            if (currentItem instanceof RadioItem) {
                contextId = currentItem.contextId;
            } else {
                if (type.equals("albums")) {
                    contextId = currentItem.id + "";
                } else if (!type.equals("ALBUMS")
                        && !type.equals("EPSANDSINGLES")
                        && !type.equals("COMPILATIONS")) {
                    contextId = currentItem.albumId + "";
                } else {
                    contextId = currentItem.albumId + "";
                }
            }

            // type == albums: currentItem.id
            // 其他type: currentItem.albumId
            SongInfo itemData = RadioItem.toSongInfo(currentItem);
            String metadata = org.teleal.cling.support.c.a.g.d.a(itemData, true);
            PresetAlbumsParams params = new PresetAlbumsParams();
            params.activity = getActivity();
            params.anchorView = v;
            // presetId, position and count are all 0. The queue URL, queue name, album name and
            // cover all come from the current station.
            params.presetId = 0L;
            params.queueUrl = currentItem.playUri;
            params.queueName = currentItem.title;
            params.position = 0;
            params.count = 0;
            params.coverUrl = currentItem.imageUrl;
            params.songs = songs;
            params.albumName = currentItem.title;

            params.source = "RadioNet";// 对应tidal、tunein
            params.sourceType = m.a_2.a(currentItem.playUri);
            params.metadata = metadata;
            params.isRadio = true;

            // PubPresetFuc receives the assembled params together with the clicked view in
            // anchorView.
            new PubPresetFuc().doPresetAlbums(params);
        }
    }

    private Button.OnClickListener clickListener = new Button.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Views are told apart by reference, so each branch matches exactly one of the buttons
            // or texts bound in bindSlots.
            if (v == backButton) {
                FragNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragSearchMain search = new FragSearchMain();
                FragNavigator.addFragment(getActivity(),
                        R.id.vfrag, search, true);
                FragNavigator.hideFragment(getActivity(), FragStationDetail.this);
            } else if (v == playButton) {
                togglePlay();
            } else if (v == presetButton) {
                doPreset(v);
            } else if (v == heartButton) {
                // Chooses between removing and adding from the last known favorite state.
                // isFavorite changes only when the request succeeds.
                if (isFavorite) {
                    removeFavorite();
                } else {
                    addFavorite();
                }
            } else if (v == moreAlbums) {
                // Passes the full albumTracks list and the page type. Unlike the other branches,
                // this one does not hide the current page.
                FragTabOtherAlbumsMoreInfo more = new FragTabOtherAlbumsMoreInfo();
                more.setData(albumTracks, type);
                FragNavigator.addFragment(getActivity(), R.id.vfrag, more,
                        true);
            } else if (v == seeAllText1) {
                // "See all" passes the complete result list, not the three-item preview. For
                // example, seven similar stations show three rows here and all seven on the next
                // page.
                FragEditorsPicksAll more = new FragEditorsPicksAll();
                more.setData(similarResults,
                        LocalizedStrings.getString("radionet_Similar_stations"),
                        RadioNetItemType.STATION);
                FragNavigator.addFragment(getActivity(),
                        R.id.vfrag, more, true);
                FragNavigator.hideFragment(getActivity(), FragStationDetail.this);
            } else if (v == seeAllText2) {
                FragEditorsPicksAll more = new FragEditorsPicksAll();
                more.setData(stationResults,
                        LocalizedStrings.getString("radionet_Stations_in_Family"),
                        RadioNetItemType.STATION);
                FragNavigator.addFragment(getActivity(),
                        R.id.vfrag, more, true);
                FragNavigator.hideFragment(getActivity(), FragStationDetail.this);
            } else if (v == seeAllText3) {
                FragEditorsPicksAll more = new FragEditorsPicksAll();
                more.setData(podcastResults,
                        LocalizedStrings.getString("radionet_Podcasts_in_Family"),
                        RadioNetItemType.PODCAST);
                FragNavigator.addFragment(getActivity(),
                        R.id.vfrag, more, true);
                FragNavigator.hideFragment(getActivity(), FragStationDetail.this);
            }
        }
    };

    /* 移除收藏 */
    private TidalApi.ActionCallback removeFavoriteCallback = new TidalApi.ActionCallback() {
        @Override
        public void onSuccess(String result) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Flips the state instead of setting it false, so the heart and isFavorite
                        // stay paired with the add callback's own flip.
                        isFavorite = !isFavorite;
                        heartButton
                                .setBackgroundResource(R.drawable.select_icon_heart);
                        WAApplication.instance.showProgress(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true,
                                LocalizedStrings.getString("radionet_Delete_Success"));
                        FragTiDalMain.refreshFavorites();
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
                        WAApplication.instance.showToast(getActivity(), true,
                                LocalizedStrings.getString("radionet_Delete_Failed"));
                    }
                });
            }
        }
    };

    /* 加入收藏 */
    private TidalApi.ActionCallback addFavoriteCallback = new TidalApi.ActionCallback() {
        @Override
        public void onSuccess(String result) {

            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showProgress(getActivity(), false, null);
                        // The add path flips isFavorite the same way and switches the heart to the
                        // selected drawable.
                        isFavorite = !isFavorite;
                        heartButton
                                .setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                        WAApplication.instance.showToast(getActivity(), true,
                                LocalizedStrings.getString("radionet_Added_Successfully"));
                        FragTiDalMain.refreshFavorites();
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
                        WAApplication.instance.showToast(getActivity(), true,
                                LocalizedStrings.getString("radionet_Add_Failedy"));
                    }
                });
            }
        }
    };

    private void addFavorite() {
        WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("radionet_Add____"));
        // The progress is hidden after 15 seconds even if no callback arrives. A callback that
        // arrives earlier hides it itself.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showProgress(getActivity(), false, null);
            }
        }, 15000);
        showEmptyView(false);
        String contextId = "";
        if (type.equals("albums")) {
            contextId = currentItem.albumId + "";
        } else {
            contextId = currentItem.contextId;
        }
        // The station is added by stationId, and the result is reported to addFavoriteCallback.
        RadioNetManager.addFavorite(activity, currentItem.stationId, addFavoriteCallback);
    }

    private void removeFavorite() {
        WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("radionet_Deleting____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showProgress(getActivity(), false, null);
            }
        }, 15000);
        showEmptyView(false);
        String contextId = "";
        if (type.equals("albums")) {
            contextId = currentItem.id + "";
            if (currentItem.id == 0L) {
                contextId = currentItem.albumId + "";
            }
        } else {
            contextId = currentItem.contextId;
        }
        RadioNetManager.removeFavorite(activity, currentItem.stationId, removeFavoriteCallback);
    }

    /*
     * 播放当前电台
     */
    private void addToPlaylist(int startPosition) {

        // Builds a queue containing only the current station. Callers pass 0, which is the only
        // valid index into this one-item list.
        List<RadioItem> list = new ArrayList<>();
        list.add(currentItem);

        if (list != null && list.size() > 0) {
            // The play is recorded before the playing check, so it is recorded even when the
            // station is already playing.
            new RadioNetManager().recordPlay(activity, currentItem, null);

            // When the device is already playing this station, the play view is shown without
            // restarting the queue or showing progress.
            if (isCurrentPlaying(list.get(startPosition)) == true) {
                showLoading(false);
            } else {
                int count = list.size();
                List<SongInfo> songs = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    RadioItem item = list.get(i);
                    SongInfo info = RadioItem.toSongInfo(item);
                    if (info != null) {
                        songs.add(info);
                    }
                }

                String contextId = "";
                if (currentItem instanceof RadioItem) {
                    contextId = currentItem.contextId;
                } else {
                    contextId = currentItem.albumId + "";
                }
                // Uses the shared static offset and the item's pageSize together with the page
                // type and context id.
                PlaylistApi.setPlayContext(type, contextId, offset,
                        currentItem.pageSize);
                org.teleal.cling.support.c.a.b.f.a_2 info = new org.teleal.cling.support.c.a.b.f.a_2();
                info.b = currentItem.title;
                info.c = "RadioNet";// 对应tidal、tunein
                info.d = currentItem.playUri;
                info.j = true;
                // After the queue starts successfully, syncPlayState updates the play button from
                // the device status.
                PlayService.playQueue(info, songs, startPosition, new PlaybackCallback() {
                    @Override
                    public void onSuccess(Map result) {
                        syncPlayState();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                });
                // Shows the progress overlay for three seconds while the device starts the stream.
                // It does not wait for the playback callback.
                showLoading(true);// loading try 3秒
            }
        }
    }

    private void openAlbum(int position) {
        FragStationDetail f = new FragStationDetail();
        // Copies albumId into itemId before converting, and opens a new detail page with type
        // "albums". This page is not hidden.
        AlbumTrack track = albumTracks.get(position);
        track.itemId = track.albumId;
        f.setItem(RadioItem.fromAlbum(track), "albums");
        FragNavigator.addFragment(getActivity(), R.id.vfrag, f,
                true);
    }

    private void togglePlay() {
        // Does nothing without a current device. If this station is playing, it toggles play and
        // pause; otherwise it starts the station as a new queue.
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            return;
        }

        PlayerStatus status = deviceItem.playerStatus;
        if (isCurrentPlaying(currentItem) == true) {
            String playStatus = status.getPlayStatus();

            // STOPPED and PAUSED_PLAYBACK both resume with play, and PLAYING pauses. Any other
            // status leaves playStatus unchanged and sends no command.
            if (playStatus.equals("STOPPED")) {
                playStatus = "PLAYING";
                WAApplication.instance.getPlayController().play();
            } else if (playStatus.equals("PLAYING")) {
                playStatus = "PAUSED_PLAYBACK";
                WAApplication.instance.getPlayController().pause();
            } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                playStatus = "PLAYING";
                WAApplication.instance.getPlayController().play();
            }
            // Writes the expected status into the local PlayerStatus right away, so the button
            // changes without waiting for a device report.
            status.setPlayStatus(playStatus);
            updatePlayButton(playStatus);
        } else {
            addToPlaylist(0);
        }
    }

    private void updatePlayButton(final String playStatus) {
        // Posted through handler so callers on any thread can use it. STOPPED and PAUSED_PLAYBACK
        // use the same drawable, PLAYING uses the other, and any other status leaves the button as
        // it is.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playStatus.equals("STOPPED")) {
                    playButton
                            .setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                } else if (playStatus.equals("PLAYING")) {
                    playButton
                            .setBackgroundResource(R.drawable.select_icon_mymusic_play);
                } else if (playStatus
                        .equals("PAUSED_PLAYBACK")) {
                    playButton
                            .setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                }
            }
        });
    }

    public void syncPlayState() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            return;
        }

        PlayerStatus status = deviceItem.playerStatus;
        // Only the device's own status is shown when this station is the one playing; otherwise
        // the button shows the STOPPED state.
        if (isCurrentPlaying(currentItem) == true) {
            updatePlayButton(status.getPlayStatus());
        } else {
            updatePlayButton("STOPPED");
        }
    }

    // 根据albums和tracks的结果刷新列表
    private void refreshLists() {
        // Emptiness is checked on the calling thread. If both albums and tracks are empty, only
        // the progress is hidden and neither section changes visibility.
        final boolean emptyAlbums = albumTracks == null || albumTracks.size() == 0;
        final boolean emptyTracks = tracksResult == null || tracksResult.size() == 0;
        if (emptyAlbums && emptyTracks) {
            WAApplication.instance.showProgress(getActivity(), false, null);
        } else {
            if (handler != null) {
                handler.post(new Runnable() {
                    public void run() {
                        if (emptyAlbums) {
                            albumsLayout.setVisibility(View.GONE);
                        } else {
                            albumsLayout.setVisibility(View.VISIBLE);
                            // The adapter gets the albumTracks list itself, and the grid is
                            // redrawn.
                            albumsAdapter.setData(albumTracks);// 添加数据，更新adapter
                            albumsAdapter.notifyDataSetChanged();
                        }

                        if (emptyTracks) {
                            tracksList.setVisibility(View.GONE);
                        } else {
                            tracksList.setVisibility(View.VISIBLE);
                            adapter.setData(tracksResult);// 添加数据，更新adapter
                            adapter.notifyDataSetChanged();
                            // Resyncs the play button after the track rows are filled.
                            syncPlayState();
                        }
                    }
                });
            }
        }
    }

    private void loadFavoriteState() {
        // Fetches the user's favorite stations and marks this station as favorite if its stationId
        // appears among them. On failure the heart keeps its current drawable.
        RadioNetManager.loadFavorites(activity,
                RadioNetItemType.STATION,
                new RadioNetManager.Callback() {

                    @Override
                    public void onSuccess(String tag,
                            int offset, List<RadioItem> items) {
                        // Runs in the manager's callback; only the heart update is posted to the
                        // handler thread.
                        isFavorite = isInFavorites(items);
                        updateHeart();
                    }

                    @Override
                    public void onPageLoaded(String tag,
                            int offset, int maxItems,
                            List<RadioItem> items) {

                    }

                    @Override
                    public void onFailure(Throwable throwable) {

                    }
                });
    }

    private boolean isInFavorites(List<RadioItem> favList) {
        boolean result = false;
        // Stores the fetched list, then scans it for the first entry with the same stationId. A
        // null or empty list returns false.
        favoriteList = favList;
        if (favoriteList != null) {
            int count = favoriteList.size();
            for (int i = 0; i < count; i++) {
                RadioItem item = favoriteList.get(i);
                // currentItem.stationId is the receiver of equals, so it must be non-null here,
                // while favorites with a null stationId simply do not match.
                if (currentItem.stationId.equals(item.stationId)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private void updateHeart() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFavorite) {
                        heartButton
                                .setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                    } else {
                        heartButton
                                .setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_default);
                    }
                }
            });
        }
    }

    /***********************************************
     * load tracks: type=albums--> start
     *******************************************/

    private void loadTracks() {
        // Shows a loading overlay with a 20-second fallback hide, in case neither the tracks nor
        // the albums callback arrives.
        WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("radionet_Loading____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showProgress(getActivity(), false, null);
            }
        }, 20000);
        showEmptyView(false);
        String contextId = "";
        if (currentItem instanceof RadioItem) {
            contextId = currentItem.contextId;
        } else {
            contextId = currentItem.albumId + "";
        }
        // Requests tracks for the page type and context id at the shared static offset, passing
        // empty strings for two of its other arguments.
        TidalApi.getPlaylistTracks(type, contextId, "320x320", "", offset,
                "", tracksCallback);
    }

    private boolean isCurrentPlaying(RadioItem track) {
        boolean result = false;
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            PlayerStatus status = deviceItem.playerStatus;
            // A station counts as playing only when both its title and its play URI equal those of
            // the device's current song. The device's songInfo, title and playUri must be
            // non-null.
            result = status.songInfo.title.equals(track.title)
                    && status.songInfo.playUri.equals(track.playUri);
        }
        return result;
    }

    // Tracks已经得到结果
    TidalApi.ListCallback tracksCallback = new TidalApi.ListCallback() {

        @Override
        public void onSuccess(String tracksContext, int maxItems,
                List<AlbumTrack> tracks) {
            // Counts the completion before the handler check, so the count rises even if the list
            // is not used.
            completedCount++;
            if (handler != null) {
                // tracksResult is assigned on the callback's thread; refreshLists then posts the
                // view updates to the handler.
                tracksResult = tracks;

                if (completedCount >= expectedCount) {
                    WAApplication.instance.showProgress(getActivity(), false, null);
                    refreshLists();

                }
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            completedCount++;
            if (handler == null) {
                WAApplication.instance.showProgress(getActivity(), false, null);
            } else {
                // On failure the threshold is checked inside the posted Runnable, so the count is
                // read on the handler thread after any completions posted before it.
                handler.post(new Runnable() {
                    public void run() {
                        if (adapter != null && completedCount >= expectedCount) {
                            WAApplication.instance.showProgress(getActivity(), false, null);
                            refreshLists();
                        }
                    }
                });
            }
        }
    };

    // Tracks已经得到Album结果
    TidalApi.ListCallback albumsCallback = new TidalApi.ListCallback() {

        @Override
        public void onSuccess(String tracksContext, int maxItems,
                List<AlbumTrack> tracks) {
            // Counts toward the same threshold as the tracks callback.
            completedCount++;
            if (handler != null) {
                if (tracks != null) {
                    // Gives each album an itemId from albumId and removes at most one album, the
                    // first matching the current item's id. The loop breaks right after removing,
                    // so the list is never walked after it changes.
                    for (int i = 0; i < tracks.size(); i++) {
                        AlbumTrack track = tracks.get(i);
                        track.itemId = track.albumId;
                        // Compares the album id with currentItem.id. When this page was opened
                        // from an album, that id identifies the album being shown, so it is left
                        // out of "Other albums".
                        if (track.itemId == currentItem.id) {
                            tracks.remove(track);
                            break;
                        }
                    }
                }

                albumTracks = tracks;

                if (completedCount >= expectedCount) {
                    WAApplication.instance.showProgress(getActivity(), false, null);
                    refreshLists();
                }
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            completedCount++;
            if (handler == null) {
                WAApplication.instance.showProgress(getActivity(), false, null);
            } else {
                handler.post(new Runnable() {
                    public void run() {
                        if (adapter != null && completedCount >= expectedCount) {
                            WAApplication.instance.showProgress(getActivity(), false, null);
                            refreshLists();
                        }
                    }
                });
            }
        }
    };

    @Override
    public void showLoading(boolean needDelayHide) {
        // The host activity must be a MusicContentPagersActivity, or the cast throws
        // ClassCastException. The play view is shown on every call.
        MusicContentPagersActivity parent = (MusicContentPagersActivity) getActivity();
        parent.setPlayViewVisible(true);
        if (needDelayHide == true) {
            // Only when asked does it show a progress overlay, which is hidden again after three
            // seconds.
            WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("radionet_Loading____"));// 正在加载
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showProgress(getActivity(), false, null);
                }
            }, 3000);
        }
    }

    /***********************************************
     * load tracks: type=albums--> End
     *******************************************/

    RadioNetManager.Callback similarCallback = new RadioNetManager.Callback() {
        @Override
        public void onSuccess(String tag, int offset, List<RadioItem> result) {
            // The success path counts toward completion but never calls refreshLists itself.
            completedCount++;
            if (handler != null) {
                similarResults = result;
                // Keeps at most three rows as a subList view over the results. For example, five
                // results preview indices 0 to 2, and "See all" uses all five.
                if (result.size() > 3) {
                    similarPreview = result.subList(0, 3);
                } else {
                    similarPreview = result;
                }
                adapter1.setItems(similarPreview);
                adapter1.notifyDataSetChanged();
                // With no results, the list shows its empty text and hides "See all", which stays
                // INVISIBLE and keeps its space.
                if (similarResults.size() == 0) {
                    seeAllText1.setVisibility(View.INVISIBLE);
                    emptyText1.setVisibility(View.VISIBLE);
                } else {
                    seeAllText1.setVisibility(View.VISIBLE);
                    emptyText1.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPageLoaded(String tag, int offset, int maxItems,
                List<RadioItem> items) {

        }

        @Override
        public void onFailure(Throwable throwable) {
            seeAllText1.setVisibility(View.INVISIBLE);
            completedCount++;
            if (completedCount >= expectedCount) {
                refreshLists();
            }
        }
    };
    private List<RadioItem> similarResults;

    RadioNetManager.Callback stationsCallback = new RadioNetManager.Callback() {
        @Override
        public void onSuccess(String tag, int offset, List<RadioItem> result) {
            // Fills the family-stations preview the same way as the similar list, capped at three
            // rows. This callback does not advance completedCount.
            stationResults = result;
            if (result.size() > 3) {
                stationPreview = result.subList(0, 3);
            } else {
                stationPreview = result;
            }

            adapter2.setItems(stationPreview);
            adapter2.notifyDataSetChanged();
            // Checks the preview size. It is zero exactly when the full result is empty, because
            // the preview is either the result or its first three items.
            if (stationPreview.size() == 0) {
                seeAllText2.setVisibility(View.INVISIBLE);
                emptyText2.setVisibility(View.VISIBLE);
            } else {
                seeAllText2.setVisibility(View.VISIBLE);
                emptyText2.setVisibility(View.GONE);
            }

        }

        @Override
        public void onPageLoaded(String tag, int offset, int maxItems,
                List<RadioItem> items) {

        }

        @Override
        public void onFailure(Throwable throwable) {
            seeAllText2.setVisibility(View.INVISIBLE);
        }
    };
    private List<RadioItem> stationResults;

    RadioNetManager.Callback podcastsCallback = new RadioNetManager.Callback() {
        @Override
        public void onSuccess(String tag, int offset, List<RadioItem> result) {
            // Counts toward completion and fills the podcast preview, capped at three rows like
            // the station lists.
            completedCount++;
            if (handler != null) {
                podcastResults = result;
                if (result.size() > 3) {
                    podcastPreview = result.subList(0, 3);
                } else {
                    podcastPreview = result;
                }

                adapter3.setItems(podcastPreview);
                adapter3.notifyDataSetChanged();
                if (podcastPreview.size() == 0) {
                    seeAllText3.setVisibility(View.INVISIBLE);
                    emptyText3.setVisibility(View.VISIBLE);
                } else {
                    seeAllText3.setVisibility(View.VISIBLE);
                    emptyText3.setVisibility(View.GONE);
                }

            }
        }

        @Override
        public void onPageLoaded(String tag, int offset, int maxItems,
                List<RadioItem> items) {

        }

        @Override
        public void onFailure(Throwable throwable) {
            // On failure, "See all" is hidden, the count rises, and refreshLists runs once the
            // threshold is reached.
            seeAllText3.setVisibility(View.INVISIBLE);
            completedCount++;
            if (completedCount >= expectedCount) {
                refreshLists();
            }
        }
    };
    private List<RadioItem> podcastResults;

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // A hide event re-runs refreshLists with whatever albums and tracks are currently stored.
        if (data instanceof FragmentEvent) {
            FragmentEvent event = (FragmentEvent) data;
            if (event.getType() == FragmentEventType.TYPE_FRAGMENT_HIDE) {

                refreshLists();
            }
        }
        if (data instanceof UpdateEvent) {
            UpdateEvent event = (UpdateEvent) data;
            if (event.getType().equals(UpdateType.TYPE_UPDATE_PLAYSTATUS)) {
                // Play-status updates can arrive on any thread, so the button sync and all three
                // list redraws are moved to the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        syncPlayState();
                        adapter1.notifyDataSetChanged();
                        adapter2.notifyDataSetChanged();
                        adapter3.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
