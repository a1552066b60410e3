/*
 * Builds a search screen that turns each change of the typed text into four searches, for artists,
 * tracks, albums and playlists, and shows the hits of each in its own section. onCreateView
 * inflates the layout once and then runs initView, bindSlots and initUtils in that order, because
 * the listeners and colours work on the views that initView finds. The text watcher drives
 * everything: it toggles the delete button, the hint and the searching notice, then calls
 * performSearch, which hands one shared SearchResultHandler to ContentLoader.search. The handler
 * ignores replies for text that is no longer in the box and fills the adapters, while the four
 * has* flags it shares with onError decide whether the no-result message shows. Tapping a list
 * item or a More button opens another fragment through FragNavigator.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.LocalizedStrings;
import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.adapter.rhapsody.AlbumSearchAdapter;
import com.galsaza.adapter.rhapsody.ArtistSearchAdapter;
import com.galsaza.adapter.rhapsody.PlaylistSearchAdapter;
import com.galsaza.adapter.rhapsody.TrackSearchAdapter;
import com.galsaza.deviceapi.util.log.AppLog;
import com.galsaza.deviceapi.rhapsody.ContentLoader;
import com.galsaza.deviceapi.rhapsody.LoadCallbacks;
import com.galsaza.model.event.FragmentEvent;
import com.galsaza.model.event.FragmentEventType;
import com.galsaza.model.rhapsody.ArtistSummary;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyPlaylist;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.custom_view.ObserveScrollView;
import com.galsaza.view.pagesmsccontent.FragNavigator;

import config.AppConfig;
import config.ThemeColors;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Observable;

/**
 * Keeps its root view in cview from the base class, so the fields below are filled only once, by
 * initView, and are then read by the listeners set up in bindSlots.
 */
public class FragRhapsodySearch extends FragRhapsodyBase
{
    private EditText searchInput = null;
    private Button deleteButton = null;
    private TextView cancelButton = null;
    
    // 图标搜索框
    private RelativeLayout hintLayout = null; // 搜索框初始提示
    TextView searchIconText, hintText;
    
    // 搜索中提示
    private RelativeLayout searchingLayout = null;
    private ImageView loadingIcon = null; // 动画图标
    private TextView loadingText = null;
    
    // 搜索结果
    private RelativeLayout resultLayout = null;
    
    // 艺术家搜索结果
    private View artistsResultLayout = null;
    private TextView artistsTitle = null; // 标题
    private Button moreArtistsButton = null; // 更多按钮
    private ExpendListView artistsList = null; // 列表控件
    private ArtistSearchAdapter artistsAdapter = null; // 列表适配器
    
    // Track 搜索结果
    private View tracksResultLayout = null;
    private TextView tracksTitle;
    private Button moreTracksButton = null; // 更多按钮
    private ExpendListView tracksList = null; // 列表控件
    private TrackSearchAdapter tracksAdapter = null; // 列表适配器
    
    // 专辑搜索结果
    private View albumsResultLayout = null;
    private TextView albumsTitle = null; // 标题
    private Button moreAlbumsButton = null; // 更多按钮
    private ExpendListView albumsList = null; // 列表控件
    private AlbumSearchAdapter albumsAdapter = null; // 列表适配器
    
    // 播放列表搜索结果
    private View playlistsResultLayout = null;
    private TextView playlistsTitle = null; // 标题
    private Button morePlaylistsButton = null; // 更多按钮
    private ExpendListView playlistsList = null; // 列表控件
    private PlaylistSearchAdapter playlistsAdapter = null; // 列表适配器
    
    private ObserveScrollView scrollView = null;
    
    // 工具变量
    SearchResultHandler resultHandler;
    /**
     * Each flag says whether the latest reply for its category had at least one item.
     * performSearch resets all four to false and each reply or error sets only its own flag, so
     * the no-result check sees false for any category that has not answered yet.
     */
    boolean hasArtists = false;
    boolean hasTracks = false;
    boolean hasAlbums = false;
    boolean hasPlaylists = false;
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The layout is inflated only on the first call; every later call returns the same root,
        // with its listeners and typed text still in place.
        if ( null == cview )
        {
            // Inflated without a parent, so the container argument is not used.
            cview = inflater.inflate(R.layout.frag_rhapsody_search, null);
            // Order matters: bindSlots and initUtils both read views that initView looks up.
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }
    
    @Override
    public void initView()
    {
        super.initView();
        searchInput = (EditText) cview.findViewById(R.id.et_search);
        deleteButton = (Button) cview.findViewById(R.id.search_delete);
        cancelButton = (TextView) cview.findViewById(R.id.search_cancel);
        
        initPageView( cview );
        // 搜索框初始提示图标
        hintLayout = (RelativeLayout) cview.findViewById(R.id.layout_search_hint);
        hintText = (TextView)cview.findViewById(R.id.vtxt1);
        hintText.setText(LocalizedStrings.getString(
                "napster_Search_for_artists__albums__tracks__and_even_playlists"));
        
        searchIconText = (TextView)cview.findViewById(R.id.tv_search_icon);
        //搜索 提示图标
        String enterfor = LocalizedStrings.getString("napster_Find_");
        String yourfavoritemusic = LocalizedStrings.getString("napster_your_favorite_music_n");
        // The two localized pieces are joined with no separator, so any space or line break
        // between them has to be part of the strings themselves.
        searchIconText.setText(enterfor + yourfavoritemusic);
        
        // 搜索中提示
        searchingLayout = (RelativeLayout)cview.findViewById(R.id.layout_searching);
        loadingIcon = (ImageView) cview.findViewById(R.id.iv_loading);
        
        loadingText = (TextView)cview.findViewById(R.id.tv_loading);
        
        // 搜素结果
        resultLayout = (RelativeLayout)cview.findViewById(R.id.layout_search_result);
        
        // 艺术家
        artistsResultLayout = cview.findViewById(R.id.layout_artists_search_result);
        artistsTitle = (TextView)cview.findViewById(R.id.tv_artist_title);
        artistsTitle.setText(LocalizedStrings.getString(
                "napster_Artists"));
        
        moreArtistsButton = (Button)cview.findViewById(R.id.btn_search_more_artists);
        String more = LocalizedStrings.getString(
                "napster_More");
        // The same label, the localized word followed by '>', is reused for all four More buttons
        // below.
        more +=">";
        moreArtistsButton.setText(more);
        
        artistsList = (ExpendListView)cview.findViewById(R.id.vlist_search_result_artists);
        // Each result list gets a divider in the percent_40_white colour at the height of the
        // width_1 dimension; the same two calls repeat for the other three lists.
        artistsList.setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
        artistsList.setDividerHeight(resources.getDimensionPixelSize(R.dimen.width_1));
        
        // Each adapter is built with the fragment itself and holds no items until a search reply
        // or an error calls setData.
        artistsAdapter = new ArtistSearchAdapter(this);
        artistsList.setAdapter(artistsAdapter);
        
        // Tracks
        tracksResultLayout = cview.findViewById(R.id.layout_tracks_search_result);
        // Only the track title goes through a helper; it does the same lookup and text setting as
        // the other three titles.
        tracksTitleInit();
        
        moreTracksButton = (Button)cview.findViewById(R.id.btn_search_more_tracks);
        moreTracksButton.setText(more);
        
        tracksList = (ExpendListView)cview.findViewById(R.id.vlist_search_result_tracks);
        
        tracksList.setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
        tracksList.setDividerHeight(resources.getDimensionPixelSize(R.dimen.width_1));
        tracksAdapter = new TrackSearchAdapter(this);
        tracksList.setAdapter(tracksAdapter);
        
        // Album
        albumsResultLayout = cview.findViewById(R.id.layout_albums_search_result);
        
        albumsTitle = (TextView)cview.findViewById(R.id.tv_albums_title);
        albumsTitle.setText(LocalizedStrings.getString(
                "napster_Albums"));
        moreAlbumsButton = (Button)cview.findViewById(R.id.btn_search_more_albums);
        moreAlbumsButton.setText(more);
        
        albumsList = (ExpendListView)cview.findViewById(R.id.vlist_search_result_albums);
        
        albumsList.setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
        albumsList.setDividerHeight(resources.getDimensionPixelSize(R.dimen.width_1));
        albumsAdapter = new AlbumSearchAdapter(this);
        albumsList.setAdapter(albumsAdapter);
        
        // Playlist
        playlistsResultLayout = cview.findViewById(R.id.layout_playlists_search_result);
        
        playlistsTitle = (TextView)cview.findViewById(R.id.tv_playlists_title);
        playlistsTitle.setText(LocalizedStrings.getString(
                "napster_Playlists"));
        morePlaylistsButton = (Button)cview.findViewById(R.id.btn_search_more_playlists);
        morePlaylistsButton.setText(more);
        
        playlistsList = (ExpendListView)cview.findViewById(R.id.vlist_search_result_playlists);
        
        playlistsList.setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
        playlistsList.setDividerHeight(resources.getDimensionPixelSize(R.dimen.width_1));
        playlistsAdapter = new PlaylistSearchAdapter(this);
        playlistsList.setAdapter(playlistsAdapter);
        
        //滑动listener
        scrollView = (ObserveScrollView)cview.findViewById(R.id.main_view);
        
        
        // The hint, the focus request and the keyboard call below run only when the layout is
        // first built, because initView is not called again for the cached view.
        searchInput.setHint(LocalizedStrings.getString("napster_Search"));
        // 默认获得焦点
        searchInput.requestFocus();
        
        cancelButton.setText(LocalizedStrings.getString("napster_Cancel"));
        
        // 弹出输入法
        InputMethodManager inputManager = (InputMethodManager) searchInput
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state rather than forcing it open, so the keyboard
        // opens here only if it was hidden at this moment.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        
        // 加载动画
        AnimationDrawable idleAd = (AnimationDrawable) loadingIcon
                .getBackground();
        idleAd.setOneShot(false);
        // The searching spinner is a frame animation taken from the icon's background, so that
        // background must be an AnimationDrawable or the cast throws. It is set to loop and
        // started once here; after that only the visibility of searchingLayout shows or hides it.
        idleAd.start();
    }
    
    private void tracksTitleInit(){
        tracksTitle = (TextView)cview.findViewById(R.id.tv_tracks_title);
        tracksTitle.setText(LocalizedStrings.getString(
                "napster_Tracks"));
    }
    
    /**
     * Must run after initView, since every listener is attached to a view that initView found.
     */
    @Override
    public void bindSlots()
    {
        super.bindSlots();
        
        // 取消
        cancelButton.setOnClickListener(clickListener);
        
        // 删除搜索关键字
        deleteButton.setOnClickListener(clickListener);
        
        // 键盘回车事件监听
        searchInput.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Enter only hides the keyboard; a search already starts on every text change, so
                // none is started here.
                if (keyCode == KeyEvent.KEYCODE_ENTER)
                { //修改回车键功能

                    hideKeyboard();
                }
                // Returning false leaves the key for the EditText to handle as usual.
                return false;
            }
        });
        
        // 关键字变化监听
        searchInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Every keystroke, deletion or setText call lands here. The screen is switched to
                // its searching state before the request goes out, and an empty text, for example
                // after the delete button, hides the notice and makes performSearch empty all four
                // adapters instead of searching.
                String searchText = s.toString();
                updateDeleteButton(searchText);
                hideHint(searchText);
                updateSearchingState(searchText);
                // Any earlier no-result message is cleared, and the replies to the new search
                // decide whether it comes back.
                showErrTxt(cview, false, null);
                
                // 搜索
                performSearch(searchText);
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                AppLog.info("afterTextChanged", s.toString());
            }
        });
        
        // 点击背景时隐藏输入法
        cview.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // A touch on the background clears focus and hides the keyboard only while cview
                // holds focus; returning false lets the touch carry on to other handlers.
                if ( cview.hasFocus() ) {
                    cview.clearFocus();
                    hideKeyboard();
                }
                return false;
            }
        });
        
        // 艺术家、音乐、专辑、播放列表 点击事件
        artistsList.setOnItemClickListener(new FragRhapsodySearch.SearchItemClickListener("artist"));
        
        // Each list gets its own listener keyed by a category string, and that string must match
        // one of the branches in SearchItemClickListener or taps do nothing.
        tracksList.setOnItemClickListener(new FragRhapsodySearch.SearchItemClickListener("track"));
        
        albumsList.setOnItemClickListener(new FragRhapsodySearch.SearchItemClickListener("album"));
        
        playlistsList.setOnItemClickListener(new FragRhapsodySearch.SearchItemClickListener("playlist"));
        
        // 更多
        moreArtistsButton.setOnClickListener(clickListener);
        // All the buttons share clickListener, which tells them apart by reference.
        moreTracksButton.setOnClickListener(clickListener);
        moreAlbumsButton.setOnClickListener(clickListener);
        morePlaylistsButton.setOnClickListener(clickListener);
        

        // Any scroll of the results, in either direction, hides the keyboard; the offsets are only
        // written to the log.
        scrollView.setScrollListener(new ObserveScrollView.ScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                AppLog.info("RHAPSODY", "l:"+ l +"   t:"+t +"   oldl:"+oldl+"  oldt:"+oldt);
                hideKeyboard();

            }

        });


    }
    
    // 根据 搜索关键字 状态更新 删除按钮
    private void updateDeleteButton(String searchText)
    {
        // StringUtils.isEmpty decides: an empty box hides the delete button with GONE, and text
        // such as 'a' shows it.
        if (StringUtils.isEmpty(searchText))
        {
            deleteButton.setVisibility(View.GONE);
        }
        else
        {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }
    
    // 隐藏 搜索框初始
    private void hideHint(String searchText)
    {
        // This runs on every text change, so the first typed character hides the starting hint,
        // and nothing in this class shows it again.
        hintLayout.setVisibility(View.GONE);
    }
    
    // 更新 动画状态
    private void updateSearchingState(String searchText)
    {
        if (StringUtils.isEmpty(searchText))
        {
            searchingLayout.setVisibility(View.GONE);
        }
        else
        {
            // Example: with 'abc' typed, the notice shows the localized searching text followed by
            // 'abc' in single quotes. It stays until a reply for the same text arrives.
            loadingText.setText(LocalizedStrings.getString(
                    "napster_Searching")
                    + "'" + searchText + "'");
            searchingLayout.setVisibility(View.VISIBLE);
        }
    }
    
    // 搜索
    private void performSearch(String searchText)
    {
        // Old results are hidden at once, so the previous text's sections do not sit beside the
        // searching notice; a reply for the current text shows resultLayout again.
        resultLayout.setVisibility(View.GONE);
        
        if (StringUtils.isEmpty(searchText))
        {
            // An empty box sends no request and drops the data of all four result lists.
            artistsAdapter.setData(null);
            albumsAdapter.setData(null);
            tracksAdapter.setData(null);
            playlistsAdapter.setData(null);
        }
        else
        {
            // One handler is made on first use and reused for every later search, so replies to
            // older searches reach the same object and are sorted out there by comparing query
            // text.
            if (null == resultHandler)
            {
                resultHandler = new SearchResultHandler();
            }
            
            // The query is URL-encoded before sending, and the handler decodes the query it
            // receives before comparing it with the box. For example 'a b' is sent as 'a+b' and
            // decodes back to 'a b'.
            String searchTextEncoded = URLEncoder.encode(searchText);
            // The flags are reset before the four requests so the no-result check starts clean for
            // this text.
            hasArtists = false;
            hasTracks = false;
            hasAlbums = false;
            hasPlaylists = false;
            // One request per category, all sharing the handler, which treats each reply on its
            // own whatever the order. The 3 passed first is also the count below which the handler
            // hides a section's More button.
            ContentLoader.search(3, searchTextEncoded, "artist", resultHandler);
            ContentLoader.search(3, searchTextEncoded, "track", resultHandler);
            ContentLoader.search(3, searchTextEncoded, "album", resultHandler);
            ContentLoader.search(3, searchTextEncoded, "playlist", resultHandler);
        }
    }
    
    /**
     * Applies theme colours. It reads searchIconText and hintText without null checks, so initView
     * has to have run first.
     */
    @Override
    public void initUtils()
    {
        super.initUtils();
        
        // Titles and More labels use the plain text colour unless AppConfig.useAccentTitles
        // switches both to the accent colour.
        int titleColor = ThemeColors.textColor;
        int moreColor = ThemeColors.textColor;
        if(AppConfig.useAccentTitles)
        {
            titleColor = ThemeColors.accentTextColor;
            moreColor = ThemeColors.accentTextColor;
        }
        // The search icon is loaded by name and tinted with the hint colour, or with the icon tint
        // colour when AppConfig.useIconTint is set. If no drawable is found, the label gets no
        // icon and keeps its default text colour.
        Drawable drawable = LocalizedStrings.getDrawableByName(WAApplication.instance, 0, "icon_available_search_an");
        if (null != drawable) {
            int iconColor = ThemeColors.hintTextColor;
            if(AppConfig.useIconTint)
            {
                iconColor = ThemeColors.iconTintColor;
            }
            drawable = LocalizedStrings.tintDrawable(WAApplication.instance, drawable, iconColor);
        }
        if( drawable != null ) {
            // setCompoundDrawables needs explicit bounds, so they are set to the drawable's
            // minimum size; the icon is placed above the text.
            drawable.setBounds( 0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            searchIconText.setCompoundDrawables(null, drawable, null, null);
            searchIconText.setTextColor(ThemeColors.iconTextColor);
        }
        
        hintText.setTextColor(ThemeColors.hintTextColor);
        
        if ( null != moreArtistsButton  && null != artistsTitle) {
            moreArtistsButton.setTextColor(moreColor);
            artistsTitle.setTextColor(titleColor);
        }

        if ( null != moreTracksButton  && null != tracksTitle) {
            moreTracksButton.setTextColor(moreColor);
            tracksTitle.setTextColor(titleColor);
        }

        if ( null != moreAlbumsButton  && null != albumsTitle) {
            moreAlbumsButton.setTextColor(moreColor);
            albumsTitle.setTextColor(titleColor);
        }

        if ( null != morePlaylistsButton  && null != playlistsTitle) {
            morePlaylistsButton.setTextColor(moreColor);
            playlistsTitle.setTextColor(titleColor);
        }
    }

    /**
     * Opens the full result list for one category using the text now in the box. clickListener
     * passes 0, 1, 2 or 3 for artists, tracks, albums and playlists. With an empty box nothing
     * opens.
     */
    private void openSearchMore(int category) {
        String searchText = searchInput.getText().toString();
        if (!StringUtils.isEmpty(searchText)) {
            FragRhapsodySearchMore fragment = new FragRhapsodySearchMore();
            fragment.setSearchText(searchText);
            fragment.setCategory(category);
            // The new screen is added into the vfrag container, with the same true flag every
            // other screen opened from here uses.
            FragNavigator.addFragment(getActivity(),
                    R.id.vfrag, fragment, true);
        }
    }
    
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Hides the keyboard that initView opened before the fragment goes away.
        hideKeyboard();
    }
    
    /** 隐藏输入法 */
    public void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 means no extra hide conditions; the keyboard tied to the search box's window is
        // hidden.
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }
    
    
    /**
     * Gets one reply per category for each search. A reply is applied only while its decoded query
     * still equals the text in the box, so a slow reply for 'ab' that arrives after the user has
     * typed 'abc' changes nothing.
     */
    class SearchResultHandler implements LoadCallbacks.SearchResultListener
    {
        @Override
        public void onResult(List resultItems, String category, String encodedQuery)
        {
            // 搜索关键字不同,不处理结果
            if (URLDecoder.decode(encodedQuery).equals(searchInput.getText().toString()))
            {
                // no search in process
                searchingLayout.setVisibility(View.GONE);
                // A reply for the current text ends the searching notice and shows the result
                // container; each category branch below then sets its own section's visibility.
                resultLayout.setVisibility(View.VISIBLE);

                // A null or empty list counts as no result, and the category's section is hidden
                // with GONE.
                boolean hasResult = resultItems != null && resultItems.size() > 0;
                // These category strings must be exactly the ones performSearch passes to
                // ContentLoader.search.
                if (category.equals("artist"))
                {
                    hasArtists = hasResult;
                    artistsResultLayout.setVisibility(hasArtists ? View.VISIBLE
                            : View.GONE);
                    // The More button turns INVISIBLE, keeping its space, when fewer than 3 items
                    // come back: 2 artists hide it, while 3 or more show it.
                    moreArtistsButton.setVisibility(resultItems != null && resultItems.size() < 3 ? View.INVISIBLE : View.VISIBLE);
                    artistsAdapter.setData(resultItems);
                }
                else if (category.equals("track"))
                {
                    hasTracks = hasResult;
                    tracksResultLayout.setVisibility(hasTracks ? View.VISIBLE
                            : View.GONE);
                    moreTracksButton.setVisibility(resultItems != null && resultItems.size() < 3 ? View.INVISIBLE : View.VISIBLE);
                    tracksAdapter.setData(resultItems);
                }
                else if (category.equals("album"))
                {
                    hasAlbums = hasResult;
                    albumsResultLayout.setVisibility(hasAlbums ? View.VISIBLE
                            : View.GONE);
                    moreAlbumsButton.setVisibility(resultItems != null && resultItems.size() < 3 ? View.INVISIBLE : View.VISIBLE);
                    albumsAdapter.setData(resultItems);
                }
                else if (category.equals("playlist"))
                {
                    hasPlaylists = hasResult;
                    playlistsResultLayout.setVisibility(hasPlaylists ? View.VISIBLE
                            : View.GONE);
                    morePlaylistsButton.setVisibility(resultItems != null && resultItems.size() < 3 ? View.INVISIBLE : View.VISIBLE);
                    playlistsAdapter.setData(resultItems);
                }

                // 无结果
                if (!hasArtists && !hasTracks && !hasAlbums && !hasPlaylists)
                {
                    // The message shows whenever all four flags are false at this point, which
                    // includes categories that have not replied yet. A later non-empty reply for
                    // the same text clears it again in the else branch.
                    showErrTxt(cview, true, LocalizedStrings.getString(
                            "napster_NO_Result"));
                }
                else
                {
                    showErrTxt(cview, false, null);
                }
            }
            else if (StringUtils.isEmpty(searchInput.getText().toString()))
            {
                // A reply for earlier text leaves the current search alone; only a cleared text
                // hides the notice and results.
                searchingLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
            }
            
        }
        
        /**
         * The error comes with no query, so it applies to whatever search is current. The failed
         * category's section is hidden and its adapter emptied, then the same no-result check as
         * in onResult runs.
         */
        @Override
        public void onError(Throwable t, String category)
        {
            searchingLayout.setVisibility(View.GONE);
            // The container is shown even on error, so the other categories' sections and the
            // no-result message stay visible.
            resultLayout.setVisibility(View.VISIBLE);
            
            if (category.equals("artist"))
            {
                hasArtists = false;
                artistsResultLayout.setVisibility(View.GONE);
                artistsAdapter.setData(null);
            }
            else if (category.equals("track"))
            {
                hasTracks = false;
                tracksResultLayout.setVisibility(View.GONE);
                tracksAdapter.setData(null);
            }
            else if (category.equals("album"))
            {
                hasAlbums = false;
                albumsResultLayout.setVisibility(View.GONE);
                albumsAdapter.setData(null);
            }
            else if (category.equals("playlist"))
            {
                hasPlaylists = false;
                playlistsResultLayout.setVisibility(View.GONE);
                playlistsAdapter.setData(null);
            }
            
            if (!hasArtists && !hasTracks && !hasAlbums && !hasPlaylists)
            {
                showErrTxt(cview, true, LocalizedStrings.getString(
                        "napster_NO_Result"));
            }
            else
            {
                showErrTxt(cview, false, null);
            }
            
        }
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Buttons are matched by reference, so each must be the very instance that initView
            // found.
            if (v == cancelButton)
            {
                FragNavigator.goBack(getActivity());
            }
            else if (v == deleteButton)
            {
                // Clearing the text goes through the text watcher, which hides the delete button
                // and the notice and empties all four adapters, so no separate reset is needed
                // here.
                searchInput.setText("");
            }
            else if (v == moreArtistsButton)
            {
                // The numbers 0 to 3 follow the order artist, track, album, playlist, and are what
                // FragRhapsodySearchMore receives as its category.
                openSearchMore(0);
            }
            else if (v == moreTracksButton)
            {
                openSearchMore(1);
            }
            else if (v == moreAlbumsButton)
            {
                openSearchMore(2);
            }
            else if (v == morePlaylistsButton)
            {
                openSearchMore(3);
            }
        }
    };
    
    /**
     * Reacts to fragment events from the base class's observable. On a hide event it tells the
     * track adapter its data changed, posted through the base class's handler so it runs later
     * instead of inside the notification.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);
        if (data instanceof FragmentEvent)
        {
            FragmentEvent event = (FragmentEvent) data;
            if (event.getType() == FragmentEventType.TYPE_FRAGMENT_HIDE)
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The adapter is null while the view has never been built.
                        if (null != tracksAdapter)
                        {
                            tracksAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }
    
    /**
     * One instance per list. Its category string picks the adapter to read from and the detail
     * screen to open, and any other string makes taps do nothing.
     */
    private class SearchItemClickListener implements
            AdapterView.OnItemClickListener
    {
        private String category;
        
        public SearchItemClickListener(String category)
        {
            this.category = category;
        }
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (category.equals("artist"))
            {
                // Returns without opening anything when the adapter has no data or the position is
                // outside 0 to size minus 1.
                if (artistsAdapter.getData() == null
                        || artistsAdapter.getData().size() == 0
                        || position < 0
                        || position >= artistsAdapter.getData().size())
                    return;
                ArtistSummary item = artistsAdapter.getData().get(position);
                FragRhapsodyArtistDetail fragment = new FragRhapsodyArtistDetail();
                fragment.setArtist(item);
                FragNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
            }
            else if (category.equals("track"))
            {
                if (tracksAdapter.getData() == null || tracksAdapter.getData().size() == 0 || position < 0 || position >= tracksAdapter.getData().size())
                    return;
                // Track rows are read as RhapsodyArtist items. Only a row whose album field is set
                // opens the album screen, titled with the item's title; otherwise the tap does
                // nothing.
                RhapsodyArtist item = tracksAdapter.getData().get(position);
                if (null != item.album) {
                    FragRhapsodyAlbumDetail fragment = new FragRhapsodyAlbumDetail();
                    fragment.setTitle(item.title);
                    fragment.setAlbum(item.album);
                    FragNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
                }
            }
            else if (category.equals("album"))
            {
                if (albumsAdapter.getData() == null
                        || albumsAdapter.getData().size() == 0
                        || position < 0
                        || position >= albumsAdapter.getData().size())
                    return;
                // An album tap opens the same album screen as a track tap, but sets no title.
                RhapsodyAlbum item = albumsAdapter.getData().get(position);
                FragRhapsodyAlbumDetail fragment = new FragRhapsodyAlbumDetail();
                fragment.setAlbum(item);
                FragNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
            }
            else if (category.equals("playlist"))
            {
                if (playlistsAdapter.getData() == null
                        || playlistsAdapter.getData().size() == 0
                        || position < 0
                        || position >= playlistsAdapter.getData().size())
                    return;
                // A playlist tap opens the screen that lists the playlist's tracks.
                RhapsodyPlaylist item = playlistsAdapter.getData().get(position);
                FragRhapsodyPlaylistTracks fragment = new FragRhapsodyPlaylistTracks();
                fragment.setPlaylist(item);
                FragNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
    }
    
}
