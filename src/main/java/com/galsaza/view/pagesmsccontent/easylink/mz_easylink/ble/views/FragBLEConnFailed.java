/*
 * Shows a failure page for Bluetooth-based device setup and offers three ways out: the retry link
 * returns to the BLE password step, the connect link jumps to direct device selection, and cancel
 * finishes the host activity. onCreateView picks one of two layouts by ThemeFlags.altTheme. It
 * then fills texts in initViews, wires clicks in setListeners and restyles in applyTheme. That
 * order matters because the later steps read the view fields that initViews assigns. A caller can
 * pass a custom tip through setMessage, but it only takes effect if set before the view is
 * created.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.views;

import config.ThemeColors;
import config.ThemeFlags;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.LocalizedStrings;
import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

public class FragBLEConnFailed extends FragEasyLinkBackBase {

	private View rootView = null;
	private TextView titleView = null;
	private TextView connectView = null;
	private TextView retryView = null;
	private TextView cancelView = null;	
	/**
	 * Optional tip text that replaces the default hint in tipView. It is read only inside
	 * initViews, so it must be set before onCreateView runs. In the alt theme, applyTheme later
	 * rewrites the same tip view, so the message does not show there.
	 */
	private String message;
	private ImageView failedImage;
	TextView tipView ;
	
	/**
	 * Function: set message
	 */
	public void setMessage (String msg) {
		message = msg;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The default layout is always inflated first and, in the alt theme, discarded for the
		// zolo layout. Both layouts must carry the ids looked up in initViews; only tiptvv1 to
		// tiptvv3 may be absent.
		rootView = inflater.inflate(R.layout.frag_ble_conn_failed, null);
		if (ThemeFlags.altTheme) {
			rootView = inflater.inflate(R.layout.frag_ble_conn_failed_zolo, null);
		}
		// initViews must run first, because setListeners and applyTheme dereference the fields it
		// assigns.
		this.initViews();
		this.setListeners();
		this.applyTheme();
		this.initNavBar(rootView);
		return rootView;
	}

	/**
	 * Function: init UI views
	 */
	public void initViews () {
		titleView = (TextView)rootView.findViewById(R.id.txt_dev_add_failed);
		connectView = (TextView)rootView.findViewById(R.id.vtxt_connect);
		retryView = (TextView)rootView.findViewById(R.id.vtxt_retry);
		cancelView = (TextView)rootView.findViewById(R.id.vtxt_cancel);
		failedImage = (ImageView)rootView.findViewById(R.id.img_failed);
		tipView = (TextView)rootView.findViewById(R.id.tip1);
		titleView.setText(LocalizedStrings.getString("adddevice_UH_OH_"));
		cancelView.setText(LocalizedStrings.getString("adddevice_Cancel_setup"));
		// nav bar
		setBackText(rootView, LocalizedStrings.getString("adddevice_Retry"));
		setNextText(rootView, LocalizedStrings.getString("adddevice_Next"));
		setTitleText(rootView, LocalizedStrings.getString("adddevice_Wi_Fi_Setup_Timeout").toUpperCase());
		connectView.setText(LocalizedStrings.getString("adddevice_Alternate_Way_to_Setup"));
		retryView.setText(LocalizedStrings.getString("adddevice_Try_Again"));
		// The tip format string receives the app title as its argument; a non-null message
		// replaces this text a few lines below.
		tipView.setText(String.format(LocalizedStrings.getString("adddevice_Tap_Next_to_try_an_alternate_way_of_connecting_"), LocalizedStrings.getString("app_title")));
		TextView tiptvv1 = (TextView) rootView.findViewById(R.id.tiptvv1);
		TextView tiptvv2 = (TextView) rootView.findViewById(R.id.tiptvv2);
		TextView tiptvv3 = (TextView) rootView.findViewById(R.id.tiptvv3);
		// These three numbered hints exist only in some layouts, so each lookup may return null
		// and is then skipped.
		if (tiptvv1 != null)
			tiptvv1.setText(LocalizedStrings.getString("adddevice_1_Please_make_sure_the_correct_password_is_entered"));
		if (tiptvv2 != null)
			tiptvv2.setText(LocalizedStrings.getString("adddevice_2_Please_make_sure_the_device_is_powered_up_completely"));
		if (tiptvv3 != null)
			tiptvv3.setText(LocalizedStrings.getString("adddevice_3_Please_make_sure_the_device_is_close_to_router"));
		if (message != null)
			tipView.setText(message);
		this.setBackVisible(rootView, false);
		this.setNextVisible(rootView, false);
		this.setTitleVisible(rootView, true);
	}
	
	/**
	 * Function: set listeners
	 * */
	public void setListeners () {
		// Jumps straight to the direct device-selection step; the cast assumes the host is
		// LinkDeviceAddActivity.
		connectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LinkDeviceAddActivity)FragBLEConnFailed.this.getActivity()).goToStep(LinkDeviceAddActivity.LinkStep.LINK_DIRECT_SELECT_DEVICE);
			}
		});
		retryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry reuses the back path, which sends the host to the BLE password step.
				FragBLEConnFailed.this.onBackClick();
			}
			
		});
		if (cancelView != null) {
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel ends the whole add-device activity rather than stepping back.
					FragBLEConnFailed.this.getActivity().finish();
				}
				
			});
		}
	}
	
	/**
	 * function: apply theme
	 */
	public void applyTheme () {
		// Only the alt theme restyles; otherwise the layout keeps its own look. Here the connect
		// link is relabelled Try Again and drawn as a tinted button.
		if (ThemeFlags.altTheme) {
			if (cancelView != null)
				cancelView.setTextColor(ThemeColors.secondaryText);
			cancelView.setText(LocalizedStrings.getString("adddevice_Cancel_setup")) ;
			Drawable back = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
            // The background is wrapped, then tinted with the normal and pressed colors only when
            // a color state list could be built; otherwise the untinted wrap is used.
            Drawable tinted = LocalizedStrings.wrap(back);
            ColorStateList csl =  LocalizedStrings.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
            if (csl != null) {
            	tinted = LocalizedStrings.tint(tinted, csl);
            }
			if (back != null) {
            	if (connectView != null) {
            		connectView.setText(LocalizedStrings.getString("adddevice_Try_Again")) ;
    				connectView.setBackground(tinted);
    				connectView.setTextColor(ThemeColors.buttonTextColor);
            	}
            }
			 Drawable failedIcon = LocalizedStrings.tintDrawable(WAApplication.instance, getResources().getDrawable(R.drawable.deviceaddflow_addfail_001_an_2), ThemeColors.iconTintColor);
			 if (failedIcon != null) {
				 if (failedImage != null) {
					 failedImage.setImageDrawable(failedIcon);
				 }
			 }
			 // The tip is rewritten with the phone's current Wi-Fi SSID, passed through
			 // formatSsid, overriding both the default tip and any setMessage text.
			 TextView tip = (TextView)rootView.findViewById(R.id.tip1);
			 String ssid = NetworkUtils.getWifiInfo().getSSID();
			 ssid = WAApplication.formatSsid(ssid);
			 tip.setText(String.format(LocalizedStrings.getString("adddevice_Failed_to_connect_to_Wi_Fi_network____please_try_again_"), ssid));
			setTitleText(rootView, LocalizedStrings.getString("Connection Failed").toUpperCase());
			setNextIconVisible(rootView, false);
			setBackIconVisible(rootView, false);
			rootView.setBackgroundColor(ThemeColors.pageBackgroundColor);
			rootView.findViewById(R.id.easy_link_step_btm).setBackgroundColor(ThemeColors.bottomBarColor);
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Function: go back to the BLE password step
	 */
	@Override
	public void onBackClick() {
		// After the base handling, sends the host back to the BLE password step; this is skipped
		// when the fragment is detached.
		super.onBackClick();
		if (getActivity() != null) {
			((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.LinkStep.LINK_BLE_PWD);
		}
	}
	
	@Override
	public void onNextClick() {
		super.onNextClick();
	}

}
