/*
 * Fills reused item_msc_search rows from DeezerEntry values. It wires each row and its more button
 * to the listeners kept by DeezerBaseAdapter, passing the tapped position and the full data list.
 */
package com.galsaza.adapter.deezer;

import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.model.deezer.DeezerEntry;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;

/** Deezer items as rows: cover, title, artist and a "more" button. */
public class DeezerItemAdapter extends DeezerBaseAdapter<DeezerEntry> {
    final Fragment fragment;

    public DeezerItemAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only for a new row; a recycled row is filled again below.
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_msc_search, null);
        }
        DeezerEntry entry = data.get(position);
        ((TextView) convertView.findViewById(R.id.vsong_name)).setText(entry.title);
        ((TextView) convertView.findViewById(R.id.vsong_singername)).setText(entry.info == null ? "" : entry.info.artist);
        ImageView cover = (ImageView) convertView.findViewById(R.id.vsong_img);
        // With an album-art URL, Glide loads it and shows the shared placeholder while loading and
        // on error. Otherwise the placeholder is set directly, which also clears a cover left in a
        // recycled row.
        if (entry.info != null && !entry.info.albumArtUri.isEmpty()) {
            GlideMgtUtil.loadStringRes(fragment.getActivity(), cover, entry.info.albumArtUri,
                    ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setPlaceHolderResId(getPlaceholderResId())
                            .setErrorResId(getPlaceholderResId()).build(), null);
        } else {
            cover.setImageResource(getPlaceholderResId());
        }
        ImageView more = (ImageView) convertView.findViewById(R.id.vmore);
        more.setImageResource(R.drawable.select_icon_menu_local_more);
        // Listeners are set again on each bind, so a recycled row reports its current position.
        // The listener fields are read at tap time, so a listener set after binding still applies.
        convertView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, data);
            }
        });
        more.setOnClickListener(v -> {
            if (moreClickListener != null) {
                moreClickListener.onMoreClick(position, data);
            }
        });
        return convertView;
    }
}
