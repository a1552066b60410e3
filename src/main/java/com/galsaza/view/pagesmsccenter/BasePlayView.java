/*
 * Gives the play view fragments one shared view of the current speaker, read from the
 * application's currentDevice on every call, so a speaker switch shows up without telling the
 * fragment. getPlayerStatus and the two mode checks build on getDeviceItem and return null or
 * false while no device is set. The update methods only store the bitmaps last passed in and draw
 * nothing themselves.
 */
package com.galsaza.view.pagesmsccenter;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.view.View;

import com.galsaza.AllStream.R;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayerStatus;

/**
 * A play view of the current speaker: what it plays, its layout style and the cover it shows.
 */
public class BasePlayView extends Fragment {
    public String logTag = getClass().getSimpleName();
    /** The cover URL last asked for; "" after the placeholder was shown. */
    protected String currentCoverUrl = "";
    protected boolean defaultCoverShown;
    /** The cover and its blurred background as last shown (null: placeholder). */
    public Bitmap coverBitmap;
    public Bitmap blurBitmap;

    public DeviceItem getDeviceItem() {
        return WAApplication.instance.currentDevice;
    }

    public PlayerStatus getPlayerStatus() {
        DeviceItem device = getDeviceItem();
        return device == null ? null : device.playerStatus;
    }

    /** The Spotify layout (middle cover, Spotify repeat/shuffle cycle) while Spotify plays here. */
    public boolean isSpecialMode() {
        PlayerStatus status = getPlayerStatus();
        return status != null && status.isSpotifyPlay();
    }

    /** The speaker has a global page: its status is known. */
    public boolean isGlobalPageAvailable() {
        DeviceItem device = getDeviceItem();
        return device != null && device.status != null;
    }

    /** The volume icon (R.id.vvolume_bar) is dimmed while the speaker is muted (1). */
    public void updateMuteState(int mute) {
        // getView is null before the view is created and after it is destroyed; the null checks
        // make the call do nothing then instead of throwing.
        View icon = getView() == null ? null : getView().findViewById(R.id.vvolume_bar);
        if (icon != null) {
            // Only the value 1 dims the icon; 0 or any other value shows it at full opacity.
            icon.setAlpha(mute == 1 ? 0.4f : 1f);
        }
    }

    public void updateCover(Bitmap bitmap) {
        coverBitmap = bitmap;
    }

    public void updateBlurBackground(Bitmap bitmap) {
        blurBitmap = bitmap;
    }
}
