/*
 * Runs a Deezer catalogue search and shows the results as four preview sections: artists, albums,
 * tracks and playlists. A query submitted in the search popup is sent as one request to the
 * address held in searchUrlInfo. The reply lists per-type sections, and each section is then
 * fetched by its own request. Each section reply fills its adapter and sets a has flag, and
 * updateEmptyState combines those flags to choose between the results layout and the empty view.
 * Every request is retried up to three times, and the current searchQuery is compared with the
 * query a reply belongs to so that replies from an older search are dropped.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.LocalizedStrings;
import com.pulltorefresh.library.view.PTRScrollView;
import com.galsaza.AllStream.R;
import com.galsaza.adapter.deezer.DeezerBaseAdapter;
import com.galsaza.adapter.deezer.DeezerItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.deviceapi.deezer.DeezerRequest;
import com.galsaza.deviceapi.util.log.AppLog;
import com.galsaza.model.SearchKeyword;
import com.galsaza.model.SongInfo;
import com.galsaza.model.deezer.DeezerConverter;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.event.FragmentEvent;
import com.galsaza.model.event.FragmentEventType;
import com.galsaza.service.PlayService;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragNavigator;
import com.galsaza.view.popup.SearchPopup;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

public class FragDeezerSearch extends FragDeezerBase {
    /**
     * Static and shared by all instances; onSearch returns at once while it is null, so it must
     * hold a DeezerEntry with a url before any search can start.
     */
    public static DeezerEntry searchUrlInfo = null;

    // UI component
    private Button backButton = null;
    private TextView titleView = null;

    private View searchHead = null;
    private TextView searchInput = null;

    private RelativeLayout searchHintLayout = null;
    private RelativeLayout searchingLayout = null;
    private ImageView loadingIcon = null;
    private TextView loadingText = null;
    private TextView searchHintText = null;

    /**
     * Query of the search now in progress, starting empty. Callbacks compare it with the query
     * their request was made for, and the popup is refilled with it when reopened.
     */
    private String searchQuery = "";

    /**
     * Kept in a field so SearchCallback.onFailure can resend exactly the same top-level request.
     */
    String searchUrl = "";
    /**
     * Created on the first search and reused afterwards, so it is one object across searches.
     */
    SearchCallback searchCallback = null;

    // 搜索结果
    private RelativeLayout searchResultLayout = null;
    // 艺人
    private LinearLayout artistsLayout = null;
    private Button seeAllArtistsButton = null;
    private TextView artistsTitle = null;
    private ExpendListView artistsList = null;
    private DeezerItemAdapter artistsAdapter = null;
    /**
     * Last reply for this section, or null. Read by the See all button; it can be set even when
     * the section holds no items.
     */
    private DeezerEntry artistsResult = null;
    // 歌曲
    private LinearLayout tracksLayout = null;
    private Button seeAllTracksButton = null;
    private TextView tracksTitle = null;
    private ExpendListView tracksList = null;
    private DeezerItemAdapter tracksAdapter = null;
    /**
     * Last tracks reply, or null; track item clicks do nothing while it is null, and its url is
     * passed on to the play queue.
     */
    private DeezerEntry tracksResult = null;
    // 专辑
    private LinearLayout albumsLayout = null;
    private Button seeAllAlbumsButton = null;
    private TextView albumsTitle = null;
    private ExpendListView albumsList = null;
    private DeezerItemAdapter albumsAdapter = null;
    private DeezerEntry albumsResult = null;
    // 播放列表
    private LinearLayout playlistsLayout = null;
    private Button seeAllPlaylistsButton = null;
    private TextView playlistsTitle = null;
    private ExpendListView playlistsList = null;
    private DeezerItemAdapter playlistsAdapter = null;
    private DeezerEntry playlistsResult = null;

    private SearchPopup searchPopup;

    View header;
    private Button moreButton;

    /**
     * The view is inflated only once, while cview is null; later calls return the same tree, so
     * the setup below and its listeners run only once per fragment instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_deezer_search,
                    null);

            // The order matters: bindSlots attaches listeners to the widgets and to the popup that
            // initView creates, so it must run after initView.
            initView();

            bindSlots();

            initUtils();
        }

        return cview;
    }

    @Override
    public void initView() {
        super.initView();

        header = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);

         /*Title*/
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        titleView.setText(LocalizedStrings.getString("deezer_Deezer_Search").toUpperCase());

        // 搜索框
        searchHead = cview.findViewById(R.id.search_head);
        searchInput = (TextView) cview.findViewById(R.id.text);

        searchHintLayout = (RelativeLayout) cview
                .findViewById(R.id.layout_search_hint);
        searchingLayout = (RelativeLayout) cview
                .findViewById(R.id.layout_searching);
        loadingIcon = (ImageView) cview.findViewById(R.id.iv_loading);
        loadingText = (TextView) cview.findViewById(R.id.tv_loading);
        searchHintText = (TextView) cview.findViewById(R.id.tv_search_hint);
        searchHintText
                .setText(LocalizedStrings.getString(
                        "deezer_Search_the_entire_Deezer_catalogue_for_albums__tracks__artists_and_playlists_"));

        mainView = (PTRScrollView) cview.findViewById(R.id.main_view);
        // The more button is kept invisible rather than gone, so it still holds its place in the
        // header layout.
        moreButton.setVisibility(View.INVISIBLE);
        // Until the first search, the box shows the localized Search label as a placeholder;
        // onSearch replaces it with the query text and restyles the box.
        searchInput.setText(LocalizedStrings.getString("content_Search"));
        initPageView(cview);

        // The loading icon's background is assumed to be an AnimationDrawable. With one-shot off
        // it loops for the life of the view; whether it is seen depends only on searchingLayout's
        // visibility.
        AnimationDrawable anim = (AnimationDrawable) loadingIcon
                .getBackground();
        anim.setOneShot(false);
        anim.start();

        // The popup must exist before bindSlots runs, because bindSlots installs the search
        // listener on it.
        initSearchPopup();

        // 搜索结果
        searchResultLayout = (RelativeLayout) cview
                .findViewById(R.id.layout_search_result);
        // 艺人
        artistsLayout = (LinearLayout) cview.findViewById(R.id.layout_artists);

        seeAllArtistsButton = (Button) cview.findViewById(R.id.btn_artists);
        seeAllArtistsButton.setText(LocalizedStrings.getString("deezer_See_all_artists")
                + " >");
        artistsTitle = (TextView) cview.findViewById(R.id.txt_artists);
        artistsTitle.setText(LocalizedStrings.getString("deezer_Artists"));
        artistsList = (ExpendListView) cview.findViewById(R.id.vlist_artists);
        artistsList.setDivider(null);
        artistsAdapter = new DeezerItemAdapter(FragDeezerSearch.this);
        // Each of the four adapters gets a max count of 3, and the See all buttons in the show
        // methods use the same threshold of 3.
        artistsAdapter.setMaxCount(3);
        artistsList.setAdapter(artistsAdapter);

        // 歌曲
        tracksLayout = (LinearLayout) cview.findViewById(R.id.layout_tracks);
        seeAllTracksButton = (Button) cview.findViewById(R.id.btn_tracks);
        seeAllTracksButton.setText(LocalizedStrings.getString("deezer_See_all_tracks")
                + " >");
        tracksTitle = (TextView) cview.findViewById(R.id.txt_tracks);
        tracksTitle.setText(LocalizedStrings.getString("deezer_Tracks"));
        tracksList = (ExpendListView) cview.findViewById(R.id.vlist_tracks);
        tracksList.setDivider(null);
        tracksAdapter = new DeezerItemAdapter(FragDeezerSearch.this);
        tracksAdapter.setMaxCount(3);
        tracksList.setAdapter(tracksAdapter);


        // 专辑
        albumsLayout = (LinearLayout) cview.findViewById(R.id.layout_albums);
        seeAllAlbumsButton = (Button) cview.findViewById(R.id.btn_albums);
        seeAllAlbumsButton.setText(LocalizedStrings.getString("deezer_See_all_albums")
                + " >");
        albumsTitle = (TextView) cview.findViewById(R.id.txt_albums);
        albumsTitle.setText(LocalizedStrings.getString("deezer_Albums"));
        albumsList = (ExpendListView) cview.findViewById(R.id.vlist_albums);
        albumsList.setDivider(null);
        albumsAdapter = new DeezerItemAdapter(FragDeezerSearch.this);
        albumsAdapter.setMaxCount(3);
        albumsList.setAdapter(albumsAdapter);

        // 播放列表
        playlistsLayout = (LinearLayout) cview
                .findViewById(R.id.layout_playlists);
        seeAllPlaylistsButton = (Button) cview
                .findViewById(R.id.btn_playlists);
        seeAllPlaylistsButton
                .setText(LocalizedStrings.getString("deezer_See_all_playlists")
                        + " >");
        playlistsTitle = (TextView) cview.findViewById(R.id.txt_playlists);
        playlistsTitle.setText(LocalizedStrings.getString("deezer_Playlists"));
        playlistsList = (ExpendListView) cview.findViewById(R.id.vlist_playlists);
        playlistsList.setDivider(null);
        playlistsAdapter = new DeezerItemAdapter(FragDeezerSearch.this);
        playlistsAdapter.setMaxCount(3);
        playlistsList.setAdapter(playlistsAdapter);
    }

    /**
     * Builds the popup with the key "deezer_search" and an empty hint; it is shown from
     * clickListener and dismissed in onPause.
     */
    private void initSearchPopup() {
        searchPopup = new SearchPopup(getActivity(), "deezer_search");
        searchPopup.setHint("");
    }

    /**
     * Wires the header clicks, the popup's search listener and the item and more listeners of all
     * four adapters; all of them use the views and adapters that initView set.
     */
    @Override
    public void bindSlots() {
        super.bindSlots();
        searchHead.setOnClickListener(clickListener);
        searchInput.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        searchPopup.setOnSearchListener(new SearchPopup.OnSearchListener() {
            @Override
            public void onSearch(SearchKeyword info) {
                if (searchUrlInfo == null) {
                    return;
                }

                // Stored before any request is sent, so replies from an earlier search no longer
                // match it and are dropped.
                searchQuery = info.text;

                ((RelativeLayout.LayoutParams) searchInput.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Switches the box from its placeholder look to a query look: full width, black
                // text, a search icon on the left and a clear icon on the right. Both drawables
                // need explicit bounds because setCompoundDrawables does not size them.
                searchInput.setTextColor(resources.getColor(R.color.black));
                Drawable iconSearch = resources.getDrawable(R.drawable.icon_search_make_f);
                iconSearch.setBounds(0, 0, iconSearch.getMinimumWidth(), iconSearch.getMinimumHeight());
                Drawable iconClear = resources.getDrawable(R.drawable.icon_search_del_f);
                iconClear.setBounds(0, 0, iconClear.getMinimumWidth(), iconClear.getMinimumHeight());
                searchInput.setCompoundDrawables(iconSearch, null, iconClear, null);
                searchInput.setText(searchQuery);

                // Passing the query makes the loading text read the localized Searching label
                // followed by the query in quotes.
                showSearching(true, searchQuery);

                // Created lazily and then kept, so every search shares one callback; its fail
                // counter starts again with each search.
                if (searchCallback == null) {
                    searchCallback = new SearchCallback();
                }
                searchCallback.failCount = 0;

                // Worked example: with url "U" and the query "daft punk", URLEncoder turns the
                // space into a plus sign, so the request goes to "U?t=all&q=daft+punk".
                String urlTemplate = FragDeezerSearch.searchUrlInfo.url + "?t=all&q=%s";
                String query = URLEncoder.encode(searchQuery);
                searchUrl = String.format(urlTemplate, query);

                // Old sections are hidden and emptied before the new request goes out, so results
                // from the previous query are not shown under the new one.
                clearResults();

                DeezerRequest.get(searchUrl, searchCallback);
            }
        });

        seeAllAlbumsButton.setOnClickListener(clickListener);
        seeAllArtistsButton.setOnClickListener(clickListener);
        seeAllTracksButton.setOnClickListener(clickListener);
        seeAllPlaylistsButton.setOnClickListener(clickListener);

        // Opens an artist detail fragment for the tapped entry; the last argument to showFragment
        // is true here and in the other detail and See all handlers.
        artistsAdapter.setOnItemClickListener(new DeezerBaseAdapter.OnItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> dataList) {
                DeezerEntry info = dataList.get(position);
                if (info != null) {
                    FragDeezerArtistDetail fragment = new FragDeezerArtistDetail();
                    fragment.setEntry(info);
                    FragDeezerBase.showFragment(getActivity(),
                            R.id.vfrag, fragment, true);
                }
            }
        });

        // Builds a one-song list from the entry for the options dialog. Artist, album and playlist
        // entries hide options 2 through 7, while tracks make 6 and 7 visible.
        artistsAdapter.setOnMoreClickListener(new DeezerBaseAdapter.OnMoreClickListener<DeezerEntry>() {
            @Override
            public void onMoreClick(int position, List<DeezerEntry> dataList) {
                DeezerEntry info = dataList.get(position);
                if (info == null) {
                    return;
                }

                List<SongInfo> infos = Arrays.asList(DeezerConverter.toSongInfo(info));
                setAlbumInfos(infos, 0);
                setItemInfo(info.info);

                setOptionsVisible(false, 2, 3, 4, 5, 6, 7);

                setSelectedItem(dataList, position);

                showDlg(cview);
            }
        });

        // Tapping a track starts playback from the tapped position and opens the play view.
        tracksAdapter.setOnItemClickListener(new DeezerBaseAdapter.OnItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> dataList) {
                // Bounds are checked here only. The other item handlers index dataList directly
                // and rely on the adapter to pass a valid position.
                if (position < 0 || position >= dataList.size()) {
                    return;
                }

                if (tracksResult == null) {
                    return;
                }

                // Fields b, c and d receive the current query, the literal "Deezer" and the tracks
                // section url, and the object is passed to playQueue with the tapped position.
                org.teleal.cling.support.c.a.b.f.a_2 info = new org.teleal.cling.support.c.a.b.f.a_2();
                info.b = searchQuery;
                info.c = "Deezer";
                info.d = tracksResult.url;

                // three empty placeholder entries
                List<SongInfo> infos = new ArrayList<SongInfo>();
                for (int i = 0; i < 3; i++) {
                    infos.add(new SongInfo());
                }

                PlayService.playQueue(info, infos, position);

                showPlayView(true);
            }
        });

        tracksAdapter.setOnMoreClickListener(new DeezerBaseAdapter.OnMoreClickListener<DeezerEntry>() {
            @Override
            public void onMoreClick(int position, List<DeezerEntry> dataList) {
                DeezerEntry info = dataList.get(position);
                if (info == null) {
                    return;
                }

                List<SongInfo> infos = Arrays.asList(DeezerConverter.toSongInfo(info));
                setAlbumInfos(infos, 0);

                // Unlike the other sections, tracks turn options 6 and 7 on, then
                // updateTrackOptions runs after the item and selection are set, just before the
                // dialog opens.
                setOptionsVisible(true, 6, 7);

                setItemInfo(info.info);

                setSelectedItem(dataList, position);

                updateTrackOptions();

                showDlg(cview);
            }
        });

        albumsAdapter.setOnItemClickListener(new DeezerBaseAdapter.OnItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> dataList) {
                DeezerEntry info = dataList.get(position);
                if (info != null) {
                    FragDeezerAlbumDetail fragment = new FragDeezerAlbumDetail();
                    fragment.setEntry(info);
                    FragDeezerBase.showFragment(getActivity(),
                            R.id.vfrag, fragment, true);
                }
            }
        });

        albumsAdapter.setOnMoreClickListener(new DeezerBaseAdapter.OnMoreClickListener<DeezerEntry>() {
            @Override
            public void onMoreClick(int position, List<DeezerEntry> dataList) {
                DeezerEntry info = dataList.get(position);
                if (info == null) {
                    return;
                }

                List<SongInfo> infos = Arrays.asList(DeezerConverter.toSongInfo(info));
                setAlbumInfos(infos, 0);

                setItemInfo(info.info);

                setOptionsVisible(false, 2, 3, 4, 5, 6, 7);

                setSelectedItem(dataList, position);

                showDlg(cview);
            }
        });

        playlistsAdapter.setOnItemClickListener(new DeezerBaseAdapter.OnItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> dataList) {
                DeezerEntry info = dataList.get(position);
                if (info != null) {
                    FragDeezerPlaylistDetail fragment = new FragDeezerPlaylistDetail();
                    fragment.setEntry(info);
                    FragDeezerBase.showFragment(getActivity(),
                            R.id.vfrag, fragment, true);
                }
            }
        });

        playlistsAdapter.setOnMoreClickListener(new DeezerBaseAdapter.OnMoreClickListener<DeezerEntry>() {
            @Override
            public void onMoreClick(int position, List<DeezerEntry> dataList) {
                DeezerEntry info = dataList.get(position);
                if (info == null) {
                    return;
                }

                List<SongInfo> infos = Arrays.asList(DeezerConverter.toSongInfo(info));
                setAlbumInfos(infos, 0);

                setItemInfo(info.info);

                setOptionsVisible(false, 2, 3, 4, 5, 6, 7);

                setSelectedItem(dataList, position);

                showDlg(cview);
            }
        });
    }

    /**
     * Hides all four sections and gives each adapter null data. The has flags are not changed
     * here; only the load and show methods set them.
     */
    private void clearResults() {
        artistsLayout.setVisibility(View.GONE);
        artistsAdapter.setData(null);

        albumsLayout.setVisibility(View.GONE);
        albumsAdapter.setData(null);

        tracksLayout.setVisibility(View.GONE);
        tracksAdapter.setData(null);

        playlistsLayout.setVisibility(View.GONE);
        playlistsAdapter.setData(null);
    }

    /**
     * Required by the base class; this fragment needs no extra setup at that step.
     */
    @Override
    public void initUtils() {
    }

    /**
     * The popup is closed when the fragment pauses so that it does not stay on screen over
     * whatever replaces this page.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (searchPopup != null && searchPopup.isShowing()) {
            searchPopup.dismiss();
        }
    }

    /**
     * Handles the top-level search reply: it passes matching replies on to handleSearchResult and
     * retries failures against searchUrl.
     */
    private class SearchCallback implements DeezerRequest.Callback<DeezerEntry> {
        /**
         * This callback instance is created once and reused for every search; failCount is reset
         * when a search starts and by a successful reply.
         */
        private int failCount = 0;

        @Override
        public void onSuccess(DeezerEntry result) {
            // A null reply ends the loading state but leaves the sections as clearResults left
            // them, hidden and empty.
            if (result == null) {
                showSearching(false, null);
                return;
            }

            failCount = 0;
            // A reply whose title does not contain the current query is ignored, and the loading
            // view stays up. For example, a late reply titled for "abba" is dropped once the query
            // has changed to "queen".
            if (result.title.contains(searchQuery)) {
                showSearching(false, null);
                handleSearchResult(result, searchQuery);
            }
        }

        @Override
        public void onFailure(Throwable error) {
            failCount++;

            // Retries up to three times: failures one to three each resend searchUrl, and the
            // fourth failure gives up, so at most four requests are made per search.
            if (failCount <= 3) {
                DeezerRequest.get(searchUrl, this);
            } else {
                AppLog.info("Deezer", "FragDeezerSearch中搜索失败超过3次");
                showSearching(false, null);
                // On the final failure, the loading view is hidden and the base class load state
                // is set to null.
                FragDeezerSearch.this.setLoadState(null);
            }
        }
    }

    /**
     * One flag per section, true only when that section's last reply held at least one item;
     * updateEmptyState reads all four together.
     */
    private boolean hasArtists = false;
    private boolean hasAlbums = false;
    private boolean hasTracks = false;
    private boolean hasPlaylists = false;

    /**
     * Always hides the first-run hint and the empty view, then shows or hides the searching
     * layout. The loading text changes only when a query is given, so calls with null keep the old
     * text.
     */
    private void showSearching(boolean show, String query) {
        searchHintLayout.setVisibility(View.GONE);

        showEmptyView(cview, false, null);

        searchingLayout.setVisibility(show ? View.VISIBLE : View.GONE);

        if (query != null) {
            loadingText.setText(LocalizedStrings.getString("deezer_Searching")
                    + " '" + query + "'...");
        }
    }

    /**
     * A reply that is null or has no items clears all four sections through the show methods,
     * which also shows the empty view. Otherwise each section type is looked up and its own fetch
     * is started.
     */
    private void handleSearchResult(DeezerEntry result, String query) {
        boolean isValid = result != null && result.content != null && result.content.items != null
                && result.content.items.size() > 0;
        if (!isValid) {
            showAlbums(null);
            showArtists(null);

            showTracks(null);

            showPlaylists(null);
            return;
        }

        List<DeezerEntry> results = result.content.items;

        // The four lookups are independent; a type missing from the reply makes its load method
        // hide that section at once.
        DeezerEntry section = findResultByType(results, "search.artist");
        AppLog.info("Deezer", "search artists: " + (section != null ? section.url : null));
        loadArtists(section, query);

        section = findResultByType(results, "search.album");
        AppLog.info("Deezer", "search albums: " + (section != null ? section.url : null));
        loadAlbums(section, query);

        section = findResultByType(results, "search.track");
        AppLog.info("Deezer", "search tracks: " + (section != null ? section.url : null));
        loadTracks(section, query);

        section = findResultByType(results, "search.playlist");
        AppLog.info("Deezer", "search playlists: " + (section != null ? section.url : null));
        loadPlaylists(section, query);
    }

    /**
     * Scans all entries and keeps the last one whose type contains the given text, so if two
     * entries match, the later one wins; it returns null when none match.
     */
    private DeezerEntry findResultByType(List<DeezerEntry> results, String type) {
        DeezerEntry result = null;
        for (int i = 0; i < results.size(); i++) {
            DeezerEntry entry = results.get(i);
            if (entry != null && entry.type.contains(type)) {
                result = entry;
            }
        }
        return result;
    }

    // 艺人
    private void loadArtists(DeezerEntry result, String query) {
        // The query passed in is the one the top-level request was made for; it is captured by the
        // callback below to detect stale replies.
        if (result == null) {
            artistsLayout.setVisibility(View.GONE);
            artistsAdapter.setData(null);
            hasArtists = false;
        } else {
            // A fresh callback per request, so its failCount counts only failures of this one
            // section fetch.
            DeezerRequest.get(result.url, new DeezerRequest.Callback<DeezerEntry>() {
                private int failCount = 0;

                @Override
                public void onSuccess(DeezerEntry artistsResult) {
                    failCount = 0;
                    // The reply is shown only if no newer search has started since; otherwise it
                    // is dropped without touching the section.
                    if (searchQuery.equals(query)) {
                        showArtists(artistsResult);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    failCount++;
                    // Same limit as the top-level search: three resends, and on the fourth failure
                    // the section is cleared through showArtists(null).
                    if (failCount <= 3) {
                        DeezerRequest.get(result.url, this);
                    } else {
                        showArtists(null);
                    }
                }
            });
        }
    }

    // 专辑
    private void loadAlbums(DeezerEntry result, String query) {
        // Same flow as loadArtists, for the album section: hide it at once when missing, otherwise
        // fetch it with three retries and a stale-query check.
        if (result == null) {
            albumsLayout.setVisibility(View.GONE);
            albumsAdapter.setData(null);
            hasAlbums = false;
        } else {
            DeezerRequest.get(result.url, new DeezerRequest.Callback<DeezerEntry>() {
                private int failCount = 0;

                @Override
                public void onSuccess(DeezerEntry albumsResult) {
                    failCount = 0;
                    if (searchQuery.equals(query)) {
                        showAlbums(albumsResult);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    failCount++;
                    if (failCount <= 3) {
                        DeezerRequest.get(result.url, this);
                    } else {
                        showAlbums(null);
                    }
                }
            });
        }
    }

    // 歌曲
    private void loadTracks(DeezerEntry result, String query) {
        // Same flow as loadArtists, for the tracks section; the reply ends up in tracksResult
        // through showTracks.
        if (result == null) {
            tracksLayout.setVisibility(View.GONE);
            tracksAdapter.setData(null);
            hasTracks = false;
        } else {
            DeezerRequest.get(result.url, new DeezerRequest.Callback<DeezerEntry>() {
                private int failCount = 0;

                @Override
                public void onSuccess(DeezerEntry tracksResult) {
                    failCount = 0;
                    if (searchQuery.equals(query)) {
                        showTracks(tracksResult);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    failCount++;
                    if (failCount <= 3) {
                        DeezerRequest.get(result.url, this);
                    } else {
                        showTracks(null);
                    }
                }
            });
        }
    }

    // 播放列表
    private void loadPlaylists(DeezerEntry result, String query) {
        // Same flow as loadArtists, for the playlist section.
        if (result == null) {
            playlistsLayout.setVisibility(View.GONE);
            playlistsAdapter.setData(null);
            hasPlaylists = false;
        } else {
            DeezerRequest.get(result.url, new DeezerRequest.Callback<DeezerEntry>() {
                private int failCount = 0;

                @Override
                public void onSuccess(DeezerEntry playlistsResult) {
                    failCount = 0;
                    if (searchQuery.equals(query)) {
                        showPlaylists(playlistsResult);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    failCount++;
                    if (failCount <= 3) {
                        DeezerRequest.get(result.url, this);
                    } else {
                        showPlaylists(null);
                    }
                }
            });
        }
    }

    // 艺人
    private void showArtists(DeezerEntry result) {
        // The reply is stored even when it is invalid, so a null or empty reply also replaces the
        // previous result used by See all.
        boolean isValid = result != null && result.content != null && result.content.items != null
                && result.content.items.size() > 0;
        artistsResult = result;
        if (isValid) {
            artistsLayout.setVisibility(View.VISIBLE);
            artistsAdapter.setData(result.content.items);
            // See all is shown only when there are more than 3 items. For example, 3 items leave
            // it invisible and 4 items make it visible; invisible keeps its space in the layout.
            seeAllArtistsButton.setVisibility(result.content.items.size() <= 3 ? View.INVISIBLE : View.VISIBLE);
        } else {
            artistsLayout.setVisibility(View.GONE);
            artistsAdapter.setData(null);
        }
        // Each show method refreshes the shared empty state, so the page is re-evaluated after
        // every section reply, whatever order they arrive in.
        hasArtists = isValid;
        updateEmptyState();
    }

    // 专辑
    private void showAlbums(DeezerEntry result) {
        // Same validity rule and layout handling as showArtists, for albums.
        boolean isValid = result != null && result.content != null && result.content.items != null
                && result.content.items.size() > 0;
        albumsResult = result;
        if (isValid) {
            albumsLayout.setVisibility(View.VISIBLE);
            albumsAdapter.setData(result.content.items);
            seeAllAlbumsButton.setVisibility(result.content.items.size() <= 3 ? View.INVISIBLE : View.VISIBLE);
        } else {
            albumsLayout.setVisibility(View.GONE);
            albumsAdapter.setData(null);
        }
        hasAlbums = isValid;
        updateEmptyState();
    }

    // 歌曲
    private void showTracks(DeezerEntry result) {
        // Same validity rule and layout handling as showArtists; the stored tracksResult also
        // controls whether track taps can start playback.
        boolean isValid = result != null && result.content != null && result.content.items != null
                && result.content.items.size() > 0;
        tracksResult = result;
        if (isValid) {
            tracksLayout.setVisibility(View.VISIBLE);
            tracksAdapter.setData(result.content.items);
            seeAllTracksButton.setVisibility(result.content.items.size() <= 3 ? View.INVISIBLE : View.VISIBLE);
        } else {
            tracksLayout.setVisibility(View.GONE);
            tracksAdapter.setData(null);
        }
        hasTracks = isValid;
        updateEmptyState();
    }

    // 播放列表
    private void showPlaylists(DeezerEntry result) {
        // Same validity rule and layout handling as showArtists, for playlists.
        boolean isValid = result != null && result.content != null && result.content.items != null
                && result.content.items.size() > 0;
        playlistsResult = result;
        if (isValid) {
            playlistsLayout.setVisibility(View.VISIBLE);
            playlistsAdapter.setData(result.content.items);
            seeAllPlaylistsButton.setVisibility(result.content.items.size() <= 3 ? View.INVISIBLE : View.VISIBLE);
        } else {
            playlistsLayout.setVisibility(View.GONE);
            playlistsAdapter.setData(null);
        }
        hasPlaylists = isValid;
        updateEmptyState();
    }

    /**
     * The page counts as empty only when all four flags are false. One section with items is
     * enough to show the results layout and hide the empty view.
     */
    private void updateEmptyState() {
        boolean isEmpty = !hasAlbums && !hasArtists && !hasTracks && !hasPlaylists;
        if (isEmpty) {
            // The localized no-results text is used as a format string with the current query as
            // its argument.
            showEmptyView(cview, true, String.format(LocalizedStrings.getString(
                    "deezer_No_matching_results_for_______"), searchQuery));
            searchResultLayout.setVisibility(View.GONE);
        } else {
            showEmptyView(cview, false, null);
            searchResultLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener shared by the header and the four See all buttons, telling them apart by view
     * identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == searchHead || v == searchInput) {
                searchPopup.show(v);
                // The popup is refilled with the current query after it opens; before the first
                // search that query is the empty string.
                searchPopup.setKeyword(searchQuery);
            } else if (v == backButton) {
                FragNavigator.goBack(getActivity());
            } else if (v == seeAllAlbumsButton) {
                // Each See all button opens a result fragment for the stored section reply, titled
                // with the reply's title in upper case, and does nothing while that reply is null.
                if (albumsResult != null) {
                    FragDeezerSearchResult fragment = new FragDeezerSearchResult();
                    fragment.setEntry(albumsResult);
                    fragment.setTitle(albumsResult.title.toUpperCase());
                    FragDeezerBase.showFragment(getActivity(),
                            R.id.vfrag, fragment, true);
                }
            } else if (v == seeAllArtistsButton) {
                if (artistsResult != null) {
                    FragDeezerSearchResult fragment = new FragDeezerSearchResult();
                    fragment.setEntry(artistsResult);
                    fragment.setTitle(artistsResult.title.toUpperCase());
                    FragDeezerBase.showFragment(getActivity(),
                            R.id.vfrag, fragment, true);
                }
            } else if (v == seeAllTracksButton) {
                if (tracksResult != null) {
                    FragDeezerSearchResult fragment = new FragDeezerSearchResult();
                    fragment.setEntry(tracksResult);
                    fragment.setTitle(tracksResult.title.toUpperCase());
                    FragDeezerBase.showFragment(getActivity(),
                            R.id.vfrag, fragment, true);
                }
            } else if (v == seeAllPlaylistsButton) {
                if (playlistsResult != null) {
                    FragDeezerSearchResult fragment = new FragDeezerSearchResult();
                    fragment.setEntry(playlistsResult);
                    fragment.setTitle(playlistsResult.title.toUpperCase());
                    FragDeezerBase.showFragment(getActivity(),
                            R.id.vfrag, fragment, true);
                }
            }
        }
    };

    /**
     * Besides the base class handling, a fragment-hide event makes the tracks list rebind its
     * rows.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof FragmentEvent) {
            FragmentEvent event = (FragmentEvent) data;
            if (event.getType() == FragmentEventType.TYPE_FRAGMENT_HIDE) {
                // The refresh is posted through the handler instead of run inline, so it happens
                // after the current update call has returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tracksAdapter != null) {
                            tracksAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }
}
