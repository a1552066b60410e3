/*
 * Shows the detail page for one RadioItem given through setItem: a header with a plain and a
 * blurred cover, the item's text fields, three RadioNet lists (episodes, similar podcasts,
 * podcasts in the family), and a Tidal album grid and track list. onActivityCreated starts the
 * track, album and favourite loads, and onResume starts the three RadioNet loads. Their callbacks
 * share completedCount, and once it reaches expectedCount each completion redraws the album and
 * track sections through refreshLists. The play button pauses or resumes the device when this item
 * is already playing, and otherwise queues it through PlayService. ModelNotifier events keep the
 * button and rows in step with the device.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.skin.LocalizedStrings;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AllStream.R;
import com.galsaza.deviceapi.tidal.TidalApi;
import com.galsaza.app.WAApplication;
import com.galsaza.adapter.tidal.AlbumGridAdapter;
import com.galsaza.adapter.tidal.TrackListAdapter;
import com.galsaza.model.PlayerStatus;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongInfo;
import com.galsaza.model.event.FragmentEvent;
import com.galsaza.model.event.FragmentEventType;
import com.galsaza.model.tidal.AlbumTrack;
import com.galsaza.model.PresetAlbumsParams;
import com.galsaza.model.notify.ModelNotifier;
import com.galsaza.model.notify.UpdateEvent;
import com.galsaza.model.notify.UpdateType;
import com.galsaza.service.PlayService;
import com.galsaza.service.callback.PlaybackCallback;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragNavigator;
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

public class FragPodcastDetail extends FragTabRadioNetBase implements Observer {

    /**
     * Static, so every instance shares this value; search passes it unchanged to
     * getPlaylistTracks.
     */
    private static int pageType = 0;

    // number of loads that have to finish before the album/track lists are refreshed
    private int expectedCount = 0;
    /**
     * Both counters belong to this page; setItem sets them to 2 and 0.
     */
    private int completedCount = 0;

    ScrollView scrollView;

    private LinearLayout contentLayout;

    /**
     * Each list shows at most three rows. The full results stay in episodeResults, similarResults
     * and familyResults for the See All pages.
     */
    private ExpendListView listStation1;
    private ExpendListView listStation2;
    private ExpendListView listStation3;


    /**
     * Tidal track list, filled from tracksResult by refreshLists; it is shown or hidden depending
     * on whether that list is empty.
     */
    private ExpendListView tracksList = null;
    private RadioNetAdapter adapter1 = null;
    private RadioNetAdapter adapter2;
    private RadioNetAdapter adapter3;


    private TextView stationTitle;
    private TextView stationContent;
    private TextView groupTracks1;
    private TextView groupTracks2;
    private TextView groupTracks3;
    private TextView seeAllText1;
    private TextView seeAllText2;
    private TextView seeAllText3;
    private TextView emptyText1;
    private TextView emptyText2;
    private TextView emptyText3;

    /**
     * These are the rows currently bound to adapter1 to adapter3. The item click handlers index
     * into these lists, so each must match what its adapter was given.
     */
    private List<RadioItem> list1Items = new ArrayList<>();
    private List<RadioItem> list2Items = new ArrayList<>();
    private List<RadioItem> list3Items = new ArrayList<>();
    /**
     * Each successful load replaces these full result lists, and See All hands them to
     * FragEditorsPicksAll. They start empty, so See All before any load opens an empty page.
     */
    private List<RadioItem> episodeResults = new ArrayList<RadioItem>();
    private List<RadioItem> similarResults = new ArrayList<RadioItem>();
    private List<RadioItem> familyResults = new ArrayList<RadioItem>();
    private TextView artistText;
    private TextView genreText;
    private TextView bitrateText;



    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleText = null;
    private LinearLayout tabhostLayout = null;


    /**
     * Created along with the instance. Delayed progress hides and view updates from callbacks are
     * posted here, and onDestroy drops all pending ones.
     */
    private Handler handler = new Handler();
    Activity activity;

    RadioNetManager radioNetManager;

    private TrackListAdapter tracksAdapter = null;
    /**
     * Set only through setItem. Most methods read it without a null check, so setItem must run
     * before the fragment creates its view.
     */
    private RadioItem currentItem = null;
    /**
     * The callers in this class pass "albums" or "playlists". The value decides whether track rows
     * show the album, and it is passed as the list type to getPlaylistTracks and
     * FragTabOtherAlbumsMoreInfo.
     */
    private String type = "";
    private Resources resources = null;
    /**
     * The favourite add and remove callbacks flip this, and loadFavoriteState overwrites it; the
     * heart click uses it to choose between remove and add.
     */
    private boolean isFavorite = false;
    private List<RadioItem> favoriteList = null;

    private View headerView = null;
    private ImageView headerImage = null;
    private ImageView littleHeaderImage = null;
    private Button heartButton = null;
    private Button presetButton = null;
    private Button playButton = null;


    private AlbumGridAdapter albumsAdapter = null;
    private LinearLayout albumsLayout = null;
    private TextView groupAlbums = null;
    private TextView moreAlbums = null;
    private ExpendGridView albumsGrid = null;
    /**
     * Null until the album load returns. refreshLists treats null and empty alike and hides the
     * grid.
     */
    private List<AlbumTrack> albumList = null;
    private List<AlbumTrack> tracksResult = null;


    /**
     * Resets the load counters along with the item, so counting starts from zero for the new item.
     * Example: tracks and albums both succeed, completedCount goes to 1 and then 2, and the second
     * callback calls refreshLists.
     */
    public void setItem(RadioItem item, String itemType) {
        currentItem = item;
        type = itemType;
        expectedCount = 2;
        completedCount = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onDestroy undoes this registration. The notifier is a singleton, so without that it
        // would keep calling update on a destroyed fragment.
        ModelNotifier.getInstance().addObserver(this);
        activity = getActivity();
        radioNetManager = new RadioNetManager();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ModelNotifier.getInstance().deleteObserver(this);
        // Removes every pending progress hide and posted UI update, so none of them runs against
        // the views of a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated. If it is still attached to an old
        // container, it is detached first, because Android refuses to add a view that already has
        // a parent. initView, bindSlots and initUtils still run on each call, so new adapters and
        // listeners are built every time.
        if (this.cview == null) {
            this.cview = inflater.inflate(R.layout.frag_radiode_podcast_detail, null);
        } else if (this.cview.getParent() != null) {
            ((ViewGroup) this.cview.getParent()).removeView(this.cview);
        }
        initView();
        bindSlots();
        initUtils();
        return this.cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImageLoadConfig headerConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images).build();
        // The small header shows the cover directly. The large one gets the placeholder and is
        // replaced by a blurred copy (radius 8) when the bitmap arrives; on error the placeholder
        // stays.
        GlideMgtUtil.loadStringRes(activity, littleHeaderImage, currentItem.imageUrl, headerConfig, null);
        headerImage.setImageResource(R.drawable.global_images);
        ImageLoadConfig blurConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images).setBlur(true).setRadius(8).build();
        GlideMgtUtil.loadBitmap(activity, currentItem.imageUrl, blurConfig, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                headerImage.setImageBitmap(bitmap);
            }

            @Override
            public void onError() {
            }
        });
        // The track and album loads run once per activity creation, while onResume reloads the
        // three RadioNet lists separately.
        search();
        loadAlbums();
        loadFavoriteState();
    }


    @Override
    public void initView() {
        this.resources = WAApplication.instance.getResources();

        this.headerView = this.cview.findViewById(R.id.content_header);
        // The header is five sevenths of the screen width, using integer arithmetic: a 1080 px
        // wide screen gives 1080 * 5 / 7 = 771 px.
        this.headerView.setLayoutParams(new LinearLayout.LayoutParams(WAApplication.instance.screenWidth, WAApplication.instance.screenWidth * 5 / 7));

        this.headerImage = ((ImageView) this.cview.findViewById(R.id.vcontent_header_img));
        this.littleHeaderImage = ((ImageView) this.cview.findViewById(R.id.little_header_img));
        this.scrollView = ((ScrollView) this.cview.findViewById(R.id.scrollview_podcast));

        stationTitle = this.cview.findViewById(R.id.station_title);
        stationContent = this.cview.findViewById(R.id.station_content);
        artistText = this.cview.findViewById(R.id.text1);
        genreText = this.cview.findViewById(R.id.text2);
        bitrateText = this.cview.findViewById(R.id.text3);
        seeAllText1 = this.cview.findViewById(R.id.see_all_1);
        seeAllText2 = this.cview.findViewById(R.id.seeall2);
        seeAllText3 = this.cview.findViewById(R.id.seeall3);
        emptyText1 = this.cview.findViewById(R.id.empty_1);
        emptyText2 = this.cview.findViewById(R.id.empty_2);
        emptyText3 = this.cview.findViewById(R.id.empty_3);
        stationTitle.setText(currentItem.title);
        stationContent.setText(currentItem.description);
        // The three views named text1 to text3 get, in that order: artist plus genres, the
        // subtitle, and the bitrate.
        artistText.setText(currentItem.artistName + ", " + currentItem.getGenres());
        genreText.setText(currentItem.getSubtitle());
        String bitrate = currentItem.bitrate;
        // An empty or null bitrate is shown as 0kbps; a value of 128 becomes 128kbps.
        if (TextUtils.isEmpty(bitrate)) {
            bitrate = "0";
        }
        bitrateText.setText(bitrate + "kbps");

        listStation1 = this.cview.findViewById(R.id.listview_station1);
        listStation2 = this.cview.findViewById(R.id.listview_station2);
        listStation3 = this.cview.findViewById(R.id.listview_station3);

        contentLayout = this.cview.findViewById(R.id.layout_content);

        // Each adapter is built with 20, and all three share one item callback, so a play action
        // from any list goes through adapterCallback.
        adapter1 = new RadioNetAdapter(activity, 20);
        listStation1.setAdapter(adapter1);
        adapter2 = new RadioNetAdapter(activity, 20);
        listStation2.setAdapter(adapter2);
        adapter3 = new RadioNetAdapter(activity, 20);
        listStation3.setAdapter(adapter3);
        adapter1.setItemCallback(adapterCallback);
        adapter2.setItemCallback(adapterCallback);
        adapter3.setItemCallback(adapterCallback);

        this.heartButton = ((Button) this.cview.findViewById(R.id.vheart));
        this.presetButton = ((Button) this.cview.findViewById(R.id.vpreset));
        this.playButton = ((Button) this.cview.findViewById(R.id.vplay));

        this.heartButton.setVisibility(View.VISIBLE);

        // onActivityCreated replaces this image, first with the global placeholder and then with
        // the blurred cover.
        this.headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);

        this.presetButton.setVisibility(View.VISIBLE);

        // INVISIBLE hides the preset button but keeps its space in the layout, so the buttons
        // beside it do not shift.
        if (AppConfig.hidePreset) {
            this.presetButton.setVisibility(View.INVISIBLE);
        }

        this.backButton = ((Button) this.cview.findViewById(R.id.vback));
        this.titleText = ((TextView) this.cview.findViewById(R.id.vtitle));
        this.moreButton = ((Button) this.cview.findViewById(R.id.vmore));
        this.moreButton.setVisibility(View.VISIBLE);
        initPageView(this.cview);
        tabhostLayout = this.cview.findViewById(R.id.tabhost_layout);
        tabhostLayout.setVisibility(View.GONE);
        tracksList = (ExpendListView) this.cview.findViewById(R.id.vtracks);
        groupTracks1 = (TextView) this.cview.findViewById(R.id.grounp_tracks1);
        groupTracks2 = (TextView) this.cview.findViewById(R.id.grounp_tracks2);
        groupTracks3 = (TextView) this.cview.findViewById(R.id.grounp_tracks3);
        albumsLayout = (LinearLayout) this.cview.findViewById(R.id.content_albums);
        groupAlbums = ((TextView) this.cview.findViewById(R.id.grounp_albums));
        moreAlbums = ((TextView) this.cview.findViewById(R.id.vmore_albums));
        albumsGrid = ((ExpendGridView) this.cview.findViewById(R.id.vgrid_albums));
        albumsAdapter = new AlbumGridAdapter(getActivity(), "ALBUMS", 4);
        albumsGrid.setAdapter(albumsAdapter);

        groupAlbums.setText(LocalizedStrings.getString("radionet_Other_Albums").toUpperCase());

        // Stays hidden until refreshLists finds a non-empty album list.
        albumsLayout.setVisibility(View.GONE);

        groupTracks1.setText(LocalizedStrings.getString("radionet_Albums"));
        groupTracks2.setText(LocalizedStrings.getString("radionet_Similar_podcasts"));
        groupTracks3.setText(LocalizedStrings.getString("radionet_Podcasts_in_Family"));
        seeAllText1.setText(LocalizedStrings.getString("radionet_See_all__"));
        seeAllText2.setText(LocalizedStrings.getString("radionet_See_all__"));
        seeAllText3.setText(LocalizedStrings.getString("radionet_See_all__"));
        emptyText1.setText(LocalizedStrings.getString("radionet_No_other_episodes_available"));
        emptyText2.setText(LocalizedStrings.getString("radionet_No_similar_podcasts_available_"));
        emptyText3.setText(LocalizedStrings.getString("radionet_No_podcasts_available_in_the_family_"));

        this.titleText.setText(currentItem.title.toUpperCase());

        // Sets the text of the base class's shared empty view and then hides it; search and the
        // favourite actions hide it again when they start.
        setEmptyText(this.cview, LocalizedStrings.getString("radionet_No_Result"));

        showEmptyView(false);

        this.tracksAdapter = new TrackListAdapter(getActivity(), -1);
        // The comparison ignores case, so "albums" or "ALBUMS" hides the album name in track rows;
        // any other type, such as "playlists", shows it.
        if (type.toUpperCase().equals("albums".toUpperCase())) {
            this.tracksAdapter.setShowAlbum(false);
        } else {
            this.tracksAdapter.setShowAlbum(true);
        }

        this.tracksList.setAdapter(this.tracksAdapter);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including when returning from a page opened on top. Episodes
        // fill list 1, similar podcasts fill list 2, and the family's podcasts fill list 3.
        radioNetManager.loadEpisodes(currentItem.stationId, episodesCallback);
        radioNetManager.loadSimilarStations(RadioNetItemType.PODCAST, currentItem.stationId, similarCallback);
        radioNetManager.loadFamilyPodcasts(currentItem.familyId, RadioNetFamilyType.PODCAST, familyCallback);
    }

    RadioNetManager.Callback episodesCallback = new RadioNetManager.Callback() {
        @Override
        public void onSuccess(String tag, int offset, List<RadioItem> items) {
            // This success counts toward the shared threshold like the tracks and albums loads,
            // but it never calls refreshLists itself; only the failure path checks the count.
            completedCount++;

            if (handler != null) {
                episodeResults = items;
                if (items.size() > 3) {
                    // subList returns a view backed by items, so list1Items shares its RadioItem
                    // objects with episodeResults. Setting sourceName below and toggling selected
                    // on a row both change the same objects. For example, 10 results give 3 rows
                    // in list 1, while See All receives all 10.
                    list1Items = items.subList(0, 3);
                } else {
                    list1Items = items;
                }
                // Every result is tagged with the page title as its source name, not only the
                // three rows shown. isCurrentPlaying compares a device song title against
                // sourceName.
                for (RadioItem item : episodeResults)
                    item.sourceName = currentItem.title;

                adapter1.setItems(list1Items);
                adapter1.notifyDataSetChanged();

                // An empty result hides See All and shows the empty text; otherwise the reverse.
                // See All uses INVISIBLE, so it keeps its space in the layout.
                if (list1Items.size() == 0) {
                    seeAllText1.setVisibility(View.INVISIBLE);
                    emptyText1.setVisibility(View.VISIBLE);
                } else {
                    seeAllText1.setVisibility(View.VISIBLE);
                    emptyText1.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPageLoaded(String tag, int offset, int maxItems, List<RadioItem> items) {

        }

        @Override
        public void onFailure(Throwable e) {
            // A failure only hides See All; the previous rows and the empty text stay as they
            // were.
            seeAllText1.setVisibility(View.INVISIBLE);
            completedCount++;
            // A failure in any of the three RadioNet loads still counts, so the album and track
            // sections can be drawn even when these lists fail. Example: episodes fail (count 1)
            // and tracks succeed (count 2), so the tracks callback draws them.
            if (completedCount >= expectedCount) {
                refreshLists();
            }
        }
    };

    RadioNetManager.Callback similarCallback = new RadioNetManager.Callback() {
        @Override
        public void onSuccess(String tag, int offset, List<RadioItem> items) {
            // onResume runs this load again on every resume without resetting the counter, so
            // completedCount keeps growing past expectedCount, and every later album or track
            // completion redraws.
            completedCount++;
            if (handler != null) {
                similarResults = items;
                if (items.size() > 3) {
                    list2Items = items.subList(0, 3);
                } else {
                    list2Items = items;
                }

                adapter2.setItems(list2Items);
                adapter2.notifyDataSetChanged();

                if (list2Items.size() == 0) {
                    seeAllText2.setVisibility(View.INVISIBLE);
                    emptyText2.setVisibility(View.VISIBLE);
                } else {
                    seeAllText2.setVisibility(View.VISIBLE);
                    emptyText2.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPageLoaded(String tag, int offset, int maxItems, List<RadioItem> items) {

        }

        @Override
        public void onFailure(Throwable e) {
            seeAllText2.setVisibility(View.INVISIBLE);
            completedCount++;

            if (completedCount >= expectedCount) {
                refreshLists();
            }
        }
    };
    RadioNetManager.Callback familyCallback = new RadioNetManager.Callback() {
        @Override
        public void onSuccess(String tag, int offset, List<RadioItem> items) {

            // A successful family load does not increment completedCount, unlike the episode and
            // similar loads; only its failure path does.
            familyResults = items;
            if (items.size() > 3) {
                // subList shares the first three RadioItems with familyResults. With 5 results,
                // list 3 shows 3 rows and See All gets all 5.
                list3Items = items.subList(0, 3);
            } else {
                list3Items = items;
            }
            adapter3.setItems(list3Items);
            adapter3.notifyDataSetChanged();

            if (list3Items.size() == 0) {
                seeAllText3.setVisibility(View.INVISIBLE);
                emptyText3.setVisibility(View.VISIBLE);
            } else {
                seeAllText3.setVisibility(View.VISIBLE);
                emptyText3.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageLoaded(String tag, int offset, int maxItems, List<RadioItem> items) {

        }

        @Override
        public void onFailure(Throwable e) {
            seeAllText3.setVisibility(View.INVISIBLE);
            completedCount++;

            if (completedCount >= expectedCount) {
                refreshLists();
            }
        }
    };


    /**
     * All three RadioNet adapters use this callback. It plays the adapter's list from the tapped
     * position through RadioNetPlayer and ignores both results, so a failure changes nothing on
     * screen.
     */
    RadioNetAdapter.ItemCallback adapterCallback = new RadioNetAdapter.ItemCallback() {
        @Override
        public void onPlay(int position, List<RadioItem> items) {
            RadioNetPlayer.getInstance(activity).play(items, position, new PlaybackCallback() {
                @Override
                public void onSuccess(Map result) {

                }

                @Override
                public void onFailure(Throwable e) {

                }
            });
        }
    };

    @Override
    public void bindSlots() {
        this.moreButton.setOnClickListener(this.clickListener);
        this.backButton.setOnClickListener(clickListener);
        this.playButton.setOnClickListener(clickListener);
        this.presetButton.setOnClickListener(clickListener);
        this.heartButton.setOnClickListener(clickListener);
        this.moreAlbums.setOnClickListener(clickListener);
        this.seeAllText1.setOnClickListener(clickListener);
        this.seeAllText2.setOnClickListener(clickListener);
        this.seeAllText3.setOnClickListener(clickListener);

        // Sets the play button icon from the device state as soon as the listeners are bound,
        // before any load completes.
        syncPlayState();

        listStation1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row in list 1 toggles a selected flag on the shared RadioItem instead
                // of opening a page. The See All branch clears that flag on every episode before
                // handing them over.
                list1Items.get(position).selected = !list1Items.get(position).selected;
                adapter1.notifyDataSetChanged();
            }
        });

        listStation2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Lists 2 and 3 open another detail page for the tapped item. The index is valid
                // because list2Items and list3Items hold exactly what those adapters show.
                openDetail(position, list2Items);
            }
        });
        listStation3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDetail(position, list3Items);
            }
        });

        this.albumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openAlbum(position);
            }
        });
        this.tracksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list to play holds only the current item, so every row plays it
                addToPlaylist(0);
            }
        });

        // Builds the options dialog for a track row. Tracks whose conversion yields null are
        // skipped, the dialog options are set, and the dialog is anchored on the track list. A
        // null or empty list opens nothing.
        this.tracksAdapter.setOnMoreClickListener(new TrackListAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int position, List<AlbumTrack> tracks) {
                if ((tracks != null) && (tracks.size() > 0)) {
                    int size = tracks.size();
                    List<SongInfo> songs = new ArrayList<>();
                    for (int index = 0; index < size; index++) {
                        SongInfo songInfo = AlbumTrack.toSongInfo(tracks.get(index));
                        if (songInfo != null) {
                            songs.add(songInfo);
                        }
                    }
                    setAlbumInfos(songs, position);
                    setDelOption(false);
                    setFavoriteOption();
                    setTidalInherit(true);
                    setSingerOption(true);
                    setAlbumOption(true);
                    showDlg(tracksList);
                }
            }
        });
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Views are matched by identity against the nine fields bound in bindSlots; a click
            // from any other view falls through every branch and does nothing.
            if (view == backButton) {
                FragNavigator.goBack(getActivity());
            } else if (view == moreButton) {
                // The search page is added on top and this page is hidden, so going back returns
                // here.
                FragSearchMain searchMain = new FragSearchMain();
                FragNavigator.addFragment(getActivity(), R.id.vfrag, searchMain, true);
                FragNavigator.hideFragment(getActivity(), FragPodcastDetail.this);
            } else if (view == playButton) {
                togglePlay();
            } else if (view == presetButton) {
                doPreset(view);
            } else if (view == heartButton) {
                if (isFavorite)
                    removeFavorite();
                else
                    addFavorite();
            } else if (view == moreAlbums) {
                // Unlike the search and See All branches, this adds the albums page without hiding
                // this one.
                FragTabOtherAlbumsMoreInfo fragment = new FragTabOtherAlbumsMoreInfo();
                fragment.setData(albumList, type);
                FragNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
            } else if (view == seeAllText1) {
                FragEditorsPicksAll fragment = new FragEditorsPicksAll();
                for (RadioItem item : episodeResults) {
                    item.selected = false;
                }
                // Episodes are handed over with SIMILAR as the item type, while the similar and
                // family lists use PODCAST.
                fragment.setData(episodeResults, currentItem.title, RadioNetItemType.SIMILAR);

                FragNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
                FragNavigator.hideFragment(getActivity(), FragPodcastDetail.this);
            } else if (view == seeAllText2) {
                FragEditorsPicksAll fragment = new FragEditorsPicksAll();
                fragment.setData(similarResults, LocalizedStrings.getString("radionet_Similar_podcasts"), RadioNetItemType.PODCAST);

                FragNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
                FragNavigator.hideFragment(getActivity(), FragPodcastDetail.this);
            } else if (view == seeAllText3) {
                FragEditorsPicksAll fragment = new FragEditorsPicksAll();

                fragment.setData(familyResults, LocalizedStrings.getString("radionet_Podcasts_in_Family"), RadioNetItemType.PODCAST);

                FragNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
                FragNavigator.hideFragment(getActivity(), FragPodcastDetail.this);
            }
        }
    };

    @Override
    public void initUtils() {
        initData();
    }


    private void initData() {

    }

    /**
     * Opens a new detail page for items[position] with type "playlists" and hides this one; the
     * new page gets fresh counters from setItem.
     */
    private void openDetail(int position, List<RadioItem> items) {
        FragPodcastDetail fragment = new FragPodcastDetail();
        fragment.setItem(items.get(position), "playlists");
        FragNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
        FragNavigator.hideFragment(getActivity(), FragPodcastDetail.this);
    }

    private void doPreset(View anchorView) {
        // The preset is built from a one-element list holding currentItem, so the size check
        // always passes and preSonglist holds at most one song.
        List<RadioItem> list = new ArrayList<>();
        list.add(this.currentItem);
        if ((list != null) && (list.size() > 0)) {
            int size = list.size();
            List<SongInfo> preSonglist = new ArrayList();
            for (int index = 0; index < size; index++) {
                SongInfo songInfo = RadioItem.toSongInfo(list.get(index));
                if (songInfo != null) {
                    preSonglist.add(songInfo);
                }
            }
            String metadata = org.teleal.cling.support.c.a.g.d.a(RadioItem.toSongInfo(currentItem), true);
            // The queue URL, names and cover come from currentItem; the preset id, position and
            // count are all zero, and the source label is RadioNet.
            PresetAlbumsParams presetParams = new PresetAlbumsParams();
            presetParams.activity = getActivity();
            presetParams.anchorView = anchorView;
            presetParams.presetId = 0L;
            presetParams.queueUrl = this.currentItem.playUri;
            presetParams.albumName = this.currentItem.title;
            presetParams.position = 0;
            presetParams.count = 0;
            presetParams.coverUrl = this.currentItem.imageUrl;
            presetParams.songs = preSonglist;
            presetParams.queueName = this.currentItem.title;
            presetParams.source = "RadioNet";
            presetParams.sourceType = m.a_2.a(this.currentItem.playUri);
            presetParams.metadata = metadata;
            presetParams.isLocal = false;
            new PubPresetFuc().doPresetAlbums(presetParams);
        }
    }

    private void addFavorite() {
        // The callback hides the progress dialog, or this delayed runnable hides it after 15
        // seconds at the latest, so a request with no reply does not leave it on screen.
        WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("radionet_Add____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showProgress(getActivity(), false, null);
            }
        }, 15000L);
        showEmptyView(false);
        String id = "";
        if (type.equals("albums")) {
            id = "" + currentItem.albumId;
        } else {
            id = currentItem.contextId;
        }
        // The request is always keyed by currentItem.stationId, the same id isInFavorites compares
        // against.
        RadioNetManager.addFavorite(activity, currentItem.stationId, addFavoriteCallback);
    }


    private void removeFavorite() {
        // Uses the same 15-second fallback for the progress dialog as addFavorite.
        WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("radionet_Deleting____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showProgress(getActivity(), false, null);
            }
        }, 15000L);
        showEmptyView(false);
        String id = "";
        if (type.equals("albums")) {
            id = "" + currentItem.id;
            if (currentItem.id == 0L) id = "" + currentItem.albumId;
        } else {
            id = currentItem.contextId;
        }
        // As in addFavorite, the request uses stationId; removeFavoriteCallback handles the
        // result.
        RadioNetManager.removeFavorite(activity, currentItem.stationId, removeFavoriteCallback);
    }

    private void addToPlaylist(int position) {
        List<RadioItem> items = new ArrayList<>();
        items.add(this.currentItem);

        if ((items != null) && (items.size() > 0)) {
            // The play is recorded through a new RadioNetManager before the already-playing check,
            // so a tap on the current item is recorded too.
            new RadioNetManager().recordPlay(activity, currentItem, null);
            // When the device already plays this item, nothing is queued; showLoading(false) only
            // makes the player view visible.
            if (isCurrentPlaying(items.get(position))) {
                showLoading(false);
            } else {
                int size = items.size();
                List<SongInfo> songList = new ArrayList();
                for (int index = 0; index < size; index++) {
                    SongInfo songInfo = RadioItem.toSongInfo(items.get(index));
                    if (songInfo != null) {
                        songList.add(songInfo);
                    }
                }
                org.teleal.cling.support.c.a.b.f.a_2 params = new org.teleal.cling.support.c.a.b.f.a_2();
                // For items tagged PODCAST, the queued song takes the item title and uses
                // sourceName as its album, and params.b takes sourceName; otherwise params.b takes
                // the title. songList.get(position) needs the conversion above to have produced an
                // entry for currentItem.
                if (currentItem.tags.contains(RadioNetItemType.PODCAST)) {
                    params.b = currentItem.sourceName;
                    songList.get(position).title = currentItem.title;
                    songList.get(position).album = currentItem.sourceName;
                    params.c = "RadioNet";
                    params.d = currentItem.playUri;
                    params.j = true;
                } else {
                    params.b = currentItem.title;
                    params.c = "RadioNet";
                    params.d = currentItem.playUri;
                    params.j = true;
                }
                // On success the play button is synced again. showLoading(true) runs right after
                // queueing, and its progress hides itself after three seconds whether or not a
                // reply has come.
                PlayService.playQueue(params, songList, position, new PlaybackCallback() {
                    @Override
                    public void onSuccess(Map result) {
                        syncPlayState();
                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }
                });
                showLoading(true);
            }
        }
    }


    private void openAlbum(int position) {
        FragPodcastDetail fragment = new FragPodcastDetail();
        // albumId is copied from itemId before conversion, as albumsLoadCallback also does. The
        // new page uses type "albums", and this page is not hidden.
        AlbumTrack albumTrack = this.albumList.get(position);
        albumTrack.albumId = albumTrack.itemId;
        fragment.setItem(RadioItem.fromAlbum(albumTrack), "albums");
        FragNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
    }

    private void togglePlay() {
        // Without a current device the button does nothing.
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            PlayerStatus status = deviceItem.playerStatus;

            // Cycles the device state: STOPPED or PAUSED_PLAYBACK plays, and PLAYING pauses. The
            // new state is written into the cached status and shown at once, without waiting for
            // the device to report it; any other state string is written back unchanged.
            if (isCurrentPlaying(currentItem)) {
                String state = status.getPlayStatus();
                if (state.equals("STOPPED")) {
                    WAApplication.instance.getPlayController().play();
                    state = "PLAYING";
                } else if (state.equals("PLAYING")) {
                    WAApplication.instance.getPlayController().pause();
                    state = "PAUSED_PLAYBACK";
                } else if (state.equals("PAUSED_PLAYBACK")) {
                    WAApplication.instance.getPlayController().play();
                    state = "PLAYING";
                }
                status.setPlayStatus(state);
                updatePlayButton(state);
            } else {
                addToPlaylist(0);
            }
        }
    }

    /**
     * Posts to the handler so any caller can use it. STOPPED and PAUSED_PLAYBACK show the pause
     * drawable and PLAYING shows the play drawable; any other state leaves the button as it is.
     */
    private void updatePlayButton(final String state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state.equals("STOPPED")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                } else if (state.equals("PLAYING")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                } else if (state.equals("PAUSED_PLAYBACK")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                }
            }
        });
    }

    /**
     * When another item is playing, or nothing matches, the button is drawn as if STOPPED.
     */
    public void syncPlayState() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            PlayerStatus status = deviceItem.playerStatus;
            if (isCurrentPlaying(currentItem)) {
                updatePlayButton(status.getPlayStatus());
            } else {
                updatePlayButton("STOPPED");
            }
        }
    }

    /**
     * Draws the album grid and track list from albumList and tracksResult. When both are empty, it
     * only hides the progress dialog and leaves both sections as they are; otherwise each section
     * is shown or hidden on its own. Example: 4 albums and no tracks shows the grid and hides the
     * track list.
     */
    private void refreshLists() {

        boolean albumsEmpty = false;
        boolean tracksEmpty = false;

        if (albumList == null || albumList.size() == 0) {
            albumsEmpty = true;
        }
        if (tracksResult == null || tracksResult.size() == 0) {
            tracksEmpty = true;
        }
        if (albumsEmpty && tracksEmpty) {
            WAApplication.instance.showProgress(getActivity(), false, null);
            return;
        }

        if (handler == null) return;

        final boolean albumsEmptyFinal = albumsEmpty;
        final boolean tracksEmptyFinal = tracksEmpty;
        // Emptiness is decided before posting, but the lists are read when the runnable runs, so
        // the data bound is whatever the fields hold at that moment.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (albumsEmptyFinal) {
                    albumsLayout.setVisibility(View.GONE);
                } else {
                    albumsLayout.setVisibility(View.VISIBLE);
                    albumsAdapter.setData(albumList);
                    albumsAdapter.notifyDataSetChanged();
                }

                if (tracksEmptyFinal) {
                    tracksList.setVisibility(View.GONE);
                } else {
                    tracksList.setVisibility(View.VISIBLE);
                    tracksAdapter.setData(tracksResult);
                    tracksAdapter.notifyDataSetChanged();
                    syncPlayState();
                }
            }
        });
    }

    private void loadFavoriteState() {
        // Fetches the RadioNet podcast favourites and marks this page as a favourite when any
        // entry shares its stationId. A failure leaves isFavorite and the heart unchanged.
        radioNetManager.loadFavorites(activity, RadioNetItemType.PODCAST, new RadioNetManager.Callback() {
            @Override
            public void onSuccess(String tag, int offset, List<RadioItem> items) {
                isFavorite = isInFavorites(items);
                updateHeart();
            }

            @Override
            public void onPageLoaded(String tag, int offset, int maxItems, List<RadioItem> items) {

            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    /**
     * This stores the fetched list in favoriteList and matches on id. A null list counts as not a
     * favorite. currentItem.stationId must not be null.
     */
    private boolean isInFavorites(List<RadioItem> items) {
        // The whole fetched list is kept in favoriteList, whether or not a match is found.
        favoriteList = items;
        if (items != null) {
            int size = favoriteList.size();
            for (int i = 0; i < size; i++) {
                RadioItem item = favoriteList.get(i);
                // equals is called on the current item's id, so an entry with a null stationId
                // simply fails to match.
                if (currentItem.stationId.equals(item.stationId)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Chooses the selected or default favourite drawable from isFavorite, posted through the
     * handler like the other view updates made from callbacks.
     */
    private void updateHeart() {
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
     * Both favourite callbacks post to the handler, flip isFavorite rather than setting it, and
     * ask FragTiDalMain to refresh its favourites; failures only hide the progress and show a
     * toast.
     */
    private TidalApi.ActionCallback removeFavoriteCallback = new TidalApi.ActionCallback() {
        @Override
        public void onSuccess(String result) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // isFavorite is inverted, not set to false, which holds because the heart
                        // click only calls removeFavorite when isFavorite is true. After removal
                        // the heart uses select_icon_heart, not the default drawable that
                        // updateHeart uses.
                        isFavorite = !isFavorite;
                        heartButton.setBackgroundResource(R.drawable.select_icon_heart);
                        WAApplication.instance.showProgress(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("radionet_Delete_Success"));
                        FragTiDalMain.refreshFavorites();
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
                        WAApplication.instance.showProgress(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("radionet_Delete_Failed"));
                    }
                });
            }
        }
    };

    private TidalApi.ActionCallback addFavoriteCallback = new TidalApi.ActionCallback() {
        @Override
        public void onSuccess(String result) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showProgress(getActivity(), false, null);
                        isFavorite = !isFavorite;
                        // On success the heart shows the selected drawable, the same one
                        // updateHeart uses for a favourite.
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                        WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("radionet_Added_Successfully"));
                        FragTiDalMain.refreshFavorites();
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
                        WAApplication.instance.showProgress(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("radionet_Add_Failedy"));
                    }
                });
            }
        }
    };

    private void loadAlbums() {
        // Loads albums for currentItem.artistId, passing 0 and 50 along with the 160x160 size;
        // albumsLoadCallback receives the results.
        TidalApi.getArtistAlbums("artists", "" + currentItem.artistId, "160x160", "ALBUMS", 0, 50, this.albumsLoadCallback);
    }

    TidalApi.ListCallback tracksLoadCallback = new TidalApi.ListCallback() {
        @Override
        public void onSuccess(String type, int total, List<AlbumTrack> items) {
            // The tracks are stored even when the threshold is not reached yet, so a later
            // completion's refreshLists still binds them.
            completedCount++;
            if (handler != null) {
                tracksResult = items;
                if (completedCount >= expectedCount) {
                    WAApplication.instance.showProgress(getActivity(), false, null);
                    refreshLists();
                }
            }
        }

        @Override
        public void onFailure(Throwable e) {
            // A failed track load leaves tracksResult as it was, so refreshLists treats the track
            // section as empty unless an earlier load filled it.
            completedCount++;
            if (handler == null) {
                WAApplication.instance.showProgress(getActivity(), false, null);
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (tracksAdapter == null) {
                        return;
                    }
                    // The count check runs on the handler's thread, after any increments already
                    // posted. It is skipped when tracksAdapter is null.
                    if (completedCount >= expectedCount) {
                        WAApplication.instance.showProgress(getActivity(), false, null);
                        refreshLists();
                    }
                }
            });
        }
    };

    TidalApi.ListCallback albumsLoadCallback = new TidalApi.ListCallback() {
        @Override
        public void onSuccess(String type, int total, List<AlbumTrack> items) {
            // The counter is incremented before the handler check, so this load counts even when
            // nothing is stored.
            completedCount++;
            if (handler != null) {
                if (items != null) {
                    // drop the album that is currently shown
                    for (int i = 0; i < items.size(); i++) {
                        AlbumTrack track = items.get(i);
                        track.albumId = track.itemId;
                        if (track.albumId == currentItem.id) {
                            // The loop stops after the first removal, because removing shifts
                            // later indices. Example: albums with ids 5, 9 and 12 and
                            // currentItem.id 9 leave 5 and 12, and album 12 keeps its old albumId
                            // because the loop stopped before reaching it.
                            items.remove(track);
                            break;
                        }
                    }
                }
                // A null response stores null, which refreshLists treats as having no albums.
                albumList = items;
                if (completedCount >= expectedCount) {
                    WAApplication.instance.showProgress(getActivity(), false, null);
                    refreshLists();
                }
            }
        }

        @Override
        public void onFailure(Throwable e) {
            completedCount++;
            if (FragPodcastDetail.this.handler == null) {
                WAApplication.instance.showProgress(getActivity(), false, null);
                return;
            }
            FragPodcastDetail.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // This follows the same rule as the tracks failure path. Nothing is refreshed
                    // while tracksAdapter is null.
                    if (FragPodcastDetail.this.tracksAdapter == null) {
                        return;
                    }
                    if (FragPodcastDetail.this.completedCount >= FragPodcastDetail.this.expectedCount) {
                        WAApplication.instance.showProgress(FragPodcastDetail.this.getActivity(), false, null);
                        FragPodcastDetail.this.refreshLists();
                    }
                }
            });
        }
    };

    private void search() {
        // The search progress hides itself after 20 seconds at the latest; the track and album
        // callbacks hide it earlier once the threshold is met.
        WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("radionet_Searching"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showProgress(getActivity(), false, null);
            }
        }, 20000L);
        showEmptyView(false);

        String id = "";
        // currentItem is typed RadioItem, so the instanceof test holds for any non-null item and
        // contextId is the id sent.
        if (this.currentItem instanceof RadioItem) {
            id = currentItem.contextId;
        } else {
            id = "" + currentItem.albumId;
        }
        // Requests tracks for this.type and the chosen id at 320x320, passing pageType and empty
        // strings for the remaining arguments.
        TidalApi.getPlaylistTracks(this.type, id, "320x320", "", pageType, "", tracksLoadCallback);
    }

    /**
     * An item counts as playing when the device song's title equals its sourceName and the device
     * song's playUri equals its playUri; with no current device the result is false. The device
     * values are the receivers of equals, so a null sourceName or playUri on the item simply fails
     * to match.
     */
    private boolean isCurrentPlaying(RadioItem item) {
        boolean result = false;
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            PlayerStatus status = deviceItem.playerStatus;
            if ((status.songInfo.title.equals(item.sourceName)) && (status.songInfo.playUri.equals(item.playUri))) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void showLoading(boolean show) {
        ((MusicContentPagersActivity) getActivity()).setPlayViewVisible(true);
        if (show) {
            WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("radionet_Loading____"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showProgress(getActivity(), false, null);
                }
            }, 3000L);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if ((data instanceof FragmentEvent)) {
            // A fragment hide event redraws the album and track sections from the stored lists.
            if (((FragmentEvent) data).getType() == FragmentEventType.TYPE_FRAGMENT_HIDE) {
                refreshLists();
            }
        }
        if ((data instanceof UpdateEvent)) {
            if (((UpdateEvent) data).getType().equals(UpdateType.TYPE_UPDATE_PLAYSTATUS)) {
                // Play status updates run on the UI thread: the button is synced again and the
                // three RadioNet adapters redraw their rows.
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
