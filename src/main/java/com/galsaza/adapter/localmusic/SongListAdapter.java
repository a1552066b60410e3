/*
 * Keeps two lists: songs, which is counted and drawn, and pending, the copy made by setData.
 * notifyDataSetChanged is the only place pending becomes songs, so the count and the rows agree
 * while pending is refilled. The row handlers read listType, editMode and the listeners at tap
 * time.
 */
package com.galsaza.adapter.localmusic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.adapter.ItemAdapterBase;
import com.galsaza.model.SongInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of phone music as setListType picks: 0 songs (title, artist), 1 artists (name, number of
 * songs), 2 albums (name, artist). Data given to setData shows from the next notifyDataSetChanged,
 * so the list may be filled off the main thread. A tap reports the row with the list type as its
 * tag; a long press or the row's more button asks for the row's options (not in edit mode).
 */
public class SongListAdapter extends ItemAdapterBase {

    public interface ItemClickListener {
        void onItemClick(int position, int tag, List<SongInfo> songList);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(int position, List<SongInfo> songList);
    }

    private final Activity activity;
    private List<SongInfo> songs = new ArrayList<>();
    /**
     * Starts as the same empty list as songs, so a notify before any setData keeps showing
     * nothing.
     */
    private List<SongInfo> pending = songs;
    private int listType;
    private boolean editMode;
    private ItemClickListener clickListener;
    private ItemLongClickListener longClickListener;

    public SongListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setData(List<SongInfo> data) {
        // Copies data so the caller's later changes do not reach the adapter; a null list throws
        // here.
        pending = new ArrayList<>(data);
    }

    public void setEditMode(boolean editMode) {
        // No refresh here: the more button's visibility changes at the next bind, while the
        // long-press check reads editMode at tap time.
        this.editMode = editMode;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // The swap comes before the super call, so the list view's recount after the notify
        // already sees the new list.
        songs = pending;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.item_msc_search, parent, false);
        SongInfo song = songs.get(position);
        ((ImageView) row.findViewById(R.id.vsong_img)).setImageResource(getPlaceholderResId());
        TextView name = row.findViewById(R.id.vsong_name);
        TextView sub = row.findViewById(R.id.vsong_singername);
        // listType 0 shows title over artist, 1 shows artist over songCount, and any other value
        // shows album over artist.
        name.setText(listType == 0 ? song.title : listType == 1 ? song.artist : song.album);
        sub.setText(listType == 1 ? String.valueOf(song.songCount) : song.artist);
        // Captured so a tap reports the list the row was drawn from, even after a later swap.
        final List<SongInfo> list = songs;
        row.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onItemClick(position, listType, list);
            }
        });
        View.OnLongClickListener options = v -> {
            if (longClickListener != null && !editMode) {
                longClickListener.onItemLongClick(position, list);
            }
            // Returns true even when nothing is reported, so a long press never also fires the
            // row's click.
            return true;
        };
        row.setOnLongClickListener(options);
        ImageView more = row.findViewById(R.id.vmore);
        more.setImageResource(R.drawable.select_icon_menu_local_more);
        more.setVisibility(editMode ? View.GONE : View.VISIBLE);
        // The more button reuses the long-press handler, so it is ignored in edit mode as well as
        // hidden.
        more.setOnClickListener(v -> options.onLongClick(v));
        return row;
    }
}
