/*
 * Shows the detail page for one Tidal album or playlist: a cover header, its track list and, when
 * asked for, a grid of the same artist's other albums. setData must be called before the view is
 * built. onActivityCreated then loads the cover, sends the track request and, if wanted, the
 * artist-albums request, and checks whether the item is among the user's favorites. The list
 * callbacks count finished requests in static counters and call updateViews once every expected
 * one has reported; updateViews posts the adapter changes through the handler. A single click
 * listener routes the buttons to play or pause, preset, favorite toggling and navigation, and
 * deleting a playlist track fetches an ETag first and then sends the delete.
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
import com.galsaza.app.WAApplication;
import com.galsaza.adapter.tidal.AlbumGridAdapter;
import com.galsaza.adapter.tidal.TrackListAdapter;
import com.galsaza.deviceapi.tidal.DeviceManager;
import com.galsaza.deviceapi.tidal.TidalApi;
import com.galsaza.deviceapi.tidal.TidalUrls;
import com.galsaza.model.PlayerStatus;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetAlbumsParams;
import com.galsaza.model.SongInfo;
import com.galsaza.model.event.FragmentEvent;
import com.galsaza.model.event.FragmentEventType;
import com.galsaza.model.tidal.ArtistAccount;
import com.galsaza.model.tidal.AlbumTrack;
import com.galsaza.model.tidal.PlaylistItem;
import com.galsaza.model.tidal.event.MyMusicChange;
import com.galsaza.model.tidal.event.MyMusicType;
import com.galsaza.model.tidal.event.MyMusicNotifier;
import com.galsaza.service.PlayService;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragNavigator;
import com.galsaza.view.pagesmsccontent.cover.CoverImage;
import com.galsaza.view.pagesmsccontent.cover.CoverPlaceholder;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabOtherAlbumsMoreInfo;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.AppConfig;
import config.ThemeColors;

import org.teleal.cling.support.c.a.b.f.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * As an Observer, update() redraws the lists when a fragment-hide event arrives.
 */
public class FragTabMyMusicTracksDetail extends FragTidalBase implements Observer {
    // Number of list requests to wait for before the lists are shown
    private static int requestTotal = 0;
    /**
     * Count of list callbacks that have reported, whether they succeeded or failed; setData resets
     * it. Because it is static, every instance of this page shares it, together with requestTotal.
     */
    private static int requestDone = 0;
    /**
     * Paging offset passed to the track, ETag and album-URL calls; nothing in this page changes it
     * from 0.
     */
    private static int offset = 0;

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private LinearLayout tabhostLayout = null;

    /**
     * initView sizes it to the full screen width and two fifths of that as its height.
     */
    private View headerView = null;
    private ImageView headerImage = null;
    private Button heartButton = null;
    private Button presetButton = null;
    private Button playButton = null;
    private TextView infoView = null;
    private TextView detailView = null;

    private ExpendListView trackListView = null;
    private AlbumGridAdapter albumsAdapter = null;
    private LinearLayout albumsLayout = null;
    private RelativeLayout albumsTitleLayout = null;
    private TextView otherAlbumsLabel = null;
    private TextView moreAlbumsView = null;
    private ExpendGridView albumsGridView = null;

    /**
     * Other albums by the artist, filled by albumsCallback with the album shown here removed; it
     * is also handed to the more-albums page.
     */
    private List<AlbumTrack> albumList = null;
    /**
     * Tracks from tracksCallback; updateViews copies them into trackAdapter.
     */
    private List<AlbumTrack> trackList = null;

    /**
     * Created while the fragment is constructed, so it posts to that thread's looper; the network
     * callbacks use it to move UI work there.
     */
    private Handler handler = new Handler();

    private TrackListAdapter trackAdapter = null;

    /**
     * The album or playlist on show; a PlaylistItem marks a playlist. isInFavorites and openAlbum
     * write to itemId.
     */
    private AlbumTrack selectedItem = null;
    /**
     * Chooses which id field and which request are used. Values checked are "playlists", "albums",
     * "artists" and the artist-page groups "ALBUMS", "EPSANDSINGLES", "COMPILATIONS". Some methods
     * compare case-sensitively: there "albums" reads itemId while "ALBUMS" reads albumId.
     */
    private String category = "";
    private Resources resources = null;
    /**
     * When true, the track options dialog offers delete.
     */
    private boolean showDelete = false;

    /**
     * Set by favoriteCheckCallback and flipped only by the add and remove success callbacks; the
     * heart button reads it to pick add or remove.
     */
    private boolean favorite = false;
    /**
     * Whether the other-albums request is made and the grid can be shown.
     */
    private boolean hasAlbums = false;

    /**
     * Account for the selected device; checkFavorite reads its userId and sessionId.
     */
    private ArtistAccount playerInfo = null;

    /**
     * Last favorites list given to isInFavorites, kept even when it is null.
     */
    private List<AlbumTrack> currentList = null;

    /**
     * Must run before the view is created, because initView and onActivityCreated read these
     * fields. For example, hasAlbum true gives requestTotal 2 and requestDone 0, so the lists are
     * drawn only after both the tracks callback and the albums callback have reported.
     */
    public void setData(AlbumTrack selectedItem, String category, boolean showDelete, boolean hasAlbum)
    {
        this.selectedItem = selectedItem;
        this.category = category;
        this.showDelete = showDelete;
        this.hasAlbums = hasAlbum;
        if(hasAlbums)
            requestTotal = 2;
        else
            requestTotal = 1;
        requestDone = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept between onCreateView calls. A reused view is first removed
        // from its old parent, because Android throws when a View that already has a parent is
        // added to another container.
        if(null  == cview) {
            cview = inflater.inflate(R.layout.frag_tidal_tracks_detail, null);
        }else {
            if(cview.getParent() != null) {
                ViewGroup vp =(ViewGroup)cview.getParent();
                vp.removeView(cview);
            }
        }
        // The order matters: initView finds the views and creates the adapters, bindSlots then
        // attaches listeners to them, and initUtils tints views that initView found.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loads the cover as a bitmap, keeps it in the memory cache and caches the source on disk;
        // the same Tidal drawable is used while loading and on error.
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(com.galsaza.AllStream.R.drawable.global_images)
                .setErrorResId(com.galsaza.AllStream.R.drawable.global_images)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
        // Needs selectedItem, which setData supplies; on failure the header falls back to the
        // default Tidal artwork.
        GlideMgtUtil.loadBitmap(getContext(), selectedItem.albumArtUri, config, new BitmapLoadingListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        CoverImage.setBitmap(headerImage,bitmap);
                    }

                    @Override
                    public void onError() {
                        CoverPlaceholder.showDefault(headerImage, getActivity(), R.drawable.sourcemanage_tidalhome_017);
                    }
                });

        // Each request reports to a callback that increments requestDone. The album request is
        // made only when requestTotal counted it in setData.
        requestTracks();
        if(hasAlbums)
            requestArtistAlbums();

        // Runs alongside the list requests; its result only changes the heart button.
        checkFavorite();
    }

    /**
     * Asks for the artist's albums, starting at 0 with at most 50, using 160x160 art;
     * albumsCallback receives them.
     */
    private void requestArtistAlbums() {
        TidalApi.getArtistAlbums("artists", "" + selectedItem.artistId, "160x160", "ALBUMS", 0, 50, albumsCallback);
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        headerView  = cview.findViewById(R.id.content_header);
        // For example, a screen 1080 pixels wide gives a 1080 by 432 header.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(WAApplication.instance.screenWidth, WAApplication.instance.screenWidth * 2 / 5);

        headerView.setLayoutParams(layoutParams);

        headerImage = (ImageView) cview.findViewById(R.id.vcontent_header_img);
        heartButton = (Button) cview.findViewById(R.id.vheart);
        presetButton = (Button) cview.findViewById(R.id.vpreset);
        playButton = (Button)cview.findViewById(R.id.vplay);
        // In alarm mode the heart is hidden, and the preset button is hidden as well. App config
        // can hide either one regardless of mode.
        heartButton.setVisibility(bAlarmMode? View.INVISIBLE: View.VISIBLE);
        headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);

        if ((bAlarmMode || AppConfig.hidePreset) && presetButton != null)
        {
            presetButton.setVisibility(View.INVISIBLE);
        }
        if (AppConfig.hideFavorite)
        {
            heartButton.setVisibility(View.INVISIBLE);

        }

        backButton = (Button)cview.findViewById(R.id.vback);

        titleView = (TextView)cview.findViewById(R.id.vtitle);

        moreButton = (Button)cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        tabhostLayout = (LinearLayout)cview.findViewById(R.id.tabhost_layout);
        // This page has no tabs, so the tab host is removed from the layout.
        tabhostLayout.setVisibility(View.GONE);

        trackListView = (ExpendListView)cview.findViewById(R.id.vtracks);
        albumsLayout = (LinearLayout)cview.findViewById(R.id.content_albums);

        albumsTitleLayout = (RelativeLayout)cview.findViewById(R.id.vtitle_albums);
        otherAlbumsLabel = (TextView)cview.findViewById(R.id.grounp_albums);
        moreAlbumsView = (TextView)cview.findViewById(R.id.vmore_albums);

        albumsGridView = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);

        albumsAdapter = new AlbumGridAdapter(getActivity(), "ALBUMS", 4);
        albumsGridView.setAdapter(albumsAdapter);

        otherAlbumsLabel.setText(LocalizedStrings.getString("tidal_OTHER_ALBUMS").toUpperCase());
        // Stays hidden until updateViews has albums to show and hasAlbums is set.
        albumsLayout.setVisibility(View.GONE);
        moreAlbumsView.setText(LocalizedStrings.getString("tidal_More"));

        if(selectedItem != null)
        {
            this.titleView.setText(selectedItem.title.toUpperCase());
        }

        setEmptyText(cview, LocalizedStrings.getString("tidal_NO_Result"));
        showEmptyView(false);

        // May be fetched for a device other than the current one; selectedUUID comes from the base
        // class.
        playerInfo = DeviceManager.getInstance().getAccount(selectedUUID);

        trackAdapter = new TrackListAdapter(getActivity(), -1);
        trackAdapter.setAlarmMode(bAlarmMode);

        // Both sides are upper-cased, so "albums" and "ALBUMS" count as the same value. Album-type
        // categories hide the per-track album name, and every other category, playlists included,
        // shows it.
        if(!category.toUpperCase().equals("albums".toUpperCase())
                &&!category.toUpperCase().equals("EPSANDSINGLES".toUpperCase())
                &&!category.toUpperCase().equals("COMPILATIONS".toUpperCase())
                &&!category.toUpperCase().equals("ALBUMS".toUpperCase()))
            trackAdapter.setShowAlbum(true);
        else
            trackAdapter.setShowAlbum(false);
        trackListView.setAdapter(trackAdapter);
    }

    @Override
    public void bindSlots() {
        // All six views share one listener, which tells them apart by identity.
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
        heartButton.setOnClickListener(clickListener);
        moreAlbumsView.setOnClickListener(clickListener);
        // Tapping a grid cell opens that album's own detail page.
        albumsAdapter.setOnItemClickListener(new AlbumGridAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                openAlbum(position);
            }
        });

        // Tapping a row plays the whole list, starting at that row.
        trackAdapter.setOnItemClickListener(new TrackListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                playTrack(position);
            }
        });

        // Converts every row to a SongInfo, dropping rows that convert to null, and hands the list
        // and the tapped position to the base class options dialog. Singer, album, Tidal and
        // favorite options are always set, and delete is offered only when showDelete is true.
        trackAdapter.setOnMoreClickListener(new TrackListAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int position, List<AlbumTrack> array) {
                if(array != null && array.size() > 0)
                {
                    int length = array.size();
                    List<SongInfo> songArray = new ArrayList<>();
                    for(int i = 0; i < length; ++i)
                    {
                        final AlbumTrack albumTrack = array.get(i);
                        SongInfo song = AlbumTrack.toSongInfo(albumTrack);
                        if(song != null)
                            songArray.add(song);
                    }
                    setAlbumInfos(songArray, position);
                    if(showDelete)
                        setDelOption(true);
                    else
                        setDelOption(false);
                    setFavoriteOption();
                    setTidalInherit(true);
                    setSingerOption(true);
                    setAlbumOption(true);
                    setNextPlayOptionStatus();
                    // The dialog is anchored on the track list.
                    showDlg(trackListView);
                }
            }
        });
    }

    /**
     * Removes the chosen track from the playlist on show. The cast requires selectedItem to be a
     * PlaylistItem. The first step fetches the playlist's ETag, and deleteTrackCallback then sends
     * the delete itself.
     */
    @Override
    public void delTidalFavorites()
    {
        super.delTidalFavorites();
        WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("tidal_Deleting____"));
        // Hides the progress after 15 seconds even if no callback ever arrives.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.instance.showProgress(getActivity(), false, null);
            }
        }, 15000);
        TidalApi.getPlaylistEtag("playlists", ((PlaylistItem) selectedItem).uuid, offset, selectedItem.sessionId, deleteTrackCallback);
    }

    /**
     * Final step of a track delete. Each outcome is posted to the handler so that progress, toast
     * and list changes happen on the UI thread.
     */
    private TidalApi.ActionCallback removeResultCallback = new TidalApi.ActionCallback() {

        @Override
        public void onSuccess(String result) {
            if(handler != null)
            {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        WAApplication.instance.showProgress(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("tidal_Delete_success"));
                        if(trackAdapter != null) {
                            List<AlbumTrack> list = trackAdapter.getData();
                            if(list == null)
                                showEmptyView(true);
                            else {
                                // Uses the same index that deleteTrackCallback sent to the server,
                                // so the local list drops the row that the server removed.
                                list.remove(dlgSongOptions.selectedIndex);
                                // Notifies other My Music pages that the playlists changed, then
                                // redraws this page.
                                MyMusicChange mmChange = new MyMusicChange(MyMusicType.Type_My_Music_Playlists);
                                MyMusicNotifier.getInstance().post(mmChange);
                                updateViews();
                            }
                        }
                    }
                });
            }
        }

        // The list is left as it was, and only the progress is cleared and a failure toast shown.
        @Override
        public void onFailure(Throwable error) {
            if(handler != null)
            {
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
     * Second step of a track delete. The result string it receives is passed on to
     * deletePlaylistTrack, and the session token is read again from the device account.
     */
    TidalApi.ActionCallback deleteTrackCallback = new TidalApi.ActionCallback() {
        @Override
        public void onSuccess(String result) {
            String token = DeviceManager.getInstance().getAccount(selectedUUID).sessionId;
            TidalApi.deletePlaylistTrack(((PlaylistItem) selectedItem).uuid, dlgSongOptions.selectedIndex, token, result, removeResultCallback);
        }

        @Override
        public void onFailure(Throwable error) {
            if(handler != null)
            {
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
     * Dispatches on which view was clicked; a click on any other view does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v == backButton)
            {
                FragNavigator.goBack(getActivity());
            }
            else if(v == moreButton)
            {
                // Opens the Tidal search page in vfrag and hides this page.
                FragTiDalSearchMain frag = new FragTiDalSearchMain();
                FragNavigator.addFragment(getActivity(), R.id.vfrag,frag , true);
                FragNavigator.hideFragment(getActivity(), FragTabMyMusicTracksDetail.this);
            }
            else if(v == heartButton)
            {
                // Chooses remove or add from the current favorite state. The state flips only in
                // the success callbacks, so a failed call leaves the heart as it was.
                if(favorite)
                    removeFavorite();
                else
                    addFavorite();
            }
            else if(v == presetButton) {
                presetAlbum();
            }
            else if(v == playButton)
            {
                togglePlay();
            }
            else if(v == moreAlbumsView)
            {
                // Passes the filtered albumList, which leaves out the album shown here, together
                // with the current category.
                FragTabOtherAlbumsMoreInfo frag = new FragTabOtherAlbumsMoreInfo();
                frag.setData(albumList, category);
                FragNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    /**
     * On success, tells My Music to reload playlists or albums, chosen by category. That step is
     * skipped when the fragment is no longer attached, but the favorite flag and the heart are
     * updated either way.
     */
    private TidalApi.ActionCallback addFavoriteCallback = new TidalApi.ActionCallback() {

        @Override
        public void onSuccess(String result) {
            if(handler != null)
            {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            MyMusicChange mmChange = null;
                            if (category.equals("playlists"))
                                mmChange = new MyMusicChange(MyMusicType.Type_My_Music_Playlists);
                            else
                                mmChange = new MyMusicChange(MyMusicType.Type_My_Music_Album);
                            MyMusicNotifier.getInstance().post(mmChange);
                        }

                        // Flips the flag rather than setting it to true; this relies on
                        // addFavorite being called only while favorite is false.
                        favorite = !favorite;
                        WAApplication.instance.showProgress(getActivity(), false, null);
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                        WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("tidal_Added_successfully"));
                    }
                });
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if(handler != null)
            {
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

    /**
     * Picks id, type and idKey. A PlaylistItem always sends its uuid under "uuid". Otherwise
     * "albums" sends itemId and every other category sends albumId, both under "albumId". For
     * example, category "EPSANDSINGLES" with albumId 12345 sends id "12345", type "albums", idKey
     * "albumId".
     */
    private void addFavorite() {
        WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("tidal_Please_wait"));
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.instance.showProgress(getActivity(), false, null);
            }
        }, 15000);
        showEmptyView(false);

        // Requires an account for selectedUUID; its session token authorises the call.
        ArtistAccount account = DeviceManager.getInstance().getAccount(selectedUUID);

        String userId = account.userId;
        String token = account.sessionId;

        String id = "";
        String type = "";
        String idKey = "uuid";
        if(selectedItem instanceof PlaylistItem)
        {
            id = ((PlaylistItem) selectedItem).uuid;
            type = "playlists";
        }
        else if(category.equals("albums"))
        {
            id = "" + selectedItem.itemId;
            type = "albums";
            idKey = "albumId";
        }
        else if(category.equals("ALBUMS")
                ||category.equals("EPSANDSINGLES")
                ||category.equals("COMPILATIONS"))
        {
            id = "" + selectedItem.albumId;
            type = "albums";
            idKey = "albumId";
        }
        else
        {
            id = "" + selectedItem.albumId;
            type = "albums";
            idKey = "albumId";
        }
        // userId is the account's, not the speaker's id.
        TidalApi.addFavorite(userId, type, idKey, id, token, addFavoriteCallback);
    }

    /**
     * Mirrors addFavoriteCallback but restores the plain heart drawable and shows the delete
     * toast.
     */
    private TidalApi.ActionCallback removeFavoriteCallback = new TidalApi.ActionCallback() {

        @Override
        public void onSuccess(String result) {
            if(handler != null)
            {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            MyMusicChange mmChange = null;
                            if (category.equals("playlists"))
                                mmChange = new MyMusicChange(MyMusicType.Type_My_Music_Playlists);
                            else
                                mmChange = new MyMusicChange(MyMusicType.Type_My_Music_Album);
                            MyMusicNotifier.getInstance().post(mmChange);
                        }

                        favorite = !favorite;
                        heartButton.setBackgroundResource(R.drawable.select_icon_heart);
                        WAApplication.instance.showProgress(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("tidal_Delete_success"));
                    }
                });
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if(handler != null)
            {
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
     * Album-type categories, compared ignoring case, send itemId, whereas addFavorite uses albumId
     * for the upper-case ones. When the favorites check matched, isInFavorites has already copied
     * albumId into itemId, so both calls name the same album. Only album-type categories and
     * playlists choose an id here.
     */
    private void removeFavorite() {
        WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("tidal_Deleting____"));
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.instance.showProgress(getActivity(), false, null);
            }
        }, 15000);
        showEmptyView(false);

        ArtistAccount account = DeviceManager.getInstance().getAccount(selectedUUID);

        String userId = account.userId;
        String token = account.sessionId;

        String id = "";
        String type = "";
        if(category.equalsIgnoreCase("albums")
                ||category.equalsIgnoreCase("EPSANDSINGLES")
                ||category.equalsIgnoreCase("COMPILATIONS"))
        {
            id = "" + selectedItem.itemId;
            type = "albums";
        }
        else if(category.equalsIgnoreCase("playlists"))
        {
            id = ((PlaylistItem) selectedItem).uuid;
            type = "playlists";
        }

        TidalApi.removeFavorite(userId, type, id, token, removeFavoriteCallback);
    }

    /**
     * Copies albumId into itemId because the new page gets the category "albums", and under that
     * category this page's own requests read itemId.
     */
    private void openAlbum(int position) {
        FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
        AlbumTrack item = albumList.get(position);
        item.itemId = item.albumId;
        frag.setData(item, "albums");
        FragNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
    }

    /**
     * Builds the play queue from every row that converts to a SongInfo, then derives the list id
     * with the same rules as requestTracks. The queue URL is a playlist URL at offset 0 or an
     * album URL at offset.
     */
    private void playTrack(int position) {
        List<AlbumTrack> array = trackAdapter.getData();
        // An empty or null list makes tapping play do nothing.
        if(array != null && array.size() > 0)
        {
            int length = array.size();
            List<SongInfo> songArray = new ArrayList<>();
            for(int i = 0; i < length; ++i)
            {
                AlbumTrack albumTrack = array.get(i);
                SongInfo song = AlbumTrack.toSongInfo(albumTrack);
                if(song != null)
                    songArray.add(song);
            }
            String id = "";
            if(selectedItem instanceof PlaylistItem)
            {
                id = ((PlaylistItem) selectedItem).uuid;
            }
            else if(category.equals("albums"))
            {
                id = "" + selectedItem.itemId;
            }
            else if(category.equals("ALBUMS")
                    ||category.equals("EPSANDSINGLES")
                    ||category.equals("COMPILATIONS"))
            {
                id = "" + selectedItem.albumId;
            }
            else
            {
                id = "" + selectedItem.albumId;
            }
            String url = "";
            if(category.equals("playlists"))
            {
                url = TidalUrls.playlistUrl("playlists", id, 0, selectedItem.sessionId);
            }
            else
            {
                url = TidalUrls.albumUrl(id, offset, selectedItem.sessionId);
            }
            // Fields b, c, d and j are set to the list title, "Tidal", the queue URL and false.
            a_2 item = new a_2();
            item.b = selectedItem.title;
            item.c = "Tidal";
            item.d = url;
            item.j = false;

            // In alarm mode, b becomes "track title - list title" and the item goes to the alarm
            // source picker instead of playing. For example, track "Intro" on album "Live" gives
            // "Intro - Live".
            if(bAlarmMode)
            {
                item.b = array.get(position).title + " - " + selectedItem.title;
                selectAlarmSource(item, songArray, position);
            }
            else
            {
                // Starts the queue on the device at the tapped position, then shows the
                // three-second wait indicator.
                PlayService.playQueue(item, songArray, position);
                withWaiting3sShowing();
            }
        }
    }

    /**
     * Does nothing when no device is selected. If the device is already playing a song from this
     * list, the status cycles: STOPPED goes to PLAYING, PLAYING to PAUSED_PLAYBACK, and
     * PAUSED_PLAYBACK to PLAYING. Any other status is written back unchanged. If the device is not
     * playing this list, playback starts from the first track.
     */
    private void togglePlay() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if(deviceItem != null)
        {
            if (bAlarmMode)
            {
                playTrack(0);
            }
            else
            {
                PlayerStatus info = deviceItem.playerStatus;
                if(isPlayingThisList())
                {
                    String status= info.getPlayStatus();
                    if(status.equals("STOPPED"))
                    {
                        WAApplication.instance.getPlayController().play();
                        status = "PLAYING";
                    }
                    else if(status.equals("PLAYING"))
                    {
                        WAApplication.instance.getPlayController().pause();
                        status = "PAUSED_PLAYBACK";
                    }
                    else if(status.equals("PAUSED_PLAYBACK"))
                    {
                        WAApplication.instance.getPlayController().play();
                        status= "PLAYING";
                    }
                    // Writes the expected status locally so the button changes before the device
                    // reports it.
                    info.setPlayStatus(status);
                    updatePlayButton(status);
                }
                else
                {
                    playTrack(0);
                }
            }
        }
    }

    /**
     * True as soon as any row's title, album and artist all equal those of the device's current
     * song. It expects the adapter data and those song fields to be non-null. AlbumTrack rows are
     * read as SongInfo.
     */
    private boolean isPlayingThisList()
    {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if(deviceItem != null)
        {
            PlayerStatus info = deviceItem.playerStatus;
            List<AlbumTrack> array = trackAdapter.getData();
            int length = array.size();
            for(int i = 0; i < length; ++i)
            {
                SongInfo songInfo = array.get(i);
                if(info.songInfo.title.equals(songInfo.title)
                        && info.songInfo.album.equals(songInfo.album)
                        && info.songInfo.artist.equals(songInfo.artist))
                    return true;
            }
        }
        return false;
    }

    /**
     * In alarm mode the button is left alone. STOPPED and PAUSED_PLAYBACK share one drawable and
     * PLAYING uses the other; any other status leaves the button unchanged. The change is posted
     * so it is safe to call from any thread.
     */
    private void updatePlayButton(final String status)
    {
        if (bAlarmMode==true) return;

        handler.post(new Runnable() {

            @Override
            public void run() {
                if(status.equals("STOPPED"))
                {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                }
                else if(status.equals("PLAYING"))
                {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                }
                else if(status.equals("PAUSED_PLAYBACK"))
                {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                }
            }
        });
    }

    /**
     * With rows present, the button follows the device's status when this list is playing and
     * shows STOPPED otherwise. When no device is selected it returns before notifyDataSetChanged,
     * so the rows are not refreshed.
     */
    public void refreshPlayState()
    {
        if(trackAdapter != null)
        {
            List<AlbumTrack> array = trackAdapter.getData();
            if(array.size() > 0)
            {
                DeviceItem deviceItem = WAApplication.instance.currentDevice;
                if(deviceItem == null)
                    return ;
                PlayerStatus info = deviceItem.playerStatus;
                if(isPlayingThisList())
                    updatePlayButton(info.getPlayStatus());
                else
                {
                    updatePlayButton("STOPPED");
                }
            }
            trackAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves the whole list as a preset. The song list, id and queue URL are built the same way as
     * in playTrack, with preset id 0 and start position 0. The queue name adds a unique suffix to
     * the title so that repeated presets of the same list differ. PubPresetFuc carries out the
     * rest using the anchor view and the activity.
     */
    private void presetAlbum() {
        if(trackAdapter != null)
        {
            List<AlbumTrack> array = trackAdapter.getData();
            if(array != null && array.size() > 0 )
            {
                List<SongInfo> songArray = new ArrayList<>();
                int length = array.size();
                for(int i = 0; i < length; ++i)
                {
                    final AlbumTrack albumTrack = array.get(i);
                    SongInfo song = AlbumTrack.toSongInfo(albumTrack);
                    if(song != null)
                        songArray.add(song);
                }
                String id = "";
                if(selectedItem instanceof PlaylistItem)
                {
                    id = ((PlaylistItem) selectedItem).uuid;
                }
                else if(category.equals("albums"))
                {
                    id = "" + selectedItem.itemId;
                }
                else if(category.equals("ALBUMS")
                        ||category.equals("EPSANDSINGLES")
                        ||category.equals("COMPILATIONS"))
                {
                    id = "" + selectedItem.albumId;
                }
                else
                {
                    id = "" + selectedItem.albumId;
                }
                String url = "";
                if(category.equals("playlists"))
                {
                    url = TidalUrls.playlistUrl("playlists", id, 0, selectedItem.sessionId);
                }
                else
                {
                    url = TidalUrls.albumUrl(id, offset, selectedItem.sessionId);
                }

                PresetAlbumsParams presetInfo = new PresetAlbumsParams();
                presetInfo.activity = getActivity();
                presetInfo.anchorView = trackListView;
                presetInfo.presetId = 0;
                presetInfo.queueUrl = url;
                presetInfo.albumName = selectedItem.title;
                presetInfo.position = 0;
                presetInfo.position = 0;
                presetInfo.coverUrl = selectedItem.albumArtUri;
                presetInfo.songs = songArray;
                presetInfo.queueName = selectedItem.title + PresetAlbumsParams.uniqueSuffix();
                presetInfo.source = "Tidal";
                presetInfo.isRadio = false;
                presetInfo.accountName = DeviceManager.getInstance().getAccount(selectedUUID).userName;
                new PubPresetFuc().doPresetAlbums(presetInfo);
            }
        }
    }

    /**
     * Counts itself before anything else, so even an empty result counts toward requestTotal.
     */
    TidalApi.ListCallback albumsCallback = new TidalApi.ListCallback() {
        @Override
        public void onSuccess(String type, int total, List<AlbumTrack> arrayList) {
            requestDone++;

            if(handler != null)
            {
                if(arrayList != null)
                {
                    // Leave the album shown on this page out of the other albums
                    for(int i = 0; i < arrayList.size(); ++i)
                    {
                        AlbumTrack album = arrayList.get(i);
                        album.itemId = album.albumId;
                        // Drops only the first album whose id equals the one on show. For example,
                        // while showing album 77, the results [77, 80, 91] become [80, 91].
                        if(album.itemId == selectedItem.itemId)
                        {
                            arrayList.remove(album);
                            break;
                        }
                    }
                }
                albumList = arrayList;
                // Only the callback that arrives last, among the expected ones, draws the lists.
                // With requestTotal 2, that is whichever of the tracks and albums replies comes
                // second.
                if(requestDone >= requestTotal)
                {
                    WAApplication.instance.showProgress(getActivity(), false, null);
                    updateViews();
                }
            }
        }

        // A failure still counts, so a failed albums request cannot stop the tracks from being
        // shown. The check itself is posted to the UI thread.
        @Override
        public void onFailure(Throwable error) {
            requestDone++;
            if(handler == null)
            {
                WAApplication.instance.showProgress(getActivity(), false, null);
            }
            else
            {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if(trackAdapter != null) {
                            if(requestDone >= requestTotal)
                            {
                                WAApplication.instance.showProgress(getActivity(), false, null);
                                updateViews();
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Same counting scheme as albumsCallback, for the track list.
     */
    TidalApi.ListCallback tracksCallback = new TidalApi.ListCallback() {
        @Override
        public void onSuccess(String type, int total, List<AlbumTrack> arrayList) {
            requestDone++;

            if(handler != null)
            {
                trackList = arrayList;
                if(requestDone >= requestTotal)
                {
                    WAApplication.instance.showProgress(getActivity(), false, null);
                    updateViews();
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
            requestDone++;
            if(handler == null)
            {
                WAApplication.instance.showProgress(getActivity(), false, null);
            }
            else
            {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if(trackAdapter != null) {
                            if(requestDone >= requestTotal)
                            {
                                WAApplication.instance.showProgress(getActivity(), false, null);
                                updateViews();
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * The emptiness flags are taken when this is called, and the view changes are posted. If both
     * lists are empty it only clears the progress and leaves the views as they were, with the
     * empty view still off.
     */
    private void updateViews()
    {
        boolean isAlbumsempty = (albumList == null || albumList.size() == 0);
        boolean isTracksempty = (trackList == null || trackList.size() == 0);

        if(isAlbumsempty&isTracksempty)
        {
            WAApplication.instance.showProgress(getActivity(), false, null);
            return;
        }

        if(handler != null)
        {
            final boolean noAlbums = isAlbumsempty;
            final boolean noTracks = isTracksempty;
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // The albums grid can appear only when this page asked for albums and some
                    // came back.
                    if(hasAlbums) {
                        if(noAlbums)
                            albumsLayout.setVisibility(View.GONE);
                        else {
                            albumsLayout.setVisibility(View.VISIBLE);
                            albumsAdapter.setData(albumList);
                            albumsAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                        albumsLayout.setVisibility(View.GONE);

                    if(noTracks)
                        trackListView.setVisibility(View.GONE);
                    else {
                        trackListView.setVisibility(View.VISIBLE);
                        trackAdapter.setData(trackList);
                        trackAdapter.notifyDataSetChanged();
                        // Runs after the adapter holds the new rows, so the play button is judged
                        // against them.
                        refreshPlayState();
                    }
                }
            });
        }
    }

    /**
     * Chooses the favorites list by category: user playlists for "playlists", favorite albums for
     * album-type categories, favorite artists for "artists". Each list is requested up to 9999
     * entries. Other categories send no request, so the heart keeps its default look.
     */
    private void checkFavorite()
    {
        if(handler != null)
        {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if(category.equalsIgnoreCase("playlists"))
                    {
                        TidalApi.getUserPlaylists(playerInfo.userId, "playlists",playerInfo.sessionId, "320x214", 0, 9999, favoriteCheckCallback);
                    }
                    else if(category.equalsIgnoreCase("albums")
                            ||category.equalsIgnoreCase("EPSANDSINGLES")
                            ||category.equalsIgnoreCase("COMPILATIONS"))
                    {
                        TidalApi.getUserFavorites(playerInfo.userId, "albums",playerInfo.sessionId, "160x160", 0, 9999, favoriteCheckCallback);

                    }
                    else if(category.equalsIgnoreCase("artists"))
                    {
                        TidalApi.getUserFavorites(playerInfo.userId, "artists", playerInfo.sessionId, "320x214", 0, 9999, favoriteCheckCallback);
                    }
                }
            });
        }
    }

    /**
     * On success, the membership test and the heart update run on the UI thread. On failure the
     * current favorite value is kept and only redrawn.
     */
    TidalApi.ListCallback favoriteCheckCallback = new TidalApi.ListCallback() {

        @Override
        public void onSuccess(String type, int total, final List<AlbumTrack> arrayList) {
            if(handler != null)
            {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        favorite = isInFavorites(arrayList);
                        updateFavoriteButton();
                    }
                });
            }
        }

        @Override
        public void onFailure(Throwable error) {
            updateFavoriteButton();
        }
    };

    /**
     * Matching depends on category, and this has a side effect: for album-type categories it can
     * write albumId into selectedItem.itemId, which removeFavorite later sends.
     */
    private boolean isInFavorites(List<AlbumTrack> arrayList)
    {
        currentList = arrayList;
        if(arrayList == null)
            return false;

        int length = currentList.size();

        for(int i = 0; i < length; ++i)
        {
            AlbumTrack album = currentList.get(i);
            if(category.equalsIgnoreCase("playlists"))
            {
                if(((PlaylistItem) selectedItem).uuid.equals(((PlaylistItem) album).uuid))
                    return true;
            }
            else if(category.equalsIgnoreCase("albums"))
            {
                // A non-zero itemId is tried first, then albumId. For example, with itemId 0 and
                // albumId 555, a favorite whose itemId is 555 matches on the second test and
                // itemId becomes 555.
                long uid = selectedItem.itemId;
                if(uid == album.itemId
                        && uid != 0)
                {
                    selectedItem.itemId = uid;
                    return true;
                }
                uid = selectedItem.albumId;
                if(uid == album.itemId)
                {
                    selectedItem.itemId = uid;
                    return true;
                }
            }
            else if(category.equalsIgnoreCase("EPSANDSINGLES"))
            {
                // Copies albumId into itemId before comparing, even when no entry matches.
                selectedItem.itemId = selectedItem.albumId;
                if(selectedItem.itemId == album.itemId)
                    return true;
            }
            else if(category.equalsIgnoreCase("COMPILATIONS"))
            {
                selectedItem.itemId = selectedItem.albumId;
                if(selectedItem.itemId == album.itemId)
                    return true;
            }
            else if(category.equalsIgnoreCase("artists"))
            {
                // Artists are compared by artistId alone.
                if(selectedItem.artistId == album.artistId)
                    return true;
            }
        }
        return false;
    }

    /**
     * Posted so that it can be called from callback threads; it shows the selected or default
     * heart from favorite.
     */
    private void updateFavoriteButton() {
        if(handler != null)
        {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if(favorite)
                    {
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                    }
                    else
                    {
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_default);
                    }
                }
            });
        }
    }

    /**
     * Shows progress with a 15-second fallback hide, then derives the id. A PlaylistItem uses its
     * uuid, "albums" uses itemId, and every other category uses albumId. addFavorite, playTrack
     * and presetAlbum use the same rules.
     */
    private void requestTracks()
    {
        WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("tidal_Please_wait"));
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.instance.showProgress(getActivity(), false, null);
            }
        }, 15000);
        showEmptyView(false);
        String id = "";
        if(selectedItem instanceof PlaylistItem)
        {
            id = ((PlaylistItem) selectedItem).uuid;
        }
        else if(category.equals("albums"))
        {
            id = "" + selectedItem.itemId;
        }
        else if(category.equals("ALBUMS")
                ||category.equals("EPSANDSINGLES")
                ||category.equals("COMPILATIONS"))
        {
            id = "" + selectedItem.albumId;
        }
        else
        {
            id = "" + selectedItem.albumId;
        }

        // Which endpoint is used depends on the category and not on the item's type. Both requests
        // ask for 320x320 art at offset and report to tracksCallback.
        if(category.equals("playlists"))
            TidalApi.getPlaylistTracks("playlists", id,"320x320", "", offset, selectedItem.sessionId, tracksCallback);
        else
            TidalApi.getAlbumTracks(id, "320x320", "", offset, selectedItem.sessionId, tracksCallback);
    }

    /**
     * The base class handles the event first. A fragment-hide event then redraws the lists from
     * the data already held.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if(data instanceof FragmentEvent)
        {
            FragmentEvent event = (FragmentEvent) data;
            if(event.getType() == FragmentEventType.TYPE_FRAGMENT_HIDE)
            {
                updateViews();
            }
        }
    }

    /**
     * Theme colours are applied after the base set-up, using views found in initView.
     */
    @Override
    public void initUtils() {
        super.initUtils();

        initThemeColors();
    }

    /**
     * The group icon is tinted with the icon tint colour and the more arrow with the text colour.
     * setBounds is needed because setCompoundDrawables draws with the drawable's own bounds. If
     * tinting returns null, the icon is simply skipped.
     */
    private void  initThemeColors()
    {
        int color = ThemeColors.textColor;
        int tintColor = ThemeColors.iconTintColor;

        Drawable headDrawable = LocalizedStrings.tintDrawable(WAApplication.instance, resources.getDrawable(R.drawable.sourcemanage_tidalhome_009), tintColor);

        if(headDrawable != null)
        {
            headDrawable.setBounds(0, 0, headDrawable.getMinimumWidth(), headDrawable.getMinimumHeight());
            otherAlbumsLabel.setCompoundDrawables(headDrawable, null, null, null);
        }

        otherAlbumsLabel.setTextColor(color);

        Drawable itemDrawable = LocalizedStrings.tintDrawable(WAApplication.instance, resources.getDrawable(R.drawable.select_icon_menu_local_more), ThemeColors.textColor);
        if(itemDrawable != null)
        {
            itemDrawable.setBounds(0, 0, itemDrawable.getMinimumWidth(), itemDrawable.getMinimumHeight());
            moreAlbumsView.setCompoundDrawables(null, null, itemDrawable, null);
        }

        moreAlbumsView.setTextColor(color);
    }
}
