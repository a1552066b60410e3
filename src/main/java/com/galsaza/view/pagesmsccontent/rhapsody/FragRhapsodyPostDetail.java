/*
 * Shows one post in a scrolling page: a header image and title, the date, a body text with
 * tappable inline links, a button for the post's first playlist or album, a two-column album grid
 * and a related-posts list. setPost must come before the view is built, because initView reads the
 * post's title. loadData resets three flags and, after 150 ms, asks ContentLoader for the full
 * post. PostCallback then starts the playlist-track, album and related-post loads. Each album or
 * related-post answer goes into a cache keyed by id, and finishLoadingIfReady reveals the sections
 * once postLoaded, albumsDone and relatedDone are all true. The play button either cycles the
 * current device's playback or queues the first playlist; in alarm mode it passes that playlist to
 * the alarm activity instead.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.LocalizedStrings;
import com.pulltorefresh.library.view.PTRScrollView;
import com.galsaza.AllStream.R;
import com.galsaza.adapter.rhapsody.RhapsodyAlbumAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyPostAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.deviceapi.util.log.AppLog;
import com.galsaza.deviceapi.rhapsody.ContentLoader;
import com.galsaza.deviceapi.rhapsody.DeviceManager;
import com.galsaza.deviceapi.rhapsody.LoadCallbacks;
import com.galsaza.deviceapi.rhapsody.RhapsodyConfig;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayerStatus;
import com.galsaza.model.SongInfo;
import com.galsaza.model.alarm.AlarmMusicItem;
import com.galsaza.model.event.FragmentEvent;
import com.galsaza.model.event.FragmentEventType;
import com.galsaza.model.rhapsody.ArtistSummary;
import org.teleal.cling.support.c.a.b.f.a_2;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyPlaylist;
import com.galsaza.model.rhapsody.RhapsodyPost;
import com.galsaza.model.rhapsody.RhapsodyPostTag;
import com.galsaza.service.PlayService;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragNavigator;

import config.ThemeColors;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FragRhapsodyPostDetail extends FragRhapsodyBase {

    /**
     * Starts as the summary given to setPost and is replaced by the full post in
     * PostCallback.onSuccess. While it is null the title is empty, no date is shown and loadData
     * requests nothing.
     */
    private RhapsodyPost post = null;

    public void setPost(RhapsodyPost post) {
        this.post = post;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated, wired and themed only once per fragment instance. A later
        // onCreateView, for example after navigating back, returns the same tree with its loaded
        // content intact.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_post_detail, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        // Falling back to an empty string keeps the toUpperCase call below from failing when no
        // post was set.
        String title = post == null ? "" : post.title;
        titleView.setText(title.toUpperCase());
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        scrollView = (PTRScrollView) cview.findViewById(R.id.vscroller);
        initHeaderViews();
    }

    private void initHeaderViews() {
        headerImageLayout = cview.findViewById(R.id.image_header);
        // The header is as wide as the screen and as tall as the width_150 dimension.
        LinearLayout.LayoutParams lpHeader = new LinearLayout.LayoutParams(WAApplication.instance.screenWidth, resources.getDimensionPixelOffset(R.dimen.width_150));
        headerImageLayout.setLayoutParams(lpHeader);
        headerImage = (ImageView) cview.findViewById(R.id.vcontent_header_img);
        optionButton = (Button) cview.findViewById(R.id.voption);
        presetButton = (Button) cview.findViewById(R.id.vpreset);
        playButton = (Button) cview.findViewById(R.id.vplay);
        // Hide the option and preset buttons; only the play button is shown.
        optionButton.setVisibility(View.GONE);
        presetButton.setVisibility(View.GONE);
        // With option and preset gone, the play button is pinned to the right edge of its
        // RelativeLayout parent.
        RelativeLayout.LayoutParams lpPlay = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
        lpPlay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        playButton.setLayoutParams(lpPlay);
        loadHeaderImage();
        playlistsLayout = cview.findViewById(R.id.layout_view_playlists);
        // The section stays hidden until loading finishes. It is shown only if the post loaded
        // with a playlist or an album.
        playlistsLayout.setVisibility(View.INVISIBLE);
        // default title
        playlistsTitle = (TextView) cview.findViewById(R.id.txt_playlist_or_albums);
        // loadPlaylists or loadAlbums replaces this raw key; a post with neither keeps the section
        // hidden.
        playlistsTitle.setText("napster_View");
        // view playlist button
        playlistsButton = (Button) cview.findViewById(R.id.btn_playlists_or_albums);
        // The button label is the localized view string followed by ">". What a click opens
        // depends on whether the post has playlists or albums, as handled in clickListener.
        String playlists = LocalizedStrings.getString("napster_View");
        playlistsButton.setText(playlists + ">");
        postDate = (TextView) cview.findViewById(R.id.post_date);
        postDate.setFocusable(true);
        postDate.setFocusableInTouchMode(true);
        postContent = (TextView) cview.findViewById(R.id.post_content);
        // post.date is taken as epoch milliseconds; the loaded post's date is not written here
        // again.
        if (post != null) postDate.setText(formatDate(post.date));
    }

    private void loadHeaderImage() {
        if (post != null && !StringUtils.isEmpty(post.imageUrl)) {
            loadImage(headerImage, post.imageUrl);
        }
    }

    private String formatDate(long when) {
        // Gives the full English month name, the day without padding, a comma with no space and a
        // four-digit year. The calendar day follows the device's default time zone, because
        // SimpleDateFormat uses it unless told otherwise.
        SimpleDateFormat format = new SimpleDateFormat("MMMM d,yyyy", Locale.ENGLISH);
        return format.format(new Date(when));
    }

    @Override
    public void bindSlots() {
        // All buttons share one listener that tells them apart by identity. relatedButton is wired
        // later, in inflateRelatedSection, because it exists only after its ViewStub is inflated.
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        playlistsButton.setOnClickListener(clickListener);
    }

    @Override
    public void initUtils() {
        postDate.setTextColor(ThemeColors.secondaryText);
        postContent.setTextColor(ThemeColors.textColor);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // relatedButton stays null until the related section is inflated, so the last branch
            // cannot match before then.
            if (v == backButton) {
                FragNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragRhapsodySearch fragment = new FragRhapsodySearch();
                FragNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
            } else if (v == playButton) {
                togglePlayback();
            } else if (v == playlistsButton) {
                // Playlists are checked before albums. Only the first entry of either list is
                // opened.
                if (post.playlists != null && post.playlists.size() > 0) {
                    FragRhapsodyPlaylistTracks fragment = new FragRhapsodyPlaylistTracks();
                    // This renames the post's own first playlist object to the post title before
                    // passing it on. playlistTracks may still be null if the track load has not
                    // answered yet.
                    post.playlists.get(0).name = post.title;
                    fragment.setPlaylist(post.playlists.get(0));
                    fragment.setTracks(playlistTracks);
                    FragNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
                } else if (post.albums != null && post.albums.size() > 0) {
                    FragRhapsodyAlbumDetail fragment = new FragRhapsodyAlbumDetail();
                    fragment.setAlbum(post.albums.get(0));
                    FragNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
                }
            } else if (v == relatedButton) {
                // The related-posts page gets the whole collected list, while the inline list
                // shows only two entries.
                if (relatedPosts != null && relatedPosts.size() != 0) {
                    FragRhapsodyRelatedPosts fragment = new FragRhapsodyRelatedPosts();
                    fragment.setPosts(relatedPosts);
                    FragNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
                }
            }
        }
    };

    /**
     * Does something only when the post has at least one playlist. The cast requires that, in
     * alarm mode, the host activity is an AlarmMusicSelectActivity.
     */
    private void selectForAlarm() {
        if (post != null && post.playlists != null && post.playlists.size() != 0) {
            org.teleal.cling.support.c.a.e.b_2 item = new org.teleal.cling.support.c.a.e.b_2();
            RhapsodyPlaylist playlist = post.playlists.get(0);
            String id = playlist.id;
            String url = RhapsodyConfig.getPlaylistTracksUrl();
            String key = "YOUR_API_KEY";
            // The playlist id fills the template's first format argument and the key fills the
            // second, so the template from RhapsodyConfig must take them in that order.
            String contentUrl = String.format(url, id, key);
            item.c = contentUrl;
            AlarmMusicItem musicItem = new AlarmMusicItem(getSourceName(), item);
            musicItem.setTitle(post.title);
            ((AlarmMusicSelectActivity) getActivity()).onMusicSelected(musicItem);
        }
    }

    /**
     * Needs a current device outside alarm mode; without one a tap does nothing. The toggle branch
     * applies only while the device is playing one of this post's playlist tracks; otherwise the
     * first playlist is queued as a new source.
     */
    private void togglePlayback() {
        if (bAlarmMode) {
            selectForAlarm();
        } else {
            DeviceItem deviceItem = WAApplication.instance.currentDevice;
            if (deviceItem != null) {
                PlayerStatus playerStatus = deviceItem.playerStatus;
                if (isPlayingTracks(playlistTracks)) {
                    String status = playerStatus.getPlayStatus();
                    // Each status is written back to the local PlayerStatus at once, so the icon
                    // flips without waiting for the device to report. Any other status string is
                    // left as it is.
                    if (status.equals("STOPPED")) {
                        WAApplication.instance.getPlayController().play();
                        status = "PLAYING";
                    } else if (status.equals("PLAYING")) {
                        WAApplication.instance.getPlayController().pause();
                        status = "PAUSED_PLAYBACK";
                    } else if (status.equals("PAUSED_PLAYBACK")) {
                        WAApplication.instance.getPlayController().play();
                        status = "PLAYING";
                    }
                    playerStatus.setPlayStatus(status);
                    updatePlayButton(status);
                } else if (!isPlayBlocked() && post != null && post.playlists != null && post.playlists.size() != 0) {
                    a_2 item = new a_2();
                    item.b = post.title;
                    item.c = getSourceName();
                    item.a = DeviceManager.getInstance().getAccount(selectedUUID, getSourceName()).userId;
                    RhapsodyPlaylist playlist = post.playlists.get(0);
                    String id = playlist.id;
                    String url = RhapsodyConfig.getPlaylistTracksUrl();
                    String key = "YOUR_API_KEY";
                    String contentUrl = String.format(url, id, key);
                    item.d = contentUrl;
                    PlayService.playQueue(item, Arrays.asList(new SongInfo()), 0);
                    // The play view is shown right after the queue request is handed to
                    // PlayService.
                    showPlayView(true);
                }
            }
        }
    }

    /**
     * Returns true only when a current device exists, its track source contains this fragment's
     * source name, and some track id in the list is the current track. It also refreshes the play
     * icon: to the device status on a match, or to STOPPED for a null or empty list. A non-empty
     * list with no match leaves the icon alone.
     */
    private boolean isPlayingTracks(List<RhapsodyArtist> tracks) {
        boolean bPlaying = false;
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            PlayerStatus playerStatus = deviceItem.playerStatus;
            String status = "";
            // When another source is playing, the method returns before the empty-list case, so
            // the icon is not changed.
            if (!playerStatus.getTrackSource().contains(getSourceName())) {
                return bPlaying;
            }
            if (tracks != null && tracks.size() != 0) {
                for (int i = 0; i < tracks.size(); i++) {
                    RhapsodyArtist item = tracks.get(i);
                    if (isCurrentTrack(item.id)) {
                        status = playerStatus.getPlayStatus();
                        bPlaying = true;
                        updatePlayButton(status);
                        break;
                    }
                }
            } else {
                updatePlayButton("STOPPED");
            }
        }
        return bPlaying;
    }

    /**
     * Only the three known status strings change the icon, and in alarm mode it is never changed.
     * Both STOPPED and PAUSED_PLAYBACK map to the same drawable.
     */
    private void updatePlayButton(String status) {
        if (!bAlarmMode) {
            if (status.equals("STOPPED")) {
                playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
            } else if (status.equals("PLAYING")) {
                playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
            } else if (status.equals("PAUSED_PLAYBACK")) {
                playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void loadData() {
        super.loadData();
        if (post != null) {
            // Each load waits for its own post, albums and related posts.
            postLoaded = albumsDone = relatedDone = false;
            // The Loading progress is shown here and hidden by finishLoadingIfReady, or by
            // showProgress's own 5000 limit if loading never finishes.
            showProgress(LocalizedStrings.getString("napster_Loading____"), true, 5000);
            // The request goes through the handler and runs 150 ms after loadData returns. The
            // callback object is made once and reused on every reload.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.debug("RHAPSODY", "2222222");
                    if (postCallback == null) postCallback = new PostCallback();
                    ContentLoader.loadPost(post.id, postCallback, true);
                }
            }, 150);

        }
    }


    /**
     * Only the first playlist's tracks are loaded. This load sets no flag, so finishLoadingIfReady
     * never waits for it.
     */
    private void loadPlaylists(RhapsodyPost post) {
        if (post != null && post.playlists != null && post.playlists.size() != 0) {
            playlistsTitle.setText(LocalizedStrings.getString("napster_View") + " " + LocalizedStrings.getString("napster_Playlists"));
            if (playlistCallback == null) playlistCallback = new PlaylistCallback();
            ContentLoader.loadPlaylistTracks(post.playlists.get(0).id, playlistCallback, true);
        }
    }

    /**
     * Starts one loadAlbum per non-null album, and all of them report through one AlbumCallback. A
     * post with no albums marks albumsDone at once.
     */
    private void loadAlbums(RhapsodyPost post) {
        if (post != null && post.albums != null && post.albums.size() != 0) {
            playlistsTitle.setText(LocalizedStrings.getString("napster_View") + " " + LocalizedStrings.getString("napster_Albums"));
            if (albumCallback == null) albumCallback = new AlbumCallback();
            // Clearing the cache keeps answers from a previous load from making this one look
            // ready.
            if (albumCache == null) albumCache = new HashMap<String, RhapsodyAlbum>();
            else albumCache.clear();
            for (int i = 0; i < post.albums.size(); i++) {
                RhapsodyAlbum album = post.albums.get(i);
                if (album == null) continue;
                AppLog.debug("RHAPSODY", "related album id: " + post.albums.get(i).id);
                ContentLoader.loadAlbum(album.id, albumCallback);
            }
        } else {
            albumsDone = true;
            // In PostCallback this runs before postLoaded becomes true, so this call only sets the
            // flag. The later call in onSuccess does the reveal.
            finishLoadingIfReady();
        }
    }

    // Shows the albums once every album of the post has an answer in the cache.
    private void checkAlbumsReady(HashMap<String, RhapsodyAlbum> cache, RhapsodyPost post) {
        // An empty cache means no album has answered yet, so there is nothing to check.
        if (post.albums == null || post.albums.size() == 0 || cache == null || cache.size() == 0) return;

        // Failed loads are stored as null values, so their ids still count as answered. Example:
        // albums A and B. After A succeeds, B is missing and the method waits. After B fails, both
        // keys exist, and the grid gets just A.
        boolean ready = true;
        for (int i = 0; i < post.albums.size(); i++) {
            RhapsodyAlbum album = post.albums.get(i);
            if (album != null && !cache.containsKey(album.id)) {
                ready = false;
                break;
            }
        }

        if (ready) {
            displayedAlbums = collectAlbums(cache, post);
            // If every album failed, the list is empty: no grid is inflated, but albumsDone is
            // still set so loading can finish.
            if (displayedAlbums == null || displayedAlbums.size() == 0) {
                albumsDone = true;
                finishLoadingIfReady();
                return;
            }
            // ViewStub.inflate can run only once, so the section is built on the first ready pass
            // and its adapter is reused afterwards.
            if (albumsLayout == null) inflateAlbumsSection();
            albumAdapter.setData(displayedAlbums);
            albumsDone = true;
            finishLoadingIfReady();
        }
    }

    /**
     * Keeps the post's album order and skips null entries and failed loads. An id listed twice
     * yields the same cached album twice.
     */
    private List<RhapsodyAlbum> collectAlbums(HashMap<String, RhapsodyAlbum> cache, RhapsodyPost post) {
        if (post.albums == null || post.albums.size() == 0 || cache == null || cache.size() == 0) return null;
        List<RhapsodyAlbum> displayedItems = new ArrayList<RhapsodyAlbum>();
        for (int i = 0; i < post.albums.size(); i++) {
            RhapsodyAlbum album = post.albums.get(i);
            if (album != null) {
                RhapsodyAlbum cachedAlbum = cache.get(album.id);
                if (cachedAlbum != null) displayedItems.add(cachedAlbum);
            }
        }
        return displayedItems;
    }

    private void inflateAlbumsSection() {
        ViewStub viewStub = (ViewStub) cview.findViewById(R.id.viewstub_albums);
        viewStub.inflate();
        albumsLayout = cview.findViewById(R.id.layout_view_all_albums);
        albumsTitle = (TextView) cview.findViewById(R.id.txt_view_albums);
        String relatedAlbums = LocalizedStrings.getString("napster_Related_Albums");
        albumsTitle.setText(relatedAlbums);
        allAlbumsButton = (Button) cview.findViewById(R.id.btn_all_albums);
        String more = LocalizedStrings.getString("napster_More");
        allAlbumsButton.setText(more);
        // The "more" button stays hidden; the grid has two columns and the adapter shows two
        // albums.
        allAlbumsButton.setVisibility(View.GONE);
        albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_all_albums);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) albumsGrid.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        albumsGrid.setLayoutParams(lp);
        albumsGrid.setNumColumns(2);
        albumsGrid.setPadding((int) resources.getDimension(R.dimen.width_5), 0, (int) resources.getDimension(R.dimen.width_5), 0);
        albumAdapter = new RhapsodyAlbumAdapter(this);
        albumAdapter.setDisplayCount(2);
        albumsGrid.setAdapter(albumAdapter);
        albumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is checked against displayedAlbums, the same list the adapter was
                // given.
                if (displayedAlbums != null && displayedAlbums.size() != 0 && position >= 0 && position < displayedAlbums.size()) {
                    FragRhapsodyAlbumDetail fragment = new FragRhapsodyAlbumDetail();
                    fragment.setAlbum(displayedAlbums.get(position));
                    FragNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
                }
            }
        });
    }

    /**
     * Only the first tag whose type contains "WEB", ignoring case, is used. Underscores become
     * spaces before any link handling, except inside a link's "(...)" target.
     */
    private void showContentText(RhapsodyPost post) {
        if (post.tags == null || post.tags.size() == 0) return;
        String webContent = null;
        for (int i = 0; i < post.tags.size(); i++) {
            RhapsodyPostTag tag = post.tags.get(i);
            // Tags are scanned in order and the first match wins. Without such a tag, or with
            // empty content, the body text is left unchanged.
            if (tag.type.toUpperCase().contains("WEB")) {
                webContent = tag.content;
                break;
            }
        }
        if (StringUtils.isEmpty(webContent)) return;
        if (!hasLink(webContent)) {
            String desc = webContent.replaceAll("_", " ");
            postContent.setText(desc);
        } else {
            // An underscore stays only when a ")" follows it with no "(" in between, which means
            // it lies inside a link target. Example: "[Big_Band](alb.12_3) is_great" becomes "[Big
            // Band](alb.12_3) is great".
            String desc = webContent.replaceAll("_(?![^(]*\\))", " ");
            SpannableString ss = linkifyText(desc);
            postContent.setText(ss);
            // LinkMovementMethod passes taps on the text to the LinkSpan objects; without it the
            // links would not react.
            postContent.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Stamps each link, finds the stamped links in order, and replaces each with its bracket name,
     * recording where that name starts. Example: "See [Foo](Art.5) now" is stamped to "See
     * [Foo](Art.5)#~N~# now". The link is found at index 4 and becomes "Foo", giving "See Foo now"
     * with a span from 4 to 7.
     */
    private SpannableString linkifyText(String desc) {
        if (linkPositions == null) linkPositions = new HashMap<String, Integer>();
        else linkPositions.clear();

        String destination = addLinkStamps(desc);
        List<String> links = findLinks(destination);
        for (int i = 0; i < links.size(); i++) {
            String linkContent = links.get(i);
            // Links are replaced left to right, so each index is taken after earlier links have
            // shrunk the text and stays valid in the final string. The unique stamp makes indexOf
            // and replace hit only this occurrence.
            int p = destination.indexOf(linkContent);
            String name = extractBracketContent(linkContent);
            AppLog.debug("RHAPSODY", "name: " + name + "       linkContent: " + linkContent + "    length:" + name.length());
            destination = destination.replace(linkContent, name);
            linkPositions.put(linkContent, p);
        }
        SpannableString ss = new SpannableString(destination);
        for (int i = 0; i < links.size(); i++) {
            String linkContent = links.get(i);
            String name = extractBracketContent(linkContent);
            // The span ends after the name's length, computed by the same extractBracketContent
            // call that produced the inserted text, so both lengths agree.
            int position = linkPositions.get(linkContent);
            ss.setSpan(new LinkSpan(linkContent), position, position + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Holds the full stamped link text, so one span can recover both the bracket name and the
     * parenthesised target.
     */
    class LinkSpan extends ClickableSpan {
        private String text;

        public LinkSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View v) {
            // The kinds are tested in the order art, album, track, playlist against the whole
            // uppercased link text, and the first match wins. Anything else is opened as a URI.
            // Example: "[Foo](Art.5)#~9~#" gives id "Art.5" and name "Foo".
            if (text.toUpperCase().matches(".*[A][R][T][.][0-9]*[0-9].*")) {
                String id = extractParenContent(text);
                String name = extractBracketContent(text);
                AppLog.debug("RHAPSODY", "art: " + name + "  " + id);
                ArtistSummary artist = new ArtistSummary();
                artist.id = id;
                artist.name = name;
                FragRhapsodyArtistDetail fragment = new FragRhapsodyArtistDetail();
                fragment.setArtist(artist);
                FragNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
            } else if (text.toUpperCase().matches(".*[A][L][B][.][0-9]*[0-9].*")) {
                String id = extractParenContent(text);
                String name = extractBracketContent(text);
                AppLog.debug("RHAPSODY", "alb: " + name + "  " + id);
                RhapsodyAlbum album = new RhapsodyAlbum();
                album.id = id;
                album.name = name;
                FragRhapsodyAlbumDetail fragment = new FragRhapsodyAlbumDetail();
                fragment.setAlbum(album);
                FragNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
            } else if (text.toUpperCase().matches(".*[T][R][A][.][0-9]*[0-9].*")) {
                // A track link opens an album page only after the track itself is loaded, in
                // openAlbumById.
                String trackId = extractTrackId(text);
                AppLog.debug("RHAPSODY", "TRA: " + extractBracketContent(text) + "    " + trackId);
                openAlbumById(trackId);
            } else if (text.toUpperCase().matches(".*[P][P][.][0-9]*[0-9].*")) {
                String name = extractBracketContent(text);
                String id = extractParenContent(text);
                AppLog.debug("RHAPSODY", "PP: " + name + "    " + id);
                RhapsodyPlaylist playlist = new RhapsodyPlaylist();
                playlist.id = id;
                playlist.name = name;
                FragRhapsodyPlaylistTracks fragment = new FragRhapsodyPlaylistTracks();
                fragment.setPlaylist(playlist);
                FragNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
            } else {
                // The parenthesised target is handed as-is to Uri.parse and an ACTION_VIEW intent.
                String address = extractParenContent(text);
                AppLog.debug("RHAPSODY", "Address: " + extractBracketContent(text) + "     " + address);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(address));
                FragRhapsodyPostDetail.this.startActivity(intent); //启动浏览器
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Links of every kind get the theme highlight colour and an underline.
            if (text.toUpperCase().contains("ART.")) {
                ds.setColor(ThemeColors.highlightColor);
            } else if (text.toUpperCase().contains("ALB.")) {
                ds.setColor(ThemeColors.highlightColor);
            } else if (text.toUpperCase().contains("TRA.")) {
                ds.setColor(ThemeColors.highlightColor);
            } else if (text.toUpperCase().contains("PP.")) {
                ds.setColor(ThemeColors.highlightColor);
            } else {
                ds.setColor(ThemeColors.highlightColor);
            }
            ds.setUnderlineText(true);
        }
    }

    /**
     * Loads the track, then opens the detail page of the track's album and passes the track id
     * along. The progress is hidden on both success and failure, and a failure opens nothing.
     */
    private void openAlbumById(String trackId) {
        if (StringUtils.isEmpty(trackId)) return;
        showProgress(LocalizedStrings.getString("napster_Please_wait"), true, 3000);
        ContentLoader.loadTrack(trackId, new LoadCallbacks.ItemCallback<RhapsodyArtist>() {
            @Override
            public void onSuccess(RhapsodyArtist result) {
                WAApplication.instance.showProgress(getActivity(), false, null);
                FragRhapsodyAlbumDetail fragment = new FragRhapsodyAlbumDetail();
                fragment.setAlbum(result.album);
                fragment.setTrackId(result.id);
                FragNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
            }

            @Override
            public void onFailure(Throwable tr) {
                WAApplication.instance.showProgress(getActivity(), false, null);
            }
        });
    }

    /**
     * Returns the first case-insensitive "tra." plus digits inside the first parentheses, for
     * example "tra.123" from "[x](tra.123)". It returns null when the text is empty, there are no
     * parentheses or nothing matches.
     */
    private String extractTrackId(String text) {
        if (text == null || text.length() == 0) return null;
        String parenContent = extractParenContent(text);
        if (parenContent == null || parenContent.length() == 0) return null;

        String pattern = "[tT][rR][aA][.][0-9]*[0-9]";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(parenContent);
        String trackId = null;
        if (m.find()) {
            trackId = m.group();
        }
        return trackId;
    }

    /**
     * The lazy pattern takes the first "(...)" only, and every parenthesis inside it is stripped.
     * Example: "(a)(b)" gives "a". The result is null when none is found.
     */
    private String extractParenContent(String text) {
        String pattern = "\\(.*?\\)";
        Pattern p = null;
        Matcher m = null;
        String name = null;

        if (text != null) {
            p = Pattern.compile(pattern);
            m = p.matcher(text);
            if (m.find()) {
                name = m.group();
                name = name.replaceAll("\\(", "").replaceAll("\\)", "");
            }
        }
        return name;
    }

    /**
     * Takes the first "[...]", removes the brackets and any underscores, then trims. Example: "[
     * My_Song ](x)" gives "MySong". The result is null when none is found.
     */
    private String extractBracketContent(String text) {
        String pattern = "\\[.*?\\]";
        Pattern p = null;
        Matcher m = null;
        String name = null;

        if (text != null) {
            p = Pattern.compile(pattern);
            m = p.matcher(text);
            if (m.find()) {
                name = m.group();
                name = name.replaceAll("\\[", "").replaceAll("]", "").replaceAll("_", "").trim();
            }
        }
        return name;
    }

    // Appends a random stamp to every "[name](id)" link so equal links stay distinguishable.
    private String addLinkStamps(String content) {
        AppLog.debug("RHAPSODY", "original content: " + content);
        StringBuffer sb = new StringBuffer();
        String patternStr = "\\[.*?\\)";
        Pattern p = Pattern.compile(patternStr);
        Matcher m = p.matcher(content);
        Random r = new Random();
        while (m.find()) {
            // A match runs from a "[" to the first ")" after it, and gets "#~n~#" appended, with n
            // from Random.nextInt below Integer.MAX_VALUE. quoteReplacement keeps a "$" or "\" in
            // the link from being read as a group reference by appendReplacement.
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group() + "#~" + r.nextInt(Integer.MAX_VALUE) + "~#"));
        }
        m.appendTail(sb);

        AppLog.debug("RHAPSODY", "add stamp content:" + sb.toString());
        return sb.toString();
    }

    private List<String> findLinks(String content) {
        List<String> links = new ArrayList<String>();
        // Matches only the stamped form made by addLinkStamps, in order of appearance. Each result
        // includes the stamp, so it serves as a distinct key in linkPositions.
        String patternStr = "\\[.*?\\)#~[0-9]+?~#";
        Pattern p = Pattern.compile(patternStr);
        Matcher m = p.matcher(content);
        while (m.find()) {
            String link = m.group();
            AppLog.debug("RHAPSODY", "link: " + link);
            links.add(link);
        }
        return links;
    }

    /**
     * A non-empty answer replaces playlistTracks and refreshes the play icon. An empty or failed
     * load leaves the previous tracks in place.
     */
    class PlaylistCallback implements LoadCallbacks.ListCallback<RhapsodyArtist> {
        @Override
        public void onSuccess(List<RhapsodyArtist> result) {
            if (result != null && result.size() != 0) {
                playlistTracks = result;
                isPlayingTracks(playlistTracks);
            }
        }

        @Override
        public void onFailure(Throwable tr) {

        }
    }

    /**
     * Uses the same pattern as addLinkStamps, so a true result means at least one link will be
     * stamped.
     */
    private boolean hasLink(String content) {
        String patternStr = "\\[.*?\\)";
        Pattern p = Pattern.compile(patternStr);
        Matcher m = p.matcher(content);
        return m.find();
    }

    /**
     * Built once, on the first ready pass of checkRelatedPostsReady. It stays INVISIBLE until
     * finishLoadingIfReady shows it. The adapter shows two posts, and the button opens the full
     * list through the shared clickListener.
     */
    private void inflateRelatedSection() {
        ViewStub relatedStub = (ViewStub) cview.findViewById(R.id.viewstub_view_related_posts);
        relatedStub.inflate();
        relatedLayout = cview.findViewById(R.id.layout_view_related_posts);
        relatedLayout.setVisibility(View.INVISIBLE);
        relatedButton = (Button) cview.findViewById(R.id.btn_related_posts);
        String more = LocalizedStrings.getString("napster_More");
        relatedButton.setText(more + ">");
        relatedTitle = (TextView) cview.findViewById(R.id.tv_relatedposts);
        String relatedPostsTitle = LocalizedStrings.getString("napster_Related_Posts");
        relatedTitle.setText(relatedPostsTitle);
        relatedList = (ExpendListView) cview.findViewById(R.id.vlist_related_post);
        relatedList.setFocusable(false);
        relatedList.setDivider(new ColorDrawable(resources.getColor(R.color.transparent)));
        relatedList.setDividerHeight(0);
        relatedAdapter = new RhapsodyPostAdapter(this);
        relatedAdapter.setDisplayCount(2);
        relatedList.setAdapter(relatedAdapter);
        relatedButton.setOnClickListener(clickListener);
        relatedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A related post opens in a new instance of this fragment, which loads that post's
                // full data itself.
                if (relatedPosts != null && relatedPosts.size() != 0 && position >= 0 && position < relatedPosts.size()) {
                    FragRhapsodyPostDetail fragment = new FragRhapsodyPostDetail();
                    fragment.setPost(relatedPosts.get(position));
                    FragNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
                }
            }
        });
    }

    /**
     * Follows the same cache-and-check pattern as loadAlbums. Without related posts, relatedDone
     * is set at once.
     */
    private void loadRelatedPosts(RhapsodyPost post) {
        if (post.relatedPosts == null || post.relatedPosts.size() == 0) {
            relatedDone = true;
            finishLoadingIfReady();
            return;
        }
        if (relatedPostCallback == null) relatedPostCallback = new RelatedPostCallback();
        if (relatedPostCache == null) relatedPostCache = new HashMap<String, RhapsodyPost>();
        else relatedPostCache.clear();
        for (int i = 0; i < post.relatedPosts.size(); i++) {
            if (post.relatedPosts.get(i) == null) continue;
            AppLog.debug("RHAPSODY", "related post id: " + post.relatedPosts.get(i).id);
            // All requests report to one RelatedPostCallback, which matches the answers by id.
            ContentLoader.loadPost(post.relatedPosts.get(i).id, relatedPostCallback, true);
        }
    }

    // Shows the related posts once every related post has an answer in the cache.
    private void checkRelatedPostsReady(HashMap<String, RhapsodyPost> cache, RhapsodyPost post) {
        // Readiness and failures work as in checkAlbumsReady: failed posts are cached as null and
        // dropped by collectRelatedPosts.
        if (post.relatedPosts == null || post.relatedPosts.size() == 0 || cache == null || cache.size() == 0) return;

        boolean ready = true;
        for (int i = 0; i < post.relatedPosts.size(); i++) {
            RhapsodyPost item = post.relatedPosts.get(i);
            if (item != null && !cache.containsKey(item.id)) {
                ready = false;
                break;
            }
        }

        if (ready) {
            relatedPosts = collectRelatedPosts(cache, post);
            if (relatedPosts == null || relatedPosts.size() == 0) {
                relatedDone = true;
                finishLoadingIfReady();
                return;
            }
            // The section is inflated only when at least one related post loaded.
            if (relatedLayout == null) inflateRelatedSection();
            relatedAdapter.setData(relatedPosts);
            relatedDone = true;
            finishLoadingIfReady();
        }
    }

    private List<RhapsodyPost> collectRelatedPosts(HashMap<String, RhapsodyPost> cache, RhapsodyPost post) {
        // Keeps the post's listed order and skips null entries and failed loads.
        if (post.relatedPosts == null || post.relatedPosts.size() == 0 || cache == null || cache.size() == 0) return null;

        List<RhapsodyPost> displayedItems = new ArrayList<RhapsodyPost>();
        for (int i = 0; i < post.relatedPosts.size(); i++) {
            RhapsodyPost item = post.relatedPosts.get(i);
            if (item != null) {
                RhapsodyPost cachedPost = cache.get(item.id);
                if (cachedPost != null) displayedItems.add(cachedPost);
            }
        }
        return displayedItems;
    }

    /**
     * Called from every place that sets a flag, so the last load to finish does the reveal and
     * hides the progress. The playlist section is shown only when the post loaded and has a
     * playlist or an album.
     */
    private void finishLoadingIfReady() {
        if (postLoaded && albumsDone && relatedDone) {
            if (playlistsLayout != null) {
                boolean nothingToView = (post.playlists == null || post.playlists.size() == 0)
                        && (post.albums == null || post.albums.size() == 0);
                if (postFailed || nothingToView) playlistsLayout.setVisibility(View.INVISIBLE);
                else playlistsLayout.setVisibility(View.VISIBLE);
            }
            if (albumsLayout != null) albumsLayout.setVisibility(View.VISIBLE);
            if (relatedLayout != null) relatedLayout.setVisibility(View.VISIBLE);
            WAApplication.instance.showProgress(getActivity(), false, null);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // When a hide event arrives, the check is posted to the handler, so the play icon is
        // refreshed on the handler's looper rather than inside the notification.
        if (data instanceof FragmentEvent && ((FragmentEvent) data).getType() == FragmentEventType.TYPE_FRAGMENT_HIDE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    isPlayingTracks(playlistTracks);
                }
            });
        }
    }

    class PostCallback implements LoadCallbacks.ItemLoadCallback<RhapsodyPost, String> {

        private int failCount;

        @Override
        public void onSuccess(RhapsodyPost result, String idOrUrl) {
            // failCount counts consecutive failed post loads, and a success sets it back to zero.
            failCount = 0;
            // A null result is handled like a failure: every flag is set so the progress goes away
            // and the playlist section stays hidden.
            if (result == null) {
                postLoaded = true;
                postFailed = true;
                albumsDone = true;
                relatedDone = true;
                finishLoadingIfReady();
                return;
            }

            postFailed = false;
            // The full post replaces the summary before the sub-loads read its playlists, albums,
            // tags and related posts. postLoaded is set last, so any early finishLoadingIfReady
            // calls from those loads wait for the final call.
            post = result;
            loadHeaderImage();
            loadPlaylists(post);
            loadAlbums(post);
            showContentText(post);
            loadRelatedPosts(post);
            postLoaded = true;
            finishLoadingIfReady();
        }

        @Override
        public void onFailure(Throwable tr, String idOrUrl) {
            // A failed post means there will be no album or related-post loads, so their flags are
            // set here to let the progress close.
            postLoaded = true;
            postFailed = true;
            albumsDone = true;
            relatedDone = true;
            finishLoadingIfReady();
            if (++failCount >= 3) {
            }
        }

    }

    private class RelatedPostCallback implements LoadCallbacks.ItemLoadCallback<RhapsodyPost, String> {

        @Override
        public void onSuccess(RhapsodyPost result, String idOrUrl) {
            if (post.relatedPosts == null || post.relatedPosts.size() == 0) return;

            // Stores the answer under its id when that id is in the current post's list, and
            // ignores ids that are not.
            for (int i = post.relatedPosts.size() - 1; i >= 0; i--) {
                RhapsodyPost item = post.relatedPosts.get(i);
                if (item != null && idOrUrl.equals(item.id)) {
                    relatedPostCache.put(idOrUrl, result);
                }
            }

            checkRelatedPostsReady(relatedPostCache, post);
        }

        @Override
        public void onFailure(Throwable tr, String idOrUrl) {
            if (post.relatedPosts == null || post.relatedPosts.size() == 0) return;

            for (int i = post.relatedPosts.size() - 1; i >= 0; i--) {
                RhapsodyPost item = post.relatedPosts.get(i);
                if (item != null && idOrUrl.equals(item.id)) {
                    // A null value marks the id as answered, so the readiness check does not wait
                    // on it forever.
                    relatedPostCache.put(idOrUrl, null);
                }
            }

            checkRelatedPostsReady(relatedPostCache, post);
        }

    }

    class AlbumCallback implements LoadCallbacks.ItemLoadCallback<RhapsodyAlbum, String> {

        @Override
        public void onSuccess(RhapsodyAlbum result, String idOrUrl) {
            if (post.albums == null || post.albums.size() == 0) return;

            // Answers are filed by id only when that id belongs to the current post's album list;
            // other ids are ignored.
            for (int i = post.albums.size() - 1; i >= 0; i--) {
                RhapsodyAlbum album = post.albums.get(i);
                if (album != null && idOrUrl.equals(album.id)) {
                    albumCache.put(idOrUrl, result);
                }
            }

            checkAlbumsReady(albumCache, post);
        }

        @Override
        public void onFailure(Throwable tr, String idOrUrl) {
            if (post.albums == null || post.albums.size() == 0) return;

            for (int i = post.albums.size() - 1; i >= 0; i--) {
                RhapsodyAlbum album = post.albums.get(i);
                if (album != null && idOrUrl.equals(album.id)) {
                    // A failed album is recorded as null, which counts as answered but is left out
                    // of the grid.
                    albumCache.put(idOrUrl, null);
                }
            }

            checkAlbumsReady(albumCache, post);
        }

    }

    View headerView;
    private Button backButton;
    private TextView titleView;
    private Button moreButton;

    private View headerImageLayout;
    private Button optionButton;
    private Button presetButton;
    private Button playButton;
    private ImageView headerImage;

    private View playlistsLayout;
    private TextView playlistsTitle;
    private TextView postDate;
    private TextView postContent;
    private Button playlistsButton;

    private View albumsLayout;
    private TextView albumsTitle;
    private Button allAlbumsButton;
    private ExpendGridView albumsGrid;

    private View relatedLayout;
    private Button relatedButton;
    private TextView relatedTitle;
    private ExpendListView relatedList;

    private RhapsodyAlbumAdapter albumAdapter;
    private RhapsodyPostAdapter relatedAdapter;

    PlaylistCallback playlistCallback;
    /**
     * Null until the first successful playlist-track load. It drives the play state and is handed
     * to the playlist page.
     */
    private List<RhapsodyArtist> playlistTracks = null;

    /**
     * The albums currently in the grid; item clicks look up their album here by position.
     */
    List<RhapsodyAlbum> displayedAlbums = null;
    /**
     * Maps album id to its loaded album, or to null when that load failed. It is cleared at the
     * start of each album load.
     */
    private HashMap<String, RhapsodyAlbum> albumCache = null;
    AlbumCallback albumCallback;
    private List<RhapsodyPost> relatedPosts = null;
    /**
     * Maps related-post id to its loaded post, or to null when that load failed. It is cleared at
     * the start of each related-post load.
     */
    private HashMap<String, RhapsodyPost> relatedPostCache = null;
    /**
     * Maps each stamped link text to the start of its name in the displayed text. It is rebuilt on
     * every linkifyText call.
     */
    Map<String, Integer> linkPositions;
    PostCallback postCallback;
    private RelatedPostCallback relatedPostCallback = null;
    /**
     * These four flags are reset by loadData before each load. finishLoadingIfReady acts only when
     * postLoaded, albumsDone and relatedDone are all true.
     */
    private boolean postLoaded = false;
    private boolean postFailed = false;
    private boolean albumsDone = false;
    private boolean relatedDone = false;
}
