/*
 * Runs the playback control page for the selected device. It shows the song title, artist, cover
 * art, source icon, elapsed and total time, volume, play mode and favorite state, and sends play,
 * pause, seek, skip, volume and play-mode commands through the application's PlaybackController.
 * Updates arrive two ways: as broadcasts, received only between onResume and onPause, and as
 * ModelNotifier events passed to update(). Both lead to updateUiAll or to a narrower refresh
 * posted to the fragment's handler. updateUiAll either hands the status to another play view or
 * runs its refresh steps in a fixed order, setting button enable states before drawing the icons
 * that read them. Favorites are toggled per source through FavoriteManager, a LikeRequest, or a
 * vTuner call chain that logs in before each request, and each of these paths ends in
 * updateFavoriteIcon.
 */
package com.galsaza.view.pagesmsccenter;

import config.AppConfig;
import config.ThemeColors;
import config.ThemeFlags;

import android.app.Dialog;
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.galsaza.deviceapi.FavoriteManager;
import com.galsaza.deviceapi.MultiRoomSync;
import com.galsaza.deviceapi.like.LikeRequest;
import com.galsaza.deviceapi.util.log.AppLog;
import com.galsaza.api.vtuner.VTunerApi;
import com.galsaza.api.vtuner.VTunerCallback;
import com.galsaza.api.vtuner.VTunerItemsCallback;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayerStatus;
import com.galsaza.model.LikeableSongInfo;
import com.galsaza.model.SongInfo;
import com.galsaza.model.TimeFormatter;
import com.galsaza.model.deezer.DeezerSongInfo;
import com.galsaza.model.notify.ModelNotifier;
import com.galsaza.model.notify.UpdateEvent;
import com.galsaza.model.notify.UpdateType;
import com.galsaza.model.vtuner.VTunerAccount;
import com.galsaza.model.vtuner.VTunerItem;
import com.galsaza.model.vtuner.VTunerStation;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.PlaybackController;
import com.galsaza.service.seek.SeekBarAdapter;
import com.galsaza.service.seek.SeekCallback;
import com.galsaza.utils.RegionUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.ConfirmDialog;
import com.galsaza.view.dialog.MessageDialog;
import com.galsaza.view.dialog.TipsDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.cover.CoverPlaceholder;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The Observer interface lets the fragment receive ModelNotifier events. It is registered in
 * onCreate and removed in onDestroy, so events can arrive while no view exists, and the refresh
 * methods therefore check their views for null.
 */
public class NewPlayControlFragment extends BasePlayView implements Observer {
  private RelativeLayout songTimeBox;
  private TextView tickTimeView;
  private TextView totalTimeView;
  private SeekBar timeSeekBar;
  private ImageView modeButton;
  private ImageView moreButton;
  private ImageView prevButton;
  private ImageView nextButton;
  private ImageView playButton;
  private ImageView favoriteButton; // song collection
  private ImageView songListButton;
  private TextView songNameView;
  private TextView singerNameView;
  private SeekBar volumeSeekBar;
  private LinearLayout volumeBox;
  private ImageView volumeBarView;
  /**
   * Created in onCreate and used for both the song collection and the station favorites. The add,
   * remove and lookup calls all go through this one instance.
   */
  private FavoriteManager favoriteManager;
  private LinearLayout contentLayout;

  private View rootView;
  private ImageView shadowImage;
  private ImageView shadowPercentImage;
  private Button backButton;
  private Button collapseButton;
  private TextView titleView;
  private ImageView sourceIcon;

  private ImageView subSourceIcon;

  /**
   * When true, every successful cover load also starts a BlurThread that produces the blurred page
   * background from the same bitmap.
   */
  private boolean blurCovers = true;
  private RelativeLayout imagesLayout = null;
  private CircleImageView rotateCover = null;
  private CircleImageView circleCover = null;
  private ImageView iHeartCover = null;
  private TextView qualityView = null;

  /**
   * Taken from the application object in onCreate, so it is null until onCreate has run. Every
   * drawable, color and dimension lookup made through it must happen after that.
   */
  Resources appResources = null;

  /**
   * Built with the no-argument constructor, so it is bound to the looper of the thread that
   * constructs the fragment. Every view change made from callbacks is posted through it, and so
   * are the delayed volume-bar hide and the progress timeouts.
   */
  Handler handler =
      new Handler() {

        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
        }
      };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered here and removed in onDestroy, so the observer lives as long as the fragment and
    // not only as long as its view.
    ModelNotifier.getInstance().addObserver(this);
    this.favoriteManager = new FavoriteManager();

    // Resolved once here. The theme and icon helpers read it later without checking for null.
    appResources = WAApplication.instance.getResources();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    ModelNotifier.getInstance().deleteObserver(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated view is cached in rootView and reused when the fragment's view is recreated.
    // This keeps the cover size, the themed drawables and the text already set on the views.
    if (rootView == null) {
      rootView = inflater.inflate(com.galsaza.AllStream.R.layout.frag_play_control_new, null);
    } else {
      // A View can have only one parent, and adding a view that still has one throws
      // IllegalStateException. The cached root is therefore detached from its previous container
      // before it is returned again.
      if (rootView.getParent() != null) {
        ViewGroup parent = (ViewGroup) rootView.getParent();
        parent.removeView(rootView);
      }
    }

    // findViews must run first, because bindListeners and setupCovers dereference the fields it
    // fills. All three run again on every onCreateView, even when the root view is reused.
    findViews();
    bindListeners();
    setupCovers();

    return rootView;
  }

  /**
   * Guards against registering the receiver twice and against unregistering it when it was never
   * registered, since unregisterReceiver throws IllegalArgumentException for a receiver it does
   * not know.
   */
  boolean isReceiverRegistered = false;

  @Override
  public void onResume() {
    super.onResume();

    // The receiver is registered once per resume. It is removed in onPause, so while the fragment
    // is paused only ModelNotifier events reach it.
    if (!isReceiverRegistered) {
      IntentFilter filter = new IntentFilter();
      // IntentFilter matches actions by exact string equality, so these literals, including their
      // trailing and doubled spaces, must match the senders' strings character for character.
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
      filter.addAction("alexa pandora skip limit");

      // Registered with the hosting activity, so getActivity() must be non-null here. It is always
      // attached during onResume.
      getActivity().registerReceiver(receiver, filter);

      isReceiverRegistered = true;
    }

    AppLog.info("IHeartRadioPlayView", "OnReume updateUIAll");
    // Refreshes the whole page on every resume, because any broadcasts sent while paused were
    // missed.
    updateUiAll();
  }

  @Override
  public void onPause() {
    super.onPause();

    // Mirrors the check in onResume, so each pause removes only the registration that the matching
    // resume added.
    if (isReceiverRegistered) {
      getActivity().unregisterReceiver(receiver);
      isReceiverRegistered = false;
    }
  }

  /**
   * Flips the volume box between GONE and VISIBLE and switches the more-button icon to match. A
   * box that is INVISIBLE matches neither branch and is left unchanged.
   */
  private void toggleVolumeBar() {
    // Cancels any pending auto-hide first. Otherwise an earlier timer could hide a box that was
    // just reopened, or fire after the box was already closed.
    handler.removeCallbacks(hideVolumeRunnable);

    if (volumeBox.getVisibility() == View.VISIBLE) {
      volumeBox.setVisibility(View.GONE);
      setMoreIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtmore_vol_main);
    } else if (volumeBox.getVisibility() == View.GONE) {
      volumeBox.setVisibility(View.VISIBLE);
      setMoreIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtmore_vol_highlighted);

      // Hide in about 5 seconds
      handler.postDelayed(hideVolumeRunnable, 5 * 1000);
    }
  }

  /**
   * Closes the volume box at once and drops the pending auto-hide. Unlike toggleVolumeBar, it
   * never opens the box.
   */
  private void hideVolumeBar() {
    handler.removeCallbacks(hideVolumeRunnable);
    volumeBox.setVisibility(View.GONE);
    setMoreIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtmore_vol_main);
  }

  @Override
  public void setUserVisibleHint(boolean isUiVisible) {
    super.setUserVisibleHint(isUiVisible);

    if (isUiVisible) {
      // The full refresh is delayed by 200 ms rather than run at once. It still calls updateUiAll,
      // which returns early if the fragment has no activity by then.
      handler.postDelayed(
          new Runnable() {
            @Override
            public void run() {
              AppLog.info(
                  "IHeartRadioPlayView",
                  "setUserVisibleHint updateUIAll");
              updateUiAll();
            }
          },
          200);
    }

    // Runs for both shown and hidden, so the volume bar is closed on any visibility change, once
    // onCreateView has bound it.
    if (volumeBox != null) {
      hideVolumeBar();
    }
  }

  /**
   * Handles the actions registered in onResume. Every broadcast is ignored while FragMenuContentCT
   * reports its menu as open.
   */
  BroadcastReceiver receiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          if (FragMenuContentCT.isMenuOpen) {
            return;
          }

          String action = intent.getAction();
          // The skip-limit action does not return, so after the optional toast it falls through to
          // the status check and then to a full refresh.
          if (action.equals("alexa pandora skip limit")) {
            DeviceItem activeDevice = WAApplication.instance.currentDevice;

            String skipLimitHint = intent.getStringExtra("skip_limit_hint");
            String uuid = intent.getStringExtra("uuid");

            // The toast is shown only when the broadcast's uuid matches the current device's uuid.
            // Hints meant for other devices in the network are dropped.
            if (uuid != null
                && activeDevice != null
                && uuid.equals(activeDevice.uuid)) {
              if (skipLimitHint != null) {
                WAApplication.instance.showToast(getActivity(), true, skipLimitHint);
              }
            }
          } else if (action.equals("play controller volume bar hide")) {
            // This action closes the volume bar and nothing else. Returning here skips the status
            // refresh.
            hideVolumeBar();
            return;
          } else if (action.equals("volume button open and update infos")) {
            // Accepted by the filter but ignored here: it returns before any refresh.
            return;
          }

          // Every remaining action needs the current status. With no status the broadcast is
          // logged and dropped.
          PlayerStatus status = getPlayerStatus();

          if (status == null) {
            AppLog.error("vfrag", "deviceInfoExt==>null ");
          } else {
            // Time ticks and volume changes refresh only their own view because they arrive often.
            // Every other registered action triggers a full updateUiAll.
            if (action.equals("tick time update ")) {
              updateTimeProgress(status);
            } else if (action.equals("volume update ")) {
              updateVolumeProgress(status);
            } else {
              AppLog.info(
                  "IHeartRadioPlayView",
                  "BroadcastReceiver updateUIAll");
              updateUiAll();
            }
          }
        }
      };

  /**
   * Attached to the volume box. It asks the parent chain not to intercept the gesture, so a
   * scrolling container cannot take over a drag on the volume seek bar.
   */
  View.OnTouchListener touchInterceptListener =
      new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          v.getParent().requestDisallowInterceptTouchEvent(true);
          // Returning false leaves the event unconsumed, so the touched view still receives and
          // handles it.
          return false;
        }
      };

  /**
   * The delayed auto-hide posted by toggleVolumeBar and by onTrackingStopped. It restores the
   * normal more-button icon along with hiding the box.
   */
  Runnable hideVolumeRunnable =
      new Runnable() {
        @Override
        public void run() {
          volumeBox.setVisibility(View.GONE);
          setMoreIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtmore_vol_main);
        }
      };

  /**
   * Wrapped in a SeekBarAdapter in bindListeners. These callbacks send the volume, hold and resume
   * the device's volume timer, and cancel or re-arm the auto-hide.
   */
  SeekCallback volumeChangeListener =
      new SeekCallback() {
        @Override
        public void onVolumeChanged(int volume) {
          // Applied as the value changes, not only on release, so the device and any slaves follow
          // the drag.
          applyVolumeLevel(volume);
        }

        @Override
        public void onTrackingStopped() {
          DeviceItem activeDevice = getDeviceItem();
          if (activeDevice != null) {
            // Unpauses the timer that onTrackingStarted paused. The restart happens after the
            // unpause, so the timer starts again from the moment the finger lifts.
            activeDevice.playerStatus.volumeTimer.setPaused(false);
            activeDevice.playerStatus.volumeTimer.restart();
          }
          // Tells other UI parts that a drag has ended so they can refresh.
          WAApplication.instance.sendBroadcast(new Intent("Action_Update_DragUI_All"));
          // The auto-hide is re-armed only after the finger lifts. onTouchStarted had cancelled
          // it, so the box stays open for the whole drag.
          handler.postDelayed(hideVolumeRunnable, 5 * 1000);
        }

        @Override
        public void onTouchStarted() {
          // Cancel hiding the volume interface
          handler.removeCallbacks(hideVolumeRunnable);
        }

        @Override
        public void onTrackingStarted() {
          DeviceItem activeDevice = getDeviceItem();
          if (activeDevice != null) {
            // The timer is paused for the length of the drag and resumed in onTrackingStopped.
            activeDevice.playerStatus.volumeTimer.setPaused(true);
            activeDevice.playerStatus.volumeTimer.restart();
          }
        }
      };

  /**
   * When false, updateTimeProgress still updates the time labels but stops moving the seek thumb.
   * This keeps the thumb under the user's finger during a drag.
   */
  private boolean syncProgress = true;

  SeekBar.OnSeekBarChangeListener seekListener =
      new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
          // Cleared before anything else, so a tick that arrives during the drag cannot move the
          // thumb away from the finger.
          setSyncProgress(false);

          // Asks the device for a fresh position and status while the user drags. The pauses below
          // keep the local timers from advancing the bar meanwhile.
          PlaybackController controller = WAApplication.instance.getPlayController();
          if (controller != null) {
            controller.requestPositionUpdate();
            controller.requestStatusUpdate();

            PlayerStatus activeStatus = getPlayerStatus();
            if (activeStatus != null) {
              // Both timers stay paused until onStopTrackingTouch resumes them in its finally
              // block.
              activeStatus.seekTimer.setPaused(true);
              activeStatus.tickTimer.setPaused(true);
            }
          }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
          // Dropping the thumb at the very end skips to the next track instead of seeking. For
          // example, with max 300 and progress 300 it calls next(). With max 0 and progress 0 the
          // second check fails, so it seeks to 0.
          long seekPos = timeSeekBar.getProgress();
          try {
            PlaybackController controller = WAApplication.instance.getPlayController();

            if (controller != null) {
              if (seekPos == timeSeekBar.getMax() && seekPos != 0) {
                controller.next();
              } else {
                controller.seekTo((int) seekPos);
              }
              controller.requestPositionUpdate();
              controller.requestStatusUpdate();
            }
          } catch (Exception e) {
            // The finally block still runs after this return, so the label, the sync flag and the
            // timers are restored even when the controller throws.
            return;
          } finally {

            // Shows the dropped position at once instead of waiting for the device's next tick.
            tickTimeView.setText(TimeFormatter.formatTime(seekPos));

            PlayerStatus activeStatus = getPlayerStatus();
            // Re-enables thumb syncing. updateTimeProgress can move the thumb again from the next
            // tick on.
            setSyncProgress(true);

            if (activeStatus != null) {
              // Stores the seek target in the status so the local timers continue from the dropped
              // position.
              activeStatus.setSeekTime(seekPos);
              activeStatus.tickTimer.restart();
              activeStatus.tickTimer.setPaused(false);
              activeStatus.seekTimer.setPaused(false);
            }
          }
        }
      };

  private void setSyncProgress(boolean enable) {
    syncProgress = enable;
  }

  /**
   * Time of the last accepted song-list click, used for the one-second debounce below.
   */
  long lastClickTime = 0;
  View.OnClickListener clickListener =
      new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          DeviceItem activeDevice = getDeviceItem();
          // With no current device no button does anything. playerStatus is read from this device
          // for every branch below.
          if (activeDevice == null || v == null) {
            return;
          }

          PlayerStatus activeStatus = activeDevice.playerStatus;

          // Two play-mode cycles exist: cyclePlayMode steps through 0, 2, 3, 4, and togglePlayMode
          // steps through 0, 2, 1. isSpecialMode chooses between them.
          if (v == modeButton) {
            if (isSpecialMode()) {
              cyclePlayMode();
            } else {
              togglePlayMode();
            }
          } else if (v == prevButton) {
            // The previous-track command is sent only when prevTimer has expired, and restarting
            // the timer blocks further presses until it expires again.
            if (activeDevice.playerStatus.prevTimer.isExpired()) {
              activeDevice.playerStatus.prevTimer.restart();
              WAApplication.instance.getPlayController().previous();
            }
          } else if (v == nextButton) {
            // For the "Deezer" source on "STATION-NETWORK", a song with a positive skipLimit shows
            // the subscription dialog instead of skipping. If the song info is not a
            // DeezerSongInfo, nothing is sent.
            if (activeStatus.getTrackSource().equals("Deezer")
                && activeStatus.getPlayMedium().equals("STATION-NETWORK")) {
              if (activeStatus.songInfo instanceof DeezerSongInfo) {
                DeezerSongInfo song = (DeezerSongInfo) activeStatus.songInfo;
                AppLog.info("Deezer", "Deezer skiplimit:" + song.skipLimit);
                if (song.skipLimit > 0) {
                  showSkipLimitDialog();
                } else {
                  WAApplication.instance.getPlayController().next();
                }
              }
            } else {
              WAApplication.instance.getPlayController().next();
            }
          } else if (v == moreButton) {
            // The more button only toggles the volume box. Tapping the content layout closes the
            // box.
            toggleVolumeBar();
          } else if (v == contentLayout) {
            hideVolumeBar();
          } else if (v == playButton) {
            if (activeDevice == null) {
              return;
            }

            // Restarted before the command is sent. The status is then changed locally without
            // waiting for the device to report it.
            activeDevice.playerStatus.playStatusTimer.restart();

            String newPlayStatus = activeStatus.getPlayStatus();

            // Only these three states send a command. Any other value, such as an empty status,
            // sends nothing and is written back unchanged.
            if (newPlayStatus.equals("STOPPED")) {
              WAApplication.instance.getPlayController().play();
              newPlayStatus = "PLAYING";
            } else if (newPlayStatus.equals("PLAYING")) {
              WAApplication.instance.getPlayController().pause();
              newPlayStatus = "PAUSED_PLAYBACK";
            } else if (newPlayStatus.equals("PAUSED_PLAYBACK")) {
              WAApplication.instance.getPlayController().play();
              newPlayStatus = "PLAYING";
            }

            // The new state is stored and drawn right away, so the play icon changes before the
            // device confirms it.
            activeStatus.setPlayStatus(newPlayStatus);
            updatePlayStatus(activeStatus);
          } else if (v == backButton) {
            // Back only works inside MusicContentPagersActivity. In any other host the click is
            // ignored.
            if (getActivity() instanceof MusicContentPagersActivity) {
              ((MusicContentPagersActivity) getActivity()).goBack(true);
            }
          } else if (v == songListButton) {
            long clickTime = System.currentTimeMillis();
            // Clicks within 1000 ms of the last accepted one are dropped, so a double tap opens
            // one playlist screen, not two.
            if (clickTime - lastClickTime > 1000) {
              lastClickTime = clickTime;
              Intent intent = new Intent(getActivity(), CurrPlayListActivity.class);
              startActivity(intent);
            }
          } else if (v == favoriteButton) {
            // The play URI is written into the current song info before any favorite call, because
            // the favorite lookups compare on the song info object.
            String playUri = activeStatus.getPlayUri();
            // Returns only when both the title and the play URI are empty. Either one alone is
            // enough to continue.
            if (TextUtils.isEmpty(activeStatus.songInfo.title)) {
              if (TextUtils.isEmpty(playUri)) {
                return;
              }
            }

            String source = activeStatus.getTrackSource();
            SongInfo songInfo = null;
            // Every branch writes the play URI into the status's own songInfo object, so the
            // change stays on the current status.
            if (org.teleal.cling.support.c.a.g.b_2.a(source)) {
              songInfo = activeStatus.songInfo;
              songInfo.playUri = playUri;
            } else if (org.teleal.cling.support.c.a.g.b_2.h(source)) {
              songInfo = activeStatus.songInfo;
              songInfo.playUri = playUri;
            } else if (org.teleal.cling.support.c.a.g.b_2.c(source)) {
              songInfo = activeStatus.songInfo;
              songInfo.playUri = playUri;
            } else {
              songInfo = activeStatus.songInfo;
              songInfo.playUri = playUri;
            }

            // Favorite routing checks the b_2 predicates in the same order as
            // dispatchFavoriteAction. b_2.a sources are added only when b_2.b also accepts the
            // source; otherwise they get a cannot-add toast.
            if (org.teleal.cling.support.c.a.g.b_2.a(source)) {
              if (org.teleal.cling.support.c.a.g.b_2.b(source)) {
                addToCollection(source, songInfo);
              }else{
                WAApplication.instance.showToast(
                        getActivity(),
                        true,
                        LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
              }
            } else if (org.teleal.cling.support.c.a.g.b_2.h(source)) {
              // The flag is read as text: a trimmed "1" asks to remove and a trimmed "0" sends a
              // like. Any other flag value, or a disabled button, does nothing.
              if (activeStatus.songInfo instanceof LikeableSongInfo) {
                LikeableSongInfo radioSong = (LikeableSongInfo) activeStatus.songInfo;
                String favoriteFlag = radioSong.favoriteFlag;

                if (favoriteButton.isEnabled()) {
                  if (favoriteFlag.trim().equals("1")) {
                    // Already added
                    confirmRemoveFromList(source, radioSong, 0);
                  } else if (favoriteFlag.trim().equals("0")) {
                    // Not added
                    likeSong(radioSong);
                  }
                }
              }
            } else if (org.teleal.cling.support.c.a.g.b_2.c(source)) {
              // The source name is set on the song info before it is stored, so the station
              // favorite is saved with that name.
              songInfo.sourceName = "TuneIn";
              addToTuneInFavorites(source, songInfo);
            } else if (org.teleal.cling.support.c.a.g.b_2.d(source)) {
              // The progress dialog opened here is closed by whichever vTuner callback finishes
              // the chain, or by cancelling the remove dialog.
              WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("playview_Please_wait"));
              addVtunerFavorite(source, songInfo.stationId);
            } else {
              addToCollection(source, songInfo);
            }
          } else if (v == collapseButton) {
            // Collapses the play view through FragMenuContentCT instead of finishing the activity.
            FragMenuContentCT.setPlayViewVisible(getActivity(), false);
          } else if (v == titleView) {
            // The title opens the global page only when it is both configured and available.
            // Otherwise it opens the device list in MusicContentPagersActivity.
            if (AppConfig.globalPageEnabled && isGlobalPageAvailable()) {
              Intent intent = new Intent(getActivity(), FragGlobalActivity.class);
              intent.putExtra(FragGlobalActivity.EXTRA_TYPE, 1);
              startActivityForResult(intent, 0);
              getActivity().overridePendingTransition(com.galsaza.AllStream.R.anim.push_left_in, 0);

            } else {
              ((MusicContentPagersActivity) getActivity()).showDeviceList(true);
            }
          }
        }
      };

  /**
   * The one full refresh path, called on resume, on visibility changes, from broadcasts and from
   * observer events.
   */
  private void updateUiAll() {
    // Returns early while the fragment is detached, because every step below uses the activity or
    // its views.
    if (getActivity() == null) {
      return;
    }

    PlayerStatus status = getPlayerStatus();

    if (status == null) {
      AppLog.info(
          "BasePlayView",
          logTag + " updateUIAll --- deviceInfoExt == null");

    } else if (status.isAlexaOrPandora() && AppConfig.alexaPlayViewEnabled) {
      AppLog.info(
          "BasePlayView",
          logTag + " updateUIAll --- isAlexaOrPandora");
      // For these statuses the page hands the status to FragMenuContentCT to show another play
      // view and updates none of its own views. The checks run in order, so the first flag that
      // matches wins.
      FragMenuContentCT.switchPlayView(getActivity(), status);
    } else if (status.isNewIHeartRadio() && AppConfig.iHeartRadioPlayViewEnabled) {
      AppLog.info(
          "BasePlayView",
          logTag + " updateUIAll --- isNewIHeartRadio");
      FragMenuContentCT.switchPlayView(getActivity(), status);
    } else if (status.isSpotifyPlay() && AppConfig.spotifyPlayViewEnabled) {
      AppLog.info(
          "BasePlayView",
          logTag + " updateUIAll --- isSpotifyPlay");
      FragMenuContentCT.switchPlayView(getActivity(), status);
    } else if ((AppConfig.xiaoDuPlayViewEnabled
        && WAApplication.instance.currentDevice.status != null
        && !StringUtils.isEmpty(WAApplication.instance.currentDevice.status.xiaoDuState))) {
      AppLog.info(
          "BasePlayView",
          logTag + " updateUIAll --- isXiaoDuPlay");
      FragMenuContentCT.switchPlayView(getActivity(), status);
    } else {
      // Tells the header and the bottom bar to refresh their device alias along with this page.
      if (getActivity() != null) {
        getActivity().sendBroadcast(new Intent("ct header alias"));
        getActivity().sendBroadcast(new Intent("bottom alias"));
      }

      // The order matters. updateButtonStates runs before updatePlayStatus, updateModeButton and
      // updateFavoriteState, because those icons read isEnabled() for their tint. updateCoverState
      // runs before updateSongCover, because loadCover picks its target view from coverMode.
      updateHeaderTitle();
      updateSongInfo(status, "onResume");
      // updateTimeProgress runs before updateButtonStates re-enables the seek bar, so it reads the
      // enabled flag left by the previous refresh.
      updateTimeProgress(status);
      updateVolumeProgress(status);
      updateButtonStates(status);
      updateSourceIcon(status);
      updateSubSourceIcon(status);
      updatePlayStatus(status);
      updateCoverState(status);
      updateSongCover(status);
      updateModeButton(status);
      updateFavoriteState(status);

      // For Alexa and Pandora sources the progress bar is disabled.
      if (status.isAlexaOrPandora()) {
        timeSeekBar.setEnabled(false);
        // Under the cover-background theme these sources also hide the favorite and song-list
        // buttons, overriding the visibility set in updateSongInfo.
        if (ThemeFlags.coverBackground) {
          favoriteButton.setVisibility(View.INVISIBLE);
          songListButton.setVisibility(View.INVISIBLE);
        }
      }
    }
  }

  /**
   * Switches the header between two layouts. In the global-page layout it shows an icon and sizes
   * to its content. Otherwise it shows the device name at fixed sizes.
   */
  private void updateHeaderTitle() {
    if (titleView == null) {
      return;
    }

    // The header container's layout params are cast to LinearLayout.LayoutParams, so the header
    // must sit inside a LinearLayout in the layout file.
    View v = rootView.findViewById(com.galsaza.AllStream.R.id.play_view_header);

    // Uses the same condition as the title click handler, so the icon is shown exactly when
    // tapping the title opens the global page.
    if (AppConfig.globalPageEnabled && isGlobalPageAvailable()) {
      titleView.setText("");
      Drawable layerDrawable =
          LocalizedStrings.getDrawableByName(
              WAApplication.instance,
              0,
              "select_audioplay_playhome_005");
      // If the drawable cannot be found, the title keeps its earlier background.
      if (layerDrawable != null) {
        titleView.setBackground(layerDrawable);
      }
      RelativeLayout.LayoutParams layoutParams =
          (RelativeLayout.LayoutParams) titleView.getLayoutParams();
      layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
      titleView.setLayoutParams(layoutParams);

      LinearLayout.LayoutParams layoutParams2 =
          (LinearLayout.LayoutParams) v.getLayoutParams();
      layoutParams2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
      v.setLayoutParams(layoutParams2);
    } else {
      // The background is cleared, and fixed width and height are restored, because a previous
      // refresh may have applied the global-page layout.
      titleView.setBackground(null);
      RelativeLayout.LayoutParams layoutParams =
          (RelativeLayout.LayoutParams) titleView.getLayoutParams();
      layoutParams.width =
          appResources.getDimensionPixelSize(com.galsaza.AllStream.R.dimen.width_150);
      titleView.setLayoutParams(layoutParams);

      LinearLayout.LayoutParams layoutParams2 =
          (LinearLayout.LayoutParams) v.getLayoutParams();
      layoutParams2.height =
          appResources.getDimensionPixelSize(com.galsaza.AllStream.R.dimen.width_40);
      v.setLayoutParams(layoutParams2);

      DeviceItem activeDevice = getDeviceItem();
      if (activeDevice == null) {
        titleView.setText("");
      } else {
        // The alias is preferred, then the device name, and a name made only of whitespace becomes
        // empty. For example, alias "  " and name "Kitchen" shows "Kitchen".
        String deviceName = activeDevice.alias;

        if (deviceName.trim().length() == 0) {
          deviceName = activeDevice.name;
          if (deviceName.trim().length() == 0) {
            deviceName = "";
          }
        }

        titleView.setText(deviceName);
      }
    }
  }

  /**
   * Updates the visibility of the source icon and the favorite and song-list buttons, the title
   * and artist text, and the quality label. The status must be non-null, because it is
   * dereferenced before any check.
   */
  private void updateSongInfo(PlayerStatus status, String from) {
    // When there is neither a track source nor a play medium, the source
    // icon and the favorite and song list buttons are hidden.
    if (StringUtils.isEmpty(status.getTrackSource())
        && (StringUtils.isEmpty(status.getPlayMedium())
            || status.getPlayMedium().equals("UNKNOWN")
            || status.getPlayMedium()
                .equals("NONE"))) {
      sourceIcon.setVisibility(View.INVISIBLE);
      favoriteButton.setVisibility(View.INVISIBLE);
      songListButton.setVisibility(View.INVISIBLE);
    } else {
      sourceIcon.setVisibility(View.VISIBLE);
      favoriteButton.setVisibility(View.VISIBLE);
      songListButton.setVisibility(View.VISIBLE);
    }

    // For Deezer, there is no "like" button
    if (status != null && status.getTrackSource().contains("Deezer")) {
      favoriteButton.setVisibility(View.INVISIBLE);
    }

    if (songNameView != null) {
      // An empty or null title is shown as an empty string instead of leaving the previous song's
      // title.
      String songName = status.songInfo.title;
      String songNameDefString = "";

      if (!TextUtils.isEmpty(songName)) {
        songNameDefString = songName;
      }

      songNameView.setText(songNameDefString);
    }

    if (singerNameView != null) {
      String source = status.getTrackSource();
      String singerName = status.songInfo.artist;

      // For b_2.c sources in a localized region, the artist line shows a localized label instead
      // of the song's artist.
      if (org.teleal.cling.support.c.a.g.b_2.c(source) && RegionUtils.isLocalizedRegion()) {
        singerName = LocalizedStrings.getString("playview_tunein");
      }

      singerNameView.setText(singerName);
    }

    // The quality label is refreshed along with the song text, so it follows album-info events
    // too.
    updateQuality(status);
  }

  /**
   * Shows a quality label only when the track source contains "Qobuz". It maps quality codes 1 to
   * 4 to fixed strings.
   */
  private void updateQuality(PlayerStatus status) {
    if (qualityView == null) {
      return;
    }

    String source = status.getTrackSource();
    // Hidden with GONE, not INVISIBLE, so the label frees its space for other sources.
    if (!source.contains("Qobuz")) {
      qualityView.setVisibility(View.GONE);
    } else {
      qualityView.setVisibility(View.VISIBLE);

      int qobuzQuality = status.songInfo.quality;

      // A quality code outside 1 to 4, such as 0, leaves the label visible with whatever text it
      // showed before.
      switch (qobuzQuality) {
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
          qualityView.setText(
              LocalizedStrings.getString("HiRes - 24 bits / up to 192 kHz"));
          break;
      }
    }
  }

  /**
   * Updates the time labels and the seek bar from the status. It corrects the case where tick and
   * total are equal, and it clears or resets the values it cannot trust.
   */
  private void updateTimeProgress(PlayerStatus status) {
    if (status == null
        || totalTimeView == null
        || tickTimeView == null
        || timeSeekBar == null) {
      return;
    }

    long total = 0;
    long tick = 0;

    tick = status.getTickTime();
    total = status.getTotalTime();
    // The labels shown at present are read back, because they are the only record of the last good
    // tick when the status reports tick equal to total.
    String tickString = tickTimeView.getText().toString();
    String totalString = totalTimeView.getText().toString();

    // Example with tick and total both 200. If the label parses to 195, then 195 + 1 < 200, so
    // tick becomes 195 and is written back to the status. If it parses to 199, or the two labels
    // already match, both values reset to 0.
    if (tick == total) {
      if (!tickString.trim().equals(totalString.trim())) {
        tick = TimeFormatter.parseTime(tickString);
        if ((tick + 1) < total) {
          status.setTickTime(tick);
        } else {
          total = 0;
          tick = 0;
        }
      } else {
        total = 0;
        tick = 0;
      }
    }

    // A tick past the total cannot be shown, so both values drop to 0 and the bar reads empty.
    if (tick > total) {
      tick = 0;
      total = 0;
    }

    // A disabled seek bar clears both labels and stops there, except for Alexa or Pandora
    // statuses, which fall through and still show their times.
    if (!timeSeekBar.isEnabled()) {
      if (!status.isAlexaOrPandora()) {
        // Don't reset total and ticks for the alexa source.
        totalTimeView.setText("");
        tickTimeView.setText("");

        return;
      } else {
        TimeFormatter.parseTime(tickString);
        TimeFormatter.parseTime(totalString);
      }
    }

    // The maximum is set before the progress, so setProgress is clamped against the new total and
    // not the previous track's.
    totalTimeView.setText(TimeFormatter.formatTotalTime(total));

    timeSeekBar.setMax((int) total);
    tickTimeView.setText(TimeFormatter.formatTime(tick));

    // Example with progress 10: a tick of 9 gives diff 1 and leaves the thumb alone; a tick of 12
    // gives diff -2 and moves it; a tick of 7 gives diff 3 and moves it. Only a thumb 1 or 2 ahead
    // of the tick is kept.
    if (syncProgress) {
      int diff = (int) (timeSeekBar.getProgress() - tick);
      if (diff <= 0 || diff > 2) {
        timeSeekBar.setProgress((int) tick);
      }
    }
  }

  /**
   * Starts at -1, which matches no mode. Until updateCoverState sets a mode, loadCover and
   * showDefaultCover have no target view.
   */
  private int coverMode = -1;
  /**
   * WHEEL draws on circleCover. ALBUM and iHEART both draw on iHeartCover and differ only in
   * whether the shadow images are shown.
   */
  private static final int WHEEL_COVER_MODE = 0;
  private static final int ALBUM_COVER_MODE = 1;
  private static final int iHEART_COVER_MODE = 2;

  /**
   * Only sets the slider. The device is not called, so this cannot send the reported volume back
   * to it.
   */
  private void updateVolumeProgress(PlayerStatus status) {
    if (volumeSeekBar != null) {
      volumeSeekBar.setProgress(status.getVolume());
    }
  }

  /**
   * Sets which controls can be used, first by play medium and then, for the network media, by
   * track source. Within each chain only the first match applies, and many source checks use
   * contains(), so their order decides which branch a source takes.
   */
  private void updateButtonStates(PlayerStatus status) {
    if (status == null) {
      return;
    }

    String mode = status.getPlayMedium();

    // Re-enabled at the start of every pass. Only the line-in, Bluetooth and optical branch
    // disables it here, and updateUiAll disables it again afterwards for Alexa or Pandora
    // statuses.
    timeSeekBar.setEnabled(true);

    // Every medium comparison is exact and case-sensitive, except the "SPOTIFY" check, which trims
    // and upper-cases the medium first.
    if (mode.equals("AIRPLAY")) {
      modeButton.setEnabled(false);
      prevButton.setEnabled(true);
      nextButton.setEnabled(true);
      playButton.setEnabled(true);
      favoriteButton.setEnabled(false);
      songListButton.setEnabled(true);
    } else if (mode.equals("SONGLIST-LOCAL")) {
      modeButton.setEnabled(true);
      prevButton.setEnabled(true);
      nextButton.setEnabled(true);
      playButton.setEnabled(true);
      songListButton.setEnabled(true);

      // For local song lists the favorite button is disabled only when b_2.g accepts the track
      // source.
      if (org.teleal.cling.support.c.a.g.b_2.g(status.getTrackSource())) {
        favoriteButton.setEnabled(false);
      } else {
        favoriteButton.setEnabled(true);
      }
    } else if (mode.equals("SONGLIST-LOCAL_TF")) {
      modeButton.setEnabled(true);
      prevButton.setEnabled(true);
      nextButton.setEnabled(true);
      playButton.setEnabled(true);
      songListButton.setEnabled(true);

      if (org.teleal.cling.support.c.a.g.b_2.g(status.getTrackSource())) {
        favoriteButton.setEnabled(false);
      } else {
        favoriteButton.setEnabled(true);
      }
    } else if (mode.equals("THIRD-DLNA")) {
      modeButton.setEnabled(false);
      prevButton.setEnabled(false);
      nextButton.setEnabled(false);
      playButton.setEnabled(true);
      favoriteButton.setEnabled(false);
      songListButton.setEnabled(true);
    } else if (mode.equals("LINE-IN")
        || mode.equals("BLUETOOTH")
        || mode.equals("OPTICAL")) {
      // External inputs have no queue or seek. Only play stays enabled, and even play is disabled
      // when the status is "NO_MEDIA_PRESENT".
      songListButton.setEnabled(false);
      modeButton.setEnabled(false);
      prevButton.setEnabled(false);
      nextButton.setEnabled(false);

      String playStatus = status.getPlayStatus();
      if (playStatus.equals("NO_MEDIA_PRESENT")) {
        playButton.setEnabled(false);
      } else {
        playButton.setEnabled(true);
      }

      favoriteButton.setEnabled(false);
      timeSeekBar.setEnabled(false);
      // The progress is set to 0 so a disabled bar does not keep showing the position of the
      // previous source.
      timeSeekBar.setProgress(0);
    } else if (mode.trim().toUpperCase().equals("SPOTIFY")) {
      // Here the medium itself is matched, not the track source.
      modeButton.setEnabled(true);
      favoriteButton.setEnabled(false);
      prevButton.setEnabled(true);
      nextButton.setEnabled(true);
      playButton.setEnabled(true);
      songListButton.setEnabled(true);
    } else if (org.teleal.cling.support.c.a.g.b_2.k(mode)) {
      // The b_2.k and b_2.l media get identical settings: no mode or favorite button, but skip,
      // play and song list are enabled.
      modeButton.setEnabled(false);
      prevButton.setEnabled(true);
      nextButton.setEnabled(true);
      playButton.setEnabled(true);
      favoriteButton.setEnabled(false);
      songListButton.setEnabled(true);
    } else if (org.teleal.cling.support.c.a.g.b_2.l(mode)) {
      modeButton.setEnabled(false);
      prevButton.setEnabled(true);
      nextButton.setEnabled(true);
      playButton.setEnabled(true);
      favoriteButton.setEnabled(false);
      songListButton.setEnabled(true);
    } else if (mode.equals("ALEXA")) {
      modeButton.setEnabled(false);
      prevButton.setEnabled(false);
      nextButton.setEnabled(true);
      playButton.setEnabled(true);
      favoriteButton.setEnabled(false);
      songListButton.setEnabled(false);
    } else if (mode.equals("ALEXA_PANDORA")) {
      modeButton.setEnabled(false);
      prevButton.setEnabled(false);
      nextButton.setEnabled(true);
      playButton.setEnabled(true);
      favoriteButton.setEnabled(false);
      songListButton.setEnabled(true);
    } else if (mode.equals("SONGLIST-NETWORK")) {
      // Sources are matched in order: first the b_2.c, b_2.a and b_2.e predicates, then substring
      // checks. A source matching none of them gets every control enabled.
      String source = status.getTrackSource();

      // b_2.c sources allow only play, favorite and the song list.
      if (org.teleal.cling.support.c.a.g.b_2.c(source)) {
        modeButton.setEnabled(false);
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
        playButton.setEnabled(true);
        favoriteButton.setEnabled(true);
        songListButton.setEnabled(true);
      } else if (org.teleal.cling.support.c.a.g.b_2.a(source)) {
        modeButton.setEnabled(true);
        prevButton.setEnabled(true);
        nextButton.setEnabled(true);
        playButton.setEnabled(true);
        favoriteButton.setEnabled(true);
        songListButton.setEnabled(true);
      } else if (org.teleal.cling.support.c.a.g.b_2.e(source)) {

        modeButton.setEnabled(true);
        prevButton.setEnabled(true);
        nextButton.setEnabled(true);
        playButton.setEnabled(true);
        favoriteButton.setEnabled(true);
        songListButton.setEnabled(true);
      } else if (source.contains("Ximalaya")) {
        modeButton.setEnabled(true);
        prevButton.setEnabled(true);
        nextButton.setEnabled(true);
        playButton.setEnabled(true);
        favoriteButton.setEnabled(true);
        songListButton.setEnabled(true);
      } else if (source.contains("Qingtingfm")) {
        prevButton.setEnabled(true);
        nextButton.setEnabled(true);
        playButton.setEnabled(true);
        modeButton.setEnabled(true);
        favoriteButton.setEnabled(false);
        songListButton.setEnabled(true);
      } else if (source.contains("Tidal")) {
        modeButton.setEnabled(true);
        prevButton.setEnabled(true);
        nextButton.setEnabled(true);
        playButton.setEnabled(true);
        favoriteButton.setEnabled(false);
        songListButton.setEnabled(true);
      } else if (source.contains("_RemoteLocal")) {
        modeButton.setEnabled(true);
        prevButton.setEnabled(true);
        nextButton.setEnabled(true);
        playButton.setEnabled(true);
        favoriteButton.setEnabled(true);
        songListButton.setEnabled(true);
      } else if (source.contains("Rhapsody") || source.contains("AldiLife")) {
        modeButton.setEnabled(true);
        prevButton.setEnabled(true);
        playButton.setEnabled(true);
        nextButton.setEnabled(true);
        favoriteButton.setEnabled(false);
        songListButton.setEnabled(true);
      } else if (source.contains("Qobuz")) {
        modeButton.setEnabled(true);
        prevButton.setEnabled(true);
        playButton.setEnabled(true);
        nextButton.setEnabled(true);
        favoriteButton.setEnabled(false);
        songListButton.setEnabled(true);
      } else if (source.contains("Deezer")) {
        modeButton.setEnabled(true);
        prevButton.setEnabled(true);
        playButton.setEnabled(true);
        nextButton.setEnabled(true);
        songListButton.setEnabled(true);
        favoriteButton.setEnabled(false);
      } else {
        modeButton.setEnabled(true);
        prevButton.setEnabled(true);
        nextButton.setEnabled(true);
        playButton.setEnabled(true);
        favoriteButton.setEnabled(true);
        songListButton.setEnabled(true);
      }
    } else if (mode.equals("RADIO-NETWORK")) {
      String source = status.getTrackSource();

      // If the source is null, or matches none of the branches below, the buttons keep the states
      // from the previous refresh.
      if (source != null) {
        // Radio sources usually allow next but not previous or play mode. The b_2.m sources are
        // the exception and get every control except favorite.
        if (source.contains("Douban")) {
          prevButton.setEnabled(false);
          modeButton.setEnabled(false);
          nextButton.setEnabled(true);
          playButton.setEnabled(true);
          favoriteButton.setEnabled(true);
          songListButton.setEnabled(true);
        } else if (source.contains("Pandora")) {
          prevButton.setEnabled(false);
          nextButton.setEnabled(true);
          modeButton.setEnabled(false);
          playButton.setEnabled(true);
          favoriteButton.setEnabled(false);
          songListButton.setEnabled(true);
        } else if (source.contains("TuneIn")) {
          modeButton.setEnabled(false);
          prevButton.setEnabled(false);
          nextButton.setEnabled(false);
          playButton.setEnabled(true);
          favoriteButton.setEnabled(true);
          songListButton.setEnabled(true);
        } else if (source.contains("vTuner")) {
          modeButton.setEnabled(false);
          prevButton.setEnabled(false);
          nextButton.setEnabled(false);
          playButton.setEnabled(true);
          favoriteButton.setEnabled(true);
          songListButton.setEnabled(true);
        } else if (source.contains("iHeartRadio")) {
          modeButton.setEnabled(false);
          prevButton.setEnabled(false);
          playButton.setEnabled(true);
          favoriteButton.setEnabled(false);
          nextButton.setEnabled(true);
          songListButton.setEnabled(true);
          // The song-list button is set twice, and the second call leaves it disabled for this
          // source.
          songListButton.setEnabled(false);
        } else if (source.equalsIgnoreCase("RadioNet")) {
          modeButton.setEnabled(false);
          prevButton.setEnabled(false);
          playButton.setEnabled(true);
          favoriteButton.setEnabled(false);
          nextButton.setEnabled(false);
          songListButton.setEnabled(true);
          favoriteButton.setEnabled(false);
        } else if (source.contains("Qingtingfm")) {
          modeButton.setEnabled(false);
          playButton.setEnabled(true);
          favoriteButton.setEnabled(false);
          prevButton.setEnabled(false);
          nextButton.setEnabled(false);
          songListButton.setEnabled(true);
        } else if (org.teleal.cling.support.c.a.g.b_2.m(source)) {
          modeButton.setEnabled(true);
          prevButton.setEnabled(true);
          nextButton.setEnabled(true);
          playButton.setEnabled(true);
          favoriteButton.setEnabled(false);
          songListButton.setEnabled(true);
        } else if (source.contains("Ximalaya")) {
          modeButton.setEnabled(false);
          prevButton.setEnabled(false);
          nextButton.setEnabled(false);
          playButton.setEnabled(true);
          favoriteButton.setEnabled(false);
          songListButton.setEnabled(true);
        }
      }
    } else if (mode.equals("STATION-NETWORK")) {
      // As with radio, a source that matches no branch here leaves every button as it was. Unlike
      // most branches, the "Qobuz" branch enables the mode and previous buttons.
      String source = status.getTrackSource();

      if (source != null) {
        if (source.contains("Douban")) {
          prevButton.setEnabled(false);
          playButton.setEnabled(true);
          modeButton.setEnabled(false);
          nextButton.setEnabled(true);
          favoriteButton.setEnabled(true);
          songListButton.setEnabled(true);
        } else if (source.contains("Pandora")) {
          prevButton.setEnabled(false);
          playButton.setEnabled(true);
          nextButton.setEnabled(true);
          modeButton.setEnabled(false);
          favoriteButton.setEnabled(false);
          songListButton.setEnabled(true);
        } else if (source.contains("iHeartRadio")) {
          modeButton.setEnabled(false);
          prevButton.setEnabled(false);
          songListButton.setEnabled(true);
          nextButton.setEnabled(true);
          playButton.setEnabled(true);
          favoriteButton.setEnabled(false);
          songListButton.setEnabled(false);
        } else if (source.contains("TuneIn")) {
          modeButton.setEnabled(false);
          prevButton.setEnabled(false);
          nextButton.setEnabled(false);
          playButton.setEnabled(true);
          favoriteButton.setEnabled(true);
          songListButton.setEnabled(true);
        } else if (source.contains("Qingtingfm")) {
          modeButton.setEnabled(false);
          playButton.setEnabled(true);
          favoriteButton.setEnabled(false);
          prevButton.setEnabled(false);
          nextButton.setEnabled(false);
          songListButton.setEnabled(true);
        } else if (source.contains("Rhapsody") || source.contains("AldiLife")) {
          modeButton.setEnabled(false);
          prevButton.setEnabled(false);
          playButton.setEnabled(true);
          nextButton.setEnabled(true);
          songListButton.setEnabled(true);
          favoriteButton.setEnabled(false);
        } else if (source.contains("Qobuz")) {
          modeButton.setEnabled(true);
          prevButton.setEnabled(true);
          playButton.setEnabled(true);
          nextButton.setEnabled(true);
          favoriteButton.setEnabled(false);
          songListButton.setEnabled(true);
        } else if (source.contains("Deezer")) {
          modeButton.setEnabled(false);
          prevButton.setEnabled(false);
          playButton.setEnabled(true);
          nextButton.setEnabled(true);
          songListButton.setEnabled(true);
          favoriteButton.setEnabled(false);
        }
      }
    } else {
      // An unknown or empty medium disables every button. The seek bar was already re-enabled
      // above and stays enabled.
      modeButton.setEnabled(false);
      prevButton.setEnabled(false);
      nextButton.setEnabled(false);
      playButton.setEnabled(false);
      favoriteButton.setEnabled(false);
      songListButton.setEnabled(false);
    }
  }

  /**
   * The extra source badge is shown only for a "Deezer" source whose DeezerSongInfo has trackType
   * 4. In every other case it is GONE.
   */
  private void updateSubSourceIcon(PlayerStatus status) {

    if (subSourceIcon == null || status == null) {
      return;
    }

    String source = status.getTrackSource();
    if (source.equals("Deezer") && status.songInfo instanceof DeezerSongInfo) {
      int type = ((DeezerSongInfo) status.songInfo).trackType;
      if (type == 4) {
        subSourceIcon.setVisibility(View.VISIBLE);

      } else {
        subSourceIcon.setVisibility(View.GONE);
      }
    } else {
      subSourceIcon.setVisibility(View.GONE);
    }
  }

  private void updateSourceIcon(PlayerStatus status) {
    if (sourceIcon == null || status == null) {
      return;
    }

    // The icon comes from getSourceIconRes. The DLNA icon is also that method's fallback for
    // unknown sources.
    int curIconKey = this.getSourceIconRes(status);

    // Both branches set the icon. Only the cover-background theme also toggles visibility, hiding
    // the icon when it is the DLNA fallback.
    if (curIconKey != com.galsaza.AllStream.R.drawable.icon_source_type_dlna) {
      if (ThemeFlags.coverBackground) {
        sourceIcon.setVisibility(View.VISIBLE);
      }
      setSourceIcon(curIconKey);
    } else {
      if (ThemeFlags.coverBackground) {
        sourceIcon.setVisibility(View.INVISIBLE);
      }
      setSourceIcon(curIconKey);
    }
  }

  /**
   * Maps the play status to the play icon and to a rotation action. An absent or empty status
   * shows the paused icon and skips the rotation.
   */
  private void updatePlayStatus(PlayerStatus status) {
    if (status == null || playButton == null) {
      // Also called by the play click handler, which passes a status it has just changed.
      setPlayIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtpaused_main);
      return;
    }

    String curPlayStatus = status.getPlayStatus();
    // Only "PLAYING" shows the playing icon. STOPPED, PAUSED_PLAYBACK and any other value show the
    // paused icon, with stop, pause and reset rotation actions 3, 2 and 4.
    if (curPlayStatus == null || curPlayStatus.length() <= 0) {
      setPlayIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtpaused_main);
      return;
    } else if (curPlayStatus.equals("STOPPED")) {
      setPlayIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtpaused_main);
      if (AppConfig.rotateCoverEnabled) {
        rotateCovers(3);
      }
    } else if (curPlayStatus.equals("PLAYING")) {
      setPlayIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtplay_main);
      if (AppConfig.rotateCoverEnabled) {
        rotateCovers(1);
      }
    } else if (curPlayStatus.equals("PAUSED_PLAYBACK")) {
      setPlayIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtpaused_main);
      if (AppConfig.rotateCoverEnabled) {
        rotateCovers(2);
      }
    } else {
      setPlayIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtpaused_main);
      if (AppConfig.rotateCoverEnabled) {
        rotateCovers(4);
      }
    }

    // The previous and next icons are redrawn here so they pick up the enable states that
    // updateButtonStates set just before.
    setPrevIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtprev_main);
    setNextIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtnext_main);
  }

  /**
   * Chooses which cover views and shadows are visible and records the matching coverMode, which
   * loadCover and rotateCovers read later.
   */
  private void updateCoverState(PlayerStatus status) {
    if (isSpecialMode()) {
      showIHeartCover();
    } else if (status != null && "Deezer".equals(status.getTrackSource())) {
      showAlbumArtCover();
    } else {
      if (!ThemeFlags.grayStyle) {
        showRotatingCover();
      } else {
        showRotatingCoverNoShadow();
      }
    }

    // Special mode hides the shadows once more after the branch above has run.
    if (isSpecialMode()) {
      shadowImage.setVisibility(View.GONE);
      shadowPercentImage.setVisibility(View.GONE);
    }
  }

  /**
   * Alexa or Pandora statuses always load the album art URI. Other statuses show the default cover
   * when title, artist and album are all empty.
   */
  private void updateSongCover(PlayerStatus status) {
    AppLog.info(
        "BasePlayView",
        "updateSongCover");

    // These statuses skip the empty-metadata check, so their art loads even when the song text is
    // blank.
    if (status.isAlexaOrPandora()) {
      AppLog.info(
          "BasePlayView",
          "updateSongCover --- isAlexaOrPandora");
      loadCover(status.songInfo.albumArtUri);
    } else if (TextUtils.isEmpty(status.songInfo.title)
        && TextUtils.isEmpty(status.songInfo.artist)
        && TextUtils.isEmpty(status.songInfo.album)) {
      showDefaultCover();
    } else {
      loadCover(status.songInfo.albumArtUri);
    }
  }

  /**
   * Draws the mode icon from the same isSpecialMode split that the mode button uses when clicked,
   * so the icon and the next click follow the same cycle.
   */
  private void updateModeButton(PlayerStatus status) {
    if (status == null) {
      return;
    }

    if (isSpecialMode()) {
      updateRepeatModeIcon(status);
    } else {
      updatePlayModeIcon(status);
    }
  }

  /**
   * Guards against a null status before reading the source and song info.
   */
  private void updateFavoriteState(PlayerStatus status) {
    if (status == null) {
      return;
    }

    updateFavoriteIconState(status);
  }

  /**
   * Replaces both seek bars' progress drawables with flat layers: a gray background and secondary
   * layer, and a highlight-colored fill.
   */
  private void applyProgressStyle() {
    if (timeSeekBar != null) {
      Drawable emptyBar = new ColorDrawable(appResources.getColor(com.galsaza.AllStream.R.color.gray));
      Drawable secondaryBar =
          new ColorDrawable(appResources.getColor(com.galsaza.AllStream.R.color.gray));

      Drawable progressBar;
      ColorDrawable fill = new ColorDrawable(ThemeColors.highlightColor);
      // With a horizontal scale of 1 and gravity LEFT, the fill's width follows the drawable
      // level, which SeekBar sets from 0 to 10000 as progress changes. A height scale of -1 leaves
      // the height unscaled.
      progressBar = new ScaleDrawable(fill, Gravity.LEFT, 1f, -1);

      LayerDrawable drawable =
          new LayerDrawable(new Drawable[] {emptyBar, secondaryBar, progressBar});
      // SeekBar finds the layers by these ids. Without the progress id the fill would never
      // receive a level and would not move.
      drawable.setId(0, android.R.id.background);
      drawable.setId(1, android.R.id.secondaryProgress);
      drawable.setId(2, android.R.id.progress);

      // A newly built drawable has empty bounds until the next layout, so the old bounds are
      // copied over to keep the bar visible right away.
      final Rect bounds = timeSeekBar.getProgressDrawable().getBounds();
      timeSeekBar.setProgressDrawable(drawable);

      timeSeekBar.getProgressDrawable().setBounds(bounds);
    }

    if (volumeSeekBar != null) {
      Drawable emptyBar = new ColorDrawable(appResources.getColor(com.galsaza.AllStream.R.color.gray));
      Drawable secondaryBar =
          new ColorDrawable(appResources.getColor(com.galsaza.AllStream.R.color.gray));

      Drawable progressBar;
      ColorDrawable fill = new ColorDrawable(ThemeColors.highlightColor);
      progressBar = new ScaleDrawable(fill, Gravity.LEFT, 1f, -1);

      LayerDrawable drawable =
          new LayerDrawable(new Drawable[] {emptyBar, secondaryBar, progressBar});
      drawable.setId(0, android.R.id.background);
      drawable.setId(1, android.R.id.secondaryProgress);
      drawable.setId(2, android.R.id.progress);

      final Rect bounds = volumeSeekBar.getProgressDrawable().getBounds();
      volumeSeekBar.setProgressDrawable(drawable);

      volumeSeekBar.getProgressDrawable().setBounds(bounds);
    }
  }

  /**
   * Looks up every view from rootView and then restyles the seek bars. It runs on every
   * onCreateView, so with a reused root it finds the same views again.
   */
  public void findViews() {
    collapseButton = (Button) rootView.findViewById(com.galsaza.AllStream.R.id.vcollapse);
    circleCover = (CircleImageView) rootView.findViewById(com.galsaza.AllStream.R.id.vcircle_img);
    rotateCover = (CircleImageView) rootView.findViewById(com.galsaza.AllStream.R.id.vrotate_cover);
    iHeartCover = (ImageView) rootView.findViewById(com.galsaza.AllStream.R.id.vihr_img);
    sourceIcon = (ImageView) rootView.findViewById(com.galsaza.AllStream.R.id.vsource);
    subSourceIcon = (ImageView) rootView.findViewById(com.galsaza.AllStream.R.id.vsubsource);
    qualityView = (TextView) rootView.findViewById(com.galsaza.AllStream.R.id.vquality);
    songTimeBox = (RelativeLayout) rootView.findViewById(com.galsaza.AllStream.R.id.vsong_timebox);
    shadowImage = (ImageView) rootView.findViewById(com.galsaza.AllStream.R.id.vshadow);
    shadowPercentImage = (ImageView) rootView.findViewById(com.galsaza.AllStream.R.id.vshadow_percent);
    backButton = (Button) rootView.findViewById(com.galsaza.AllStream.R.id.vbtn_back);
    titleView = (TextView) rootView.findViewById(com.galsaza.AllStream.R.id.vtitle);
    imagesLayout = (RelativeLayout) rootView.findViewById(com.galsaza.AllStream.R.id.rl_images);

    // The back button is optional in this layout. The theme methods later may clear this text
    // again.
    if (backButton != null) {
      backButton.setText(LocalizedStrings.getString("app_title"));
    }

    tickTimeView = (TextView) rootView.findViewById(com.galsaza.AllStream.R.id.vsong_timetick);
    totalTimeView = (TextView) rootView.findViewById(com.galsaza.AllStream.R.id.vsong_timetotal);
    timeSeekBar = (SeekBar) rootView.findViewById(com.galsaza.AllStream.R.id.vseek_time);

    modeButton = (ImageView) rootView.findViewById(com.galsaza.AllStream.R.id.vsong_mode);
    prevButton = (ImageView) rootView.findViewById(com.galsaza.AllStream.R.id.vsong_prev);
    playButton = (ImageView) rootView.findViewById(com.galsaza.AllStream.R.id.vsong_play);
    nextButton = (ImageView) rootView.findViewById(com.galsaza.AllStream.R.id.vsong_next);
    moreButton = (ImageView) rootView.findViewById(com.galsaza.AllStream.R.id.vsong_more);
    contentLayout = (LinearLayout) rootView.findViewById(com.galsaza.AllStream.R.id.vcontent);
    singerNameView = (TextView) rootView.findViewById(com.galsaza.AllStream.R.id.vsinger_name);
    songNameView = (TextView) rootView.findViewById(com.galsaza.AllStream.R.id.vsong_name);
    volumeBox = (LinearLayout) rootView.findViewById(com.galsaza.AllStream.R.id.vvolbox);
    volumeBarView = (ImageView) rootView.findViewById(com.galsaza.AllStream.R.id.vvolume_bar);
    volumeSeekBar = (SeekBar) rootView.findViewById(com.galsaza.AllStream.R.id.vseek_vol);
    favoriteButton = (ImageView) rootView.findViewById(com.galsaza.AllStream.R.id.vfavorite);
    songListButton = (ImageView) rootView.findViewById(com.galsaza.AllStream.R.id.vsong_list);

    // Runs last, because it needs both seek bars to have been looked up.
    applyProgressStyle();
  }

  /**
   * Attaches every listener. All of the views used here must exist in the layout, or a
   * NullPointerException follows.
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
    // The volume bar goes through SeekBarAdapter, which translates seek bar events into the
    // SeekCallback methods defined above.
    volumeSeekBar.setOnSeekBarChangeListener(new SeekBarAdapter(volumeChangeListener));

    // Consuming touches that reach the root keeps taps on empty areas from falling through to
    // views behind this page.
    rootView.setOnTouchListener(
      new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          return true;
        }
      });
    volumeBox.setOnTouchListener(touchInterceptListener);

    // The cover size depends on the measured height of the images area, which is known only after
    // layout, so the sizing waits for the first global layout.
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            adjustCoverSize();
            // The listener removes itself so the sizing runs once per bindListeners call, not on
            // every later layout pass.
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          }
        });
  }

  /**
   * Makes the rotating and iHeart covers square, sized as the smaller of 80% of the screen width
   * and 90% of the images area's height. The inner circle cover is 65% of that.
   */
  private void adjustCoverSize() {

    if (getActivity() == null) {
      return;
    }

    int rlHeight =
        ((RelativeLayout) rootView.findViewById(com.galsaza.AllStream.R.id.rl_images)).getHeight();
    Log.i("BasePlayView", "rlHeight:" + rlHeight);
    DisplayMetrics dm = getResources().getDisplayMetrics();
    int width = dm.widthPixels;
    Log.i("BasePlayView", "width:" + width);
    int coverSize = 0;

    // With a width of 1080, a height of 1000 exceeds 864, so the cover is 864 and the circle is
    // 561. A height of 800 gives 720 and a circle of 468.
    if (rlHeight > width * 0.80f) {
      coverSize = (int) (width * 0.80f);
    } else {
      coverSize = (int) (rlHeight * 0.90f);
    }

    // The casts assume all three cover views sit directly in a RelativeLayout.
    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) rotateCover.getLayoutParams();
    rl.height = coverSize;
    rl.width = rl.height;
    rotateCover.setLayoutParams(rl);

    RelativeLayout.LayoutParams rl1 = (RelativeLayout.LayoutParams) iHeartCover.getLayoutParams();
    rl1.height = coverSize;
    rl1.width = rl1.height;
    iHeartCover.setLayoutParams(rl1);

    RelativeLayout.LayoutParams rl2 = (RelativeLayout.LayoutParams) circleCover.getLayoutParams();
    rl2.height =
        (int) (coverSize * 0.65f);
    rl2.width = rl2.height;
    circleCover.setLayoutParams(rl2);
  }

  /**
   * Stores the volume locally and sends it to the device. A master also fans the value out to each
   * slave, while any other role is blocked when the application's volumeLocked is set.
   */
  private void applyVolumeLevel(final int volume) {
    DeviceItem activeDevice = getDeviceItem();

    if (activeDevice == null) {
      return;
    }

    PlaybackController controller = WAApplication.instance.getPlayController();

    // The role is compared exactly to "master". Any other role takes the single-device path below.
    if (activeDevice.role.equals("master")) {
      List<DeviceItem> slaveDevices =
              DeviceManager.getInstance().getSlaves(activeDevice.uuid);
      // Each slave's stored volume is set at once, and its sync call is posted to the handler
      // instead of run inline.
      for (final DeviceItem slaveItem : slaveDevices) {
        slaveItem.playerStatus.setVolume(volume);

        handler.post(
            new Runnable() {
              @Override
              public void run() {
                MultiRoomSync.syncSlaveVolume(
                    activeDevice,
                    slaveItem,
                    volume);
              }
            });
      }

      // The master's own volume is set after the slaves have been queued. The controller call is
      // skipped when there is no controller.
      activeDevice.playerStatus.setVolume(volume);

      if (controller != null) {
        controller.setVolume(volume);
      }

    } else {
      // When the volume is locked, a non-master device ignores the change entirely, both locally
      // and on the device.
      if (!WAApplication.instance.volumeLocked) {
        activeDevice.playerStatus.setVolume(volume);

        if (controller != null) {
          controller.setVolume(volume);
        }
      }
    }
  }

  public void initData() {}

  /**
   * Draws the favorite icon only for a positive resource id. The state decides the tint in
   * drawFavoriteIcon.
   */
  private void applyFavoriteState(int iconRes, int state) {
    if (iconRes > 0) {
      drawFavoriteIcon(iconRes, state);
    }
  }

  /**
   * Posts the icon change to the handler, so it runs on the handler's thread whatever thread the
   * callback came from.
   */
  private void postFavoriteState(final boolean isFavorite) {
    if (handler != null) {
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              if (isFavorite) {
                applyFavoriteState(
                    com.galsaza.AllStream.R.drawable.icon_favorite_p,
                    1);
              } else {
                applyFavoriteState(
                    com.galsaza.AllStream.R.drawable.icon_favorite_f,
                    0);
              }
            }
          });
    }
  }

  /**
   * Logs in to vTuner and then removes the favorite by id. Each outcome hides the progress dialog
   * and shows the not-favorite icon, and the failure paths also show a toast.
   */
  private void removeFavoriteById(final long id) {
    VTunerApi.login(
        new VTunerCallback() {
          @Override
          public void onSuccess() {
            VTunerApi.removeFavorite(id, new VTunerCallback() {

              @Override
              public void onSuccess() {
                // Success
                WAApplication.instance.showProgress(getActivity(), false, null);
                // After a successful removal the icon shows the not-favorite state.
                postFavoriteState(false);
              }

              @Override
              public void onFailure(Throwable throwErr) {
                WAApplication.instance.showProgress(getActivity(), false, null);
                postFavoriteState(false);
                WAApplication.instance.showToast(
                    getActivity(),
                    true,
                    LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
              }
            });
          }

          @Override
          public void onFailure(Throwable throwable) {
            // Failed
            WAApplication.instance.showProgress(getActivity(), false, null);
            postFavoriteState(false);
            WAApplication.instance.showToast(
                getActivity(),
                true,
                LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
          }
        });
  }

  /**
   * Logs in and then adds the station by id. On success it shows a success toast and the favorite
   * icon. Both failure paths show the not-favorite icon and a toast.
   */
  private void addFavoriteById(final long id) {
    VTunerApi.login(
        new VTunerCallback() {
          @Override
          public void onSuccess() {
            VTunerApi.addFavorite(
                id,
                new VTunerCallback() {
                  @Override
                  public void onSuccess() {
                    // Success
                    WAApplication.instance.showProgress(getActivity(), false, null);
                    WAApplication.instance.showToast(
                        getActivity(),
                        true,
                        LocalizedStrings.getString("playview_collect_success"));
                    // Only a completed add request turns the icon to favorite.
                    postFavoriteState(true);
                  }

                  @Override
                  public void onFailure(Throwable throwable) {
                    // Failed
                    WAApplication.instance.showProgress(getActivity(), false, null);
                    postFavoriteState(false);
                    WAApplication.instance.showToast(
                        getActivity(),
                        true,
                        LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
                  }
                });
          }

          @Override
          public void onFailure(Throwable throwable) {
            // Failed
            WAApplication.instance.showProgress(getActivity(), false, null);
            WAApplication.instance.showToast(
                getActivity(),
                true,
                LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            postFavoriteState(false);
          }
        });
  }

  /**
   * Sends a like for the song's id. The progress dialog is shown until the request returns or 30
   * seconds pass.
   */
  private void likeSong(final LikeableSongInfo song) {
    LikeRequest favoriteApi = new LikeRequest();

    // The delayed hide below is a fallback for a request that never calls back.
    WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("playview_Please_wait"));

    // Hide the progress dialog after 30 seconds at the latest
    handler.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            WAApplication.instance.showProgress(getActivity(), false, null);
          }
        },
        30000);

    // The action string passed here decides between like and unlike. unlikeSong uses the same call
    // with "unlike_song".
    favoriteApi.submit(song.songId, "like_song", new LikeRequest.Callback() {
      @Override
      public void onSuccess() {
        // success
        if (getActivity() != null) {
          WAApplication.instance.showProgress(getActivity(), false, null);
          if (handler != null) {
            // This clears every pending callback and message on the handler, including the
            // 30-second fallback posted above.
            handler.removeCallbacksAndMessages(null);
          }

          if (handler != null) {
            // On success the icon and toast are posted to the handler. The failure branch below
            // draws its icon directly instead.
            handler.post(
                new Runnable() {
                  @Override
                  public void run() {
                    updateFavoriteIcon(1);
                    WAApplication.instance.showToast(
                        getActivity(),
                        true,
                        LocalizedStrings.getString("playview_collect_success"));
                  }
                });
          }
        }
      }

      @Override
      public void onFailure(Throwable throwable) {
        // fail
        if (getActivity() != null) {
          WAApplication.instance.showProgress(getActivity(), false, null);
          if (handler != null) {
            handler.removeCallbacksAndMessages(null);
          }

          // A failed like draws the not-favorite icon.
          updateFavoriteIcon(0);
          WAApplication.instance.showToast(
              getActivity(),
              true,
              LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
        }
      }
    });
  }

  /**
   * The mirror of likeSong: sends an unlike, shows the not-favorite icon on success, and restores
   * the favorite icon on failure.
   */
  private void unlikeSong(final LikeableSongInfo song) {
    LikeRequest favoriteApi = new LikeRequest();

    WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("playview_Please_wait"));

    // Hide the progress dialog after 30 seconds at the latest
    handler.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            WAApplication.instance.showProgress(getActivity(), false, null);
          }
        },
        30000);

    // A success needs no toast. Only the icon changes.
    favoriteApi.submit(song.songId, "unlike_song", new LikeRequest.Callback() {
      @Override
      public void onSuccess() {
        // success
        if (getActivity() != null) {
          WAApplication.instance.showProgress(getActivity(), false, null);
          if (handler != null) {
            handler.removeCallbacksAndMessages(null);
          }

          if (handler != null) {
            handler.post(
                new Runnable() {
                  @Override
                  public void run() {
                    updateFavoriteIcon(0);
                  }
                });
          }
        }
      }

      @Override
      public void onFailure(Throwable throwable) {
        // fail
        if (getActivity() != null) {
          WAApplication.instance.showProgress(getActivity(), false, null);
          if (handler != null) {
            handler.removeCallbacksAndMessages(null);
          }

          // A failed unlike puts the favorite icon back, since the song is still liked.
          updateFavoriteIcon(1);
          WAApplication.instance.showToast(
              getActivity(),
              true,
              LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
        }
      }
    });
  }

  /**
   * Works as a toggle for station favorites. A station not yet saved is added right away, while a
   * saved one asks for confirmation before removal.
   */
  private void addToTuneInFavorites(String source, SongInfo songInfo) {
    // TuneIn: if it is already added, the user is asked to remove it. If it
    // has not been added, then it is added to favorites.
    if (!favoriteManager.isStationFavorite(songInfo)) {
      // The add result decides between the success toast with the favorite icon and the cannot-add
      // toast.
      if (favoriteManager.addStationFavorite(songInfo)) {
        WAApplication.instance.showToast(
            getActivity(),
            true,
            LocalizedStrings.getString("playview_The_selected_radio_station_is_added_to_My_Stations_in_TuneIn_"));

        updateFavoriteIcon(1);
      } else {
        WAApplication.instance.showToast(
            getActivity(),
            true,
            LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
      }
    } else {
      confirmRemoveFromList(source, songInfo, 0);
    }
  }

  /**
   * Removes the station without checking the result, and always shows the not-favorite icon
   * afterwards.
   */
  private void removeFromTuneInFavorites(SongInfo songInfo) {
    favoriteManager.removeStationFavorite(songInfo);
    updateFavoriteIcon(0);
  }

  /**
   * The same toggle as addToTuneInFavorites, applied to the song collection through isFavorite and
   * addFavorite.
   */
  private void addToCollection(String source, SongInfo songInfo) {
    if (!favoriteManager.isFavorite(songInfo)) {
      if (favoriteManager.addFavorite(songInfo)) {
        WAApplication.instance.showToast(
            getActivity(),
            true,
            LocalizedStrings.getString("playview_collect_success"));

        updateFavoriteIcon(1);
      } else {
        WAApplication.instance.showToast(
            getActivity(),
            true,
            LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
      }
    } else {
      confirmRemoveFromList(source, songInfo, 0);
    }
  }

  /**
   * Removes the song from the collection and always shows the not-favorite icon afterwards.
   */
  private void removeFromCollection(SongInfo songInfo) {
    favoriteManager.removeFavorite(songInfo);
    updateFavoriteIcon(0);
  }

  /**
   * Carries out the confirmed removal for each source. The predicates are checked in the same
   * order as the favorite click handler, so each source is removed the same way it was added.
   */
  private void dispatchFavoriteAction(String source, SongInfo songInfo, long favoriteId) {
    if (org.teleal.cling.support.c.a.g.b_2.a(source)) {
      removeFromCollection(songInfo);
    } else if (org.teleal.cling.support.c.a.g.b_2.h(source)) {
      // The cast relies on this source always carrying a LikeableSongInfo, as checked before
      // confirmRemoveFromList is reached.
      unlikeSong((LikeableSongInfo) songInfo);
    } else if (org.teleal.cling.support.c.a.g.b_2.c(source)) {
      removeFromTuneInFavorites(songInfo);
    } else if (org.teleal.cling.support.c.a.g.b_2.d(source)) {
      // Only this path uses favoriteId. addVtunerFavorite reaches it with a null songInfo.
      removeFavoriteById(favoriteId);
    } else {
      removeFromCollection(songInfo);
    }
  }

  private void confirmRemoveFromList(String source, SongInfo songInfo, long favoriteId) {
    // The cover-background theme uses MessageDialog and the other themes use TipsDialog. The two
    // take their button labels in opposite order: confirm then cancel, against cancel then
    // confirm.
    if (ThemeFlags.coverBackground) {
      MessageDialog messageDialog = new MessageDialog(getActivity());
      messageDialog.hideTitle();

      messageDialog.setMessage(LocalizedStrings.getString("playview_Remove_from_the_list_"));
      messageDialog.setButtonText(
          LocalizedStrings.getString("playview_Confirm"),
          LocalizedStrings.getString("playview_Cancel"));
      messageDialog.setOnButtonClickListener(
          new MessageDialog.OnButtonClickListener() {

            @Override
            public void onCancelClick(Dialog dialog) {
              dialog.dismiss();
              // Cancelling also hides the progress dialog, which the vTuner path leaves open while
              // the user decides.
              WAApplication.instance.showProgress(getActivity(), false, null);
            }

            @Override
            public void onConfirmClick(Dialog dialog) {
              dispatchFavoriteAction(source, songInfo, favoriteId);
              dialog.dismiss();
            }
          });

      messageDialog.show();
    } else {
      // Built from getContext(). The cover-background branch uses getActivity() instead.
      final TipsDialog confirm = new TipsDialog(getContext());

      // b_2.c sources show the station title in the message, so songInfo must be non-null whenever
      // b_2.c accepts the source.
      if (org.teleal.cling.support.c.a.g.b_2.c(source)) {
        confirm.setMessage(
            LocalizedStrings.getString("playview_Confirm_to_cancel_collection_of_stations")
                + ": "
                + songInfo.title);
      } else {
        confirm.setMessage(LocalizedStrings.getString("playview_Remove_from_the_list_"));
      }
      confirm.setMessageColor(WAApplication.instance.getResources().getColor(com.galsaza.AllStream.R.color.black));
      confirm.setButtonText(
          LocalizedStrings.getString("playview_Cancel"),
          LocalizedStrings.getString("devicelist_Confirm"));
      confirm.setOnButtonClickListener(
          new TipsDialog.OnButtonClickListener() {
            @Override
            public void onConfirmClick(Dialog dialog) {
              confirm.dismiss();
              dispatchFavoriteAction(source, songInfo, favoriteId);
            }

            @Override
            public void onCancelClick(Dialog dialog) {
              confirm.dismiss();
              WAApplication.instance.showProgress(getActivity(), false, null);
            }
          });
      confirm.show();
    }
  }

  /**
   * Called from onCreateView after findViews, because the theme code uses the found views.
   */
  public void setupCovers() {
    rotateCover.setSmoothness(20);
    circleCover.setSmoothness(20);
    applyThemeStyle();
  }

  /**
   * A null drawable or a missing back button leaves the current background as it is.
   */
  private void setBackButtonBackground(Drawable drawable) {
    if (drawable != null && backButton != null) {
      this.backButton.setBackground(drawable);
    }
  }

  private void setCollapseBackground(Drawable drawable) {
    if (drawable != null && collapseButton != null) {
      collapseButton.setBackground(drawable);
    }
  }

  /**
   * Gray theme: sets the page background and text colors, and tints the more, volume and song-list
   * icons and the back and collapse buttons.
   */
  private void applyGrayTheme() {
    rootView.setBackgroundColor(ThemeColors.backgroundColor);

    titleView.setTextColor(ThemeColors.textColor);
    tickTimeView.setTextColor(ThemeColors.textColor);
    totalTimeView.setTextColor(ThemeColors.textColor);
    songNameView.setTextColor(ThemeColors.textColor);

    this.setSongsMoreIcon(com.galsaza.AllStream.R.drawable.select_icon_playctrl_songs_more);
    setMoreIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtmore_vol);
    setVolumeBarIcon(com.galsaza.AllStream.R.drawable.icon_channel_vol2);

    // The back button's text is removed and replaced by a tinted arrow background.
    if (backButton != null) {
      backButton.setText("");
      Drawable normalDrawable =
          LocalizedStrings.wrap(
              appResources.getDrawable(com.galsaza.AllStream.R.drawable.play_home_back_select));

      int pressedColor = ThemeColors.textColor;
      int normalColor = ThemeColors.normalColor;
      ColorStateList colorStateList =
          LocalizedStrings.createColorStateList(pressedColor, normalColor);

      if (colorStateList != null) {
        normalDrawable =
            LocalizedStrings.tint(normalDrawable, colorStateList);
      }

      setBackButtonBackground(normalDrawable);
    }

    // The collapse button uses the button color pair, while the back button above uses the text
    // and normal colors.
    if (collapseButton != null) {
      Drawable normalDrawable =
          LocalizedStrings.wrap(
              appResources.getDrawable(com.galsaza.AllStream.R.drawable.select_playcontroll_view_collapse));

      int highlightColor = ThemeColors.buttonHighlightColor;
      int normalColor = ThemeColors.buttonNormalColor;
      ColorStateList colorStateList =
          LocalizedStrings.createColorStateList(highlightColor, normalColor);

      if (colorStateList != null) {
        normalDrawable =
            LocalizedStrings.tint(normalDrawable, colorStateList);
      }

      setCollapseBackground(normalDrawable);
    }
  }

  /**
   * Applies one theme, chosen in the order cover-background, then gray, then tint. With none of
   * these flags set, the views keep their layout styling.
   */
  private void applyThemeStyle() {
    if (ThemeFlags.coverBackground) {
      Drawable thumb = null;
      // The thumb is scaled to a fixed size. scaleDrawable casts to BitmapDrawable, so this
      // resource must decode to a bitmap.
      thumb =
          scaleDrawable(
              WAApplication.instance.getResources().getDrawable(
                      com.galsaza.AllStream.R.drawable.devicemanage_devicelist_009_default_an),
              (int) getResources().getDimension(com.galsaza.AllStream.R.dimen.width_70),
              (int) getResources().getDimension(com.galsaza.AllStream.R.dimen.width_70));

      // The side padding is set only together with the new thumb, so the larger thumb is not
      // clipped at the ends of the bar.
      if (thumb != null) {
        volumeSeekBar.setThumb(thumb);
        volumeSeekBar.setPadding(
            (int) appResources.getDimension(com.galsaza.AllStream.R.dimen.width_15),
            0,
            (int) appResources.getDimension(com.galsaza.AllStream.R.dimen.width_15),
            0);
      }

      // The overlay starts transparent. showBlurredBackground switches it to a dark layer once a
      // blurred cover is available.
      shadowPercentImage.setImageDrawable(new ColorDrawable(getResources().getColor(com.galsaza.AllStream.R.color.transparent)));
      this.shadowImage.setImageResource(com.galsaza.AllStream.R.drawable.zolo_background);

      tickTimeView.setTextColor(ThemeColors.normalColor);
      totalTimeView.setTextColor(ThemeColors.normalColor);

      tickTimeView.setTextSize(
          TypedValue.COMPLEX_UNIT_PX,
          getResources().getDimension(com.galsaza.AllStream.R.dimen.font_15));
      totalTimeView.setTextSize(
          TypedValue.COMPLEX_UNIT_PX,
          getResources().getDimension(com.galsaza.AllStream.R.dimen.font_15));
      titleView.setTypeface(Typeface.DEFAULT);
      titleView.setTextSize(
          TypedValue.COMPLEX_UNIT_PX,
          getResources().getDimension(com.galsaza.AllStream.R.dimen.font_18));
      songNameView.setTextSize(
          TypedValue.COMPLEX_UNIT_PX,
          getResources().getDimension(com.galsaza.AllStream.R.dimen.font_18));
      singerNameView.setTextSize(
          TypedValue.COMPLEX_UNIT_PX,
          getResources().getDimension(com.galsaza.AllStream.R.dimen.font_15));

      backButton.setText("");
      backButton.setBackground(getResources().getDrawable(com.galsaza.AllStream.R.drawable.play_home_back_select));
    } else if (ThemeFlags.grayStyle) {
      // The gray theme's colors and tints come entirely from applyGrayTheme.
      applyGrayTheme();
    } else if (ThemeFlags.tintStyle) {
      applyAlternateTheme();

      // With tintTextStyle, applyAlternateTheme leaves the back button's text in place, and it is
      // colored here instead.
      if (ThemeFlags.tintTextStyle) {
        backButton.setTextColor(ThemeColors.highlightColor);
      }
    }
  }

  /**
   * Tint theme: tints the more, volume and song-list icons, the collapse button and, unless
   * tintTextStyle is set, the back button. It also colors the song and title text.
   */
  private void applyAlternateTheme() {
    this.setMoreIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtmore_vol_main);
    this.setVolumeBarIcon(com.galsaza.AllStream.R.drawable.icon_channel_vol2);
    this.setSongsMoreIcon(com.galsaza.AllStream.R.drawable.select_icon_playctrl_songs_more);

    if (collapseButton != null) {
      Drawable normalDrawable =
          LocalizedStrings.wrap(
              WAApplication.instance.getResources().getDrawable(com.galsaza.AllStream.R.drawable.select_playcontroll_view_collapse));

      int highlightColor = ThemeColors.highlightColor;
      int normalColor = ThemeColors.normalColor;
      ColorStateList colorStateList =
          LocalizedStrings.createColorStateList(highlightColor, normalColor);

      normalDrawable =
          LocalizedStrings.tint(normalDrawable, colorStateList);

      setCollapseBackground(normalDrawable);
    }

    // With tintTextStyle the back button keeps its text label. applyThemeStyle colors that text
    // after this method returns.
    if (backButton != null && !ThemeFlags.tintTextStyle) {
      backButton.setText("");
      Drawable normalDrawable =
          LocalizedStrings.wrap(
              appResources.getDrawable(com.galsaza.AllStream.R.drawable.play_home_back_select));

      int highlightColor = ThemeColors.highlightColor;
      int normalColor = ThemeColors.normalColor;
      ColorStateList colorStateList =
          LocalizedStrings.createColorStateList(highlightColor, normalColor);

      if (colorStateList != null) {
        normalDrawable =
            LocalizedStrings.tint(normalDrawable, colorStateList);
      }

      setBackButtonBackground(normalDrawable);
    }

    // Song and title text use the title color, and the artist line uses the plain text color.
    this.songNameView.setTextColor(ThemeColors.titleColor);
    this.singerNameView.setTextColor(ThemeColors.textColor);
    titleView.setTextColor(ThemeColors.titleColor);
    titleView.setBackgroundResource(com.galsaza.AllStream.R.drawable.transparent);
  }

  /**
   * Loads the cover bitmap into the view chosen by coverMode and starts a blur of it. A later load
   * for another URL makes earlier results be ignored when they arrive.
   */
  private void loadCover(String url) {
    // The same non-null URL as the current cover is not loaded again. A null URL always goes on to
    // a load.
    if (url != null && url.equals(currentCoverUrl)) {
      return;
    }

    // Clearing the flag lets showDefaultCover run again after a real cover has been requested.
    defaultCoverShown = false;
    currentCoverUrl = url;

    ImageView targetView = null;
    // With coverMode still -1 the target is null, and showCoverBitmap then does nothing. Call
    // updateCoverState first.
    if (coverMode == WHEEL_COVER_MODE) {
      targetView = circleCover;
    } else if (coverMode == ALBUM_COVER_MODE || coverMode == iHEART_COVER_MODE) {
      targetView = iHeartCover;
    }

    final ImageView finalTargetView = targetView;

    // The bitmap is cached in memory and on disk as the source image. The placeholder and the
    // error image both follow the current special-mode state.
    ImageLoadConfig config =
        ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
            .setSkipMemoryCache(false)
            .setAsBitmap(true)
            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
            .setPlaceHolderResId(getPlaceholderRes())
            .setErrorResId(getPlaceholderRes())
            .build();
    GlideMgtUtil.loadBitmap(
        getActivity().getApplicationContext(),
        url,
        config,
        new BitmapLoadingListener() {
          @Override
          public void onSuccess(Bitmap bitmap) {
            // Results are kept only while their URL is still the current cover, so a slow load
            // cannot overwrite a newer song's art.
            if (url.equals(currentCoverUrl)) {
              showCoverBitmap(bitmap, finalTargetView);
              if (blurCovers) {
                new BlurThread(bitmap).start();
              }
            }
          }

          @Override
          public void onError() {
            // TextUtils.equals also matches two nulls, so a failed load of a null URL still clears
            // the cover.
            if (TextUtils.equals(url, currentCoverUrl)) {
              showCoverBitmap(null, finalTargetView);
              showBlurredBackground(null);
            }
          }
        });
  }

  /**
   * Blurs a cover bitmap off the main thread, then hands the result to showBlurredBackground,
   * which posts the view change to the handler.
   */
  class BlurThread extends Thread {
    private Bitmap bitmap;

    BlurThread(Bitmap bitmap) {
      this.bitmap = bitmap;
    }

    @Override
    public void run() {
      super.run();

      if (bitmap != null && getActivity() != null) {
        // The activity is checked before blurring. If the fragment detaches during a load, the
        // blur is skipped.
        Bitmap blurredBitmap = ImageBlurUtil.blur(bitmap, getActivity());
        showBlurredBackground(blurredBitmap);
      }
    }
  }

  /**
   * Shows a cover on the target view, or the placeholder when the bitmap is null. A null view or a
   * missing activity skips both.
   */
  private void showCoverBitmap(final Bitmap bitmap, final ImageView view) {
    if (view != null && getActivity() != null) {
      // Called before the post, with the same bitmap that the posted runnable shows.
      updateCover(bitmap);

      // The image view is changed inside a runnable posted to the handler, which lets this method
      // be called from load callbacks.
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              int errorDrawableRes = getPlaceholderRes();
              if (bitmap == null) {
                CoverPlaceholder.showDefault(view, getActivity(), errorDrawableRes);
              } else {
                view.setImageBitmap(bitmap);
              }
            }
          });
    }
  }

  /**
   * Shows the blurred background, or the default background for a null bitmap. Under the
   * cover-background theme it also sets the overlay: transparent with no image, a dark layer with
   * one.
   */
  private void showBlurredBackground(final Bitmap bitmap) {
    if (getActivity() == null || handler == null || shadowImage == null) {
      return;
    }

    handler.post(
        new Runnable() {
          @Override
          public void run() {
            // The fallback background uses getDefaultCoverRes, not the cover placeholder used for
            // the foreground cover.
            int errorDrawableRes = getDefaultCoverRes();
            if (bitmap == null) {
              if (ThemeFlags.coverBackground) {
                shadowPercentImage.setImageDrawable(
                    new ColorDrawable(
                        getResources()
                            .getColor(
                                com.galsaza.AllStream.R.color.transparent)));
              }
              CoverPlaceholder.showDefault(shadowImage, getActivity(), errorDrawableRes);
            } else {
              shadowImage.setImageBitmap(bitmap);
              if (ThemeFlags.coverBackground) {
                shadowPercentImage.setImageResource(com.galsaza.AllStream.R.drawable.icon_black_a65);
              }
            }
          }
        });
    // Passed on outside the posted runnable, so this call happens before the view change.
    updateBlurBackground(bitmap);
  }

  /**
   * Draws the icon for play modes 0, 1 and 2. Mode 3 is stored back as 2, and any other value is
   * stored back as 0, so the status stays within the values togglePlayMode can cycle.
   */
  private void updatePlayModeIcon(PlayerStatus status) {
    if (modeButton == null) {
      return;
    }

    int playMode = status.getPlayMode();

    switch (playMode) {
      case 0:
        setModeIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtlooplist_main);
        break;
      case 1:
        setModeIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtloopsingle_main);
        break;
      case 2:
        setModeIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtshuffle_main);
        break;
      case 3:
        status.setPlayMode(2);
        setModeIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtshuffle_main);
        break;
      default:
        status.setPlayMode(0);
        setModeIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtlooplist_main);
        break;
    }
  }

  /**
   * Sets an image on a view and tints it for the active theme. The tint pair depends on the view's
   * enabled state at the time of the call, so it must be called after updateButtonStates.
   */
  private void setTintedImage(int drawableRes, ImageView imageView) {
    if (drawableRes > 0 && imageView != null) {
      Drawable drawable = appResources.getDrawable(drawableRes);
      if (drawable != null) {
        Drawable tintedDrawable = LocalizedStrings.wrap(drawable);
        if (tintedDrawable != null) {
          // The gray theme tints every view. A disabled view uses the normal color in place of the
          // highlight color.
          if (ThemeFlags.grayStyle) {
            int highlightColor = ThemeColors.buttonHighlightColor;
            int normalColor = ThemeColors.buttonNormalColor;
            if (!imageView.isEnabled()) {
              highlightColor = ThemeColors.normalColor;
            }

            ColorStateList colorStateList =
                LocalizedStrings.createColorStateList(
                    highlightColor,
                    normalColor);

            if (colorStateList != null) {
              tintedDrawable =
                  LocalizedStrings.tint(tintedDrawable, colorStateList);
            }
          } else if (ThemeFlags.tintStyle) {
            // The tint theme leaves the play, next and previous icons in their own colors.
            if (imageView != playButton && imageView != nextButton && imageView != prevButton) {
              int highlightColor = ThemeColors.highlightColor;
              int normalColor = ThemeColors.normalColor;
              if (!imageView.isEnabled()) {
                highlightColor = ThemeColors.normalColor;
                if (ThemeFlags.tintTextStyle) {
                  highlightColor = ThemeColors.disabledColor;
                }
              }
              ColorStateList colorStateList =
                  LocalizedStrings.createColorStateList(
                      highlightColor,
                      normalColor);
              if (colorStateList != null) {
                tintedDrawable =
                    LocalizedStrings.tint(tintedDrawable, colorStateList);
              }
            }
          }

          if (tintedDrawable != null) {
            imageView.setImageDrawable(tintedDrawable);
          }
        }
      }
    }
  }

  /**
   * Sets the source icon. The title color is applied under the gray or tint theme, but no tint is
   * applied under tintTextStyle or for the spotify logo.
   */
  private void setSourceIcon(int drawableRes) {
    if (drawableRes > 0 && sourceIcon != null) {
      Drawable drawable = appResources.getDrawable(drawableRes);
      if (drawable != null) {
        Drawable tintedDrawable = LocalizedStrings.wrap(drawable);
        if (tintedDrawable != null) {
          // -1 stands for no tint here. Each later check can override the earlier ones, so the
          // last matching rule decides.
          int tintColor = -1;

          if (ThemeFlags.grayStyle || ThemeFlags.tintStyle) {
            tintColor = ThemeColors.titleColor;
          }

          if (ThemeFlags.tintTextStyle) {
            tintColor = -1;
          }

          if (drawableRes == com.galsaza.AllStream.R.drawable.spotify_logo) {
            tintColor = -1;
          }

          if (tintColor != -1) {
            tintedDrawable =
                LocalizedStrings.tintDrawable(
                    WAApplication.instance,
                    tintedDrawable,
                    tintColor);
          }

          if (tintedDrawable != null) {
            sourceIcon.setImageDrawable(tintedDrawable);
          }
        }
      }
    }
  }

  /**
   * Draws the favorite icon with a tint that follows its state. State -1 is disabled and 0 is not
   * a favorite. State 1 is never tinted.
   */
  private void drawFavoriteIcon(int drawableRes, int type) {
    if (drawableRes > 0) {
      Drawable drawable = appResources.getDrawable(drawableRes);
      if (drawable != null) {
        Drawable tintedDrawable = LocalizedStrings.wrap(drawable);
        if (tintedDrawable != null) {
          int tintColor = -1;

          if (type == -1) {
            if (ThemeFlags.grayStyle) {
              tintColor = ThemeColors.normalColor;
            } else if (ThemeFlags.tintTextStyle) {
              tintColor = ThemeColors.disabledColor;
            }
          } else if (type == 0) {
            if (ThemeFlags.grayStyle) {
              tintColor = ThemeColors.textColor;
            } else if (ThemeFlags.tintTextStyle) {
              tintColor = ThemeColors.highlightColor;
            }
          }

          if (tintColor != -1) {
            tintedDrawable =
                LocalizedStrings.tintDrawable(
                    WAApplication.instance,
                    tintedDrawable,
                    tintColor);
          }

          if (tintedDrawable != null) {
            favoriteButton.setImageDrawable(tintedDrawable);
          }
        }
      }
    }
  }

  private void setMoreIcon(int drawableRes) {
    setTintedImage(drawableRes, moreButton);
  }

  private void setVolumeBarIcon(int drawableRes) {
    setTintedImage(drawableRes, volumeBarView);
  }

  private void setSongsMoreIcon(int drawableRes) {
    setTintedImage(drawableRes, songListButton);
  }

  private void setPlayIcon(int drawableRes) {
    setTintedImage(drawableRes, playButton);
  }

  private void setPrevIcon(int drawableRes) {
    setTintedImage(drawableRes, prevButton);
  }

  /**
   * The next icon is redrawn only under the gray theme. With any other theme the button keeps its
   * current image.
   */
  private void setNextIcon(int drawableRes) {
    if (ThemeFlags.grayStyle) {
      setTintedImage(drawableRes, nextButton);
    }
  }

  private void setModeIcon(int drawableRes) {
    setTintedImage(drawableRes, modeButton);
  }

  /**
   * Steps the standard play mode 0 to 2 to 1 to 0, updates the icon, and sends the mode to the
   * device before storing it in the status. A value outside these, such as 3, is sent and stored
   * unchanged.
   */
  synchronized void togglePlayMode() {
    PlayerStatus activeStatus = getPlayerStatus();
    if (activeStatus == null) {
      return;
    }

    int playMode = 0;

    activeStatus.playModeTimer.restart();
    playMode = activeStatus.getPlayMode();

    // Example: from mode 1 the next mode is 0, and the loop-list icon is drawn.
    switch (playMode) {
      case 0:
        playMode = 2;
        setModeIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtshuffle_main);
        break;
      case 1:
        playMode = 0;
        setModeIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtlooplist_main);
        break;
      case 2:
        playMode = 1;
        setModeIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtloopsingle_main);
        break;
      default:
        break;
    }

    activeStatus.playModeTimer.restart();
    // Note: Set the new play mode to the device.
    WAApplication.instance.getPlayController().setPlayMode(playMode);
    // The status is updated after the device call. updateModeButton then draws from that new
    // value.
    activeStatus.setPlayMode(playMode);
  }

  /**
   * Icon mapping for the special-mode cycle 0, 2, 3, 4. Any other value, including 1, is stored
   * back as 0.
   */
  private void updateRepeatModeIcon(PlayerStatus status) {
    if (modeButton == null) {
      return;
    }

    int playMode = status.getPlayMode();

    switch (playMode) {
      case 0:
        setRepeatIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtlooplist_main);
        break;
      case 2:
        setRepeatIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtloopshufflelist);
        break;
      case 3:
        setRepeatIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtshuffle_main);
        break;
      case 4:
        setRepeatIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtloopsingle_x);
        break;
      default:
        status.setPlayMode(0);
        setRepeatIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtlooplist_main);
        break;
    }
  }

  /**
   * Steps the special-mode cycle 0 to 2 to 3 to 4 to 0. A mode outside that cycle, such as 1, is
   * left as it is but is still sent to the device and stored.
   */
  synchronized void cyclePlayMode() {
    PlayerStatus activeStatus = getPlayerStatus();
    if (activeStatus == null) {
      return;
    }

    int playMode = 0;

    activeStatus.playModeTimer.restart();
    playMode = activeStatus.getPlayMode();

    switch (playMode) {
      case 0:
        playMode = 2;
        setRepeatIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtloopshufflelist);
        break;
      case 2:
        playMode = 3;
        setRepeatIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtshuffle_main);
        break;
      case 3:
        playMode = 4;
        setRepeatIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtloopsingle_x);
        break;
      case 4:
        playMode = 0;
        setRepeatIcon(com.galsaza.AllStream.R.drawable.select_icon_playtrl_cvtlooplist_main);
        break;
      default:
        break;
    }

    AppLog.info(
        "PLAY_MODE",
        "playMode: " + playMode);

    activeStatus.playModeTimer.restart();
    // Note: Set the new play mode to the device.
    WAApplication.instance.getPlayController().setPlayMode(playMode);
    // Both cycle methods are synchronized on the fragment, so two cycle calls cannot interleave
    // between reading and storing the mode.
    activeStatus.setPlayMode(playMode);
  }

  private void setRepeatIcon(int drawableRes) {
    setTintedImage(drawableRes, modeButton);
  }

  /**
   * Sets the favorite icon for the current source. Like sources read the song's flag, b_2.d
   * sources query vTuner, and all others look in FavoriteManager. Any enable check relies on
   * updateButtonStates having run first.
   */
  private void updateFavoriteIconState(PlayerStatus status) {
    String source = status.getTrackSource();

    if (org.teleal.cling.support.c.a.g.b_2.h(source)) {
      if (status.songInfo instanceof LikeableSongInfo) {
        LikeableSongInfo song = (LikeableSongInfo) status.songInfo;

        // A disabled button shows the -1 icon whatever the flag says. A flag other than "0" or "1"
        // leaves the icon unchanged.
        if (favoriteButton.isEnabled()) {
          String favoriteFlag = song.favoriteFlag;
          if (favoriteFlag.trim().equals("1")) {
            // Already added
            updateFavoriteIcon(1);
          } else if (favoriteFlag.trim().equals("0")) {
            // Not added
            updateFavoriteIcon(0);
          }
        } else {
          updateFavoriteIcon(-1);
        }
      }
    } else if (org.teleal.cling.support.c.a.g.b_2.d(source)) {
      // This lookup is asynchronous. The icon changes later, through postFavoriteState.
      checkVtunerFavorite(source, status.songInfo.stationId);
    } else {
      String playUri = status.getPlayUri();
      SongInfo songInfo = status.songInfo;
      // This writes the play URI into the current status's songInfo before the favorite
      // lookup.
      songInfo.playUri = playUri;

      boolean isFavorite = false;
      // b_2.c sources are looked up among the station favorites, and every other source in the
      // song collection.
      if (org.teleal.cling.support.c.a.g.b_2.c(source)) {
        isFavorite = favoriteManager.isStationFavorite(songInfo);
      } else {
        isFavorite = favoriteManager.isFavorite(songInfo);
      }

      if (favoriteButton.isEnabled()) {
        if (isFavorite) {
          updateFavoriteIcon(1);
        } else {
          updateFavoriteIcon(0);
        }
      } else {
        updateFavoriteIcon(-1);
      }
    }
  }

  /**
   * Fetches the account's vTuner favorites and marks the icon as favorite when a "Station" item
   * has the given id. Any failure shows the not-favorite icon.
   */
  private void checkVtunerFavorite(final String source, final long id) {
    VTunerApi.login(
        new VTunerCallback() {
          @Override
          public void onSuccess() {
            // The favorites list request is keyed by the account's MAC address from VTunerAccount.
            String url =
                "http://partner.vtuner.example/setupapp/partner/asp/browsexml/FavXML.asp?empty=&mac="
                    + VTunerAccount.getInstance().getMacAddress();
            VTunerApi.requestItems(
                url,
                new VTunerItemsCallback() {
                  @Override
                  public void onSuccess(List<VTunerItem> vtunerItems) {
                    boolean isFavorite = false;
                    VTunerStation item = null;

                    // Only items whose type is "Station" are cast and compared. The loop stops at
                    // the first id match.
                    for (VTunerItem vtunerItem : vtunerItems) {
                      if (vtunerItem.type.equals("Station")) {
                        item = (VTunerStation) vtunerItem;
                        if (item.id == id) {
                          isFavorite = true;
                          break;
                        }
                      }
                    }

                    // The progress dialog is hidden here too, because addVtunerFavorite may have
                    // opened one.
                    postFavoriteState(isFavorite);
                    WAApplication.instance.showProgress(getActivity(), false, null);
                  }

                  @Override
                  public void onFailure(Throwable throwable) {
                    // Failed
                    WAApplication.instance.showProgress(getActivity(), false, null);
                    postFavoriteState(false);
                  }
                });
          }

          @Override
          public void onFailure(Throwable throwable) {
            // Failed
            WAApplication.instance.showProgress(getActivity(), false, null);
            postFavoriteState(false);
          }
        });
  }

  /**
   * Maps -1, 0 and 1 to the disabled, not-favorite and favorite icons. Any other value leaves the
   * icon unchanged.
   */
  public void updateFavoriteIcon(int state) {
    switch (state) {
      case -1:
        applyFavoriteState(
            com.galsaza.AllStream.R.drawable.icon_favorite_none,
            -1);
        break;
      case 0:
        applyFavoriteState(
            com.galsaza.AllStream.R.drawable.icon_favorite_f,
            0);
        break;
      case 1:
        applyFavoriteState(
            com.galsaza.AllStream.R.drawable.icon_favorite_p,
            1);
        break;
    }
  }

  /**
   * Receives ModelNotifier events. Each handled type is posted to the handler as the matching
   * narrower refresh.
   */
  @Override
  public void update(Observable observable, Object data) {
    // Events that arrive while the fragment is detached are dropped.
    if (getActivity() == null || handler == null) {
      return;
    }

    // The status is read once here. The posted runnable then uses that object even if the current
    // device changes before it runs.
    final PlayerStatus status = getPlayerStatus();

    if (status == null) {
      AppLog.error("vfrag", "deviceInfoExt==>null ");
    } else {
      // Data that is not an UpdateEvent is ignored.
      if (data instanceof UpdateEvent) {
        UpdateType type = ((UpdateEvent) data).getType();

        // Album info, seek time, play status, volume and alias each refresh only their own part of
        // the page.
        if (type.equals(UpdateType.TYPE_UPDATE_ALBUMINFO)) {
          handler.post(
              new Runnable() {
                @Override
                public void run() {
                  updateSongInfo(status, "from onUpdate");
                }
              });
        } else if (type.equals(UpdateType.TYPE_UPDATE_SEEKTIME)) {
          handler.post(
              new Runnable() {
                @Override
                public void run() {
                  updateTimeProgress(status);
                }
              });
        } else if (type.equals(UpdateType.TYPE_UPDATE_PLAYSTATUS)) {
          handler.post(
              new Runnable() {
                @Override
                public void run() {
                  updatePlayStatus(status);
                }
              });
        } else if (type.equals(UpdateType.TYPE_UPDATE_VOLUME)) {
          handler.post(
              new Runnable() {
                @Override
                public void run() {
                  updateVolumeProgress(status);
                }
              });
        } else if (type.equals(UpdateType.TYPE_UPDATE_ALIAS)) {
          handler.post(
              new Runnable() {
                @Override
                public void run() {
                  updateHeaderTitle();
                  if (getActivity() != null) {
                    getActivity().sendBroadcast(new Intent("ct header alias"));
                    getActivity().sendBroadcast(new Intent("bottom alias"));
                  }
                }
              });
        } else if (type.equals(UpdateType.TYPE_UPDATE_COVER_COMMON_BLURBG)
            || type.equals(UpdateType.TYPE_UPDATE_COVER)) {
          // Cover updates are not handled here.
        } else {
          // Any other event type falls back to a full updateUiAll.
          handler.post(
              new Runnable() {
                @Override
                public void run() {
                  AppLog.info(
                      "IHeartRadioPlayView",
                      "update updateUIAll");

                  updateUiAll();
                }
              });
        }
      }
    }
  }

  /**
   * Decides between add and remove for a vTuner station. It fetches the favorites list and either
   * confirms the removal or adds the station.
   */
  private void addVtunerFavorite(final String source, final long id) {
    VTunerApi.login(
        new VTunerCallback() {
          @Override
          public void onSuccess() {
            String url =
                "http://partner.vtuner.example/setupapp/partner/asp/browsexml/FavXML.asp?empty=&mac="
                    + VTunerAccount.getInstance().getMacAddress();
            VTunerApi.requestItems(
                url,
                new VTunerItemsCallback() {
                  @Override
                  public void onSuccess(List<VTunerItem> vtunerItems) {
                    boolean isFavorite = false;
                    VTunerStation item = null;
                    for (VTunerItem vtunerItem : vtunerItems) {
                      if (vtunerItem.type.equals("Station")) {
                        item = (VTunerStation) vtunerItem;
                        if (item.id == id) {
                          isFavorite = true;
                          break;
                        }
                      }
                    }

                    // An existing favorite asks for removal. Otherwise the station is added. The
                    // progress dialog stays up until one of those paths, or cancelling, hides it.
                    if (isFavorite == true) {
                      // The remove path passes a null song info and uses only the station id.
                      confirmRemoveFromList(source, null, id);
                    } else {
                      // The add path hides the progress dialog in addFavoriteById's callbacks.
                      addFavoriteById(id);
                    }
                  }

                  @Override
                  public void onFailure(Throwable throwable) {
                    // Failed
                    WAApplication.instance.showProgress(getActivity(), false, null);
                    postFavoriteState(false);

                    WAApplication.instance.showToast(
                        getActivity(),
                        true,
                        LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
                  }
                });
          }

          @Override
          public void onFailure(Throwable throwable) {
            // Failed
            WAApplication.instance.showProgress(getActivity(), false, null);
            postFavoriteState(false);

            WAApplication.instance.showToast(
                getActivity(),
                true,
                LocalizedStrings.getString("playview_This_song_cannot_be_added_to_Favorites_"));
          }
        });
  }

  /**
   * Shows a dialog offering a subscription. Confirm opens an external page through ACTION_VIEW,
   * and cancel only dismisses it.
   */
  private void showSkipLimitDialog() {
    if (getActivity() == null) {
      return;
    }

    final ConfirmDialog dialog =
        new ConfirmDialog(
            getActivity(), com.galsaza.AllStream.R.style.CustomDialog);

    // The dialog is shown before its message view and texts are configured.
    dialog.show();
    dialog.messageView.setSingleLine(false);
    dialog.setTitleText("");
    dialog.setMessage(
        LocalizedStrings.getString(
            "deezer_Subscribe_to_Premium__to_get_unlimited_skip"));
    dialog.setCancelText(LocalizedStrings.getString("playview_Cancel"));
    dialog.setConfirmText(
        LocalizedStrings.getString(
            "deezer_Subscribe"));
    dialog.setCancelVisible(true);
    // Touches outside the dialog do not close it, so it can only be left through one of its two
    // buttons.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setListener(
        new ConfirmDialog.Listener() {
          @Override
          public void onCancel() {
            dialog.dismiss();
          }

          @Override
          public void onConfirm() {
            dialog.dismiss();

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("http://dzr.fm/airable");
            intent.setData(uri);
            // startActivity throws ActivityNotFoundException if no app on the device can handle
            // the view intent.
            startActivity(intent);
          }
        });
  }

  /**
   * Picks the source icon resource. The track source is tried first and the play medium only when
   * the source is empty, with the DLNA icon as the fallback.
   */
  private int getSourceIconRes(PlayerStatus status) {
    int def = com.galsaza.AllStream.R.drawable.icon_source_type_dlna;

    int usbRes = com.galsaza.AllStream.R.drawable.icon_source_type_usb;
    String source = status.getTrackSource();
    String medium = status.getPlayMedium();

    // A null source returns the fallback without looking at the medium.
    if (source != null) {
      // The source checks use contains() and run in order, so a source matching several names gets
      // the earliest icon in this chain.
      if (source.contains("_RemoteLocal")) {
        return com.galsaza.AllStream.R.drawable.icon_source_type_phone;
      } else if (source.contains("USBDiskQueue")) {
        return usbRes;
      } else if (source.contains("MyFavouriteQueue")) {
        return com.galsaza.AllStream.R.drawable.icon_source_type_dlna;
      } else if (source.equalsIgnoreCase("RadioNet")) {
        return com.galsaza.AllStream.R.drawable.sourcemanage_sourcehome_025_selected;
      } else if (source.contains(org.teleal.cling.support.c.a.g.a_2.c)) {
        return com.galsaza.AllStream.R.drawable.sourcemanage_sourcehome_004_selected;
      } else if (source.contains(org.teleal.cling.support.c.a.g.a_2.d)) {
        return com.galsaza.AllStream.R.drawable.sourcemanage_sourcehome_004_selected;
      } else if (source.contains("TuneIn")) {
        return com.galsaza.AllStream.R.drawable.sourcemanage_sourcehome_006_selected;
      } else if (source.contains("vTuner")) {
        return com.galsaza.AllStream.R.drawable.sourcemanage_sourcehome_018_selected;
      } else if (source.contains("Douban")) {
        return com.galsaza.AllStream.R.drawable.sourcemanage_sourcehome_007_selected;
      } else if (source.contains("Pandora")) {
        // A Pandora source on the "ALEXA_PANDORA" medium gets a different icon. The medium is
        // compared in upper case.
        int currentIcon = com.galsaza.AllStream.R.drawable.sourcemanage_sourcehome_005_selected;

        if (medium != null) {
          if (medium.toUpperCase().equals("ALEXA_PANDORA")) {
            currentIcon = com.galsaza.AllStream.R.drawable.sourcemanage_sourcehome_pandora_026;
          }
        }
        return currentIcon;
      } else if (source.contains("Ximalaya")) {
        return com.galsaza.AllStream.R.drawable.sourcemanage_sourcehome_009_selected;
      } else if (source.toUpperCase().contains("SPOTIFY")) {
        return com.galsaza.AllStream.R.drawable.spotify_logo;
      } else if (source.contains("iHeartRadio")) {
        return com.galsaza.AllStream.R.drawable.sourcemanage_sourcehome_008_selected;
      } else if (org.teleal.cling.support.c.a.g.b_2.k(source)) {
        return com.galsaza.AllStream.R.drawable.sourcemanage_sourcehome_012_selected;
      } else if (source.contains("Qingtingfm")) {
        return com.galsaza.AllStream.R.drawable.sourcemanage_sourcehome_011_selected;
      } else if (source.contains("QPLAY")) {
        return com.galsaza.AllStream.R.drawable.sourcemanage_sourcehome_012_selected;
      } else if (source.contains("Tidal")) {
        return com.galsaza.AllStream.R.drawable.sourcemanage_sourcehome_013_selected;
      } else if (source.contains("Rhapsody")) {
        return com.galsaza.AllStream.R.drawable.sourcemanage_sourcehome_016_selected;
      } else if (source.contains("AldiLife")) {
        return com.galsaza.AllStream.R.drawable.sourcemanage_sourcehome_aldi_selected;
      } else if (source.contains("Qobuz")) {
        return com.galsaza.AllStream.R.drawable.sourcemanage_sourcehome_022_selected;
      } else if (source.contains("Deezer")) {
        return com.galsaza.AllStream.R.drawable.deezer_logo;
      } else if (source.trim().length() != 0) {
        return def;
      } else if (medium.equals("AIRPLAY")) {
        return com.galsaza.AllStream.R.drawable.icon_source_type_airplay;
      } else if (medium.equals("BLUETOOTH")) {
        return com.galsaza.AllStream.R.drawable.icon_source_type_bt;
      } else if (medium.equals("LINE-IN")) {
        return com.galsaza.AllStream.R.drawable.icon_source_type_line_in;
      } else if (medium.equals("SECORD_LINEIN")) {
        return com.galsaza.AllStream.R.drawable.sourcemanage_sourcehome_linein2_selected;
      } else if (medium.toUpperCase().equals("FM")) {
        return com.galsaza.AllStream.R.drawable.sourcemanage_sourcehome_radio_selected;
      } else if (medium.equals("SONGLIST-LOCAL_TF")) {
        return usbRes;
      } else if (medium.equals("OPTICAL")) {
        return com.galsaza.AllStream.R.drawable.icon_source_type_optical;
      } else {
        // These medium checks upper-case the medium first, while the checks above compare it
        // exactly.
        if (medium.toUpperCase().equals("UDISK")) {
          return usbRes;
        } else if (medium.toUpperCase().equals("SPOTIFY")) {
          return com.galsaza.AllStream.R.drawable.spotify_logo;
        } else if (org.teleal.cling.support.c.a.g.b_2.l(medium)) {
          return com.galsaza.AllStream.R.drawable.icon_source_type_alirpc;
        } else if (medium.toUpperCase().equals("ALEXA_PANDORA")) {
          return com.galsaza.AllStream.R.drawable.sourcemanage_sourcehome_pandora_026;
        } else if (medium.toUpperCase().equals("RCA")) {
          return com.galsaza.AllStream.R.drawable.icon_menu_rcaf;
        } else if (medium.toUpperCase().equals("CO-AXIAL")) {
          return com.galsaza.AllStream.R.drawable.sourcemanage_sourcehome_037_selected;
        } else if (medium.toUpperCase().equals("XLR")) {
          return com.galsaza.AllStream.R.drawable.sourcemanage_sourcehome_035_selected;
        } else if (medium.toUpperCase().equals("HDMI")) {
          return com.galsaza.AllStream.R.drawable.sourcemanage_sourcehome_043_selected;
        } else {
          return def;
        }
      }
    }

    // Reached only when the source is null. Every other path returns from inside the chain.
    return def;
  }

  /**
   * Wheel mode with shadows: the rotating and circle covers show, and the iHeart cover is hidden.
   */
  private void showRotatingCover() {
    coverMode = WHEEL_COVER_MODE;

    this.shadowImage.setVisibility(View.VISIBLE);
    this.shadowPercentImage.setVisibility(View.VISIBLE);

    this.rotateCover.setVisibility(View.VISIBLE);
    this.circleCover.setVisibility(View.VISIBLE);
    this.iHeartCover.setVisibility(View.GONE);
  }

  /**
   * Album mode, used for "Deezer": the square cover shows with the shadows, and the wheel covers
   * are hidden.
   */
  private void showAlbumArtCover() {
    coverMode = ALBUM_COVER_MODE;
    this.shadowImage.setVisibility(View.VISIBLE);
    this.shadowPercentImage.setVisibility(View.VISIBLE);

    this.rotateCover.setVisibility(View.GONE);
    this.circleCover.setVisibility(View.GONE);
    this.iHeartCover.setVisibility(View.VISIBLE);
  }

  /**
   * iHeart mode is the album layout without the shadow images.
   */
  private void showIHeartCover() {
    coverMode = iHEART_COVER_MODE;
    this.shadowImage.setVisibility(View.GONE);
    this.shadowPercentImage.setVisibility(View.GONE);

    this.rotateCover.setVisibility(View.GONE);
    this.circleCover.setVisibility(View.GONE);
    this.iHeartCover.setVisibility(View.VISIBLE);
  }

  /**
   * Wheel mode for the gray theme, with the shadows hidden.
   */
  private void showRotatingCoverNoShadow() {
    coverMode = WHEEL_COVER_MODE;

    this.shadowImage.setVisibility(View.GONE);
    this.shadowPercentImage.setVisibility(View.GONE);

    this.rotateCover.setVisibility(View.VISIBLE);
    this.circleCover.setVisibility(View.VISIBLE);
    this.iHeartCover.setVisibility(View.GONE);
  }

  /**
   * Shows the placeholder cover and default background once. Later calls do nothing until
   * loadCover clears the flag.
   */
  private void showDefaultCover() {
    if (defaultCoverShown) {
      return;
    }

    defaultCoverShown = true;
    // Setting the URL to "" makes any later non-empty cover URL count as new in loadCover.
    currentCoverUrl = "";

    if (ThemeFlags.coverBackground) {
      this.shadowPercentImage.setImageDrawable(
          new ColorDrawable(
              getResources().getColor(com.galsaza.AllStream.R.color.transparent)));
    }
    AppLog.info(
        "BasePlayView",
        "showDefCover");

    // The target view is chosen the same way as in loadCover. With coverMode still -1 only the
    // background changes.
    ImageView targetView = null;
    if (coverMode == WHEEL_COVER_MODE) {
      targetView = circleCover;
    } else if (coverMode == ALBUM_COVER_MODE || coverMode == iHEART_COVER_MODE) {
      targetView = iHeartCover;
    }

    final ImageView finalTargetView = targetView;
    // The posted runnable reads the placeholder and default resources when it runs, not when it is
    // posted.
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            if (finalTargetView != null) {
              finalTargetView.setImageResource(getPlaceholderRes());
            }

            int defaultCoverRes = getDefaultCoverRes();
            CoverPlaceholder.showDefault(shadowImage, getActivity(), defaultCoverRes);
          }
        });
    // Called before the posted runnable runs, with null because there is no blurred bitmap.
    updateBlurBackground(null);
  }

  /**
   * Returns the default background resource. The cover-background theme uses its own background
   * image.
   */
  public int getDefaultCoverRes() {
    int drawableRes = com.galsaza.AllStream.R.drawable.launchflow_launchimage_001_an;

    if (ThemeFlags.coverBackground) {
      drawableRes = com.galsaza.AllStream.R.drawable.zolo_background;
    }

    return drawableRes;
  }

  /**
   * The placeholder follows isSpecialMode, but only when a status exists. Without a status the
   * standard placeholder is used.
   */
  public int getPlaceholderRes() {
    PlayerStatus activeStatus = getPlayerStatus();
    if (activeStatus != null) {
      if (isSpecialMode()) {
        return com.galsaza.AllStream.R.drawable.audioplay_playhome_001_spotify;
      }
    }

    return com.galsaza.AllStream.R.drawable.audioplay_playhome_001;
  }

  /**
   * Scales a bitmap drawable to the given pixel size by building a new bitmap with a scale matrix
   * and filtering.
   */
  private Drawable scaleDrawable(Drawable drawable, int newWidth, int newHeight) {
    int width = drawable.getIntrinsicWidth();
    int height = drawable.getIntrinsicHeight();

    // The cast throws ClassCastException for any drawable that is not a BitmapDrawable, such as a
    // vector or a state list.
    android.graphics.Bitmap oldbmp = ((BitmapDrawable) drawable).getBitmap();
    Matrix matrix = new Matrix();
    // A 100 by 100 source scaled to 140 by 140 uses a factor of 1.4 on each axis. The two axes are
    // scaled separately, so the aspect ratio can change.
    float scaleW = ((float) newWidth) / width;
    float scaleH = ((float) newHeight) / height;
    matrix.postScale(scaleW, scaleH);
    Bitmap newbmp =
        Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true);
    return new BitmapDrawable(null, newbmp);
  }

  /**
   * Starts, pauses, stops or resets the rotation of both wheel covers. The action codes 1 to 4
   * come from updatePlayStatus.
   */
  private void rotateCovers(final int action) {
    // Rotation applies only in wheel mode. In album or iHeart mode the call is ignored.
    if (coverMode != WHEEL_COVER_MODE) {
      return;
    }

    if (handler != null) {
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              // Any action code other than 1 to 4 does nothing.
              switch (action) {
                case 1:
                  {
                    // Play
                    if (circleCover != null) {
                      circleCover.roatateStart();
                    }

                    if (rotateCover != null) {
                      rotateCover.roatateStart();
                    }
                  }
                  break;
                case 2:
                  {
                    // Pause
                    if (circleCover != null) {
                      circleCover.roatatePause();
                    }

                    if (rotateCover != null) {
                      rotateCover.roatatePause();
                    }
                  }
                  break;
                case 3:
                  {
                    // Stop
                    if (circleCover != null) {
                      circleCover.roatateCancel();
                    }

                    if (rotateCover != null) {
                      rotateCover.roatateCancel();
                    }
                  }
                  break;
                case 4:
                  {
                    // Other status
                    if (circleCover != null) {
                      circleCover.resetRoatate();
                    }

                    if (rotateCover != null) {
                      rotateCover.resetRoatate();
                    }
                  }
                  break;
              }
            }
          });
    }
  }
}
