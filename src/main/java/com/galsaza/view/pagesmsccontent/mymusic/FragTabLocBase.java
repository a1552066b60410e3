/*
 * Base for the phone-music pages. It colours a page, sets and toggles its empty-text view, and
 * builds a per-song options dialog. Callers set the song with setAlbumInfos, choose options with
 * the set*Option methods, then call showDlg. The choices stay in fields between dialogs, so a
 * later dialog reuses them unless they are reset. Each button closes the dialog before running its
 * action, and the artist and album actions open a plain page over this one.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.app.Dialog;
import android.app.Fragment;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.deviceapi.FavoriteManager;
import com.galsaza.model.SongInfo;
import com.galsaza.view.pagesmsccontent.FragNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalMusicAlbumDetails;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalMusicArtistDetails;
import com.skin.LocalizedStrings;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import config.ThemeColors;

/**
 * Base of the phone-music pages: the page's empty view (R.id.emtpy_textview) and a song's options
 * dialog (favourite, its artist's page, its album's page, delete from the phone).
 */
public class FragTabLocBase extends Fragment implements Observer {
    protected View cview;
    /**
     * showDlg and setFavoriteOption read dlgSongs.get(dlgIndex), so setAlbumInfos must be called
     * first.
     */
    private List<SongInfo> dlgSongs;
    private int dlgIndex;
    private boolean delOption;
    /**
     * Set only by setFavoriteOption, not by showDlg, so call setFavoriteOption after setAlbumInfos
     * for each song.
     */
    private boolean favorite;
    private boolean singerOption;
    private boolean albumOption;

    public void initView() {
    }

    public void bindSlots() {
    }

    public void initUtils() {
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    protected void initPageView(View view) {
        view.setBackgroundColor(ThemeColors.pageBackgroundColor);
    }

    protected void setEmptyText(View view, String text) {
        ((TextView) view.findViewById(R.id.emtpy_textview)).setText(text);
    }

    /**
     * Uses the root kept in cview, which is null until a subclass sets it.
     */
    protected void showEmptyView(boolean show) {
        showEmptyView(cview, show);
    }

    protected void showEmptyView(View view, boolean show) {
        view.findViewById(R.id.emtpy_textview).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The song of the options dialog: songs[index]. */
    protected void setAlbumInfos(List<SongInfo> songs, int index) {
        dlgSongs = songs;
        dlgIndex = index;
    }

    protected void setDelOption(boolean show) {
        delOption = show;
    }

    /** Offers to add the song to the favourites, or to remove it when it is one. */
    protected void setFavoriteOption() {
        favorite = new FavoriteManager().isFavorite(dlgSongs.get(dlgIndex));
    }

    protected void setSingerOption(boolean enabled) {
        singerOption = enabled;
    }

    protected void setAlbumOption(boolean enabled) {
        albumOption = enabled;
    }

    /** Shows the options of the song set by setAlbumInfos, as the set*Option calls chose them. */
    protected void showDlg(View anchor) {
        // The song is looked up once, and the actions below capture it.
        final SongInfo song = dlgSongs.get(dlgIndex);
        Dialog dialog = new Dialog(anchor.getContext());
        dialog.setTitle(song.title);
        LinearLayout box = new LinearLayout(anchor.getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        // The favourite button is always enabled. Its label and action follow favorite as last set
        // by setFavoriteOption.
        option(dialog, box, favorite ? "localmusic_Remove_from_Favorites" : "localmusic_Add_to_Favorites", true, () -> {
            boolean added = false;
            if (favorite) {
                new FavoriteManager().removeFavorite(song);
            } else {
                // added matters only on the add path. For example, favorite true shows the removed
                // message; favorite false shows the success message if addFavorite returned true
                // and the failed message if it returned false.
                added = new FavoriteManager().addFavorite(song);
            }
            WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString(favorite
                    ? "localmusic_Removed_from_Favorites" : added ? "playview_collect_success" : "localmusic_Added_failed"));
        });
        // The artist and album buttons are always added but stay disabled unless setSingerOption
        // or setAlbumOption enabled them. Delete, by contrast, is left out entirely when not
        // chosen.
        option(dialog, box, "localmusic_Artist", singerOption, () -> {
            FragNormalLocalMusicArtistDetails page = new FragNormalLocalMusicArtistDetails();
            page.setArtistName(song.artist);
            open(page);
        });
        option(dialog, box, "localmusic_Album", albumOption, () -> {
            FragNormalLocalMusicAlbumDetails page = new FragNormalLocalMusicAlbumDetails();
            page.setAlbumName(song.album);
            open(page);
        });
        if (delOption) {
            // Deletes the item at the song's playUri through the activity's content resolver.
            option(dialog, box, "localmusic_Delete", true, () -> getActivity().getContentResolver().delete(Uri.parse(song.playUri), null, null));
        }
        dialog.setContentView(box);
        dialog.show();
    }

    private void option(final Dialog dialog, LinearLayout box, String key, boolean enabled, final Runnable action) {
        Button button = new Button(box.getContext());
        button.setText(LocalizedStrings.getString(key));
        button.setEnabled(enabled);
        // The dialog is dismissed before the action, so it is gone before any page change or
        // toast.
        button.setOnClickListener(v -> {
            dialog.dismiss();
            action.run();
        });
        box.addView(button);
    }

    private void open(Fragment page) {
        // Adds the new page on the back stack, then hides this one so that only the new page
        // shows.
        FragNavigator.addFragment(getActivity(), R.id.vfrag, page, true);
        FragNavigator.hideFragment(getActivity(), this);
    }
}
