/*
 * Base for the Tidal pages. onAttach records alarm mode. onCreate takes the current device's uuid,
 * starts loading its Tidal account if the userId is empty, and subscribes to ModelNotifier;
 * onDestroy unsubscribes. Play-status and album-info events become refreshPlayState calls on the
 * main thread. A track's options dialog is built in steps: setAlbumInfos resets every option, the
 * set*Option calls switch some on, and showDlg lists only those and runs the one chosen. That can
 * favourite the track locally or on Tidal, or open artist and album pages over this one.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.deviceapi.FavoriteManager;
import com.galsaza.deviceapi.tidal.DeviceManager;
import com.galsaza.deviceapi.tidal.TidalApi;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alarm.AlarmMusicItem;
import com.galsaza.model.SongInfo;
import com.galsaza.model.notify.ModelNotifier;
import com.galsaza.model.notify.UpdateEvent;
import com.galsaza.model.notify.UpdateType;
import com.galsaza.model.tidal.AlbumTrack;
import com.galsaza.model.tidal.ArtistAccount;
import com.galsaza.model.tidal.ArtistItem;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragNavigator;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTabMyMusicTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTidalArtistDetail;
import com.skin.LocalizedStrings;

import org.teleal.cling.support.c.a.b.f.a_2;
import org.teleal.cling.support.c.a.e.b_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import config.ThemeColors;

/**
 * What the Tidal pages share: the page view and its empty view, the current speaker
 * (selectedUUID) and its Tidal login, alarm mode (in the alarm activity a list is chosen as the
 * alarm's music instead of played), the options dialog of a track, the 3 s waiting dialog after a list starts, and
 * play-state refreshes when the speaker's status changes.
 */
public abstract class FragTidalBase extends Fragment implements Observer {
    protected View cview;
    /** In the alarm activity the pages choose the alarm's music instead of playing. */
    protected boolean bAlarmMode;
    /**
     * This stays empty when no device is current. The account lookups in onCreate and
     * addTrackToFavorites are keyed by it.
     */
    protected String selectedUUID = "";
    /**
     * One instance is reused for every dialog. setAlbumInfos must run before the option setters,
     * because it is what clears the flags left from the previous track.
     */
    protected final SongOptions dlgSongOptions = new SongOptions();
    /**
     * Bound to the main looper, so observer refreshes and the delayed hide of the progress dialog
     * run on the UI thread.
     */
    private final Handler baseHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by initPageView. showEmptyView reads it, so initPageView must run first.
     */
    private View pageView;

    /** The track the options dialog is for (selectedIndex in songs) and which options it offers. */
    public static class SongOptions {
        /**
         * This is an index into songs. showDlg reads that entry and casts it to AlbumTrack.
         */
        public int selectedIndex;
        List<SongInfo> songs = new ArrayList<>();
        /**
         * These flags decide which entries showDlg offers. tidalInherit adds no entry; it only
         * chooses where addTrackToFavorites saves.
         */
        boolean delete, favorite, tidalInherit, singer, album, nextPlay;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Worked out on every attach, so the mode always follows the activity the page is in now.
        bAlarmMode = activity instanceof AlarmMusicSelectActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device is read once, at creation, so a later change of current device doesn't update
        // selectedUUID.
        DeviceItem device = WAApplication.instance.currentDevice;
        selectedUUID = device == null ? "" : device.uuid;
        // An empty userId means this speaker's account isn't loaded yet, so loading starts here,
        // with no callback.
        if (device != null && DeviceManager.getInstance().getAccount(selectedUUID).userId.isEmpty()) {
            DeviceManager.getInstance().loadAccount(device, null);
        }
        // Paired with deleteObserver in onDestroy, so the notifier stops calling a destroyed page.
        ModelNotifier.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ModelNotifier.getInstance().deleteObserver(this);
    }

    /**
     * Empty hooks that subclasses may override.
     */
    public void initView() {
    }

    public void bindSlots() {
    }

    public void initUtils() {
    }

    /** Redraws what shows the speaker's play state; the speaker's status changes call it. */
    public void refreshPlayState() {
    }

    @Override
    public void update(Observable observable, Object data) {
        // isAdded skips events that arrive while the page isn't attached to an activity. Only
        // play-status and album-info events cause a refresh.
        if (isAdded() && data instanceof UpdateEvent && (((UpdateEvent) data).getType() == UpdateType.TYPE_UPDATE_PLAYSTATUS
                || ((UpdateEvent) data).getType() == UpdateType.TYPE_UPDATE_ALBUMINFO)) {
            // Observers run on the notifying thread, so the refresh is posted to the main looper
            // before it touches any view.
            baseHandler.post(this::refreshPlayState);
        }
    }

    protected void initPageView(View root) {
        // Remembers root for showEmptyView and paints it with the theme's page colour.
        pageView = root;
        root.setBackgroundColor(ThemeColors.pageBackgroundColor);
    }

    /**
     * root must hold a TextView with the id emtpy_textview.
     */
    protected void setEmptyText(View root, String text) {
        ((TextView) root.findViewById(R.id.emtpy_textview)).setText(text);
    }

    protected void showEmptyView(boolean show) {
        // This throws if initPageView hasn't run. GONE, unlike INVISIBLE, also frees the layout's
        // space.
        pageView.findViewById(R.id.emtpy_layout).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // ---- the options dialog of a track ----

    protected void setAlbumInfos(List<SongInfo> songs, int index) {
        // Keeps the caller's list object itself and resets all six flags, so no option carries
        // over from a previous track.
        dlgSongOptions.songs = songs;
        dlgSongOptions.selectedIndex = index;
        dlgSongOptions.delete = dlgSongOptions.favorite = dlgSongOptions.tidalInherit = false;
        dlgSongOptions.singer = dlgSongOptions.album = dlgSongOptions.nextPlay = false;
    }

    protected void setDelOption(boolean show) {
        dlgSongOptions.delete = show;
    }

    protected void setFavoriteOption() {
        dlgSongOptions.favorite = true;
    }

    /** The favourite goes to the user's Tidal favourites (else to the phone's own). */
    protected void setTidalInherit(boolean inherit) {
        dlgSongOptions.tidalInherit = inherit;
    }

    protected void setSingerOption(boolean show) {
        dlgSongOptions.singer = show;
    }

    protected void setAlbumOption(boolean show) {
        dlgSongOptions.album = show;
    }

    /** "Play next" needs a command to insert into the speaker's queue, which these speakers lack: it stays off. */
    protected void setNextPlayOptionStatus() {
        dlgSongOptions.nextPlay = false;
    }

    /** Deletes the dialog's track from the page's list; pages whose lists can lose tracks override it. */
    public void delTidalFavorites() {
    }

    protected void showDlg(View anchor) {
        // The index must be inside songs, and the entry must be an AlbumTrack, or this line
        // throws.
        final AlbumTrack song = (AlbumTrack) dlgSongOptions.songs.get(dlgSongOptions.selectedIndex);
        List<String> labels = new ArrayList<>();
        // labels and actions grow in step, so the dialog's which picks the matching action. For
        // example, with only favorite and album on, which 1 opens the album.
        final List<Runnable> actions = new ArrayList<>();
        if (dlgSongOptions.delete) {
            labels.add(LocalizedStrings.getString("tidal_Delete"));
            actions.add(this::delTidalFavorites);
        }
        if (dlgSongOptions.favorite) {
            labels.add(LocalizedStrings.getString("tidal_Add_to_favorites"));
            actions.add(() -> addTrackToFavorites(song));
        }
        if (dlgSongOptions.singer) {
            // The entry's text shows the artist's name after the localized label.
            labels.add(LocalizedStrings.getString("tidal_Artist") + ": " + song.artist);
            actions.add(() -> openArtist(song));
        }
        if (dlgSongOptions.album) {
            labels.add(LocalizedStrings.getString("tidal_Album") + ": " + song.album);
            actions.add(() -> openAlbum(song));
        }
        // A list dialog has no buttons; tapping a row runs its action.
        new AlertDialog.Builder(anchor.getContext()).setTitle(song.title)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> actions.get(which).run()).show();
    }

    void addTrackToFavorites(AlbumTrack song) {
        // Without tidalInherit the track goes to FavoriteManager, whose boolean result is shown as
        // a toast right away.
        if (!dlgSongOptions.tidalInherit) {
            boolean added = new FavoriteManager().addFavorite(song);
            toast(added ? "tidal_Added_successfully" : "tidal_Added_failed");
            return;
        }
        // Tidal favourites use the speaker's account: its userId and sessionId for selectedUUID,
        // with the track's itemId sent as text.
        ArtistAccount account = DeviceManager.getInstance().getAccount(selectedUUID);
        TidalApi.addFavorite(account.userId, "tracks", "trackId", "" + song.itemId, account.sessionId, new TidalApi.ActionCallback() {
            @Override
            public void onSuccess(String result) {
                // Success and failure are reported only through the callback, as toasts.
                toast("tidal_Added_successfully");
            }

            @Override
            public void onFailure(Throwable error) {
                toast("tidal_Added_failed");
            }
        });
    }

    void openArtist(AlbumTrack song) {
        // Only the id and name are carried over from the track into the artist passed to the
        // detail page.
        ArtistItem artist = new ArtistItem();
        artist.id = song.artistId;
        artist.name = song.artist;
        FragTidalArtistDetail page = new FragTidalArtistDetail();
        page.setArtist(artist, "artists");
        open(page);
    }

    void openAlbum(AlbumTrack song) {
        // The album is an AlbumTrack whose itemId and albumId both take the track's albumId, and
        // whose title and album both take the album name.
        AlbumTrack album = new AlbumTrack();
        album.itemId = album.albumId = song.albumId;
        album.title = album.album = song.album;
        album.artist = song.artist;
        album.artistId = song.artistId;
        album.albumArtUri = song.albumArtUri;
        FragTabMyMusicTracksDetail page = new FragTabMyMusicTracksDetail();
        page.setData(album, "ALBUMS", false, true);
        open(page);
    }

    void open(FragTidalBase page) {
        // Adds the new page into R.id.vfrag and hides this page rather than removing it, so this
        // page and its view stay for going back.
        FragNavigator.addFragment(getActivity(), R.id.vfrag, page, true);
        FragNavigator.hideFragment(getActivity(), this);
    }

    // ---- after a list is chosen ----

    /** The loading dialog for 3 s while the speaker starts the list. */
    protected void withWaiting3sShowing() {
        // The dialog is hidden after 3000 ms in every case, however long the speaker actually
        // takes.
        WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("tidal_Loading____"));
        baseHandler.postDelayed(() -> WAApplication.instance.showProgress(getActivity(), false, null), 3000);
    }

    /** Hands the queue (from the song at index) to the alarm activity as the alarm's music. */
    protected void selectAlarmSource(a_2 queue, List<SongInfo> songs, int index) {
        // The b_2 takes queue.d and the song's index plus one (index 0 gives 1), and the item
        // pairs queue.c with it and takes queue.b as its title. songs is not read. The activity
        // must be an AlarmMusicSelectActivity, or the cast after this throws.
        b_2 track = new b_2();
        track.c = queue.d;
        track.f = index + 1;
        AlarmMusicItem item = new AlarmMusicItem(queue.c, track);
        item.setTitle(queue.b);
        ((AlarmMusicSelectActivity) getActivity()).onMusicSelected(item);
    }

    void toast(String key) {
        // Every toast text is a string key, so a key missing from strings.xml is shown as the key
        // itself.
        WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString(key));
    }
}
