/*
 * Drives a now-playing page for the current device whose PlayerStatus passes isAlexaOrPandora and
 * carries an AlexaAlbumInfo song, turning that status into labels, buttons, seek and volume bars,
 * and cover art. Updates arrive two ways: broadcasts caught by updateReceiver while the fragment
 * is resumed, and ModelNotifier callbacks to update() from onCreate to onDestroy. Both end in
 * updateUIAll or in one of the narrower update methods. User input flows back through
 * clickListener, timeSeekListener and volumeDragCallback to the PlaybackController and the
 * device's PlayerStatus timers. Cover art is loaded asynchronously, blurred on a CoverBlurThread
 * and handed back to uiHandler for the view changes. The fields coverState, seekUpdatable,
 * useAlbumArtist and useAlternateTitle are set on one path and read on another, so the order of
 * calls inside updateUIAll matters.
 */
package com.galsaza.view.pagesmsccenter;

import config.AppConfig;
import config.ThemeColors;
import config.ThemeFlags;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.views.view.CircleImageView;
import com.views.view.images.ImageBlurUtil;
import com.galsaza.AllStream.R;
import com.galsaza.deviceapi.MultiRoomSync;
import com.galsaza.deviceapi.util.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayerStatus;
import com.galsaza.model.TimeFormatter;
import com.galsaza.model.notify.ModelNotifier;
import com.galsaza.model.notify.UpdateEvent;
import com.galsaza.model.notify.UpdateType;
import com.galsaza.model.alexa.AlexaAlbumInfo;
import com.galsaza.service.PlaybackController;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.seek.SeekBarAdapter;
import com.galsaza.service.seek.SeekCallback;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.screen.StatusBarHelper;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.cover.CoverPlaceholder;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AlexaPlayControlFragment extends BasePlayView implements Observer {
    private Button backButton;
    private Button collapseButton;
    private TextView titleView;
    private ImageView subSourceView;
    private RelativeLayout timeBox;
    private TextView timeTickView;
    private TextView timeTotalView;
    private TextView songNameView;
    private TextView singerNameView;
    private SeekBar timeSeekBar;
    private ImageView songModeView;
    private ImageView moreButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView playButton;
    private LinearLayout contentView;
    private View rootView;
    private ImageView shadowView;
    private ImageView shadowPercentView;
    private LinearLayout volumeBox;
    private ImageView volumeBarView;
    private SeekBar volumeSeekBar;
    private ImageView favoriteButton;
    private ImageView songListButton;
    private RelativeLayout imagesLayout = null;

    private CircleImageView rotateCover = null;
    private CircleImageView circleCover = null;
    private ImageView ihrCover = null;
    private TextView radioNameView = null;

    /**
     * Application resources, assigned in onCreate. initViews, updateHeader and the theme methods
     * read it, so they rely on onCreate having run first, which the fragment lifecycle ensures
     * before onCreateView.
     */
    Resources resources = null;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. The observer callback, the blur thread and the volume-box timeout
     * all route their view changes through it. handleMessage adds nothing, because only posted
     * Runnables are used.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Guards registerReceiver and unregisterReceiver. A second onResume therefore does not
     * register the receiver twice, and onPause never unregisters a receiver that is not
     * registered, which the platform rejects with an exception.
     */
    boolean isReceiverRegistered = false;
    /**
     * Handles the actions added to the filter in onResume. The action strings, trailing spaces
     * included, must match those literals exactly or these branches never fire.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // While the menu is reported open, every action is dropped, including the volume-bar
            // hide.
            if (FragMenuContentCT.isMenuOpen) {
                return;
            }
            // The skip-limit hint is shown only when the broadcast's uuid names the current
            // device. There is no return here, so after the toast this action also reaches the
            // last else below and triggers a full updateUIAll.
            if (action.equals("alexa pandora skip limit")) {
                DeviceItem device = WAApplication.instance.currentDevice;
                String hint = intent.getStringExtra("skip_limit_hint");
                String uuid = intent.getStringExtra("uuid");
                if (uuid != null && device != null) {
                    if (uuid.equals(device.uuid) && hint != null) {
                        WAApplication.instance.showToast(getActivity(), true, hint);
                    }
                }
            } else if (action.equals("play controller volume bar hide")) {
                hideVolumeBox();
                return;
            } else if (action.equals("volume button open and update infos")) {
                return;
            }

            // Every action that gets this far needs a status; without one, only an error is
            // logged.
            PlayerStatus deviceInfoExt = getPlayerStatus();
            if (deviceInfoExt == null) {
                AppLog.error("vfrag", "deviceInfoExt==>null ");
            } else {
                // Only the tick and volume actions get narrow updates. Every other registered
                // action, such as play status or album cover, rebuilds the whole page through
                // updateUIAll.
                if (action.equals("tick time update ")) {
                    updateTimeBar(deviceInfoExt);
                } else if (action.equals("volume update ")) {
                    updateVolumeBar(deviceInfoExt);
                } else {
                    AppLog.debug("IHeartRadioPlayView", "BroadcastReceiver updateUIAll");
                    updateUIAll("BroadcastReceiver");
                }
            }
        }
    };

    /**
     * Stops the parent view from intercepting touch sequences that start inside the volume box, so
     * drags there stay with the volume controls. Returning false leaves the event to the normal
     * touch handling.
     */
    View.OnTouchListener volumeBoxTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };

    /**
     * Timed auto-hide for the volume box. It is posted five seconds after the box opens or after a
     * volume drag ends. It is removed whenever the box is toggled or hidden, or a new drag touch
     * starts.
     */
    Runnable hideVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            volumeBox.setVisibility(View.GONE);
            applyMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
        }
    };

    /**
     * Connected to volumeSeekBar through SeekBarAdapter. Starting a drag pauses and restarts the
     * device's volumeTimer, and touching cancels the pending auto-hide. Each value change goes
     * straight to setVolume. On release the timer resumes, the Action_Update_DragUI_All broadcast
     * is sent and the five-second hide is scheduled again.
     */
    SeekCallback volumeDragCallback = new SeekCallback() {
        @Override
        public void onVolumeChanged(int value) {
            setVolume(value);
        }

        @Override
        public void onTrackingStopped() {
            DeviceItem myDevice = getDeviceItem();
            if (myDevice != null) {
                // Both timer calls are skipped when there is no current device, but the broadcast
                // and the hide still happen.
                myDevice.playerStatus.volumeTimer.setPaused(false);
                myDevice.playerStatus.volumeTimer.restart();
            }

            WAApplication.instance.sendBroadcast(new Intent("Action_Update_DragUI_All"));
            // Posted without removing earlier callbacks; onTouchStarted already removed them when
            // this drag began.
            uiHandler.postDelayed(hideVolumeRunnable, 5000);
        }

        @Override
        public void onTouchStarted() {
            uiHandler.removeCallbacks(hideVolumeRunnable);
        }

        @Override
        public void onTrackingStarted() {
            DeviceItem myDevice = getDeviceItem();
            if (myDevice != null) {
                myDevice.playerStatus.volumeTimer.setPaused(true);
                myDevice.playerStatus.volumeTimer.restart();
            }
        }
    };

    /**
     * False while the user drags the time seek bar. updateTimeBar then still updates the texts but
     * leaves the bar's progress alone, so incoming positions do not move the thumb under the
     * finger.
     */
    private boolean seekUpdatable = true;
    SeekBar.OnSeekBarChangeListener timeSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The drop position is in the units of the device's total time, because updateTimeBar
            // passes that total to setMax unchanged. Dropping at the very end of a non-empty track
            // skips to the next track instead of seeking. For example, with max 240 a release at
            // 240 calls next(), while a release at 239 seeks to 239.
            long to = timeSeekBar.getProgress();
            PlaybackController ctrl = null;
            try {
                ctrl = WAApplication.instance.getPlayController();
                if (ctrl != null) {
                    if (to == timeSeekBar.getMax() && to != 0) {
                        ctrl.next();
                    } else {
                        ctrl.seekTo((int) to);
                    }

                    ctrl.requestPositionUpdate();
                    ctrl.requestStatusUpdate();
                }
            } catch (Exception e) {
                // The return still runs the finally block. Even after a failed call, the label,
                // seekUpdatable and the timers are restored.
                return;
            } finally {
                // Runs whether or not a controller was found. The label shows the dropped position
                // at once and live updates are allowed again. The stored seek time is written
                // before the tick and seek timers resume, so they resume against the new position.
                timeTickView.setText(TimeFormatter.formatTime(to));
                PlayerStatus deviceInfoExt = getPlayerStatus();
                setSeekUpdatable(true);
                if (deviceInfoExt != null) {
                    deviceInfoExt.setSeekTime(to);

                    deviceInfoExt.tickTimer.restart();
                    deviceInfoExt.tickTimer.setPaused(false);
                    deviceInfoExt.seekTimer.setPaused(false);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Freezes progress updates first, then asks the device for fresh position and status.
            // Both timers are paused only when a controller exists, and onStopTrackingTouch
            // resumes them in any case.
            setSeekUpdatable(false);
            PlaybackController ctrl = WAApplication.instance.getPlayController();
            if (ctrl != null) {
                ctrl.requestPositionUpdate();
                ctrl.requestStatusUpdate();
                PlayerStatus deviceInfoExt = getPlayerStatus();
                if (deviceInfoExt != null) {
                    deviceInfoExt.seekTimer.setPaused(true);
                    deviceInfoExt.tickTimer.setPaused(true);
                }
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    /**
     * Time of the last accepted song-list tap, used only by the one-second debounce in
     * clickListener.
     */
    long lastClickTime = 0;
    /**
     * Routes taps from every view bound in bindListeners. Nothing happens when there is no current
     * device.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DeviceItem myDevice = getDeviceItem();
            if (myDevice != null && v != null) {
                PlayerStatus deviceInfoExt = myDevice.playerStatus;
                if (v == prevButton) {
                    // Previous taps are ignored until prevTimer has expired, and each accepted tap
                    // restarts it. Taps that come faster than the timer's period therefore send
                    // one previous command.
                    if (myDevice.playerStatus.prevTimer.isExpired()) {
                        myDevice.playerStatus.prevTimer.restart();
                        WAApplication.instance.getPlayController().previous();
                    }
                } else if (v == nextButton) {
                    WAApplication.instance.getPlayController().next();
                } else if (v == moreButton) {
                    toggleVolumeBox();
                } else if (v == contentView) {
                    hideVolumeBox();
                } else if (v == playButton) {
                    if (myDevice != null) {
                        // The local status is flipped at once, without waiting for the device.
                        // STOPPED or PAUSED_PLAYBACK sends play and becomes PLAYING; PLAYING sends
                        // pause and becomes PAUSED_PLAYBACK. Any other value sends nothing and is
                        // written back unchanged.
                        myDevice.playerStatus.playStatusTimer.restart();
                        String playStatus = deviceInfoExt.getPlayStatus();
                        if (playStatus.equals("STOPPED")) {
                            WAApplication.instance.getPlayController().play();
                            playStatus = "PLAYING";
                        } else if (playStatus.equals("PLAYING")) {
                            WAApplication.instance.getPlayController().pause();
                            playStatus = "PAUSED_PLAYBACK";
                        } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                            WAApplication.instance.getPlayController().play();
                            playStatus = "PLAYING";
                        }

                        // Writing the assumed status and redrawing right away gives the button
                        // immediate feedback. A later status report overwrites it through the
                        // usual update paths.
                        deviceInfoExt.setPlayStatus(playStatus);
                        updatePlayStatus(deviceInfoExt);
                    }
                } else if (v == backButton) {
                    // Back only acts when the host activity is a MusicContentPagersActivity.
                    if (getActivity() instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) getActivity()).goBack(true);
                    }
                } else if (v == songListButton) {
                    // Strictly more than 1000 ms must pass between accepted taps. Taps at 0 and
                    // 600 ms open the list once; a third tap at 1200 ms opens it again, since 1200
                    // - 0 > 1000.
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime > 1000) {
                        lastClickTime = currentTime;
                        Intent intent = new Intent(getActivity(), CurrPlayListActivity.class);
                        startActivity(intent);
                    }
                } else if (v == favoriteButton) {
                    // favorites are not handled on this page
                } else if (v == collapseButton) {
                    // Collapse asks FragMenuContentCT to hide the play view for this activity.
                    FragMenuContentCT.setPlayViewVisible(getActivity(), false);
                } else if (v == titleView) {
                    // With the global page enabled and available, the title opens
                    // FragGlobalActivity with type 1 and a slide-in transition. Otherwise the host
                    // is cast to MusicContentPagersActivity and asked to show the device list.
                    if (AppConfig.globalPageEnabled && isGlobalPageAvailable()) {
                        if (getActivity() != null) {
                            Intent intent = new Intent(getActivity(), FragGlobalActivity.class);
                            intent.putExtra(FragGlobalActivity.EXTRA_TYPE, 1);
                            startActivityForResult(intent, 0);
                            getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                        }
                    } else {
                        ((MusicContentPagersActivity) getActivity()).showDeviceList(true);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is added here and removed in onDestroy, a wider span than the views'
        // lifetime. update() therefore checks getActivity() first, and the update methods check
        // their views for null.
        ModelNotifier.getInstance().addObserver(this);
        resources = WAApplication.instance.getResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ModelNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls. A reused view may still be attached
        // to its previous container, and returning a view that already has a parent makes the
        // framework throw, so it is detached first.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alexa_play_view, null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // The order matters. initViews looks up the views and sets their progress drawables,
        // bindListeners needs those views to be non-null, and setupRotation styles them for the
        // current theme.
        initViews();
        bindListeners();
        setupRotation();

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // The filter is built from the same literal strings that updateReceiver compares against.
        if (!isReceiverRegistered) {
            IntentFilter it = new IntentFilter();
            it.addAction("play medium update ");
            it.addAction("volume update ");
            it.addAction("album info update ");
            it.addAction("album cover update ");
            it.addAction("tracksource update ");
            it.addAction("total time update ");
            it.addAction("tick time update ");
            it.addAction("play status update");
            it.addAction("play mode update ");
            it.addAction("alias   update");
            it.addAction("all status   update");
            it.addAction("mute update ");
            it.addAction("play controller volume bar hide");
            it.addAction("volume button open and update infos");
            it.addAction("alexa pandora skip limit");

            getActivity().registerReceiver(updateReceiver, it);
            isReceiverRegistered = true;
        }
        AppLog.debug("IHeartRadioPlayView", "OnReume updateUIAll");
        // A full refresh on every resume makes up for broadcasts missed while the receiver was
        // unregistered.
        updateUIAll("OnReume");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isReceiverRegistered) {
            getActivity().unregisterReceiver(updateReceiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * Any pending hide is removed first, so an old timeout cannot close a freshly opened box.
     * Opening swaps the more icon to its highlighted form and schedules the five-second auto-hide,
     * and closing restores the icon. A visibility of INVISIBLE matches neither branch and is left
     * as it is.
     */
    private void toggleVolumeBox() {
        uiHandler.removeCallbacks(hideVolumeRunnable);
        if (volumeBox.getVisibility() == View.VISIBLE) {
            volumeBox.setVisibility(View.GONE);
            applyMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
        } else if (volumeBox.getVisibility() == View.GONE) {
            volumeBox.setVisibility(View.VISIBLE);
            applyMoreIcon(R.drawable.audioplay_playhome_016_highlighted_an);
            uiHandler.postDelayed(hideVolumeRunnable, 5000);
        }
    }

    /**
     * Unconditional close, used by the content tap, the hide broadcast and page visibility
     * changes. It also cancels the pending timeout.
     */
    private void hideVolumeBox() {
        uiHandler.removeCallbacks(hideVolumeRunnable);
        volumeBox.setVisibility(View.GONE);
        applyMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible triggers a full refresh after 200 ms rather than at once. The volume
        // box is closed on every visibility change, shown or hidden, once the views exist.
        if (isVisibleToUser) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.debug("IHeartRadioPlayView", "setUserVisibleHint updateUIAll");
                    updateUIAll("setUserVisibleHint");
                }
            }, 200);

        }
        if (volumeBox != null) {
            hideVolumeBox();
        }
    }

    /**
     * Full redraw in a fixed order. It leaves early when there is no status, or when the song info
     * is not an AlexaAlbumInfo. It also leaves early when the medium does not match and
     * autoSwitchPlayView is on; the page is then handed to another play view.
     */
    private void updateUIAll(String method) {
        if (getActivity() != null) {
            AppLog.debug("BasePlayView", logTag + " updateUIAll " + method);
            PlayerStatus deviceInfoExt = getPlayerStatus();
            if (deviceInfoExt == null) {
                AppLog.debug("BasePlayView", logTag + " updateUIAll --- deviceInfoExt == null");
                return;
            } else if (!deviceInfoExt.isAlexaOrPandora() && AppConfig.autoSwitchPlayView) {
                AppLog.debug("BasePlayView", logTag + " updateUIAll --- is not AlexaOrPandora");
                FragMenuContentCT.switchPlayView(getActivity(), deviceInfoExt);
                return;
            } else if (!(deviceInfoExt.songInfo instanceof AlexaAlbumInfo)) {
                AppLog.debug("BasePlayView", logTag + " updateUIAll --- deviceInfoExt.songInfo is not AlexaAlbumInfo");
                return;
            }

            if (getActivity() != null) {
                getActivity().sendBroadcast(new Intent("ct header alias"));
                getActivity().sendBroadcast(new Intent("bottom alias"));
            }

            // useAlbumArtist and useAlternateTitle are recomputed before updateControlsEnabled and
            // updateSourceIcon read them. With no current device they keep their previous values.
            DeviceItem device = getDeviceItem();
            if (device != null) {
                useAlbumArtist = !TextUtils.isEmpty(device.status.primaryTag) && AppConfig.primaryTagEnabled;
                useAlternateTitle = !TextUtils.isEmpty(device.status.secondaryTag) && AppConfig.secondaryTagEnabled;
            }

            // updatePlayStatus runs before updateCoverVisibility, so on the first pass coverState
            // is still -1 and updateRotateState ignores it. updateCoverVisibility must stay ahead
            // of updateSongCover, because loadCoverImage picks its target view from coverState and
            // at -1 has none.
            updateHeader();
            updateSongInfo(deviceInfoExt, "onResume");
            updateTimeBar(deviceInfoExt);
            updateVolumeBar(deviceInfoExt);
            updateControlsEnabled(deviceInfoExt);
            updateSourceIcon(deviceInfoExt);
            updatePlayStatus(deviceInfoExt);
            updateCoverVisibility();
            updateSongCover(deviceInfoExt);
            updateMuteState(deviceInfoExt.getMuteState());
        }
    }


    /**
     * Two header layouts. With the global page available, the title shows only a drawable
     * background at wrap-content width, and the header wraps its content. Otherwise the title is a
     * fixed-width text inside a fixed-height header, showing the device alias, or the device name
     * when useDeviceName is set. Each branch resets the params the other sets, so switching either
     * way restores the layout; a null drawable lookup leaves the old background.
     */
    private void updateHeader() {
        if (titleView != null && getActivity() != null) {
            View header = rootView.findViewById(R.id.play_view_header);
            if (AppConfig.globalPageEnabled && isGlobalPageAvailable()) {
                titleView.setText("");
                Drawable d = LocalizedStrings.getDrawableByName(WAApplication.instance, 0, "select_audioplay_playhome_005");
                if (d != null) {
                    titleView.setBackground(d);
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                titleView.setLayoutParams(params);

                LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) header.getLayoutParams();
                llParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                header.setLayoutParams(llParams);

            } else {
                titleView.setBackground(null);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                params.width = resources.getDimensionPixelSize(R.dimen.width_150);
                titleView.setLayoutParams(params);

                LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) header.getLayoutParams();
                llParams.height = resources.getDimensionPixelSize(R.dimen.width_40);
                header.setLayoutParams(llParams);

                if (getDeviceItem() == null) {
                    titleView.setText("");
                } else {
                    String alias = getDeviceItem().alias;
                    boolean useDeviceName = AppConfig.useDeviceName;
                    String title;
                    if (!useDeviceName) {
                        title = alias;
                    } else {
                        title = getDeviceItem().name;
                    }
                    titleView.setText(title);
                }
            }
        }
    }

    private void updateSongInfo(PlayerStatus deviceInfoExt, String from) {
        // The three source-related views are shown when a track source is present or the play
        // medium is known, meaning not empty, UNKNOWN or NONE. INVISIBLE rather than GONE keeps
        // their space in the layout.
        if (getActivity() != null && deviceInfoExt.songInfo instanceof AlexaAlbumInfo) {
            if (!StringUtils.isEmpty(deviceInfoExt.getTrackSource())
                    || (!StringUtils.isEmpty(deviceInfoExt.getPlayMedium())
                    && !deviceInfoExt.getPlayMedium().equals("UNKNOWN") && !deviceInfoExt.getPlayMedium().equals("NONE"))) {
                subSourceView.setVisibility(View.VISIBLE);
                favoriteButton.setVisibility(View.VISIBLE);
                songListButton.setVisibility(View.VISIBLE);
            } else {
                subSourceView.setVisibility(View.INVISIBLE);
                favoriteButton.setVisibility(View.INVISIBLE);
                songListButton.setVisibility(View.INVISIBLE);
            }

            // An empty title for a matching medium, except ALEXA_AUDIBLE, ends the update early.
            // The previous song, artist and radio texts then stay on screen instead of being
            // blanked, although the visibility above is already applied.
            if (deviceInfoExt.songInfo.title.isEmpty() && deviceInfoExt.isAlexaOrPandora()
                    && !deviceInfoExt.getPlayMedium().trim().toUpperCase().equals("ALEXA_AUDIBLE")) {
                return;
            }

            if (songNameView != null) {
                String songName = deviceInfoExt.songInfo.title;
                // The placeholders unknown and un_known, in any letter case, are shown as blank
                // text.
                if (songName.equalsIgnoreCase("unknown") || songName.equalsIgnoreCase("un_known")) {
                    songName = "";
                }
                songNameView.setText(songName);
            }

            if (singerNameView != null) {
                String source = deviceInfoExt.getTrackSource();
                String artist = deviceInfoExt.songInfo.artist;
                // The artist text is blanked for the one track source matched here, ignoring case.
                if (source.toUpperCase().contains("SIRIUSXM")) {
                    artist = "";
                }
                singerNameView.setText(artist);
            }

            if (radioNameView != null) {
                // The radio line falls back to the album when the radio name is empty or a
                // placeholder. For example, radioName un_known with album Live shows Live, and two
                // placeholders give an empty line. Html.fromHtml renders any markup or entities in
                // the text instead of showing them literally.
                String radioName = ((AlexaAlbumInfo) deviceInfoExt.songInfo).radioName;
                if (radioName.equalsIgnoreCase("unknown") || radioName.equalsIgnoreCase("un_known")) {
                    radioName = "";
                }

                if (radioName.isEmpty()) {
                    radioName = deviceInfoExt.songInfo.album;
                    if (radioName.equalsIgnoreCase("unknown") || radioName.equalsIgnoreCase("un_known")) {
                        radioName = "";
                    }
                }
                radioNameView.setText(Html.fromHtml(radioName));
            }
        }
    }

    /**
     * All four time views and an attached activity are required, otherwise nothing changes. The
     * time box is made INVISIBLE, keeping its space, for the one track source checked here.
     */
    private void updateTimeBar(PlayerStatus deviceInfoExt) {
        if (deviceInfoExt != null && timeTotalView != null && timeTickView != null && timeSeekBar != null && getActivity() != null) {
            if (deviceInfoExt.getTrackSource().toUpperCase().contains("Kindle Books".toUpperCase())) {
                timeBox.setVisibility(View.INVISIBLE);
            } else {
                timeBox.setVisibility(View.VISIBLE);
            }

            long total = deviceInfoExt.getTotalTime();
            long tick = deviceInfoExt.getTickTime();
            String curPosStr = timeTickView.getText().toString();
            String totalStr = timeTotalView.getText().toString();

            // the device reports tick == total: fall back to the position shown on screen
            if (tick == total) {
                // Equal labels on screen mean there is no usable position, and both values are
                // zeroed. Otherwise the shown tick is parsed back, and it is kept and written into
                // the status only when it is more than one unit short of the total. With total 200
                // and a shown tick of 90, 91 < 200 keeps 90; a shown tick of 199 gives 200, not
                // below 200, so both are zeroed.
                if (curPosStr.trim().equals(totalStr.trim())) {
                    tick = total = 0;
                } else {
                    tick = TimeFormatter.parseTime(curPosStr);
                    if (tick + 1 < total) {
                        deviceInfoExt.setTickTime(tick);
                    } else {
                        tick = total = 0;
                    }
                }
            }

            // A tick beyond the total is treated as no information, and the bar shows 0 of 0
            // instead of a thumb past the end.
            if (tick > total) {
                tick = 0;
                total = 0;
            }
            timeTotalView.setText(TimeFormatter.formatTotalTime(total));
            // The seek bar's max is the raw total, which onStopTrackingTouch relies on to
            // recognise a drop at the very end.
            timeSeekBar.setMax((int) total);

            timeTickView.setText(TimeFormatter.formatTime(tick));
            // Progress moves only when it lags the tick or leads it by more than 2. With tick 100,
            // a progress of 101 or 102 is kept, while 99 or 103 is reset to 100. During a drag
            // seekUpdatable is false and the bar is not touched at all.
            if (seekUpdatable) {
                int diff = (int) (timeSeekBar.getProgress() - tick);
                if (diff <= 0 || diff > 2) {
                    timeSeekBar.setProgress((int) tick);
                }
            }
        }
    }

    private void updateVolumeBar(PlayerStatus deviceInfoExt) {
        if (getActivity() != null && volumeSeekBar != null) {
            volumeSeekBar.setProgress(deviceInfoExt.getVolume());
        }
    }

    private boolean useAlbumArtist;
    private boolean useAlternateTitle;

    /**
     * Sets which controls respond, based on the play medium and the song's control bits. The time
     * seek bar and the favorite and song-list buttons are disabled for any status. Media other
     * than the three named here leave the transport buttons as they were.
     */
    private void updateControlsEnabled(PlayerStatus deviceInfoExt) {
        if (deviceInfoExt != null) {
            timeSeekBar.setEnabled(false);
            favoriteButton.setEnabled(false);
            songListButton.setEnabled(false);

            String playMedium = deviceInfoExt.getPlayMedium();
            if (playMedium.equals("ALEXA_PANDORA")) {
                // For ALEXA_PANDORA only next and play are usable, and previous is always off.
                nextButton.setEnabled(true);
                prevButton.setEnabled(false);
                playButton.setEnabled(true);
            } else if (playMedium.equals("ALEXA") || playMedium.equals("ALEXA_AUDIBLE")) {
                if (deviceInfoExt.songInfo instanceof AlexaAlbumInfo) {
                    // When either device tag is in use, all three transport buttons are enabled
                    // regardless of the control bits.
                    if (useAlbumArtist || useAlternateTitle) {
                        playButton.setEnabled(true);
                        prevButton.setEnabled(true);
                        nextButton.setEnabled(true);
                    } else {
                        int controls = ((AlexaAlbumInfo) deviceInfoExt.songInfo).controls;
                        AppLog.debug("BasePlayView", "controls: " + controls);

                        // Bits 0, 2 and 4 of controls enable play, previous and next. Controls 5,
                        // binary 101, enables play and previous and leaves next off; controls 21,
                        // binary 10101, enables all three. A negative value disables all three.
                        if (controls >= 0) {
                            playButton.setEnabled(isControlBitSet(controls, 0));
                            prevButton.setEnabled(isControlBitSet(controls, 2));
                            nextButton.setEnabled(isControlBitSet(controls, 4));
                        } else {
                            playButton.setEnabled(false);
                            prevButton.setEnabled(false);
                            nextButton.setEnabled(false);
                        }

                        // Play is then re-enabled whenever this condition holds, overriding what
                        // bit 0 gave.
                        if (playMedium.equals("ALEXA_AUDIBLE") || deviceInfoExt.getTrackSource().toUpperCase().contains("Kindle Books".toUpperCase()) || playMedium.equals("ALEXA")) {
                            playButton.setEnabled(true);
                        }
                    }
                }
            }
        }

    }

    /**
     * Sets the small source badge from getSourceIconRes, then the larger source background; both
     * are read from the same status.
     */
    private void updateSourceIcon(PlayerStatus ds) {
        if (subSourceView != null && ds != null) {
            setSubSourceIcon(getSourceIconRes(ds));
            updateSourceDrawable(ds);
        }
    }

    /**
     * The drawable is looked up by name, in order of priority: the primary tag first, then the
     * secondary tag, then one track source name, and otherwise the default. A null lookup leaves
     * the current background unchanged.
     */
    private void updateSourceDrawable(PlayerStatus ds) {
        ImageView source = (ImageView) rootView.findViewById(R.id.vsource);
        String sourceName = ds.getTrackSource();
        if (source != null) {
            String drawableName = "sourcemanage_sourcehome_023_selected";
            if (useAlbumArtist) {
                drawableName = "sourcemanage_sourcehome_034";
            } else if (useAlternateTitle) {
                drawableName = "sourcemanage_sourcehome_030_selected";
            } else if (sourceName != null && sourceName.toUpperCase().contains("Deezer".toUpperCase())) {
                drawableName = "sourcemanage_sourcehome_023_selected_blue";
            }
            Drawable d = LocalizedStrings.getDrawableByName(WAApplication.instance, 0, drawableName);
            if (d != null) {
                source.setBackground(d);
            }
        }
    }


    /**
     * Maps the play status to the play button icon. When rotateCoverEnabled is on, it also maps to
     * a rotate state: STOPPED 3, PLAYING 1, PAUSED_PLAYBACK 2 and anything else 4. Only PLAYING
     * gets the cvtplay icon; every other case shows cvtpaused, including a null or empty status
     * and no status at all.
     */
    private void updatePlayStatus(PlayerStatus ds) {
        if (ds != null && playButton != null) {
            String status = ds.getPlayStatus();

            if (status != null && status.length() > 0) {
                if (status.equals("STOPPED")) {
                    this.setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
                    if (AppConfig.rotateCoverEnabled) {
                        updateRotateState(3);
                    }
                } else if (status.equals("PLAYING")) {
                    this.setPlayIcon(R.drawable.select_icon_playtrl_cvtplay);
                    if (AppConfig.rotateCoverEnabled) {
                        updateRotateState(1);
                    }
                } else if (status.equals("PAUSED_PLAYBACK")) {
                    this.setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
                    if (AppConfig.rotateCoverEnabled) {
                        updateRotateState(2);
                    }
                } else {
                    this.setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
                    if (AppConfig.rotateCoverEnabled) {
                        updateRotateState(4);
                    }
                }

                // The previous icon is set only when a non-empty status string exists.
                this.setPrevIcon(R.drawable.select_icon_playtrl_cvtprev);
            } else {
                this.setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
            }
        } else
            this.setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);

    }

    /**
     * Both branches set coverState to 0 and show the rotating and circle covers; they differ only
     * in whether the two shadow layers are shown.
     */
    private void updateCoverVisibility() {
        if (ThemeFlags.hideShadow) {
            showCoverOnly();
        } else {
            showRotatingCovers();
        }
    }

    /**
     * Loading starts only for a matching medium; otherwise the last cover stays.
     */
    private void updateSongCover(PlayerStatus deviceInfoExt) {
        AppLog.debug("BasePlayView", "updateSongCover");
        if (deviceInfoExt.isAlexaOrPandora()) {
            AppLog.debug("BasePlayView", "updateSongCover --- isAlexaOrPandora : [" + deviceInfoExt.songInfo.albumArtUri + "]");
            loadCoverImage(deviceInfoExt);
        }
    }

    /**
     * Replaces each seek bar's progress drawable with flat color layers: gray background and
     * secondary progress, and a highlight-colored progress wrapped in a ScaleDrawable. The layer
     * ids let the SeekBar find the layers it drives. The ScaleDrawable scales only horizontally,
     * since scaleHeight -1 means no vertical scaling, and follows the progress level, so the
     * colored part grows from the left. The old bounds are copied because a new drawable starts
     * with empty bounds.
     */
    private void initProgressDrawables() {
        if (timeSeekBar != null) {
            ColorDrawable bd = new ColorDrawable(resources.getColor(R.color.gray));
            ColorDrawable sd = new ColorDrawable(resources.getColor(R.color.gray));
            ScaleDrawable pd = new ScaleDrawable(new ColorDrawable(ThemeColors.highlightColor), Gravity.LEFT, 1f, -1f);
            LayerDrawable ld = new LayerDrawable(new Drawable[]{bd, sd, pd});
            ld.setId(0, android.R.id.background);
            ld.setId(1, android.R.id.secondaryProgress);
            ld.setId(2, android.R.id.progress);
            Rect bounds = timeSeekBar.getProgressDrawable().getBounds();
            timeSeekBar.setProgressDrawable(ld);
            timeSeekBar.getProgressDrawable().setBounds(bounds);
        }

        if (volumeSeekBar != null) {
            ColorDrawable bd = new ColorDrawable(resources.getColor(R.color.gray));
            ColorDrawable sd = new ColorDrawable(resources.getColor(R.color.gray));
            ScaleDrawable pd = new ScaleDrawable(new ColorDrawable(ThemeColors.highlightColor), Gravity.LEFT, 1f, -1f);
            LayerDrawable ld = new LayerDrawable(new Drawable[]{bd, sd, pd});
            ld.setId(0, android.R.id.background);
            ld.setId(1, android.R.id.secondaryProgress);
            ld.setId(2, android.R.id.progress);
            Rect bounds = volumeSeekBar.getProgressDrawable().getBounds();
            volumeSeekBar.setProgressDrawable(ld);
            volumeSeekBar.getProgressDrawable().setBounds(bounds);
        }
    }

    /**
     * Looks up every view from rootView, so rootView must already exist. songModeView is always
     * hidden on this page, and initProgressDrawables needs both seek bars found first.
     */
    public void initViews() {
        collapseButton = (Button) rootView.findViewById(R.id.vcollapse);
        circleCover = (CircleImageView) rootView.findViewById(R.id.vcircle_img);
        rotateCover = (CircleImageView) rootView.findViewById(R.id.vrotate_cover);
        ihrCover = (ImageView) rootView.findViewById(R.id.vihr_img);
        subSourceView = (ImageView) rootView.findViewById(R.id.vsubsource);
        radioNameView = (TextView) rootView.findViewById(R.id.vradio_name);
        timeBox = (RelativeLayout) rootView.findViewById(R.id.vsong_timebox);
        shadowView = (ImageView) rootView.findViewById(R.id.vshadow);
        shadowPercentView = (ImageView) rootView.findViewById(R.id.vshadow_percent);
        backButton = (Button) rootView.findViewById(R.id.vbtn_back);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        imagesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_images);

        if (backButton != null) {
            backButton.setText(LocalizedStrings.getString("app_title"));
        }

        timeTickView = (TextView) rootView.findViewById(R.id.vsong_timetick);
        timeTotalView = (TextView) rootView.findViewById(R.id.vsong_timetotal);
        timeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_time);

        songModeView = (ImageView) rootView.findViewById(R.id.vsong_mode);
        songModeView.setVisibility(View.INVISIBLE);
        prevButton = (ImageView) rootView.findViewById(R.id.vsong_prev);
        playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
        nextButton = (ImageView) rootView.findViewById(R.id.vsong_next);
        moreButton = (ImageView) rootView.findViewById(R.id.vsong_more);

        contentView = (LinearLayout) rootView.findViewById(R.id.vcontent);
        singerNameView = (TextView) rootView.findViewById(R.id.vsinger_name);
        songNameView = (TextView) rootView.findViewById(R.id.vsong_name);
        volumeBox = (LinearLayout) rootView.findViewById(R.id.vvolbox);

        volumeBarView = (ImageView) rootView.findViewById(R.id.vvolume_bar);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_vol);

        favoriteButton = (ImageView) rootView.findViewById(R.id.vfavorite);
        songListButton = (ImageView) rootView.findViewById(R.id.vsong_list);

        initProgressDrawables();
    }

    /**
     * Binds all listeners. The root view consumes every touch that reaches it, so taps do not pass
     * through the page to views behind it.
     */
    public void bindListeners() {
        collapseButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        contentView.setOnClickListener(clickListener);
        songListButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        timeSeekBar.setOnSeekBarChangeListener(timeSeekListener);

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBarAdapter(volumeDragCallback));
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        volumeBox.setOnTouchListener(volumeBoxTouchListener);
        // Heights are zero before the first layout pass, so cover sizing waits for it. The height
        // sentinel makes the work run once, and the listener then removes itself.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            int height = -1;

            @Override
            public void onGlobalLayout() {
                if (height == -1) {
                    height = timeBox.getHeight();
                    updateCoverSize(height);
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * The general size is scaled by 0.9666667, or replaced by the compact calculation under
     * altTheme. The rotating cover and ihrCover get this square size, and the circle cover gets 65
     * percent of it. For example, 600 px gives 580 and 377.
     */
    private void updateCoverSize(int timeHeight) {
        if (getActivity() != null) {
            int total = calculateCoverSize();
            total = (int) (total * 0.9666667f);

            if (ThemeFlags.altTheme) {
                total = calculateCoverSizeCompact();
            }

            RelativeLayout.LayoutParams rcParams = (RelativeLayout.LayoutParams) rotateCover.getLayoutParams();
            rcParams.height = total;
            rcParams.width = rcParams.height;
            rotateCover.setLayoutParams(rcParams);

            rcParams = (RelativeLayout.LayoutParams) ihrCover.getLayoutParams();
            rcParams.height = total;
            rcParams.width = rcParams.height;
            ihrCover.setLayoutParams(rcParams);

            rcParams = (RelativeLayout.LayoutParams) circleCover.getLayoutParams();
            rcParams.height = (int) (total * 0.65f);
            rcParams.width = rcParams.height;
            circleCover.setLayoutParams(rcParams);
        }
    }

    /**
     * Starts from the display height and subtracts the heights of the header, source row, option
     * row, time box, control row and volume bar, then a fixed margin and the status bar. If the
     * remainder is taller than the screen is wide, it is clamped to the width minus width_40, so
     * the square cover fits the width. For example, 1920 high and 1080 wide with 700 px subtracted
     * leaves 1220, which becomes 1080 minus width_40.
     */
    private int calculateCoverSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;

        View header = rootView.findViewById(R.id.play_view_header);
        if (header != null) {
            screenHeight -= header.getHeight();
        }

        View sourceSelector = rootView.findViewById(R.id.rl_source);
        if (sourceSelector != null) {
            screenHeight -= sourceSelector.getHeight();
        }

        View optionView = rootView.findViewById(R.id.rl_option);
        if (optionView != null) {
            screenHeight -= optionView.getHeight();
        }

        if (timeBox != null) {
            screenHeight -= timeBox.getHeight();
        }

        View controlView = rootView.findViewById(R.id.rl_play_control);
        if (controlView != null) {
            screenHeight -= controlView.getHeight();
        }

        if (volumeBarView != null) {
            // measure(0, 0) asks for the bar's unconstrained size, so its height counts even
            // before it has been laid out.
            volumeBarView.measure(0, 0);
            screenHeight -= volumeBarView.getMeasuredHeight();
        }

        screenHeight -= resources.getDimensionPixelSize(R.dimen.width_80);

        StatusBarHelper helper = new StatusBarHelper((Activity) rootView.getContext());
        StatusBarHelper.StatusBarInfo statusBarInfo = helper.getInfo();
        if (statusBarInfo != null) {
            int statusBarHeight = statusBarInfo.getStatusBarHeight();
            statusBarInfo.isActionBarOverlay();
            screenHeight -= statusBarHeight;
        }

        if (screenHeight > screenWidth) {
            screenHeight = screenWidth - resources.getDimensionPixelSize(R.dimen.width_40);
        }

        return screenHeight;
    }

    /**
     * Same subtraction as calculateCoverSize with smaller margins: width_60 instead of width_80,
     * and width_20 instead of width_40 for the clamp. Less is taken off, so the cover comes out
     * larger.
     */
    private int calculateCoverSizeCompact() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;

        View header = rootView.findViewById(R.id.play_view_header);
        if (header != null) {
            screenHeight -= header.getHeight();
        }

        View sourceSelector = rootView.findViewById(R.id.rl_source);
        if (sourceSelector != null) {
            screenHeight -= sourceSelector.getHeight();
        }

        View optionView = rootView.findViewById(R.id.rl_option);
        if (optionView != null) {
            screenHeight -= optionView.getHeight();
        }

        if (timeBox != null) {
            screenHeight -= timeBox.getHeight();
        }

        View controlView = rootView.findViewById(R.id.rl_play_control);
        if (controlView != null) {
            screenHeight -= controlView.getHeight();
        }

        if (volumeBarView != null) {
            volumeBarView.measure(0, 0);
            screenHeight -= volumeBarView.getMeasuredHeight();
        }

        screenHeight -= resources.getDimensionPixelSize(R.dimen.width_60);

        StatusBarHelper helper = new StatusBarHelper((Activity) rootView.getContext());
        StatusBarHelper.StatusBarInfo statusBarInfo = helper.getInfo();
        if (statusBarInfo != null) {
            int statusBarHeight = statusBarInfo.getStatusBarHeight();
            statusBarInfo.isActionBarOverlay();
            screenHeight -= statusBarHeight;
        }

        if (screenHeight > screenWidth) {
            screenHeight = screenWidth - resources.getDimensionPixelSize(R.dimen.width_20);
        }

        return screenHeight;
    }

    /**
     * Applies a volume from the slider. On a device whose role is master, each slave listed by
     * DeviceManager gets the value in its status and a MultiRoomSync call posted to uiHandler, and
     * then the master is set. On any other role, the value is applied only while volumeLocked is
     * false. The status values change before the controller call, so updateVolumeBar already reads
     * the new level.
     */
    private void setVolume(int value) {
        final DeviceItem master = getDeviceItem();
        if (master != null) {
            final PlaybackController controller = WAApplication.instance.getPlayController();
            if (master.role.equals("master")) {
                List<DeviceItem> slaves = DeviceManager.getInstance().getSlaves(master.uuid);

                for (final DeviceItem device : slaves) {
                    device.playerStatus.setVolume(value);

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // value is captured by the Runnable, which Java allows because the
                            // parameter is never reassigned.
                            MultiRoomSync.syncSlaveVolume(master, device, value);
                        }
                    });
                }

                master.playerStatus.setVolume(value);
                if (controller != null) {
                    controller.setVolume(value);
                }
            } else if (!WAApplication.instance.volumeLocked) {
                master.playerStatus.setVolume(value);
                if (controller != null) {
                    controller.setVolume(value);
                }
            }
        }
    }

    private void setSeekUpdatable(boolean enable) {
        seekUpdatable = enable;
    }

    /**
     * Sets smoothness 20 on both rotating cover views and applies the theme; it runs on every
     * onCreateView.
     */
    public void setupRotation() {
        rotateCover.setSmoothness(20);
        circleCover.setSmoothness(20);

        applyAlexaTheme();
    }

    /**
     * altTheme restyles the page: a scaled volume thumb, a fixed background, the pressed color and
     * pixel text sizes for the labels, and an icon-only back button. With tintIcons set instead,
     * applyDefaultTheme colors the texts and icons. With neither, the layout's own styling stays.
     */
    private void applyAlexaTheme() {
        if (ThemeFlags.altTheme) {
            Drawable dthumb = WAApplication.instance
                    .getResources()
                    .getDrawable(
                            R.drawable.devicemanage_devicelist_009_default_an);
            // scaleDrawable casts to BitmapDrawable, so this resource must be a bitmap. The thumb
            // is resized to a width_70 square, and the seek bar is padded by width_15 on each
            // side.
            dthumb = scaleDrawable(
                    dthumb,
                    (int) getResources().getDimension(R.dimen.width_70),
                    (int) getResources().getDimension(R.dimen.width_70));
            if (dthumb != null) {
                volumeSeekBar.setThumb(dthumb);
                volumeSeekBar
                        .setPadding(
                                (int) resources
                                        .getDimension(R.dimen.width_15), 0,
                                (int) resources
                                        .getDimension(R.dimen.width_15), 0);
            }

            shadowPercentView
                    .setImageDrawable(new ColorDrawable(getResources()
                            .getColor(R.color.transparent)));
            shadowView.setImageResource(R.drawable.zolo_background);

            timeTickView.setTextColor(ThemeColors.iconPressed);
            timeTotalView.setTextColor(ThemeColors.iconPressed);

            // getDimension already returns pixels, so the size is not scaled twice.
            timeTickView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.font_15));
            timeTotalView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.font_15));
            titleView.setTypeface(Typeface.DEFAULT);
            titleView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(
                            R.dimen.font_18));
            songNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            singerNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.font_15));
            backButton.setText("");
            backButton
                    .setBackground(getResources().getDrawable(R.drawable.play_home_back_select));
        } else if (ThemeFlags.tintIcons) {
            applyDefaultTheme();
        }
    }

    /**
     * Colors the back button, title and song name with the highlight color. The collapse icon is
     * tinted with the highlight and pressed colors and the favorite icon with the disabled color.
     * The song-list, more and volume icons go through applyIconTint.
     */
    private void applyDefaultTheme() {
        if (backButton != null) {
            backButton.setTextColor(ThemeColors.highlightColor);
        }
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.highlightColor);
        }
        if (songNameView != null) {
            songNameView.setTextColor(ThemeColors.highlightColor);
        }

        if (collapseButton != null) {
            Drawable drawable = LocalizedStrings.wrap(WAApplication.instance.getResources().getDrawable(R.drawable.select_playcontroll_view_collapse));
            drawable = LocalizedStrings.tint(drawable, LocalizedStrings.createColorStateList(ThemeColors.highlightColor, ThemeColors.iconPressed));
            setCollapseBackground(drawable);
        }

        if (favoriteButton != null) {
            Drawable drawable = resources.getDrawable(R.drawable.icon_favorite_none);
            drawable = LocalizedStrings.tintDrawable(WAApplication.instance, drawable, ThemeColors.disabledColor);
            favoriteButton.setBackground(drawable);
        }

        this.setSongListIcon(R.drawable.select_icon_playctrl_songs_more);
        this.applyMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
        this.setVolumeIcon(R.drawable.icon_channel_vol2);
    }

    /**
     * Loads the cover for the current song and feeds both the foreground cover and the blurred
     * background. The placeholder URL un_known ends early for a matching medium except
     * ALEXA_AUDIBLE, leaving the current images. The target comes from coverState: 0 gives
     * circleCover, 1 or 2 gives ihrCover, and anything else gives none. With no target, showCover
     * draws nothing but the blur still runs.
     */
    private void loadCoverImage(PlayerStatus s) {
        final String url = s.songInfo.albumArtUri;
        if ("un_known".equals(url) && s.isAlexaOrPandora()
                && !s.getPlayMedium().trim().toUpperCase().equals("ALEXA_AUDIBLE")) {
            return;
        }
        final ImageView target;
        if (coverState == 0) {
            target = circleCover;
        } else if (coverState == 1 || coverState == 2) {
            target = ihrCover;
        } else {
            target = null;
        }

        // Built on GlideMgtUtil.defConfig: keeps the memory cache, loads as a bitmap, caches the
        // source on disk and falls back to getCoverDefaultRes on error.
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setErrorResId(getCoverDefaultRes())
                .build();

        // The load uses the application context, so getActivity must be non-null when this runs.
        GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(), url, config, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // Only a URL different from the last one shown is acted on, so repeated refreshes
                // of the same track do not redraw or re-blur the art. currentCoverUrl is updated
                // after the blur thread has started.
                if (url == null || !url.equals(currentCoverUrl)) {
                    showCover(bitmap, target);
                    CoverBlurThread coverBlurThread = new CoverBlurThread(bitmap);
                    coverBlurThread.start();
                    currentCoverUrl = url;
                }
            }

            @Override
            public void onError() {
                // On failure, both the cover and the background fall back to their defaults, and
                // currentCoverUrl is left unchanged.
                showCover(null, target);
                setBackgroundCover((Bitmap) null);
            }
        });

    }

    /**
     * updateCover from BasePlayView is called directly with the bitmap, while the target view is
     * set on uiHandler. A null bitmap draws the default cover through CoverPlaceholder. Nothing
     * happens without a target or an activity.
     */
    private void showCover(final Bitmap bitmap, final ImageView target) {
        if (target != null && getActivity() != null) {
            updateCover(bitmap);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    int defaultRes = getCoverDefaultRes();
                    if (bitmap == null) {
                        CoverPlaceholder.showDefault(target, getActivity(),
                                defaultRes);
                    } else {
                        target.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Called from CoverBlurThread with the blurred bitmap, or with null when loading fails, so the
     * view work is posted to uiHandler. With a bitmap, altTheme adds the icon_black_a65 overlay on
     * shadowPercentView. With null, that overlay is made transparent and the default from
     * getBackgroundResId is shown.
     */
    private void setBackgroundCover(final Bitmap b) {
        if (getActivity() == null) {
            return;
        }

        if (uiHandler != null && shadowView != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    int imageOffRes = getBackgroundResId();
                    if (b == null) {
                        if (ThemeFlags.altTheme) {
                            shadowPercentView
                                    .setImageDrawable(new ColorDrawable(
                                            getResources()
                                                    .getColor(
                                                            R.color.transparent)));
                        }

                        CoverPlaceholder.showDefault(shadowView, getActivity(), imageOffRes);
                    } else {
                        shadowView.setImageBitmap(b);
                        if (ThemeFlags.altTheme) {
                            shadowPercentView
                                    .setImageResource(R.drawable.icon_black_a65);
                        }
                    }
                }
            });

            // updateBlurBackground is called directly on the calling thread, which for a blurred
            // cover is the blur thread.
            updateBlurBackground(b);
        }
    }

    /**
     * Sets a drawable resource as a view's background, tinting it when tintIcons is on. Play, next
     * and previous are never tinted. An enabled view gets the highlight and pressed colors; a
     * disabled view gets the pressed color in place of the highlight, and a disabled song-list
     * button gets the disabled color for both. A resource id of 0 or less, or a null view, is
     * ignored.
     */
    private void applyIconTint(int res, View view) {
        if (res > 0 && view != null) {
            Drawable d = resources.getDrawable(res);
            if (d != null) {
                d = LocalizedStrings.wrap(d);
                if (d != null) {
                    if (ThemeFlags.tintIcons && (view != playButton &&
                            view != nextButton &&
                            view != prevButton)) {
                        int selectedColor = ThemeColors.highlightColor;
                        int unselectedColor = ThemeColors.iconPressed;
                        if (!view.isEnabled()) {
                            selectedColor = ThemeColors.iconPressed;
                            if (view == songListButton) {
                                selectedColor = ThemeColors.disabledColor;
                                unselectedColor = ThemeColors.disabledColor;
                            }
                        }

                        ColorStateList css = LocalizedStrings.createColorStateList(selectedColor, unselectedColor);
                        if (css != null) {
                            d = LocalizedStrings.tint(d, css);
                        }
                    }
                    if (d != null) {
                        view.setBackground(d);
                    }
                }
            }
        }
    }

    /**
     * Like applyIconTint for the source badge, but without any tint.
     */
    private void setSubSourceIcon(int res) {
        if (res > 0 && subSourceView != null) {
            Drawable d = resources.getDrawable(res);
            if (d != null) {
                d = LocalizedStrings.wrap(d);
                if (d != null) {
                    if (d != null) {
                        subSourceView.setBackground(d);
                    }
                }
            }
        }
    }

    private void applyMoreIcon(int res) {
        applyIconTint(res, moreButton);
    }

    private void setPlayIcon(int res) {
        applyIconTint(res, playButton);
    }

    private void setPrevIcon(int res) {
        applyIconTint(res, prevButton);
    }

    /**
     * ModelNotifier callback. All view work is posted to uiHandler, so it runs on the handler's
     * thread whichever thread notifies. Album info, seek time, play status, volume and alias
     * events get narrow updates, and the two cover event types are ignored. Any other UpdateEvent
     * rebuilds the page through updateUIAll, and data that is not an UpdateEvent does nothing.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (getActivity() == null || uiHandler == null) {
            return;
        }
        // The status is read once here, and each posted Runnable works on that same object.
        final PlayerStatus status = getPlayerStatus();
        if (status == null) {
            AppLog.error("vfrag", "deviceInfoExt==>null ");
        } else if (data instanceof UpdateEvent) {
            UpdateType type = ((UpdateEvent) data).getType();
            if (type.equals(UpdateType.TYPE_UPDATE_ALBUMINFO)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateSongInfo(status, "from onUpdate");
                    }
                });
            } else if (type.equals(UpdateType.TYPE_UPDATE_SEEKTIME)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTimeBar(status);
                    }
                });
            } else if (type.equals(UpdateType.TYPE_UPDATE_PLAYSTATUS)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayStatus(status);
                    }
                });
            } else if (type.equals(UpdateType.TYPE_UPDATE_VOLUME)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateVolumeBar(status);
                    }
                });
            } else if (type.equals(UpdateType.TYPE_UPDATE_ALIAS)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateHeader();
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent("ct header alias"));
                            getActivity().sendBroadcast(new Intent("bottom alias"));
                        }
                    }
                });
            } else if (!type.equals(UpdateType.TYPE_UPDATE_COVER_COMMON_BLURBG)
                    && !type.equals(UpdateType.TYPE_UPDATE_COVER)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.debug("IHeartRadioPlayView", "update updateUIAll");
                        updateUIAll("update");
                    }
                });
            }
        }
    }

    /**
     * Picks the source badge. ALEXA_PANDORA and ALEXA_AUDIBLE are matched ignoring case, but plain
     * ALEXA must match exactly. Within ALEXA the track source is tested by substring and the first
     * match wins; the first test is case-sensitive and the rest ignore case. No match, or any
     * other medium, gives the transparent drawable.
     */
    private int getSourceIconRes(PlayerStatus ds) {
        int rst = R.drawable.transparent;

        String playMedium = ds.getPlayMedium();
        if (playMedium.toUpperCase().equals("ALEXA_PANDORA")) {
            rst = R.drawable.sourcemanage_sourcehome_pandora_026;
        } else if (playMedium.toUpperCase().equals("ALEXA_AUDIBLE")) {
            rst = R.drawable.sourcemanage_sourcehome_audible;
        } else if (playMedium.equals("ALEXA")) {
            String source = ds.getTrackSource();

            if (source.contains("iHeartRadio")) {
                rst = R.drawable.sourcemanage_sourcehome_iheartradio;
            } else if (source.toUpperCase().contains("SIRIUSXM")) {
                rst = R.drawable.sourcemanage_sourcehome_siriusxm;
            } else if (source.toUpperCase().contains("TuneIn".toUpperCase())) {
                rst = R.drawable.sourcemanage_sourcehome_006_selected;
            } else if (source.toUpperCase().contains("Amazon Music".toUpperCase())) {
                rst = R.drawable.sourcemanage_sourcehome_031_selected;
            } else if (source.toUpperCase().contains("Kindle Books".toUpperCase())) {
                rst = R.drawable.sourcemanage_sourcehome_032;
            } else if (source.toUpperCase().contains("SAAVN".toUpperCase())) {
                rst = R.drawable.sourcemanage_sourcehome_033;
            } else if (source.toUpperCase().contains("Deezer".toUpperCase())) {
                rst = R.drawable.deezer_logo;
            }
        }

        return rst;
    }

    /**
     * -1 until updateCoverVisibility has run, and both show methods set it to 0. loadCoverImage
     * maps 0 to circleCover and 1 or 2 to ihrCover, and updateRotateState acts only at 0.
     */
    private int coverState = -1;

    private void showRotatingCovers() {
        coverState = 0;
        shadowView.setVisibility(View.VISIBLE);
        shadowPercentView.setVisibility(View.VISIBLE);
        rotateCover.setVisibility(View.VISIBLE);

        circleCover.setVisibility(View.VISIBLE);
        ihrCover.setVisibility(View.GONE);
    }

    private void showCoverOnly() {
        coverState = 0;

        shadowView.setVisibility(View.GONE);
        shadowPercentView.setVisibility(View.GONE);
        rotateCover.setVisibility(View.VISIBLE);

        circleCover.setVisibility(View.VISIBLE);
        ihrCover.setVisibility(View.GONE);
    }

    /**
     * Under altTheme, returns the fixed background, otherwise the launch image. It is the fallback
     * when the blurred background is null.
     */
    public int getBackgroundResId() {
        return ThemeFlags.altTheme ? R.drawable.zolo_background : R.drawable.launchflow_launchimage_001_an;
    }


    /**
     * Returns the same drawable whether or not a status exists. It serves as the error image for
     * cover loads and as the placeholder when a cover is null.
     */
    public int getCoverDefaultRes() {
        if (getPlayerStatus() == null) {
        }

        return R.drawable.audioplay_playhome_001;
    }

    /**
     * Posts the rotation change for both cover views: 1 starts, 2 pauses, 3 cancels and 4 resets,
     * as mapped from the play status in updatePlayStatus. Other values, or a coverState other than
     * 0, do nothing.
     */
    private void updateRotateState(final int state) {
        if (coverState != 0) {
            return;
        }

        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case 1:
                            if (circleCover != null) {
                                circleCover.roatateStart();
                            }

                            if (rotateCover != null) {
                                rotateCover.roatateStart();
                            }
                            break;
                        case 2:
                            if (circleCover != null) {
                                circleCover.roatatePause();
                            }

                            if (rotateCover != null) {
                                rotateCover.roatatePause();
                            }
                            break;
                        case 3:
                            if (circleCover != null) {
                                circleCover.roatateCancel();
                            }

                            if (rotateCover != null) {
                                rotateCover.roatateCancel();
                            }
                            break;
                        case 4:
                            if (circleCover != null) {
                                circleCover.resetRoatate();
                            }

                            if (rotateCover != null) {
                                rotateCover.resetRoatate();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    // tests one bit of the control mask reported for the current track
    private boolean isControlBitSet(int controls, int position) {
        // Positions 6 and above always give false. Position 4 builds pattern 16, so controls 21
        // (binary 10101) gives true and controls 5 (binary 101) gives false.
        boolean ret = false;
        if (position < 6) {
            int pattern = (1 << position);
            ret = ((controls & pattern) == pattern);
        }
        return ret;
    }

    /**
     * Resizes a bitmap drawable to an exact size with a scale matrix, so the aspect ratio is not
     * kept. For example, a 100 by 50 image asked for 140 by 140 scales by 1.4 and 2.8.
     * Bitmap.createBitmap with filtering does the resampling, and the input must be a
     * BitmapDrawable.
     */
    private Drawable scaleDrawable(Drawable drawable, int newWidth, int newHeight) {

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap oldbmp = ((BitmapDrawable) drawable).getBitmap();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true);

        return new BitmapDrawable(null, newbmp);
    }

    private void setCollapseBackground(Drawable res) {
        if (res != null && collapseButton != null) {
            collapseButton.setBackground(res);
        }
    }

    private void setSongListIcon(int res) {
        applyIconTint(res, songListButton);
    }

    private void setVolumeIcon(int res) {
        applyIconTint(res, volumeBarView);
    }

    /**
     * Blurs a loaded cover off the handler's thread with ImageBlurUtil and passes the result to
     * setBackgroundCover, which posts the view change back to uiHandler.
     */
    class CoverBlurThread extends Thread {
        private Bitmap bitmap;

        CoverBlurThread(Bitmap bitmap1) {
            bitmap = bitmap1;
        }

        @Override
        public void run() {
            super.run();
            // A null bitmap, or a fragment no longer attached to an activity, ends the thread
            // without any change.
            if (bitmap != null) {
                if (getActivity() == null) {
                    return;
                }

                Bitmap blurBitmap = ImageBlurUtil.blur(bitmap, getActivity());
                setBackgroundCover(blurBitmap);
            }
        }
    }
}
