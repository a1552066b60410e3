/*
 * Binds AlbumTrack values, which the playing check uses as SongInfo, to item_tidal_track rows.
 * getData shares the data list with callers, and setData and the other setters replace or change
 * state without a refresh, so callers notify the adapter after changes. Highlighting compares each
 * row with the song in the current device's player status.
 */
package com.galsaza.adapter.tidal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongInfo;
import com.galsaza.model.tidal.AlbumTrack;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

/**
 * Rows of Tidal tracks (at most maxCount of them, all for -1): title, artist (and album), a
 * "more" button for the track's options (not in alarm mode); the track the speaker plays is
 * highlighted.
 */
public class TrackListAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public interface OnMoreClickListener {
        void onMoreClick(int index, List<AlbumTrack> data);
    }

    private final Activity activity;
    /**
     * -1, or any negative value, shows every track; 0 shows none.
     */
    private final int maxCount;
    private List<AlbumTrack> data = new ArrayList<>();
    private boolean alarmMode;
    private boolean showAlbum;
    private OnItemClickListener itemClickListener;
    private OnMoreClickListener moreClickListener;

    public TrackListAdapter(Activity activity, int maxCount) {
        this.activity = activity;
        this.maxCount = maxCount;
    }

    public void setAlarmMode(boolean alarmMode) {
        this.alarmMode = alarmMode;
    }

    public void setShowAlbum(boolean showAlbum) {
        this.showAlbum = showAlbum;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        moreClickListener = listener;
    }

    /** The list itself (not a copy): changes to it show at the next notifyDataSetChanged. */
    public List<AlbumTrack> getData() {
        return data;
    }

    public void setData(List<AlbumTrack> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // maxCount 20 with 8 tracks gives 8 rows.
        return maxCount < 0 ? data.size() : Math.min(maxCount, data.size());
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.item_tidal_track, parent, false);
        }
        AlbumTrack track = data.get(position);
        TextView title = view.findViewById(R.id.vtrack_title);
        title.setText(track.title);
        title.setTextColor(isPlaying(track) ? ThemeColors.textHighlight : ThemeColors.textNormal);
        ((TextView) view.findViewById(R.id.vtrack_info)).setText(showAlbum ? track.artist + " - " + track.album : track.artist);
        View more = view.findViewById(R.id.vtrack_more);
        // alarmMode is read at bind time, so a change shows at the next bind.
        more.setVisibility(alarmMode ? View.GONE : View.VISIBLE);
        // The tap hands over the whole data list itself, not a copy, together with the index.
        more.setOnClickListener(v -> {
            if (moreClickListener != null) {
                moreClickListener.onMoreClick(position, data);
            }
        });
        view.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        });
        return view;
    }

    /**
     * A track counts as playing when its title, artist and album all equal those of the current
     * device's song, and never when there is no device or no song. The match is exact, so any
     * difference in case or spacing breaks it.
     */
    static boolean isPlaying(SongInfo track) {
        DeviceItem device = WAApplication.instance.currentDevice;
        SongInfo song = device == null ? null : device.playerStatus.songInfo;
        return song != null && song.title.equals(track.title) && song.artist.equals(track.artist) && song.album.equals(track.album);
    }
}
