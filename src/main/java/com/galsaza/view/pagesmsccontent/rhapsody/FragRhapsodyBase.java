/*
 * Ties every Rhapsody page to one speaker and one lifecycle. onAttach takes the current device's
 * uuid and the alarm flag, onCreate registers the page with ModelNotifier, onActivityCreated runs
 * loadData, and onDestroy unregisters and drops any pending handler work. Account events arrive
 * through update() and go to the two overridable hooks. The song options work on state the page
 * sets first (songs and chosen index, track, artist, album, visible options, favourite text);
 * showDlg lists the visible ones in option-number order, and onSongOption carries out the pick.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.deviceapi.FavoriteManager;
import com.galsaza.deviceapi.rhapsody.AccountEvent;
import com.galsaza.deviceapi.rhapsody.DeviceManager;
import com.galsaza.deviceapi.rhapsody.RhapsodyConfig;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongInfo;
import com.galsaza.model.notify.ModelNotifier;
import com.galsaza.model.rhapsody.ArtistSummary;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragNavigator;
import com.pulltorefresh.library.view.PTRScrollView;
import com.skin.LocalizedStrings;
import com.utils.glide.GlideMgtUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeSet;

import config.AppConfig;
import config.ThemeColors;

/**
 * What the Rhapsody (Napster) pages share: the page set-up, the speaker (selectedUUID) and its
 * Rhapsody login, alarm mode (the page sits in AlarmMusicSelectActivity), the play gate and the
 * current-track check, the loading dialog, and the song options dialog. A page loads its content
 * in loadData(), once its activity is created; the speaker is asked for its login then, and an
 * ended login or one in use elsewhere reaches onAccountLoggedOut / onAccountInUseElsewhere.
 */
public class FragRhapsodyBase extends Fragment implements Observer {
    /** Song options: add to or remove from favourites, the track's artist, the track's album. */
    static final int OPTION_FAVORITE = 2;
    /**
     * The values order the dialog: songOptions is a TreeSet, so favourite (2) lists above artist
     * (9) and album (10).
     */
    static final int OPTION_ARTIST = 9;
    static final int OPTION_ALBUM = 10;

    protected final String TAG = getClass().getSimpleName();
    protected View cview;
    protected Resources resources;
    protected boolean bAlarmMode;
    protected String selectedUUID;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected PTRScrollView scrollView;

    /**
     * One Runnable instance, so showProgress can cancel the timeout it posted earlier.
     */
    private final Runnable progressTimeout = () -> WAApplication.instance.showProgress(getActivity(), false, null);
    /**
     * Adding an option twice shows it once, and removing one that is not there does nothing.
     */
    private final TreeSet<Integer> songOptions = new TreeSet<>();
    /**
     * Starts empty, so setAlbumInfos must run before the favourite text is computed or the
     * favourite option is picked, since both read optionSongs.get(optionIndex).
     */
    private List<SongInfo> optionSongs = new ArrayList<>();
    private int optionIndex;
    private RhapsodyArtist optionTrack;
    private ArtistSummary optionArtist;
    private RhapsodyAlbum optionAlbum;
    private String favoriteText;

    /** Opens the Rhapsody home for the current speaker's login in activity's content (over the play view), or the login page without one. */
    public static void open(final Activity activity) {
        FragMenuContentCT.setPlayViewVisible(activity, false);
        // Needs a current device. The page is chosen only once the refresh calls back: the main
        // content when the speaker has a Rhapsody account, the login page without one.
        DeviceManager.getInstance().refresh(WAApplication.instance.currentDevice.uuid, RhapsodyConfig.SOURCE, () -> {
            boolean in = DeviceManager.getInstance().getAccount(WAApplication.instance.currentDevice.uuid, RhapsodyConfig.SOURCE) != null;
            FragNavigator.addFragment(activity, R.id.vfrag, in ? new FragRhapsodyMainContent() : new FragRhapsodyLogin(), true);
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        resources = activity.getResources();
        bAlarmMode = activity instanceof AlarmMusicSelectActivity;
        DeviceItem device = WAApplication.instance.currentDevice;
        // A uuid set before attach is kept, so a page can be bound to a speaker other than the
        // current one.
        if (selectedUUID == null && device != null) {
            selectedUUID = device.uuid;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ModelNotifier.getInstance().addObserver(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the activity exists, so a subclass's loadData can use getActivity().
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ModelNotifier.getInstance().deleteObserver(this);
        // Dropping all callbacks also cancels a pending progress timeout, which would otherwise
        // run after the page is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Empty hooks for subclasses; nothing in this class calls them.
     */
    public void initView() {
    }

    public void bindSlots() {
    }

    public void initUtils() {
    }

    /** Asks the speaker for its login; pages start their own requests after this. */
    protected void loadData() {
        if (selectedUUID != null) {
            // No callback: the refresh only updates what DeviceManager keeps for the speaker,
            // which isPlayBlocked reads later; with no speaker nothing is asked.
            DeviceManager.getInstance().refresh(selectedUUID, getSourceName(), null);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Events are matched by identity, and any other data is ignored.
        if (data == AccountEvent.LOGGED_OUT) {
            onAccountLoggedOut();
        } else if (data == AccountEvent.IN_USE_ELSEWHERE) {
            onAccountInUseElsewhere();
        }
    }

    protected void onAccountLoggedOut() {
    }

    protected void onAccountInUseElsewhere() {
    }

    /** An opaque page over the ones under it. */
    protected void initPageView(View root) {
        root.setBackgroundColor(ThemeColors.pageBackgroundColor);
        // Clickable, so taps land on this page instead of passing to the page beneath.
        root.setClickable(true);
    }

    protected void loadImage(ImageView view, String url) {
        GlideMgtUtil.loadStringRes(getActivity(), view, url, GlideMgtUtil.defConfig, null);
    }

    /** Shows text in the page's error line (R.id.verr_txt), or hides the line. */
    protected void showErrTxt(View root, boolean show, String text) {
        TextView err = root.findViewById(R.id.verr_txt);
        err.setText(text);
        err.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The source name the speaker reports while it plays from Rhapsody. */
    protected String getSourceName() {
        return RhapsodyConfig.SOURCE;
    }

    /** The Napster brand (else Harbor Sound / Aldi Life). */
    protected boolean isNapster() {
        return AppConfig.napsterBrand;
    }

    /** Nothing plays while the speaker keeps no Rhapsody login. */
    protected boolean isPlayBlocked() {
        // getSourceName can be overridden, so a subclass with another source is gated on that
        // source's account.
        return DeviceManager.getInstance().getAccount(selectedUUID, getSourceName()) == null;
    }

    /** True while the current speaker plays the track with this id. */
    public boolean isCurrentTrack(String trackId) {
        DeviceItem device = WAApplication.instance.currentDevice;
        // Compares as a prefix: the track format is filled with trackId and an empty second value,
        // and any play URI starting with that text matches.
        return device != null && device.playerStatus.getPlayUri().startsWith(String.format(RhapsodyConfig.getTrackFormat(), trackId, ""));
    }

    protected void showPlayView(boolean show) {
        FragMenuContentCT.setPlayViewVisible(getActivity(), show);
    }

    /** The loading dialog with msg, closed after timeoutMs at the latest; show false closes it. */
    protected void showProgress(String msg, boolean show, int timeoutMs) {
        // Cancelling first makes each call restart the timer. Showing with 3000 ms and again 2 s
        // later keeps the dialog until 3 s after the second call, and show false cancels it
        // outright.
        handler.removeCallbacks(progressTimeout);
        WAApplication.instance.showProgress(getActivity(), show, msg);
        if (show) {
            handler.postDelayed(progressTimeout, timeoutMs);
        }
    }

    // ---- song options ----

    /** The songs the options work on and the one chosen. */
    protected void setAlbumInfos(List<SongInfo> songs, int index) {
        // Keeps the caller's list, so later changes to it show up in the options.
        optionSongs = songs;
        optionIndex = index;
    }

    protected void setSongOptinoVisibilityRhapsody(int option, boolean visible) {
        if (visible) {
            songOptions.add(option);
        } else {
            songOptions.remove(option);
        }
    }

    protected void setCurrentRhapsodyTrack(RhapsodyArtist track) {
        optionTrack = track;
    }

    protected void setCurrentArtistSummary(RhapsodyArtist track) {
        // Only the track's artist is kept, just as setCurrentAlbum keeps only its album; a null
        // one makes showDlg leave that row out.
        optionArtist = track.artist;
    }

    protected void setCurrentAlbum(RhapsodyArtist track) {
        optionAlbum = track.album;
    }

    protected void updateAddFavoriteItemText() {
        // Until this runs, favoriteText is null and showDlg leaves the favourite row out. It must
        // run again after the song's favourite state changes for the label to follow.
        favoriteText = LocalizedStrings.getString(new FavoriteManager().isFavorite(optionSongs.get(optionIndex))
                ? "napster_Remove_from_Favorites" : "napster_Add_to_Favorites");
    }

    /** The options of the chosen track that are visible. */
    protected void showDlg(View anchor) {
        final List<Integer> shown = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // shown runs parallel to labels, so a row number maps back to its option. With {2, 9, 10}
        // and no artist, the rows are favourite and album, and row 1 gives 10.
        for (int option : songOptions) {
            String label = option == OPTION_FAVORITE ? favoriteText
                    : option == OPTION_ARTIST && optionArtist != null ? LocalizedStrings.getString("napster_Artist") + ": " + optionArtist.name
                    : option == OPTION_ALBUM && optionAlbum != null ? LocalizedStrings.getString("napster_Album") + ": " + optionAlbum.name : null;
            if (label != null) {
                shown.add(option);
                labels.add(label);
            }
        }
        // The title reads optionTrack, so setCurrentRhapsodyTrack must run first.
        new AlertDialog.Builder(anchor.getContext())
                .setTitle(optionTrack.title)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> onSongOption(shown.get(which)))
                .show();
    }

    void onSongOption(int option) {
        if (option == OPTION_FAVORITE) {
            SongInfo song = optionSongs.get(optionIndex);
            FavoriteManager favorites = new FavoriteManager();
            // Acts on the favourite state at tap time, not on the label shown, so the toggle
            // matches the store even when the label is stale.
            if (favorites.isFavorite(song)) {
                favorites.removeFavorite(song);
                WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("napster_Removed_from_Favorites"));
            } else {
                favorites.addFavorite(song);
                WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("napster_Added_to_Favorites"));
            }
        } else if (option == OPTION_ARTIST) {
            FragRhapsodyArtistDetail page = new FragRhapsodyArtistDetail();
            page.setArtist(optionArtist);
            FragNavigator.addFragment(getActivity(), R.id.vfrag, page, true);
        } else {
            FragRhapsodyAlbumDetail page = new FragRhapsodyAlbumDetail();
            page.setAlbum(optionAlbum);
            FragNavigator.addFragment(getActivity(), R.id.vfrag, page, true);
        }
    }
}
