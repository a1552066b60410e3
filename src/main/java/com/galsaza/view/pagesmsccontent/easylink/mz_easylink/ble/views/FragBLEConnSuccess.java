/*
 * Shows the success page after a device joins Wi-Fi during setup, reports the device's signal
 * strength, then routes the user onward. initViews fills the texts and asks the device for its
 * status asynchronously. The callback turns the reported rssi into a percentage, picks one of
 * three strength icons and toggles a weak-signal tip. The next action leads either to
 * AliasSettingActivity for naming or, when the device already carries a custom name, to the Alexa
 * ready page. The naming screen's result returns through onActivityResult, which opens the Alexa
 * or Dueros ready page in the host's vlink_add_frame container or finishes the activity. A Handler
 * created with the fragment relays the login-status callbacks before fragments are shown.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.views;

import config.ThemeColors;
import config.ThemeFlags;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.LocalizedStrings;
import com.galsaza.AllStream.R;
import com.galsaza.deviceapi.DeviceCommands;
import com.galsaza.deviceapi.util.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ConnectionInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceStatus;
import com.galsaza.model.alexa.AlexaLoginInfo;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

public class FragBLEConnSuccess extends FragEasyLinkBackBase {

	private View rootView;
	/**
	 * Log tag used when onNextClick reports the current device's name and alias.
	 */
	private final String tag = "BLE-SETUP";
	private TextView strengthTipView ;
	private TextView weakTipView ;
	private TextView hintView ;
	
	private ImageView strengthImage;
	private Button nextButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_ble_conn_success, null);
		if (ThemeFlags.altTheme) {
			rootView = inflater.inflate(R.layout.frag_ble_conn_success_zolo, null);
		}
		prepare();
		initViews();
		setListeners();
		applyTheme();
		initNavBar(rootView);
		return rootView;
	}
	
	private void prepare() {
		
	}

	/**
	 * Created when the fragment is constructed, so it posts to that thread's looper. The
	 * login-status callbacks below hop through it before building and showing fragments.
	 */
	private Handler handler = new Handler();
	/**
	 * Function: init UI views
	 */
	public void initViews () {
		strengthTipView = (TextView)rootView.findViewById(R.id.wifi_strength_tip);
		weakTipView = (TextView)rootView.findViewById(R.id.wifi_strength_tip_wifiweak);
		// Hidden until a status reply reports a low signal; INVISIBLE keeps its layout space.
		weakTipView.setVisibility(View.INVISIBLE);
		strengthImage = (ImageView)rootView.findViewById(R.id.wifi_strength);
		nextButton = (Button)rootView.findViewById(R.id.btn_connect_success_next);
		
		hintView = (TextView)rootView.findViewById(R.id.vezlink_success_hinta);
		WifiInfo wifiInfo = NetworkUtils.getWifiInfo();
		// Stays empty when no Wi-Fi info is available. A non-null SSID goes through formatSsid
		// before filling the hint's placeholder.
		String ssidStr = "";
		if (wifiInfo != null)
			ssidStr = wifiInfo.getSSID();
		if (ssidStr != null) {
			ssidStr = WAApplication.formatSsid(ssidStr);
			if (hintView != null) {
				hintView.setText(String.format(LocalizedStrings.getString("adddevice_Device_is_connected_to____successfully"), ssidStr));
			}
		}
		nextButton.setText(LocalizedStrings.getString("adddevice_Next"));
		String tips = LocalizedStrings.getString("adddevice_Wi_Fi_strength_is_too_low_to_guarantee_a_smooth_streaming_experience_Suggest_") 
				+ "\n" + LocalizedStrings.getString("adddevice_1_Please_move_the_device_closer_to_the_router")+ "\n" +
				LocalizedStrings.getString("adddevice_2_Change_to_another_Wi_Fi_AP_to_connect");
		weakTipView.setText(tips);
		// Until the status reply arrives, the strength line shows the loading text in the
		// percentage slot.
		strengthTipView.setText(String.format(LocalizedStrings.getString("adddevice_Current_Wi_Fi_strength_of_device___"),  LocalizedStrings.getString("adddevice_Loading____")));
		// nav bar
		final DeviceItem deviceItem = ((LinkDeviceAddActivity)getActivity()).getDeviceItem();
		if (deviceItem.name.trim().length() != 0 && !deviceItem.name.equals(deviceItem.originalName)) {
			setNextText(rootView, LocalizedStrings.getString("adddevice_Finish"));
		} else {
			setNextText(rootView, LocalizedStrings.getString("adddevice_NEXT"));
		}
		setTitleText(rootView, LocalizedStrings.getString("adddevice_Connected").toUpperCase());
		setBackIconVisible(rootView, false);
		setTitleVisible(rootView, true);
		setNextIconVisible(rootView, false);
		setNextText(rootView, "");
		
		// The request is asynchronous. onError does nothing, so on failure the strength line keeps
		// the loading text and the weak tip stays hidden.
		DeviceCommands.getDeviceStatus(deviceItem, new DeviceCommands.StatusCallback() {

			@Override
			public void onStatus(String ipAddress, final DeviceStatus deviceStatus) {
				// Example: 45 percent falls in the 34 to 66 band and gets the middle icon, and
				// being at most 50 it also shows the weak tip. 70 percent gets the top icon and
				// hides the tip.
				int rssi = NetworkUtils.rssiToPercent(deviceStatus.rssi);
				String rssistr = rssi + "%";
				String tips = LocalizedStrings.getString("adddevice_Current_Wi_Fi_strength_of_device___");
				strengthTipView.setText(String.format(tips, rssistr));
				// pick the strength icon and show the weak-signal tip at 50% or below
				if (rssi <= 33) {
					strengthImage.setImageResource(R.drawable.deviceaddflow_addsucess_003_default_an);
				} else if (rssi <= 66) {
					strengthImage.setImageResource(R.drawable.deviceaddflow_addsucess_004_default_an);
				} else {
					strengthImage.setImageResource(R.drawable.deviceaddflow_addsucess_005_default_an);
				}
				
				if (rssi <= 50) {
					weakTipView.setVisibility(View.VISIBLE);
				} else {
					weakTipView.setVisibility(View.INVISIBLE);	
				}
			
			}

			@Override
			public void onError(Throwable error) {
				
			}
			
		});
	}
	
	public void setListeners () {
		// Delegates to onNextClick, which holds all of the routing.
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragBLEConnSuccess.this.onNextClick();
			}
		});
	}
	
	public void applyTheme () {
		// Alt theme only: swaps the hint text and image, sets page and bottom-bar colors, and
		// tints the next button.
		if (ThemeFlags.altTheme) {
			hintView.setText(LocalizedStrings.getString("adddevice____has_successfully_connected_")); 
			ImageView imgHint = (ImageView)rootView.findViewById(R.id.img_hint);
			// The image is looked up by resource name; if none is found, the layout's own image
			// stays.
			Drawable hintDrawable = LocalizedStrings.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_006");
			if (hintDrawable != null && imgHint != null) {
				imgHint.setImageDrawable(hintDrawable);
			}
			rootView.setBackgroundColor(ThemeColors.pageBackgroundColor);
			rootView.findViewById(R.id.easy_link_step_btm).setBackgroundColor(ThemeColors.bottomBarColor);

			Drawable back = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
			Drawable tinted = LocalizedStrings.wrap(back);
			ColorStateList csl =  LocalizedStrings.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
			if (csl != null) {
				tinted = LocalizedStrings.tint(tinted, csl);
			}
			if (tinted != null) {
				if (nextButton != null) {
					// Bounds come from the untinted drawable's minimum size, giving the tinted
					// copy the same box.
					tinted.setBounds(0,0, back.getMinimumWidth(),back.getMinimumHeight());
					nextButton.setBackground(tinted);
					nextButton.setTextColor(ThemeColors.buttonTextColor);
				}
			}
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onBackClick() {
		// Back ends the whole add-device activity instead of returning to an earlier step.
		super.onBackClick();
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	@Override
	public void onNextClick() {
		super.onNextClick();
		// A renamed device goes to Alexa setup when the app's currentDevice has a non-empty alias;
		// otherwise the activity finishes. If currentDevice is null, nothing happens. A device
		// that was not renamed opens AliasSettingActivity for naming instead.
		final DeviceItem deviceItem = ((LinkDeviceAddActivity)getActivity()).getDeviceItem();
		if (deviceItem != null) {
			if (deviceItem.name.trim().length() != 0 && !deviceItem.name.equals(deviceItem.originalName)) {
				DeviceItem currentDevice = WAApplication.instance.currentDevice;
				if (currentDevice != null) {
					AppLog.info(tag, "deviceItem.Name: " + currentDevice.name + "   " + currentDevice.alias);
					if (!StringUtils.isEmpty(WAApplication.instance.currentDevice.alias)) {
						startAlexaSetup(currentDevice);
	                 } else {
	                 	getActivity().finish();
	                 }
				}
			} else {
				// The connection is handed over through a static field rather than the intent.
				// Request code 1 is the one matched in onActivityResult.
				AliasSettingActivity.connectionInfo = new ConnectionInfo("upnp", deviceItem);
				Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
				intent.putExtra("fromWPS", "fromWPS");
				startActivityForResult(intent, 1);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request 1 with result code 2 continues setup, and an extra named Alexa or DUEROS
		// chooses the ready page. Any other result, including a cancelled naming screen, finishes
		// the activity.
		if (requestCode == 1 && resultCode == 2) {
			final DeviceItem deviceItem = ((LinkDeviceAddActivity)getActivity()).getDeviceItem();
			if (deviceItem != null) {
				if (data.hasExtra("Alexa")) {
					startAlexaSetup(deviceItem);
				}else if (data.hasExtra("DUEROS")) {
					startDuerosSetup(deviceItem);
				} else {
					getActivity().finish();
				}
			}
		} else {
			getActivity().finish();
		}
	}
	
	private void startDuerosSetup(final DeviceItem deviceItem) {
		// Shows a progress dialog, and a 20-second timer hides it even if the status query never
		// answers. A reply hides it sooner.
		WAApplication.instance.showProgress(getActivity(), true, LocalizedStrings.getString("BLE_Please_wait"));
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showProgress(getActivity(), false, null);
                }
            }, 20000);
            com.galsaza.view.pagesmsccontent.baiduvoice.api.DuerosRequests.queryLoginStatus(deviceItem, "ALEXA", new com.galsaza.view.pagesmsccontent.baiduvoice.api.DuerosRequests.LoginStatusCallback() {
                @Override
                public void onSuccess(final DuerosLoginInfo result) {
                	// Progress is hidden before the page switch is posted through the handler.
                	WAApplication.instance.showProgress(getActivity(), false, null);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            	FragDuerosReadyInfo frag = new FragDuerosReadyInfo();
                                com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosPageItem item = new com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosPageItem(1);
                                item.device = deviceItem;
                                item.containerId = com.galsaza.AllStream.R.id.vlink_add_frame;
                                frag.setPageItem(item);
                                // The Dueros page is treated as logged in only when the status
                                // string equals login exactly.
                                frag.setLoggedIn(result.status.equals("login"));
                                if (frag != null) {
                                    if (getActivity() != null) {
                                        ((LinkDeviceAddActivity) getActivity()).showFragment(frag, false);
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int errorCode, Exception e) {
                	WAApplication.instance.showProgress(getActivity(), false, null);
                    // On failure only a toast appears, and the user stays on this page.
                    WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("adddevice_Fail"));
                }
            });
        }
	}
	
	private void startAlexaSetup(final DeviceItem deviceItem) {
        // This path has no progress dialog. Any status other than login, including not login,
        // opens the ready page as logged out.
        com.galsaza.deviceapi.alexa.AlexaRequests.queryLoginStatus(deviceItem, "ALEXA", new com.galsaza.deviceapi.alexa.AlexaRequests.LoginStatusCallback() {
            @Override
            public void onSuccess(final AlexaLoginInfo result) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.status.equals("login")) {
                                showAlexaReadyInfo(deviceItem, true);
                            } else if (result.status.equals("not login")) {
                                showAlexaReadyInfo(deviceItem, false);
                            } else {
                                showAlexaReadyInfo(deviceItem, false);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errorCode, Exception e) {
                // A failed query still opens the ready page as logged out, and also shows a
                // failure toast.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlexaReadyInfo(deviceItem, false);
                        WAApplication.instance.showToast(getActivity(), true, LocalizedStrings.getString("adddevice_Fail"));
                    }
                });
            }
        });

    }
	
	
    private void showAlexaReadyInfo(DeviceItem item, boolean login) {
    	// Builds the ready page for the device, targets the host's vlink_add_frame container and
    	// marks the page as reached from device setup.
    	FragAmazonAlexaReadyInfo frag = new FragAmazonAlexaReadyInfo();
        com.galsaza.view.pagesmsccontent.amazon.AlexaPageItem pageItem = new com.galsaza.view.pagesmsccontent.amazon.AlexaPageItem();
        pageItem.device = item;
        pageItem.containerId = com.galsaza.AllStream.R.id.vlink_add_frame;
        frag.setPageItem(pageItem);
        frag.setLoggedIn(login);
        frag.setFromDeviceSetup(true);
        ((LinkDeviceAddActivity)FragBLEConnSuccess.this.getActivity()).showFragment(frag, false);
    }

}
