/*
 * Searches the media items returned by MediaQueryRunner by song title, artist and album as the
 * user types, showing up to three matches per section and a "More" link to a full list page. A
 * valid text change schedules a delayed start on searchHandler. The song, artist and album
 * searches then run one after another, each on a new thread, handing off through searchHandler
 * messages 0, 1 and 2, and message 3 loads extra data for the visible rows. The searches lock on
 * the fragment, share the static sortKeyCache that the comparators read, and report counts to
 * resultCountHandler, which refreshes the empty view once all three sections have answered. Text
 * typed while a chain runs sets pendingFlag, and the album step restarts the search when the chain
 * ends.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.LocalizedStrings;
import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.adapter.localmusic.SongListAdapter;
import com.galsaza.cache.SortKeyStore;
import com.galsaza.model.SongInfo;
import com.galsaza.model.event.FragmentEvent;
import com.galsaza.model.event.FragmentEventType;
import com.galsaza.service.PlayService;
import com.galsaza.utils.NameLengthChecker;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.ThemeColorResolver;
import com.galsaza.utils.pinyin.PinyinConverter;
import com.galsaza.utils.pinyin.StringComparator;
import com.galsaza.view.custom_view.ClearEditText;
import com.galsaza.view.pagesmsccontent.FragNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.mymusic.SongInfoLoader;
import com.galsaza.view.pagesmsccontent.mymusic.sort.AppConfig;

import config.ThemeColors;
import config.ThemeFlags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.localmedia.query.MediaQueryConfig;
import org.localmedia.query.MediaQueryRunner;

/**
 * Relies on members it does not declare, such as cview, initPageView, showEmptyView, showDlg and
 * the option setters, which come from FragTabLocBase or above. The page switches between an idle
 * layout (toast and mainLayout) and search mode (input, keyboard and the three result lists).
 */
public class FragNewNormalLocalPhoneMusicMainSearch extends FragTabLocBase {
    /**
     * songLoading, artistLoading and albumLoading are each set when their search starts. While any
     * of them is true, a text change only sets pendingFlag and does not start another chain.
     */
    private boolean artistLoading;
    private MediaQueryConfig artistQuery;
    private boolean songLoading;
    private MediaQueryConfig songQuery;
    /**
     * Static, so every instance shares it. It maps a raw title, artist or album string to its sort
     * key, and worker threads fill it while comparators read it, hence the synchronized wrapper.
     * This code never removes entries.
     */
    public static final Map<String, String> sortKeyCache = Collections.synchronizedMap(new HashMap());
    private TextView albumHeader;
    private boolean albumLoading;
    private MediaQueryConfig albumQuery;
    private Button backButton;
    private View headerView;
    private Button moreButton = null;
    private TextView titleView = null;
    protected TextView emptyTextView = null;
    private Resources resources = null;
    private SongListAdapter songAdapter = null;
    private SongListAdapter artistAdapter = null;
    private SongListAdapter albumAdapter = null;
    private Button btnBack = null;
    private TextView cancelView = null;
    private int resultCount = 0;
    private List<SongInfo> songResults = null;
    private List<SongInfo> artistResults = null;
    private List<SongInfo> albumResults = null;
    private ViewGroup contentContainer = null;
    private ListView songListView = null;
    private ListView artistListView = null;
    private ListView albumListView = null;
    /**
     * True while the page is idle after hideSearchMode, so clearing the input there neither toasts
     * nor searches. showSearchMode sets it back to false.
     */
    private boolean suppressTextWatcher = false;
    /**
     * Read by initUtils inside onCreateView, so it only takes effect if set before the view is
     * created. It also makes Cancel leave the page instead of returning to the idle layout.
     */
    private boolean openSearchOnStart = false;
    /**
     * Chooses how exitSearch leaves: through the host activity's closeSearch when true, through
     * FragNavigator.goBack when false.
     */
    private boolean fromMusicPager = false;
    /**
     * The three search runnables and the preview runnable only forward to fragment methods. Their
     * own synchronized locks the Runnable object. The synchronized on the fragment methods they
     * call is what keeps searches and previews from overlapping.
     */
    private Runnable songSearchTask = new Runnable() {
        @Override
        public synchronized void run() {
            FragNewNormalLocalPhoneMusicMainSearch.this.runSongSearch();
        }
    };
    private Runnable artistSearchTask = new Runnable() {
        @Override
        public synchronized void run() {
            FragNewNormalLocalPhoneMusicMainSearch.this.runArtistSearch();
        }
    };
    private Runnable albumSearchTask = new Runnable() {
        @Override
        public synchronized void run() {
            FragNewNormalLocalPhoneMusicMainSearch.this.runAlbumSearch();
        }
    };
    private Runnable previewUpdateTask = new Runnable() {
        @Override
        public synchronized void run() {
            FragNewNormalLocalPhoneMusicMainSearch.this.updatePreviews();
        }
    };
    /**
     * Built in a field initializer, so it is tied to the looper of the thread that constructs the
     * fragment. Messages 0 to 3 each start a fresh Thread for one step of the chain, and other
     * values are ignored. Workers also post their UI updates here.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    new Thread(FragNewNormalLocalPhoneMusicMainSearch.this.songSearchTask).start();
                    return;
                case 1:
                    new Thread(FragNewNormalLocalPhoneMusicMainSearch.this.artistSearchTask).start();
                    return;
                case 2:
                    new Thread(FragNewNormalLocalPhoneMusicMainSearch.this.albumSearchTask).start();
                    return;
                case 3:
                    new Thread(FragNewNormalLocalPhoneMusicMainSearch.this.previewUpdateTask).start();
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * message.what is used directly as a View visibility value. The searches send View.GONE to hide
     * mainLayout.
     */
    private Handler visibilityHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            FragNewNormalLocalPhoneMusicMainSearch.this.mainLayout.setVisibility(message.what);
        }
    };
    /**
     * Each counter rises when its section reports through resultCountHandler. All three are reset
     * together once every section has reported at least once.
     */
    private int songSectionReady = 0;
    private int artistSectionReady = 0;
    private int albumSectionReady = 0;
    /**
     * Set when text changes during a running chain. Read and cleared in the runnable that
     * runAlbumSearch posts.
     */
    private boolean pendingFlag = false;
    /**
     * arg1 carries the visibility for the section's rl_*_more container, and arg2 carries the
     * total number of matches for that section.
     */
    private Handler resultCountHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    FragNewNormalLocalPhoneMusicMainSearch.this.songSectionReady++;
                    FragNewNormalLocalPhoneMusicMainSearch.this.cview.findViewById(R.id.rl_song_more).setVisibility(message.arg1);
                    // "More" shows only above three matches. For example, 5 matches show three
                    // rows plus More, 3 matches show all three rows without More, and 0 matches
                    // hide the container through arg1.
                    FragNewNormalLocalPhoneMusicMainSearch.this.songMoreView.setVisibility(message.arg2 > 3 ? View.VISIBLE : View.GONE);
                    break;
                case 1:
                    FragNewNormalLocalPhoneMusicMainSearch.this.artistSectionReady++;
                    FragNewNormalLocalPhoneMusicMainSearch.this.cview.findViewById(R.id.rl_artist_more).setVisibility(message.arg1);
                    FragNewNormalLocalPhoneMusicMainSearch.this.artistMoreView.setVisibility(message.arg2 > 3 ? View.VISIBLE : View.GONE);
                    break;
                case 2:
                    FragNewNormalLocalPhoneMusicMainSearch.this.albumSectionReady++;
                    FragNewNormalLocalPhoneMusicMainSearch.this.cview.findViewById(R.id.rl_album_more).setVisibility(message.arg1);
                    FragNewNormalLocalPhoneMusicMainSearch.this.albumMoreView.setVisibility(message.arg2 > 3 ? View.VISIBLE : View.GONE);
                    break;
            }
            // Once all three sections have reported, refresh the empty state and start over
            if (FragNewNormalLocalPhoneMusicMainSearch.this.songSectionReady > 0 && FragNewNormalLocalPhoneMusicMainSearch.this.artistSectionReady > 0 && FragNewNormalLocalPhoneMusicMainSearch.this.albumSectionReady > 0) {
                FragNewNormalLocalPhoneMusicMainSearch.this.updateEmptyState();
                FragNewNormalLocalPhoneMusicMainSearch.this.songSectionReady = 0;
                FragNewNormalLocalPhoneMusicMainSearch.this.artistSectionReady = 0;
                FragNewNormalLocalPhoneMusicMainSearch.this.albumSectionReady = 0;
            }
        }
    };
    private TextView songMoreView;
    private TextView artistMoreView;
    private TextView albumMoreView;
    private RelativeLayout toastLayout;
    private RelativeLayout mainLayout;
    private RelativeLayout searchBox;
    private TextView toastMessage;
    private TextView toastSubMessage;
    private ImageView toastImage;
    private RelativeLayout searchContainer;
    private ClearEditText inputEditText;
    private TextView songHeader;
    private TextView artistHeader;
    private Button searchButton;
    private AppConfig appConfig;

    /**
     * When true, exitSearch closes the search through MusicContentPagersActivity instead of
     * popping the fragment.
     */
    public void setFromMusicPager(boolean fromMusicPager) {
        this.fromMusicPager = fromMusicPager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // withSectionKeys reads this singleton, so it is fetched here, before any search can run.
        this.appConfig = AppConfig.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated hierarchy is kept and returned again on later calls. initView, bindSlots
        // and initUtils still run on every call, in that order, because the later two use views
        // that initView looks up.
        if (this.cview == null) {
            this.cview = inflater.inflate(R.layout.frag_new_normal_local_music_search, null);
        }
        initView();
        bindSlots();
        initUtils();
        return this.cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built after onCreateView; the searches read these, and no search starts before a text
        // change. The song query passes MediaQueryRunner.defaultLimit() where the artist and album
        // queries pass 50.
        this.songQuery = new MediaQueryConfig(true, MediaQueryRunner.defaultLimit(), 1, 2);
        this.artistQuery = new MediaQueryConfig(true, 50, 1, 0);
        this.albumQuery = new MediaQueryConfig(true, 50, 1, 1);
    }

    @Override
    public void initView() {
        // Each section gets its own SongListAdapter, so the three lists can hold different data
        // and list types.
        this.resources = WAApplication.instance.getResources();
        this.songAdapter = new SongListAdapter(getActivity());
        this.artistAdapter = new SongListAdapter(getActivity());
        this.albumAdapter = new SongListAdapter(getActivity());
        this.headerView = this.cview.findViewById(R.id.vheader);
        this.backButton = (Button) this.cview.findViewById(R.id.vback);
        this.mainLayout = (RelativeLayout) this.cview.findViewById(R.id.relayout1);
        this.searchButton = (Button) this.cview.findViewById(R.id.vearch_btn);
        this.titleView = (TextView) this.cview.findViewById(R.id.vtitle);
        this.moreButton = (Button) this.cview.findViewById(R.id.vmore);
        // INVISIBLE keeps the button's space.
        this.moreButton.setVisibility(View.INVISIBLE);
        initPageView(this.cview);
        this.toastLayout = (RelativeLayout) this.cview.findViewById(R.id.vsearch_Toast);
        this.toastMessage = (TextView) this.cview.findViewById(R.id.vsearch_msg);
        this.toastSubMessage = (TextView) this.cview.findViewById(R.id.vsearch_msg_2);
        this.toastImage = (ImageView) this.cview.findViewById(R.id.vsearch_img);
        this.emptyTextView = (TextView) this.cview.findViewById(R.id.emtpy_textview);
        this.songHeader = (TextView) this.cview.findViewById(R.id.search_song_header);
        this.artistHeader = (TextView) this.cview.findViewById(R.id.search_artist_header);
        this.albumHeader = (TextView) this.cview.findViewById(R.id.search_album_header);
        this.songMoreView = (TextView) this.cview.findViewById(R.id.tv_song_more);
        this.artistMoreView = (TextView) this.cview.findViewById(R.id.tv_artist_more);
        this.albumMoreView = (TextView) this.cview.findViewById(R.id.tv_album_more);
        String searchTitleStr = LocalizedStrings.getString("search_Find_your_favorite_music");
        this.contentContainer = (ViewGroup) this.cview.findViewById(R.id.line_content);
        this.songListView = (ListView) this.cview.findViewById(R.id.list_view_song);
        this.artistListView = (ListView) this.cview.findViewById(R.id.list_view_artist);
        this.albumListView = (ListView) this.cview.findViewById(R.id.list_view_album);
        // applyThemeColors replaces this two-line text, because onCreateView runs initUtils after
        // initView.
        this.toastMessage.setText(Html.fromHtml(String.format("%s <br> %s", searchTitleStr, "<font color=#999999>" + LocalizedStrings.getString("search_Search_for_songs__artists_and_albums") + "</font>")));
        this.toastLayout.setVisibility(View.VISIBLE);
        this.searchBox = (RelativeLayout) this.cview.findViewById(R.id.vsearch_box);
        this.titleView.setText(LocalizedStrings.getString("search_Search"));
        // The empty text stays hidden until updateEmptyState finds no matches in search mode.
        setEmptyText(this.cview, LocalizedStrings.getString("search_No_search_result"));
        showEmptyView(false);
        this.searchButton.setText(LocalizedStrings.getString("search_Search"));
        this.songHeader.setText(LocalizedStrings.getString("search_Song"));
        this.artistHeader.setText(LocalizedStrings.getString("search_Artist"));
        this.albumHeader.setText(LocalizedStrings.getString("search_Album"));
        this.songMoreView.setText(LocalizedStrings.getString("search_More"));
        this.artistMoreView.setText(LocalizedStrings.getString("search_More"));
        this.albumMoreView.setText(LocalizedStrings.getString("search_More"));
        // Runs after backButton is found, since initSearchViews sets its background.
        initSearchViews();
    }

    /**
     * Looks up the search bar's views, shows the input and sets the localized hint and Cancel
     * text.
     */
    private void initSearchViews() {
        this.searchContainer = (RelativeLayout) this.cview.findViewById(R.id.rl_search_container);
        this.btnBack = (Button) this.cview.findViewById(R.id.btn_back);
        this.cancelView = (TextView) this.cview.findViewById(R.id.tv_cancel);
        this.inputEditText = (ClearEditText) this.cview.findViewById(R.id.et_input);
        this.backButton.setBackgroundResource(R.drawable.select_icon_menu_back);
        this.inputEditText.setVisibility(View.VISIBLE);
        this.inputEditText.setHint(LocalizedStrings.getString("search_Search"));
        this.cancelView.setText(LocalizedStrings.getString("setting_Cancel"));
    }

    @Override
    public void bindSlots() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragNewNormalLocalPhoneMusicMainSearch.this.exitSearch();
            }
        });
        // When the page opened straight into search mode, Cancel leaves the page. Otherwise it
        // only returns to the idle layout, clearing the text and results.
        this.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (FragNewNormalLocalPhoneMusicMainSearch.this.openSearchOnStart) {
                    FragNewNormalLocalPhoneMusicMainSearch.this.exitSearch();
                } else {
                    FragNewNormalLocalPhoneMusicMainSearch.this.hideSearchMode();
                }
            }
        });
        // Tapping the idle search box is how the user enters search mode when openSearchOnStart is
        // false.
        this.searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragNewNormalLocalPhoneMusicMainSearch.this.showSearchMode();
            }
        });
        // Opens the list-by-type page with the full filtered songResults, not just the three rows
        // shown. The page is added into R.id.vfrag and this fragment is only hidden, so its state
        // survives going back. Artist and album below pass types 1 and 2, matching the list types
        // their searches set on the adapters.
        this.songMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragNewNormalLocalPhoneMusicMainSearch.this.hideKeyboard();
                FragNormalLocalMusicSearchListByType fragNormalLocalMusicSearchListByType = new FragNormalLocalMusicSearchListByType();
                fragNormalLocalMusicSearchListByType.setSearchType(0);
                fragNormalLocalMusicSearchListByType.setSearchResults(FragNewNormalLocalPhoneMusicMainSearch.this.songResults);
                FragNavigator.addFragment(FragNewNormalLocalPhoneMusicMainSearch.this.getActivity(), R.id.vfrag, fragNormalLocalMusicSearchListByType, true);
                FragNavigator.hideFragment(FragNewNormalLocalPhoneMusicMainSearch.this.getActivity(), FragNewNormalLocalPhoneMusicMainSearch.this);
            }
        });
        this.artistMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragNewNormalLocalPhoneMusicMainSearch.this.hideKeyboard();
                FragNormalLocalMusicSearchListByType fragNormalLocalMusicSearchListByType = new FragNormalLocalMusicSearchListByType();
                fragNormalLocalMusicSearchListByType.setSearchType(1);
                fragNormalLocalMusicSearchListByType.setSearchResults(FragNewNormalLocalPhoneMusicMainSearch.this.artistResults);
                FragNavigator.addFragment(FragNewNormalLocalPhoneMusicMainSearch.this.getActivity(), R.id.vfrag, fragNormalLocalMusicSearchListByType, true);
                FragNavigator.hideFragment(FragNewNormalLocalPhoneMusicMainSearch.this.getActivity(), FragNewNormalLocalPhoneMusicMainSearch.this);
            }
        });
        this.albumMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragNewNormalLocalPhoneMusicMainSearch.this.hideKeyboard();
                FragNormalLocalMusicSearchListByType fragNormalLocalMusicSearchListByType = new FragNormalLocalMusicSearchListByType();
                fragNormalLocalMusicSearchListByType.setSearchType(2);
                fragNormalLocalMusicSearchListByType.setSearchResults(FragNewNormalLocalPhoneMusicMainSearch.this.albumResults);
                FragNavigator.addFragment(FragNewNormalLocalPhoneMusicMainSearch.this.getActivity(), R.id.vfrag, fragNormalLocalMusicSearchListByType, true);
                FragNavigator.hideFragment(FragNewNormalLocalPhoneMusicMainSearch.this.getActivity(), FragNewNormalLocalPhoneMusicMainSearch.this);
            }
        });
        // Only hides the search container; the text, results and keyboard are left as they are.
        this.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragNewNormalLocalPhoneMusicMainSearch.this.searchContainer.setVisibility(View.GONE);
            }
        });
        this.inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!FragNewNormalLocalPhoneMusicMainSearch.this.suppressTextWatcher) {
                    String searchKey = s.toString();
                    // Blank or whitespace-only text starts no search, so earlier results stay on
                    // screen. A toast asks for a key unless altTheme is set.
                    if (searchKey == null || searchKey.trim().length() == 0) {
                        if (!ThemeFlags.altTheme) {
                            WAApplication.instance.showToast(FragNewNormalLocalPhoneMusicMainSearch.this.getActivity(), true, LocalizedStrings.getString("search_Please_enter_a_key"));
                            return;
                        }
                        return;
                    } else if (!NameLengthChecker.isValid(searchKey)) {
                        WAApplication.instance.showToast(FragNewNormalLocalPhoneMusicMainSearch.this.getActivity(), true, LocalizedStrings.getString("mymusic_The_length_of_name_is_too_long"));
                        return;
                    } else if (FragNewNormalLocalPhoneMusicMainSearch.this.songLoading || FragNewNormalLocalPhoneMusicMainSearch.this.artistLoading || FragNewNormalLocalPhoneMusicMainSearch.this.albumLoading) {
                        // Once the running chain ends, the latest text is searched.
                        FragNewNormalLocalPhoneMusicMainSearch.this.pendingFlag = true;
                        return;
                    } else {
                        // Reached only when no section is loading, so each chain starts from
                        // scratch.
                        FragNewNormalLocalPhoneMusicMainSearch.this.scheduleSearch();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOpenSearchOnStart(boolean open) {
        this.openSearchOnStart = open;
    }

    /**
     * Re-enables the text watcher first so typing searches again. It then swaps the idle layout
     * for the search views, focuses the input and opens the keyboard after a delay.
     */
    private void showSearchMode() {
        this.suppressTextWatcher = false;
        this.searchContainer.setVisibility(View.VISIBLE);
        this.contentContainer.setVisibility(View.VISIBLE);
        this.toastLayout.setVisibility(View.GONE);
        this.mainLayout.setVisibility(View.GONE);
        showEmptyView(this.cview, false);
        this.inputEditText.setFocusableInTouchMode(true);
        this.inputEditText.requestFocus();
        showKeyboardDelayed();
    }

    /**
     * suppressTextWatcher is set before setText("") so that clearing the field neither toasts nor
     * searches. It stays set until showSearchMode.
     */
    private void hideSearchMode() {
        this.suppressTextWatcher = true;
        this.inputEditText.setText("");
        clearResults();
        hideKeyboard();
        this.inputEditText.clearFocus();
        this.searchContainer.setVisibility(View.GONE);
        this.contentContainer.setVisibility(View.GONE);
        this.toastLayout.setVisibility(View.VISIBLE);
        this.mainLayout.setVisibility(View.VISIBLE);
        showEmptyView(this.cview, false);
    }

    /**
     * With fromMusicPager set and a host that is not a MusicContentPagersActivity, only the
     * keyboard is hidden.
     */
    private void exitSearch() {
        hideKeyboard();
        if (this.fromMusicPager) {
            if (getActivity() instanceof MusicContentPagersActivity) {
                ((MusicContentPagersActivity) getActivity()).closeSearch(true);
            }
        } else {
            FragNavigator.goBack(getActivity());
        }
    }

    private void showKeyboardDelayed() {
        // Shows the keyboard 300 ms later, from the Timer's own thread rather than the main
        // thread, and then ends that thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) FragNewNormalLocalPhoneMusicMainSearch.this.inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(FragNewNormalLocalPhoneMusicMainSearch.this.inputEditText, InputMethodManager.SHOW_FORCED);
                timer.cancel();
            }
        }, 300L);
    }

    /**
     * getActivity() is dereferenced directly, so the fragment must be attached. The decor view's
     * token hides the keyboard whichever view has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Empties the result lists in place, hides each "more" container and detaches the adapters.
     * Any exception is printed and swallowed, and the steps after the throwing one are skipped.
     */
    private void clearResults() {
        try {
            if (this.songResults != null) {
                this.songResults.clear();
            }
            if (this.artistResults != null) {
                this.artistResults.clear();
            }
            if (this.albumResults != null) {
                this.albumResults.clear();
            }
            if (this.songListView != null) {
                this.cview.findViewById(R.id.rl_song_more).setVisibility(View.GONE);
                this.songListView.setAdapter(null);
            }
            if (this.artistListView != null) {
                this.cview.findViewById(R.id.rl_artist_more).setVisibility(View.GONE);
                this.artistListView.setAdapter(null);
            }
            if (this.albumListView != null) {
                this.cview.findViewById(R.id.rl_album_more).setVisibility(View.GONE);
                this.albumListView.setAdapter(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void initUtils() {
        applyThemeColors();
        if (this.openSearchOnStart) {
            showSearchMode();
        }
    }

    /**
     * Colors both toast lines by wrapping them in HTML font tags built from theme color strings.
     * The icon is tinted with headerText, or with iconAccent when accentIcons is on. If the
     * drawable or its tint is null, the image from the layout stays.
     */
    private void applyThemeColors() {
        String secText = ThemeColorResolver.toColorString(ThemeColors.textNormal);
        String headerTextColor = ThemeColorResolver.toColorString(ThemeColors.headerText);
        this.toastMessage.setText(Html.fromHtml("<font color=" + secText + ">" + LocalizedStrings.getString("search_Find_your_favorite_music") + "</font>"));
        this.toastSubMessage.setText(Html.fromHtml("<font color=" + headerTextColor + ">" + LocalizedStrings.getString("search_Search_for_") + LocalizedStrings.getString("search_songs__artists_and_albums") + "</font>"));
        int iconColor = ThemeColors.headerText;
        if (ThemeFlags.accentIcons) {
            iconColor = ThemeColors.iconAccent;
        }
        Drawable drawable = LocalizedStrings.getDrawableByName(WAApplication.instance, 0, "icon_available_search_an");
        if (drawable != null) {
            Drawable tinted = LocalizedStrings.tintDrawable(WAApplication.instance, drawable, iconColor);
            if (tinted != null) {
                this.toastImage.setImageDrawable(tinted);
            }
        }
        // applyThemeStyle runs last, so its plain toastMessage text and colors win over those set
        // above.
        if (ThemeFlags.altTheme) {
            applyThemeStyle();
        }
    }

    /**
     * Hides vbody and mainLayout. It then drops every pending callback and message on
     * searchHandler, which includes any queued chain steps, so only one delayed start is left. The
     * song search begins 100 ms later via message 0.
     */
    private void scheduleSearch() {
        this.cview.findViewById(R.id.vbody).setVisibility(View.GONE);
        this.mainLayout.setVisibility(View.GONE);
        if (this.searchHandler != null) {
            this.searchHandler.removeCallbacksAndMessages(null);
            this.searchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragNewNormalLocalPhoneMusicMainSearch.this.searchHandler.sendEmptyMessage(0);
                }
            }, 100L);
        }
    }

    /**
     * Runs on a worker thread. It is synchronized on the fragment, as are the artist and album
     * searches and the preview loader, so at most one of them runs at a time. songResults is first
     * refilled in place with the full sorted query result, then replaced by the filtered list
     * further down.
     */
    private synchronized void runSongSearch() {
        // songLoading is set first and cleared on the handler thread only after the song adapter
        // is attached.
        this.songLoading = true;
        this.visibilityHandler.sendEmptyMessage(View.GONE);
        // If the query returns null, songResults keeps its earlier contents (or stays null) and is
        // sorted and filtered again.
        Collection<SongInfo> items = MediaQueryRunner.query(this.songQuery);
        if (items != null) {
            List<SongInfo> itemList = new ArrayList<>();
            itemList.addAll(items);
            if (this.songResults == null) {
                this.songResults = itemList;
            } else {
                this.songResults.clear();
                this.songResults.addAll(itemList);
            }
            // Keys are cached before sorting so that the comparator finds them in sortKeyCache.
            cacheSortKeys(this.songQuery, items);
        }
        Comparator<SongInfo> comp = songComparator();
        if (comp != null && this.songResults != null) {
            Collections.sort(this.songResults, comp);
        }
        List<SongInfo> searchResult = new ArrayList<>();
        // The keyword is read once for this pass, and matching is a case-insensitive substring
        // test. For example, "lo" matches "Hello" and "Lonely" but not "Blue". An empty keyword
        // yields no matches.
        String keyword = this.inputEditText.getText().toString();
        if (!TextUtils.isEmpty(keyword) && this.songResults != null && this.songResults.size() > 0) {
            for (SongInfo song : this.songResults) {
                if (!TextUtils.isEmpty(song.title) && song.title.toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                    searchResult.add(song);
                }
            }
        }
        this.songAdapter.setListType(0);
        // songResults now holds only the matches, which the More link and updateEmptyState read.
        // The adapter gets a view of at most the first three of them.
        List<SongInfo> sectionedResult = withSectionKeys(searchResult);
        this.songResults = sectionedResult;
        List<SongInfo> subList = sectionedResult.size() > 3 ? sectionedResult.subList(0, 3) : sectionedResult;
        this.songAdapter.setData(subList);
        this.songAdapter.setEditMode(false);
        Message message = Message.obtain();
        message.what = 0;
        // VISIBLE when anything matched, GONE when nothing did.
        message.arg1 = sectionedResult.size() > 0 ? View.VISIBLE : View.GONE;
        message.arg2 = sectionedResult.size();
        this.resultCountHandler.sendMessage(message);
        bindAdapterListeners(this.songAdapter);
        // Both posts go to searchHandler and run in posting order. The song list is therefore
        // attached and songLoading cleared before message 1 starts the artist thread.
        this.searchHandler.post(new Runnable() {
            @Override
            public void run() {
                FragNewNormalLocalPhoneMusicMainSearch.this.songListView.setAdapter(FragNewNormalLocalPhoneMusicMainSearch.this.songAdapter);
                FragNewNormalLocalPhoneMusicMainSearch.this.songAdapter.notifyDataSetChanged();
                FragNewNormalLocalPhoneMusicMainSearch.this.songLoading = false;
            }
        });
        this.searchHandler.post(new Runnable() {
            @Override
            public void run() {
                FragNewNormalLocalPhoneMusicMainSearch.this.searchHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Mirrors runSongSearch on the artist field, but builds a new list instead of refilling
     * artistResults, sets no section letters, and hands off with message 2.
     */
    private synchronized void runArtistSearch() {
        this.artistLoading = true;
        this.visibilityHandler.sendEmptyMessage(View.GONE);
        Collection<SongInfo> items = MediaQueryRunner.query(this.artistQuery);
        List<SongInfo> sortedItems = new ArrayList<>();
        if (items != null) {
            sortedItems.addAll(items);
            cacheSortKeys(this.artistQuery, items);
        }
        Comparator<SongInfo> comp = artistComparator();
        if (comp != null) {
            Collections.sort(sortedItems, comp);
        }
        // artistResults briefly holds every sorted item, then the filter below replaces it with
        // the matches only.
        this.artistResults = sortedItems;
        List<SongInfo> searchResult = new ArrayList<>();
        String keyword = this.inputEditText.getText().toString();
        if (!TextUtils.isEmpty(keyword) && this.artistResults.size() > 0) {
            for (SongInfo song : this.artistResults) {
                if (!TextUtils.isEmpty(song.artist) && song.artist.toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                    searchResult.add(song);
                }
            }
        }
        this.artistResults = searchResult;
        this.artistAdapter.setListType(1);
        List<SongInfo> subList = searchResult.size() > 3 ? searchResult.subList(0, 3) : searchResult;
        this.artistAdapter.setData(subList);
        this.artistAdapter.setEditMode(false);
        Message message = Message.obtain();
        message.what = 1;
        message.arg1 = searchResult.size() > 0 ? View.VISIBLE : View.GONE;
        message.arg2 = searchResult.size();
        this.resultCountHandler.sendMessage(message);
        bindAdapterListeners(this.artistAdapter);
        this.searchHandler.post(new Runnable() {
            @Override
            public void run() {
                FragNewNormalLocalPhoneMusicMainSearch.this.artistListView.setAdapter(FragNewNormalLocalPhoneMusicMainSearch.this.artistAdapter);
                FragNewNormalLocalPhoneMusicMainSearch.this.artistAdapter.notifyDataSetChanged();
                FragNewNormalLocalPhoneMusicMainSearch.this.artistLoading = false;
            }
        });
        this.searchHandler.post(new Runnable() {
            @Override
            public void run() {
                FragNewNormalLocalPhoneMusicMainSearch.this.searchHandler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * The last search step: the same pattern on the album field, with no section letters. Unlike
     * the other two, albumLoading is cleared here on the worker thread, before the adapter is
     * attached.
     */
    private synchronized void runAlbumSearch() {
        List<SongInfo> subList;
        this.albumLoading = true;
        this.visibilityHandler.sendEmptyMessage(View.GONE);
        Collection<SongInfo> items = MediaQueryRunner.query(this.albumQuery);
        List<SongInfo> sortedItems = new ArrayList<>();
        if (items != null) {
            sortedItems.addAll(items);
            cacheSortKeys(this.albumQuery, items);
        }
        Comparator<SongInfo> comp = albumComparator();
        if (comp != null) {
            Collections.sort(sortedItems, comp);
        }
        this.albumResults = sortedItems;
        List<SongInfo> searchResult = new ArrayList<>();
        String keyword = this.inputEditText.getText().toString();
        if (!TextUtils.isEmpty(keyword) && this.albumResults.size() > 0) {
            for (SongInfo song : this.albumResults) {
                if (!TextUtils.isEmpty(song.album) && song.album.toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                    searchResult.add(song);
                }
            }
        }
        this.albumResults = searchResult;
        this.albumAdapter.setListType(2);
        if (searchResult.size() > 3) {
            subList = searchResult.subList(0, 3);
        } else {
            subList = searchResult;
        }
        this.albumAdapter.setData(subList);
        this.albumAdapter.setEditMode(false);
        Message message = Message.obtain();
        message.what = 2;
        message.arg1 = searchResult.size() > 0 ? View.VISIBLE : View.GONE;
        message.arg2 = searchResult.size();
        this.resultCountHandler.sendMessage(message);
        bindAdapterListeners(this.albumAdapter);
        this.albumLoading = false;
        // After attaching the album list, it reruns the search with the current text if text
        // changed during the chain and the watcher is active. pendingFlag is cleared either way.
        // When it restarts and the delayed preview post below is already queued, scheduleSearch
        // drops it, so previews load for the newest chain.
        this.searchHandler.post(new Runnable() {
            @Override
            public void run() {
                FragNewNormalLocalPhoneMusicMainSearch.this.albumListView.setAdapter(FragNewNormalLocalPhoneMusicMainSearch.this.albumAdapter);
                FragNewNormalLocalPhoneMusicMainSearch.this.albumAdapter.notifyDataSetChanged();
                if (FragNewNormalLocalPhoneMusicMainSearch.this.pendingFlag && !FragNewNormalLocalPhoneMusicMainSearch.this.suppressTextWatcher) {
                    FragNewNormalLocalPhoneMusicMainSearch.this.scheduleSearch();
                }
                FragNewNormalLocalPhoneMusicMainSearch.this.pendingFlag = false;
            }
        });
        // Message 3 starts updatePreviews on a new thread 100 ms after this post.
        this.searchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragNewNormalLocalPhoneMusicMainSearch.this.searchHandler.sendEmptyMessage(3);
            }
        }, 100L);
    }

    // Loads extra data for the (at most three) items shown in each section
    private synchronized void updatePreviews() {
        List<SongInfo> albumPreview;
        List<SongInfo> artistPreview;
        List<SongInfo> songPreview;
        // The preview is a prefix of the list, so indexing the full list with the same i reaches
        // the same items. For example, 7 matches touch indexes 0 to 2 and 2 matches touch 0 and 1.
        // The notify runs on the handler thread.
        if (this.songResults != null && this.songResults.size() > 0) {
            if (this.songResults.size() > 3) {
                songPreview = this.songResults.subList(0, 3);
            } else {
                songPreview = this.songResults;
            }
            for (int i = 0; i < songPreview.size(); i++) {
                SongInfo songInfo = this.songResults.get(i);
                if (songInfo != null) {
                    // Overwrites sortKey with SongInfoLoader's result for at most the first three
                    // matches, the rows the adapter shows. This runs on a worker thread, synchronized
                    // on the fragment like the searches.
                    songInfo.sortKey = SongInfoLoader.load(songInfo);
                }
            }
            this.searchHandler.post(new Runnable() {
                @Override
                public void run() {
                    FragNewNormalLocalPhoneMusicMainSearch.this.songAdapter.notifyDataSetChanged();
                }
            });
        }
        // Same treatment for the artist and album sections, each notifying only its own adapter.
        if (this.artistResults != null && this.artistResults.size() > 0) {
            if (this.artistResults.size() > 3) {
                artistPreview = this.artistResults.subList(0, 3);
            } else {
                artistPreview = this.artistResults;
            }
            for (int i = 0; i < artistPreview.size(); i++) {
                SongInfo songInfo = this.artistResults.get(i);
                if (songInfo != null) {
                    songInfo.sortKey = SongInfoLoader.load(songInfo);
                }
            }
            this.searchHandler.post(new Runnable() {
                @Override
                public void run() {
                    FragNewNormalLocalPhoneMusicMainSearch.this.artistAdapter.notifyDataSetChanged();
                }
            });
        }
        if (this.albumResults != null && this.albumResults.size() > 0) {
            if (this.albumResults.size() > 3) {
                albumPreview = this.albumResults.subList(0, 3);
            } else {
                albumPreview = this.albumResults;
            }
            for (int i = 0; i < albumPreview.size(); i++) {
                SongInfo songInfo = this.albumResults.get(i);
                if (songInfo != null) {
                    songInfo.sortKey = SongInfoLoader.load(songInfo);
                }
            }
            this.searchHandler.post(new Runnable() {
                @Override
                public void run() {
                    FragNewNormalLocalPhoneMusicMainSearch.this.albumAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Hides the keyboard, fills a queue object, and passes it with the tapped list and position to
     * PlayService.playQueue. It then asks the host to show its play view, and the cast requires
     * the host to be a MusicContentPagersActivity.
     */
    protected void playSong(int position, final List<SongInfo> songList) {
        hideKeyboard();
        org.teleal.cling.support.c.a.b.f.a_2 queue = new org.teleal.cling.support.c.a.b.f.a_2();
        queue.b = org.teleal.cling.support.c.a.g.a_2.b;
        queue.c = org.teleal.cling.support.c.a.g.a_2.b;
        queue.d = "";
        queue.j = false;
        PlayService.playQueue(queue, songList, position);
        ((MusicContentPagersActivity) getActivity()).setPlayViewVisible(true);
    }

    /**
     * Prepares the base-class option dialog for the pressed item, with delete off. Artist and
     * album options are turned off when the field is null, blank, or "<UNKNOWN>" in any case; for
     * example, "<unknown>" disables the option. The dialog is always anchored to songListView,
     * whichever section was pressed.
     */
    public void showSongOptions(int position, List<SongInfo> songList) {
        hideKeyboard();
        setAlbumInfos(songList, position);
        setDelOption(false);
        setFavoriteOption();
        SongInfo item = songList.get(position);
        if (item.artist == null || item.artist.toUpperCase().equals("<UNKNOWN>") || item.artist.trim().length() == 0) {
            setSingerOption(false);
        } else {
            setSingerOption(true);
        }
        if (item.album == null || item.album.toUpperCase().equals("<UNKNOWN>") || item.album.trim().length() == 0) {
            setAlbumOption(false);
        } else {
            setAlbumOption(true);
        }
        showDlg(this.songListView);
    }

    /**
     * Called after every search, replacing the adapter's listeners. A click tag of 0 plays the
     * list from the tapped position, 1 opens that item's artist page, and 2 opens its album page,
     * each hiding this fragment. Other tags do nothing, and a long press opens the options dialog.
     */
    private void bindAdapterListeners(SongListAdapter adapter) {
        if (adapter != null) {
            adapter.setOnItemClickListener(new SongListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position, int tag, List<SongInfo> songList) {
                    if (tag == 0) {
                        FragNewNormalLocalPhoneMusicMainSearch.this.playSong(position, songList);
                    } else if (tag == 1) {
                        FragNormalLocalMusicArtistDetails fragNormalLocalMusicArtistDetails = new FragNormalLocalMusicArtistDetails();
                        fragNormalLocalMusicArtistDetails.setArtistName(songList.get(position).artist);
                        FragNavigator.addFragment(FragNewNormalLocalPhoneMusicMainSearch.this.getActivity(), R.id.vfrag, fragNormalLocalMusicArtistDetails, true);
                        FragNavigator.hideFragment(FragNewNormalLocalPhoneMusicMainSearch.this.getActivity(), FragNewNormalLocalPhoneMusicMainSearch.this);
                    } else if (tag == 2) {
                        FragNormalLocalMusicAlbumDetails fragNormalLocalMusicAlbumDetails = new FragNormalLocalMusicAlbumDetails();
                        fragNormalLocalMusicAlbumDetails.setAlbumName(songList.get(position).album);
                        FragNavigator.addFragment(FragNewNormalLocalPhoneMusicMainSearch.this.getActivity(), R.id.vfrag, fragNormalLocalMusicAlbumDetails, true);
                        FragNavigator.hideFragment(FragNewNormalLocalPhoneMusicMainSearch.this.getActivity(), FragNewNormalLocalPhoneMusicMainSearch.this);
                    }
                }
            });
            adapter.setOnItemLongClickListener(new SongListAdapter.ItemLongClickListener() {
                @Override
                public void onItemLongClick(int position, List<SongInfo> songList) {
                    FragNewNormalLocalPhoneMusicMainSearch.this.showSongOptions(position, songList);
                }
            });
        }
    }

    /**
     * Sorts by cached sort keys when both titles have one, ignoring case; otherwise both raw
     * titles go to StringComparator. If only one title is cached, the pair still falls back to the
     * raw strings. A null item compares equal to anything.
     */
    protected Comparator<SongInfo> songComparator() {
        return new Comparator<SongInfo>() {
            @Override
            public int compare(SongInfo lhs, SongInfo rhs) {
                return compareSongs(lhs, rhs);
            }

            public int compareSongs(SongInfo lhs, SongInfo rhs) {
                int result = 0;
                if (!(lhs == null || rhs == null)) {
                    String lhKey = FragNewNormalLocalPhoneMusicMainSearch.sortKeyCache.get(lhs.title);
                    String rhKey = FragNewNormalLocalPhoneMusicMainSearch.sortKeyCache.get(rhs.title);
                    if (lhKey == null || rhKey == null) {
                        result = StringComparator.compare(lhs.title, rhs.title);
                    } else {
                        result = lhKey.compareToIgnoreCase(rhKey);
                    }
                }
                return result;
            }
        };
    }

    /**
     * The same rule as songComparator, keyed on the album field.
     */
    protected Comparator<SongInfo> albumComparator() {
        return new Comparator<SongInfo>() {
            @Override
            public int compare(SongInfo lhs, SongInfo rhs) {
                return compareSongs(lhs, rhs);
            }

            public int compareSongs(SongInfo lhs, SongInfo rhs) {
                int result = 0;
                if (!(lhs == null || rhs == null)) {
                    String lhKey = FragNewNormalLocalPhoneMusicMainSearch.sortKeyCache.get(lhs.album);
                    String rhKey = FragNewNormalLocalPhoneMusicMainSearch.sortKeyCache.get(rhs.album);
                    if (lhKey == null || rhKey == null) {
                        result = StringComparator.compare(lhs.album, rhs.album);
                    } else {
                        result = lhKey.compareToIgnoreCase(rhKey);
                    }
                }
                return result;
            }
        };
    }

    /**
     * The same rule as songComparator, keyed on the artist field.
     */
    protected Comparator<SongInfo> artistComparator() {
        return new Comparator<SongInfo>() {
            @Override
            public int compare(SongInfo lhs, SongInfo rhs) {
                return compareSongs(lhs, rhs);
            }

            public int compareSongs(SongInfo lhs, SongInfo rhs) {
                int result = 0;
                if (!(lhs == null || rhs == null)) {
                    String lhKey = FragNewNormalLocalPhoneMusicMainSearch.sortKeyCache.get(lhs.artist);
                    String rhKey = FragNewNormalLocalPhoneMusicMainSearch.sortKeyCache.get(rhs.artist);
                    if (lhKey == null || rhKey == null) {
                        result = StringComparator.compare(lhs.artist, rhs.artist);
                    } else {
                        result = lhKey.compareToIgnoreCase(rhKey);
                    }
                }
                return result;
            }
        };
    }

    // Caches a sort key for each item's title, artist or album, depending on the query type
    private void cacheSortKeys(MediaQueryConfig sortQuery, Collection<SongInfo> items) {
        // The field is chosen by sortQuery.type: 2 is title, 0 is artist, 1 is album. Strings
        // already in sortKeyCache are skipped. Otherwise SortKeyStore is consulted first, and a
        // key computed by PinyinConverter is written back to it. A null key is not cached, so the
        // string is retried on the next search.
        String sortContent = null;
        for (SongInfo info : items) {
            if (sortQuery != null && info != null) {
                int type = sortQuery.type;
                if (type == 2) {
                    sortContent = info.title;
                } else if (type == 0) {
                    sortContent = info.artist;
                } else if (type == 1) {
                    sortContent = info.album;
                }
                if (sortContent != null && !sortKeyCache.containsKey(sortContent)) {
                    String key = SortKeyStore.get(sortContent);
                    if (key == null && (key = PinyinConverter.convert(sortContent, "")) != null) {
                        SortKeyStore.put(sortContent, key);
                    }
                    if (key != null) {
                        sortKeyCache.put(sortContent, key);
                    }
                }
            }
        }
    }

    // Assigns each item its index letter, "#" when the sort key does not start with A-Z
    private List<SongInfo> withSectionKeys(List<SongInfo> items) {
        // Mutates each item: its sort name becomes its title, and its section letter comes from
        // the first character of appConfig.getSortKey(title), upper-cased. For example, a key
        // starting with "b" gives "B", while one starting with "9", or an empty key, gives "#".
        // Returns a new list of the same objects in the same order, and null for null.
        if (items == null) {
            return null;
        }
        List<SongInfo> sectioned = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            SongInfo song = items.get(i);
            song.setSortName(items.get(i).title);
            String firstLetters = this.appConfig.getSortKey(items.get(i).title);
            String first = "";
            if (!StringUtils.isEmpty(firstLetters)) {
                first = firstLetters.substring(0, 1).toUpperCase();
            }
            if (first.matches("[A-Z]")) {
                song.setSectionLetter(first.toUpperCase());
            } else {
                song.setSectionLetter("#");
            }
            sectioned.add(song);
        }
        return sectioned;
    }

    private void updateEmptyState() {
        // resultCountHandler calls this once all three sections have reported. The check runs as a
        // later post on searchHandler, after the adapters' own posted updates.
        if (this.searchHandler != null) {
            this.searchHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean isEmpty = false;
                    // The empty view shows only when all three filtered lists are null or empty
                    // and the search container is visible. Otherwise the keyboard is hidden (while
                    // the page is still in its activity) and the empty view removed, so any match
                    // dismisses the keyboard.
                    if ((FragNewNormalLocalPhoneMusicMainSearch.this.songResults == null || FragNewNormalLocalPhoneMusicMainSearch.this.songResults.isEmpty()) && ((FragNewNormalLocalPhoneMusicMainSearch.this.artistResults == null || FragNewNormalLocalPhoneMusicMainSearch.this.artistResults.isEmpty()) && (FragNewNormalLocalPhoneMusicMainSearch.this.albumResults == null || FragNewNormalLocalPhoneMusicMainSearch.this.albumResults.isEmpty()))) {
                        isEmpty = true;
                    }
                    if (isEmpty && FragNewNormalLocalPhoneMusicMainSearch.this.searchContainer != null && FragNewNormalLocalPhoneMusicMainSearch.this.searchContainer.getVisibility() == View.VISIBLE) {
                        FragNewNormalLocalPhoneMusicMainSearch.this.showEmptyView(true);
                        return;
                    }
                    if (FragNewNormalLocalPhoneMusicMainSearch.this.getActivity() != null) {
                        FragNewNormalLocalPhoneMusicMainSearch.this.hideKeyboard();
                    }
                    FragNewNormalLocalPhoneMusicMainSearch.this.showEmptyView(false);
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof FragmentEvent && ((FragmentEvent) data).getType() == FragmentEventType.TYPE_FRAGMENT_HIDE) {
        }
    }

    /**
     * Runs only under altTheme. It recolors headers, More links and mainLayout, upper-cases the
     * title, and replaces the HTML toast with plain text in textNormal, setting sizes from
     * dimension resources.
     */
    private void applyThemeStyle() {
        this.songHeader.setTextColor(ThemeColors.sectionText);
        this.artistHeader.setTextColor(ThemeColors.sectionText);
        this.albumHeader.setTextColor(ThemeColors.sectionText);
        this.songMoreView.setTextColor(ThemeColors.sectionText);
        this.artistMoreView.setTextColor(ThemeColors.sectionText);
        this.albumMoreView.setTextColor(ThemeColors.sectionText);
        this.mainLayout.setBackgroundColor(ThemeColors.headerText);
        this.titleView.setText(LocalizedStrings.getString("search_Search").toUpperCase());
        // COMPLEX_UNIT_PX matches the pixel value getDimension returns.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));
        this.toastMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
        this.toastMessage.setTextColor(ThemeColors.textNormal);
        this.toastMessage.setText(LocalizedStrings.getString("search_Find_your_favorite_music"));
        this.searchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_15));
    }
}
