/*
 * Drives the full-screen iHeartRadio player. It reads the current device's PlayerStatus into the
 * bound views and turns taps and drags into PlaybackController or IHeartRadioApi calls. Updates
 * come by two routes: broadcast actions, registered from onResume to onPause, and ModelNotifier
 * events, received from onCreate to onDestroy. Both routes end in the same update methods, and
 * updateUI is the full refresh, which may instead switch to another play view. Favorites for the
 * current station are read and changed only once the device's iHeartRadio user has a session and
 * profile, and that user is fetched and stored when missing. One Handler carries every posted and
 * delayed task, including the five-second auto-hide of the volume box.
 */
package com.galsaza.view.pagesmsccenter;

import config.AppConfig;
import config.ThemeColors;
import config.ThemeFlags;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.skin.LocalizedStrings;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.images.ImageBlurUtil;
import com.galsaza.AllStream.R;
import com.galsaza.deviceapi.MultiRoomSync;
import com.galsaza.action.iheartradio.IHeartRadioUserRequest;
import com.galsaza.action.iheartradio.IHeartRadioUserStore;
import com.galsaza.action.iheartradio.api.IHeartRadioApi;
import com.galsaza.deviceapi.util.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayerStatus;
import com.galsaza.model.TimeFormatter;
import com.galsaza.model.iheartradio.SkipLimit;
import com.galsaza.model.iheartradio.UserInfo;
import com.galsaza.model.iheartradio.station.FavoriteStation;
import com.galsaza.model.iheartradio.station.StationInfo;
import com.galsaza.model.notify.ModelNotifier;
import com.galsaza.model.notify.UpdateEvent;
import com.galsaza.model.notify.UpdateType;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.PlaybackController;
import com.galsaza.service.browse.BrowseCallback;
import com.galsaza.service.seek.SeekBarAdapter;
import com.galsaza.service.seek.SeekCallback;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.ResponseCallback;
import com.galsaza.view.dialog.ConfirmDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.cover.CoverPlaceholder;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragExplicitContent;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Play view for the newer iHeartRadio content. Status, device, cover URL and background helpers
 * such as getPlayerStatus, getDeviceItem, currentCoverUrl, defaultCoverShown, updateCover and
 * updateBlurBackground are inherited from BasePlayView, not declared here. Most update methods
 * assume onCreateView has already bound the views.
 */
public class IHeartRadioPlayViewFragment
    extends BasePlayView
    implements Observer
{

    /**
     * Inflated once and kept for the fragment's life, so a second onCreateView returns the same
     * tree instead of inflating a new one.
     */
    private View rootView;
    private ImageView sourceImage;
    private TextView sourceTitleText;
    private RelativeLayout songTimeBox;
    private ImageView shadowImage;
    private ImageView shadowPercentImage;
    private Button collapseButton;
    private TextView titleText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar timeSeekBar;
    private ImageView modeButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView playButton;
    private ImageView moreButton;
    private LinearLayout contentLayout;
    private TextView singerNameText;
    private TextView songNameText;
    private LinearLayout volumeBox;
    private ImageView volumeBarImage;
    private SeekBar volumeSeekBar;
    private ImageView favoriteButton;
    private ImageView songListButton;
    private Button backButton;
    /**
     * Container of the album image. adjustAlbumSize reads its height again by id rather than
     * through this field.
     */
    private RelativeLayout imagesLayout = null;
    /**
     * Square cover view. Its size is set once after the first layout, and loadCoverImage and
     * resetAlbumCover fill it.
     */
    private ImageView albumImage = null;
    /**
     * Application resources taken in onCreate. updateTitleView reads fixed title and header sizes
     * from them.
     */
    Resources resources = null;

    /**
     * Handles no messages of its own. It is used only to post runnables to the thread that created
     * the fragment: view changes from network callbacks, ModelNotifier events, the blur thread and
     * the volume-box hide timer.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Registers with ModelNotifier here and not in onResume, so update() can still arrive while
     * the fragment is paused or has no view. That is why update() checks getActivity before doing
     * anything.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ModelNotifier.getInstance().addObserver(this);
        resources = WAApplication.instance.getResources();
    }

    @Override
    public void onDestroy() {
        // Paired with the addObserver in onCreate, so the notifier holds no reference after the
        // fragment is destroyed.
        super.onDestroy();
        ModelNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_iheartradio_play_view, null);
        } else {
            // A View can have only one parent, so a cached root still attached to an earlier
            // container is detached before the framework adds it again. Without this the second
            // attach would throw.
            ViewParent parent = this.rootView.getParent();

            if (parent != null) {
                ViewGroup vg = (ViewGroup)parent;
                vg.removeView(this.rootView);
            }
        }

        // Runs on every call, even with a reused root, so the fields, listeners and style always
        // match the tree being returned.
        bindViews();
        setListeners();
        refreshStyle();
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The registered flag keeps the receiver from being registered twice if onResume runs
        // again without a matching onPause.
        if (registered == false) {
            IntentFilter filter = new IntentFilter();
            // These action strings must match what the senders use character for character,
            // trailing and doubled spaces included, because onReceive compares them with equals.
            filter.addAction("play medium update ");
            filter.addAction("volume update ");
            filter.addAction("album info update ");
            filter.addAction("album cover update ");
            filter.addAction("tracksource update ");
            filter.addAction("total time update ");
            filter.addAction("tick time update ");
            filter.addAction("play status update");
            filter.addAction("play mode update ");
            filter.addAction("alias   update");
            filter.addAction("all status   update");
            filter.addAction("mute update ");
            filter.addAction("play controller volume bar hide");
            filter.addAction("volume button open and update infos");
            getActivity().registerReceiver(receiver, filter);
            registered = true;
        }

        AppLog.info("IHeartRadioPlayView", "OnReume updateUIAll");
        // A full refresh on resume covers anything that changed while the receiver was
        // unregistered.
        updateUI("OnReume");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering a receiver that is not registered throws, so the flag decides whether to
        // call it and is cleared afterwards.
        if (registered) {
            getActivity().unregisterReceiver(receiver);
            registered = false;
        }
    }

    /**
     * Shows or hides the volume slider below the more button and swaps the more icon to match.
     * Pending hides are removed first, so an older timer cannot close a box that was just
     * reopened. A box in the INVISIBLE state matches neither branch and is left as it is.
     */
    private void toggleVolumeBox() {
        handler.removeCallbacks(hideVolumeRunnable);

        if (volumeBox.getVisibility() == View.VISIBLE) {
            volumeBox.setVisibility(View.GONE);
            setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
        } else if (volumeBox.getVisibility() == View.GONE) {
            volumeBox.setVisibility(View.VISIBLE);
            setMoreIcon(R.drawable.audioplay_playhome_016_highlighted_an);
            // A box that is opened and left untouched closes itself after 5000 ms. Touching the
            // slider removes this callback, and releasing it posts a new one.
            handler.postDelayed(hideVolumeRunnable, 5000);
        }
    }

    /**
     * Unlike the toggle, this only closes. It is used for taps on the content area, the hide
     * broadcast and visibility changes, and it removes any pending timer so nothing fires later.
     */
    private void hideVolumeBox() {
        handler.removeCallbacks(hideVolumeRunnable);
        volumeBox.setVisibility(View.GONE);
        setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // The refresh waits 200 ms after becoming visible instead of running at once. If the
            // fragment has no activity by then, updateUI just returns.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.info("IHeartRadioPlayView", "setUserVisibleHint updateUIAll");
                    updateUI("setUserVisibleHint");
                }
            }, 200);
        }

        // Runs on both show and hide, so the volume box always starts closed. A pager may hint
        // before onCreateView has bound it.
        if (volumeBox != null) {
            hideVolumeBox();
        }
    }

    /**
     * Full refresh from the current PlayerStatus. The string is used only in a log line. It does
     * nothing without an activity or a status. When the status is not new iHeartRadio and
     * auto-switch is on, the play view is swapped instead of updated.
     */
    private void updateUI(String fromWhere) {
        if (getActivity() == null) {
            return;
        }

        PlayerStatus ds = getPlayerStatus();

        if (ds != null) {
            if (!ds.isNewIHeartRadio() && AppConfig.autoSwitchPlayView) {
                AppLog.info("BasePlayView", logTag + " updateUIAll is not NewIHeartRadio  " + fromWhere);
                FragMenuContentCT.switchPlayView(getActivity(), ds);
            } else {
                // The order matters: updateControlsEnabled enables the time bar, and
                // updateTimeBoxVisibility, which runs later, may disable it again and hide its
                // thumb for custom radio.
                updateTitleView();
                updateTrackInfo(ds, "onResume");
                updateTimeProgress(ds);
                updateVolume(ds);
                updateControlsEnabled(ds);
                updateSourceImage(ds);
                updatePlayButton(ds);
                updateAlbumArt(ds);
                updateLoopMode(ds);
                updateFavoriteState(ds);
                updateTimeBoxVisibility(ds);
            }
        }
    }

    /**
     * Switches the header between two layouts. With the global page available, the title is an
     * icon-backed button sized to its content. Otherwise it shows the device name at fixed title
     * width and header height read from resources.
     */
    private void updateTitleView() {
        if (titleText == null)
            return;

        View header = rootView.findViewById(R.id.play_view_header);

        if (AppConfig.globalPageEnabled && isGlobalPageAvailable()) {
            titleText.setText("");
            // The drawable is looked up by name. If the lookup returns null, the previous
            // background is kept.
            Drawable db = LocalizedStrings.getDrawableByName(WAApplication.instance, 0, "select_audioplay_playhome_005");

            if (db != null) {
                titleText.setBackground(db);
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)titleText.getLayoutParams();
            lp.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

            titleText.setLayoutParams(lp);
            // The cast means the header view's parent must be a LinearLayout, and titleText's
            // parent a RelativeLayout, or these lines throw ClassCastException.
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)header.getLayoutParams();
            lp1.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            header.setLayoutParams(lp1);
        } else {
            titleText.setBackground(null);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)titleText.getLayoutParams();
            lp.width = resources.getDimensionPixelSize(R.dimen.width_150);
            titleText.setLayoutParams(lp);

            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)header.getLayoutParams();
            lp1.height = resources.getDimensionPixelSize(R.dimen.width_40);
            header.setLayoutParams(lp1);

            DeviceItem device = getDeviceItem();

            if (device == null) {
                titleText.setText("");
            } else {
                // The alias wins unless it is blank after trimming, and then the device name is
                // used. Example: alias "  " and name "Kitchen" shows "Kitchen". A blank name also
                // falls back to an empty title.
                String name = device.alias;

                if (name.trim().length() == 0) {
                    name = device.name;

                    if (name.trim().length() == 0) {
                        name = "";
                    }
                }

                titleText.setText(name);
            }
        }
    }

    /**
     * Sets the song and artist text and decides whether the source icon, favorite and list buttons
     * are visible. The string argument is not read.
     */
    private void updateTrackInfo(PlayerStatus ds, String fromWhere) {
        if (getActivity() == null) {
            return;
        }

        // Visible when there is a track source, or a play medium that is neither "UNKNOWN" nor
        // "NONE". Example: empty source with medium "NONE" hides the three views, and empty source
        // with "RADIO-NETWORK" shows them. INVISIBLE keeps their space, so the layout does not
        // shift.
        if (!StringUtils.isEmpty(ds.getTrackSource()) || (!StringUtils.isEmpty(ds.getPlayMedium()) && !(ds.getPlayMedium().equals("UNKNOWN")) && !(ds.getPlayMedium().equals("NONE")))) {
            sourceImage.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.VISIBLE);
            songListButton.setVisibility(View.VISIBLE);
        } else {
            sourceImage.setVisibility(View.INVISIBLE);
            favoriteButton.setVisibility(View.INVISIBLE);
            songListButton.setVisibility(View.INVISIBLE);
        }

        if (songNameText != null) {
            String name = ds.songInfo.title;

            // A null title becomes empty text.
            if (TextUtils.isEmpty(name)) {
                name = "";
            }

            songNameText.setText(name);
        }

        if (singerNameText != null) {
            String name = "";
            name = ds.getTrackSource();
            name = ds.songInfo.artist;
            singerNameText.setText(name);
        }
    }

    /**
     * Puts the tick and total times into the labels and the seek bar. Equal or inverted times are
     * treated as unknown and shown as zero. The thumb is left alone while the user drags it.
     */
    private void updateTimeProgress(PlayerStatus ds) {
        if (ds == null) {
            return;
        }

        if (totalTimeText == null || currentTimeText == null || timeSeekBar == null) {
            return;
        }

        long ct = ds.getTickTime();
        long tt = ds.getTotalTime();

        String tickLabel = currentTimeText.getText().toString();
        String totalLabel = totalTimeText.getText().toString();

        // Equal tick and total is checked against what the labels already show. If the labels
        // match, both values become 0. If not, the tick label is parsed and kept only while it is
        // still below the total. Example: total 200 and a label parsing to 90 gives 91 < 200, so
        // ct is 90 and is written back into the status. A label parsing to 199 fails the test and
        // both become 0.
        if (ct == tt) {
            if (tickLabel.trim().equals(totalLabel.trim())) {
                ct = 0;
                tt = 0;
            } else {
                ct = TimeFormatter.parseTime(tickLabel);

                if (ct + 1 < tt) {
                    ds.setTickTime(ct);
                } else {
                    ct = 0;
                    tt = 0;
                }
            }
        }

        // A tick past the total also shows as 0 over 0 instead of an overfull bar.
        if (ct > tt) {
            ct = 0;
            tt = 0;
        }

        totalTimeText.setText(TimeFormatter.formatTotalTime(tt));
        // The bar's range is the total time cast to int, so the progress and the tick time use the
        // same units.
        timeSeekBar.setMax((int)tt);
        currentTimeText.setText(TimeFormatter.formatTime(ct));

        // seekUpdateEnabled is false between onStartTrackingTouch and onStopTrackingTouch, so
        // incoming ticks do not pull the thumb from under the user's finger.
        if (seekUpdateEnabled) {
            int diff = (int)(timeSeekBar.getProgress() - ct);

            // A thumb 1 or 2 units ahead of the reported time is left alone so it does not step
            // back. Example: progress 101, tick 100 gives diff 1, no change. Progress 98 gives -2,
            // so the bar is set to 100.
            if (diff > 0 && diff <= 2)
                ;
            else
                timeSeekBar.setProgress((int)ct);
        }
    }

    /**
     * Callers pass a non-null status. Only the slider position changes, and no volume command is
     * sent.
     */
    private void updateVolume(PlayerStatus ds) {
        if (volumeSeekBar != null) {
            volumeSeekBar.setProgress(ds.getVolume());
        }
    }

    /**
     * Enables or disables the transport buttons by play medium. Radio or station media enable only
     * play and next, and only when the track source mentions iHeartRadio. Radio or station media
     * with any other source leave every button as it was. Any other medium disables all of them.
     */
    private void updateControlsEnabled(PlayerStatus ds) {
        if (ds != null) {
            String playMedium = ds.getPlayMedium();

            // The time bar is enabled for every medium here. updateTimeBoxVisibility, which runs
            // later in updateUI, is what disables it for custom radio.
            timeSeekBar.setEnabled(true);

            if (playMedium.equals("RADIO-NETWORK")) {
                String src = ds.getTrackSource();

                if (src != null && src.contains("iHeartRadio")) {
                    modeButton.setEnabled(false);
                    prevButton.setEnabled(false);
                    playButton.setEnabled(true);
                    favoriteButton.setEnabled(false);
                    nextButton.setEnabled(true);
                    songListButton.setEnabled(true);
                    songListButton.setEnabled(false);
                }
            } else if (playMedium.equals("STATION-NETWORK")) {
                String src = ds.getTrackSource();

                if (src != null && src.contains("iHeartRadio")) {
                    modeButton.setEnabled(false);
                    prevButton.setEnabled(false);
                    songListButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    playButton.setEnabled(true);
                    favoriteButton.setEnabled(false);
                    songListButton.setEnabled(false);
                }
            } else {
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playButton.setEnabled(false);
                favoriteButton.setEnabled(false);
                songListButton.setEnabled(false);
            }
        }
    }

    /**
     * For new iHeartRadio, the source title is the album text, with " Radio" added for custom
     * stations. Example: album "Top Hits" on a custom station shows "Top Hits Radio". The icon
     * itself comes from getSourceIconRes for every status.
     */
    private void updateSourceImage(PlayerStatus ds) {
        if (sourceImage == null || ds == null)
            return;

        if (ds.isNewIHeartRadio()) {
            String src = ds.songInfo.album;

            if (ds.isCustomRadio()) {
                src += " Radio";
            }

            sourceTitleText.setText(src);
        }

        int resId = getSourceIconRes(ds);
        sourceImage.setImageResource(resId);
    }

    /**
     * Maps the play status to an icon. Only "PLAYING" gets a play-style icon, and live radio has
     * its own drawable for it. Stopped, paused, unknown, empty or missing status all show the
     * paused icon. The prev and next icons are refreshed only when the status string is non-empty.
     */
    private void updatePlayButton(PlayerStatus ds) {
        if (ds != null && playButton != null) {
            String st = ds.getPlayStatus();

            if (st != null && st.length() > 0) {
                if (st.equals("STOPPED")) {
                    setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
                } else if (st.equals("PLAYING")) {
                    if (ds.isLiveRadio()) {
                        setPlayIcon(R.drawable.select_icon_playctrl_niheartradio_cvtplay);
                    } else {
                        setPlayIcon(R.drawable.select_icon_playtrl_cvtplay);
                    }
                } else if (st.equals("PAUSED_PLAYBACK")) {
                    setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
                } else {
                    setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
                }

                setPrevIcon(R.drawable.select_icon_playtrl_cvtprev);
                updateNextButton(ds);
            } else {
                setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
            }
        } else {
            setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
        }
    }

    /**
     * Live radio uses its own next icon. Every other status uses the common one.
     */
    private void updateNextButton(PlayerStatus ds) {
        if (ds.isLiveRadio()) {
            setNextIcon(R.drawable.select_icon_playctrl_niheartradio_next);
        } else {
            setNextIcon(R.drawable.select_icon_playtrl_cvtnext);
        }
    }

    /**
     * With no title, artist or album, the default cover is shown. Otherwise the album art URI is
     * handed to loadCoverImage, which skips a URI that is already loaded.
     */
    private void updateAlbumArt(PlayerStatus ds) {
        if (TextUtils.isEmpty(ds.songInfo.title)
                && TextUtils.isEmpty(ds.songInfo.artist)
                && TextUtils.isEmpty(ds.songInfo.album)) {
            resetAlbumCover();
        } else {
            String uri = ds.songInfo.albumArtUri;
            loadCoverImage(uri);
        }
    }

    /**
     * Created on the first removal and then reused for every later one.
     */
    FavoriteRemoveCallback removeFavoriteCallback;

    /**
     * Runs only for new iHeartRadio. Passing false makes refreshFavorite read and show the
     * favorite state instead of changing it.
     */
    private void updateFavoriteState(PlayerStatus ds) {
        if (ds != null && ds.isNewIHeartRadio()) {
            refreshFavorite(false);
        }
    }

    /**
     * Live radio hides the time row but keeps its space. Custom radio shows the row with a
     * disabled bar and a fully transparent thumb, so it can be read but not dragged. Everything
     * else gets an enabled bar with an opaque thumb.
     */
    private void updateTimeBoxVisibility(PlayerStatus ds) {
        if (ds.isLiveRadio()) {
            songTimeBox.setVisibility(View.INVISIBLE);
        } else if (ds.isCustomRadio()) {
            songTimeBox.setVisibility(View.VISIBLE);
            timeSeekBar.setEnabled(false);
            timeSeekBar.getThumb().setAlpha(0);
        } else {
            songTimeBox.setVisibility(View.VISIBLE);
            timeSeekBar.setEnabled(true);
            timeSeekBar.getThumb().setAlpha(255);
        }
    }

    /**
     * Shared entry for showing (save false) or toggling (save true) the current station's
     * favorite. It needs a device whose song is a StationInfo. With a stored iHeartRadio user that
     * has both session and profile, it acts at once. Otherwise it asks the device for user info,
     * stores an "Auto_Define" result, and calls itself again with the same flag.
     */
    private void refreshFavorite(boolean save) {
        DeviceItem deviceItem = getDeviceItem();

        if (deviceItem == null) {
            return;
        }

        if (deviceItem.playerStatus == null || !(deviceItem.playerStatus.songInfo instanceof StationInfo)) {
            return;
        }

        if (deviceItem.iHeartRadioUser != null) {
            if (!StringUtils.isEmpty(deviceItem.iHeartRadioUser.sessionId)
                    && !StringUtils.isEmpty(deviceItem.iHeartRadioUser.profileId)) {
                // Reached only when both ids are non-empty. The return below keeps the user-info
                // request from running as well.
                AppLog.info("IHEART_NEW", "1. 保存了盒子用户信息");

                if (save) {
                    toggleFavorite();
                } else {
                    loadFavoriteStatus(true, true);
                }

                return;
            } else {
                AppLog.info("IHEART_NEW", "1. 没有保存盒子用户信息");
            }
        } else {
            AppLog.info("IHEART_NEW", "1. 没有保存盒子用户信息");
        }

        IHeartRadioUserRequest.getInstance().requestUserInfo(deviceItem,
                "iHeartRadio",
                new IHeartRadioUserRequest.UserInfoCallback() {

                    @Override
                    public void onSuccess(UserInfo info) {
                        // The result is posted so the device field, the store write and the
                        // recursive call all run on the handler's thread.
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only these three statuses are handled. Any other status
                                    // leaves everything unchanged, and no retry is scheduled.
                                    if (info.status.equals("Auto_Define")) {
                                        deviceItem.iHeartRadioUser = info;
                                        saveCustomInfo(deviceItem, info);
                                        refreshFavorite(save);
                                    } else if (info.status.equals("not login")) {
                                        WAApplication.instance.showProgress(getActivity(),
                                                false, null);
                                    } else if (info.status
                                            .equals("action timeout")) {
                                        WAApplication.instance.showProgress(getActivity(),
                                                false, null);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (handler != null) {
                            // Each failure schedules the same request again after five seconds, so
                            // retries go on while the request keeps failing.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Five seconds on, the button shows as not favorite and
                                    // disabled before the same request runs again.
                                    setFavoriteState(false, false);
                                    refreshFavorite(save);
                                }
                            }, 5000);
                        }
                    }
                });
    }

    /**
     * Stores the user under the device uuid.
     */
    private void saveCustomInfo(final DeviceItem deviceItem, UserInfo info) {
        IHeartRadioUserStore.getInstance().save(info, deviceItem.uuid);
    }

    /**
     * With needCheck, the button is set at once from the favorites already held for this status's
     * key and then enabled. With needLoadList, the list is fetched again and the button is set
     * from the refreshed copy. A failed fetch leaves the button as it was. Songs that are not a
     * StationInfo do nothing.
     */
    private void loadFavoriteStatus(boolean needCheck, boolean needLoadList) {
        final PlayerStatus ds = getPlayerStatus();

        if (ds == null) {
            return;
        }

        if (ds.songInfo instanceof StationInfo) {
            final StationInfo station = (StationInfo)ds.songInfo;

            if (needCheck) {
                List<FavoriteStation> lists = IHeartRadioApi.getFavorites(ds.getFavoritesKey());
                boolean found = containsStation(station.stationId, lists);
                setFavoriteState(found, true);
            }

            if (needLoadList) {
                IHeartRadioApi.loadFavorites(ds.getFavoritesKey(),
                        999, 0, false, new IHeartRadioApi.ListCallback<FavoriteStation>() {
                            @Override
                            public void onSuccess(List<FavoriteStation> pageItems, boolean pagingEnabled) {
                                // The page argument is not read. The cached list is read again for
                                // the same key after the load has finished.
                                List<FavoriteStation> existLists = IHeartRadioApi.getFavorites(ds.getFavoritesKey());
                                boolean found = containsStation(station.stationId, existLists);
                                setFavoriteState(found, true);
                            }

                            @Override
                            public void onFailure(Throwable error) {

                            }
                        });
            }
        }
    }

    /**
     * Checks the held favorites: a station already present gets a delete confirmation, and any
     * other is added. The favorite button was disabled by the click. It is enabled again by the
     * dialog's cancel or by a later setFavoriteState call.
     */
    private void toggleFavorite() {
        final PlayerStatus ds = getPlayerStatus();

        if (ds == null) {
            return;
        }

        if (ds.songInfo instanceof StationInfo) {
            final StationInfo station = (StationInfo)ds.songInfo;
            List<FavoriteStation> lists = IHeartRadioApi.getFavorites(ds.getFavoritesKey());
            boolean found = containsStation(station.stationId, lists);

            if (found) {
                showDeleteDialog(station);
            } else {
                addFavorite(station);
            }
        }
    }

    /**
     * Linear scan by station id. A null or empty list gives false, null entries are skipped, and
     * the first match returns. The station id must be non-null, since it is the receiver of
     * equals.
     */
    private boolean containsStation(String stationId, List<FavoriteStation> existLists) {
        if (existLists == null || existLists.size() == 0) {
            return false;
        }

        FavoriteStation item;

        for (int i = 0; i < existLists.size(); i++) {
            item = existLists.get(i);

            if (item == null) {
                continue;
            }

            if (stationId.equals(item.stationId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Posted to the handler because callers include network callbacks. status picks the filled or
     * empty icon, and enable sets whether the button takes taps.
     */
    private void setFavoriteState(final boolean status,
                                  final boolean enable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                favoriteButton.setEnabled(enable);

                if (status) {
                    setFavoriteIconRes(R.drawable.select_niheartradio_favorite, 1);
                } else {
                    setFavoriteIconRes(R.drawable.select_niheartradio_unfavorite, 0);
                }
            }
        });
    }

    /**
     * The texts and buttons are set after show(). Touches outside do not cancel, so one of the two
     * buttons always decides what happens.
     */
    private void showDeleteDialog(final StationInfo station) {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity(),
                R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText("");
        dialog.setMessage(
                LocalizedStrings.getString("playview_Are_you_sure_you_want_to_delete_this_preset_"));

        dialog.setCancelButton(LocalizedStrings.getString("playview_No"), ThemeColors.dialogButtonColor);
        dialog.setConfirmButton(LocalizedStrings.getString("playview_Yes"), ThemeColors.dialogButtonColor);
        dialog.setCancelVisible(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                // The favorite click disabled the button, so cancelling must enable it again.
                // Otherwise it stays inactive.
                favoriteButton.setEnabled(true);
            }

            @Override
            public void onConfirm() {
                // The favorites are checked again on confirm, since the list may have changed
                // while the dialog was open. A station no longer present is not removed; the button
                // shows the list's state again instead.
                List<FavoriteStation> existLists = IHeartRadioApi.getFavorites(getPlayerStatus().getFavoritesKey());
                if (containsStation(station.stationId, existLists)) {
                    removeFavorite(station);
                } else {
                    loadFavoriteStatus(true, false);
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * Created on the first add and then reused by every later add.
     */
    FavoriteAddCallback addFavoriteCallback = null;

    /**
     * Chooses the add call from the station type, compared in upper case and tested in order LIVE,
     * CUSTOM, PODCAST, so the first match wins. Example: type "custom" becomes "CUSTOM" and sends
     * addStation("CR", id). A type matching none of the three sends nothing.
     */
    private void addFavorite(final StationInfo station) {
        if (addFavoriteCallback == null) {
            addFavoriteCallback = new FavoriteAddCallback();
        }

        if (station.stationType.toUpperCase().contains("LIVE")) {
            IHeartRadioApi.addLiveStation(station.stationId, addFavoriteCallback);
        } else if (station.stationType.toUpperCase().contains("CUSTOM")) {
            IHeartRadioApi.addStation("CR",
                    station.stationId,
                    addFavoriteCallback);
        } else if (station.stationType.toUpperCase().contains("PODCAST")) {
            IHeartRadioApi.addStation("CT",
                    station.stationId, addFavoriteCallback);
        }
    }

    /**
     * Both outcomes reload the favorites so the button shows the server's state again. Only
     * success announces the change to other screens. An answer after the page has left does
     * nothing.
     */
    class FavoriteAddCallback extends ResponseCallback {
        @Override
        public void onSuccess(Object data) {
            if (getActivity() == null) {
                return;
            }
            WAApplication.instance.showToast(
                    getActivity(), true,
                    LocalizedStrings.getString("playview_Station_added_to_your_Favorite_Stations"));
            loadFavoriteStatus(false, true);
            getActivity().sendBroadcast(new Intent("iHeartRadio Favorite changed"));
        }

        @Override
        public void onFailure(Exception error) {
            if (getActivity() == null) {
                return;
            }
            WAApplication.instance.showToast(
                    getActivity(), true,
                    LocalizedStrings.getString("playview_Add_fail"));
            loadFavoriteStatus(false, true);
        }
    }

    /**
     * Uses the same type tests and order as addFavorite, mapped to "LR", "CR" or "CT". When none
     * matches, the type stays empty and no request is made.
     */
    private void removeFavorite(final StationInfo station) {
        String type = "";

        if (station.stationType.toUpperCase().contains("LIVE")) {
            type = "LR";
        } else if (station.stationType.toUpperCase().contains("CUSTOM")) {
            type = "CR";
        } else if (station.stationType.toUpperCase().contains("PODCAST")) {
            type = "CT";
        }

        if (!StringUtils.isEmpty(type)) {
            if (removeFavoriteCallback == null) {
                removeFavoriteCallback = new FavoriteRemoveCallback();
            }

            IHeartRadioApi.removeStation(type, station.stationId,
                    removeFavoriteCallback);
        }
    }

    /**
     * Mirrors FavoriteAddCallback for removal: both outcomes reload the favorites, only success
     * broadcasts the change, and an answer after the page has left is ignored.
     */
    class FavoriteRemoveCallback extends ResponseCallback {
        @Override
        public void onSuccess(Object data) {
            if (getActivity() == null) {
                return;
            }
            WAApplication.instance.showToast(
                    getActivity(),
                    true,
                    LocalizedStrings.getString("playview_Station_deleted_from_your_Favorite_Stations"));
            loadFavoriteStatus(false, true);
            getActivity().sendBroadcast(new Intent("iHeartRadio Favorite changed"));
        }

        @Override
        public void onFailure(Exception error) {
            if (getActivity() == null) {
                return;
            }
            WAApplication.instance.showToast(
                    getActivity(), true,
                    LocalizedStrings.getString("playview_Delete_fail"));
            loadFavoriteStatus(false, true);
        }
    }

    /**
     * Looks up every view in rootView by id. The casts must match the layout's view types.
     * backButton is the only lookup checked for null here, though setListeners later uses it
     * without a check.
     */
    public void bindViews() {
        collapseButton = (Button)rootView.findViewById(R.id.vcollapse);
        albumImage = (ImageView)rootView.findViewById(R.id.vihr_img);
        sourceImage = (ImageView)rootView.findViewById(R.id.vsource);
        sourceTitleText = (TextView) rootView.findViewById(R.id.vsource_title);
        songTimeBox = (RelativeLayout)rootView.findViewById(R.id.vsong_timebox);
        shadowImage = ((ImageView)rootView.findViewById(R.id.vshadow));
        shadowPercentImage = ((ImageView)rootView.findViewById(R.id.vshadow_percent));
        backButton = (Button)rootView.findViewById(R.id.vbtn_back);

        titleText = ((TextView)rootView.findViewById(R.id.vtitle));

        imagesLayout = ((RelativeLayout)rootView.findViewById(R.id.rl_images));

        if (backButton != null)
            backButton.setText(LocalizedStrings.getString("app_title"));

        currentTimeText = (TextView)rootView.findViewById(R.id.vsong_timetick);
        totalTimeText = (TextView)rootView.findViewById(R.id.vsong_timetotal);
        timeSeekBar = (SeekBar)rootView.findViewById(R.id.vseek_time);

        modeButton = (ImageView)rootView.findViewById(R.id.vsong_mode);
        prevButton = (ImageView)rootView.findViewById(R.id.vsong_prev);
        playButton = (ImageView)rootView.findViewById(R.id.vsong_play);
        nextButton = (ImageView)rootView.findViewById(R.id.vsong_next);
        moreButton = (ImageView)rootView.findViewById(R.id.vsong_more);
        contentLayout = (LinearLayout)rootView.findViewById(R.id.vcontent);

        singerNameText = (TextView)rootView.findViewById(R.id.vsinger_name);
        songNameText = (TextView)rootView.findViewById(R.id.vsong_name);

        volumeBox = (LinearLayout)rootView.findViewById(R.id.vvolbox);
        volumeBarImage = (ImageView)rootView.findViewById(R.id.vvolume_bar);
        volumeSeekBar = (SeekBar)rootView.findViewById(R.id.vseek_vol);

        favoriteButton = (ImageView)rootView.findViewById(R.id.vfavorite);
        songListButton = (ImageView)rootView.findViewById(R.id.vsong_list);
    }

    /**
     * Asks the parent chain not to intercept this gesture, so a drag on the volume box is not
     * taken over by a scrolling or paging ancestor. Returning false still lets the touched view
     * handle the event.
     */
    View.OnTouchListener touchInterceptListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };

    /**
     * Body of the auto-hide. It does the same as hideVolumeBox without removing callbacks, since
     * it is itself the callback that fired.
     */
    Runnable hideVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            volumeBox.setVisibility(View.GONE);
            setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
        }
    };

    /**
     * Attaches the click, seek and touch handlers. Calling it before bindViews throws
     * NullPointerException.
     */
    public void setListeners() {
        collapseButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        contentLayout.setOnClickListener(clickListener);
        songListButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        titleText.setOnClickListener(clickListener);

        timeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBarAdapter(volumeDragCallback));

        // Returning true consumes every touch that reaches the root, so touches on the play view
        // never pass through to views behind it.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        volumeBox.setOnTouchListener(touchInterceptListener);
        // The album size depends on the measured container height, which is known only after
        // layout. The listener removes itself, so the sizing runs once for each setListeners call.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
               new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        adjustAlbumSize();
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    // 自动调整专辑封面大小
    private void adjustAlbumSize() {
        // Makes the cover a square no larger than 80% of the screen width or 90% of the image
        // container's height. Example: width 1080 and container 1000 gives 1000 > 864, so the side
        // is 864. Container 700 is not above 864, so the side is 630.
        if (getActivity() == null) {
            return;
        }

        int rlHeight = ((RelativeLayout)rootView
                .findViewById(R.id.rl_images)).getHeight();
        Log.i("BasePlayView", "rlHeight:" + rlHeight);
        int width = getResources().getDisplayMetrics().widthPixels;
        Log.i("BasePlayView", "width:" + width);

        int size = 0;

        if (rlHeight > (width * 0.8f)) {
            size = (int)(width * 0.8f);
        } else {
            size = (int)(rlHeight * 0.90f);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)albumImage.getLayoutParams();
        lp.width = size;
        lp.height = size;
        albumImage.setLayoutParams(lp);
    }

    /**
     * Time of the last accepted song-list tap, in milliseconds, used to ignore repeat taps within
     * one second.
     */
    long lastClickTime = 0;

    /**
     * One listener for all buttons, dispatched by identity. It needs an activity and a device, and
     * the status is read from that device.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getActivity() == null) {
                return;
            }

            DeviceItem deviceItem = getDeviceItem();

            if (deviceItem == null) {
                return;
            }

            if (view == null) {
                return;
            }

            PlayerStatus ds = deviceItem.playerStatus;

            // The prev timer rate-limits taps: a tap counts only once the timer has expired, and
            // it restarts the timer. For a track source of exactly "iHeartRadio", the timer still
            // restarts but no previous command is sent.
            if (view == prevButton) {
                if (deviceItem.playerStatus.prevTimer.isExpired()) {
                    deviceItem.playerStatus.prevTimer.restart();

                    if (!ds.getTrackSource().equals("iHeartRadio")) {
                        WAApplication.instance.getPlayController().previous();
                    }
                }
            } else if (view == nextButton) {
                String src = ds.getTrackSource();

                if (ds.isNewIHeartRadio()) {
                    // The cast assumes new iHeartRadio always carries a StationInfo. Any other
                    // song type throws here.
                    final StationInfo station = (StationInfo)ds.songInfo;

                    if (ds.isCustomRadio()) {
                        // Custom radio asks for the skip limits first. It skips only when both the
                        // daily and the station counts are above zero. The daily limit is checked
                        // first, so when both are used up, only the daily message is shown.
                        IHeartRadioApi.requestSkipLimit(
                                station.stationId, "" + ds.songInfo.songId, "182",
                                new IHeartRadioApi.ResultCallback() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        if (data instanceof SkipLimit) {
                                            SkipLimit skipLimt = (SkipLimit)data;

                                            if (skipLimt.dailySkipsLeft <= 0) {
                                                String str = LocalizedStrings.getString("iheartradio_Sorry__you_ve_reached_your_daily_skip_limit__Want_to_know_more__Visit_help_iheartradio_com_");
                                                WAApplication.instance
                                                        .showToastAt(
                                                                getActivity(),
                                                                true,
                                                                str,
                                                                Gravity.CENTER);
                                            } else if (skipLimt.stationSkipsLeft <= 0) {
                                                String str = LocalizedStrings.getString("iheartradio_Sorry__you_ve_reached_your_skip_limit_for_this_station__Want_to_know_more__Visit_help_iheartradio_co");
                                                WAApplication.instance
                                                        .showToastAt(
                                                                getActivity(),
                                                                true,
                                                                str,
                                                                Gravity.CENTER);
                                            } else {
                                                WAApplication.instance
                                                        .getPlayController()
                                                        .next();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable error) {

                                    }
                                });
                    } else if (ds.isLiveRadio()) {
                        // Live radio reads the current queue first and sends next only when that
                        // browse succeeds. On failure nothing happens.
                        WAApplication.instance.getPlayController()
                                .browseQueue("CurrentQueue",
                                        new BrowseCallback() {
                                            @Override
                                            public void onSuccess(Map result) {
                                                WAApplication.instance
                                                        .getPlayController()
                                                        .next();
                                            }

                                            @Override
                                            public void onFailure(Throwable error) {

                                            }
                                        });
                    } else {
                        WAApplication.instance.getPlayController().next();
                    }
                } else {
                    WAApplication.instance.getPlayController().next();
                }
            } else if (view == moreButton) {
                toggleVolumeBox();
            } else if (view == contentLayout) {
                hideVolumeBox();
            } else if (view == playButton) {
                // Sends the command for the current status and then writes the expected status
                // into the model at once, so the icon changes before the device reports. The
                // play-status timer restarts first.
                if (deviceItem != null) {
                    deviceItem.playerStatus.playStatusTimer.restart();
                    String st = ds.getPlayStatus();

                    // Live radio only toggles between stop and replaying the current queue from
                    // index 0, and it is marked TRANSITIONING until a real status arrives.
                    if (ds.isLiveRadio()) {
                        if (st.equals("PLAYING")) {
                            WAApplication.instance.getPlayController().stop();
                            st = "STOPPED";
                        } else {
                            WAApplication.instance.getPlayController().playQueue("CurrentQueue", 0);
                            st = "TRANSITIONING";
                        }
                    } else {
                        // For stopped new iHeartRadio content, explicitContent "0" shows the
                        // restriction dialog and returns before any status change, and "1" replays
                        // the queue. With no user or another value, nothing is sent and the status
                        // stays "STOPPED".
                        if (st.equals("STOPPED")) {
                            if (ds.isNewIHeartRadio()
                                    && !ds.isLiveRadio()) {
                                UserInfo ihr = deviceItem.iHeartRadioUser;

                                if (ihr != null && ihr.explicitContent.equals("0")) {
                                    AppLog.info("IHEART_NEW", "播放时判断Explicit Content的设置");
                                    showExplicitDialog(LocalizedStrings.getString("iheartradio_Explicit_Content_Restricted"),
                                            LocalizedStrings.getString("iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_"),
                                            LocalizedStrings.getString("playview_Cancel"),
                                            LocalizedStrings.getString("iheartradio_Options"));
                                    return;
                                } else  if (ihr != null && ihr.explicitContent.equals("1")) {
                                     WAApplication.instance.getPlayController().playQueue("CurrentQueue", 0);
                                    st = "PLAYING";
                                }
                            } else {
                                WAApplication.instance.getPlayController().play();
                                st = "PLAYING";
                            }
                        } else if (st.equals("PLAYING")) {
                            WAApplication.instance.getPlayController().pause();
                            st = "PAUSED_PLAYBACK";
                        } else if (st.equals("PAUSED_PLAYBACK")) {
                            // Resuming from pause applies the same explicit-content check, but
                            // when it passes, a plain play() is sent instead of replaying the
                            // queue.
                            if (ds.isNewIHeartRadio() &&
                                    !ds.isLiveRadio()) {
                                UserInfo ihr = deviceItem.iHeartRadioUser;

                                if (ihr != null && ihr.explicitContent.equals("0")) {
                                    AppLog.info("IHEART_NEW", "播放时判断Explicit Content的设置");
                                    showExplicitDialog(LocalizedStrings.getString("iheartradio_Explicit_Content_Restricted"),
                                            LocalizedStrings.getString("iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_"),
                                            LocalizedStrings.getString("playview_Cancel"),
                                            LocalizedStrings.getString("iheartradio_Options"));
                                    return;
                                }
                            }

                            WAApplication.instance.getPlayController().play();
                            st = "PLAYING";
                        }
                    }

                    // A status other than the three handled ones (for example "TRANSITIONING" on
                    // non-live content) sends no command and is written back unchanged.
                    ds.setPlayStatus(st);
                    updatePlayButton(ds);
                }
            } else if (view == backButton) {
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity)getActivity()).goBack(true);
                }
            } else if (view == songListButton) {
               // Debounces by one second. Example: taps at 10,000 ms and 10,800 ms differ by 800,
               // so the second is ignored. A tap at 11,100 ms is accepted and becomes the new
               // reference.
               long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime > 1000) {
                    lastClickTime = currentTime;

                    Intent page = new Intent(getActivity(),
                            CurrPlayListActivity.class);
                    startActivity(page);
                }
            } else if (view == favoriteButton) {
                // Acts only when there is a title or a play URI.
                String playUri = ds.getPlayUri();
                if (!TextUtils.isEmpty(ds.songInfo.title) ||
                        !TextUtils.isEmpty(playUri)) {
                    if (!(org.teleal.cling.support.c.a.g.b_2.j(ds.getTrackSource()))) {
                        return;
                    }

                    AppLog.info("IHEART_NEW", "iheartradio收藏....");

                    // Disabled until the favorite flow finishes, so repeat taps cannot start
                    // parallel add or remove requests.
                    favoriteButton.setEnabled(false);
                    refreshFavorite(true);
                }
            } else if (view == collapseButton) {
                FragMenuContentCT.setPlayViewVisible(getActivity(), false);
            } else if (view == titleText) {
                // Uses the same condition as updateTitleView, so the title opens whatever its
                // current look suggests: the global page, or the device list. The device-list
                // branch assumes the host is a MusicContentPagersActivity.
                if (AppConfig.globalPageEnabled && isGlobalPageAvailable()) {
                    if (getActivity() != null) {
                        Intent it = new Intent(getActivity(), FragGlobalActivity.class);
                        it.putExtra(FragGlobalActivity.EXTRA_TYPE, 1);
                        startActivityForResult(it, 0);
                        getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                    }
                } else {
                    ((MusicContentPagersActivity)getActivity()).showDeviceList(true);
                }
            }
        }
    };

    /**
     * Called from onCreateView after the views are bound. Only the back button's style depends on
     * the theme flags.
     */
    public void refreshStyle() {
        resetTitleStyle();
    }

    private void resetTitleStyle() {
        // With the icon theme, the back button drops its text and uses a drawable in its place.
        if (ThemeFlags.iconBackButton) {
            backButton.setText("");
            backButton.setBackground(getResources()
                    .getDrawable(R.drawable.play_home_back_select));
        }
    }

    /**
     * Starts a load only when the URI differs from the one last requested. A null URI always
     * starts one. The bitmap is shown and blurred only if currentCoverUrl still matches when the
     * load returns.
     */
    private void loadCoverImage(String uri) {
        if (uri == null || !uri.equals(currentCoverUrl)) {
            // Cleared so that a later empty track can show the default cover again through
            // resetAlbumCover.
            defaultCoverShown = false;
            currentCoverUrl = uri;
            // The URL is captured so a slow load for an earlier URI is dropped once currentCoverUrl has
            // moved on.
            final String url = uri;
            // Keeps the memory cache, stores the source on disk, and uses the default album
            // drawable both while loading and on error.
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(
                    GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setPlaceHolderResId(R.drawable.global_album_default).setErrorResId(
                    R.drawable.global_album_default).build();

            // Captured so the callback uses the view that existed when the load started.
            final ImageView albumView = albumImage;
            GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(),
                    uri,
                    config,
                    new BitmapLoadingListener() {
                        @Override
                        public void onSuccess(final Bitmap bitmap) {
                            if (url.equals(currentCoverUrl)) {
                                setAlbumBitmap(bitmap, albumView);
                                // Blurring runs on its own thread. Its result comes back through
                                // setShadowBitmap, which posts to the handler.
                                BlurBitmapThread st = new BlurBitmapThread(
                                        bitmap);
                                st.start();
                            }
                        }

                        @Override
                        public void onError() {
                            if (TextUtils.equals(url, currentCoverUrl)) {
                                setAlbumBitmap(null, albumView);
                                setShadowBitmap((Bitmap)null);
                            }
                        }
                    });
        }
    }

    /**
     * Passes the bitmap to the inherited updateCover on the calling thread, then posts the view
     * change. A null bitmap shows the default album placeholder.
     */
    private void setAlbumBitmap(final Bitmap bitmap,
                                final ImageView imageView) {
        if (imageView == null || getActivity() == null) {
            return;
        }

        updateCover(bitmap);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    CoverPlaceholder.showDefault(
                            imageView, getActivity(),
                            R.drawable.global_album_default);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * The shadow view is set on the handler thread. updateBlurBackground runs directly on the
     * caller's thread, which may be the blur thread. A null bitmap shows the default background
     * drawable.
     */
    private void setShadowBitmap(final Bitmap bitmap) {
        if (getActivity() == null || handler == null || shadowImage == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    CoverPlaceholder.showDefault(
                            shadowImage, getActivity(),
                            R.drawable.icon_playtrl_i_bg);
                } else {
                    shadowImage.setImageBitmap(bitmap);
                }
            }
        });

        updateBlurBackground(bitmap);
    }

    /**
     * Maps the play mode to its icon: 0 list loop, 1 single loop, 2 shuffle. Mode 3 is written
     * back as 2, and any other value as 0. Example: mode 7 is stored as 0 and shows the list-loop
     * icon.
     */
    private void updateLoopMode(PlayerStatus ds) {
        if (modeButton != null) {
            int loopMode = ds.getPlayMode();

            switch (loopMode) {
                case 0: {
                    setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist);
                    break;
                }

                case 1: {
                    setModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle);
                    break;
                }

                case 2: {
                    setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle);
                    break;
                }

                case 3: {
                    ds.setPlayMode(2);
                    setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle);
                    break;
                }

                default: {
                    ds.setPlayMode(0);
                    setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist);
                    break;
                }
            }
        }
    }

    /**
     * One thread per successful cover load. It blurs off the main thread and hands the result to
     * setShadowBitmap. A null bitmap, or a fragment that has lost its activity, ends it without
     * output.
     */
    class BlurBitmapThread extends Thread {
        private Bitmap bitmap;

        BlurBitmapThread(Bitmap bm) {
            bitmap = bm;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void run() {
            super.run();

            if (bitmap == null || getActivity() == null) {
                return;
            }

            Bitmap bg = ImageBlurUtil.blur(bitmap, getActivity());
            setShadowBitmap(bg);
        }
    }

    /**
     * Ids of zero or below are ignored, as is a null view, so unbound views are skipped without
     * error.
     */
    private void setImageRes(int resId, ImageView iv) {
        if (resId > 0 && iv != null) {
            iv.setImageResource(resId);
        }
    }

    private void setFavoriteIconRes(int resId, int mode) {
        if (resId > 0) {
            setFavoriteIconImage(resId, mode);
        }
    }

    private void setFavoriteIconImage(int resId, int mode) {
        setImageRes(resId, favoriteButton);
    }

    private void setMoreIcon(int resId) {
        setImageRes(resId, moreButton);
    }

    private void setPlayIcon(int resId) {
        setImageRes(resId, playButton);
    }

    private void setPrevIcon(int resId) {
        setImageRes(resId, prevButton);
    }

    private void setNextIcon(int resId) {
        setImageRes(resId, nextButton);
    }

    private void setModeIcon(int resId) {
        setImageRes(resId, modeButton);
    }

    /**
     * Tracks whether the receiver is currently registered with the activity, so register and
     * unregister each run only when they match that state.
     */
    boolean registered = false;
    /**
     * Runs on the main thread. The hide action closes the volume box, and the volume-button action
     * is ignored. Tick and volume actions update only their own views. Every other registered
     * action triggers a full updateUI. Nothing is updated without a player status.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String key = intent.getAction();
            // All actions are dropped while FragMenuContentCT.isMenuOpen is set.
            if ( FragMenuContentCT.isMenuOpen) {
                return;
            }

            if (key.equals("play controller volume bar hide")) {
                hideVolumeBox();
            } else if (key.equals("volume button open and update infos")) {
                // nothing to update for this action
            } else {
                PlayerStatus ds = getPlayerStatus();
                if (ds == null) {
                    AppLog.error("vfrag","deviceInfoExt==>null ");
                    return;
                }

                if (key.equals("tick time update ")) {
                    updateTimeProgress(ds);
                } else if (key.equals("volume update ")) {
                    updateVolume(ds);
                } else {
                    AppLog.info("IHeartRadioPlayView", "BroadcastReceiver updateUIAll");
                    updateUI("BroadcastReceiver");
                }
            }
        }
    };

    /**
     * Dragging does not change the time labels, since onProgressChanged is empty. Only the release
     * writes the new position.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar,
                                      int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Freezes thumb updates and pauses the status's seek and tick timers for the drag.
            // Without this, incoming ticks would move the bar while it is held.
            setSeekUpdate(false);
            PlaybackController control = WAApplication.instance.getPlayController();

            if (control != null) {
                control.requestPositionUpdate();
                control.requestStatusUpdate();

                PlayerStatus ds = getPlayerStatus();

                if (ds != null) {
                    ds.seekTimer.setPaused(true);
                    ds.tickTimer.setPaused(true);
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Releasing at the very end with a non-zero range skips to the next track. Any other
            // position becomes a seek. Example: max 240 released at 240 sends next(), and at 120
            // sends seekTo(120). Max 0 released at 0 sends seekTo(0).
            long pos = timeSeekBar.getProgress();

            try {
                PlaybackController control = WAApplication.instance.getPlayController();

                if (control != null) {
                    if (pos == timeSeekBar.getMax() && pos != 0) {
                        control.next();
                    } else {
                        control.seekTo((int)pos);
                    }

                    control.requestPositionUpdate();
                    control.requestStatusUpdate();
                }
            } catch (Exception e) {
                // The finally block still runs after this return, so the label, the seek flag and
                // the timers are restored even when a controller call throws.
                return;
            } finally {
                currentTimeText.setText(TimeFormatter.formatTime(pos));

                PlayerStatus ds = getPlayerStatus();

                setSeekUpdate(true);

                if (ds != null) {
                    // The status takes the released position, and its timers restart from now, so
                    // the ticks go on from the new spot instead of the old one.
                    ds.setSeekTime(pos);
                    ds.tickTimer.restart();
                    ds.tickTimer.setPaused(false);
                    ds.seekTimer.setPaused(false);
                }
            }
        }
    };

    /**
     * Set false only while the time bar is being dragged. updateTimeProgress reads it.
     */
    private boolean seekUpdateEnabled = true;
    private void setSeekUpdate(boolean isUpdate) {
        seekUpdateEnabled = isUpdate;
    }

    /**
     * Each volume change is applied at once through setVolumeAll. Touching the slider cancels the
     * auto-hide, and tracking pauses the device's volume timer. Releasing restarts that timer,
     * tells other screens to refresh, and starts a new five-second hide.
     */
    com.galsaza.service.seek.SeekCallback volumeDragCallback = new SeekCallback() {
        @Override
        public void onVolumeChanged(int vol) {
            setVolumeAll(vol);
        }

        @Override
        public void onTrackingStopped() {
            DeviceItem deviceItem = getDeviceItem();

            if (deviceItem != null) {
                deviceItem.playerStatus.volumeTimer.setPaused(false);
                deviceItem.playerStatus.volumeTimer.restart();
            }

            WAApplication.instance.sendBroadcast(new Intent("Action_Update_DragUI_All"));
            handler.postDelayed(hideVolumeRunnable, 5000);
        }

        @Override
        public void onTouchStarted() {
            handler.removeCallbacks(hideVolumeRunnable);
        }

        @Override
        public void onTrackingStarted() {
            DeviceItem deviceItem = getDeviceItem();

            if (deviceItem != null) {
                deviceItem.playerStatus.volumeTimer.setPaused(true);
                deviceItem.playerStatus.volumeTimer.restart();
            }
        }
    };

    /**
     * Applies the volume to the device and, for a master, to each of its slaves. Example: a master
     * with two slaves and volume 30 sets both slave statuses to 30, posts two sync tasks, then
     * sets its own status and sends one controller call. A non-master is left unchanged while the
     * app's volume lock is on.
     */
    private void setVolumeAll(final int vol) {
        DeviceItem deviceItem = getDeviceItem();

        if (deviceItem == null) {
            return;
        }

        PlaybackController control = WAApplication.instance.getPlayController();

        if (deviceItem.role.equals("master")) {
            List<DeviceItem> slaves = DeviceManager
                    .getInstance().getSlaves(deviceItem.uuid);

            for (int i = 0; i < slaves.size(); i++) {
                final DeviceItem slave = slaves.get(i);
                slave.playerStatus.setVolume(vol);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MultiRoomSync.syncSlaveVolume(
                                deviceItem, slave, vol);
                    }
                });
            }

            deviceItem.playerStatus.setVolume(vol);

            if (control != null) {
                control.setVolume(vol);
            }
        } else {
            if (!WAApplication.instance.volumeLocked) {
                deviceItem.playerStatus.setVolume(vol);

                if (control != null) {
                    control.setVolume(vol);
                }
            }
        }
    }

    /**
     * Confirming opens the explicit-content options page in R.id.vfrag and hides the play view.
     * The cast assumes the host is a MusicContentPagersActivity. Cancel only closes the dialog.
     */
    private void showExplicitDialog(String title,
                                    String message,
                                    String cancelBtnName,
                                    String okBtnName) {
        com.galsaza.view.pagesmsccontent.newiheartradio.dialog.IHeartRadioAlertDialog.show(
                getActivity(), title,
                message, cancelBtnName, okBtnName,
                new ConfirmDialog.Listener() {
                    @Override
                    public void onCancel() {
                        com.galsaza.view.pagesmsccontent.newiheartradio.dialog.IHeartRadioAlertDialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        NFragExplicitContent fragOpt = new NFragExplicitContent();
                        FragNavigator.addFragment(getActivity(),
                                R.id.vfrag, fragOpt, true);
                        ((MusicContentPagersActivity)getActivity())
                                .setPlayViewVisible(false);
                        com.galsaza.view.pagesmsccontent.newiheartradio.dialog.IHeartRadioAlertDialog.dismiss();
                    }
                });

    }

    /**
     * Notifier events are turned into posted calls to a single update method, so view changes run
     * on the handler's thread. The status is read once when the event arrives and reused in the
     * posted task. Data that is not an UpdateEvent is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (getActivity() == null) {
            return;
        }

        if (handler == null) {
            return;
        }

        final PlayerStatus ds = getPlayerStatus();
        if (ds == null) {
            AppLog.error("vfrag","deviceInfoExt==>null ");
            return;
        }

        if (data instanceof UpdateEvent) {
            UpdateType type = ((UpdateEvent)data).getType();

            if (type.equals(UpdateType.TYPE_UPDATE_ALBUMINFO)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTrackInfo(ds, "from onUpdate");
                    }
                });
            } else if (type.equals(UpdateType.TYPE_UPDATE_SEEKTIME)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTimeProgress(ds);
                    }
                });
            }  else if (type.equals(UpdateType.TYPE_UPDATE_PLAYSTATUS)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayButton(ds);
                    }
                });
            } else if (type.equals(UpdateType.TYPE_UPDATE_VOLUME)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateVolume(ds);
                    }
                });
            } else if (type.equals(UpdateType.TYPE_UPDATE_ALIAS)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After the title updates, the alias change is also broadcast so that the
                        // header and bottom bar can refresh their own labels.
                        updateTitleView();

                        if (getActivity() != null) {
                            getActivity()
                                    .sendBroadcast(
                                            new Intent(
                                                    "ct header alias"));
                            getActivity().sendBroadcast(
                                    new Intent("bottom alias"));
                        }
                    }
                });
            } else if (type.equals(UpdateType.TYPE_UPDATE_COVER_COMMON_BLURBG)
                    || type.equals(UpdateType.TYPE_UPDATE_COVER)) {
                // cover changes need no update here
            } else {
                // Any event type not matched above falls back to a full refresh.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.info("IHeartRadioPlayView", "update updateUIAll");
                        updateUI("update");
                    }
                });
            }
        }
    }

    /**
     * Any track source mentioning iHeartRadio gets the iHeartRadio icon. Everything else, a null
     * source included, gets the generic one. The result is never zero, so setImageResource always
     * gets a real id.
     */
    private int getSourceIconRes(PlayerStatus ds) {
        int resId = 0;
        String src = ds.getTrackSource();

        if (src != null && src.contains("iHeartRadio")) {
            resId = R.drawable.sourcemanage_sourcehome_008_selected;
        } else {
            resId = R.drawable.icon_source_type_dlna;
        }

        return resId;
    }

    /**
     * Shows the default cover and background once. The defaultCoverShown flag keeps repeated empty
     * tracks from posting again. Clearing currentCoverUrl makes a late load for the old URI fail
     * its match, and makes the next real URI differ, so it loads.
     */
    private void resetAlbumCover() {
        if (defaultCoverShown) {
            return;
        }

        defaultCoverShown = true;
        currentCoverUrl = "";

        final ImageView albumView = albumImage;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (albumView != null) {
                    albumView.setImageResource(R.drawable.global_album_default);
                }

                CoverPlaceholder.showDefault(
                        shadowImage, getActivity(),
                        R.drawable.icon_playtrl_i_bg);
            }
        });

        updateBlurBackground((Bitmap) null);
    }
}
