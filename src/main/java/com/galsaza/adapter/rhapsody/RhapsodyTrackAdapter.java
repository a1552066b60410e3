/*
 * Binds RhapsodyArtist values as track rows and adds the option button through bindMore. For
 * highlighting it asks the owning fragment, which must be a FragRhapsodyBase, whether the track id
 * is the current one.
 */
package com.galsaza.adapter.rhapsody;

import android.app.Fragment;
import android.view.View;

import com.galsaza.AllStream.R;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyBase;

/** Tracks with their artist; the one the speaker plays is highlighted; options (where a listener takes them) outside alarm mode. */
public class RhapsodyTrackAdapter extends RhapsodyItemAdapter<RhapsodyArtist> {
    private boolean alarmMode;
    private RhapsodyTrackAdapterCallbacks.TrackListener listener;

    public RhapsodyTrackAdapter(Fragment fragment) {
        super(fragment);
    }

    public void setAlarmMode(boolean alarmMode) {
        this.alarmMode = alarmMode;
    }

    public void setTrackListener(RhapsodyTrackAdapterCallbacks.TrackListener listener) {
        this.listener = listener;
    }

    @Override
    protected String title(RhapsodyArtist track) {
        return track.title;
    }

    @Override
    protected String subtitle(RhapsodyArtist track) {
        return track.artist == null ? "" : track.artist.name;
    }

    @Override
    protected boolean highlighted(int position, RhapsodyArtist track) {
        return ((FragRhapsodyBase) fragment).isCurrentTrack(track.id);
    }

    @Override
    protected void bindMore(View view, final int position) {
        View option = view.findViewById(R.id.vitem_option);
        // Shown only outside alarm mode and with a listener set. Both are read at bind time, so a
        // change shows at the next bind; a tap reports the position and the whole data list.
        option.setVisibility(alarmMode || listener == null ? View.GONE : View.VISIBLE);
        option.setOnClickListener(v -> listener.onOptionClick(position, data));
    }
}
