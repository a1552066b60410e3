/*
 * Feeds a list of Wi-Fi access points into an Android list view, one row per WifiAp showing its
 * display name, a signal-strength icon, a lock icon and a check mark. The caller gives the rows
 * through setWifiList and the chosen network name through setSsid, and the list view then pulls
 * each row from getView. getView reuses each row's cached views and hands the icon choice to
 * bindSignalAndLock. The check mark appears on every row whose normalized display name equals that
 * of the chosen name.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.WifiAp;
import com.galsaza.utils.WifiNameUtils;

import java.util.ArrayList;
import java.util.List;

public class LockIconWifiListAdapter extends BaseAdapter {
	 Context context;
	 /**
	  * Starts empty, so getCount is 0 before setWifiList is called; setWifiList stores the
	  * caller's list reference in place of this one.
	  */
	 List<WifiAp> wifiList = new ArrayList<WifiAp>();
	 /**
	  * Name of the network to mark as chosen; rows are compared after both getDisplayName and
	  * normalizeName, not as raw text.
	  */
	 String ssid = null;

    public LockIconWifiListAdapter(Context context) {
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
        // A new row inflates the layout once and caches its four views in a ViewHolder stored as
        // the tag; recycled rows fetch that holder back and only rebind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context)
                  .inflate(R.layout.item_wifi_config_telefunken, null);
            holder.signalImage = ((ImageView) convertView.findViewById(R.id.wifi_level));
            holder.nameText = ((TextView) convertView
                    .findViewById(R.id.wifi_name));
            holder.checkedImage = ((ImageView) convertView
                    .findViewById(R.id.wifi_checked));
            holder.lockImage = ((ImageView) convertView
                    .findViewById(R.id.iv_lock));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WifiAp ap = wifiList.get(position);
        bindSignalAndLock(ap, holder);
        holder.nameText.setText(WifiNameUtils.getDisplayName(ap.ssid));
        holder.signalImage.setVisibility(View.VISIBLE);
        // Reset to hidden on every bind, because a recycled row may still show the check mark from
        // its previous position.
        holder.checkedImage.setVisibility(View.INVISIBLE);
        String defaultDeviceName = WifiNameUtils.getDisplayName(ssid);
        String ssidName = WifiNameUtils.getDisplayName(ap.ssid);
        if (WAApplication.normalizeName(defaultDeviceName).equals(WAApplication.normalizeName(ssidName))) {
            holder.checkedImage.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * The lock is hidden only when auth is exactly "NONE" (case-sensitive). Signal buckets are
     * below 25, 25 to 59, 60 to 89, and 90 and up; for example, strength 70 fails the first two
     * tests and gets the 013 drawable. The signal icon is set as the view's background, not its
     * image source.
     */
    private void bindSignalAndLock(WifiAp ap, ViewHolder holder) {
        if (ap.auth.equals("NONE")) {
            holder.lockImage.setVisibility(View.GONE);
        } else {
            holder.lockImage.setVisibility(View.VISIBLE);
        }
        if (ap.signalStrength < 25) {
            holder.signalImage.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_015_an);
        } else if (ap.signalStrength < 60) {
            holder.signalImage.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_014_an);
        } else if (ap.signalStrength < 90) {
            holder.signalImage.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_013_an);
        } else {
            holder.signalImage.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_012_an);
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
}
