/*
 * Binds AlbumTrack values to item_tidal_album tiles and reports taps by index to one listener.
 * setData replaces the list without a refresh, so the caller notifies the adapter afterwards.
 */
package com.galsaza.adapter.tidal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.model.tidal.AlbumTrack;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Tiles of Tidal albums: cover and title, at most maxCount (all for -1). type names the albums'
 * kind (ALBUMS, EPSANDSINGLES, COMPILATIONS); the tiles look alike for each.
 */
public class AlbumGridAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    private final Activity activity;
    /**
     * A negative value shows every album; 0 shows none.
     */
    private final int maxCount;
    private List<AlbumTrack> data = new ArrayList<>();
    private OnItemClickListener listener;

    public AlbumGridAdapter(Activity activity, String type, int maxCount) {
        this.activity = activity;
        this.maxCount = maxCount;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<AlbumTrack> data) {
        // Kept as given, not copied; it must not be null, as getCount reads its size.
        this.data = data;
    }

    @Override
    public int getCount() {
        // maxCount 6 with 10 albums gives 6 tiles; with 4 albums it gives 4.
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
            view = activity.getLayoutInflater().inflate(R.layout.item_tidal_album, parent, false);
        }
        AlbumTrack album = data.get(position);
        ((TextView) view.findViewById(R.id.valbum_title)).setText(album.title);
        // A config is built on each bind from the shared default, with global_images shown while
        // loading and on error.
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images).build();
        GlideMgtUtil.loadStringRes(activity, (ImageView) view.findViewById(R.id.valbum_cover), album.albumArtUri, config, null);
        // Set on each bind so a recycled tile reports its current index; the listener field is
        // read at tap time.
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position);
            }
        });
        return view;
    }
}
