/*
 * Builds the landing page for one music source: a header with back and search buttons, a toggled
 * slide menu showing the account name and a logout entry, four tiles (top tracks, a rotating
 * featured post, new releases, popular artists) and up to two genre grids. onCreate resolves the
 * account, onCreateView inflates the layout once and then runs initView, bindSlots and initUtils
 * in that order, and onActivityCreated starts the content loads 150 ms later. Each load callback
 * stores its list, fills its tile and sets a static loaded flag, and checkAllLoaded hides the
 * progress indicator once all six flags are true. Playback either hands a built item to the alarm
 * picker or queues it in PlayService, while logout and account events replace the page with the
 * login page.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import config.ThemeColors;
import config.ThemeFlags;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.LocalizedStrings;
import com.pulltorefresh.library.view.PTRScrollView;
import com.galsaza.AllStream.R;
import com.galsaza.adapter.rhapsody.AlbumGridAdapter;
import com.galsaza.adapter.rhapsody.SlideMenuAdapter;
import com.galsaza.adapter.rhapsody.TagGridAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.deviceapi.util.log.AppLog;
import com.galsaza.deviceapi.rhapsody.AccountManager;
import com.galsaza.deviceapi.rhapsody.ContentLoader;
import com.galsaza.deviceapi.rhapsody.DeviceManager;
import com.galsaza.deviceapi.rhapsody.LoadCallbacks;
import com.galsaza.deviceapi.rhapsody.RhapsodyConfig;
import com.galsaza.deviceapi.rhapsody.RhapsodyGenreRegistry;
import com.galsaza.model.alarm.AlarmMusicItem;
import com.galsaza.model.SongInfo;
import com.galsaza.model.rhapsody.ArtistSummary;
import com.galsaza.model.rhapsody.LogoutResult;
import org.teleal.cling.support.c.a.b.f.a_2;
import com.galsaza.model.rhapsody.RhapsodyAccount;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyPost;
import com.galsaza.model.rhapsody.RhapsodyGenre;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dialog.ConfirmDialog;
import com.galsaza.view.dialog.MessageDialog;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * cview, scrollView, handler, resources, selectedUUID, bAlarmMode, TAG and helpers such as
 * loadImage, showProgress, isNapster and isPlayBlocked come from FragRhapsodyBase.
 */
public class FragRhapsodyMainContent extends FragRhapsodyBase {
	private Button backButton = null;

	private TextView titleView = null;

	private Button moreButton = null;

	private LinearLayout slideMenuLayout = null;

	private ListView slideMenuList = null;

	private ImageView slideMenuToggle = null;

	private TextView loginUsername = null;

	private TextView slideMenuUsername = null;

	private TextView logoutButton = null;

	private SlideMenuAdapter slideMenuAdapter;

	private RelativeLayout listenerNetworkLayout;

	private ImageView listenerNetworkImage;

	private ImageButton listenerNetworkPlay;

	private TextView listenerNetworkTitle;

	private RelativeLayout featuredLayout;

	private ImageView featuredImage;

	private ImageButton featuredPlay;

	private TextView featuredViewMore;

	private TextView featuredTitle;

	private TextView featuredLabel;

	private RelativeLayout newForYouLayout;

	private ImageView newForYouImage;

	private TextView newForYouLabel;

	private RelativeLayout popularLayout;

	private ImageView popularImage;

	private TextView popularLabel;

	private LinearLayout browseGenresMoreLayout;

	private ExpendGridView browseGenresMoreGrid;

	/**
	 * Package-private. setupBackground paints it and skips the work while it is null.
	 */
	RelativeLayout slideContentLayout;

	private TextView browseGenresTitle;

	private LinearLayout genresLayout;

	private ExpendGridView genresGrid;

	/**
	 * Resolved once in onCreate. initView dereferences userName, so it must be non-null before the
	 * view is built.
	 */
	private RhapsodyAccount account;

	/**
	 * Kept in a field so that onAccountLoggedOut can close a logout prompt that is still open when
	 * the account is logged out elsewhere.
	 */
	private MessageDialog logoutAlertDialog;

	/**
	 * One listener is shared by every clickable view registered in bindSlots. It dispatches by
	 * reference comparison, so only the first matching branch runs, and a view that is not
	 * registered never reaches it.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragNavigator.goBack(getActivity());
			} else if (v == moreButton) { // Search
				FragRhapsodySearch fragment = new FragRhapsodySearch();
				FragNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
			} else if (v == slideMenuToggle) {
				// The toggle flips visibility. Tapping the menu layout itself only ever hides it.
				if (slideMenuLayout.getVisibility() == View.VISIBLE) {
					slideMenuLayout.setVisibility(View.GONE);
				} else {
					slideMenuLayout.setVisibility(View.VISIBLE);
				}
			} else if (v == slideMenuLayout) { // Cancel slide menu
				slideMenuLayout.setVisibility(View.GONE);
			} else if (v == logoutButton) {
				showLogoutDialog();
			} else if (v == listenerNetworkLayout
					|| v == listenerNetworkPlay) {
				playTopTracks();
			} else if (v == featuredTitle) { // featured post
				openPostDetail();
			} else if (v == featuredPlay) { // Play currently shown featured
				// post
				playCurrentPost();
			} else if (v == featuredViewMore || v == featuredLayout) { // View all
				// featured
				// posts
				FragRhapsodyFeatured fragRhapsodyFeatured = new FragRhapsodyFeatured();
				FragNavigator.addFragment(getActivity(), R.id.vfrag, fragRhapsodyFeatured, true);
			} else if (v == newForYouLayout) { // New for you
				FragRhapsodyNewReleases fragNewreleases = new FragRhapsodyNewReleases();
				FragNavigator.addFragment(getActivity(), R.id.vfrag, fragNewreleases, true);
			} else if (v == popularLayout) {
				FragRhapsodyPopular fragRhapsodyPopular = new FragRhapsodyPopular();
				FragNavigator.addFragment(getActivity(), R.id.vfrag, fragRhapsodyPopular, true);
			}
		}
	};

	/**
	 * Built only on the ConfirmDialog path of showLogoutDialog. onAccountLoggedOut and
	 * onAccountInUseElsewhere also dismiss it.
	 */
	private ConfirmDialog logoutConfirmDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The guard keeps an account that is already set instead of asking DeviceManager again.
		if (account == null) {
			account = DeviceManager.getInstance().getAccount(this.selectedUUID,
					this.getSourceName());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppLog.info("RHAPSODY", TAG + "  onCreateView");
		// The inflated view is kept in cview. When the fragment comes back from the back stack,
		// the same tree is returned without re-running setup, so listeners and loaded content stay
		// in place and are never bound twice.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_rhapsody_main, null);

			initView();
			bindSlots();
			initUtils();
		}

		return cview;
	}

	@Override
	public void initView() {
		backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		// scrollView is assigned to a field from the base class, and initPageView(cview) below
		// presumably relies on it.
		scrollView = (PTRScrollView) cview.findViewById(R.id.main_view);
		// slide menu
		slideMenuLayout = (LinearLayout) cview
				.findViewById(R.id.layout_slide_menu);
		slideContentLayout = (RelativeLayout) cview
				.findViewById(R.id.vslidecontent);
		slideMenuList = (ListView) cview.findViewById(R.id.slide_menu_list);
		slideMenuToggle = (ImageView) cview.findViewById(R.id.slide_menu);

		loginUsername = (TextView) cview.findViewById(R.id.login_username);

		loginUsername.setFocusable(true);
		loginUsername.setFocusableInTouchMode(true);

		// listener network
		listenerNetworkLayout = (RelativeLayout) cview
				.findViewById(R.id.listener_network);
		listenerNetworkImage = (ImageView) cview
				.findViewById(R.id.listener_network_img);
		// Each tile image uses FIT_XY, so loaded pictures are stretched to the tile bounds
		// whatever their aspect ratio.
		listenerNetworkImage.setScaleType(ScaleType.FIT_XY);
		listenerNetworkPlay = (ImageButton) cview
				.findViewById(R.id.listener_network_play);
		listenerNetworkTitle = (TextView) cview
				.findViewById(R.id.tv_listener_network);
		listenerNetworkTitle.setText(LocalizedStrings.getString(
				"napster_LISTENER_NETWORK"));

		// featured
		featuredLayout = (RelativeLayout) cview.findViewById(R.id.featured);
		featuredImage = (ImageView) cview.findViewById(R.id.featured_img);
		featuredImage.setScaleType(ScaleType.FIT_XY);
		featuredPlay = (ImageButton) cview.findViewById(R.id.featured_play);
		featuredViewMore = (TextView) cview
				.findViewById(R.id.featured_view_more);
		featuredTitle = (TextView) cview.findViewById(R.id.featured_title);
		featuredLabel = (TextView) cview.findViewById(R.id.tv_featured);
		featuredLabel.setText(LocalizedStrings.getString(
				"napster_Featured").toUpperCase());
		featuredViewMore.setText(LocalizedStrings.getString(
				"napster_VIEW_MORE_FEATURED_MUSIC"));

		// new for you
		newForYouLayout = (RelativeLayout) cview.findViewById(R.id.new_for_you);
		newForYouImage = (ImageView) cview.findViewById(R.id.new_for_you_img);
		newForYouImage.setScaleType(ScaleType.FIT_XY);
		newForYouLabel = (TextView) cview.findViewById(R.id.tv_newforyou);
		newForYouLabel.setText(LocalizedStrings.getString(
				"napster_NEW_FOR_YOU"));

		// popular
		popularLayout = (RelativeLayout) cview.findViewById(R.id.popular);
		popularImage = (ImageView) cview.findViewById(R.id.popular_img);
		popularImage.setScaleType(ScaleType.FIT_XY);
		popularLabel = (TextView) cview.findViewById(R.id.tv_popular);
		popularLabel.setText(LocalizedStrings.getString(
				"napster_POPULAR"));

		// The header text depends only on isNapster(). Every other label on the page comes from
		// LocalizedStrings.
		if (isNapster()) {
			titleView.setText("Napster".toUpperCase());
		} else {
			titleView.setText("Harbor Sound".toUpperCase());
		}
		moreButton.setVisibility(View.VISIBLE);

		// The cast requires moreButton's parent in frag_rhapsody_main to be a RelativeLayout; any
		// other parent would throw ClassCastException here.
		RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) moreButton
				.getLayoutParams();
		lay.width = LayoutParams.WRAP_CONTENT;
		lay.height = LayoutParams.WRAP_CONTENT;
		moreButton.setLayoutParams(lay);

		initPageView(cview);

		// slide menu
		View slideMenuListHeader = View.inflate(getActivity(),
				R.layout.rhapsody_slidemenu_header, null);
		slideMenuList.addHeaderView(slideMenuListHeader, null, false);

		loginUsername.setText(account.userName);
		slideMenuAdapter = new SlideMenuAdapter();
		slideMenuList.setAdapter(slideMenuAdapter);

		// The slide-menu username and the logout button live inside the list header, not in cview,
		// so they are looked up on the header view.
		slideMenuUsername = (TextView) slideMenuListHeader
				.findViewById(R.id.slidemenu_login_username);
		logoutButton = (TextView) slideMenuListHeader.findViewById(R.id.logout);
		logoutButton.setText(LocalizedStrings.getString(
				"napster_Logout").toLowerCase());

		slideMenuUsername.setText(account.userName);
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		slideMenuToggle.setOnClickListener(clickListener);
		logoutButton.setOnClickListener(clickListener);
		slideMenuLayout.setOnClickListener(clickListener);
		// Positions are shifted by the header count. With one header, tapping the first menu row
		// gives pos 1, so position 0 opens My Music. pos 2 gives position 1 and opens Featured. A
		// tap that yields a negative position, or any row past the second, does nothing.
		slideMenuList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				int position = pos - slideMenuList.getHeaderViewsCount();
				FragRhapsodyBase fragRhapsodyBase = null;
				if (position >= 0) {
					if (position == 0) {
						slideMenuAdapter.setSelectedItem(LocalizedStrings.getString(
								"napster_My_Music"));
						fragRhapsodyBase = new FragRhapsodyMyMusic();
						FragNavigator.addFragment(getActivity(), R.id.vfrag,
								fragRhapsodyBase, true);
					} else if (position == 1) {
						slideMenuAdapter.setSelectedItem(LocalizedStrings.getString(
								"napster_Featured"));
						fragRhapsodyBase = new FragRhapsodyFeatured();
						FragNavigator.addFragment(getActivity(), R.id.vfrag,
								fragRhapsodyBase, true);
					}
				}
			}
		});

		listenerNetworkLayout.setOnClickListener(clickListener);
		listenerNetworkPlay.setOnClickListener(clickListener);
		featuredLayout.setOnClickListener(clickListener);
		featuredPlay.setOnClickListener(clickListener);
		featuredViewMore.setOnClickListener(clickListener);
		featuredTitle.setOnClickListener(clickListener);
		newForYouLayout.setOnClickListener(clickListener);
		popularLayout.setOnClickListener(clickListener);
	}

	@Override
	public void initUtils() {
		// initUtils runs after initView, so slideContentLayout has already been looked up when the
		// background is applied.
		setupBackground();
	}

	private void setupBackground() {
		if (slideContentLayout != null) {
			Drawable background = resources
					.getDrawable(R.drawable.sourcemanage_iheartregistered_007_1);
			// With ThemeFlags.tintBackground set, the drawable is replaced by a tinted copy from
			// LocalizedStrings.tintDrawable. The null check below covers that result as well as
			// the original.
			if (ThemeFlags.tintBackground) {
				background = LocalizedStrings.tintDrawable(WAApplication.instance,
						background, ThemeColors.tintColor);
			}
			if (background != null) {
				slideContentLayout.setBackground(background);
			}
		}
	}

	private void showLogoutDialog() {
		// ThemeFlags.useMessageDialog picks between two dialog styles. Both set
		// RhapsodyConfig.logoutRequested before calling logout.
		if (ThemeFlags.useMessageDialog) {
			logoutAlertDialog = new MessageDialog(getActivity());
			logoutAlertDialog.setTitleText(LocalizedStrings.getString(
					"napster_Logout"));
			logoutAlertDialog.setMessage(LocalizedStrings.getString(
					"napster_Would_you_like_to_log_out_"));
			logoutAlertDialog.setButtonText(LocalizedStrings.getString(
					"napster_Log_Out"), LocalizedStrings.getString(
					"napster_Cancel"));
			logoutAlertDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
				@Override
				public void onConfirmClick(Dialog dlg) {
					// The flag is raised before logout() so that the logged-out event which
					// follows is seen as this page's own request, and no extra notice appears.
					RhapsodyConfig.logoutRequested = true;
					logout();
					dlg.dismiss();
				}

				@Override
				public void onCancelClick(Dialog dlg) {
					dlg.dismiss();
				}
			});
			logoutAlertDialog.show();
		} else {
			// Any earlier confirm dialog that is still showing is closed first, so at most one is
			// open at a time.
			if (logoutConfirmDialog != null && logoutConfirmDialog.isShowing()) {
				logoutConfirmDialog.dismiss();
				logoutConfirmDialog = null;
			}

			logoutConfirmDialog = new ConfirmDialog(getActivity(),
					R.style.CustomDialog);
			// show() is called before the title, message, buttons and listener are set, the same
			// order used by the other ConfirmDialog notices on this page.
			logoutConfirmDialog.show();
			logoutConfirmDialog.setTitleText(LocalizedStrings.getString(
					"napster_Logout"));
			logoutConfirmDialog.setMessage(LocalizedStrings.getString(
					"napster_Would_you_like_to_log_out_"));
			logoutConfirmDialog.setCancelButton(LocalizedStrings.getString(
					"napster_Cancel"),
					ThemeColors.buttonColor);
			logoutConfirmDialog.setConfirmButton(LocalizedStrings.getString(
					"napster_Log_Out"),
					ThemeColors.buttonColor);
			logoutConfirmDialog.setCancelVisible(true);
			logoutConfirmDialog.setCanceledOnTouchOutside(false);
			logoutConfirmDialog.setListener(new ConfirmDialog.Listener() {
				@Override
				public void onCancel() {
					logoutConfirmDialog.dismiss();
				}

				@Override
				public void onConfirm() {
					RhapsodyConfig.logoutRequested = true;
					logout();
					logoutConfirmDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Shows a progress indicator with a 10000 timeout, then asks AccountManager to log out this
	 * speaker's source. On success it clears the host's back stack and opens the login page. On
	 * failure it shows a toast and resets logoutRequested, so a later logged-out event is treated
	 * as external and shows the notice.
	 */
	private void logout() {
		this.showProgress(LocalizedStrings.getString(
				"napster_Logging_out___"), true, 10000);

		AccountManager.getInstance().logout(this.selectedUUID, this.getSourceName(),
				new AccountManager.LogoutCallback() {
					public void onSuccess(LogoutResult result) {
						// 登出成功
						WAApplication.instance.showProgress(getActivity(), false, null);
						// Navigation is posted to handler rather than run inside the callback. The
						// host cast follows bAlarmMode, because alarm selection runs inside
						// AlarmMusicSelectActivity and normal browsing inside
						// MusicContentPagersActivity.
						handler.post(new Runnable() {
							public void run() {
								if (bAlarmMode) {
									((AlarmMusicSelectActivity) getActivity())
											.clearBackStack();
								} else {
									((MusicContentPagersActivity) getActivity())
											.clearBackStack();
								}
								// 跳转到登录页面
								FragRhapsodyLogin fragRhapsodyLogin = new FragRhapsodyLogin();
								FragNavigator.addFragment(getActivity(), R.id.vfrag,
										fragRhapsodyLogin, false);

							}
						});
					}

					public void onFailure(Throwable t) {
						WAApplication.instance.showProgress(getActivity(), false, null);
						WAApplication.instance.showToast(getActivity(), true,
								LocalizedStrings.getString(
										"napster_Log_out_failed"));
						RhapsodyConfig.logoutRequested = false;
					}
				});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The menu stays disabled for as long as this page exists. onDestroy turns it back on.
		FragMenuContentCT.setMenuEnabled(false);

		// Each section is requested only while its list is missing or too short, so a page whose
		// lists are already filled makes no requests. Posts need at least three, which matches the
		// 3 passed to loadPosts and the modulo-3 rotation. Each request shows the same progress
		// indicator, which checkAllLoaded closes.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (artists == null || artists.size() == 0) {
					showProgress(LocalizedStrings.getString(
							"napster_Please_wait"), true, 10000);
					ContentLoader.loadArtists(1, 0, artistsCallback);
				}

				if (posts == null || posts.size() < 3) {
					showProgress(LocalizedStrings.getString(
							"napster_Please_wait"), true, 10000);
					ContentLoader.loadPosts(3, 0, postsCallback);
				}

				if (albums == null || albums.size() == 0) {
					showProgress(LocalizedStrings.getString(
							"napster_Please_wait"), true, 10000);
					ContentLoader.loadNewReleases(1, 0, albumsCallback);
				}

				if (browseArtists == null || browseArtists.size() == 0) {
					showProgress(LocalizedStrings.getString(
							"napster_Please_wait"), true, 10000);
					ContentLoader.loadPopularArtists(1, 0, browseArtistsCallback);
				}

				if (browseGenres == null || browseGenres.size() == 0) {
					showProgress(LocalizedStrings.getString(
							"napster_Please_wait"), true, 10000);
					ContentLoader.loadTags(genresCallback);
				}
			}
		}, 150);
	}

	// first artist
	List<RhapsodyArtist> artists = null;
	/**
	 * Only the first artist is used, for the top-tracks image and for playback. An empty or failed
	 * result still marks the section loaded, so the indicator can close.
	 */
	LoadCallbacks.ListCallback<RhapsodyArtist> artistsCallback = new LoadCallbacks.ListCallback<RhapsodyArtist>() {
		@Override
		public void onSuccess(final List<RhapsodyArtist> result) {
			if (result == null || result.size() == 0) {
				artistsLoaded = true;
				checkAllLoaded();
				return;
			}
			artists = result;
			loadArtistImage();

			artistsLoaded = true;
			checkAllLoaded();
		}

		@Override
		public void onFailure(final Throwable error) {
			artistsLoaded = true;
			checkAllLoaded();
		}
	};
	/**
	 * Static, like the other loaded flags, so one value is shared by every instance and outlives
	 * the page. The code here only ever sets it to true.
	 */
	private static boolean artistsLoaded = false;

	/**
	 * Copies field d of the given item into field c of a new b_2, wraps that in an AlarmMusicItem
	 * for this source titled with field b, and passes it to the host's onMusicSelected. The host
	 * must be an AlarmMusicSelectActivity, which is why callers reach this only when bAlarmMode is
	 * set.
	 */
	private void playAlarmTrack(a_2 playItem) {
		org.teleal.cling.support.c.a.e.b_2 itemInfo = new org.teleal.cling.support.c.a.e.b_2();
		itemInfo.c = playItem.d;
		AlarmMusicItem alarmItem = new AlarmMusicItem(getSourceName(), itemInfo);
		alarmItem.setTitle(playItem.b);
		((AlarmMusicSelectActivity) getActivity()).onMusicSelected(alarmItem);
	}

	/**
	 * Builds the top-tracks tile image address from the id of the first artist's nested artist. It
	 * returns silently while the list, the first entry or its nested artist is missing.
	 */
	private void loadArtistImage() {
		if (artists == null || artists.size() == 0) {
			return;
		}
		RhapsodyArtist artist = artists.get(0);
		if (artist == null || artist.artist == null) {
			return;
		}
		String url = String
				.format("http://direct.rhapsody.com/imageserver/v2/artists/%s/images/500x500.png?montage=1x1",
						artist.artist.id);
		loadImage(listenerNetworkImage, url);
	}

	private void playTopTracks() {
		// Same gate as playCurrentPost: outside alarm mode, nothing plays while isPlayBlocked()
		// returns true.
		if (!bAlarmMode && isPlayBlocked()) {
			return;
		}
		if (artists == null || artists.size() == 0) {
			return;
		}

		RhapsodyArtist artist = artists.get(0);
		if (artist == null) {
			return;
		}
		// Field b gets a fixed title, c the source name, a the user name of the speaker's current
		// account, and d the string built from RhapsodyConfig.getTopTracksFormat() with the fixed
		// key string, 100 and 0.
		a_2 item = new a_2();
		item.b = "rhapsody top tracks";
		item.c = getSourceName();
		// The account is looked up again from DeviceManager instead of using the field, so the
		// user name is the one the speaker holds at play time.
		RhapsodyAccount speakerAccount = DeviceManager.getInstance().getAccount(this.selectedUUID,
				this.getSourceName());
		item.a = speakerAccount.userName;
		item.d = String.format(RhapsodyConfig.getTopTracksFormat(),
				"ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);

		if (bAlarmMode) {
			playAlarmTrack(item);
		} else {
			// The queue holds a single empty SongInfo started at index 0, and the built item
			// carries what is to be played. The play view is then shown.
			PlayService.playQueue(item, Arrays.asList(new SongInfo[] { new SongInfo() }),
					0);
			showPlayView(true);
		}
	}

	// featured
	List<RhapsodyPost> posts = null;
	/**
	 * Written by the FeaturedRotator thread and read on clicks by openPostDetail and
	 * playCurrentPost. It stays null until the rotator's first pass.
	 */
	RhapsodyPost currentPost = null;
	/**
	 * A result with fewer than three posts leaves posts unset and starts no rotation, so the
	 * featured tile keeps its layout defaults. Only the loaded flag is set.
	 */
	LoadCallbacks.ListCallback<RhapsodyPost> postsCallback = new LoadCallbacks.ListCallback<RhapsodyPost>() {
		@Override
		public void onSuccess(final List<RhapsodyPost> result) {
			if (result == null || result.size() < 3) {
				postsLoaded = true;
				checkAllLoaded();
				return;
			}
			posts = result;
			// 开启轮播，并预先加载文章的内容
			startFeaturedRotation();

			postsLoaded = true;
			checkAllLoaded();
		}

		@Override
		public void onFailure(final Throwable error) {
			postsLoaded = true;
			checkAllLoaded();
		}
	};
	private static boolean postsLoaded = false;

	FeaturedRotator featuredRotator = null;

	/**
	 * Shows the first three posts in turn, one every 5 seconds, until setRunning(false). running
	 * is volatile so that a change made on another thread reaches this loop. An interrupt during
	 * sleep is printed and the loop carries on.
	 */
	class FeaturedRotator extends Thread {
		private volatile boolean running = true;

		public void setRunning(boolean flag) {
			running = flag;
		}

		@Override
		public void run() {
			super.run();
			int i = 0;
			while (running) {
				if (posts != null) {
					// i grows without bound, and i % 3 keeps the index in 0..2. On the fifth pass,
					// for example, i is 4 and post 1 is shown.
					currentPost = posts.get(i % 3);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The posted runnable reads the currentPost field when it runs, not
							// when it was posted, so it shows whichever post is current at that
							// moment.
							featuredTitle.setText(currentPost.title);
							loadImage(featuredImage, currentPost.imageUrl);
						}
					});
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					i++;
				}
			}
		}
	}

	/**
	 * Receives a loaded post detail. A post with no tracks is neither cached nor played. Otherwise
	 * it is cached under source, and with autoPlay set its first track is played the same way as
	 * in playCurrentPost. Failures are ignored.
	 */
	class PostDetailCallback implements
			LoadCallbacks.ItemLoadCallback<RhapsodyPost, String> {
		private final boolean autoPlay;

		public PostDetailCallback(boolean autoPlay) {
			this.autoPlay = autoPlay;
		}

		@Override
		public void onSuccess(RhapsodyPost item, final String source) {
			if (item.tracks == null || item.tracks.size() == 0) {
				return;
			}
			// playCurrentPost looks the cache up by currentPost.id, so a hit depends on source
			// being that id.
			postCache.put(source, item);
			if (this.autoPlay == true) {
				a_2 playItem = new a_2();
				playItem.b = item.title;
				playItem.c = getSourceName();
				RhapsodyAccount speakerAccount = DeviceManager
						.getInstance().getAccount(
								selectedUUID, getSourceName());
				playItem.a = speakerAccount.userName;
				playItem.d = String.format(RhapsodyConfig.getTrackFormat(),
						item.tracks.get(0).id,
						"ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
				if (bAlarmMode) {
					playAlarmTrack(playItem);
				} else {
					PlayService.playQueue(playItem,
							Arrays.asList(new SongInfo[] { new SongInfo() }),
							0);
					showPlayView(true);
				}
			}
		}

		@Override
		public void onFailure(Throwable t, String source) {

		}
	}

	/**
	 * Needs at least three posts. The featuredRotator null check ensures only one rotator thread
	 * is started. The detail of every post in the list is then prefetched without autoplay, so a
	 * later play tap can usually start from postCache.
	 */
	private void startFeaturedRotation() {
		if (posts == null || posts.size() < 3) {
			return;
		}
		if (featuredRotator == null) {
			featuredRotator = new FeaturedRotator();
			featuredRotator.start();
		}
		for (int i = 0; i < posts.size(); i++) {
			ContentLoader.loadPost(posts.get(i).id, new PostDetailCallback(false),
					true);
		}
	}

	/**
	 * Opens the detail page of whichever post the rotator last chose. Nothing happens before its
	 * first pass.
	 */
	private void openPostDetail() {
		if (currentPost != null) {
			FragRhapsodyPostDetail page = new FragRhapsodyPostDetail();
			page.setPost(currentPost);
			FragNavigator.addFragment(getActivity(), R.id.vfrag, page, true);
		}
	}

	/**
	 * A HashMap filled by PostDetailCallback and read by playCurrentPost.
	 */
	private Map<String, RhapsodyPost> postCache = new HashMap<String, RhapsodyPost>();

	/**
	 * A cached detail with tracks plays its first track at once. Otherwise the post is loaded with
	 * autoPlay set, so playback starts from PostDetailCallback once the detail arrives.
	 */
	private void playCurrentPost() {
		if (currentPost == null) {
			return;
		}

		// Outside alarm mode, nothing plays while isPlayBlocked() returns true. In alarm mode this
		// check is skipped.
		if (bAlarmMode == false && isPlayBlocked()) {
			return;
		}

		RhapsodyPost cachedItem = postCache.get(currentPost.id);
		if (cachedItem != null && cachedItem.tracks != null
				&& cachedItem.tracks.size() != 0) {

			a_2 playItem = new a_2();
			playItem.b = cachedItem.title;
			playItem.c = getSourceName();
			RhapsodyAccount speakerAccount = DeviceManager
					.getInstance().getAccount(
							selectedUUID, getSourceName());
			playItem.a = speakerAccount.userName;
			playItem.d = String.format(RhapsodyConfig.getTrackFormat(),
					cachedItem.tracks.get(0).id,
					"ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");

			if (bAlarmMode) {
				playAlarmTrack(playItem);
			} else {
				PlayService.playQueue(playItem,
						Arrays.asList(new SongInfo[] { new SongInfo() }),
						0);
				showPlayView(true);
			}
			return;
		}

		ContentLoader.loadPost(currentPost.id, new PostDetailCallback(true),
				false);
	}

	// New releases
	List<RhapsodyAlbum> albums = null;
	/**
	 * The result is stored even when it is null or empty. loadNewAlbumImage handles that, and the
	 * section is marked loaded either way.
	 */
	LoadCallbacks.ListCallback<RhapsodyAlbum> albumsCallback = new LoadCallbacks.ListCallback<RhapsodyAlbum>() {
		@Override
		public void onSuccess(final List<RhapsodyAlbum> result) {
			albums = result;
			loadNewAlbumImage();

			albumsLoaded = true;
			checkAllLoaded();
		}

		@Override
		public void onFailure(final Throwable error) {
			albumsLoaded = true;
			checkAllLoaded();
		}
	};
	private static boolean albumsLoaded = false;

	/**
	 * The new-releases tile uses the first album. It requires images to be non-null, although the
	 * address is built from album.id.
	 */
	private void loadNewAlbumImage() {
		if (albums == null || albums.size() == 0) {
			return;
		}
		RhapsodyAlbum album = albums.get(0);
		if (album == null || album.images == null) {
			return;
		}
		String url = String
				.format("http://direct.rhapsody.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1",
						album.id);
		loadImage(newForYouImage, url);
	}

	// Browse Artists
	List<ArtistSummary> browseArtists = null;
	/**
	 * Same pattern as albumsCallback. The popular tile image comes from the id of the first
	 * summary.
	 */
	LoadCallbacks.ListCallback<ArtistSummary> browseArtistsCallback = new LoadCallbacks.ListCallback<ArtistSummary>() {
		@Override
		public void onSuccess(final List<ArtistSummary> result) {
			browseArtists = result;
			loadBrowseArtistImage();

			browseArtistsLoaded = true;
			checkAllLoaded();
		}

		@Override
		public void onFailure(final Throwable error) {
			browseArtistsLoaded = true;
			checkAllLoaded();
		}
	};
	private static boolean browseArtistsLoaded = false;

	private void loadBrowseArtistImage() {
		if (browseArtists == null || browseArtists.size() == 0) {
			return;
		}
		ArtistSummary artistSum = browseArtists.get(0);
		if (artistSum == null) {
			return;
		}
		String url = String
				.format("http://direct.rhapsody.com/imageserver/v2/artists/%s/images/500x500.png?montage=1x1",
						artistSum.id);
		loadImage(popularImage, url);
	}

	// All genres
	List<RhapsodyGenre> browseGenres = null;
	List<RhapsodyGenre> moreGenres = null;
	/**
	 * The same genre list feeds both grids: the first grid takes a leading slice and the second
	 * takes the rest. Each path sets its own flag, and a failure sets both flags so that
	 * checkAllLoaded can still close the indicator.
	 */
	LoadCallbacks.ListCallback<RhapsodyGenre> genresCallback = new LoadCallbacks.ListCallback<RhapsodyGenre>() {
		@Override
		public void onSuccess(final List<RhapsodyGenre> result) {
			showBrowseGenresMore(result);
			showGenresGrid(result);
		}

		@Override
		public void onFailure(final Throwable error) {
			genresLoaded = true;
			moreGenresLoaded = true;
			checkAllLoaded();
		}
	};
	private static boolean genresLoaded = false;
	private static boolean moreGenresLoaded = false;

	/**
	 * ViewStub.inflate() works only once, because the stub leaves the hierarchy afterwards. The
	 * caller therefore runs this only while genresLayout is still null. Grid clicks index
	 * moreGenres by grid position.
	 */
	private void inflateGenresSection() {
		ViewStub viewStub = (ViewStub) cview
				.findViewById(R.id.viewstub_genres);
		viewStub.inflate();

		genresLayout = (LinearLayout) cview.findViewById(R.id.genres);
		genresGrid = (ExpendGridView) cview.findViewById(R.id.all_genres_grid);
		genresGrid.setFocusable(false);

		genresGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FragRhapsodyTagDetail fragRhapsodyTagDetail = new FragRhapsodyTagDetail();
				fragRhapsodyTagDetail.setTagInfo(moreGenres.get(position));
				FragNavigator.addFragment(getActivity(), R.id.vfrag,
						fragRhapsodyTagDetail, true);
			}
		});
	}

	/**
	 * Same one-time stub inflation as inflateGenresSection, guarded by browseGenresMoreLayout.
	 * Grid clicks index browseGenres by grid position.
	 */
	private void initBrowseGenresMore() {
		ViewStub browseGenersMoreViewstub = (ViewStub) cview
				.findViewById(R.id.viewstub_browse_genres_more);
		browseGenersMoreViewstub.inflate();

		browseGenresMoreLayout = (LinearLayout) cview
				.findViewById(R.id.browse_genres_more);
		browseGenresMoreGrid = (ExpendGridView) cview
				.findViewById(R.id.browse_genres_more_grid);
		browseGenresTitle = (TextView) cview.findViewById(R.id.tv_title);
		browseGenresMoreGrid.setFocusable(false);
		browseGenresTitle.setTextColor(ThemeColors.titleColor);

		browseGenresTitle.setText(LocalizedStrings.getString(
				"napster_BROWSE_GENRES___MORE"));
		browseGenresMoreGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FragRhapsodyTagDetail fragRhapsodyTagDetail = new FragRhapsodyTagDetail();
				fragRhapsodyTagDetail.setTagInfo(browseGenres.get(position));
				FragNavigator.addFragment(getActivity(), R.id.vfrag,
						fragRhapsodyTagDetail, true);
			}
		});
	}

	private void showBrowseGenresMore(List<RhapsodyGenre> result) {
		if (result == null || result.size() == 0) {
			genresLoaded = true;
			checkAllLoaded();
			return;
		}
		// The first grid holds 8 genres when isNapster() is true and 12 otherwise. With 10 genres,
		// for example, it shows all 10 on the 12 limit, and the first 8 via subList on the 8
		// limit.
		int max;
		if (isNapster()) {
			max = 8;
		} else {
			max = 12;
		}
		if (result.size() < max) {
			browseGenres = result;
		} else {
			browseGenres = result.subList(0, max);
		}

		// Init UI
		if (browseGenresMoreLayout == null) {
			initBrowseGenresMore();
		}

		browseGenresMoreGrid.setAdapter(new TagGridAdapter(browseGenres, -1));
		genresLoaded = true;
		checkAllLoaded();
	}

	/**
	 * Fills the second grid with every genre past the same limit. With 20 genres and a limit of
	 * 12, moreGenres holds indices 12 to 19. A list of the limit size or shorter builds no second
	 * section and only marks it loaded.
	 */
	private void showGenresGrid(List<RhapsodyGenre> result) {
		if (result == null || result.size() == 0) {
			moreGenresLoaded = true;
			checkAllLoaded();
			return;
		}

		int max;
		if (isNapster()) {
			max = 8;
		} else {
			max = 12;
		}

		if (result.size() <= max) {
			moreGenresLoaded = true;
			checkAllLoaded();
			return;
		}

		// Init UI
		if (genresLayout == null) {
			inflateGenresSection();
		}

		moreGenres = result.subList(max, result.size());
		// The overflow genres are also published to RhapsodyGenreRegistry. onDestroy clears the
		// registry.
		RhapsodyGenreRegistry.getInstance().setGenres(this.moreGenres);
		genresGrid.setAdapter(new AlbumGridAdapter(this, moreGenres));
		moreGenresLoaded = true;
		checkAllLoaded();
	}

	/**
	 * Skipped while the fragment is detached. A logout that this page requested only resets the
	 * flag, because logout()'s success path already handles navigation. A logout from elsewhere
	 * closes any open logout prompt and shows the notice.
	 */
	@Override
	protected void onAccountLoggedOut() {
		if (getActivity() == null) {
			return;
		}
		super.onAccountLoggedOut();
		if (RhapsodyConfig.logoutRequested) {
			RhapsodyConfig.logoutRequested = false;
		} else {
			if (ThemeFlags.useMessageDialog && logoutAlertDialog != null
					&& logoutAlertDialog.isShowing()) {
				logoutAlertDialog.dismiss();
				logoutAlertDialog = null;
			}
			if (logoutConfirmDialog != null && logoutConfirmDialog.isShowing()) {
				logoutConfirmDialog.dismiss();
				logoutConfirmDialog = null;
			}
			showLogoutNotice();
		}
	}

	ConfirmDialog logoutNoticeDialog = null;

	/**
	 * A single-button notice that cannot be cancelled. Its button clears the host back stack and
	 * opens the login page, so the user must acknowledge the logout before going on.
	 */
	private void showLogoutNotice() {
		if (getActivity() == null) {
			return;
		}
		if (logoutNoticeDialog != null && logoutNoticeDialog.isShowing()) {
			logoutNoticeDialog.dismiss();
			logoutNoticeDialog = null;
		}
		logoutNoticeDialog = new ConfirmDialog(getActivity(),
				R.style.CustomDialog);
		logoutNoticeDialog.show();
		logoutNoticeDialog.setTitleText(null);
		String message;
		if (isNapster()) {
			message = LocalizedStrings.getString("napster_Napster_account_has_logout");
		} else {
			message = LocalizedStrings
					.getString("napster_Aldi_Life_account_has_logout");
		}
		logoutNoticeDialog.setMessage(message);
		logoutNoticeDialog.setConfirmText(LocalizedStrings.getString(
				"napster_I_got_it"));
		logoutNoticeDialog.setCancelVisible(false);
		logoutNoticeDialog.setCanceledOnTouchOutside(false);
		logoutNoticeDialog.setCancelable(false);
		logoutNoticeDialog.setSingleButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				logoutNoticeDialog.dismiss();
				if (bAlarmMode) {
					((AlarmMusicSelectActivity) getActivity())
							.clearBackStack();
				} else {
					((MusicContentPagersActivity) getActivity())
							.clearBackStack();
				}
				// 跳转到登录页面
				FragRhapsodyLogin fragRhapsodyLogin = new FragRhapsodyLogin();
				FragNavigator.addFragment(getActivity(),
						R.id.vfrag, fragRhapsodyLogin, false);
			}
		});
	}

	ConfirmDialog inUseDialog = null;

	// by account is in use in another location
	@Override
	protected void onAccountInUseElsewhere() {
		if (getActivity() == null) {
			return;
		}
		super.onAccountInUseElsewhere();
		if (logoutConfirmDialog != null && logoutConfirmDialog.isShowing()) {
			logoutConfirmDialog.dismiss();
			logoutConfirmDialog = null;
		}
		showInUseNotice();
	}

	private void showInUseNotice() {
		if (getActivity() == null) {
			return;
		}
		if (inUseDialog != null && inUseDialog.isShowing()) {
			inUseDialog.dismiss();
			inUseDialog = null;
		}
		inUseDialog = new ConfirmDialog(getActivity(), R.style.CustomDialog);
		inUseDialog.show();
		inUseDialog.setTitleText(null);
		String message;
		if (isNapster()) {
			message = LocalizedStrings
					.getString("content_Napster_account_is_in_use_in_another_location_");
		} else {
			message = LocalizedStrings
					.getString("napster_Aldi_Life_account_is_in_use_in_another_location_");
		}
		inUseDialog.setMessage(message);
		inUseDialog.setConfirmText(LocalizedStrings.getString(
				"napster_Confirm"));
		inUseDialog.setCancelVisible(false);
		inUseDialog.setCanceledOnTouchOutside(false);
		inUseDialog.setCancelable(false);
		inUseDialog.setSingleButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inUseDialog.dismiss();
			}
		});
	}

	// Hides the loading indicator once every section has finished loading
	private void checkAllLoaded() {
		// Every load path, including empty results and failures, sets its flag and calls this
		// method, so the indicator closes only after all six sections have reported.
		if (artistsLoaded && postsLoaded && albumsLoaded
				&& browseArtistsLoaded && genresLoaded && moreGenresLoaded) {
			WAApplication.instance.showProgress(getActivity(), false, null);
		}
	}

	/**
	 * Stopping the rotator takes effect after its current sleep. The genre registry is cleared
	 * together with this page.
	 * The speaker list opens again once the Rhapsody pages are left.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		FragMenuContentCT.setMenuEnabled(true);
		RhapsodyGenreRegistry.getInstance().clear();
		if (featuredRotator != null) {
			featuredRotator.setRunning(false);
			featuredRotator = null;
		}
	}
}
