/*
 * Drives the full-screen playback control page for the current device. It shows title, artist,
 * album, cover art with a blurred backdrop, elapsed and total time, volume, source icon and
 * favorite state, and it sends play, pause, skip, seek, play mode, channel, volume and favorite
 * actions. Display updates arrive two ways: broadcasts received between onResume and onPause, and
 * ModelNotifier updates delivered to update(), which posts the matching partial refresh to the
 * handler. refreshUi is the full refresh and may hand control to a different play view for some
 * sources. One shared handler also runs the volume box auto hide, the bubble timeout, the
 * progress-dialog timeouts and the posted slave volume calls.
 */
package com.galsaza.view.pagesmsccenter;

import config.AppConfig;
import config.ThemeColors;
import config.ThemeFlags;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.galsaza.app.WAApplication;
import com.galsaza.deviceapi.FavoriteManager;
import com.galsaza.deviceapi.MultiRoomSync;
import com.galsaza.deviceapi.like.LikeRequest;
import com.galsaza.deviceapi.playback.event.PlayEvent;
import com.galsaza.api.vtuner.VTunerItemsCallback;
import com.galsaza.api.vtuner.VTunerCallback;
import com.galsaza.api.vtuner.VTunerApi;
import com.galsaza.deviceapi.util.log.AppLog;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.LikeableSongInfo;
import com.galsaza.model.PlayerStatus;
import com.galsaza.model.SongInfo;
import com.galsaza.model.TimeFormatter;
import com.galsaza.model.deezer.DeezerSongInfo;
import com.galsaza.model.notify.ModelNotifier;
import com.galsaza.model.notify.UpdateEvent;
import com.galsaza.model.notify.UpdateType;
import com.galsaza.model.quality.KeyUtils;
import com.galsaza.model.quality.QualityKey;
import com.galsaza.model.volume.VolumeEvent;
import com.galsaza.model.volume.VolumeNotifier;
import com.galsaza.model.vtuner.VTunerAccount;
import com.galsaza.model.vtuner.VTunerItem;
import com.galsaza.model.vtuner.VTunerStation;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.DeviceManager2;
import com.galsaza.service.PlaybackController;
import com.galsaza.service.PlaybackRegistry;
import com.galsaza.service.seek.SeekBarAdapter;
import com.galsaza.service.seek.SeekCallback;
import com.galsaza.utils.RegionUtils;
import com.galsaza.utils.ScreenUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.ConfirmDialog;
import com.galsaza.view.dialog.TipsDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.cover.CoverPlaceholder;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;

import org.teleal.cling.support.c.a.g.a_2;
import org.teleal.cling.support.c.a.g.b_2;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PlayControlFragment extends BasePlayView
        implements Observer {
    /**
     * Bundle keys for messages sent to handler. handleMessage tests the boolean flags in the order
     * change-volume, send-volume, close-window, so a message carrying more than one flag runs only
     * the first matching branch. The send-volume message also carries the target device as a
     * Serializable under KEY_DEVICE and the level under KEY_VOLUME.
     */
    private static String KEY_CHANGE_VOLUME = "change volume";
    private static String KEY_SEND_VOLUME = "send volume";
    private static String KEY_DEVICE = "device";
    private static String KEY_VOLUME = "volume";
    private static String KEY_CLOSE_VOLUME_WINDOW = "close volume window";

    /**
     * Inflated once and reused by later onCreateView calls, so the view hierarchy, and any state
     * set on its views, lasts as long as the fragment object.
     */
    View rootView;
    RelativeLayout headerLayout;
    ImageView backImageView;
    private TextView titleView;
    ProgressBar timeProgress;
    TextView songNameView;
    TextView artistNameView;
    TextView timeTickView;
    TextView timeTotalView;
    SeekBar timeSeekBar;

    RelativeLayout timeBox;
    LinearLayout moreBar;
    Button backButton;
    ImageView playModeButton;
    LinearLayout volumeBox;
    RelativeLayout coverBox;

    ImageView modeButton;

    ImageView prevButton;
    ImageView nextButton;
    ImageView playButton;
    ImageView shadowView;
    ImageView moreButton;
    ImageView middleImage;
    Button collapseButton;
    RelativeLayout volumeLayout = null;

    /**
     * Round cover views whose rotation follows the play state. updatePlayButton starts them while
     * playing and pauses them in the other known states, and setUserVisibleHint pauses and resets
     * them when the page is hidden.
     */
    private CircleImageView rotateCover = null;
    private CircleImageView circleCover = null;
    private ImageView iheartImage = null;
    Resources resources = null;
    SeekBar volumeSeekBar;
    TextView albumView;
    TextView qualityView = null;
    ImageView favoriteButton;
    ImageView songListButton;
    ImageView volumeBarView;
    ImageView channelBarView;
    ImageView sourceIcon;
    private ImageView albumSourceIcon = null;
    TextView sourceTitle;
    FavoriteManager favoriteManager;
    private RelativeLayout bubbleContainer = null;
    private RelativeLayout bubbleVolumeContainer = null;

    /**
     * Created with no Looper argument, so it belongs to the thread that builds the fragment. Every
     * runnable this class posts (view updates from network, loader and observer callbacks,
     * timeouts, slave volume syncs) runs there. likeSong and unlikeSong clear everything pending
     * on it at once.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // A change-volume message keeps the bubble timeout polling: checkBubbleTimeout sends
            // another such message 10 ms later until the 6000 ms window has passed.
            if (bundle.getBoolean(KEY_CHANGE_VOLUME)) {
                checkBubbleTimeout();

            } else {
                if (bundle.getBoolean(KEY_SEND_VOLUME)) {
                    // Carries a volume for a specific device rather than the current one;
                    // setDeviceVolume decides which controller or master receives it.
                    DeviceItem device = (DeviceItem) bundle.getSerializable(KEY_DEVICE);
                    int volume = bundle.getInt(KEY_VOLUME);
                    setDeviceVolume(device, volume);

                } else {
                    if (bundle.getBoolean(KEY_CLOSE_VOLUME_WINDOW)) {
                        // Closes the bubble at once instead of waiting for the timeout. The more
                        // button is re-enabled only if the volume bubble was actually showing, as
                        // in hideBubble.
                        if (bubbleContainer != null) {
                            bubbleContainer.removeAllViews();
                        }
                        if (bubbleVolumeContainer.isShown()) {
                            moreButton.setEnabled(true);
                            bubbleVolumeContainer.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    };

    /**
     * True between a registration in onResume and the matching unregistration in onPause. It keeps
     * the receiver from being registered twice, and from being unregistered while not registered,
     * which makes unregisterReceiver throw.
     */
    boolean receiverRegistered = false;
    /**
     * Set on the volume box so a drag there is not taken over by a scrolling parent. Each touch
     * asks the parent to stop intercepting, and returning false lets the touched view still handle
     * the event itself.
     */
    View.OnTouchListener blockTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };
    /**
     * Posted 6000 ms after the volume box opens and 5000 ms after a volume drag ends. It calls
     * toggleControls, which flips the box, so it closes the box only if volumeBoxVisible is still
     * true when it runs. toggleControls, hideControls and onTouchStarted cancel it.
     */
    Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            toggleControls();

        }
    };

    /**
     * While false, updateProgress still sets the time labels and the max but leaves the thumb and
     * the no-drag progress bar alone. Incoming tick updates therefore cannot pull the thumb away
     * from the user's finger.
     */
    private boolean followProgress = true;

    private void setFollowProgress(boolean follow) {
        followProgress = follow;
    }


    /**
     * Attached to the volume seek bar through SeekBarAdapter. During a drag the device's
     * volumeTimer is paused and restarted; on release it is resumed and restarted again.
     */
    SeekCallback seekCallback = new SeekCallback() {

        @Override
        public void onTrackingStarted() {
            DeviceItem instance = WAApplication.instance.currentDevice;
            if (instance != null) {
                instance.playerStatus.volumeTimer.setPaused(true);
                instance.playerStatus.volumeTimer.restart();
            }

        }

        @Override
        public void onTrackingStopped() {
            DeviceItem instance = WAApplication.instance.currentDevice;
            if (instance != null) {
                instance.playerStatus.volumeTimer.setPaused(false);
                instance.playerStatus.volumeTimer.restart();
            }

            // After a drag the box is scheduled to close 5000 ms later. A new touch cancels that
            // schedule through onTouchStarted.
            WAApplication.instance.sendBroadcast(new Intent("Action_Update_DragUI_All"));
            handler.postDelayed(hideRunnable, 5000L);
        }


        @Override
        public void onTouchStarted() {
            handler.removeCallbacks(hideRunnable);
        }


        @Override
        public void onVolumeChanged(int volume) {
            // Each progress change reaches applyVolume, so a drag sends a volume command for every
            // step the bar passes through, not only for the final value.
            applyVolume(volume);

        }

    };
    /**
     * Time bar listener. Nothing is sent while the thumb moves; the seek goes out once, on
     * release, using the bar's progress.
     */
    SeekBar.OnSeekBarChangeListener timeSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops thumb following and pauses the status seek and tick timers so local ticking
            // does not overwrite the drag, and asks the device for fresh position and status.
            // Without a controller nothing is paused, and onStopTrackingTouch still resumes
            // everything.
            setFollowProgress(false);
            PlaybackController controller = WAApplication.instance.getPlayController();
            if (controller != null) {
                controller.requestPositionUpdate();
                controller.requestStatusUpdate();
                PlayerStatus status = getPlayerStatus();
                if (status != null) {
                    status.seekTimer.setPaused(true);
                    status.tickTimer.setPaused(true);
                }
            }
        }


        public void onStopTrackingTouch(SeekBar seekBar) {
            // The bar's scale is the total time that updateProgress set as max, so progress goes
            // straight to seekTo. Releasing at the end of a non-empty track skips instead.
            // Example: with max 240, progress 240 calls next() and 239 calls seekTo(239); with max
            // 0 and progress 0 it is seekTo(0).
            long progress = timeSeekBar.getProgress();
            try {
                PlaybackController controller = WAApplication.instance.getPlayController();
                if (controller != null) {
                    if ((progress == timeSeekBar.getMax()) && (progress != 0L)) {
                        controller.next();
                    } else {
                        controller.seekTo((int) progress);
                    }
                    controller.requestPositionUpdate();
                    controller.requestStatusUpdate();
                }
            } catch (Exception e) {
                // The return does not skip the finally block, so the label, the follow flag and
                // the timers are restored even when the controller call throws.
                return;
            } finally {
                // Shows the released position right away and stores it as the seek time before the
                // timers resume, so the display does not jump back to the old position while the
                // device catches up.
                timeTickView.setText(TimeFormatter.formatTime(progress));
                PlayerStatus status = getPlayerStatus();
                setFollowProgress(true);
                if (status != null) {
                    status.setSeekTime(progress);
                    status.tickTimer.restart();
                    status.tickTimer.setPaused(false);
                    status.seekTimer.setPaused(false);
                }
            }
        }
    };
    /**
     * Millisecond timestamps for the bubble timeout. checkBubbleTimeout compares the current time
     * with bubbleShownAt; while bubbleShownAt is still 0, any check is already past the 6000 ms
     * window and closes the bubble.
     */
    private long bubbleShownAt = 0L;
    private long bubbleCheckTime = 0L;

    private int bubbleState = 0;


    /**
     * Time of the last song-list tap that opened the list, used to ignore taps that follow within
     * 1000 ms.
     */
    long lastClickTime = 0L;

    /**
     * Shared click handler for every view bound in bindListeners except playModeButton; it
     * dispatches on view identity. With no current device, taps do nothing. Commands go to the
     * application's current play controller.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DeviceItem device = WAApplication.instance.currentDevice;
            if ((device == null) || (v == null)) {
                return;
            }
            PlayerStatus status = device.playerStatus;

            // isSpecialMode, defined in the base view, chooses between the two mode cycles. Each
            // cycle sends the new mode and updates the icon.
            if (v == modeButton) {
                if (!isSpecialMode()) {
                    cyclePlayMode();
                } else {
                    cycleRepeatMode();
                }
            } else if (v == prevButton) {
                // Skips back only when prevTimer has expired; restart() starts that gate again.
                if (device.playerStatus.prevTimer.isExpired()) {
                    device.playerStatus.prevTimer.restart();
                    WAApplication.instance.getPlayController().previous();
                }
            } else if (v == nextButton) {
                // For this source on a station medium, the song's skipLimit gates the skip: a
                // value above zero shows the subscribe dialog instead of skipping. If the song
                // info is not a DeezerSongInfo, the tap sends nothing.
                if (status.getTrackSource().equals("Deezer") && status.getPlayMedium().equals("STATION-NETWORK")) {
                    if ((status.songInfo instanceof DeezerSongInfo)) {
                        DeezerSongInfo song = (DeezerSongInfo) status.songInfo;

                        AppLog.debug("Deezer", "Deezer skiplimit:" + song.skipLimit);
                        if (song.skipLimit > 0) {
                            showSubscribeDialog();
                        } else {
                            WAApplication.instance.getPlayController().next();
                        }
                    }

                } else {
                    WAApplication.instance.getPlayController().next();
                }
            } else if (v == moreButton) {
                toggleControls();
            } else if (v == headerLayout) {
                hideControls();
            } else if (v == playButton) {
                // Transitions: STOPPED and PAUSED_PLAYBACK send play and become PLAYING, and
                // PLAYING sends pause and becomes PAUSED_PLAYBACK. Any other state sends no
                // command and keeps its value. The new state is written locally and drawn at once
                // instead of waiting for the device to report it.
                device = WAApplication.instance.currentDevice;
                if (device != null) {
                    device.playerStatus.playStatusTimer.restart();

                    String currentState = status.getPlayStatus();

                    String nextState = currentState;
                    if (currentState.equals("STOPPED")) {
                        nextState = "PLAYING";
                        WAApplication.instance.getPlayController().play();
                    } else if (currentState.equals("PLAYING")) {
                        nextState = "PAUSED_PLAYBACK";
                        WAApplication.instance.getPlayController().pause();
                    } else if (currentState.equals("PAUSED_PLAYBACK")) {
                        nextState = "PLAYING";
                        WAApplication.instance.getPlayController().play();
                    }

                    status.setPlayStatus(nextState);
                    updatePlayButton(nextState);
                }
            } else if (v == backButton) {
                // Back works only inside MusicContentPagersActivity; in any other host activity
                // the tap does nothing.
                if ((getActivity() instanceof MusicContentPagersActivity)) {
                    ((MusicContentPagersActivity) getActivity()).goBack(true);
                }
            } else if (v == backImageView) {
                if ((getActivity() instanceof MusicContentPagersActivity)) {
                    ((MusicContentPagersActivity) getActivity()).goBack(true);
                }
            } else if (v == moreBar) {
                ((MusicContentPagersActivity) getActivity()).togglePlayer(true);
            } else if (v == channelBarView) {

                // Cycles the channel 0 to 1 to 2 and back to 0; for example 2 becomes 0. Any other
                // value is sent unchanged. The value is stored locally after the command is sent.
                int channel = status.getChannel() == 0 ? 1 : status.getChannel() == 1 ? 2 : status.getChannel() == 2 ? 0 : status.getChannel();
                WAApplication.instance.getPlayController().setChannel(channel);
                status.setChannel(channel);

            } else if (v == songListButton) {
                // Debounce: a tap 1000 ms or less after the last accepted one is ignored, so a
                // quick double tap opens the list only once.
                long curTime = System.currentTimeMillis();
                if (curTime - lastClickTime > 1000L) {
                    lastClickTime = curTime;
                    Intent intent = new Intent(getActivity(), CurrPlayListActivity.class);
                    startActivity(intent);
                }
            } else if (v == favoriteButton) {
                // The play URI serves as the favorite key. Every branch below writes it into the
                // status's own songInfo object, so the stored song info keeps it afterwards. A
                // song with neither a title nor a URI is ignored.
                String likeKey = status.getPlayUri();
                if (TextUtils.isEmpty(status.songInfo.title) && (TextUtils.isEmpty(likeKey))) {
                    return;
                }
                String service = status.getTrackSource();
                SongInfo info;
                if (b_2.a(service)) {
                    info = status.songInfo;
                    info.playUri = likeKey;
                } else {
                    if (b_2.h(service)) {
                        info = status.songInfo;
                        info.playUri = likeKey;
                    } else if (b_2.c(service)) {
                        info = status.songInfo;
                        info.playUri = likeKey;
                    } else {
                        info = status.songInfo;
                        info.playUri = likeKey;
                    }
                }
                // Dispatch by track source. The first branch also needs b_2.b, or it shows the
                // cannot-add toast. The like branch works only with LikeableSongInfo and an
                // enabled button. The b_2.c branch uses station favorites, b_2.d checks the online
                // list, and all other sources toggle local song favorites.
                if (b_2.a(service)) {
                    if (b_2.b(service)) {
                        toggleFavorite(service, info);
                    } else {
                        WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
                    }
                } else if (b_2.h(service)) {
                    if ((status.songInfo instanceof LikeableSongInfo)) {
                        LikeableSongInfo song = (LikeableSongInfo) status.songInfo;
                        String flag = song.favoriteFlag;
                        if (!favoriteButton.isEnabled()) {
                            return;
                        }
                        // Flag "1" sends the tap to the confirm dialog, which ends in unlikeSong;
                        // flag "0" likes at once. Any other flag value does nothing.
                        if (flag.trim().equals("1")) {
                            confirmRemove(service, song, 0L);
                        } else if (flag.trim().equals("0")) {
                            likeSong(song);
                        }
                    }
                } else if (b_2.c(service)) {
                    info.sourceName = "TuneIn";
                    addToFavorites(service, info);
                } else if (b_2.d(service)) {
                    // The progress dialog opened here is closed by the callbacks of
                    // addVtunerFavorite or addTrackFavorite, or, on the removal path, by the
                    // cancel button or the removal callbacks.
                    WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("playview_Please_wait"));
                    addVtunerFavorite(service, info.stationId);
                } else {
                    toggleFavorite(service, info);
                }
            } else if (v == collapseButton)
                FragMenuContentCT.setPlayViewVisible(getActivity(), false);
        }
    };
    /**
     * True while the header is shifted up to reveal the volume box; toggleControls flips it and
     * hideControls clears it.
     */
    boolean volumeBoxVisible = false;

    /**
     * Title, album and artist of the song whose cover was last requested. It is set to null after
     * an empty song so that the next real song reloads its cover.
     */
    private SongInfo cachedSong = new SongInfo();
    /**
     * Cover URL of the latest load request. Loader callbacks drop results whose URL no longer
     * equals it, so a slow load cannot replace a newer cover.
     */
    private String currentArtUrl = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is added here and removed in onDestroy. Model updates therefore keep
        // arriving while the fragment is paused, unlike broadcasts, which are received only
        // between onResume and onPause.
        ModelNotifier.getInstance().addObserver(this);
        this.favoriteManager = new FavoriteManager();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once. On later calls it is first detached from its old parent,
        // since a view can have only one parent. Lookups, listeners and layout setup run on every
        // call, in this order, because the last two use the views found by initViews.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_play_control, null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        initViews();
        bindListeners();
        setupLayout();

        return rootView;
    }

    /**
     * Receives the actions registered in onResume and handles nothing while the menu is open. The
     * skip-limit toast and the volume-bar hide need no player status. Tick and volume updates
     * refresh only their own part, and every other action leads to refreshUi.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (FragMenuContentCT.isMenuOpen) {
                return;
            }
            // Shows the hint only when the broadcast's uuid matches the current device, so hints
            // about other devices are dropped.
            if (action.equals("alexa pandora skip limit")) {
                DeviceItem instance = WAApplication.instance.currentDevice;
                String msgString = intent.getStringExtra("skip_limit_hint");
                String uuid = intent.getStringExtra("uuid");
                if ((uuid != null) && (instance != null) && (uuid.equals(instance.uuid))) {
                    if (msgString != null) {
                        WAApplication.instance.showToast(PlayControlFragment.this.getActivity(),
                                true, msgString);
                    }
                }
            } else {
                // Both actions return before the status lookup; the volume-button action is
                // registered but has no effect here.
                if (action.equals("play controller volume bar hide")) {
                    hideControls();
                    return;
                }
                if (action.equals("volume button open and update infos")) {
                    return;
                }
            }

            PlayerStatus status = getPlayerStatus();
            if (status == null) {
                AppLog.error("vfrag", "deviceInfoExt==>null ");
                return;
            }

            // Action names are compared with equals, so the trailing spaces belong to them and a
            // sender must use exactly the same string.
            if (action.equals("tick time update ")) {
                updateProgress(status);
                return;
            }
            if (action.equals("volume update ")) {
                updateVolumeSeek(status);
                return;
            }
            refreshUi();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The flag keeps a second onResume without an onPause in between from registering the same
        // receiver twice.
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("play medium update ");
            intentFilter.addAction("volume update ");
            intentFilter.addAction("album info update ");
            intentFilter.addAction("album cover update ");

            intentFilter.addAction("tracksource update ");
            intentFilter.addAction("total time update ");
            intentFilter.addAction("tick time update ");
            intentFilter.addAction("play status update");
            intentFilter.addAction("play mode update ");
            intentFilter.addAction("alias   update");
            intentFilter.addAction("all status   update");
            intentFilter.addAction("mute update ");

            intentFilter.addAction("play controller volume bar hide");
            intentFilter.addAction("volume button open and update infos");

            intentFilter.addAction("alexa pandora skip limit");
            getActivity().registerReceiver(this.receiver, intentFilter);
            receiverRegistered = true;
        }

        // A full refresh runs on every resume, so changes missed while paused appear.
        refreshUi();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Hiding the page stops and resets cover rotation; showing it schedules a full refresh 200
        // ms later. Either way the volume box is closed, but only once the views exist, which a
        // non-null headerLayout indicates.
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (this.rotateCover != null) {
                this.rotateCover.roatatePause();
                this.rotateCover.resetRoatate();
            }
            if (this.circleCover != null) {
                this.circleCover.roatatePause();
                this.circleCover.resetRoatate();
            }

        } else {

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshUi();
                }
            }, 200);
        }
        if (this.headerLayout != null) {
            hideControls();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters only if registered, which keeps unregisterReceiver from throwing; the next
        // onResume registers again.
        if (this.receiverRegistered) {
            getActivity().unregisterReceiver(this.receiver);
            this.receiverRegistered = false;
        }
    }

    public void initViews() {
        // Must run before bindListeners and setupLayout, which use most of these fields without
        // null checks. The volume bubble starts hidden.
        this.resources = WAApplication.instance.getResources();
        this.collapseButton = (Button) this.rootView.findViewById(R.id.vcollapse);
        this.volumeLayout = (RelativeLayout) this.rootView.findViewById(R.id.vvolumlayout);
        this.circleCover = (CircleImageView) this.rootView.findViewById(R.id.vcircle_img);
        this.rotateCover = (CircleImageView) this.rootView.findViewById(R.id.vrotate_cover);
        this.iheartImage = (ImageView) this.rootView.findViewById(R.id.vihr_img);
        this.sourceIcon = (ImageView) this.rootView.findViewById(R.id.vsource);
        this.albumSourceIcon = (ImageView) this.rootView.findViewById(R.id.varo_source);
        this.sourceTitle = (TextView) this.rootView.findViewById(R.id.vsource_title);
        this.qualityView = (TextView) this.rootView.findViewById(R.id.vquality);

        this.timeBox = (RelativeLayout) this.rootView.findViewById(R.id.vsong_timebox);
        this.shadowView = (ImageView) this.rootView.findViewById(R.id.vshadow);
        this.moreBar = ((LinearLayout) this.rootView.findViewById(R.id.vmorebar));
        this.backButton = ((Button) this.rootView.findViewById(R.id.vbtn_back));
        this.playModeButton = ((ImageView) this.rootView.findViewById(R.id.vbtnplaymode));
        this.bubbleContainer = (RelativeLayout) this.rootView.findViewById(R.id.bubble_center_container);

        this.bubbleVolumeContainer = (RelativeLayout) this.rootView.findViewById(R.id.vBubbleVolcontainer);
        this.bubbleVolumeContainer.setVisibility(View.GONE);

        // The alternate background for playModeButton is used only when the global page is enabled
        // and the named drawable resolves; otherwise the layout's own background stays.
        if (AppConfig.globalPageEnabled) {
            Drawable playHomeModeDrawable = LocalizedStrings.getDrawableByName(WAApplication.instance, 0,
                    "select_audioplay_playhome_005");
            if (playHomeModeDrawable != null) {
                this.playModeButton.setBackgroundDrawable(playHomeModeDrawable);
            }
        }

        this.backImageView = ((ImageView) this.rootView.findViewById(R.id.vimg_back));
        this.titleView = ((TextView) this.rootView.findViewById(R.id.vtitle));
        this.middleImage = ((ImageView) this.rootView.findViewById(R.id.vimg_middle));
        if (this.backButton != null) {
            this.backButton.setText(LocalizedStrings.getString("app_title"));
        }
        // The title starts as the device alias, or as empty text without a device;
        // updateHeaderTitle may later fall back to the device name.
        DeviceItem instance = WAApplication.instance.currentDevice;
        if (instance != null) {
            if (this.albumSourceIcon != null) {
                this.albumSourceIcon.setVisibility(View.GONE);
            }
            this.titleView.setText(instance.alias);
        } else {
            this.titleView.setText("");
        }
        this.timeTickView = ((TextView) this.rootView.findViewById(R.id.vsong_timetick));
        this.timeTotalView = ((TextView) this.rootView.findViewById(R.id.vsong_timetotal));
        this.timeSeekBar = ((SeekBar) this.rootView.findViewById(R.id.vseek_time));
        this.timeProgress = ((ProgressBar) this.rootView.findViewById(R.id.vseek_time_nodrag));
        this.modeButton = ((ImageView) this.rootView.findViewById(R.id.vsong_mode));
        this.prevButton = ((ImageView) this.rootView.findViewById(R.id.vsong_prev));
        this.playButton = ((ImageView) this.rootView.findViewById(R.id.vsong_play));
        this.nextButton = ((ImageView) this.rootView.findViewById(R.id.vsong_next));
        this.moreButton = ((ImageView) this.rootView.findViewById(R.id.vsong_more));
        this.headerLayout = ((RelativeLayout) this.rootView.findViewById(R.id.vheader));

        this.artistNameView = ((TextView) this.rootView.findViewById(R.id.vsinger_name));
        this.songNameView = ((TextView) this.rootView.findViewById(R.id.vsong_name));
        this.volumeBox = ((LinearLayout) this.rootView.findViewById(R.id.vvolbox));
        this.volumeSeekBar = ((SeekBar) this.rootView.findViewById(R.id.vseek_vol));
        this.albumView = ((TextView) this.rootView.findViewById(R.id.vsong_album));
        this.volumeBarView = ((ImageView) this.rootView.findViewById(R.id.vvolume_bar));
        this.channelBarView = ((ImageView) this.rootView.findViewById(R.id.vchannel_bar));
        this.favoriteButton = ((ImageView) this.rootView.findViewById(R.id.vfavorite));
        this.songListButton = ((ImageView) this.rootView.findViewById(R.id.vsong_list));
        this.coverBox = ((RelativeLayout) this.rootView.findViewById(R.id.vsong_cover_box));

        // Starting state: channel bar hidden, volume icon shown, and placeholder images on both
        // covers and on the iHeart image until album art arrives.
        this.channelBarView.setVisibility(View.GONE);
        this.volumeBarView.setVisibility(View.VISIBLE);
        AppLog.debug("RADIODE load", "1");
        this.circleCover.setImageResource(R.drawable.audioplay_playhome_001);

        this.iheartImage.setImageResource(getPlaceholderRes());
        this.rotateCover.setImageResource(R.drawable.icon_cover_circle_bg);
        // On screens 900 px tall or less the circle cover is fixed at 180 by 180. Layout params
        // are in pixels, so this size does not scale with density.
        if (ScreenUtils.getScreenHeight(getActivity()) <= 900) {
            ViewGroup.LayoutParams params = this.circleCover.getLayoutParams();
            params.height = 180;
            params.width = 180;
            this.circleCover.setLayoutParams(params);
        }
    }

    public void bindListeners() {
        if (this.collapseButton != null) {
            this.collapseButton.setOnClickListener(this.clickListener);
        }
        this.moreButton.setOnClickListener(this.clickListener);
        this.modeButton.setOnClickListener(this.clickListener);
        this.nextButton.setOnClickListener(this.clickListener);
        this.playButton.setOnClickListener(this.clickListener);
        this.prevButton.setOnClickListener(this.clickListener);

        this.backButton.setOnClickListener(this.clickListener);
        this.backImageView.setOnClickListener(this.clickListener);
        this.moreBar.setOnClickListener(this.clickListener);
        this.headerLayout.setOnClickListener(this.clickListener);
        this.channelBarView.setOnClickListener(this.clickListener);
        this.songListButton.setOnClickListener(this.clickListener);
        this.favoriteButton.setOnClickListener(this.clickListener);
        this.timeSeekBar.setOnSeekBarChangeListener(this.timeSeekListener);
        // The volume bar reports through SeekBarAdapter into seekCallback, while the time bar uses
        // timeSeekListener directly.
        this.volumeSeekBar.setOnSeekBarChangeListener(new SeekBarAdapter(this.seekCallback));


        // Consumes every touch that reaches the root, so touches on empty areas do not fall
        // through to views beneath this fragment.
        this.rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        this.volumeBox.setOnTouchListener(this.blockTouchListener);
        // With the global page enabled, playModeButton starts hidden and updateTitleBar shows it
        // when the quality data qualifies. A tap opens FragGlobalActivity with EXTRA_TYPE 1 and
        // the push_left_in enter animation.
        if ((AppConfig.globalPageEnabled) && (this.playModeButton != null)) {
            this.playModeButton.setVisibility(View.GONE);
            this.playModeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (PlayControlFragment.this.getActivity() != null) {
                        Intent intent = new Intent(PlayControlFragment.this.getActivity(), FragGlobalActivity.class);
                        intent.putExtra(FragGlobalActivity.EXTRA_TYPE, 1);
                        PlayControlFragment.this.startActivityForResult(intent, 0);
                        PlayControlFragment.this.getActivity().overridePendingTransition(
                                R.anim.push_left_in, 0);
                    }
                }
            });
        }
    }

    /**
     * Blurs a cover bitmap off the main thread. The activity is checked only when the thread
     * starts. The result goes to onBlurred, which posts the view change to handler and passes the
     * bitmap to updateBlurBackground from this thread.
     */
    class BlurThread
            extends Thread {
        private Bitmap source;

        BlurThread(Bitmap source) {
            this.source = source;
        }


        public void run() {
            super.run();
            if ((this.source != null) && (getActivity() != null)) {
                Bitmap blurred = ImageBlurUtil.blur(this.source, getActivity());
                onBlurred(blurred);
            }
        }
    }

    /**
     * Removes this fragment from the notifier so that update no longer runs for it after
     * destruction.
     */
    public void onDestroy() {
        super.onDestroy();
        ModelNotifier.getInstance().deleteObserver(this);
    }

    /**
     * Full refresh; returns without a status. The Alexa or Pandora check stands apart from the
     * chain below it. After switching views it still runs the iHeartRadio and Spotify checks and,
     * if neither matches, the full refresh as well.
     */
    private void refreshUi() {
        PlayerStatus status = getPlayerStatus();
        if (status == null) {
            return;
        }
        // Alexa/Pandora, iHeartRadio and Spotify may use their own play view
        if (status.isAlexaOrPandora() && AppConfig.alexaPlayViewEnabled) {
            AppLog.debug("BasePlayView", logTag + " updateUIAll --- isAlexaOrPandora");
            FragMenuContentCT.switchPlayView(getActivity(), status);
        }
        if (status.isNewIHeartRadio() && AppConfig.iHeartRadioPlayViewEnabled) {
            AppLog.debug("BasePlayView", logTag + " updateUIAll --- isNewIHeartRadio");
            FragMenuContentCT.switchPlayView(getActivity(), status);
        } else if (status.isSpotifyPlay() && AppConfig.spotifyPlayViewEnabled) {
            AppLog.debug("BasePlayView", logTag + " updateUIAll --- isSpotifyPlay");
            FragMenuContentCT.switchPlayView(getActivity(), status);
        } else {
            // updateProgress runs before updateButtonStates, so it reads the time bar's enabled
            // state as the previous refresh left it.
            updateTitleBar();
            if (getActivity() != null) {
                getActivity().sendBroadcast(new Intent("ct header alias"));
                getActivity().sendBroadcast(new Intent("bottom alias"));
            }
            updateSongText(status, "onResume");
            updateProgress(status);
            updateVolumeSeek(status);
            updateButtonStates(status);
            updateSourceIcon(status);
            updatePlayButton(status.getPlayStatus());
            if (status.isAlexaOrPandora()) {
                // updateButtonStates has just enabled the time bar, so this step must come after
                // it to keep seeking off for these sources.
                this.timeSeekBar.setEnabled(false);
            }
            updateAlbumArt(status);
            updateFavoriteState(status);
            // Special mode uses the plain repeat icons and the middle image layout; otherwise the
            // tinted mode icons and the round covers are used.
            if (isSpecialMode()) {
                updateModeIconSpecial(status);
                showMiddleLayout();
            } else {
                updateModeIcon(status);
                showCircleLayout();
            }
            // Applied last so it overrides the visibility that updateSongText set.
            if (AppConfig.hideFavorite) {
                this.favoriteButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Applies a volume chosen on the volume seek bar. A master first writes the value into every
     * slave's status. It then posts each slave's sync call to the handler, so those calls run
     * later on the handler's thread, and finally sets its own volume. A non-master device changes
     * only itself, and changes nothing while volumeLocked is true.
     */
    private void applyVolume(int volume) {
        DeviceItem instance = WAApplication.instance.currentDevice;
        if (instance != null) {
            PlaybackController controller = WAApplication.instance.getPlayController();
            if (instance.role.equals("master")) {
                List<DeviceItem> slaves = DeviceManager.getInstance().getSlaves(instance.uuid);
                for (final DeviceItem slave : slaves) {
                    slave.playerStatus.setVolume(volume);

                    // The slave syncs are queued on handler and run after this method returns, in
                    // list order. The slave statuses already hold the new level, so readers see it
                    // before the syncs run.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MultiRoomSync.syncSlaveVolume(instance, slave, volume);

                        }
                    });
                }
                instance.playerStatus.setVolume(volume);
                if (controller != null) {
                    controller.setVolume(volume);
                }
            } else if (!WAApplication.instance.volumeLocked) {
                instance.playerStatus.setVolume(volume);
                if (controller != null) {
                    controller.setVolume(volume);
                }
            }
        }
    }

    /**
     * Sends a volume to one device; a null device does nothing. A master, or a slave outside
     * multi-room, uses the controller registered under its own uuid. A slave in multi-room goes
     * through its master, looked up by masterId, and is skipped when that master is not found.
     */
    private void setDeviceVolume(DeviceItem device, int volume) {
        String masterUUID;
        // A null device yields an empty uuid, and every branch below is skipped in that case.
        String slaveUUID = device == null ? "" : device.uuid;
        if (device != null) {
            if (device.role.equals("master")) {
                masterUUID = slaveUUID;
                PlaybackController controller = PlaybackRegistry.getInstance().getController(masterUUID);
                if (controller != null) {
                    device.playerStatus.setVolume(volume);
                    controller.setVolume(volume);
                }
            } else if (device.role.equals("slave")) {
                // volumeLocked chooses the route for a slave. When off, the slave is driven
                // through the controller under its own uuid, like a master; when on, it goes
                // through its master, looked up by masterId.
                if (!WAApplication.instance.volumeLocked) {
                    masterUUID = slaveUUID;
                    PlaybackController controller = PlaybackRegistry.getInstance().getController(masterUUID);
                    if (controller != null) {
                        device.playerStatus.setVolume(volume);
                        controller.setVolume(volume);
                    }

                } else {
                    masterUUID = device.masterId;
                    DeviceItem instance = DeviceManager2.getInstance().findDevice(masterUUID);
                    if (instance != null) {
                        device.playerStatus.setVolume(volume);
                        MultiRoomSync.syncSlaveVolume(instance, device, volume);
                    }
                }

                // Also writes the level into the DeviceManager record for this uuid, which may be
                // a different object from the device passed in.
                DeviceItem registered = DeviceManager.getInstance().getDevice(device.uuid);
                if (registered != null) {
                    registered.playerStatus.setVolume(volume);
                }
            }
            // Reached for every non-null device, even when no controller or master was found. The
            // level is stored, a "volume update " broadcast is sent and a VolumeEvent carrying the
            // uuid is posted.
            device.playerStatus.setVolume(volume);
            WAApplication.instance.sendBroadcast(new Intent("volume update "));
            VolumeEvent volumeEvent = new VolumeEvent();
            volumeEvent.uuid = device.uuid;
            VolumeNotifier.getInstance().post(volumeEvent);
        }
    }

    /**
     * Polls instead of scheduling one delayed close. While less than 6000 ms have passed since
     * bubbleShownAt, it sends a change-volume message 10 ms later, which calls back here. Example:
     * with the bubble shown at 10000, a check at 15990 reposts and a check at 16000 closes.
     */
    private void checkBubbleTimeout() {
        this.bubbleCheckTime = System.currentTimeMillis();
        if (this.bubbleCheckTime - this.bubbleShownAt < 6000L) {
            Message msg = new Message();
            Bundle msgBundle = new Bundle();
            msgBundle.putBoolean(KEY_CHANGE_VOLUME, true);
            msg.setData(msgBundle);

            this.handler.sendMessageDelayed(msg, 10L);
        } else {
            if (this.bubbleContainer != null) {
                this.bubbleContainer.removeAllViews();
            }
            if ((this.bubbleVolumeContainer != null) && (this.bubbleVolumeContainer.isShown())) {
                if (this.moreButton != null) {
                    this.moreButton.setEnabled(true);
                }
                this.bubbleVolumeContainer.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Same closing steps as the timeout branch of checkBubbleTimeout, with a null check on every
     * view involved.
     */
    public void hideBubble() {
        if (this.bubbleContainer != null) {
            this.bubbleContainer.removeAllViews();
        }
        if ((this.bubbleVolumeContainer != null) && (this.bubbleVolumeContainer.isShown())) {
            if (this.moreButton != null) {
                this.moreButton.setEnabled(true);
            }
            this.bubbleVolumeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Posts to handler because it is called from VTunerApi callbacks, whose thread is not fixed
     * here. true shows the selected icon and false the unselected one.
     */
    private void updateFavoriteIcon(final boolean isFavorite) {
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                public void run() {
                    if (isFavorite) {
                        setFavoriteIcon(R.drawable.icon_favorite_p, 1);
                        return;
                    }
                    setFavoriteIcon(R.drawable.icon_favorite_f, 0);
                }
            });
        }

    }

    /**
     * State -1 shows the icon untinted. States 0 and 1 tint it with the highlight and selected
     * colors when tinting is on. Other states and non-positive ids change nothing, and a null tint
     * result keeps the old icon.
     */
    private void setFavoriteIcon(int resId, int state) {
        if (resId > 0) {
            if (state == -1) {
                this.favoriteButton.setImageResource(resId);
            } else if (state == 0) {
                if (ThemeFlags.tintEnabled) {
                    Drawable dr = resources.getDrawable(resId);
                    dr = LocalizedStrings.tintDrawable(WAApplication.instance, dr, ThemeColors.highlightColor);
                    if (dr != null)
                        this.favoriteButton.setImageDrawable(dr);
                } else {
                    this.favoriteButton.setImageResource(resId);
                }
            } else if (state == 1) {
                if (ThemeFlags.tintEnabled) {
                    Drawable dr = resources.getDrawable(resId);
                    dr = LocalizedStrings.tintDrawable(WAApplication.instance, dr, ThemeColors.selectedColor);
                    if (dr != null)
                        this.favoriteButton.setImageDrawable(dr);
                } else {
                    this.favoriteButton.setImageResource(resId);
                }
            }
        }
    }

    /**
     * Returns the same launch image whether or not a status exists; used for the shadow view's
     * default.
     */
    public int getDefaultCoverRes() {
        if (getPlayerStatus() == null) {
            return R.drawable.launchflow_launchimage_001_an;
        }
        return R.drawable.launchflow_launchimage_001_an;
    }

    /**
     * Placeholder for the round and iHeart covers; both branches return the same drawable.
     */
    public int getPlaceholderRes() {
        if (getPlayerStatus() == null) {
            return R.drawable.audioplay_playhome_001;
        }
        return R.drawable.audioplay_playhome_001;
    }

    /**
     * Logs in, then removes the station. On every outcome the progress dialog closes and the icon
     * shows not favorite; a failure at either step also shows the cannot-add toast.
     */
    private void removeFavoriteTrack(final long trackId) {
        VTunerApi.login(
                new VTunerCallback() {
                    public void onSuccess() {
                        VTunerApi.removeFavorite(trackId, new VTunerCallback() {
                            public void onSuccess() {
                                WAApplication.instance.showProgress(getActivity(), false, null);
                                updateFavoriteIcon(false);
                            }

                            public void onFailure(Throwable throwable) {
                                WAApplication.instance.showProgress(getActivity(), false, null);
                                updateFavoriteIcon(false);
                                WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
                            }
                        });

                    }

                    public void onFailure(Throwable throwable) {
                        WAApplication.instance.showProgress(getActivity(), false, null);
                        updateFavoriteIcon(false);
                        WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
                    }
                });
    }

    /**
     * Logs in, then adds the station. Only a successful add sets the icon to favorite and shows
     * the success toast; both failure paths reset the icon and show the error toast.
     */
    private void addTrackFavorite(final long trackId) {
        VTunerApi.login(
                new VTunerCallback() {
                    public void onSuccess() {
                        VTunerApi.addFavorite(trackId, new VTunerCallback() {
                            public void onSuccess() {
                                WAApplication.instance.showProgress(getActivity(), false, null);
                                WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("playview_collect_success"));
                                updateFavoriteIcon(true);

                            }

                            public void onFailure(Throwable throwable) {
                                WAApplication.instance.showProgress(getActivity(), false, null);
                                updateFavoriteIcon(false);
                                WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));

                            }
                        });

                    }

                    public void onFailure(Throwable throwable) {
                        WAApplication.instance.showProgress(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
                        updateFavoriteIcon(false);
                    }
                });
    }

    /**
     * A 30000 ms runnable closes the progress dialog if no answer comes. Either answer clears
     * every pending runnable and message on handler: that timeout, but also a scheduled auto hide
     * or bubble check. Success then posts the selected state; failure sets the unselected state
     * from the callback's thread.
     */
    private void likeSong(LikeableSongInfo song) {
        LikeRequest likeRequest = new LikeRequest();
        WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("playview_Please_wait"));
        handler.postDelayed(new Runnable() {
            public void run() {
                WAApplication.instance.showProgress(getActivity(), false, null);

            }
        }, 30000L);
        likeRequest.submit(song.songId, "like_song", new LikeRequest.Callback() {
            public void onSuccess() {
                WAApplication.instance.showProgress(getActivity(), false, null);
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                if (handler != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            setFavoriteState(1);
                            WAApplication.instance.showToast(getActivity(), true, LocalizedStrings
                                    .getString("playview_collect_success"));

                        }
                    });
                }
            }

            public void onFailure(Throwable throwable) {
                WAApplication.instance.showProgress(getActivity(), false, null);
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                setFavoriteState(0);
                WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        });
    }


    /**
     * Maps -1 to the plain none icon, 0 to unselected and 1 to selected; any other value changes
     * nothing.
     */
    public void setFavoriteState(int state) {
        switch (state) {
            case -1:
                setFavoriteIcon(R.drawable.icon_favorite_none, -1);
                break;
            case 0:
                setFavoriteIcon(R.drawable.icon_favorite_f, 0);
                break;
            case 1:
                setFavoriteIcon(R.drawable.icon_favorite_p, 1);
                break;
        }

    }

    /**
     * Counterpart of likeSong with the same 30000 ms timeout and handler clearing. Success posts
     * state 0; failure sets state 1 again, since the song stays liked.
     */
    private void unlikeSong(LikeableSongInfo song) {
        LikeRequest likeRequest = new LikeRequest();
        WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("playview_Please_wait"));
        handler.postDelayed(new Runnable() {
            public void run() {
                WAApplication.instance.showProgress(getActivity(), false, null);

            }
        }, 30000L);
        likeRequest.submit(song.songId, "unlike_song", new LikeRequest.Callback() {
            public void onSuccess() {
                WAApplication.instance.showProgress(getActivity(), false, null);
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                if (handler != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            setFavoriteState(0);
                        }
                    });
                }
            }

            public void onFailure(Throwable throwable) {
                WAApplication.instance.showProgress(getActivity(), false, null);
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                setFavoriteState(1);
                WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        });
    }

    /**
     * Station favorites are stored apart from song favorites. A station not yet saved is added,
     * with state 1 only if the add succeeds; a saved one goes to the confirm dialog for removal.
     */
    private void addToFavorites(String service, SongInfo song) {
        if (!this.favoriteManager.isStationFavorite(song)) {
            if (this.favoriteManager.addStationFavorite(song)) {
                WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("playview_The_selected_radio_station_is_added_to_My_Stations_in_TuneIn_"));
                setFavoriteState(1);
            } else {
                WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        } else {
            confirmRemove(service, song, 0L);
        }

    }

    private void removeStationFavorite(SongInfo song) {
        this.favoriteManager.removeStationFavorite(song);
        setFavoriteState(0);
    }

    /**
     * Same toggle for song favorites: add and show state 1 on success, or ask for confirmation
     * before removing one already saved.
     */
    private void toggleFavorite(String service, SongInfo song) {
        if (!this.favoriteManager.isFavorite(song)) {
            if (this.favoriteManager.addFavorite(song)) {
                WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("playview_collect_success"));
                setFavoriteState(1);
            } else {
                WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        } else {
            confirmRemove(service, song, 0L);
        }

    }


    private void removeSongFavorite(SongInfo song) {
        this.favoriteManager.removeFavorite(song);

        setFavoriteState(0);
    }


    /**
     * Branch order matches the click handler, so removal uses the same store that the add used.
     * The b_2.h branch casts to LikeableSongInfo, which the click handler checked before opening
     * the dialog. The b_2.d branch uses only songId, since song is null on that path.
     */
    private void removeFavoriteByType(String service, SongInfo song, long songId) {
        if (b_2.a(service)) {
            removeSongFavorite(song);
        } else {
            if (b_2.h(service)) {
                unlikeSong((LikeableSongInfo) song);
            } else if (b_2.c(service)) {
                removeStationFavorite(song);
            } else if (b_2.d(service)) {
                removeFavoriteTrack(songId);
            } else {
                removeSongFavorite(song);
            }

        }

    }

    /**
     * Only the b_2.c message reads song.title; the online station path passes a null song and gets
     * the other message. Cancel also closes a progress dialog left open by the online favorite
     * check, and confirm dismisses the dialog and removes.
     */
    private void confirmRemove(final String service, final SongInfo song, final long songId) {
        final TipsDialog dialog = new TipsDialog(getContext());
        if (b_2.c(service))
            dialog.setMessage(LocalizedStrings.getString("playview_Confirm_to_cancel_collection_of_stations") + ": " + song.title);
        else {
            dialog.setMessage(LocalizedStrings.getString("playview_Remove_from_the_list_"));
        }
        dialog.setMessageColor(WAApplication.instance.getResources().getColor(R.color.black));
        dialog.setButtonText(LocalizedStrings.getString("playview_Cancel"), LocalizedStrings.getString("playview_Confirm"));

        dialog.setOnButtonClickListener(new TipsDialog.OnButtonClickListener() {
            public void onCancelClick(Dialog d) {
                dialog.dismiss();
                WAApplication.instance.showProgress(getActivity(), false, null);
            }

            public void onConfirmClick(Dialog d) {
                dialog.dismiss();
                removeFavoriteByType(service, song, songId);
            }
        });
        dialog.show();
    }


    /**
     * Builds a flat-color progress drawable for the time bar. The layer ids let SeekBar find its
     * background, secondary and progress layers. The ScaleDrawable uses Gravity.LEFT, full
     * width scaling and no height scaling, so progress is drawn as a width fraction set by its
     * level. The old bounds are reapplied because the new drawable starts with empty bounds.
     */
    private void setupSeekBarStyle() {
        Rect oldRect = this.timeSeekBar.getProgressDrawable().getBounds();

        ColorDrawable background = new ColorDrawable(resources.getColor(R.color.gray));
        ColorDrawable secondary = new ColorDrawable(resources.getColor(R.color.gray));
        int barColor = ThemeColors.highlightColor;
        Drawable tint = new ColorDrawable(barColor);

        ScaleDrawable progress = new ScaleDrawable(tint, Gravity.LEFT, 1.0f, -1.0f);
        LayerDrawable selector = new LayerDrawable(new Drawable[]{background, secondary, progress});
        selector.setId(0, android.R.id.background);
        selector.setId(1, android.R.id.secondaryProgress);
        selector.setId(2, android.R.id.progress);

        // The bar is made visible here; updateButtonStates later decides whether it is enabled.
        this.timeSeekBar.setVisibility(View.VISIBLE);
        this.timeSeekBar.setProgressDrawable(selector);
        this.timeSeekBar.getProgressDrawable().setBounds(oldRect);
    }

    /**
     * Applies the seek style and the round layout, then chooses the back control. With tinted
     * icons the image back and the collapse button show and the theme colors are applied;
     * otherwise the text back button shows.
     */
    public void setupLayout() {
        setupSeekBarStyle();
        showCircleLayout();
        if (ThemeFlags.tintIcons) {
            backButton.setVisibility(View.INVISIBLE);
            backImageView.setVisibility(View.VISIBLE);
            collapseButton.setVisibility(View.VISIBLE);
            this.applyThemeColors();
        } else {
            backButton.setVisibility(View.VISIBLE);
            backImageView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Selector icons are wrapped and tinted with a color state list built from tintFrom and
     * tintTo. The source icon and both text views use the single highlight color, and
     * updateSourceIcon later replaces the source icon.
     */
    private void applyThemeColors() {
        Drawable collapseBg = WAApplication.instance.getResources().getDrawable(R.drawable.select_playcontroll_view_collapse);
        collapseBg = LocalizedStrings.wrap(collapseBg);
        collapseBg = LocalizedStrings.tint(collapseBg, LocalizedStrings.createColorStateList(ThemeColors.tintFrom, ThemeColors.tintTo));
        collapseButton.setBackground(collapseBg);

        Drawable listBg = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_playctrl_songs_more);
        listBg = LocalizedStrings.wrap(listBg);
        listBg = LocalizedStrings.tint(listBg, LocalizedStrings.createColorStateList(ThemeColors.tintFrom, ThemeColors.tintTo));
        songListButton.setImageDrawable(listBg);

        Drawable volumeBg = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_playtrl_cvtmore_vol);
        volumeBg = LocalizedStrings.wrap(volumeBg);
        volumeBg = LocalizedStrings.tint(volumeBg, LocalizedStrings.createColorStateList(ThemeColors.tintFrom, ThemeColors.tintTo));
        moreButton.setBackground(volumeBg);

        Drawable sourceBg = WAApplication.instance.getResources().getDrawable(R.drawable.icon_source_type_dlna);
        sourceBg = LocalizedStrings.wrap(sourceBg);
        sourceBg = LocalizedStrings.tintDrawable(WAApplication.instance, sourceBg, ThemeColors.highlightColor);
        sourceIcon.setImageDrawable(sourceBg);

        Drawable backBg = WAApplication.instance.getResources().getDrawable(R.drawable.play_home_back_select);
        backBg = LocalizedStrings.wrap(backBg);
        backBg = LocalizedStrings.tint(backBg, LocalizedStrings.createColorStateList(ThemeColors.tintFrom, ThemeColors.tintTo));
        backImageView.setImageDrawable(backBg);

        songNameView.setTextColor(ThemeColors.highlightColor);

        titleView.setBackgroundResource(R.drawable.transparent);

        titleView.setTextColor(ThemeColors.highlightColor);
    }

    /**
     * In special mode this only delegates. Otherwise it shows the round covers and the shadow on a
     * black background, hides the middle and iHeart images, and resets the middle image to its
     * placeholder.
     */
    @TargetApi(17)
    private void showCircleLayout() {
        volumeBarView.setImageResource(R.drawable.icon_channel_vol2);
        if (isSpecialMode()) {
            showMiddleLayout();
        } else {
            collapseButton.setVisibility(View.VISIBLE);
            rotateCover.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.VISIBLE);
            circleCover.setVisibility(View.VISIBLE);
            ((RelativeLayout) rootView.findViewById(R.id.vcontent_bg)).setBackgroundColor(
                    WAApplication.instance.getResources().getColor(R.color.black));

            middleImage.setVisibility(View.GONE);
            iheartImage.setVisibility(View.GONE);
            middleImage.setImageResource(R.drawable.audioplay_playhome_001_spotify);
        }
    }

    /**
     * Hides the shadow, both round covers and the iHeart image, and places the middle image below
     * rl_source by adding a rule to its existing layout params.
     */
    private void showMiddleLayout() {
        shadowView.setVisibility(View.GONE);
        rotateCover.setVisibility(View.GONE);
        circleCover.setVisibility(View.GONE);
        iheartImage.setVisibility(View.GONE);
        middleImage.setVisibility(View.VISIBLE);
        ((RelativeLayout.LayoutParams) middleImage.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.rl_source);
        middleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Reveals the volume box by pulling the header up by the box's height and setting the bottom
     * margin to the same amount; a 120 px box gives topMargin -120 and bottomMargin 120. Opening
     * schedules the auto hide 6000 ms later. Before layout the box height is 0, so no shift
     * happens.
     */
    private void toggleControls() {
        this.handler.removeCallbacks(this.hideRunnable);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.headerLayout.getLayoutParams();
        if (this.volumeBoxVisible == true) {
            this.handler.removeCallbacks(this.hideRunnable);
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = (-layoutParams.topMargin);
            this.volumeBox.setVisibility(View.INVISIBLE);
        } else {
            layoutParams.topMargin = (-this.volumeBox.getHeight());
            layoutParams.bottomMargin = (-layoutParams.topMargin);
            this.volumeBox.setVisibility(View.VISIBLE);
            handler.removeCallbacks(this.hideRunnable);
            handler.postDelayed(hideRunnable, 6000L);
        }
        this.headerLayout.setLayoutParams(layoutParams);
        this.volumeBoxVisible = (!this.volumeBoxVisible);
    }

    /**
     * Closes only an open box, resetting both margins to 0; a closed box is left as it is. A
     * pending auto hide is cancelled either way.
     */
    private void hideControls() {
        this.handler.removeCallbacks(this.hideRunnable);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.headerLayout.getLayoutParams();
        if (this.volumeBoxVisible == true) {
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = (-layoutParams.topMargin);
            this.headerLayout.setLayoutParams(layoutParams);
            this.volumeBoxVisible = false;
            this.volumeBox.setVisibility(View.INVISIBLE);
            return;
        }
    }

    /**
     * Cycles 0 to 2, 2 to 1 and 1 to 0, setting the icon before sending the mode. Any other value
     * keeps its icon and is sent unchanged. The method is synchronized on the fragment, so two
     * calls do not interleave.
     */
    synchronized void cyclePlayMode() {
        DeviceItem instance = WAApplication.instance.currentDevice;
        if (instance != null) {
            PlayerStatus status = instance.playerStatus;
            instance.playerStatus.playModeTimer.restart();
            int playMode = status.getPlayMode();
            int newPlayMode = playMode;
            switch (playMode) {
                case 2:
                    newPlayMode = 1;
                    setModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle, 1);
                    break;
                case 1:
                    newPlayMode = 0;
                    setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist, 0);
                    break;
                case 0:
                    newPlayMode = 2;
                    setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle, 2);
                    break;
            }
            // Re-reads the current device before sending. If it has become null nothing is sent
            // and the icon set above stays. The new mode is stored in the status read at the
            // start.
            instance = WAApplication.instance.currentDevice;
            if (instance != null) {
                instance.playerStatus.playModeTimer.restart();
                WAApplication.instance.getPlayController().setPlayMode(newPlayMode);
                status.setPlayMode(newPlayMode);

            }

        }
    }

    /**
     * Tints only when tintIcons is set; a null drawable leaves the old background in place.
     */
    private void setModeIcon(int iconResId, int state) {
        if (iconResId > 0) {
            Drawable dr = resources.getDrawable(iconResId);
            if (ThemeFlags.tintIcons) {
                dr = LocalizedStrings.wrap(dr);
                dr = LocalizedStrings.tint(dr, LocalizedStrings.createColorStateList(ThemeColors.tintFrom, ThemeColors.tintTo));
            }
            if (dr != null)
                modeButton.setBackground(dr);
        }
    }

    /**
     * Draws the special-mode icons. Only states 0, 2, 3 and 4 draw; any other state, such as 1,
     * leaves the current icon.
     */
    private void setModeIconPlain(int iconResId, int state) {
        if (iconResId > 0) {
            Drawable dr = resources.getDrawable(iconResId);
            switch (state) {
                case 0:
                case 2:
                case 3:
                case 4:
                    break;
                default:
                    dr = null;
                    break;
            }
            if (dr != null)
                modeButton.setBackground(dr);
        }
    }

    /**
     * Special-mode cycle: 0 goes to 2 in special mode and to 3 otherwise, 2 to 3, 3 to 4, and 4 to
     * 0. Other values are sent unchanged. The click handler calls this only after isSpecialMode
     * returned true, giving the loop 0, 2, 3, 4, 0.
     */
    synchronized void cycleRepeatMode() {
        DeviceItem instance = WAApplication.instance.currentDevice;
        if (instance != null) {
            instance.playerStatus.playModeTimer.restart();
            PlayerStatus status = instance.playerStatus;
            int playMode = status.getPlayMode();
            int newPlayMode = playMode;
            switch (playMode) {
                default:
                    break;
                case 3:
                    newPlayMode = 4;
                    setModeIconPlain(R.drawable.select_icon_playtrl_cvtloopsingle_x, 4);
                    break;
                case 0:
                    instance.playerStatus.getPlayMedium();
                    if (isSpecialMode()) {
                        newPlayMode = 2;
                        setModeIconPlain(R.drawable.select_icon_playtrl_cvtloopshufflelist, 2);
                    } else {
                        newPlayMode = 3;
                        setModeIconPlain(R.drawable.select_icon_playtrl_cvtshuffle, 3);
                    }
                    break;
                case 4:
                    newPlayMode = 0;
                    setModeIconPlain(R.drawable.select_icon_playtrl_cvtlooplist, 0);
                    break;
                case 2:
                    newPlayMode = 3;
                    setModeIconPlain(R.drawable.select_icon_playtrl_cvtshuffle, 3);
                    break;

            }

            AppLog.debug("PLAY_MODE", "playMode: " + newPlayMode);
            instance = WAApplication.instance.currentDevice;
            if (instance != null) {
                instance.playerStatus.playModeTimer.restart();
                WAApplication.instance.getPlayController().setPlayMode(newPlayMode);
                status.setPlayMode(newPlayMode);

            }

        }
    }

    /**
     * Sets the six controls from the play medium and, for network mediums, from the track source.
     * The time bar is enabled first; only the line-in, Bluetooth and optical inputs disable it and
     * reset it to 0. Returns early without a status or a source icon view.
     */
    private void updateButtonStates(PlayerStatus status) {
        if (status == null) {
            return;
        }
        if (this.sourceIcon == null) {
            return;
        }
        // The string tests below use contains and run in order, so a source string that contains
        // two names takes the first test that matches.
        String service = status.getPlayMedium();

        this.timeSeekBar.setEnabled(true);
        if (service.equals("AIRPLAY")) {
            this.modeButton.setEnabled(false);
            this.prevButton.setEnabled(true);
            this.nextButton.setEnabled(true);
            this.playButton.setEnabled(true);
            this.favoriteButton.setEnabled(false);
            this.songListButton.setEnabled(true);
        } else if (service.equals("SONGLIST-LOCAL")) {
            this.modeButton.setEnabled(true);
            this.prevButton.setEnabled(true);
            this.nextButton.setEnabled(true);
            this.playButton.setEnabled(true);
            this.songListButton.setEnabled(true);
            if (b_2.g(status.getTrackSource())) {
                this.favoriteButton.setEnabled(false);
            } else {
                this.favoriteButton.setEnabled(true);
            }

        } else {
            if (service.equals("SONGLIST-LOCAL_TF")) {
                this.modeButton.setEnabled(true);
                this.prevButton.setEnabled(true);
                this.nextButton.setEnabled(true);
                this.playButton.setEnabled(true);
                this.songListButton.setEnabled(true);
                if (b_2.g(status.getTrackSource())) {
                    this.favoriteButton.setEnabled(false);
                } else {
                    this.favoriteButton.setEnabled(true);
                }
            } else {
                // For network song lists each listed source sets all six controls, and an
                // unmatched source gets every control enabled.
                if (service.equals("SONGLIST-NETWORK")) {
                    String thirdType = status.getTrackSource();
                    if (b_2.c(thirdType)) {
                        this.modeButton.setEnabled(false);
                        this.prevButton.setEnabled(false);
                        this.nextButton.setEnabled(false);
                        this.playButton.setEnabled(true);
                        this.favoriteButton.setEnabled(true);
                        this.songListButton.setEnabled(true);
                    } else if (b_2.a(thirdType)) {
                        this.modeButton.setEnabled(true);
                        this.prevButton.setEnabled(true);
                        this.nextButton.setEnabled(true);
                        this.playButton.setEnabled(true);
                        this.favoriteButton.setEnabled(true);
                        this.songListButton.setEnabled(true);
                    } else if (b_2.e(thirdType)) {
                        this.modeButton.setEnabled(true);
                        this.prevButton.setEnabled(true);
                        this.nextButton.setEnabled(true);
                        this.playButton.setEnabled(true);
                        this.favoriteButton.setEnabled(true);
                        this.songListButton.setEnabled(true);
                    } else if (thirdType.contains("Ximalaya")) {
                        this.modeButton.setEnabled(true);
                        this.prevButton.setEnabled(true);
                        this.nextButton.setEnabled(true);
                        this.playButton.setEnabled(true);
                        this.favoriteButton.setEnabled(true);
                        this.songListButton.setEnabled(true);
                    } else if (thirdType.contains("Qingtingfm")) {
                        this.prevButton.setEnabled(true);
                        this.nextButton.setEnabled(true);
                        this.playButton.setEnabled(true);
                        this.modeButton.setEnabled(true);
                        this.favoriteButton.setEnabled(false);
                        this.songListButton.setEnabled(true);
                    } else if (thirdType.contains("Tidal")) {
                        this.modeButton.setEnabled(true);
                        this.prevButton.setEnabled(true);
                        this.nextButton.setEnabled(true);
                        this.playButton.setEnabled(true);
                        this.favoriteButton.setEnabled(false);
                        this.songListButton.setEnabled(true);
                    } else if (thirdType.contains("_RemoteLocal")) {
                        this.modeButton.setEnabled(true);
                        this.prevButton.setEnabled(true);
                        this.nextButton.setEnabled(true);
                        this.playButton.setEnabled(true);
                        this.favoriteButton.setEnabled(true);
                        this.songListButton.setEnabled(true);
                    } else if ((thirdType.contains("Rhapsody")) || (thirdType.contains("AldiLife"))) {
                        this.modeButton.setEnabled(true);
                        this.prevButton.setEnabled(true);
                        this.playButton.setEnabled(true);
                        this.nextButton.setEnabled(true);
                        this.favoriteButton.setEnabled(false);
                        this.songListButton.setEnabled(true);
                    } else if (thirdType.contains("Qobuz")) {
                        this.modeButton.setEnabled(true);
                        this.prevButton.setEnabled(true);
                        this.playButton.setEnabled(true);
                        this.nextButton.setEnabled(true);
                        this.favoriteButton.setEnabled(false);
                        this.songListButton.setEnabled(true);
                    } else if (thirdType.contains("Deezer")) {
                        this.modeButton.setEnabled(true);
                        this.prevButton.setEnabled(true);
                        this.playButton.setEnabled(true);
                        this.nextButton.setEnabled(true);
                        this.songListButton.setEnabled(true);
                        this.favoriteButton.setEnabled(false);
                    } else {
                        this.modeButton.setEnabled(true);
                        this.prevButton.setEnabled(true);
                        this.nextButton.setEnabled(true);
                        this.playButton.setEnabled(true);
                        this.favoriteButton.setEnabled(true);
                        this.songListButton.setEnabled(true);
                    }
                } else if (service.equals("THIRD-DLNA")) {
                    this.modeButton.setEnabled(false);
                    this.prevButton.setEnabled(false);
                    this.nextButton.setEnabled(false);
                    this.playButton.setEnabled(true);
                    this.favoriteButton.setEnabled(false);
                    this.songListButton.setEnabled(true);
                } else {
                    // Any medium other than the three physical inputs: first the named mediums,
                    // then the radio and station mediums by source, and every control disabled for
                    // the rest.
                    if ((!service.equals("LINE-IN")) && (!service.equals("BLUETOOTH")) && (!service.equals("OPTICAL"))) {
                        // Compared after trim and upper-casing, so " spotify" also matches; the
                        // mode button is enabled again in special mode.
                        if (service.trim().toUpperCase().equals("SPOTIFY")) {
                            this.modeButton.setEnabled(false);
                            this.favoriteButton.setEnabled(false);
                            this.prevButton.setEnabled(true);
                            this.nextButton.setEnabled(true);
                            this.playButton.setEnabled(true);
                            this.songListButton.setEnabled(true);

                            if (isSpecialMode()) {
                                this.modeButton.setEnabled(true);
                            }
                        } else if (b_2.k(service)) {
                            this.modeButton.setEnabled(false);
                            this.prevButton.setEnabled(true);
                            this.nextButton.setEnabled(true);
                            this.playButton.setEnabled(true);
                            this.favoriteButton.setEnabled(false);
                            this.songListButton.setEnabled(true);
                        } else if (b_2.l(service)) {
                            this.modeButton.setEnabled(false);
                            this.prevButton.setEnabled(true);
                            this.nextButton.setEnabled(true);
                            this.playButton.setEnabled(true);
                            this.favoriteButton.setEnabled(false);
                            this.songListButton.setEnabled(true);
                        } else if (service.equals("ALEXA")) {
                            this.modeButton.setEnabled(false);
                            this.prevButton.setEnabled(false);
                            this.nextButton.setEnabled(true);
                            this.playButton.setEnabled(true);
                            this.favoriteButton.setEnabled(false);
                            this.songListButton.setEnabled(false);
                        } else if (service.equals("ALEXA_PANDORA")) {
                            this.modeButton.setEnabled(false);
                            this.prevButton.setEnabled(false);
                            this.nextButton.setEnabled(true);
                            this.playButton.setEnabled(true);
                            this.favoriteButton.setEnabled(false);
                            this.songListButton.setEnabled(false);
                        } else if (service.equals("RADIO-NETWORK")) {
                            String thirdType = status.getTrackSource();
                            // A null source, or one matching no case, leaves the controls as the
                            // previous refresh set them.
                            if (thirdType != null) {
                                if (thirdType.contains("Douban")) {
                                    this.prevButton.setEnabled(false);
                                    this.modeButton.setEnabled(false);
                                    this.nextButton.setEnabled(true);
                                    this.playButton.setEnabled(true);
                                    this.favoriteButton.setEnabled(true);
                                    this.songListButton.setEnabled(true);
                                } else if (thirdType.contains("Pandora")) {
                                    this.prevButton.setEnabled(false);
                                    this.nextButton.setEnabled(true);
                                    this.modeButton.setEnabled(false);
                                    this.playButton.setEnabled(true);
                                    this.favoriteButton.setEnabled(false);
                                    this.songListButton.setEnabled(true);
                                } else if (thirdType.contains("TuneIn")) {
                                    this.modeButton.setEnabled(false);
                                    this.prevButton.setEnabled(false);
                                    this.nextButton.setEnabled(false);
                                    this.playButton.setEnabled(true);
                                    this.favoriteButton.setEnabled(true);
                                    this.songListButton.setEnabled(true);
                                } else if (thirdType.contains("vTuner")) {
                                    this.modeButton.setEnabled(false);
                                    this.prevButton.setEnabled(false);
                                    this.nextButton.setEnabled(false);
                                    this.playButton.setEnabled(true);
                                    this.favoriteButton.setEnabled(true);
                                    this.songListButton.setEnabled(true);
                                } else if (thirdType.equalsIgnoreCase("RadioNet")) {
                                    this.modeButton.setEnabled(false);
                                    this.prevButton.setEnabled(false);
                                    this.playButton.setEnabled(true);
                                    this.favoriteButton.setEnabled(false);
                                    this.nextButton.setEnabled(false);
                                    this.songListButton.setEnabled(true);
                                    this.favoriteButton.setEnabled(false);
                                } else if (thirdType.contains("Qingtingfm")) {
                                    this.modeButton.setEnabled(false);
                                    this.playButton.setEnabled(true);
                                    this.favoriteButton.setEnabled(false);
                                    this.prevButton.setEnabled(false);
                                    this.nextButton.setEnabled(false);
                                    this.songListButton.setEnabled(true);
                                } else if (b_2.m(thirdType)) {
                                    this.modeButton.setEnabled(true);
                                    this.prevButton.setEnabled(true);
                                    this.nextButton.setEnabled(true);
                                    this.playButton.setEnabled(true);
                                    this.favoriteButton.setEnabled(false);
                                    this.songListButton.setEnabled(true);
                                }
                            }
                        } else if (service.equals("STATION-NETWORK")) {
                            String thirdType = status.getTrackSource();
                            // Same rule for station mediums: a null or unmatched source leaves the
                            // controls unchanged.
                            if (thirdType != null) {
                                if (thirdType.contains("Douban")) {
                                    this.prevButton.setEnabled(false);
                                    this.playButton.setEnabled(true);
                                    this.modeButton.setEnabled(false);
                                    this.nextButton.setEnabled(true);
                                    this.favoriteButton.setEnabled(true);
                                    this.songListButton.setEnabled(true);
                                } else if (thirdType.contains("Pandora")) {
                                    this.prevButton.setEnabled(false);
                                    this.playButton.setEnabled(true);
                                    this.nextButton.setEnabled(true);
                                    this.modeButton.setEnabled(false);
                                    this.favoriteButton.setEnabled(false);
                                    this.songListButton.setEnabled(true);
                                } else if (thirdType.contains("TuneIn")) {
                                    this.modeButton.setEnabled(false);
                                    this.prevButton.setEnabled(false);
                                    this.nextButton.setEnabled(false);
                                    this.playButton.setEnabled(true);
                                    this.favoriteButton.setEnabled(true);
                                    this.songListButton.setEnabled(true);
                                } else if (thirdType.contains("Qingtingfm")) {
                                    this.modeButton.setEnabled(false);
                                    this.playButton.setEnabled(true);
                                    this.favoriteButton.setEnabled(false);
                                    this.prevButton.setEnabled(false);
                                    this.nextButton.setEnabled(false);
                                    this.songListButton.setEnabled(true);
                                } else if ((thirdType.contains("Rhapsody")) || (thirdType.contains("AldiLife"))) {
                                    this.modeButton.setEnabled(false);
                                    this.prevButton.setEnabled(false);
                                    this.playButton.setEnabled(true);
                                    this.nextButton.setEnabled(true);
                                    this.songListButton.setEnabled(true);
                                    this.favoriteButton.setEnabled(false);
                                } else if (thirdType.contains("Qobuz")) {
                                    this.modeButton.setEnabled(true);
                                    this.prevButton.setEnabled(true);
                                    this.playButton.setEnabled(true);
                                    this.nextButton.setEnabled(true);
                                    this.favoriteButton.setEnabled(false);
                                    this.songListButton.setEnabled(true);
                                } else if (thirdType.contains("Deezer")) {
                                    this.modeButton.setEnabled(false);
                                    this.prevButton.setEnabled(false);
                                    this.playButton.setEnabled(true);
                                    this.nextButton.setEnabled(true);
                                    this.songListButton.setEnabled(true);
                                    this.favoriteButton.setEnabled(false);
                                }
                            }
                        } else {
                            this.modeButton.setEnabled(false);
                            this.prevButton.setEnabled(false);
                            this.nextButton.setEnabled(false);
                            this.playButton.setEnabled(false);
                            this.favoriteButton.setEnabled(false);
                            this.songListButton.setEnabled(false);
                        }
                    } else {
                        this.songListButton.setEnabled(false);
                        this.modeButton.setEnabled(false);
                        this.prevButton.setEnabled(false);
                        this.nextButton.setEnabled(false);
                        this.playButton.setEnabled(false);
                        this.favoriteButton.setEnabled(false);
                        this.timeSeekBar.setEnabled(false);
                        this.timeSeekBar.setProgress(0);
                    }
                }
            }
        }
    }

    /**
     * Derives the displayed position and max from the status tick and total times; returns at once
     * if a time view is missing.
     */
    private void updateProgress(PlayerStatus status) {
        long maxTime = 0L;
        if ((timeTotalView == null) || (timeTickView == null) || (timeSeekBar == null)) {
            return;
        }
        long position = status.getTickTime();
        long duration = status.getTotalTime();
        String currentTime = this.timeTickView.getText().toString();
        String totalTime = this.timeTotalView.getText().toString();
        // Tick equal to total: fall back to the tick time currently shown
        if (position == duration) {
            if (currentTime.trim().equals(totalTime.trim())) {
                duration = 0L;
                position = 0L;
            } else {
                // The shown tick label is parsed and kept only if it plus 1 is still below the
                // total, and it is then written back as the status tick; otherwise position and
                // total are both zeroed.
                position = TimeFormatter.parseTime(currentTime);
                if (1L + position < duration) {
                    status.setTickTime(position);
                } else {
                    duration = 0L;
                    position = 0L;
                }
            }
        }

        // A position past the total is reset to 0 and the max stays 0; for example tick 300 with
        // total 200 shows 0 of 0. Otherwise the max is the total.
        if (position > duration) {
            position = 0L;
        } else {
            maxTime = duration;
        }

        // A disabled bar blanks both labels, except for Alexa or Pandora, where the bar is
        // disabled but the times still show.
        if (!this.timeSeekBar.isEnabled()) {
            if (!status.isAlexaOrPandora()) {
                this.timeTotalView.setText("");
                this.timeTickView.setText("");
                return;
            }
            TimeFormatter.parseTime(currentTime);
            TimeFormatter.parseTime(totalTime);

        }
        this.timeTotalView.setText(TimeFormatter.formatTotalTime(maxTime));
        // The bar's max is the total time, so thumb progress and seekTo share that unit.
        this.timeSeekBar.setMax((int) maxTime);
        if (timeProgress != null) {
            timeProgress.setMax((int) maxTime);
        }
        this.timeTickView.setText(TimeFormatter.formatTime(position));
        // The thumb moves only if it is not ahead of the position, or more than 2 ahead. Example:
        // thumb 102 and position 100 give diff 2, so it stays; thumb 103 is set back to 100, and
        // thumb 99 moves to 100.
        if (followProgress) {
            int diff = (int) (this.timeSeekBar.getProgress() - position);
            if ((diff <= 0) || (diff > 2)) {
                this.timeSeekBar.setProgress((int) position);
                if (timeProgress != null) {
                    timeProgress.setProgress((int) position);
                }
            }
        }
    }

    /**
     * A null or empty state, a missing status or an unknown state shows the paused icon. Covers
     * turn while playing and are paused in the other known states.
     */
    private void updatePlayButton(String status) {
        if (this.playButton == null) {
            return;
        }
        if (status == null || status.length() <= 0) {
            playButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
            return;
        }

        PlayerStatus playerStatus = getPlayerStatus();
        if (playerStatus == null) {
            playButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
            return;
        }

        if (status.equals("STOPPED")) {
            this.playButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
            if (this.rotateCover != null) {
                this.rotateCover.roatatePause();
            }
            if (this.circleCover != null) {
                this.circleCover.roatatePause();
            }
        } else if (status.equals("PLAYING")) {
            playButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtplay);

            if (this.rotateCover != null) {
                this.rotateCover.roatateStart();
            }
            if (this.circleCover != null) {
                this.circleCover.roatateStart();
            }

        } else if (status.equals("PAUSED_PLAYBACK")) {
            this.playButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
            if (this.rotateCover != null) {
                this.rotateCover.roatatePause();
            }
            if (this.circleCover != null) {
                this.circleCover.roatatePause();
            }
        } else {
            playButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
        }

    }

    /**
     * The track source decides first, and the first matching test wins. Any non-blank source with
     * no match gets the generic icon, so the play medium decides only when the source is blank;
     * for example a blank source with medium AIRPLAY gives the AirPlay icon. No icon view or a
     * null source also gives the generic icon.
     */
    private int sourceIconRes(PlayerStatus status) {
        int resid = R.drawable.icon_source_type_dlna;
        String thirdType = status.getTrackSource();
        String service = status.getPlayMedium();
        if ((sourceIcon == null) || (thirdType == null)) {
            return resid;
        }

        if (thirdType.contains("_RemoteLocal")) {
            resid = R.drawable.icon_source_type_phone;
        } else {
            if (thirdType.contains("USBDiskQueue")) {
                resid = R.drawable.icon_source_type_usb;
            } else {
                if (thirdType.contains("MyFavouriteQueue")) {
                    resid = R.drawable.icon_source_type_dlna;
                } else if (thirdType.equalsIgnoreCase("RadioNet")) {
                    resid = R.drawable.sourcemanage_sourcehome_025_selected;
                } else if (thirdType.contains(a_2.c)) {
                    resid = R.drawable.sourcemanage_sourcehome_004_selected;
                } else if (thirdType.contains(a_2.d)) {
                    resid = R.drawable.sourcemanage_sourcehome_004_selected;
                } else if (thirdType.contains("TuneIn")) {
                    resid = R.drawable.sourcemanage_sourcehome_006_selected;
                } else if (thirdType.contains("vTuner")) {
                    resid = R.drawable.sourcemanage_sourcehome_018_selected;
                } else if (thirdType.contains("Douban")) {
                    resid = R.drawable.sourcemanage_sourcehome_007_selected;
                } else if (thirdType.contains("Pandora")) {
                    resid = R.drawable.sourcemanage_sourcehome_005_selected;
                    // Under the ALEXA_PANDORA medium this source gets its own separate icon.
                    if (service != null && service.toUpperCase().equals("ALEXA_PANDORA")) {
                        resid = R.drawable.sourcemanage_sourcehome_pandora_026;
                    }
                } else if (thirdType.contains("Ximalaya")) {
                    resid = R.drawable.sourcemanage_sourcehome_009_selected;
                } else if (thirdType.toUpperCase().contains("SPOTIFY")) {
                    resid = R.drawable.spotify_logo;
                } else if (b_2.k(thirdType)) {
                    resid = R.drawable.sourcemanage_sourcehome_012_selected;
                } else if (thirdType.contains("Qingtingfm")) {
                    resid = R.drawable.sourcemanage_sourcehome_011_selected;
                } else if (thirdType.contains("QPLAY")) {
                    resid = R.drawable.sourcemanage_sourcehome_012_selected;
                } else if (thirdType.contains("Tidal")) {
                    resid = R.drawable.sourcemanage_sourcehome_013_selected;
                } else if (thirdType.contains("Rhapsody")) {
                    resid = R.drawable.sourcemanage_sourcehome_016_selected;
                } else if (thirdType.contains("AldiLife")) {
                    resid = R.drawable.sourcemanage_sourcehome_aldi_selected;
                } else if (thirdType.contains("Qobuz")) {
                    resid = R.drawable.sourcemanage_sourcehome_022_selected;
                } else if (thirdType.contains("Deezer")) {
                    resid = R.drawable.deezer_logo;
                } else if (thirdType.trim().length() != 0) {
                    resid = R.drawable.icon_source_type_dlna;
                } else if (service.equals("AIRPLAY")) {
                    resid = R.drawable.icon_source_type_airplay;
                } else if (service.equals("BLUETOOTH")) {
                    resid = R.drawable.icon_source_type_bt;
                } else if (service.equals("LINE-IN")) {
                    resid = R.drawable.icon_source_type_line_in;
                } else if (service.equals("SECORD_LINEIN")) {
                    resid = R.drawable.sourcemanage_sourcehome_linein2_selected;
                } else if (service.toUpperCase().equals("FM")) {
                    resid = R.drawable.sourcemanage_sourcehome_radio_selected;
                } else if (service.equals("SONGLIST-LOCAL_TF")) {
                    resid = R.drawable.icon_source_type_usb;
                } else if (service.equals("OPTICAL")) {
                    resid = R.drawable.icon_source_type_optical;
                } else if (service.toUpperCase().equals("UDISK")) {
                    resid = R.drawable.icon_source_type_usb;
                } else if (service.toUpperCase().equals("SPOTIFY")) {
                    resid = R.drawable.spotify_logo;
                } else if (b_2.l(service)) {
                    resid = R.drawable.icon_source_type_alirpc;
                } else if (service.toUpperCase().equals("ALEXA_PANDORA")) {
                    resid = R.drawable.sourcemanage_sourcehome_pandora_026;
                } else {
                    resid = R.drawable.icon_source_type_dlna;
                }
            }
        }
        return resid;
    }

    /**
     * Alexa and Pandora always call loadCover, which itself skips an unchanged URL. A song with no
     * title, artist or album clears the cache and shows the default cover; otherwise the cover
     * reloads only when isSameSong reports a change.
     */
    private void updateAlbumArt(PlayerStatus status) {
        if (status.isAlexaOrPandora()) {
            loadCover(status.songInfo.albumArtUri);
        } else if ((TextUtils.isEmpty(status.songInfo.title)) && (TextUtils.isEmpty(status.songInfo.artist)) && (TextUtils.isEmpty(status.songInfo.album))) {
            if (this.cachedSong != null) {
                this.cachedSong = null;
            }
            showDefaultCover();
        } else {
            if (!isSameSong(status.songInfo)) {
                loadCover(status.songInfo.albumArtUri);
            }
        }
    }


    /**
     * Compares title, album and artist with the cached copy and copies the new values when they
     * differ, so a second call with the same song returns true. A null song returns true, and an
     * empty cache is filled and reported as a change.
     */
    private boolean isSameSong(SongInfo song) {
        if (song != null) {
            if (this.cachedSong == null) {
                this.cachedSong = new SongInfo();
                this.cachedSong.copyFrom(song);
                return false;
            }
            if ((!this.cachedSong.title.equals(song.title)) || (!this.cachedSong.album.equals(song.album)) || (!this.cachedSong.artist.equals(song.artist))) {
                this.cachedSong.copyFrom(song);
                return false;
            }

        }
        return true;
    }

    /**
     * A null URL never counts as a repeat and is still passed to the loader. The target view is
     * chosen now, so a mode change during loading still writes into the view chosen at request
     * time.
     */
    private void loadCover(final String coverUrl) {
        if ((coverUrl != null) && (coverUrl.equals(this.currentArtUrl))) {
            return;
        }
        this.currentArtUrl = coverUrl;
        ImageLoadConfig coverConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.audioplay_playhome_001).setErrorResId(R.drawable.audioplay_playhome_001)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
        final ImageView target = isSpecialMode() ? this.middleImage : this.circleCover;
        if (getActivity() != null) {
            Context appContext = getActivity().getApplicationContext();
            if (appContext != null)
                GlideMgtUtil.loadBitmap(appContext, coverUrl, coverConfig, new BitmapLoadingListener() {
                    public void onError() {
                        // Callbacks act only if their URL is still the latest request. An error
                        // shows the default cover and the default shadow.
                        if (TextUtils.equals(coverUrl, currentArtUrl)) {
                            setCoverBitmap(null, target);
                            onBlurred(null);
                        }
                    }

                    public void onSuccess(final Bitmap bitmap) {
                        if (coverUrl.equals(currentArtUrl)) {
                            setCoverBitmap(bitmap, target);
                            new BlurThread(bitmap).start();
                        }
                    }
                });
        }
    }

    /**
     * updateCover, from the base view, runs on the caller's thread, while the image itself is set
     * on handler. A null bitmap shows the placeholder through CoverPlaceholder.
     */
    private void setCoverBitmap(final Bitmap cover, final ImageView target) {
        if (target == null)
            return;
        if (getActivity() == null) {
            return;
        }
        updateCover(cover);
        handler.post(new Runnable() {
            @Override
            public void run() {
                final int defaultRes = getPlaceholderRes();
                if (cover == null) {

                    CoverPlaceholder.showDefault(target, getActivity(), defaultRes);
                } else {
                    target.setImageBitmap(cover);
                }
            }
        });
    }

    /**
     * Resets both covers to placeholders on handler; the shadow and the blur background are reset
     * only when a status exists.
     */
    private void showDefaultCover() {
        this.handler.post(new Runnable() {
            public void run() {

                AppLog.debug("RADIODE load", "2");
                circleCover.setImageResource(R.drawable.audioplay_playhome_001);

                iheartImage.setImageResource(getPlaceholderRes());

                final int defaultRes = getDefaultCoverRes();
                if (getPlayerStatus() != null) {

                    if (shadowView != null) {

                        CoverPlaceholder.showDefault(shadowView, getActivity(), defaultRes);
                    }
                    updateBlurBackground(null);
                }
            }
        });
    }

    /**
     * A blank title shows empty text. The source icon, favorite and song list buttons are hidden
     * when there is no track source and the medium is empty, UNKNOWN or NONE, and shown otherwise.
     */
    private void updateSongText(PlayerStatus status, String reason) {
        if (songNameView != null) {
            String songName = status.songInfo.title;
            if (TextUtils.isEmpty(songName)) {
                songName = "";
            }
            this.songNameView.setText(songName);
            if ((StringUtils.isEmpty(status.getTrackSource())) && ((StringUtils.isEmpty(status.getPlayMedium())) || (status.getPlayMedium().equals("UNKNOWN")) || (status.getPlayMedium().equals("NONE")))) {
                this.sourceIcon.setVisibility(View.INVISIBLE);
                this.favoriteButton.setVisibility(View.INVISIBLE);
                this.songListButton.setVisibility(View.INVISIBLE);
            } else {
                this.sourceIcon.setVisibility(View.VISIBLE);
                this.favoriteButton.setVisibility(View.VISIBLE);
                this.songListButton.setVisibility(View.VISIBLE);
            }
        }

        // For b_2.c sources in a localized region the artist line shows a localized service label
        // instead of the artist.
        String service = status.getTrackSource();
        String artistName = status.songInfo.artist;
        if ((b_2.c(service)) && (RegionUtils.isLocalizedRegion())) {
            artistName = LocalizedStrings.getString("playview_tunein");
        }
        if (this.artistNameView != null) {
            this.artistNameView.setText(artistName);
        }

        if (this.albumView != null) {
            this.albumView.setText(status.songInfo.album);
        }
    }

    /**
     * Normalizes the status as it draws: mode 3 is stored as 2 and drawn as shuffle, and any value
     * outside 0 to 3 is stored as 0. Example: mode 4 becomes 0 with the list loop icon.
     */
    private void updateModeIcon(PlayerStatus status) {
        if (this.modeButton != null) {
            switch (status.getPlayMode()) {
                case 2:
                    setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle, 2);
                    break;
                case 0:
                    setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist, 0);
                    break;
                case 1:
                    setModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle, 1);
                    break;
                case 3:
                    status.setPlayMode(2);
                    setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle, 3);
                    break;
                default:
                    status.setPlayMode(0);
                    setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist, 0);
                    break;
            }
        }
    }

    /**
     * Special-mode counterpart: 0, 2, 3 and 4 draw as they are, and any other value, including 1,
     * is stored as 0.
     */
    private void updateModeIconSpecial(PlayerStatus status) {
        if (this.modeButton != null) {
            switch (status.getPlayMode()) {
                case 2:
                    setModeIconPlain(R.drawable.select_icon_playtrl_cvtloopshufflelist, 2);
                    break;
                case 3:
                    setModeIconPlain(R.drawable.select_icon_playtrl_cvtshuffle, 3);
                    break;
                case 4:
                    setModeIconPlain(R.drawable.select_icon_playtrl_cvtloopsingle_x, 4);
                    break;
                case 0:
                    setModeIconPlain(R.drawable.select_icon_playtrl_cvtlooplist, 0);
                    break;
                default:
                    status.setPlayMode(0);
                    setModeIconPlain(R.drawable.select_icon_playtrl_cvtlooplist, 0);
                    break;

            }
        }
    }

    private void updateVolumeSeek(PlayerStatus status) {
        if (this.volumeSeekBar != null) {
            this.volumeSeekBar.setProgress(status.getVolume());
        }
    }

    /**
     * Tints with the highlight color when tintIcons is set, whichever icon was chosen; otherwise
     * the resource is set as is.
     */
    private void updateSourceIcon(PlayerStatus status) {
        if (this.sourceIcon != null) {
            int resId = sourceIconRes(status);
            if (resId != R.drawable.icon_source_type_dlna) {
                if (ThemeFlags.tintIcons) {
                    Drawable drawable = WAApplication.instance.getResources().getDrawable(resId);
                    drawable = LocalizedStrings.wrap(drawable);
                    drawable = LocalizedStrings.tintDrawable(WAApplication.instance, drawable, ThemeColors.highlightColor);
                    this.sourceIcon.setImageDrawable(drawable);
                } else {
                    this.sourceIcon.setImageResource(resId);
                }
            } else {
                if (ThemeFlags.tintIcons) {
                    Drawable drawable = WAApplication.instance.getResources().getDrawable(resId);
                    drawable = LocalizedStrings.wrap(drawable);
                    drawable = LocalizedStrings.tintDrawable(WAApplication.instance, drawable, ThemeColors.highlightColor);
                    this.sourceIcon.setImageDrawable(drawable);
                } else {
                    this.sourceIcon.setImageResource(resId);
                }
            }
        }
    }

    /**
     * The like-based source reads the song's flag: a disabled button shows the none icon, and a
     * flag other than "1" or "0" leaves the icon. The online station source is checked
     * asynchronously. All other sources write the play URI into the song info and query station or
     * song favorites.
     */
    private void updateFavoriteState(PlayerStatus status) {
        String service = status.getTrackSource();
        if (b_2.h(service)) {
            if ((status.songInfo instanceof LikeableSongInfo)) {
                LikeableSongInfo song = (LikeableSongInfo) status.songInfo;
                if (!this.favoriteButton.isEnabled()) {
                    setFavoriteState(-1);
                } else {
                    String flag = song.favoriteFlag;
                    if (flag.trim().equals("1")) {
                        setFavoriteState(1);
                    } else if (flag.trim().equals("0")) {
                        setFavoriteState(0);
                    }
                }
            }
        } else if (b_2.d(service)) {
            checkVtunerFavorite(service, status.songInfo.stationId);
        } else {
            String likeKey = status.getPlayUri();
            SongInfo info = status.songInfo;
            info.playUri = likeKey;
            boolean flag = false;
            if (b_2.c(service)) {
                flag = this.favoriteManager.isStationFavorite(info);
            } else {
                flag = this.favoriteManager.isFavorite(info);
            }
            if (!this.favoriteButton.isEnabled()) {
                setFavoriteState(-1);
            } else {
                if (flag == true) {
                    setFavoriteState(1);
                } else {
                    setFavoriteState(0);
                }
            }
        }
    }

    /**
     * With the custom play home, the title gives way to the quality button when the key has flag 1
     * or 2 or stream info is present. A null status leaves both views as they are.
     */
    private void updateTitleBar() {
        if (this.titleView == null) {
            return;
        }
        if (AppConfig.globalPageEnabled) {
            if (this.playModeButton == null) {
                return;
            }

            DeviceItem instance = WAApplication.instance.currentDevice;
            if (instance == null) {
                this.titleView.setText("");
                this.titleView.setVisibility(View.VISIBLE);
                this.playModeButton.setVisibility(View.GONE);
                return;
            }
            if (instance.status == null) {
                return;
            }
            // Builds a QualityKey from the device's quality, bit depth and sampling rate; KeyUtils
            // decides whether flag 1 or 2 is set.
            int samplingRate = instance.status.samplingRate;
            int bitDepth = instance.status.bitDepth;
            int audioQuality = instance.status.audioQuality;
            QualityKey key = new QualityKey(audioQuality, bitDepth, samplingRate);
            if ((KeyUtils.hasFlag(key, 1)) || (KeyUtils.hasFlag(key, 2))
                    || (!TextUtils.isEmpty(instance.status.streamInfo))) {
                this.titleView.setVisibility(View.GONE);
                this.playModeButton.setVisibility(View.VISIBLE);
            } else {
                this.titleView.setVisibility(View.VISIBLE);
                this.playModeButton.setVisibility(View.GONE);
                updateHeaderTitle();
            }

        } else {
            updateHeaderTitle();
            updateQualityLabel();
        }
    }

    /**
     * Shown only for Qobuz track sources. Quality 1 to 4 picks the label, and any other value
     * leaves the previous text visible. Its callers reach it only after a non-null status check.
     */
    private void updateQualityLabel() {
        if (this.qualityView == null) {
            return;
        }
        PlayerStatus status = getPlayerStatus();
        if (!status.getTrackSource().contains("Qobuz")) {
            this.qualityView.setVisibility(View.GONE);
        } else {
            this.qualityView.setVisibility(View.VISIBLE);

            int quality = status.songInfo.quality;
            switch (quality) {
                case 1:
                    this.qualityView.setText(LocalizedStrings.getString("MP3 - 320kbps"));
                    break;
                case 2:
                    this.qualityView.setText(LocalizedStrings.getString("CD - 16 bits / 44,1 kHz"));
                    break;
                case 3:
                    this.qualityView.setText(LocalizedStrings.getString("HiRes - 24 bits / up to 96 kHz"));
                    break;
                case 4:
                    this.qualityView.setText(LocalizedStrings.getString("HiRes - 24 bits / up to 192 kHz"));
                    break;
            }

        }
    }

    /**
     * Falls back from the alias to the device name, and to empty text when both are blank or no
     * device is selected.
     */
    private void updateHeaderTitle() {
        if (this.titleView == null) {
            return;
        }

        if (WAApplication.instance.currentDevice != null) {
            String deviceName = WAApplication.instance.currentDevice.alias;

            if (deviceName.trim().length() == 0) {
                deviceName = WAApplication.instance.currentDevice.name;
                if (deviceName.trim().length() == 0) {
                    this.titleView.setText("");
                } else {
                    this.titleView.setText(deviceName);
                }
            } else {
                this.titleView.setText(deviceName);
            }
        } else {
            this.titleView.setText("");
        }
    }

    /**
     * May be called on whatever thread the notifier uses, so each view change is posted to
     * handler. The status is read once here and captured by the posted runnables. Both cover event
     * types are ignored, alias events update the title and notify the header and bottom bar, and
     * every other update type triggers a full refresh.
     */
    public void update(Observable observable, final Object data) {
        if (this.handler == null)
            return;
        final PlayerStatus status = getPlayerStatus();
        if (status == null) {
            AppLog.error("vfrag", "deviceInfoExt==>null ");
            return;
        }
        if ((data instanceof UpdateEvent)) {
            UpdateType type = ((UpdateEvent) data).getType();
            if (type.equals(UpdateType.TYPE_UPDATE_ALBUMINFO)) {
                this.handler.post(new Runnable() {
                    public void run() {
                        updateSongText(status, "from onUpdate");
                    }
                });
            } else {
                if (type.equals(UpdateType.TYPE_UPDATE_SEEKTIME)) {
                    this.handler.post(new Runnable() {
                        public void run() {
                            updateProgress(status);
                        }
                    });
                } else {
                    if (type.equals(UpdateType.TYPE_UPDATE_PLAYSTATUS)) {
                        this.handler.post(new Runnable() {
                            public void run() {
                                updatePlayButton(status.getPlayStatus());
                            }
                        });
                    } else {
                        if (type.equals(UpdateType.TYPE_UPDATE_VOLUME)) {
                            this.handler.post(new Runnable() {
                                public void run() {
                                    updateVolumeSeek(status);
                                }
                            });
                        } else {
                            if (!type.equals(UpdateType.TYPE_UPDATE_COVER_COMMON_BLURBG)) {
                                if (!type.equals(UpdateType.TYPE_UPDATE_COVER)) {
                                    if (type.equals(UpdateType.TYPE_UPDATE_ALIAS)) {
                                        this.handler.post(new Runnable() {
                                            public void run() {
                                                updateTitleBar();
                                                if (PlayControlFragment.this.getActivity() != null) {
                                                    PlayControlFragment.this.getActivity().sendBroadcast(new Intent("ct header alias"));
                                                    PlayControlFragment.this.getActivity().sendBroadcast(new Intent("bottom alias"));
                                                }
                                            }
                                        });
                                    } else {
                                        this.handler.post(new Runnable() {
                                            public void run() {
                                                refreshUi();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // A PlayEvent goes to onPlayEvent, which has an empty body here; other data types are
            // ignored.
            if ((data instanceof PlayEvent)) {
                onPlayEvent();
            }
        }
    }

    public void onPlayEvent() {
    }

    /**
     * The shadow view change is posted to handler, while updateBlurBackground receives the bitmap
     * on the caller's thread. A null bitmap shows the default shadow. Nothing happens when there
     * is no handler.
     */
    private void onBlurred(final Bitmap bitmap) {
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                public void run() {
                    final int defaultRes = getDefaultCoverRes();
                    if (shadowView != null) {
                        if (bitmap == null) {

                            CoverPlaceholder.showDefault(shadowView, getActivity(), defaultRes);
                        } else {

                            shadowView.setImageBitmap(bitmap);
                        }
                    }
                }
            });
            updateBlurBackground(bitmap);
        }
    }


    private void addVtunerFavorite(final String service, final long stationId) {
        // Logs in, fetches the favorites list for the account's MAC address, and toggles. A listed
        // station goes to the confirm dialog with a null song, and an unlisted one is added.
        // Failures close the progress dialog, reset the icon and show the error toast.
        VTunerApi.login(
                new VTunerCallback() {
                    public void onSuccess() {
                        VTunerApi.requestItems("http://favorites.example/setupapp/partner/asp/browsexml/FavXML.asp?empty=&mac="
                                + VTunerAccount.getInstance().getMacAddress(), new VTunerItemsCallback() {
                            private boolean isFavoriteStationId(List<VTunerItem> stationList, long stationId) {
                                int i = 0;
                                // Linear scan that considers only items whose type is "Station"
                                // and compares their id; an empty list returns false.
                                for (int j = stationList.size(); ; ) {
                                    if (i < j) {
                                        VTunerItem item = stationList.get(i);
                                        if ((item.type.equals("Station")) && (((VTunerStation) item).id == stationId)) {
                                            return true;
                                        }
                                    } else {
                                        return false;
                                    }
                                    i += 1;
                                }
                            }

                            public void onSuccess(List<VTunerItem> items) {
                                if (isFavoriteStationId(items, stationId)) {
                                    confirmRemove(service, null, stationId);
                                } else {
                                    addTrackFavorite(stationId);
                                }
                            }

                            public void onFailure(Throwable throwable) {
                                WAApplication.instance.showProgress(getActivity(), false, null);
                                updateFavoriteIcon(false);
                                WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
                            }
                        });
                    }

                    public void onFailure(Throwable throwable) {
                        WAApplication.instance.showProgress(getActivity(), false, null);
                        updateFavoriteIcon(false);
                        WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
                    }
                });
    }

    private void checkVtunerFavorite(final String service, final long stationId) {
        // Same lookup as addVtunerFavorite, but it only sets the icon from the result and closes
        // the progress dialog; any failure shows not favorite.
        VTunerApi.login(
                new VTunerCallback() {
                    public void onSuccess() {
                        VTunerApi.requestItems("http://favorites.example/setupapp/partner/asp/browsexml/FavXML.asp?empty=&mac="
                                + VTunerAccount.getInstance().getMacAddress(), new VTunerItemsCallback() {
                            private boolean isFavoriteStationId(List<VTunerItem> stationList, long stationId) {
                                int i = 0;
                                for (int j = stationList.size(); ; ) {
                                    if (i < j) {
                                        VTunerItem item = stationList.get(i);
                                        if ((item.type.equals("Station")) && (((VTunerStation) item).id == stationId)) {
                                            return true;
                                        }
                                    } else {
                                        return false;
                                    }
                                    i += 1;
                                }
                            }

                            public void onSuccess(List<VTunerItem> items) {
                                if (isFavoriteStationId(items, stationId)) {
                                    updateFavoriteIcon(true);
                                } else {
                                    updateFavoriteIcon(false);
                                }
                                WAApplication.instance.showProgress(getActivity(), false, null);
                            }

                            public void onFailure(Throwable throwable) {
                                WAApplication.instance.showProgress(getActivity(), false, null);
                                updateFavoriteIcon(false);
                            }
                        });
                    }

                    public void onFailure(Throwable throwable) {
                        WAApplication.instance.showProgress(getActivity(), false, null);
                        updateFavoriteIcon(false);
                    }
                });
    }

    /**
     * The dialog is shown first and its views are configured afterwards. Touching outside does not
     * close it. Confirm opens the fixed web address with a VIEW intent, and cancel only dismisses.
     */
    private void showSubscribeDialog() {
        if (getActivity() != null) {
            final ConfirmDialog dialog = new ConfirmDialog(getActivity(), R.style.CustomDialog);
            dialog.show();
            dialog.messageView.setSingleLine(false);
            dialog.setMessage(LocalizedStrings.getString("deezer_Subscribe_to_Premium__to_get_unlimited_skip"));
            dialog.setTitleText("");
            dialog.setCancelText(LocalizedStrings.getString("playview_Cancel"));
            dialog.setConfirmText(LocalizedStrings.getString("deezer_Subscribe"));
            dialog.setCancelVisible(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setListener(new ConfirmDialog.Listener() {
                public void onCancel() {
                    dialog.dismiss();

                }

                public void onConfirm() {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse("http://dzr.fm/airable"));
                    startActivity(intent);
                }
            });
        }
    }

}
