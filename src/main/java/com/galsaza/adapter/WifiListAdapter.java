/*
 * Lists Wi-Fi access points for choosing a network, one row per WifiAp with a name, a signal icon,
 * an optional lock icon and a check mark. Two inputs mark rows: setSsid names the network whose
 * normalized display name earns the check mark, and setSelectedIndex marks a position that
 * theme-specific code then restyles. AppConfig.newWifiUi and ThemeFlags pick the row layout at
 * inflation. They also decide whether getView draws the older open/lock signal icons itself or
 * delegates to bindSignalIcon, which also handles the separate lock view. The caller's list is
 * held by reference through setWifiList.
 */
package com.galsaza.adapter;

import config.ThemeColors;
import config.ThemeFlags;
import config.AppConfig;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.LocalizedStrings;
import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.WifiAp;
import com.galsaza.utils.WifiNameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * WIFI列表适配器
 *
 */public class WifiListAdapter extends BaseAdapter {
     Context context;
     List<WifiAp> wifiList = new ArrayList<WifiAp>();
     /**
      * Network to check-mark; compared after getDisplayName and normalizeName, not as raw text.
      */
     String ssid = null;

    public WifiListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return wifiList.size();
    }

    @Override
    public Object getItem(int position) {
        return wifiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // altTheme overrides newWifiUi when picking the layout, and the choice stays fixed for
            // each inflated row.
            int layoutId = AppConfig.newWifiUi ?R.layout.item_wifi_config_new_ui:R.layout.item_wifi_config_new;
            layoutId=ThemeFlags.altTheme?R.layout.item_wifi_config_zolo:layoutId;
            convertView = LayoutInflater.from(context)
                  .inflate(layoutId, null);
            holder.signalImage = ((ImageView) convertView.findViewById(R.id.wifi_level));
            holder.nameText = ((TextView) convertView
                    .findViewById(R.id.wifi_name));
            holder.checkedImage = ((ImageView) convertView
                    .findViewById(R.id.wifi_checked));
            holder.checkedImage.setImageResource(R.drawable.icon_wifi_check);
            // lockImage is looked up only under newWifiUi; with other settings it stays null.
            if(AppConfig.newWifiUi){
                holder.lockImage=((ImageView) convertView
                        .findViewById(R.id.iv_lock));
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameText.setTextColor(ThemeColors.secondaryText);
        WifiAp ap = wifiList.get(position);
        // Under newWifiUi both auth cases go to bindSignalIcon. Otherwise the open icon family is
        // used when auth is exactly "NONE" and the locked family in every other case. Levels are
        // below 25, below 60, below 90 and the rest, so strength 60 gives level 3.
        if (ap.auth.equals("NONE")) {
            if (AppConfig.newWifiUi) {
               bindSignalIcon(ap,holder,position);
            } else {
                if (ap.signalStrength < 25) {
                    holder.signalImage.setImageResource(R.drawable.icon_wifi_open_1);
                } else if (ap.signalStrength < 60) {
                    holder.signalImage.setImageResource(R.drawable.icon_wifi_open_2);
                } else if (ap.signalStrength < 90) {
                    holder.signalImage.setImageResource(R.drawable.icon_wifi_open_3);
                } else {
                    holder.signalImage.setImageResource(R.drawable.icon_wifi_open_4);
                }
            }
        } else {
            if (AppConfig.newWifiUi) {
                bindSignalIcon(ap,holder,position);
            } else {
                if (ap.signalStrength < 25) {
                    holder.signalImage.setImageResource(R.drawable.icon_wifi_lock_1);
                } else if (ap.signalStrength < 60) {
                    holder.signalImage.setImageResource(R.drawable.icon_wifi_lock_2);
                } else if (ap.signalStrength < 90) {
                    holder.signalImage.setImageResource(R.drawable.icon_wifi_lock_3);
                } else {
                    holder.signalImage.setImageResource(R.drawable.icon_wifi_lock_4);
                }
            }
        }
        holder.nameText.setText(WifiNameUtils.getDisplayName(ap.ssid));
        holder.signalImage.setVisibility(View.VISIBLE);
        // The ssid match sets the check mark first. In the default theme, the selectedIndex branch
        // below overwrites that visibility, while the alt and dark branches keep it.
        holder.checkedImage.setVisibility(View.INVISIBLE);
        String defaultDeviceName = WifiNameUtils.getDisplayName(ssid);
        String ssidName = WifiNameUtils.getDisplayName(ap.ssid);
        if (WAApplication.normalizeName(defaultDeviceName).equals(WAApplication.normalizeName(ssidName))) {
            holder.checkedImage.setVisibility(View.VISIBLE);
        }

        int selectedColor = context.getResources().getColor(R.color.white);
        int defaultcolor = ThemeColors.textNormal;
        if (ThemeFlags.altTheme) {
            // In altTheme, the selected row takes checked-variant drawables looked up by name.
            // Other rows reset to the normal check and lock images, so recycled rows lose the
            // checked look.
            if (position == selectedIndex) {
                holder.nameText.setTextColor(ThemeColors.textHighlight);
                Drawable checkIcon = LocalizedStrings.getDrawableByName(WAApplication.instance, 0, "icon_wifi_check_checked");
                holder.checkedImage.setImageDrawable(checkIcon);
                if(holder.lockImage!=null){
                    Drawable lockIcon = LocalizedStrings.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_selectwifi_011_an_checked");
                    holder.lockImage.setImageDrawable(lockIcon);
                }
            } else {
                holder.nameText.setTextColor(ThemeColors.textNormal);
                holder.checkedImage.setImageResource(R.drawable.icon_wifi_check_pressed);
                if(holder.lockImage!=null){
                    holder.lockImage.setImageResource(R.drawable.deviceaddflow_selectwifi_011_an);
                }
            }
        } else if (ThemeFlags.darkTheme) {
            // The dark theme changes only the name color according to selection.
            if (position == selectedIndex) {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                holder.nameText.setTextColor(ThemeColors.secondaryText);
            }
        } else {
            if (position == selectedIndex) {
                holder.nameText.setTextColor(selectedColor);
                holder.checkedImage.setVisibility(View.VISIBLE);
            } else {
                holder.nameText.setTextColor(defaultcolor);
                holder.checkedImage.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * The lock shows for any auth other than "NONE" and is given the plain lock image. The signal
     * level uses the same thresholds as getView, so strength 24 gives 015 and strength 95 gives
     * 012. In altTheme the selected row gets the checked variant found by name instead; if that
     * lookup returns null, the signal image is left as it was.
     */
    private void bindSignalIcon(WifiAp ap, ViewHolder holder,int position) {
        if (ap.auth.equals("NONE")) {
            holder.lockImage.setVisibility(View.GONE);
        } else {
            holder.lockImage.setVisibility(View.VISIBLE);
        }
        if (holder.lockImage != null) {
            holder.lockImage.setImageResource(R.drawable.deviceaddflow_selectwifi_011_an);
        }
        int resId=-1;
        if (ap.signalStrength < 25) {
            resId=R.drawable.deviceaddflow_selectwifi_015_an;
        } else if (ap.signalStrength < 60) {
            resId=R.drawable.deviceaddflow_selectwifi_014_an;
        } else if (ap.signalStrength < 90) {
            resId=R.drawable.deviceaddflow_selectwifi_013_an;
        } else {
            resId=R.drawable.deviceaddflow_selectwifi_012_an;
        }
        if(ThemeFlags.altTheme&&position==selectedIndex){
            Drawable signalIcon=null;
            if (ap.signalStrength < 25) {
                signalIcon = LocalizedStrings.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_selectwifi_015_an_checked");
            } else if (ap.signalStrength < 60) {
                signalIcon = LocalizedStrings.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_selectwifi_014_an_checked");
            } else if (ap.signalStrength < 90) {
                signalIcon = LocalizedStrings.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_selectwifi_013_an_checked");
            } else {
                signalIcon = LocalizedStrings.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_selectwifi_012_an_checked");
            }
            if(signalIcon!=null){
                holder.signalImage.setImageDrawable(signalIcon);
            }
        }else{
            if (resId != -1) {
                holder.signalImage.setImageResource(resId);
            }
        }
    }

    public final class ViewHolder {
        public ImageView signalImage;
        public TextView nameText;
        public ImageView checkedImage;
        public ImageView lockImage;
    }

    public List<WifiAp> getWifiList() {
        return wifiList;
    }

    public void setWifiList(List<WifiAp> wifiList) {
        this.wifiList = wifiList;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * -1 means no row is selected, since positions start at 0.
     */
    private int selectedIndex = -1;
    public void setSelectedIndex(int selectedIndex){
        this.selectedIndex = selectedIndex;
    }
}
