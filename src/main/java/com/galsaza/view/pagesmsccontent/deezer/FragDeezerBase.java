/*
 * Base for the Deezer pages. It observes the shared ModelNotifier for the fragment's whole life,
 * has helpers for the empty text, the play view and the loading dialog, and runs an item's options
 * dialog. Before showDlg, a page sets the song list and index with setAlbumInfos, the Deezer entry
 * with setSelectedItem, and optionally the track details with setItemInfo, then picks options with
 * setOptionsVisible or updateTrackOptions. showDlg lists the visible options and onOption acts on
 * the chosen index. onOption reads the same fields, so they must still describe the same item when
 * the user taps.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.deviceapi.FavoriteManager;
import com.galsaza.model.PresetAlbumsParams;
import com.galsaza.model.SongInfo;
import com.galsaza.model.TimeFormatter;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerSongInfo;
import com.galsaza.model.notify.ModelNotifier;
import com.galsaza.service.PlayService;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import com.pulltorefresh.library.view.PTRScrollView;
import com.skin.LocalizedStrings;

import org.teleal.cling.support.c.a.b.f.a_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The Deezer pages' base: page setup (views, empty text, play view), model events, and the options
 * dialog of an item: play, preset, phone favourites, its artist and album, song info and share.
 */
public abstract class FragDeezerBase extends Fragment implements Observer {
    /** The options of the dialog, by index. */
    static final String[] OPTIONS = {"deezer_Play", "deezer_Add_to_preset", "deezer_Add_to_Favourites",
            "deezer_Remove_from_Favourites", "deezer_Go_to_artist", "deezer_Go_to_album", "deezer_Song_info", "deezer_Share"};

    /**
     * There is only one state. setLoadState treats any other value, which can only be null, as not
     * loading.
     */
    public enum LoadState {LOADING}

    protected View cview;
    protected PTRScrollView mainView;
    protected Resources resources;
    /**
     * Bound to the main looper, so work posted here runs on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Indexed like OPTIONS. The flags keep their values across dialogs until changed, so a page
     * that reuses this fragment for another item must set them again.
     */
    final boolean[] optionsVisible = new boolean[OPTIONS.length];
    List<SongInfo> albumInfos;
    int albumIndex;
    DeezerSongInfo itemInfo;
    List<DeezerEntry> selectedList;
    int selectedIndex;

    {
        // Every option starts shown, so a page that never changes the flags offers all eight.
        Arrays.fill(optionsVisible, true);
    }

    /** Hides the page under fragment and shows fragment over it in the container. */
    public static void showFragment(Activity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        // Looked up before the add so that it is the page being covered. It is hidden only if the
        // container already held a page.
        Fragment under = activity.getFragmentManager().findFragmentById(containerId);
        FragNavigator.addFragment(activity, containerId, fragment, addToBackStack);
        if (under != null) {
            FragNavigator.hideFragment(activity, under);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses receive model events through update, which does nothing here. The observer is
        // removed in onDestroy so the notifier stops calling a destroyed page.
        ModelNotifier.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ModelNotifier.getInstance().deleteObserver(this);
    }

    public void initView() {
        resources = getActivity().getResources();
    }

    public void bindSlots() {
    }

    public void initUtils() {
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    /** Starts the page with its empty text hidden. */
    public void initPageView(View page) {
        showEmptyView(page, false, null);
    }

    public void showEmptyView(View page, boolean show, String text) {
        TextView empty = (TextView) page.findViewById(R.id.vempty);
        empty.setText(text);
        empty.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showPlayView(boolean show) {
        FragMenuContentCT.setPlayViewVisible(getActivity(), show);
    }

    /** LOADING shows the loading dialog; null hides it. */
    public void setLoadState(LoadState state) {
        WAApplication.instance.showProgress(getActivity(), state == LoadState.LOADING, LocalizedStrings.getString("deezer_Loading"));
    }

    // ---- options dialog ----

    public void setAlbumInfos(List<SongInfo> songs, int index) {
        albumInfos = songs;
        albumIndex = index;
    }

    public void setItemInfo(DeezerSongInfo info) {
        itemInfo = info;
    }

    public void setSelectedItem(List<DeezerEntry> list, int index) {
        selectedList = list;
        selectedIndex = index;
    }

    /**
     * Each index must be 0 to 7, or this throws ArrayIndexOutOfBoundsException. For example,
     * (false, 6, 7) hides song info and share.
     */
    public void setOptionsVisible(boolean visible, int... options) {
        for (int option : options) {
            optionsVisible[option] = visible;
        }
    }

    /** A track offers to add or remove it as a favourite, and its artist and album where it has them. */
    public void updateTrackOptions() {
        // Needs setAlbumInfos first. Add and remove are exclusive, so a favourite song shows only
        // remove (3). The artist and album links need an itemInfo with non-empty urls; a null
        // itemInfo hides both, and when itemInfo is set its urls must be non-null.
        boolean favorite = new FavoriteManager().isFavorite(albumInfos.get(albumIndex));
        optionsVisible[2] = !favorite;
        optionsVisible[3] = favorite;
        optionsVisible[4] = itemInfo != null && !itemInfo.artistUrl.isEmpty();
        optionsVisible[5] = itemInfo != null && !itemInfo.albumUrl.isEmpty();
    }

    /** Opens the options of the selected item. */
    public void showDlg(View anchor) {
        // shown maps dialog rows back to option indexes. For example, with 2, 4 and 5 hidden,
        // shown is [0,1,3,6,7], so tapping the third row (which 2) runs option 3.
        final List<Integer> shown = new ArrayList<Integer>();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < OPTIONS.length; i++) {
            if (optionsVisible[i]) {
                shown.add(i);
                labels.add(LocalizedStrings.getString(OPTIONS[i]));
            }
        }
        // The title reads albumInfos, so setAlbumInfos must be called before showDlg.
        new AlertDialog.Builder(getActivity()).setTitle(albumInfos.get(albumIndex).title)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> onOption(shown.get(which)))
                .show();
    }

    void onOption(int option) {
        // Both lookups run for every option, so setAlbumInfos and setSelectedItem must both be
        // set, even when the chosen option uses only one of them.
        SongInfo song = albumInfos.get(albumIndex);
        DeezerEntry entry = selectedList.get(selectedIndex);
        if (option == 0) {
            // Play builds an a_2 with b, c and d set to the entry title, "Deezer" and the entry
            // url. It starts the queue at albumIndex through PlayService, then shows the play
            // view.
            a_2 queue = new a_2();
            queue.b = entry.title;
            queue.c = "Deezer";
            queue.d = entry.url;
            PlayService.playQueue(queue, albumInfos, albumIndex);
            showPlayView(true);
        } else if (option == 1) {
            // Preset passes the entry's title and url, the song's album and cover, and the whole
            // list with its position, anchored on cview.
            PresetAlbumsParams params = new PresetAlbumsParams();
            params.activity = getActivity();
            params.anchorView = cview;
            params.queueName = entry.title;
            params.albumName = song.album;
            params.source = "Deezer";
            params.queueUrl = entry.url;
            params.coverUrl = song.albumArtUri;
            params.songs = albumInfos;
            params.position = albumIndex;
            new PubPresetFuc().doPresetAlbums(params);
        } else if (option == 2 || option == 3) {
            FavoriteManager favorites = new FavoriteManager();
            if (option == 2) {
                favorites.addFavorite(song);
            } else {
                favorites.removeFavorite(song);
            }
            // The toast text is chosen by the option: the success text for add, the removed text
            // for remove.
            WAApplication.instance.showToast(getActivity(), true,
                    LocalizedStrings.getString(option == 2 ? "playview_collect_success" : "deezer_Removed_from_Favourites"));
        } else if (option == 4 || option == 5) {
            // Builds an artist or album DeezerEntry from the song's name and itemInfo's url. It
            // then opens the matching detail page over this one, on the back stack. itemInfo must
            // be set whenever these options can be chosen.
            DeezerEntry page = new DeezerEntry();
            page.title = option == 4 ? song.artist : song.album;
            page.type = option == 4 ? "artist" : "album";
            page.url = option == 4 ? itemInfo.artistUrl : itemInfo.albumUrl;
            FragDeezerPage fragment = option == 4 ? new FragDeezerArtistDetail() : new FragDeezerAlbumDetail();
            fragment.setEntry(page);
            showFragment(getActivity(), R.id.vfrag, fragment, true);
        } else if (option == 6) {
            // Song info shows the artist, the album and the duration divided by 1000 and
            // formatted, so 215000 becomes formatTime(215).
            new AlertDialog.Builder(getActivity()).setTitle(song.title)
                    .setMessage(song.artist + "\n" + song.album + "\n" + TimeFormatter.formatTime(song.duration / 1000))
                    .show();
        } else {
            // Every other index, in practice 7, shares the entry as its title, a space and its url
            // through the system chooser.
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, entry.title + " " + entry.url);
            startActivity(Intent.createChooser(share, LocalizedStrings.getString("deezer_Share")));
        }
    }
}
