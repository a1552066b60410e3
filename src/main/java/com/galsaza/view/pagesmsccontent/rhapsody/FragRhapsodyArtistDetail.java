/*
 * Builds an artist detail page with a header (image, name, genre, biography) and up to three
 * sections: top tracks, albums and similar artists. loadData clears six static flags and, after a
 * short delay, issues five content requests. Each callback fills its section, inflating that
 * section's ViewStub on the first non-empty result, then sets its own flag and calls
 * checkAllLoaded, which reveals the sections only once all six flags are set. The artist callback
 * also resolves the genre, first from the genre registry tree and otherwise by a further request.
 * The play, station and preset actions build queues from the artist id, and in alarm mode they
 * hand the choice to the host activity instead of playing.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.skin.LocalizedStrings;
import com.galsaza.AllStream.R;
import com.galsaza.adapter.rhapsody.RhapsodyAlbumAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyArtistAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyTrackAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyTrackAdapterCallbacks;
import com.galsaza.app.WAApplication;
import com.galsaza.deviceapi.util.log.AppLog;
import com.galsaza.deviceapi.rhapsody.ContentLoader;
import com.galsaza.deviceapi.rhapsody.DeviceManager;
import com.galsaza.deviceapi.rhapsody.LoadCallbacks;
import com.galsaza.deviceapi.rhapsody.RhapsodyConfig;
import com.galsaza.deviceapi.rhapsody.RhapsodyGenreRegistry;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayerStatus;
import com.galsaza.model.PresetAlbumsParams;
import com.galsaza.model.SongInfo;
import com.galsaza.model.alarm.AlarmMusicItem;
import com.galsaza.model.event.FragmentEvent;
import com.galsaza.model.event.FragmentEventType;
import com.galsaza.model.rhapsody.ArtistSummary;
import org.teleal.cling.support.c.a.b.f.a_2;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyGenre;
import com.galsaza.model.rhapsody.RhapsodySimilarArtists;
import com.galsaza.model.rhapsody.RhapsodyTrackConverter;
import com.galsaza.service.PlayService;
import com.galsaza.utils.ThemeColorResolver;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses state and helpers inherited from FragRhapsodyBase, such as cview, resources, handler,
 * scrollView, bAlarmMode and selectedUUID, none of which are declared here.
 */
public class FragRhapsodyArtistDetail extends FragRhapsodyBase {

	private Button backButton = null;
	private TextView titleView = null;
	private Button moreButton = null;

	private View headerView = null;	
	private Button optionButton = null;
	private Button presetButton = null;
	private Button playButton = null;
	private ImageView headerImage = null;	
	private View artistInfoView = null;
	private TextView genreNameView = null;
	private TextView artistNameView = null;
	private TextView bioView = null;
	/**
	 * Raw biography markup as returned by the bio request, kept unstyled so the bios fragment
	 * receives the original text; stays empty if the bio never loads or lacks a bio key.
	 */
	private String bioText = "";
	private ImageButton playImageButton = null;
	
	private View topTracksView = null;
	private Button topTracksMoreButton = null;
	private TextView topTracksTitle = null;
	private ExpendListView topTracksList = null;
	private RhapsodyTrackAdapter trackAdapter = null;
	/**
	 * Top tracks, null until a non-empty top-tracks result arrives; the element type is
	 * RhapsodyArtist even though the entries are used as tracks, for example through their id in
	 * isPlayingTracks.
	 */
	private List<RhapsodyArtist> tracks = null;
	
	private View albumsView = null;
	private Button albumsMoreButton = null;
	private TextView albumsTitle = null;
	private ExpendGridView albumsGrid = null;
	private RhapsodyAlbumAdapter albumAdapter = null;
	private List<RhapsodyAlbum> albums = null;
	
	private View similarArtistsView = null;
	private Button similarArtistsMoreButton = null;
	private TextView similarArtistsTitle = null;
	private ExpendGridView similarArtistsGrid = null;
	private RhapsodyArtistAdapter similarArtistsAdapter = null;
	/**
	 * Whole similar-artists response; which of its four lists is shown is decided in
	 * similarArtistsCallback, and the grid click handler must choose the same list.
	 */
	private RhapsodySimilarArtists similarArtists = null;
	
	/**
	 * Must be set through setArtist before the view is created, because initView and loadData read
	 * it; artistCallback later replaces it with the full record.
	 */
	private ArtistSummary artist;
	
	// Set once each request has finished; the sections are shown when all are set.
	private static boolean bioLoaded = false;
	/**
	 * Because these flags are static, every instance of this fragment shares them, and each
	 * loadData call with an artist resets all six.
	 */
	private static boolean artistLoaded = false;
	private static boolean topTracksLoaded = false;
	private static boolean albumsLoaded = false;
	private static boolean similarArtistsLoaded = false;
	private static boolean genreLoaded = false;
	
	/**
	 * Call before the fragment is added: when artist is null the title is empty, the header image
	 * is skipped and loadData issues no requests.
	 */
	public void setArtist(ArtistSummary artist) {
		this.artist = artist;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		// The inflated view is kept in cview, so if the fragment's view is requested again the
		// same tree is returned and the init steps are not repeated.
		if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_artist_detail, null);
            initView();
            bindSlots();
            initUtils();
        } 
		
		return cview;
	}

	@Override
	public void initView() {
		
		cview.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
		backButton = (Button) cview.findViewById(R.id.vback);
		
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		// Upper-cases the summary name for the title bar; a null artist yields an empty title.
		titleView.setText(artist == null ? "" : artist.name.toUpperCase());
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		
		moreButton = (Button) cview.findViewById(R.id.vmore);	
		moreButton.setVisibility(View.VISIBLE);
		
		initPageView(cview);
		
		// Assigns the inherited scrollView after initPageView has run on the same root view.
		scrollView = (PTRScrollView) cview.findViewById(R.id.vscroller);
		
		initHeader();
	}
	
	private void initHeader() {
		
		headerView = cview.findViewById(R.id.image_header);
		// The header spans the full screen width, and its height comes from the width_150
		// dimension.
		headerView.setLayoutParams(new LinearLayout.LayoutParams(WAApplication.instance.screenWidth, resources.getDimensionPixelOffset(R.dimen.width_150)));
		headerImage = (ImageView) cview.findViewById(R.id.vcontent_header_img);
		optionButton = (Button) cview.findViewById(R.id.voption);
		presetButton = (Button) cview.findViewById(R.id.vpreset);
		playButton = (Button) cview.findViewById(R.id.vplay);
		
		optionButton.setVisibility(View.GONE);
		// With presets hidden or in alarm mode, the preset button disappears and the play button
		// is re-anchored to the parent's right edge with a width_40 margin, so it does not float
		// where the preset button was.
		if (AppConfig.hidePreset || bAlarmMode) {
			presetButton.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.rightMargin = resources.getDimensionPixelSize(R.dimen.width_40);
			playButton.setLayoutParams(params);
		}
		
		loadHeaderImage();
		
		artistInfoView = cview.findViewById(R.id.artist_info);
		// Kept invisible until checkAllLoaded finds all six flags set.
		artistInfoView.setVisibility(View.INVISIBLE);
		genreNameView = (TextView) cview.findViewById(R.id.genre_name);
		artistNameView = (TextView) cview.findViewById(R.id.artist_name);
		artistNameView.setFocusable(true);
		artistNameView.setFocusableInTouchMode(true);
		playImageButton = (ImageButton) cview.findViewById(R.id.btn_play);
		bioView = (TextView) cview.findViewById(R.id.bio);
		
		if (artist != null) {
			setTextIfNotNull(artistNameView, artist.name);
		}
		
	}
	
	private void loadHeaderImage() {
		if (artist != null) {
			String url = "http://direct.rhapsody.com/imageserver/v2/artists/%s/images/500x500.png?montage=1x1"; 
			// The format's single %s receives the artist id; the same image address is reused as
			// the preset cover in presetRadio.
			loadImage(headerImage, String.format(url, artist.id));
		}
	}
	
	@Override
	public void bindSlots() {
		// One shared listener serves every button and dispatches on view identity. The section
		// More buttons are bound later, when their stubs inflate, because they do not exist yet.
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);

		artistInfoView.setOnClickListener(clickListener);
		playImageButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		presetButton.setOnClickListener(clickListener);
	}

	@Override
	public void initUtils() {	
		applyTextColors();
	}

	private void applyTextColors() {
		if (artistNameView != null) {
			artistNameView.setTextColor(ThemeColors.highlightColor);
		}
		if (genreNameView != null) {		
			genreNameView.setTextColor(ThemeColors.secondaryText);
		}
		if (bioView != null) {
			bioView.setTextColor(ThemeColors.secondaryText);
		}
		
		int color = ThemeColors.iconTintColor;
		// Builds a state drawable from one image name in two colors, the icon tint and the
		// secondary text color; the play image button keeps its layout background if none is
		// returned.
		Drawable stateD = LocalizedStrings.getStateDrawable(WAApplication.instance, 
				"sourcehome_raphsody_003_default", 
				color, 
				"sourcehome_raphsody_003_default", ThemeColors.secondaryText);
		if (playImageButton != null && stateD != null) {
			playImageButton.setBackgroundDrawable(stateD);
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Compares the clicked view against stored fields. topTracksMoreButton and the other
			// section buttons stay null until their sections inflate, so those branches cannot
			// match before then.
			if (v == backButton) {
				FragNavigator.goBack(getActivity());
			} else if (v == moreButton) {
				FragRhapsodySearch frag = new FragRhapsodySearch();
		        FragNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
			} else if (v == artistInfoView) {
				FragRhapsodyBiosBlurbs frag = new FragRhapsodyBiosBlurbs();
		        // Hands over the raw bio markup rather than the styled text shown in bioView.
		        frag.setArtistBio(artist, bioText);
		        FragNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
			} else if (v == playImageButton) {
				playStations();
			} else if (v == playButton) {
				togglePlayTracks();
			} else if (v == presetButton) {
				presetRadio();
			} else if (v == topTracksMoreButton) {
				// The three More branches pass the same artist, tracks, albums and similar artists
				// and differ only in tab index: 0 from top tracks, 1 from albums, 2 from similar
				// artists. Data that has not loaded yet is passed as null.
				FragRhapsodyArtistMore frag = new FragRhapsodyArtistMore();
				frag.setArtist(artist);
				frag.setTracks(tracks);
				frag.setAlbums(albums);
				frag.setSimilarArtists(similarArtists);
				frag.setTabIndex(0);
		        FragNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
			} else if (v == albumsMoreButton) {
				FragRhapsodyArtistMore frag = new FragRhapsodyArtistMore();
				frag.setArtist(artist);
				frag.setTracks(tracks);
				frag.setAlbums(albums);
				frag.setSimilarArtists(similarArtists);
				frag.setTabIndex(1);
		        FragNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
			} else if (v == similarArtistsMoreButton) {
				FragRhapsodyArtistMore frag = new FragRhapsodyArtistMore();
				frag.setArtist(artist);
				frag.setTracks(tracks);
				frag.setAlbums(albums);
				frag.setSimilarArtists(similarArtists);
				frag.setTabIndex(2);
		        FragNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
			}
		}
		
	};
	
	private void presetRadio() {
		// Runs only after a non-empty top-tracks result, so a preset is never created for an
		// artist with no tracks.
		if (artist != null && tracks != null && tracks.size() != 0) {
			PresetAlbumsParams params = new PresetAlbumsParams();
			params.activity = getActivity();
			params.anchorView = cview;
			params.presetId = 0;
			// Fills the top-tracks format with the artist id, a fixed string, and the count 100
			// and start 0 that loadData also passes to getTopTracks.
			params.queueUrl = String.format(RhapsodyConfig.getTopTracksUrlFormat(), artist.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);	
			params.queueName = artist.name;
			params.position = 0;
			params.count = 0;
			String url = "http://direct.rhapsody.com/imageserver/v2/artists/%s/images/500x500.png?montage=1x1"; 
			params.coverUrl = String.format(url, artist.id);
			params.songs = null;
			params.metadata = artist.name + " top tracks";
			params.source = getSourceName();
			params.albumName = null;
			params.isRadio = false;
			// Looks up the account for the selected device UUID and this source, and uses its
			// userId.
			params.accountName = DeviceManager.getInstance().getAccount(this.selectedUUID, getSourceName()).userId;
			new PubPresetFuc().doPresetAlbums(params);
		}
	}
	
	private void playStations() {
		if (artist != null) {
			// In alarm mode the station can be chosen even when isPlayBlocked is true; otherwise
			// playback must not be blocked.
			if (bAlarmMode || !isPlayBlocked()) {
				a_2 item = new a_2();
				item.b = artist.name + " Stations";
				item.c = getSourceName();
				item.a = DeviceManager.getInstance().getAccount(this.selectedUUID, getSourceName()).userId;
				// The station address is built from the artist id alone, so it does not depend on
				// the top tracks having loaded.
				item.d = String.format(RhapsodyConfig.getStationUrlFormat(), artist.id);
				item.j = false;
				
				if (bAlarmMode) {
					setAlarmTrack(item, 0);
				} else {
					SongInfo song = new SongInfo();
					// Starts the queue with a one-element list holding a new SongInfo, at index 0,
					// then shows the play view.
					PlayService.playQueue(item, Arrays.asList(new SongInfo[] {
							song
					}), 0, new Object[0]);
					
					showPlayView(true);
				}
			}
		}
	}
	
	/**
	 * Copies item.d into track.c and stores a one-based position in track.f, so list position 0
	 * becomes 1 and position 2 becomes 3. The cast needs the host activity to be
	 * AlarmMusicSelectActivity, which is why every caller checks bAlarmMode first.
	 */
	private void setAlarmTrack(a_2 item, int pos) {				
		org.teleal.cling.support.c.a.e.b_2 track = new org.teleal.cling.support.c.a.e.b_2();
        track.c = item.d;
        track.f = pos + 1;
        AlarmMusicItem alarm = new AlarmMusicItem(getSourceName(), track);
        alarm.setTitle(item.b);
		((AlarmMusicSelectActivity)getActivity()).onMusicSelected(alarm);
	}
	
	private void togglePlayTracks() {
		// In alarm mode the button chooses the artist's top-tracks queue at position 0, provided
		// the top tracks loaded.
		if (bAlarmMode) {
			if (tracks != null && tracks.size() != 0) {
				a_2 item = new a_2();
				item.b = artist.name;
				item.c = getSourceName();
				item.d = String.format(RhapsodyConfig.getTopTracksUrlFormat(), 
						artist.id,
						"ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 
						100, 
						0);
				setAlarmTrack(item, 0);
			}
		} else {
			DeviceItem device = WAApplication.instance.currentDevice;
			if (device != null) {
				PlayerStatus status = device.playerStatus;
				// When the device is already playing one of these tracks, the button cycles the
				// state: STOPPED and PAUSED_PLAYBACK go to PLAYING, and PLAYING goes to
				// PAUSED_PLAYBACK. Otherwise, if tracks exist and playback is not blocked, a new
				// top-tracks queue is started.
				if (isPlayingTracks(tracks)) {							
					String playStatus = status.getPlayStatus();
					if (playStatus.equals("STOPPED")) {
						playStatus = "PLAYING";
						WAApplication.instance.getPlayController().play();
					} else if (playStatus.equals("PLAYING")) {
						playStatus = "PAUSED_PLAYBACK";
						WAApplication.instance.getPlayController().pause();
					} else if (playStatus.equals("PAUSED_PLAYBACK")) {   	
						playStatus = "PLAYING";
						WAApplication.instance.getPlayController().play();
					}
			        // Writes the new state into the device's status object straight away, so the
			        // button and later checks see it before the device reports back.
			        status.setPlayStatus(playStatus);
			        updatePlayButton(playStatus);			        
				} else {
					if (tracks != null && tracks.size() != 0 && !isPlayBlocked()) {
						a_2 item = new a_2();
						item.b = artist.name;
						item.c = getSourceName();
						item.a = DeviceManager.getInstance().getAccount(this.selectedUUID, getSourceName()).userId;
						item.d = String.format(RhapsodyConfig.getTopTracksUrlFormat(), 
								artist.id,
								"ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 
								100, 
								0);

						SongInfo song = new SongInfo();
						PlayService.playQueue(item, Arrays.asList(new SongInfo[] {
								song
						}), 0, new Object[0]);
						
						showPlayView(true);
					}
				}
			}
		}
	}
	
	/**
	 * Returns true only when the device's track source contains this source's name and one of the
	 * given tracks is current. As a side effect it updates the play button: it takes the device
	 * state on a match, or shows STOPPED when the source matches but the list is null or empty.
	 * When the source does not match, the button is left unchanged.
	 */
	private boolean isPlayingTracks(List<RhapsodyArtist> tracks) {		
		boolean playing = false;
		DeviceItem device = WAApplication.instance.currentDevice;
		if (device != null) {
			PlayerStatus status = device.playerStatus;
			// This is a substring test on the reported track source, not an equality check.
			if (status.getTrackSource().contains(getSourceName())) {
				if (tracks != null && tracks.size() != 0) {		
					for (int i = 0; i < tracks.size(); i++) {
						RhapsodyArtist track = tracks.get(i);
						if (isCurrentTrack(track.id)) {
							playing = true;
							updatePlayButton(status.getPlayStatus());
							break;
						}
					}
				} else {
					updatePlayButton("STOPPED");
				}
			}
		}
		return playing;
	}
	
	/**
	 * STOPPED and PAUSED_PLAYBACK both show the pause image and PLAYING shows the play image. Any
	 * other string leaves the button unchanged, and in alarm mode the button is never changed.
	 */
	private void updatePlayButton(String playStatus) {
		if (!bAlarmMode) {
			if (playStatus.equals("STOPPED")) {
				playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
			} else if (playStatus.equals("PLAYING")) {
				playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
			} else if (playStatus.equals("PAUSED_PLAYBACK")) {	
				playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void loadData() {
		super.loadData();
		// A fragment without an artist skips loading entirely, so the flags stay as they were and
		// the sections never appear.
		if (artist != null) {
			bioLoaded = false;
			artistLoaded = false;
			topTracksLoaded = false;
			albumsLoaded = false;
			similarArtistsLoaded = false;
			genreLoaded = false;
			// Shows the loading message; the progress is later dismissed by checkAllLoaded through
			// WAApplication.showProgress with false.
			showProgress(LocalizedStrings.getString("napster_Loading____"), true, 5000);
			// The requests are posted to the handler and run 150 ms later rather than inside
			// loadData itself.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Five requests are issued back to back. Each callback sets only its own flag,
					// so they may complete in any order; the sixth flag, the genre, is settled by
					// artistCallback.
					ContentLoader.getArtistBio(artist.id, bioCallback);
					
					ContentLoader.getArtist(artist.id, artistCallback);
						
					// Asks for 100 top tracks starting at 0, the same values the queue addresses
					// use, so a list position matches the queue position.
					ContentLoader.getTopTracks(artist.id, 100, 0, topTracksCallback);
										
					ContentLoader.getAlbums(artist.id, 100, albumsCallback);
											
					ContentLoader.getSimilarArtists(artist.id, similarArtistsCallback);
									
				}
			}, 150);
		}
	}
	
	private void initSimilarArtists() {
		// A ViewStub can be inflated only once and is replaced in the hierarchy afterwards, so the
		// callback checks similarArtistsView for null before calling this method.
		ViewStub stub = (ViewStub) cview.findViewById(R.id.viewstub_view_similar_artists);
    	stub.inflate();
    	
		similarArtistsView = cview.findViewById(R.id.layout_view_similar_artists);
		// Starts invisible even after inflation; only checkAllLoaded reveals it.
		similarArtistsView.setVisibility(View.INVISIBLE);
		
		similarArtistsMoreButton = (Button) cview.findViewById(R.id.btn_similar_artists);
		similarArtistsMoreButton.setText(LocalizedStrings.getString("napster_More") + ">");
		
		similarArtistsTitle = (TextView) cview.findViewById(R.id.tv_similarartist);
		similarArtistsTitle.setText(LocalizedStrings.getString("napster_View_Similar_Artists"));
		
		similarArtistsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_similar_artists);
		similarArtistsGrid.setNumColumns(2);
		similarArtistsGrid.setFocusable(false);
		similarArtistsGrid.setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
		similarArtistsGrid.setVerticalSpacing(0);
		similarArtistsGrid.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
		
		similarArtistsAdapter = new RhapsodyArtistAdapter(this);
		// The grid has two columns and the adapter is limited to two items, so the preview shows a
		// single row and More opens the full list.
		similarArtistsAdapter.setDisplayCount(2);
		similarArtistsGrid.setAdapter(similarArtistsAdapter);
		
		similarArtistsMoreButton.setOnClickListener(clickListener);
		similarArtistsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FragRhapsodyArtistDetail frag = new FragRhapsodyArtistDetail();
				// Uses the same preference order as similarArtistsCallback (similar,
				// contemporaries, influencers, followers), so position indexes the list the
				// adapter is actually showing.
				if (similarArtists.similar != null && similarArtists.similar.size() > 0) {
					frag.setArtist(similarArtists.similar.get(position));
				} else if (similarArtists.contemporaries != null && similarArtists.contemporaries.size() > 0) {
					frag.setArtist(similarArtists.contemporaries.get(position));
				} else if (similarArtists.influencers != null && similarArtists.influencers.size() > 0) {
					frag.setArtist(similarArtists.influencers.get(position));
				} else if (similarArtists.followers != null && similarArtists.followers.size() > 0) {
					frag.setArtist(similarArtists.followers.get(position));
				}
				
				FragNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
			}
			
		});
	}
	
	private void initAlbums() {
		// Inflated only on the first non-empty album result, because albumsCallback checks
		// albumsView for null.
		ViewStub stub = (ViewStub) cview.findViewById(R.id.viewstub_view_all_albums);
    	stub.inflate();
    	
		albumsView = cview.findViewById(R.id.layout_view_all_albums);
		albumsView.setVisibility(View.INVISIBLE);
		
		albumsMoreButton = (Button) cview.findViewById(R.id.btn_all_albums);
		albumsMoreButton.setText(LocalizedStrings.getString("napster_More") + ">");
		
		albumsTitle = (TextView) cview.findViewById(R.id.txt_view_albums);
		albumsTitle.setText(LocalizedStrings.getString("napster_View_All_Albums"));

		albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_all_albums);
		albumsGrid.setFocusable(false);
		albumsGrid.setNumColumns(2);
		albumsGrid.setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
		albumsGrid.setVerticalSpacing(0);
		albumsGrid.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
		
		albumAdapter = new RhapsodyAlbumAdapter(this);
		// Album tiles omit the artist name, since every album here belongs to the same artist; two
		// tiles are shown.
		albumAdapter.setShowArtistName(false);
		albumAdapter.setShowDetail(true);
		albumAdapter.setDisplayCount(2);
		albumsGrid.setAdapter(albumAdapter);
		
		albumsMoreButton.setOnClickListener(clickListener);
		albumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FragRhapsodyAlbumDetail frag = new FragRhapsodyAlbumDetail();
				// position indexes albums directly, because the adapter was given that same list.
				frag.setAlbum(albums.get(position));
		        FragNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
			}
		});
	}
	
	private void initTopTracks() {
		// Inflated only on the first non-empty top-tracks result; until then the section and its
		// More button do not exist.
		ViewStub stub = (ViewStub) cview.findViewById(R.id.viewstub_top_tracks);
    	stub.inflate();
    	
    	topTracksView = cview.findViewById(R.id.layout_top_tracks);
		topTracksView.setVisibility(View.INVISIBLE);

		topTracksMoreButton = (Button) cview.findViewById(R.id.btn_top_tracks);
		topTracksMoreButton.setText(LocalizedStrings.getString("napster_More") + ">");
		
		topTracksTitle = (TextView) cview.findViewById(R.id.tv_toptracks);
		topTracksTitle.setText(LocalizedStrings.getString("napster_Top_Tracks"));
		
		topTracksList = (ExpendListView) cview.findViewById(R.id.vlist_top_tracks);
		topTracksList.setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white))); 
		// A divider color is set but its height is 0, so no divider line is drawn.
		topTracksList.setDividerHeight(0); 
		topTracksList.setFocusable(false);
		
		trackAdapter = new RhapsodyTrackAdapter(this);
		trackAdapter.setAlarmMode(bAlarmMode);
		// The preview lists three tracks; the full list is reachable through the More button.
		trackAdapter.setDisplayCount(3);
		trackAdapter.setTrackListener(trackListener);
		topTracksList.setAdapter(trackAdapter);
		
		topTracksMoreButton.setOnClickListener(clickListener);
		topTracksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap is ignored entirely while playback is blocked, even in alarm mode.
				if (!isPlayBlocked()) {
					AppLog.info("RHAPSODY", "pos: " + position);
					a_2 item = new a_2();
					item.b = artist.name;
					item.c = getSourceName();
					item.a = DeviceManager.getInstance().getAccount(FragRhapsodyArtistDetail.this.selectedUUID, getSourceName()).userId;
					// Queues the artist's whole top-tracks list rather than the single tapped
					// track.
					item.d = String.format(RhapsodyConfig.getTopTracksUrlFormat(), 
							artist.id,
							"ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 
							100, 
							0);
														
					if (bAlarmMode) {
						setAlarmTrack(item, position);
					} else {
						// Builds one SongInfo per loaded track, so the queue length matches the
						// list and position starts playback at the tapped row, for example row 2
						// of 100.
						List<SongInfo> songs = new ArrayList<SongInfo>();
						for (int i = 0; i < tracks.size(); i++) {
							songs.add(new SongInfo());
						}
						PlayService.playQueue(item, songs, position, new Object[0]);
						
						showPlayView(true);
					}
				}
			}
		});
	}
	
	/**
	 * Opens the per-track options dialog. Every track is converted with RhapsodyTrackConverter, so
	 * the dialog receives the whole list plus the chosen index. The chosen track is set as current
	 * track, artist and album; favorite, artist and album options are shown, and options 13 and 14
	 * are hidden.
	 */
	RhapsodyTrackAdapterCallbacks.TrackListener trackListener = new RhapsodyTrackAdapterCallbacks.TrackListener() {
		@Override
		public void onOptionClick(int position, List<RhapsodyArtist> tracks) {
			if (tracks != null && tracks.size() != 0) {
				
				List enties = new ArrayList<>();
				for (RhapsodyArtist track : tracks) {
					enties.add(RhapsodyTrackConverter.convert(track, getSourceName()));
				}
				setAlbumInfos(enties, position);
				setSongOptinoVisibilityRhapsody(OPTION_FAVORITE, true);
				setCurrentRhapsodyTrack(tracks.get(position));
				setCurrentArtistSummary(tracks.get(position));
				setCurrentAlbum(tracks.get(position));
				updateAddFavoriteItemText();
				setSongOptinoVisibilityRhapsody(OPTION_ARTIST, true);
				setSongOptinoVisibilityRhapsody(OPTION_ALBUM, true);
				setSongOptinoVisibilityRhapsody(13, false);
				setSongOptinoVisibilityRhapsody(14, false);
				showDlg(cview);
			}
		}
	};
	
	/**
	 * A success with tracks inflates the section on first use, stores the list, feeds the adapter
	 * and refreshes the play button. An empty or null result, or a failure, still sets the flag,
	 * so the page does not wait forever for a section that will not appear.
	 */
	private LoadCallbacks.ListCallback<RhapsodyArtist> topTracksCallback = new LoadCallbacks.ListCallback<RhapsodyArtist>() {
		private int errorCount = 0;
		@Override
		public void onSuccess(List<RhapsodyArtist> tracks) {
			errorCount = 0;
			if (tracks != null && tracks.size() != 0) {
				if (topTracksView == null) {
					initTopTracks();
				}
				
				FragRhapsodyArtistDetail.this.tracks = tracks;
				trackAdapter.setData(FragRhapsodyArtistDetail.this.tracks);
				// Called for its side effect of setting the play button to match the device state.
				isPlayingTracks(FragRhapsodyArtistDetail.this.tracks);
				topTracksLoaded = true;
				checkAllLoaded();
				
			} else {
				topTracksLoaded = true;
				checkAllLoaded();
			}
		}

		@Override
		public void onFailure(Throwable t) {
			errorCount++;
			topTracksLoaded = true;
			checkAllLoaded();
			if (errorCount >= 3) {
			}
		}
	};
	
	/**
	 * Follows the same pattern as the top-tracks callback: only a non-empty result inflates the
	 * section and stores albums, while an empty result or a failure just marks the request done.
	 */
	private LoadCallbacks.ListCallback<RhapsodyAlbum> albumsCallback = new LoadCallbacks.ListCallback<RhapsodyAlbum>() {
		private int errorCount = 0;
		@Override
		public void onSuccess(List<RhapsodyAlbum> albums) {
			errorCount = 0;
			if (albums != null && albums.size() != 0) {
				if (albumsView == null) {
					initAlbums();
				}

				FragRhapsodyArtistDetail.this.albums = albums;
				albumAdapter.setData(albums);
				albumsLoaded = true;
				checkAllLoaded();
				
			} else {
				albumsLoaded = true;
				checkAllLoaded();
			}
		}

		@Override
		public void onFailure(Throwable t) {
			errorCount++;
			albumsLoaded = true;
			checkAllLoaded();
			if (errorCount >= 3) {
			}
		}
	};
	
	/**
	 * A null response, or one whose four lists are all null or empty, only sets the flag, so the
	 * section is never inflated and checkAllLoaded skips it.
	 */
	private LoadCallbacks.ItemCallback<RhapsodySimilarArtists> similarArtistsCallback = new LoadCallbacks.ItemCallback<RhapsodySimilarArtists>() {
		private int errorCount = 0;
		@Override
		public void onSuccess(RhapsodySimilarArtists similarArtists) {
			errorCount = 0;
			if (similarArtists == null) {
				similarArtistsLoaded = true;
				checkAllLoaded();
			} else if ((similarArtists.similar != null && similarArtists.similar.size() != 0) 
					|| (similarArtists.contemporaries != null && similarArtists.contemporaries.size() != 0)
					|| (similarArtists.influencers != null && similarArtists.influencers.size() != 0)
					|| (similarArtists.followers != null && similarArtists.followers.size() != 0)) {
				
				if (similarArtistsView == null) {
					initSimilarArtists();
				}
				
				FragRhapsodyArtistDetail.this.similarArtists = similarArtists;
				
				// Shows the first non-empty list in this order; for example, with similar empty
				// and five contemporaries, the grid shows the contemporaries.
				if (similarArtists.similar != null && similarArtists.similar.size() > 0) {
					FragRhapsodyArtistDetail.this.similarArtistsAdapter.setData(similarArtists.similar);
				} else if (similarArtists.contemporaries != null && similarArtists.contemporaries.size() > 0) {
					FragRhapsodyArtistDetail.this.similarArtistsAdapter.setData(similarArtists.contemporaries);
				} else if (similarArtists.influencers != null && similarArtists.influencers.size() > 0) {
					FragRhapsodyArtistDetail.this.similarArtistsAdapter.setData(similarArtists.influencers);
				} else if (similarArtists.followers != null && similarArtists.followers.size() > 0) {
					FragRhapsodyArtistDetail.this.similarArtistsAdapter.setData(similarArtists.followers);
				}
				
				similarArtistsLoaded = true;
				checkAllLoaded();
				
			} else {
				similarArtistsLoaded = true;
				checkAllLoaded();
			}
		}

		@Override
		public void onFailure(Throwable t) {
			errorCount++;
			
			similarArtistsLoaded = true;
			checkAllLoaded();

			if (errorCount >= 3) {
			}
		}
	};
	
	/**
	 * Sets artistLoaded before the genre is settled. checkAllLoaded cannot pass yet, because
	 * loadData cleared genreLoaded and only the genre step or the null-genre branch sets it again.
	 */
	private LoadCallbacks.ItemCallback<ArtistSummary> artistCallback = new LoadCallbacks.ItemCallback<ArtistSummary>() {
		private int errorCount = 0;
		@Override
		public void onSuccess(ArtistSummary artist) {
			errorCount = 0;
			artistLoaded = true;
			checkAllLoaded();
			
			// Later actions such as play, preset and the More fragments use this full record
			// instead of the summary passed to setArtist.
			FragRhapsodyArtistDetail.this.artist = artist;
			if (artist.genre != null) {
				loadGenre(artist);
			} else {
				genreLoaded = true;
				checkAllLoaded();
			}
		}

		@Override
		public void onFailure(Throwable t) {
			errorCount++;
			
			// On failure the genre flag is also set, because the genre lookup depends on the
			// artist record and will never start.
			artistLoaded = true;
			genreLoaded = true;
			checkAllLoaded();
			if (errorCount >= 3) {
			}
		}
	};
	
	/**
	 * Fills the genre label from the fetched genre; success and failure both set genreLoaded, so
	 * the page can finish either way.
	 */
	private LoadCallbacks.ItemCallback<RhapsodyGenre> genreCallback = new LoadCallbacks.ItemCallback<RhapsodyGenre>() {
		private int errorCount = 0;
		@Override
		public void onSuccess(RhapsodyGenre genre) {
			errorCount = 0;
			AppLog.info("AllGenres", "null....");
			setTextIfNotNull(genreNameView, genre.name);
			genreLoaded = true;
			checkAllLoaded();
		}

		@Override
		public void onFailure(Throwable t) {
			genreLoaded = true;
			checkAllLoaded();
			errorCount++;
			if (errorCount >= 3) {
			}
		}
	};
	
	private void loadGenre(ArtistSummary artist) {
		// Reads the genre id from this.artist, which artistCallback has just set to the same
		// object passed in. The registry is tried first, and the network request happens only when
		// the id is not in the local tree.
		RhapsodyGenre genre = findGenre(this.artist.genre.id);
		
		if (genre != null) {
			AppLog.info("AllGenres", "not null....");
			setTextIfNotNull(genreNameView, genre.name);
			genreLoaded = true;
			checkAllLoaded();
		} else {
			ContentLoader.getGenre(artist.genre.id, genreCallback);
		}
	}
	
	private RhapsodyGenre findGenre(String key) {
		// A null or empty registry returns null, which makes loadGenre fall back to a request.
		List<RhapsodyGenre> genres = RhapsodyGenreRegistry.getInstance().getGenres();
		
		if (genres != null && genres.size() != 0) {
			return findGenreIn(key, genres);
		} else {
			return null;
		}
	}
	
	// Searches the genre tree depth-first for the given id.
	private RhapsodyGenre findGenreIn(String key, List<RhapsodyGenre> genres) {
		// Checks each genre before descending into its subGenres, and returns the first match in
		// list order or null. For example, with genres [A (subGenres [B]), C] and key C, the
		// search tests A, then B, then C.
		for (int i = 0; i < genres.size(); i++) {
			RhapsodyGenre genre = genres.get(i);
			if (genre.id.equals(key)) {
				return genre;
			} else {
				if (genre.subGenres != null && genre.subGenres.size() > 0) {
					genre = findGenreIn(key, genre.subGenres);
					if (genre != null) {
						return genre;
					}
				}
			}
		}
		return null;
	}
	
	private LoadCallbacks.ItemCallback<String> bioCallback = new LoadCallbacks.ItemCallback<String>() {
		private int errorCount = 0;
		@Override
		public void onSuccess(String response) {
			errorCount = 0;
			// The flag is set before parsing, so an unparseable response still counts as finished;
			// the JSON exception then leaves bioView empty.
			bioLoaded = true;
			checkAllLoaded();
			
			try {
				JSONObject json = new JSONObject(response);
				if (json.has("bio")) {
					// Keeps the raw markup for the bios fragment, and only the copy below is
					// restyled.
					bioText = json.getString("bio");
					// Wraps each link in a font tag so links take the highlight color.
					String htmlText = bioText.replaceAll("<a", "<font color='" + ThemeColorResolver.toColorString(ThemeColors.highlightColor) 
							+ "'><a").replaceAll("/a>", "/a> </font>");
					// For example, <a href=...>Name</a> becomes <font color='X'><a
					// href=...>Name</a> </font>, where X is the highlight color string;
					// Html.fromHtml then renders the tags as styled text.
					bioView.setText(Html.fromHtml(htmlText));
				} else {					
					setTextIfNotNull(bioView, "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				setTextIfNotNull(bioView, "");
			}
		}

		@Override
		public void onFailure(Throwable t) {
			bioLoaded = true;
			checkAllLoaded();
			// On failure bioView is set to an empty string and bioText keeps its previous value.
			setTextIfNotNull(bioView, "");
			errorCount++;
			if (errorCount >= 3) {
			}
		}
	};
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		
		// On a fragment-hide event the track rows and the play button are refreshed. The work is
		// posted to the handler instead of being done inside update.
		if (data instanceof FragmentEvent) {
			if (((FragmentEvent)data).getType() == FragmentEventType.TYPE_FRAGMENT_HIDE) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (trackAdapter != null) {
							trackAdapter.notifyDataSetChanged();
						}
						// Called again to refresh the play button against the device's current
						// source and track.
						isPlayingTracks(tracks);
					}
				});
			}
		}
	}
	
	/**
	 * Runs only when all six flags are true. It reveals each section that was inflated and then
	 * dismisses the progress. Sections that got no data are still null and stay absent. Callbacks
	 * that arrive after completion repeat the same steps.
	 */
	private void checkAllLoaded() {
		if (bioLoaded && artistLoaded && topTracksLoaded && albumsLoaded && similarArtistsLoaded && genreLoaded) {
			if (artistInfoView != null) {
				artistInfoView.setVisibility(View.VISIBLE);
			}
			if (topTracksView != null) {
				topTracksView.setVisibility(View.VISIBLE);
			}
			if (albumsView != null) {
				albumsView.setVisibility(View.VISIBLE);
			}
			if (similarArtistsView != null) {
				similarArtistsView.setVisibility(View.VISIBLE);
			}
			WAApplication.instance.showProgress(getActivity(), false, null);
		}
	}
	
	/**
	 * A null view or null text leaves the view unchanged, so, for example, a genre with a null
	 * name keeps the label's previous text.
	 */
	private void setTextIfNotNull(TextView textView, String text) {
		if (textView != null && text != null) {
			textView.setText(text);
		}
	}

}
