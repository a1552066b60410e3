/*
 * Drives a player-control screen for the current device: it shows the track, progress, volume,
 * cover art, source and favorite state, and sends play, next and previous presses to a speaker
 * reached through the Duer link SDK. State arrives by three paths. Broadcasts are registered in
 * onResume, ModelNotifier events come through update(), and controller observers record only the
 * playback token that sendButtonClicked must attach. Seek and volume changes go through the app's
 * PlaybackController instead, and UI refreshes pass through updateUIAll and its per-part update
 * methods, many of them posted onto the shared handler. Speaker linking runs in order: account
 * query, LAN discovery by client id, connect, then observer registration on the local connection.
 */
package com.galsaza.view.pagesmsccenter;

import config.AppConfig;
import config.ThemeColors;
import config.ThemeFlags;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkDiscoveryManager;
import com.baidu.duer.smartmate.duerlink.discovery.IDuerlinkLanDiscoveryListener;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.AudioplayerStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlaybackInfoPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.ButtonClicked;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayListMessage;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayerMessage;
import com.baidu.duer.smartmate.proxy.controller.ControllerManager;
import com.baidu.duer.smartmate.proxy.controller.DCSDataObserver;
import com.baidu.duer.smartmate.proxy.controller.DCSRenderPlayerObserver;
import com.skin.LocalizedStrings;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.CircleImageView;
import com.views.view.images.ImageBlurUtil;
import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.deviceapi.MultiRoomSync;
import com.galsaza.deviceapi.FavoriteManager;
import com.galsaza.deviceapi.like.LikeRequest;
import com.galsaza.deviceapi.util.log.AppLog;
import com.galsaza.api.vtuner.VTunerApi;
import com.galsaza.api.vtuner.VTunerCallback;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayerStatus;
import com.galsaza.model.LikeableSongInfo;
import com.galsaza.model.SongInfo;
import com.galsaza.model.TimeFormatter;
import com.galsaza.model.notify.ModelNotifier;
import com.galsaza.model.notify.UpdateEvent;
import com.galsaza.model.notify.UpdateType;
import com.galsaza.model.deezer.DeezerSongInfo;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.PlaybackController;
import com.galsaza.service.seek.SeekBarAdapter;
import com.galsaza.service.seek.SeekCallback;
import com.galsaza.utils.RegionUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.screen.StatusBarHelper;
import com.galsaza.view.dialog.TipsDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.cover.CoverPlaceholder;
import com.galsaza.view.pagesmsccontent.baiduvoice.account.VoiceAccount;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.manager.link.DeviceLinkHelper;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.manager.holder.BaiduLinkHolder;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * getPlayerStatus, getDeviceItem, isSpecialMode, isGlobalPageAvailable, updateCover and
 * updateBlurBackground are called here but not defined here, so they are inherited. The two
 * interfaces make this instance both a controller observer and a ModelNotifier observer.
 */
public class XiaoduPlayControlFragment extends BasePlayView implements DCSRenderPlayerObserver, Observer {

    /**
     * Prepended to this fragment's log messages. It ends in a space so the message text follows it
     * directly.
     */
    public final String logTag = "XiaoduPlayControlFragment ";
    private Button backButton;
    private LinearLayout contentLayout;
    private RelativeLayout songTimeBox;
    private ImageView sourceIcon;
    private ImageView subSourceIcon;
    private TextView qualityView;
    private TextView titleView;
    private TextView singerNameView;
    private TextView songNameView;
    private TextView timeTickView;
    private TextView timeTotalView;
    private SeekBar timeSeekBar;
    private SeekBar volumeSeekBar;
    private ImageView modeButton;
    private ImageView prevButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView moreButton;
    private ImageView volumeBar;
    private LinearLayout volumeBox;
    private Button collapseButton;
    private ImageView favoriteButton;
    private ImageView songListButton;
    private ImageView shadowView;
    private ImageView shadowPercentView;
    private CircleImageView rotateCover;
    private CircleImageView circleImage;
    private ImageView ihrImage;
    /**
     * Created in onCreate and used for every favorite lookup, add and remove on this screen, both
     * for stations and for plain tracks.
     */
    private FavoriteManager favoriteManager;

    /**
     * Created lazily by startDeviceDiscovery and kept across onStop, which only halts discovery.
     * onDestroy stops it and clears the field.
     */
    private DuerlinkDiscoveryManager discoveryManager;
    /**
     * Stays null until the delayed task in onLocalConnected fetches it from the linked device.
     * onDestroy uses it to unregister both observers.
     */
    private ControllerManager controllerManager;
    /**
     * Holds the most recent playback token reported by the controller callbacks. It is null until
     * the first callback arrives, and sendButtonClicked refuses to send while it is null.
     */
    private String token;
    /**
     * Kept across onCreateView calls so the inflated tree is reused rather than re-inflated each
     * time the view is recreated.
     */
    private View rootView;
    /**
     * Starts as a non-null value so the equals call in onDiscovery cannot throw before the account
     * query has filled it.
     */
    private String targetClientId = "";

    public XiaoduPlayControlFragment() {
    }

    /**
     * The generic DCS data callback. Its value must be an AudioplayerStatusPayload, because the
     * cast throws ClassCastException for any other type.
     */
    @Override
    public void onDataChanaged(String key, Object value) {
        updateAudioplayerStatus(key, (AudioplayerStatusPayload) value);
    }

    /**
     * Only the token is taken from the render-player message. Every other field is ignored and no
     * UI changes.
     */
    @Override
    public void onRenderPlayInfoDataChanged(String key, RenderPlayerMessage value) {
        token = value.getToken();
    }

    /**
     * Records the token that later accompanies every button press, then logs the whole payload as
     * JSON through toJson.
     */
    public void updateAudioplayerStatus(String key, AudioplayerStatusPayload value) {
        token = value.getToken();
        AppLog.info("XIAODUZHIJIA_LINK", logTag + "AudioplayerStatusPayload, Message:" + toJson(value));
    }

    /**
     * Playback-info payloads are only logged. The screen is refreshed from PlayerStatus, not from
     * this payload.
     */
    @Override
    public void onPlaybackInfoDataChanged(String key, PlaybackInfoPayload value) {
        AppLog.info("XIAODUZHIJIA_LINK", logTag + "PlaybackInfoPayload, Message:" + toJson(value));
    }

    /**
     * deezerCoverState and spotifyCoverState are both 1, so the Deezer and Spotify cover modes
     * cannot be told apart. Both pick ihrImage as the cover target in loadCover and
     * showDefaultCover.
     */
    private final int circleCoverState = 0;
    private final int deezerCoverState = 1;
    private final int spotifyCoverState = 1;
    /**
     * A value of -1 means no cover mode has been chosen yet. loadCover and showDefaultCover then
     * find no target image, and controlRotation does nothing.
     */
    private int coverState = -1;
    /**
     * Never changed in this class, so every successful cover load also starts a CoverBlurThread
     * for the background.
     */
    private boolean spinCoverEnabled = true;
    private RelativeLayout imagesLayout = null;

    /**
     * A non-null token is the only gate. The token is set in the observer callbacks, which are
     * registered on controllerManager, so once a token exists controllerManager has been assigned.
     */
    private void sendButtonClicked(ButtonClicked buttonClicked, String token) {
        if (token == null) {
            WAApplication.instance.showToast(getActivity(), true, "Warning, current player is empty!");
        } else {
            controllerManager.btnClickedCommand(buttonClicked, token);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration lasts for the fragment's whole life; onDestroy removes it, so model events
        // also arrive while the fragment is paused.
        ModelNotifier.getInstance().addObserver(this);
        favoriteManager = new FavoriteManager();

        // Application resources are cached for the tint, sizing and header-layout code. They are
        // null before onCreate runs.
        resources = WAApplication.instance.getResources();
    }

    /**
     * Called from each onResume on a device that reports a xiaoDuState, so every resume queries
     * the account again and restarts LAN discovery. The loading indicator has a 10000 ms timeout.
     * Only the delayed task after a local connection hides it, so the timeout ends it when the
     * account query fails, when login is missing, or when no matching device is found.
     */
    private void startDeviceDiscovery() {
        if (null == discoveryManager) {
            discoveryManager = new DuerlinkDiscoveryManager(getActivity());
        }
        WAApplication.instance.showLoadingWithTimeout(getActivity(), 10000L, null);
        if (DuerSDK.isLogin()) {
            DeviceItem deviceItem = WAApplication.instance.currentDevice;
            DeviceLinkHelper.queryAccount(deviceItem, new DeviceLinkHelper.LinkCallback() {

                @Override
                public void onSuccess(VoiceAccount account) {
                    // The client id from the device's voice account is what onDiscovery compares
                    // each found device against.
                    targetClientId = account.clientId;
                    // The account answer is asynchronous, and onDestroy may have cleared
                    // discoveryManager by the time it arrives.
                    if (discoveryManager != null) {
                        discoveryManager.startLanDiscovery(lanDiscoveryListener);
                    }
                }

                @Override
                public void onFailure(int deviceType, Exception exception) {

                }
            });
        } else {
            WAApplication.instance.showToast(getActivity(), true, "Not logged in");
        }
    }

    /**
     * Of all devices found on the LAN, only the one whose client id equals targetClientId is used.
     * It is stored in the shared BaiduLinkHolder, connected, and discovery is stopped so a later
     * report of the same device does not connect twice. The completion and failure callbacks take
     * no action.
     */
    private IDuerlinkLanDiscoveryListener lanDiscoveryListener = new IDuerlinkLanDiscoveryListener() {
        @Override
        public void onDiscovery(DuerDevice device) {
            if (null != device && targetClientId.equals(device.getClientId())) {
                AppLog.info("XIAODUZHIJIA_LINK", logTag + " mDiscoveryListener onDiscovery, Current DuerDevice:" + device);
                BaiduLinkHolder.getInstance().setCurrentDevice(device);
                connectDevice(BaiduLinkHolder.getInstance().getCurrentDevice());
                discoveryManager.stopLanDiscovery();
            }
        }

        @Override
        public void onDiscoveryComplete(List<DuerDevice> list) {

        }

        @Override
        public void onDiscoveryFail(DuerlinkError duerlinkError) {

        }
    };

    /**
     * Caps automatic reconnect attempts at 3 and routes all connection events to
     * connectionListener. A null device is ignored.
     */
    private void connectDevice(DuerDevice currentDevice) {
        if (null != currentDevice) {
            currentDevice.setMaxReconnectTimes(3);
            currentDevice.connect(getActivity(), connectionListener);
        }
    }

    private boolean connected;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. Posted UI work relies on that being the main thread. Volume-box
     * hiding, cover updates, favorite updates and model events all share it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Connection events for the linked speaker. onConnected marks the holder's device verified.
     * onLocalConnected prepares controller access after a one-second delay. Failure only shows a
     * toast and logs, and a disconnect only clears the connected flag.
     */
    private IConnectionListener connectionListener = new IConnectionListener() {
        @Override
        public void onConnected() {
            connected = true;
            AppLog.info("XIAODUZHIJIA_LINK", logTag + " getConnectedType onConnected");
            BaiduLinkHolder.getInstance().getCurrentDevice().setVerifySucc();
        }

        @Override
        public void onLocalConnected() {
            // The controller manager is read 1000 ms after the local connection is reported. Until
            // then controllerManager stays null and no token can arrive.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    controllerManager = BaiduLinkHolder.getInstance().getCurrentDevice().getControllerManager();
                    if (null != controllerManager) {
                        // This fragment receives the audio-player and render-player callbacks that
                        // set token. playListObserver receives play-list messages.
                        controllerManager.registerAudioPlayerObserver(XiaoduPlayControlFragment.this);
                        controllerManager.registerPlayListObserver(playListObserver);
                        // These calls ask the speaker for its current player state. The matching
                        // observer callbacks are where token gets set, so button presses can be
                        // sent without waiting for a state change.
                        controllerManager.getAudioPlayerStatus();
                        controllerManager.getRenderPlayerInfoStatus();
                    } else {
                        WAApplication.instance.showToast(getActivity(), true, "Current Device has not a useful XiaoDuControllerManager");
                    }
                    // Hides the loading indicator that startDeviceDiscovery showed, whether or not
                    // a controller manager was found.
                    WAApplication.instance.showProgress(getActivity(), false, null);
                }
            }, 1000);
            AppLog.info("XIAODUZHIJIA_LINK", logTag + " getConnectedType onLocalConnected");
        }

        @Override
        public void onConnectionFailed() {
            WAApplication.instance.showToast(getActivity(), true, "Current Device do not support XiaoDuZhiJia");
            AppLog.error("XIAODUZHIJIA_LINK", logTag + " getConnectedType onConnectionFailed");
        }

        @Override
        public void onDisconnected() {
            connected = false;
            AppLog.error("XIAODUZHIJIA_LINK", logTag + " getConnectedType onDisconnected");
        }
    };

    /**
     * Registered alongside the audio-player observer so play-list messages are received.
     * handlePlayList takes no action on them.
     */
    private DCSDataObserver<RenderPlayListMessage> playListObserver = new DCSDataObserver<RenderPlayListMessage>() {
        @Override
        public void onDataChanaged(String key, RenderPlayListMessage value) {
            handlePlayList(key, value);
        }

        public void handlePlayList(String key, RenderPlayListMessage value) {

        }
    };

    /**
     * Tears down in reverse order of setup: discovery, then the controller observers, then the
     * connection listener on the holder's current device, then the ModelNotifier registration.
     * BaiduLinkHolder's current device outlives this fragment, so its listener must be removed
     * here or it would keep a reference to this fragment.
     */
    @Override
    public void onDestroy() {
        if (null != discoveryManager) {
            discoveryManager.stopLanDiscovery();
            discoveryManager = null;
        }
        if (null != controllerManager) {
            controllerManager.unregisterAudioPlayerObserver(this);
            controllerManager.unregisterPlayListObserver(playListObserver);
        }
        if (null != BaiduLinkHolder.getInstance().getCurrentDevice()) {
            BaiduLinkHolder.getInstance().getCurrentDevice().unregisterConnectionListener(connectionListener);
        }
        ModelNotifier.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // The tree is inflated only once. On later calls the saved root may still sit in its
        // previous container, and a view with a parent cannot be returned for attachment, so it is
        // detached first.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_play_control_new, null);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }

        // Views are looked up again, and listeners and cover settings reapplied, even when the
        // tree is reused. Each call also adds a new one-shot layout listener for cover sizing.
        bindViews();
        bindListeners();
        initCoverViews();
        return rootView;
    }

    /**
     * Refreshes the screen from app-wide broadcasts and ignores all of them while
     * FragMenuContentCT.isMenuOpen is true. Three actions are handled without player status. The
     * skip-limit action shows its hint only when the intent's uuid matches the current device, and
     * then continues to a full refresh. The volume-bar-hide action hides the box and returns. The
     * volume-button action is ignored. Each other action needs player status: "tick time update "
     * and "volume update " refresh only their part, and anything else refreshes everything.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if (FragMenuContentCT.isMenuOpen == true) {
                return;
            }
            if (strAction.equals("alexa pandora skip limit")) {
                DeviceItem deviceItem = WAApplication.instance.currentDevice;

                String skip_limit_hint = intent.getStringExtra("skip_limit_hint");
                String uuid = intent.getStringExtra("uuid");

                if (uuid != null && deviceItem != null && uuid.equals(deviceItem.uuid) && null != skip_limit_hint) {
                    WAApplication.instance.showToast(getActivity(), true, skip_limit_hint);
                }
            } else if (strAction.equals("play controller volume bar hide")) {
                hideVolumeBox();
                return;
            } else if (strAction.equals("volume button open and update infos")) {
                return;
            }
            PlayerStatus playerStatus = getPlayerStatus();
            if (playerStatus != null) {
                // Action strings must match the filter entries exactly, including trailing spaces.
                // "tick time update " with its final space is a different action from "tick time
                // update".
                if (strAction.equals("tick time update ")) {
                    updateTimeProgress(playerStatus);
                } else if (strAction.equals("volume update ")) {
                    updateVolumeProgress(playerStatus);
                } else {
                    AppLog.info("IHeartRadioPlayView", "BroadcastReceiver updateUIAll");
                    updateUIAll();
                }

            } else {
                AppLog.error("vfrag", "deviceInfoExt==>null ");
            }
        }
    };


    /**
     * Prevents double registration and unregistration of receiver. It is set in onResume and
     * cleared in onPause.
     */
    boolean receiverRegistered;

    /**
     * Registers receiver for 15 actions, refreshes the whole screen, then starts speaker discovery
     * when the device status reports a non-empty xiaoDuState. updateUIAll treats an empty
     * xiaoDuState as a reason to switch to another play view when autoSwitchPlayView is on, so the
     * two checks split devices between this screen and the other one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (receiverRegistered == false) {
            IntentFilter itFilter = new IntentFilter();
            itFilter.addAction("play medium update ");
            itFilter.addAction("volume update ");
            itFilter.addAction("album info update ");
            itFilter.addAction("album cover update ");
            itFilter.addAction("tracksource update ");
            itFilter.addAction("total time update ");
            itFilter.addAction("tick time update ");
            itFilter.addAction("play status update");
            itFilter.addAction("play mode update ");
            itFilter.addAction("alias   update");
            itFilter.addAction("all status   update");
            itFilter.addAction("mute update ");
            itFilter.addAction("play controller volume bar hide");
            itFilter.addAction("volume button open and update infos");
            itFilter.addAction("alexa pandora skip limit");
            getActivity().registerReceiver(receiver, itFilter);
            receiverRegistered = true;
        }

        AppLog.info("IHeartRadioPlayView", "OnReume updateUIAll");
        updateUIAll();

        DeviceItem deviceItem = getDeviceItem();
        if (WAApplication.instance.currentDevice.status != null &&
                !StringUtils.isEmpty(deviceItem.status.xiaoDuState)) {
            startDeviceDiscovery();
            AppLog.info("BasePlayView", logTag + "Current device can support XiaoDuZhiJia:" + deviceItem.name);
        }
    }

    /**
     * Broadcasts stop while paused, but ModelNotifier updates still arrive because that observer
     * is removed only in onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (receiverRegistered == true) {
            getActivity().unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    /**
     * Any pending auto-hide is cancelled first, so an old timer cannot close a box that was just
     * reopened. Opening highlights the more icon and arms a fresh 5000 ms hide. Closing restores
     * the normal icon. An INVISIBLE box matches neither branch and is left unchanged.
     */
    private void toggleVolumeBox() {
        handler.removeCallbacks(hideVolumeRunnable);

        if (volumeBox.getVisibility() == View.VISIBLE) {
            volumeBox.setVisibility(View.GONE);
            setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
        } else if (volumeBox.getVisibility() == View.GONE) {
            volumeBox.setVisibility(View.VISIBLE);
            setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_highlighted);

            handler.postDelayed(hideVolumeRunnable, 5000);
        }
    }

    /**
     * Does the same as the closing branch of toggleVolumeBox and hideVolumeRunnable, and also
     * drops any pending auto-hide.
     */
    private void hideVolumeBox() {
        handler.removeCallbacks(hideVolumeRunnable);
        volumeBox.setVisibility(View.GONE);
        setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
    }

    /**
     * Becoming visible schedules a full refresh 200 ms later. The volume box is closed on every
     * visibility change, but only once bindViews has run, because this method can be called before
     * onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.info("IHeartRadioPlayView", "setUserVisibleHint updateUIAll");
                    updateUIAll();
                }
            }, 200);
        }
        if (volumeBox != null) {
            hideVolumeBox();
        }
    }

    /**
     * Returns early when the fragment is detached or no player status exists. With
     * autoSwitchPlayView on and an empty xiaoDuState, control passes to
     * FragMenuContentCT.switchPlayView and nothing on this screen is updated.
     */
    private void updateUIAll() {
        if (getActivity() == null) {
            return;
        }
        PlayerStatus playerStatus = getPlayerStatus();
        if (playerStatus == null) {
            AppLog.info("BasePlayView", logTag + " updateUIAll --- deviceInfoExt == null");
            return;
        }
        if (AppConfig.autoSwitchPlayView &&
                WAApplication.instance.currentDevice.status != null &&
                StringUtils.isEmpty(WAApplication.instance.currentDevice.status.xiaoDuState)) {
            FragMenuContentCT.switchPlayView(getActivity(), playerStatus);
            return;
        }
        if (getActivity() != null) {
            getActivity().sendBroadcast(new Intent("ct header alias"));
            getActivity().sendBroadcast(new Intent("bottom alias"));
        }
        updateHeaderTitle();
        updateTrackInfo(playerStatus, "onResume");
        updateTimeProgress(playerStatus);
        updateVolumeProgress(playerStatus);

        // Order matters here. updateTimeProgress runs before updateControlsEnabled, so it sees the
        // seek bar enabled state from the previous refresh. updateFavoriteButton runs after it and
        // sees the new favorite-button state.
        updateControlsEnabled(playerStatus);
        updateSourceIcon(playerStatus);
        updateSubSourceIcon(playerStatus);
        // updatePlayState runs before updateCoverMode, so controlRotation sees the previous
        // refresh's coverState. On the first refresh that is -1, and no rotation happens.
        updatePlayState(playerStatus);
        updateCoverMode(playerStatus);
        // updateCoverMode must run before this, because loadCover picks its target image from
        // coverState.
        updateSongCover(playerStatus);
        updateLoopMode(playerStatus);
        updateFavoriteButton(playerStatus);
    }

    /**
     * Two header layouts. With the global page available, the title shows a logo drawable instead
     * of text, and both title and header wrap their content. Otherwise the title has a fixed width
     * from width_150, the header a fixed height from width_40, and the text is the device alias.
     * The name is used instead when the alias is blank. For example, alias "  " with name
     * "Kitchen" shows "Kitchen".
     */
    private void updateHeaderTitle() {
        if (null == titleView) {
            return;
        }
        View viewHeader = rootView.findViewById(R.id.play_view_header);
        if (AppConfig.globalPageEnabled && isGlobalPageAvailable()) {
            titleView.setText("");
            Drawable logoDrawable = LocalizedStrings.getDrawableByName(WAApplication.instance, 0, "select_audioplay_playhome_005");
            if (null != logoDrawable) {
                titleView.setBackground(logoDrawable);
            }
            RelativeLayout.LayoutParams titleParam = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            titleParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            titleView.setLayoutParams(titleParam);

            LinearLayout.LayoutParams headerParam = (LinearLayout.LayoutParams) viewHeader.getLayoutParams();
            headerParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            viewHeader.setLayoutParams(headerParam);
        } else {
            titleView.setBackground(null);
            RelativeLayout.LayoutParams titleParam = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            titleParam.width = resources.getDimensionPixelSize(R.dimen.width_150);
            titleView.setLayoutParams(titleParam);

            LinearLayout.LayoutParams headerParam = (LinearLayout.LayoutParams) viewHeader.getLayoutParams();
            headerParam.height = resources.getDimensionPixelSize(R.dimen.width_40);
            viewHeader.setLayoutParams(headerParam);

            DeviceItem deviceItem = getDeviceItem();
            if (deviceItem == null) {
                titleView.setText("");
            } else {
                String name = deviceItem.alias;
                if (name.trim().length() == 0) {
                    name = deviceItem.name;
                    // A name of only whitespace is shown as nothing rather than as blank
                    // characters.
                    if (name.trim().length() == 0) {
                        name = "";
                    }
                }
                titleView.setText(name);
            }
        }
    }

    /**
     * The source icon, favorite button and song-list button are hidden only when there is no track
     * source and the play medium is empty, "UNKNOWN" or "NONE". For example, an empty source with
     * medium "AIRPLAY" keeps them visible. The singer text becomes the localized "playview_tunein"
     * string when b_2.c accepts the source and RegionUtils reports a localized region.
     */
    private void updateTrackInfo(PlayerStatus info, String from) {
        if (StringUtils.isEmpty(info.getTrackSource()) && (StringUtils.isEmpty(info.getPlayMedium()) || info.getPlayMedium().equals("UNKNOWN") || info.getPlayMedium().equals("NONE"))) {
            sourceIcon.setVisibility(View.INVISIBLE);
            favoriteButton.setVisibility(View.INVISIBLE);
            songListButton.setVisibility(View.INVISIBLE);
        } else {
            sourceIcon.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.VISIBLE);
            songListButton.setVisibility(View.VISIBLE);
        }

        if (songNameView != null) {
            String songName = info.songInfo.title;
            // A null or empty title becomes empty text, so the previous track's title does not
            // stay on screen.
            if (TextUtils.isEmpty(songName)) {
                songName = "";
            }
            songNameView.setText(songName);
        }
        if (singerNameView != null) {
            String source = info.getTrackSource();
            String singerName = info.songInfo.artist;
            if (org.teleal.cling.support.c.a.g.b_2.c(source) && RegionUtils.isLocalizedRegion()) {
                singerName = LocalizedStrings.getString("playview_tunein");
            }
            singerNameView.setText(singerName);
        }

        updateQuality(info);
    }

    /**
     * The label appears only when the track source contains "Qobuz". Quality codes 1 to 4 map to
     * the four localized format strings. Any other code leaves whatever text the label last had
     * while making it visible.
     */
    private void updateQuality(PlayerStatus status) {
        if (null == qualityView) {
            return;
        }

        if (!status.getTrackSource().contains("Qobuz")) {
            qualityView.setVisibility(View.GONE);
        } else {
            qualityView.setVisibility(View.VISIBLE);
            switch (status.songInfo.quality) {
                case 1:
                    qualityView.setText(LocalizedStrings.getString("MP3 - 320kbps"));
                    break;
                case 2:
                    qualityView.setText(LocalizedStrings.getString("CD - 16 bits / 44,1 kHz"));
                    break;
                case 3:
                    qualityView.setText(LocalizedStrings.getString("HiRes - 24 bits / up to 96 kHz"));
                    break;
                case 4:
                    qualityView.setText(LocalizedStrings.getString("HiRes - 24 bits / up to 192 kHz"));
                    break;
            }
        }
    }

    /**
     * Turns the reported tick and total times into the two labels and the seek bar. Both values
     * are forced to 0 when they cannot form a sensible position. For a tick equal to the total,
     * the tick is taken back from the displayed label if that still leaves room before the end.
     */
    private void updateTimeProgress(PlayerStatus status) {
        if (status == null || timeTotalView == null || timeTickView == null || timeSeekBar == null) {
            return;
        }

        long seekTick = status.getTickTime();
        long seekTotal = status.getTotalTime();
        String strSeekTick = timeTickView.getText().toString();
        String strSeekTotal = timeTotalView.getText().toString();

        // For example, with tick and total both 200 and the tick label parsing to 70, 70 + 1 < 200
        // holds. The tick becomes 70 and is written back to status. If the label parses to 199,
        // then 200 < 200 fails and both values drop to 0. Equal label texts also zero both values.
        if (seekTick == seekTotal) {
            if (strSeekTick.trim().equals(strSeekTotal.trim())) {
                seekTick = 0;
                seekTotal = 0;
            } else {
                seekTick = TimeFormatter.parseTime(strSeekTick);
                if (seekTick + 1 < seekTotal) {
                    status.setTickTime(seekTick);
                } else {
                    seekTick = 0;
                    seekTotal = 0;
                }
            }
        }

        // A tick past the total is treated as having no position. For example, tick 250 with total
        // 200 shows 0 of 0.
        if (seekTick > seekTotal) {
            seekTick = 0;
            seekTotal = 0;
        }

        // The seek bar is disabled for line-in, Bluetooth and optical media. In that case the
        // labels are blanked and nothing else changes, unless the status is Alexa or Pandora,
        // which still shows times.
        if (!timeSeekBar.isEnabled()) {
            if (!status.isAlexaOrPandora()) {
                strSeekTotal = "";
                strSeekTick = "";
                timeTotalView.setText(strSeekTotal);
                timeTickView.setText(strSeekTick);
                return;
            }
            TimeFormatter.parseTime(strSeekTick);
            TimeFormatter.parseTime(strSeekTotal);
        }
        timeTotalView.setText(TimeFormatter.formatTotalTime(seekTotal));
        // The long total is cast to int for the bar maximum. SeekBar clamps any later progress to
        // the range 0 to this maximum.
        timeSeekBar.setMax((int) seekTotal);
        timeTickView.setText(TimeFormatter.formatTime(seekTick));
        // progressUpdateEnabled is false while the user drags the time bar, so the thumb stays
        // where the finger is. The bar is moved only when it is behind, equal, or more than 2
        // ahead. For example, a bar at 101 with tick 100 (dx 1) is left alone, a bar at 95 jumps
        // to 100, and a bar at 104 is pulled back to 100.
        if (progressUpdateEnabled) {
            int dx = (int) (timeSeekBar.getProgress() - seekTick);
            if (dx <= 0 || dx > 2) {
                timeSeekBar.setProgress((int) seekTick);
            }
        }
    }

    /**
     * SeekBar clamps the volume to its own maximum, so values outside that range show as the
     * nearest end.
     */
    private void updateVolumeProgress(PlayerStatus status) {
        if (volumeSeekBar != null) {
            volumeSeekBar.setProgress(status.getVolume());
        }
    }

    /**
     * Enabled state per play medium. Both local song-list media enable everything, except that
     * favorite is disabled when b_2.g accepts the source. "THIRD-DLNA" allows only play and song
     * list. Line-in, Bluetooth and optical disable every control, including the seek bar, which is
     * also reset to 0. Media accepted by b_2.k or b_2.l allow prev, next, play and song list. Any
     * other medium also loses the song list. Only the two local song-list media enable the mode
     * button.
     */
    private void updateControlsEnabled(PlayerStatus playerStatus) {
        if (playerStatus != null) {
            String playMedium = playerStatus.getPlayMedium();
            // The seek bar is re-enabled at the start of every pass, so only the line-in,
            // Bluetooth and optical branch leaves it disabled.
            timeSeekBar.setEnabled(true);
            if (playMedium.equals("SONGLIST-LOCAL")) {
                modeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                songListButton.setEnabled(true);
                if (org.teleal.cling.support.c.a.g.b_2.g(playerStatus.getTrackSource())) {
                    favoriteButton.setEnabled(false);
                } else {
                    favoriteButton.setEnabled(true);
                }
            } else if (playMedium.equals("SONGLIST-LOCAL_TF")) {
                modeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                songListButton.setEnabled(true);
                if (org.teleal.cling.support.c.a.g.b_2.g(playerStatus.getTrackSource())) {
                    favoriteButton.setEnabled(false);
                } else {
                    favoriteButton.setEnabled(true);
                }
            } else if (playMedium.equals("THIRD-DLNA")) {
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                songListButton.setEnabled(true);
            } else if (playMedium.equals("LINE-IN")
                    || playMedium.equals("BLUETOOTH")
                    || playMedium.equals("OPTICAL")) {
                songListButton.setEnabled(false);
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playButton.setEnabled(false);
                favoriteButton.setEnabled(false);
                timeSeekBar.setEnabled(false);
                timeSeekBar.setProgress(0);
            } else if (org.teleal.cling.support.c.a.g.b_2.k(playMedium)) {
                modeButton.setEnabled(false);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                songListButton.setEnabled(true);
            } else if (org.teleal.cling.support.c.a.g.b_2.l(playMedium)) {
                modeButton.setEnabled(false);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                songListButton.setEnabled(true);
            } else {
                modeButton.setEnabled(false);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                songListButton.setEnabled(false);
            }
        }
    }

    /**
     * The sub-source badge is visible only for Deezer tracks whose DeezerSongInfo trackType is 4.
     */
    private void updateSubSourceIcon(PlayerStatus status) {
        if (subSourceIcon != null && status != null) {
            if (status.getTrackSource().equals("Deezer") && status.songInfo instanceof DeezerSongInfo) {
                DeezerSongInfo item = (DeezerSongInfo) status.songInfo;
                if (item.trackType == 4) {
                    subSourceIcon.setVisibility(View.VISIBLE);
                } else {
                    subSourceIcon.setVisibility(View.GONE);
                }
            } else {
                subSourceIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resolves the icon through resolveSourceIcon and hands it to setSourceIcon, which ignores ids
     * of 0 or below.
     */
    private void updateSourceIcon(PlayerStatus status) {
        if (sourceIcon != null && status != null) {
            int resId = resolveSourceIcon(status);
            if (resId != R.drawable.icon_source_type_dlna) {
                setSourceIcon(resId);
            } else {
                setSourceIcon(resId);
            }
        }
    }

    /**
     * "PLAYING" shows the play icon and starts rotation (1). "STOPPED" cancels rotation (3),
     * "PAUSED_PLAYBACK" pauses it (2), and any other non-empty state resets it (4); all three show
     * the paused icon. Rotation applies only when rotateCoverEnabled is set, and controlRotation
     * acts only in circle-cover mode. An empty or null state, or a missing play button, sets only
     * the paused icon.
     */
    private void updatePlayState(PlayerStatus status) {
        if (status != null && playButton != null) {
            String playState = status.getPlayStatus();
            if (playState != null && playState.length() > 0) {
                if (playState.equals("STOPPED")) {
                    setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
                    if (AppConfig.rotateCoverEnabled) {
                        controlRotation(3);
                    }
                } else if (playState.equals("PLAYING")) {
                    setPlayIcon(R.drawable.select_icon_playtrl_cvtplay_main);
                    if (AppConfig.rotateCoverEnabled) {
                        controlRotation(1);
                    }
                } else if (playState.equals("PAUSED_PLAYBACK")) {
                    setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
                    if (AppConfig.rotateCoverEnabled) {
                        controlRotation(2);
                    }
                } else {
                    setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
                    if (AppConfig.rotateCoverEnabled) {
                        controlRotation(4);
                    }
                }
                // Prev and next icons are refreshed only when a play state is present. setNextIcon
                // also skips its update unless icon tinting is on.
                setPrevIcon(R.drawable.select_icon_playtrl_cvtprev_main);
                setNextIcon(R.drawable.select_icon_playtrl_cvtnext_main);
            } else {
                setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
            }
        } else {
            setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
        }
    }

    /**
     * isSpecialMode takes priority over the track source. Otherwise a source exactly equal to
     * "Deezer" gets the square cover and every other source gets the circular one.
     */
    private void updateCoverMode(PlayerStatus status) {
        if (isSpecialMode()) {
            useSpotifyCover();
        } else {
            if (status != null && "Deezer".equals(status.getTrackSource())) {
                useDeezerCover();
            } else {
                useCircleCover();
            }
        }

        if (isSpecialMode()) {
            shadowView.setVisibility(View.GONE);
            shadowPercentView.setVisibility(View.GONE);
        }
    }

    /**
     * Alexa or Pandora tracks always load their album art, even with empty metadata. For other
     * tracks, a title, artist and album that are all empty show the default cover. loadCover
     * ignores a URL it already shows and showDefaultCover ignores repeat calls, so frequent
     * refreshes do not reload images.
     */
    private void updateSongCover(PlayerStatus playerStatus) {
        AppLog.info("BasePlayView", "updateSongCover");
        if (playerStatus.isAlexaOrPandora()) {
            AppLog.info("BasePlayView", "updateSongCover --- isAlexaOrPandora");
            loadCover(playerStatus.songInfo.albumArtUri);
        } else if (TextUtils.isEmpty(playerStatus.songInfo.title)
                && TextUtils.isEmpty(playerStatus.songInfo.artist)
                && TextUtils.isEmpty(playerStatus.songInfo.album)) {
            showDefaultCover();
        } else {
            loadCover(playerStatus.songInfo.albumArtUri);
        }
    }

    /**
     * isSpecialMode selects the alternate mode numbering in setSpotifyLoopMode. Otherwise
     * setLoopMode is used. The two treat the same number differently.
     */
    private void updateLoopMode(PlayerStatus playerStatus) {
        if (playerStatus != null) {
            if (isSpecialMode()) {
                setSpotifyLoopMode(playerStatus);
            } else {
                setLoopMode(playerStatus);
            }
        }
    }

    private void updateFavoriteButton(PlayerStatus playerStatus) {
        if (playerStatus != null) {
            updateFavoriteState(playerStatus);
        }
    }

    /**
     * Each bar gets a three-layer progress drawable. The layers are a gray background, a gray
     * secondary progress, and a highlight-colored progress layer wrapped in a ScaleDrawable. The
     * ScaleDrawable scales only horizontally from the left, so the fill width follows the bar's
     * level. The old drawable's bounds are copied onto the new one, because a newly set drawable
     * has no bounds until the next layout and would draw nothing until then.
     */
    private void tintSeekBars() {
        if (timeSeekBar != null) {
            Drawable progressDrawable;
            Drawable colorDrawable1 = new ColorDrawable(resources.getColor(R.color.gray));
            Drawable colorDrawable2 = new ColorDrawable(resources.getColor(R.color.gray));
            // The scale width of 1 makes the fill track the level fully. For example, 30% progress
            // draws 30% of the width. The height of -1 leaves the vertical size unscaled.
            Drawable colorDrawable3 = new ScaleDrawable(new ColorDrawable(ThemeColors.highlightColor), Gravity.LEFT, 1, -1);
            progressDrawable = new LayerDrawable(new Drawable[]{colorDrawable1, colorDrawable2, colorDrawable3});
            ((LayerDrawable) progressDrawable).setId(0, android.R.id.background);
            ((LayerDrawable) progressDrawable).setId(1, android.R.id.secondaryProgress);
            ((LayerDrawable) progressDrawable).setId(2, android.R.id.progress);

            Rect rect = timeSeekBar.getProgressDrawable().getBounds();
            timeSeekBar.setProgressDrawable(progressDrawable);
            timeSeekBar.getProgressDrawable().setBounds(rect);
        }

        if (volumeSeekBar != null) {
            Drawable progressDrawable;
            Drawable colorDrawable1 = new ColorDrawable(resources.getColor(R.color.gray));
            Drawable colorDrawable2 = new ColorDrawable(resources.getColor(R.color.gray));
            Drawable colorDrawable3 = new ScaleDrawable(new ColorDrawable(ThemeColors.highlightColor), Gravity.LEFT, 1, -1);
            progressDrawable = new LayerDrawable(new Drawable[]{colorDrawable1, colorDrawable2, colorDrawable3});
            ((LayerDrawable) progressDrawable).setId(0, android.R.id.background);
            ((LayerDrawable) progressDrawable).setId(1, android.R.id.secondaryProgress);
            ((LayerDrawable) progressDrawable).setId(2, android.R.id.progress);

            Rect rect = volumeSeekBar.getProgressDrawable().getBounds();
            volumeSeekBar.setProgressDrawable(progressDrawable);
            volumeSeekBar.getProgressDrawable().setBounds(rect);
        }
    }

    /**
     * Every field is looked up from rootView again on each call, so the references always point at
     * the current tree. tintSeekBars runs last because it needs both seek bars.
     */
    public void bindViews() {
        collapseButton = (Button) rootView.findViewById(R.id.vcollapse);
        circleImage = (CircleImageView) rootView.findViewById(R.id.vcircle_img);
        rotateCover = (CircleImageView) rootView.findViewById(R.id.vrotate_cover);
        ihrImage = (ImageView) rootView.findViewById(R.id.vihr_img);
        sourceIcon = (ImageView) rootView.findViewById(R.id.vsource);
        subSourceIcon = (ImageView) rootView.findViewById(R.id.vsubsource);
        qualityView = (TextView) rootView.findViewById(R.id.vquality);
        songTimeBox = (RelativeLayout) rootView.findViewById(R.id.vsong_timebox);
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

        modeButton = (ImageView) rootView.findViewById(R.id.vsong_mode);
        prevButton = (ImageView) rootView.findViewById(R.id.vsong_prev);
        playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
        nextButton = (ImageView) rootView.findViewById(R.id.vsong_next);
        moreButton = (ImageView) rootView.findViewById(R.id.vsong_more);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.vcontent);

        singerNameView = (TextView) rootView.findViewById(R.id.vsinger_name);
        songNameView = (TextView) rootView.findViewById(R.id.vsong_name);

        volumeBox = (LinearLayout) rootView.findViewById(R.id.vvolbox);
        volumeBar = (ImageView) rootView.findViewById(R.id.vvolume_bar);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_vol);

        favoriteButton = (ImageView) rootView.findViewById(R.id.vfavorite);
        songListButton = (ImageView) rootView.findViewById(R.id.vsong_list);

        tintSeekBars();
    }

    /**
     * One shared clickListener dispatches by view identity, so each new clickable view must be
     * added both here and in its chain.
     */
    public void bindListeners() {
        collapseButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        modeButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        contentLayout.setOnClickListener(clickListener);
        songListButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);

        timeSeekBar.setOnSeekBarChangeListener(seekListener);
        // SeekBarAdapter translates seek-bar events into the volumeCallback calls, so volume is
        // applied while dragging rather than only on release.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBarAdapter(volumeCallback));

        // Returning true consumes every touch that reaches the root, so touches on empty areas do
        // not pass through to views behind this screen.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // touchListener stops ancestors from intercepting gestures that start inside the volume
        // box, so a drag on the volume bar stays with the bar.
        volumeBox.setOnTouchListener(touchListener);

        // songTimeBox has no height until first layout, so sizing waits for a layout pass. Each
        // onCreateView adds a listener that resizes once and then removes itself.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int height = -1;

            @Override
            public void onGlobalLayout() {
                if (height == -1) {
                    height = songTimeBox.getHeight();
                    resizeCoverViews(height);
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

    }

    /**
     * The rotating cover and the square cover get the same side length. The inner circle is 65% of
     * it. For example, a calculateCoverSize of 600 gives 600 × 0.9666667 = 580 for the outer
     * covers and 580 × 0.65 = 377 for the inner circle.
     */
    private void resizeCoverViews(int songTimeBoxHeight) {
        if (getActivity() == null) {
            return;
        }
        int coverSize = (int) (calculateCoverSize() * 0.9666667f);
        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) rotateCover.getLayoutParams();
        params.height = coverSize;
        params.width = params.height;
        rotateCover.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) ihrImage.getLayoutParams();
        params.height = coverSize;
        params.width = params.height;
        ihrImage.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) circleImage.getLayoutParams();
        params.height = (int) (coverSize * 0.65f);
        params.width = params.height;
        circleImage.setLayoutParams(params);
    }

    /**
     * Starts from the screen height and subtracts the current heights of the header, source row,
     * option row, time box, play controls, volume bar, a width_80 margin and the status bar. The
     * result is only right after layout, which is why the one-shot layout listener calls it. When
     * the leftover height exceeds the screen width, the size becomes the width minus width_40. For
     * example, a 1080-wide screen with 1300 left over uses 1080 minus that dimension. No lower
     * bound is applied, so a short screen can yield zero or less.
     */
    private int calculateCoverSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int viewHeight = displayMetrics.heightPixels;
        int viewWidth = displayMetrics.widthPixels;

        View view = rootView.findViewById(R.id.play_view_header);
        if (view != null) {
            viewHeight -= view.getHeight();
        }

        view = rootView.findViewById(R.id.rl_source);
        if (view != null) {
            viewHeight -= view.getHeight();
        }
        view = rootView.findViewById(R.id.rl_option);
        if (view != null) {
            viewHeight -= view.getHeight();
        }
        if (songTimeBox != null) {
            viewHeight -= songTimeBox.getHeight();
        }
        view = rootView.findViewById(R.id.rl_play_control);
        if (view != null) {
            viewHeight -= view.getHeight();
        }
        if (volumeBar != null) {
            // measure(0, 0) passes an unspecified spec, so the volume bar reports its natural
            // height even while its box is hidden. A GONE view's laid-out height would be 0.
            volumeBar.measure(0, 0);
            viewHeight -= volumeBar.getMeasuredHeight();
        }

        int margin = resources.getDimensionPixelSize(R.dimen.width_80);
        viewHeight -= margin;

        StatusBarHelper helper = new StatusBarHelper((Activity) rootView.getContext());
        StatusBarHelper.StatusBarInfo statusBarInfo = helper.getInfo();
        if (statusBarInfo != null) {
            int sbHeight = statusBarInfo.getStatusBarHeight();
            int cutoutHeight = statusBarInfo.getCutoutHeight();
            viewHeight -= sbHeight;
        }

        if (viewHeight > viewWidth) {
            return (viewWidth - resources.getDimensionPixelSize(R.dimen.width_40));
        }

        return viewHeight;
    }

    /**
     * Returning false leaves the event to the box's own children. The only effect is to stop
     * ancestors from intercepting the rest of the gesture.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };

    /**
     * Posted 5000 ms after the volume box opens or after a volume drag ends. It is removed when
     * the box is toggled, hidden, or touched again.
     */
    Runnable hideVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            volumeBox.setVisibility(View.GONE);
            setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
        }
    };

    Resources resources = null;
    /**
     * While the user drags, the device's volumeTimer is paused and restarted, and each progress
     * change is applied immediately through applyVolume. When the drag ends, the timer resumes,
     * Action_Update_DragUI_All is broadcast and the 5000 ms auto-hide is re-armed. A new touch
     * cancels any pending hide so the box cannot close under the finger.
     */
    SeekCallback volumeCallback = new SeekCallback() {
        @Override
        public void onVolumeChanged(int progress) {
            applyVolume(progress);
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
     * On a master device, every slave's stored volume is set at once and a MultiRoomSync call is
     * queued on the handler for each. Then the master's own status and controller are updated.
     * With three slaves, one drag step queues three sync calls. volumeLocked is checked only for
     * non-master devices. A missing controller still leaves the stored volume changed.
     */
    private void applyVolume(int progress) {
        DeviceItem currentDevice = getDeviceItem();
        if (currentDevice != null) {
            PlaybackController deviceController = WAApplication.instance.getPlayController();
            if (currentDevice.role.equals("master")) {
                List<DeviceItem> slaveList = DeviceManager.getInstance().getSlaves(currentDevice.uuid);
                for (DeviceItem slave : slaveList) {
                    slave.playerStatus.setVolume(progress);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MultiRoomSync.syncSlaveVolume(currentDevice, slave, progress);
                        }
                    });
                }
                currentDevice.playerStatus.setVolume(progress);
                if (deviceController != null) {
                    deviceController.setVolume(progress);
                }
            } else if (!WAApplication.instance.volumeLocked) {
                currentDevice.playerStatus.setVolume(progress);
                if (deviceController != null) {
                    deviceController.setVolume(progress);
                }
            }
        }
    }

    /**
     * False only between the start and end of a drag on the time bar. updateTimeProgress then
     * updates the labels but leaves the thumb position alone.
     */
    private boolean progressUpdateEnabled = true;

    private void setProgressUpdateEnabled(boolean value) {
        progressUpdateEnabled = value;
    }

    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        // Freezes the thumb from outside updates, asks the device for fresh position and status,
        // and pauses the seek and tick timers so they do not move the display during the drag.
        public void onStartTrackingTouch(SeekBar seekBar) {
            setProgressUpdateEnabled(false);
            PlaybackController deviceController = WAApplication.instance.getPlayController();
            if (deviceController != null) {
                deviceController.requestPositionUpdate();
                deviceController.requestStatusUpdate();
                PlayerStatus playerStatus = getPlayerStatus();
                if (playerStatus != null) {
                    playerStatus.seekTimer.setPaused(true);
                    playerStatus.tickTimer.setPaused(true);
                }
            }
        }


        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        // A drop at the bar's maximum (when that maximum is non-zero) skips to the next track
        // instead of seeking. For example, with a maximum of 240, a drop at 240 calls next() and a
        // drop at 239 calls seekTo(239). The finally block runs even when the controller throws or
        // is missing. It shows the dropped position, re-enables progress updates, records the seek
        // time, restarts the tick timer and resumes both timers.
        public void onStopTrackingTouch(SeekBar seekBar) {
            long progress = timeSeekBar.getProgress();
            PlayerStatus playerStatus;
            try {
                PlaybackController deviceController = WAApplication.instance.getPlayController();
                if (deviceController != null) {
                    if (progress == timeSeekBar.getMax() && progress != 0) {
                        deviceController.next();
                    } else {
                        deviceController.seekTo((int) progress);
                    }
                    deviceController.requestPositionUpdate();
                    deviceController.requestStatusUpdate();
                }
            } catch (Exception e) {
            } finally {
                timeTickView.setText(TimeFormatter.formatTime(progress));
                playerStatus = getPlayerStatus();
                setProgressUpdateEnabled(true);
                if (playerStatus != null) {
                    playerStatus.setSeekTime(progress);
                    playerStatus.tickTimer.restart();
                    playerStatus.tickTimer.setPaused(false);
                    playerStatus.seekTimer.setPaused(false);
                }
            }
        }
    };

    /**
     * The change is posted to the handler, so the drawable is set on the handler's thread
     * whichever thread the result callback arrives on.
     */
    private void updateFavoriteIcon(final boolean favorite) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (favorite) {
                        updateFavoriteDrawable(R.drawable.icon_favorite_p, 1);
                    } else {
                        updateFavoriteDrawable(R.drawable.icon_favorite_f, 0);
                    }

                }
            });
        }
    }

    /**
     * Ids of 0 or below are ignored. Valid ids go to setFavoriteDrawable along with the state.
     */
    private void updateFavoriteDrawable(int resourceId, int state) {
        if (resourceId > 0) {
            setFavoriteDrawable(resourceId, state);
        }
    }

    /**
     * A two-step request: VTunerApi.login first, then removeFavorite for the given id. Every
     * outcome hides the progress indicator and shows the not-favorite icon, and both failure paths
     * also show a toast. The icon therefore changes even when removal fails.
     */
    private void removeFavoriteTrack(final long songId) {
        VTunerApi.login(new VTunerCallback() {
            public void onSuccess() {
                VTunerCallback callback = new VTunerCallback() {
                    public void onSuccess() {
                        WAApplication.instance.showProgress(getActivity(), false, null);
                        updateFavoriteIcon(false);
                    }

                    public void onFailure(Throwable th) {
                        WAApplication.instance.showProgress(getActivity(), false, null);
                        updateFavoriteIcon(false);
                        WAApplication.instance.showToast(XiaoduPlayControlFragment.this.getActivity(), true, LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
                    }
                };
                VTunerApi.removeFavorite(songId, callback);
            }

            public void onFailure(Throwable th) {
                WAApplication.instance.showProgress(getActivity(), false, null);
                updateFavoriteIcon(false);
                WAApplication.instance.showToast(XiaoduPlayControlFragment.this.getActivity(), true, LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        });
    }

    /**
     * Shows a progress indicator and posts a 30000 ms fallback hide, then submits an "unlike_song"
     * request. Either result hides progress and calls removeCallbacksAndMessages(null) on the
     * shared handler. That cancels the fallback, but it also drops anything else pending, such as
     * hideVolumeRunnable or posted cover and model updates. Success posts favorite state 0.
     * Failure sets state 1 directly and shows a toast. Results are ignored once the fragment is
     * detached.
     */
    private void unlikeSong(LikeableSongInfo songItem) {
        LikeRequest likeRequest = new LikeRequest();
        WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("playview_Please_wait"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showProgress(XiaoduPlayControlFragment.this.getActivity(), false, null);
            }
        }, 30000);
        LikeRequest.Callback callback = new LikeRequest.Callback() {
            public void onSuccess() {
                if (XiaoduPlayControlFragment.this.getActivity() != null) {
                    WAApplication.instance.showProgress(XiaoduPlayControlFragment.this.getActivity(), false, null);
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setFavoriteState(0);
                            }
                        });
                    }
                }
            }

            public void onFailure(Throwable th) {
                if (XiaoduPlayControlFragment.this.getActivity() != null) {
                    WAApplication.instance.showProgress(XiaoduPlayControlFragment.this.getActivity(), false, null);
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    setFavoriteState(1);
                    WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
                }
            }
        };
        likeRequest.submit(songItem.songId, "unlike_song", callback);
    }

    /**
     * Removes the item from the station favorites, the same list updateFavoriteState checks with
     * isStationFavorite, and shows the not-favorite icon at once.
     */
    private void unfavoriteItem(SongInfo songInfo) {
        favoriteManager.removeStationFavorite(songInfo);
        setFavoriteState(0);
    }

    /**
     * A track that is not yet a favorite is added directly. One that already is goes through a
     * confirm dialog with its station id.
     */
    private void toggleFavorite(String source, SongInfo songInfo) {
        if (!favoriteManager.isFavorite(songInfo)) {
            if (favoriteManager.addFavorite(songInfo)) {
                WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("playview_collect_success"));
                setFavoriteState(1);
            } else {
                WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        } else {
            showConfirmDialog(source, songInfo, songInfo.stationId);
        }
    }

    /**
     * The fallback removal, used when no source-specific check matches. The icon is switched to
     * not-favorite without waiting on any result.
     */
    private void removeFromFavorites(SongInfo songInfo) {
        favoriteManager.removeFavorite(songInfo);
        setFavoriteState(0);
    }

    /**
     * The checks run in order and the first match wins. b_2.a and the fallback use plain removal,
     * b_2.h unlikes, b_2.c removes a station, and b_2.d removes through VTunerApi. The b_2.h route
     * casts to LikeableSongInfo, so any other SongInfo type throws ClassCastException there. The
     * songId received here is the stationId that toggleFavorite passed through showConfirmDialog.
     */
    private void handleFavoriteAction(String source, SongInfo songInfo, long songId) {
        if (org.teleal.cling.support.c.a.g.b_2.a(source)) {
            removeFromFavorites(songInfo);
            return;
        }
        if (org.teleal.cling.support.c.a.g.b_2.h(source)) {
            unlikeSong((LikeableSongInfo) songInfo);
            return;
        }
        if (org.teleal.cling.support.c.a.g.b_2.c(source)) {
            unfavoriteItem(songInfo);
            return;
        }
        if (org.teleal.cling.support.c.a.g.b_2.d(source)) {
            removeFavoriteTrack(songId);
            return;
        }
        removeFromFavorites(songInfo);
    }

    /**
     * Sources accepted by b_2.c get the station message followed by the item's title. All other
     * sources get a generic remove message. The dialog is dismissed before the removal runs, and
     * Cancel only dismisses it.
     */
    private void showConfirmDialog(final String source, final SongInfo songInfo, final long songId) {
        final TipsDialog confirmDialog = new TipsDialog(getContext());
        if (org.teleal.cling.support.c.a.g.b_2.c(source)) {
            confirmDialog.setMessage(LocalizedStrings.getString("playview_Confirm_to_cancel_collection_of_stations") + ": " + songInfo.title);
        } else {
            confirmDialog.setMessage(LocalizedStrings.getString("playview_Remove_from_the_list_"));
        }
        confirmDialog.setMessageColor(WAApplication.instance.getResources().getColor(R.color.black));
        confirmDialog.setButtonText(LocalizedStrings.getString("playview_Cancel"), LocalizedStrings.getString("devicelist_Confirm"));
        confirmDialog.setOnButtonClickListener(new TipsDialog.OnButtonClickListener() {
            public void onConfirmClick(Dialog dialog) {
                confirmDialog.dismiss();
                handleFavoriteAction(source, songInfo, songId);
            }

            public void onCancelClick(Dialog dialog) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Both circular cover views get the same smoothness of 20, so the inner circle and the
     * rotating ring render alike.
     */
    public void initCoverViews() {
        rotateCover.setSmoothness(20);
        circleImage.setSmoothness(20);
        initAnimations();
    }

    private void initAnimations() {

    }

    /**
     * The same non-null URL as the one already shown returns at once. A new URL clears
     * defaultCoverShown, so a later empty track can show the default cover again. The target image
     * comes from coverState and is copied into a final local for the listener. Glide uses the
     * placeholder resource for both placeholder and error, keeps the memory cache, caches source
     * data on disk, and decodes to a bitmap.
     */
    private void loadCover(String coverUrl) {
        if (coverUrl != null && coverUrl.equals(currentCoverUrl)) {
            return;
        }
        defaultCoverShown = false;
        currentCoverUrl = coverUrl;

        ImageView target = null;
        if (coverState == circleCoverState) {
            target = circleImage;
        } else if (coverState == deezerCoverState || coverState == spotifyCoverState) {
            target = ihrImage;
        }

        ImageView target1 = target;
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                .setAsBitmap(true).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(getPlaceholderRes())
                .setErrorResId(getPlaceholderRes())
                .build();
        GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(), coverUrl, config, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // Drops stale results. If loads for A and then B start and A finishes last, A's
                // URL no longer equals currentCoverUrl and its bitmap is discarded.
                if (coverUrl.equals(currentCoverUrl)) {
                    showCover(bitmap, target1);
                    if (spinCoverEnabled) {
                        // Blurring runs on its own thread. The thread hands the blurred bitmap to
                        // showBackgroundCover, which posts the image change back through handler.
                        new CoverBlurThread(bitmap).start();
                    }
                }
            }

            @Override
            public void onError() {
                // TextUtils.equals also treats two nulls as equal. A failed load shows the
                // placeholder in the cover and the default background.
                if (TextUtils.equals(coverUrl, currentCoverUrl)) {
                    showCover(null, target1);
                    showBackgroundCover((Bitmap) null);
                }
            }
        });
    }

    /**
     * A null target, which happens while coverState is -1, or a detached fragment skips the update
     * entirely. updateCover runs on the calling thread. The image change itself is posted, and a
     * null bitmap gets the placeholder through CoverPlaceholder.
     */
    private void showCover(final Bitmap bitmap, final ImageView target) {
        if (target == null || getActivity() == null) {
            return;
        }
        updateCover(bitmap);
        handler.post(new Runnable() {
            @Override
            public void run() {
                int placeholderRes = getPlaceholderRes();
                if (bitmap == null) {
                    CoverPlaceholder.showDefault(target, getActivity(), placeholderRes);
                } else {
                    target.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Called both from the main thread and from CoverBlurThread. The shadow image is therefore set
     * through handler, while updateBlurBackground runs on whichever thread called this method. A
     * null bitmap shows the fixed default cover resource.
     */
    private void showBackgroundCover(final Bitmap bitmap) {
        if (getActivity() == null || handler == null || shadowView == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                int resId = getDefaultCoverRes();
                if (bitmap == null) {
                    CoverPlaceholder.showDefault(shadowView, getActivity(), resId);
                } else {
                    shadowView.setImageBitmap(bitmap);
                }
            }
        });
        updateBlurBackground(bitmap);
    }

    /**
     * Mode 0 is list loop, 1 is single loop and 2 is shuffle. Mode 3 is rewritten to 2 in the
     * status object. Any other value is reset to 0. For example, mode 7 becomes 0 and shows the
     * list-loop icon.
     */
    private void setLoopMode(PlayerStatus status) {
        if (modeButton != null) {
            switch (status.getPlayMode()) {
                case 0:
                    setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);
                    break;
                case 1:
                    setModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle_main);
                    break;
                case 2:
                    setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_main);
                    break;
                case 3:
                    status.setPlayMode(2);
                    setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_main);
                    break;
                default:
                    status.setPlayMode(0);
                    setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);
            }
        }
    }

    /**
     * The icon is set as the button's background, not its image. With tinting on, a ColorStateList
     * is built from an active and an inactive color, and a disabled button uses disabledColor as
     * its active color. Because it reads isEnabled, this must run after updateControlsEnabled to
     * match the current state.
     */
    private void applyIconTint(int resId, View targetButton) {
        if (resId <= 0) {
            return;
        }
        if (targetButton == null) {
            return;
        }
        Drawable iconDrawable = resources.getDrawable(resId);
        if (iconDrawable != null) {
            Drawable tintedIcon = LocalizedStrings.wrap(iconDrawable);
            if (tintedIcon != null) {
                if (ThemeFlags.tintIcons) {
                    int active = ThemeColors.highlightColor;
                    int inactive = ThemeColors.iconPressed;
                    if (!targetButton.isEnabled()) {
                        active = ThemeColors.disabledColor;
                    }
                    ColorStateList tintState = LocalizedStrings.createColorStateList(active, inactive);
                    if (tintState != null) {
                        tintedIcon = LocalizedStrings.tint(tintedIcon, tintState);
                    }
                }

                if (tintedIcon != null) {
                    targetButton.setBackground(tintedIcon);
                }
            }
        }
    }

    /**
     * The source icon is wrapped and set as the background without any tint.
     */
    private void setSourceIcon(int resId) {
        if (resId <= 0) {
            return;
        }
        if (sourceIcon == null) {
            return;
        }
        Drawable iconDrawable = resources.getDrawable(resId);
        if (iconDrawable != null) {
            Drawable tintedIcon = LocalizedStrings.wrap(iconDrawable);
            if (tintedIcon != null) {
                if (-1 != -1) {
                    tintedIcon = LocalizedStrings.tintDrawable(WAApplication.instance, tintedIcon, -1);
                }
                if (tintedIcon != null) {
                    sourceIcon.setBackground(tintedIcon);
                }
            }
        }
    }

    /**
     * The icon is wrapped and set as the favorite button's background with no tinting, unlike the
     * transport buttons.
     */
    private void setFavoriteDrawable(int resId, int state) {
        if (resId <= 0) {
            return;
        }
        Drawable iconDrawable = resources.getDrawable(resId);
        if (iconDrawable != null) {
            Drawable tintedIcon = LocalizedStrings.wrap(iconDrawable);
            if (tintedIcon != null) {
                if (tintedIcon != null) {
                    favoriteButton.setBackground(tintedIcon);
                }
            }
        }
    }

    private void setMoreIcon(int resId) {
        applyIconTint(resId, moreButton);
    }

    private void setPlayIcon(int resId) {
        applyIconTint(resId, playButton);
    }

    private void setPrevIcon(int resId) {
        applyIconTint(resId, prevButton);
    }

    /**
     * With tinting off, the next button keeps whatever background it already has.
     */
    private void setNextIcon(int resId) {
        if (ThemeFlags.tintIcons) {
            applyIconTint(resId, nextButton);
        }
    }

    private void setModeIcon(int resId) {
        applyIconTint(resId, modeButton);
    }

    /**
     * This numbering differs from setLoopMode. Mode 0 is list loop, 2 shuffle-list, 3 shuffle and
     * 4 single. Mode 1 and any other value are reset to 0. For example, mode 1 shows single loop
     * in setLoopMode but is reset to list loop here.
     */
    private void setSpotifyLoopMode(PlayerStatus status) {
        if (modeButton != null) {
            switch (status.getPlayMode()) {
                case 0:
                    setSpotifyModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);
                    break;
                case 2:
                    setSpotifyModeIcon(R.drawable.select_icon_playtrl_cvtloopshufflelist);
                    break;
                case 3:
                    setSpotifyModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_main);
                    break;
                case 4:
                    setSpotifyModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle_x);
                    break;
                default:
                    status.setPlayMode(0);
                    setSpotifyModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);

            }
        }
    }

    private void setSpotifyModeIcon(int resId) {
        applyIconTint(resId, modeButton);
    }

    /**
     * Copies the status song id into the shared songInfo before looking it up, so FavoriteManager
     * matches by the current id. Sources accepted by b_2.c are checked against station favorites.
     * A disabled favorite button always shows the none icon (-1), whatever the lookup says.
     */
    private void updateFavoriteState(PlayerStatus info) {
        String source = info.getTrackSource();
        String songId = info.getSongId();
        SongInfo item = info.songInfo;
        item.songId = songId;

        boolean isFavorite = false;
        if (org.teleal.cling.support.c.a.g.b_2.c(source)) {
            isFavorite = favoriteManager.isStationFavorite(item);
        } else {
            isFavorite = favoriteManager.isFavorite(item);
        }
        if (favoriteButton.isEnabled()) {
            if (isFavorite) {
                setFavoriteState(1);
            } else {
                setFavoriteState(0);
            }
        } else {
            setFavoriteState(-1);
        }
    }

    /**
     * Nothing happens without a current device. The mode button has no action. Previous is
     * throttled by prevTimer and sent only once it has expired. Next and play/pause go straight to
     * sendButtonClicked. Song list opens at most once per 1000 ms: clicks at 5000 and 5800 ms open
     * it once, and a third at 6100 ms opens it again. The title opens the global page when
     * available, otherwise the device list.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            DeviceItem currentDevice = getDeviceItem();
            if (currentDevice == null || view == null) {
                return;
            }
            PlayerStatus status = currentDevice.playerStatus;
            if (view == modeButton) {
            } else if (view == prevButton) {
                if (currentDevice.playerStatus.prevTimer.isExpired()) {
                    currentDevice.playerStatus.prevTimer.restart();
                    sendButtonClicked(ButtonClicked.PREVIOUS, token);
                }
            } else if (view == nextButton) {
                sendButtonClicked(ButtonClicked.NEXT, token);
            } else if (view == moreButton) {
                toggleVolumeBox();
            } else if (view == contentLayout) {
                hideVolumeBox();
            } else if (view == playButton) {
                if (currentDevice != null) {
                    sendButtonClicked(ButtonClicked.PLAY_PAUSE, token);
                }
            } else if (view == backButton) {
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).goBack(true);
                }
            } else if (view == songListButton) {
                long ts = System.currentTimeMillis();
                if (ts - lastClickTime > 1000) {
                    lastClickTime = ts;
                    Intent intent = new Intent(getActivity(), CurrPlayListActivity.class);
                    startActivity(intent);
                }
            } else if (view == favoriteButton) {
                // A favorite press with neither a title nor a song id is ignored. Otherwise the id
                // is written into songInfo before toggling. Sources accepted by b_2.a must also
                // pass b_2.b, or a toast refuses the action.
                String id = status.getSongId();
                if (TextUtils.isEmpty(status.songInfo.title)
                        && TextUtils.isEmpty(id)) {
                    return;
                }
                String source = status.getTrackSource();
                SongInfo item;

                if (org.teleal.cling.support.c.a.g.b_2.a(source)) {
                    item = status.songInfo;
                    item.songId = id;
                } else {
                    item = status.songInfo;
                    item.songId = id;
                }

                if (org.teleal.cling.support.c.a.g.b_2.a(source)) {
                    if (org.teleal.cling.support.c.a.g.b_2.b(source)) {
                        toggleFavorite(source, item);
                    } else {
                        WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
                        return;
                    }
                } else {
                    toggleFavorite(source, item);
                }
            } else if (view == collapseButton) {
                // Asks FragMenuContentCT to hide the play view. The fragment itself stays in
                // place.
                FragMenuContentCT.setPlayViewVisible(getActivity(), false);
            } else if (view == titleView) {
                if (AppConfig.globalPageEnabled && isGlobalPageAvailable()) {
                    Intent intent = new Intent(getActivity(), FragGlobalActivity.class);
                    intent.putExtra(FragGlobalActivity.EXTRA_TYPE, 1);
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                } else {
                    ((MusicContentPagersActivity) getActivity()).showDeviceList(true);
                }
            }
        }
    };

    /**
     * Timestamp of the last accepted song-list click, used only for that 1000 ms debounce.
     */
    private long lastClickTime = 0;

    /**
     * State -1 shows icon_favorite_none, 0 shows icon_favorite_f and 1 shows icon_favorite_p. Any
     * other value changes nothing.
     */
    public void setFavoriteState(int state) {
        switch (state) {
            case -1:
                updateFavoriteDrawable(R.drawable.icon_favorite_none, -1);
                break;

            case 0:
                updateFavoriteDrawable(R.drawable.icon_favorite_f, 0);
                break;

            case 1:
                updateFavoriteDrawable(R.drawable.icon_favorite_p, 1);
                break;

            default:
                break;
        }
    }

    /**
     * Each UI change is posted to handler rather than run on the notifying thread. Data that is
     * not an UpdateEvent is ignored. Album info, seek time, play status, volume and alias events
     * each refresh only their part. The two cover event types are ignored. Every other type
     * refreshes the whole screen. The playerStatus captured now is the one the posted task uses.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (getActivity() == null || handler == null) {
            return;
        }
        PlayerStatus playerStatus = getPlayerStatus();
        if (playerStatus == null) {
            AppLog.error("vfrag", "deviceInfoExt==>null ");
            return;
        }
        if (data instanceof UpdateEvent) {
            UpdateType eventType = ((UpdateEvent) data).getType();
            if (eventType.equals(UpdateType.TYPE_UPDATE_ALBUMINFO)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTrackInfo(playerStatus, "from onUpdate");
                    }
                });
            } else if (eventType.equals(UpdateType.TYPE_UPDATE_SEEKTIME)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTimeProgress(playerStatus);
                    }
                });
            } else if (eventType.equals(UpdateType.TYPE_UPDATE_PLAYSTATUS)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayState(playerStatus);
                    }
                });
            } else if (eventType.equals(UpdateType.TYPE_UPDATE_VOLUME)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateVolumeProgress(playerStatus);
                    }
                });
            } else if (eventType.equals(UpdateType.TYPE_UPDATE_ALIAS)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateHeaderTitle();
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent("ct header alias"));
                            getActivity().sendBroadcast(new Intent("bottom alias"));
                        }
                    }
                });
            } else if (eventType.equals(UpdateType.TYPE_UPDATE_COVER_COMMON_BLURBG)) {
            } else if (eventType.equals(UpdateType.TYPE_UPDATE_COVER)) {
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.info("IHeartRadioPlayView", "update updateUIAll");
                        updateUIAll();
                    }
                });
            }
        }
    }

    /**
     * Substring checks on the track source run in order and the first match wins. For example, a
     * source containing both "TuneIn" and "vTuner" gets the TuneIn icon. A non-blank source that
     * matches nothing keeps the dlna icon, as does a null source. Only a blank source falls
     * through to the play-medium checks, which end with the same dlna fallback.
     */
    private int defaultSourceIcon(PlayerStatus deviceInfo) {
        int iconId = R.drawable.icon_source_type_usb;
        iconId = R.drawable.icon_source_type_dlna;

        String trackSource = deviceInfo.getTrackSource();
        String playMedium = deviceInfo.getPlayMedium();
        if (trackSource != null) {
            if (trackSource.contains("_RemoteLocal")) {
                iconId = R.drawable.icon_source_type_phone;
            } else if (trackSource.contains("USBDiskQueue")) {
                iconId = R.drawable.icon_source_type_usb;
            } else if (trackSource.contains("MyFavouriteQueue")) {
                iconId = R.drawable.icon_source_type_dlna;
            } else if (trackSource.equalsIgnoreCase("RadioNet")) {
                iconId = R.drawable.sourcemanage_sourcehome_025_selected;
            } else if (trackSource.contains(org.teleal.cling.support.c.a.g.a_2.c)) {
                iconId = R.drawable.sourcemanage_sourcehome_004_selected;
            } else if (trackSource.contains(org.teleal.cling.support.c.a.g.a_2.d)) {
                iconId = R.drawable.sourcemanage_sourcehome_004_selected;
            } else if (trackSource.contains("TuneIn")) {
                iconId = R.drawable.sourcemanage_sourcehome_006_selected;
            } else if (trackSource.contains("vTuner")) {
                iconId = R.drawable.sourcemanage_sourcehome_018_selected;
            } else if (trackSource.contains("Douban")) {
                iconId = R.drawable.sourcemanage_sourcehome_007_selected;
            } else if (trackSource.contains("Pandora")) {
                iconId = R.drawable.sourcemanage_sourcehome_005_selected;
                // Pandora sources get a different icon when the play medium is "ALEXA_PANDORA", in
                // any letter case.
                if (playMedium != null &&
                        playMedium.toUpperCase().equals("ALEXA_PANDORA")) {
                    iconId = R.drawable.sourcemanage_sourcehome_pandora_026;
                }
            } else if (trackSource.contains("Ximalaya")) {
                iconId = R.drawable.sourcemanage_sourcehome_009_selected;
            } else if (trackSource.toUpperCase().contains("SPOTIFY")) {
                iconId = R.drawable.spotify_logo;
            } else if (trackSource.contains("iHeartRadio")) {
                iconId = R.drawable.sourcemanage_sourcehome_008_selected;
            } else if (org.teleal.cling.support.c.a.g.b_2.k(trackSource)) {
                iconId = R.drawable.sourcemanage_sourcehome_012_selected;
            } else if (trackSource.contains("Qingtingfm")) {
                iconId = R.drawable.sourcemanage_sourcehome_011_selected;
            } else if (trackSource.contains("QPLAY")) {
                iconId = R.drawable.sourcemanage_sourcehome_012_selected;
            } else if (trackSource.contains("Tidal")) {
                iconId = R.drawable.sourcemanage_sourcehome_013_selected;
            } else if (trackSource.contains("Rhapsody")) {
                iconId = R.drawable.sourcemanage_sourcehome_016_selected;
            } else if (trackSource.contains("AldiLife")) {
                iconId = R.drawable.sourcemanage_sourcehome_aldi_selected;
            } else if (trackSource.contains("Qobuz")) {
                iconId = R.drawable.sourcemanage_sourcehome_022_selected;
            } else if (trackSource.contains("Deezer")) {
                iconId = R.drawable.deezer_logo;
            } else {
                if (trackSource.trim().length() != 0) {

                } else if (playMedium.equals("AIRPLAY")) {
                    iconId = R.drawable.icon_source_type_airplay;
                } else if (playMedium.equals("BLUETOOTH")) {
                    iconId = R.drawable.icon_source_type_bt;
                } else if (playMedium.equals("LINE-IN")) {
                    iconId = R.drawable.icon_source_type_line_in;
                } else if (playMedium.equals("SECORD_LINEIN")) {
                    iconId = R.drawable.sourcemanage_sourcehome_linein2_selected;
                } else if (playMedium.toUpperCase().equals("FM")) {
                    iconId = R.drawable.sourcemanage_sourcehome_radio_selected;
                } else if (playMedium.equals("SONGLIST-LOCAL_TF")) {
                    iconId = R.drawable.icon_source_type_usb;
                } else if (playMedium.equals("OPTICAL")) {
                    iconId = R.drawable.icon_source_type_optical;
                } else if (playMedium.toUpperCase().equals("UDISK")) {
                    iconId = R.drawable.icon_source_type_usb;
                } else if (playMedium.toUpperCase().equals("SPOTIFY")) {
                    iconId = R.drawable.spotify_logo;
                } else if (org.teleal.cling.support.c.a.g.b_2.l(playMedium)) {
                    iconId = R.drawable.icon_source_type_alirpc;
                } else if (playMedium.toUpperCase().equals("ALEXA_PANDORA")) {
                    iconId = R.drawable.sourcemanage_sourcehome_pandora_026;
                } else if (playMedium.toUpperCase().equals("RCA")) {
                    iconId = R.drawable.icon_menu_rcaf;
                } else {
                    iconId = R.drawable.icon_source_type_dlna;
                }
            }
        }

        return iconId;
    }

    /**
     * The only entry point for choosing the source icon. It currently returns the default mapping
     * unchanged.
     */
    private int resolveSourceIcon(PlayerStatus info) {
        return defaultSourceIcon(info);
    }

    /**
     * Circle mode shows both circular views and the shadows and hides the square cover. coverState
     * then selects circleImage as the load target and lets controlRotation act.
     */
    private void useCircleCover() {
        coverState = circleCoverState;
        shadowView.setVisibility(View.VISIBLE);
        shadowPercentView.setVisibility(View.VISIBLE);

        rotateCover.setVisibility(View.VISIBLE);
        circleImage.setVisibility(View.VISIBLE);
        ihrImage.setVisibility(View.GONE);
    }

    /**
     * Square cover with shadows. Rotation requests are ignored in this mode.
     */
    private void useDeezerCover() {
        coverState = deezerCoverState;
        shadowView.setVisibility(View.VISIBLE);
        shadowPercentView.setVisibility(View.VISIBLE);

        rotateCover.setVisibility(View.GONE);
        circleImage.setVisibility(View.GONE);
        ihrImage.setVisibility(View.VISIBLE);
    }

    /**
     * Square cover without shadows. Because this state has the same value as the Deezer one,
     * checks on coverState cannot tell the two apart.
     */
    private void useSpotifyCover() {
        coverState = spotifyCoverState;
        shadowView.setVisibility(View.GONE);
        shadowPercentView.setVisibility(View.GONE);

        rotateCover.setVisibility(View.GONE);
        circleImage.setVisibility(View.GONE);
        ihrImage.setVisibility(View.VISIBLE);
    }

    /**
     * Repeat calls do nothing until loadCover clears defaultCoverShown. Resetting currentCoverUrl
     * makes the next loadCover count as a new URL. It also discards any load still in flight,
     * because that load's URL no longer matches.
     */
    private void showDefaultCover() {
        if (defaultCoverShown) {
            return;
        }
        defaultCoverShown = true;
        currentCoverUrl = "";
        AppLog.info("BasePlayView", "showDefCover");

        ImageView target = null;
        if (coverState == circleCoverState) {
            target = circleImage;
        } else if (coverState == deezerCoverState || coverState == spotifyCoverState) {
            target = ihrImage;
        }
        ImageView target1 = target;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target1 != null) {
                    target1.setImageResource(getPlaceholderRes());
                }
                int res = getDefaultCoverRes();
                CoverPlaceholder.showDefault(shadowView, getActivity(), res);
            }
        });
        updateBlurBackground((Bitmap) null);
    }

    /**
     * Returns the same launch image for every status. The player status it reads does not affect
     * the result.
     */
    public int getDefaultCoverRes() {
        PlayerStatus playerStatus = getPlayerStatus();
        return R.drawable.launchflow_launchimage_001_an;
    }

    /**
     * The alternate placeholder is used only when player status exists and isSpecialMode is true.
     * Otherwise the standard one is used.
     */
    public int getPlaceholderRes() {
        PlayerStatus playerStatus = getPlayerStatus();
        if (playerStatus == null) {
            return R.drawable.audioplay_playhome_001;
        }
        return (playerStatus == null || !isSpecialMode()) ? R.drawable.audioplay_playhome_001
                : R.drawable.audioplay_playhome_001_spotify;
    }

    /**
     * Acts only in circle mode. Code 1 starts rotation, 2 pauses it, 3 cancels it and 4 resets it,
     * each applied to both circular views through handler. Any other code does nothing.
     */
    private void controlRotation(final int type) {
        if (coverState == circleCoverState && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    switch (type) {
                        case 1:
                            if (circleImage != null) {
                                circleImage.roatateStart();
                            }
                            if (rotateCover != null) {
                                rotateCover.roatateStart();
                            }
                            break;
                        case 2:
                            if (circleImage != null) {
                                circleImage.roatatePause();
                            }
                            if (rotateCover != null) {
                                rotateCover.roatatePause();
                            }
                            break;
                        case 3:
                            if (circleImage != null) {
                                circleImage.roatateCancel();
                            }
                            if (rotateCover != null) {
                                rotateCover.roatateCancel();
                            }
                            break;
                        case 4:
                            if (circleImage != null) {
                                circleImage.resetRoatate();
                            }
                            if (rotateCover != null) {
                                rotateCover.resetRoatate();
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Discovery stops while the screen is not visible, but the manager is kept so the next
     * onResume reuses it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (null != discoveryManager) {
            discoveryManager.stopLanDiscovery();
        }
    }

    /**
     * One thread is started per successful cover load. It blurs the bitmap and hands the result to
     * showBackgroundCover. A null bitmap or a detached fragment ends it without any change.
     */
    class CoverBlurThread extends Thread {

        private Bitmap coverBitmap;

        CoverBlurThread(Bitmap bitmap) {
            this.coverBitmap = bitmap;
        }

        @Override
        public void run() {
            super.run();
            if (coverBitmap == null || getActivity() == null) {
                return;
            }
            Bitmap afterBlurBitmap = ImageBlurUtil.blur(coverBitmap, getActivity());
            showBackgroundCover(afterBlurBitmap);
        }
    }

    /**
     * A new Gson with serializeNulls is built on each call, so null payload fields show up in the
     * log as null instead of being left out, as Gson does by default.
     */
    private static String toJson(Object object) {
        return new com.google.gson.GsonBuilder().serializeNulls().create().toJson(object);
    }
}
