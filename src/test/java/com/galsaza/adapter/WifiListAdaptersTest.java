/*
 * Checks how WifiListAdapter and LockIconWifiListAdapter turn a list of WifiAp entries into row
 * views under Robolectric. Each row gets a signal icon chosen from auth and signal strength, a
 * lock icon, a name with its text colour, and a check mark. Each test first sets the static flags
 * in AppConfig and ThemeFlags, then builds an adapter and feeds it through setWifiList, and
 * optionally setSsid and setSelectedIndex. It then inflates rows with getView and reads back the
 * resource ids the drawables were loaded from. resetFlags clears those flags after every test so
 * one test's theme does not reach the next.
 */
package com.galsaza.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.model.WifiAp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import config.AppConfig;
import config.ThemeColors;
import config.ThemeFlags;

@RunWith(RobolectricTestRunner.class)
public class WifiListAdaptersTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own application context
     * and its own FrameLayout to pass as the parent to getView.
     */
    Context context = RuntimeEnvironment.getApplication();
    FrameLayout parent = new FrameLayout(context);

    @After
    public void resetFlags() {
        // The flags are static and outlive the test instance, so without this reset a test that
        // turns on darkTheme or newWifiUi would change the icons and colours that later tests
        // expect.
        AppConfig.newWifiUi = false;
        ThemeFlags.altTheme = false;
        ThemeFlags.darkTheme = false;
    }

    static WifiAp ap(String ssid, String auth, int signal) {
        WifiAp ap = new WifiAp();
        ap.ssid = ssid;
        ap.auth = auth;
        ap.signalStrength = signal;
        return ap;
    }

    /** Open and locked networks at each signal level: 24, 25, 60, 90. */
    static List<WifiAp> levels() {
        List<WifiAp> aps = new ArrayList<>();
        // Adds the four open entries (auth NONE) first and then the four locked ones (WPA2PSK),
        // with ssid = auth + signal. For example, index 0 is "NONE24" and index 6 is "WPA2PSK60".
        // The tests rely on i % 4 giving the signal level and on i < 4 meaning open.
        for (String auth : new String[]{"NONE", "WPA2PSK"}) {
            for (int signal : new int[]{24, 25, 60, 90}) {
                aps.add(ap(auth + signal, auth, signal));
            }
        }
        return aps;
    }

    View row(BaseAdapter adapter, int position) {
        // A null convertView makes the adapter inflate a fresh row on every call, so nothing from
        // a previously bound row can carry over.
        return adapter.getView(position, null, parent);
    }

    static int resId(Drawable drawable) {
        // Robolectric's shadow records the resource id a drawable was created from, which lets the
        // tests compare icons by R.drawable id.
        return shadowOf(drawable).getCreatedFromResId();
    }

    static int image(View row, int id) {
        // Reads the ImageView's foreground drawable; the LockIconWifiListAdapter test reads
        // getBackground instead, because it expects the signal icon there.
        return resId(((ImageView) row.findViewById(id)).getDrawable());
    }

    static TextView name(View row) {
        return row.findViewById(R.id.wifi_name);
    }

    static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void signalLevelsForOpenAndLockedNetworks() {
        WifiListAdapter adapter = new WifiListAdapter(context);
        adapter.setWifiList(levels());
        // The order follows levels(): open icons 1 to 4 for signals 24, 25, 60 and 90, then lock
        // icons 1 to 4. Because 24 and 25 expect different icons, the first level boundary lies
        // between them.
        int[] expected = {R.drawable.icon_wifi_open_1, R.drawable.icon_wifi_open_2, R.drawable.icon_wifi_open_3,
                R.drawable.icon_wifi_open_4, R.drawable.icon_wifi_lock_1, R.drawable.icon_wifi_lock_2,
                R.drawable.icon_wifi_lock_3, R.drawable.icon_wifi_lock_4};

        assertEquals(8, adapter.getCount());
        for (int i = 0; i < expected.length; i++) {
            View row = row(adapter, i);
            assertEquals("row " + i, expected[i], image(row, R.id.wifi_level));
            assertEquals(adapter.getWifiList().get(i).ssid, name(row).getText().toString());
        }
    }

    @Test
    public void theSelectedRowIsWhiteWithACheck() {
        WifiListAdapter adapter = new WifiListAdapter(context);
        // The first ssid carries surrounding double quotes, and the assertions below expect the
        // row to show it without them.
        adapter.setWifiList(Arrays.asList(ap("\"HomeNet\"", "WPA2PSK", 80), ap("CafeOpen", "NONE", 40)));
        // setSsid names the first network while the selection points at the second, so the two
        // possible sources of the check disagree on purpose.
        adapter.setSsid("HomeNet");
        adapter.setSelectedIndex(1);

        View home = row(adapter, 0);
        View cafe = row(adapter, 1);
        assertEquals("HomeNet", name(home).getText().toString());
        assertEquals(ThemeColors.textNormal, name(home).getCurrentTextColor());
        // In the plain theme the selection, not the ssid, decides the check.
        assertEquals(View.INVISIBLE, visibility(home, R.id.wifi_checked));
        // The selected row's name turns white and its check view shows icon_wifi_check; the
        // unselected row keeps ThemeColors.textNormal.
        assertEquals(Color.WHITE, name(cafe).getCurrentTextColor());
        assertEquals(View.VISIBLE, visibility(cafe, R.id.wifi_checked));
        assertEquals(R.drawable.icon_wifi_check, image(cafe, R.id.wifi_checked));
    }

    @Test
    public void darkThemeChecksTheNetworkMatchingTheSsid() {
        // In the dark theme the ssid decides the check. setSsid gets quotes and inner spaces, and
        // the HomeNet row is still expected to be checked, so the match ignores both.
        ThemeFlags.darkTheme = true;
        WifiListAdapter adapter = new WifiListAdapter(context);
        adapter.setWifiList(Arrays.asList(ap("HomeNet", "WPA2PSK", 80), ap("CafeOpen", "NONE", 40)));
        adapter.setSsid("\" HomeNet \"");
        adapter.setSelectedIndex(1);

        View home = row(adapter, 0);
        View cafe = row(adapter, 1);
        assertEquals(View.VISIBLE, visibility(home, R.id.wifi_checked));
        assertEquals(ThemeColors.secondaryText, name(home).getCurrentTextColor());
        assertEquals(View.INVISIBLE, visibility(cafe, R.id.wifi_checked));
        // The selected row still gets a white name although it has no check, so here the colour
        // follows the selection and the check follows the ssid.
        assertEquals(Color.WHITE, name(cafe).getCurrentTextColor());
    }

    @Test
    public void newWifiUiShowsALockIconForLockedNetworksOnly() {
        AppConfig.newWifiUi = true;
        WifiListAdapter adapter = new WifiListAdapter(context);
        adapter.setWifiList(levels());
        // In the new UI the signal drawable no longer depends on auth: the same four drawables
        // repeat for open and locked rows, with the numeric suffix falling as the signal rises.
        int[] expected = {R.drawable.deviceaddflow_selectwifi_015_an, R.drawable.deviceaddflow_selectwifi_014_an,
                R.drawable.deviceaddflow_selectwifi_013_an, R.drawable.deviceaddflow_selectwifi_012_an};

        for (int i = 0; i < 8; i++) {
            View row = row(adapter, i);
            assertEquals("row " + i, expected[i % 4], image(row, R.id.wifi_level));
            // For open rows iv_lock is GONE rather than INVISIBLE, so it takes no room in the row.
            assertEquals("row " + i, i < 4 ? View.GONE : View.VISIBLE, visibility(row, R.id.iv_lock));
        }
        assertEquals(R.drawable.deviceaddflow_selectwifi_011_an, image(row(adapter, 4), R.id.iv_lock));
    }

    @Test
    public void altThemeUsesTheCheckedDrawablesOnTheSelectedRow() {
        ThemeFlags.altTheme = true;
        AppConfig.newWifiUi = true;
        WifiListAdapter adapter = new WifiListAdapter(context);
        // The ssid names row 1 while the selection is row 0; the expectations show that the
        // selection drives both the highlight colour and the _checked drawables.
        adapter.setWifiList(Arrays.asList(ap("HomeNet", "WPA2PSK", 60), ap("Neighbour", "WPA2PSK", 24)));
        adapter.setSsid("Neighbour");
        adapter.setSelectedIndex(0);

        View selected = row(adapter, 0);
        assertEquals(ThemeColors.textHighlight, name(selected).getCurrentTextColor());
        assertEquals(R.drawable.deviceaddflow_selectwifi_013_an_checked, image(selected, R.id.wifi_level));
        assertEquals(R.drawable.deviceaddflow_selectwifi_011_an_checked, image(selected, R.id.iv_lock));
        assertEquals(R.drawable.icon_wifi_check_checked, image(selected, R.id.wifi_checked));
        // On the selected row the check view holds its _checked drawable yet is INVISIBLE, while
        // the other row shows the pressed drawable and is VISIBLE.
        assertEquals(View.INVISIBLE, visibility(selected, R.id.wifi_checked));

        View other = row(adapter, 1);
        assertEquals(ThemeColors.textNormal, name(other).getCurrentTextColor());
        // Signal 24 maps to the 015 drawable, the same as the first entry of levels().
        assertEquals(R.drawable.deviceaddflow_selectwifi_015_an, image(other, R.id.wifi_level));
        assertEquals(R.drawable.deviceaddflow_selectwifi_011_an, image(other, R.id.iv_lock));
        assertEquals(R.drawable.icon_wifi_check_pressed, image(other, R.id.wifi_checked));
        assertEquals(View.VISIBLE, visibility(other, R.id.wifi_checked));
    }

    @Test
    public void lockIconListHidesTheLockOfOpenNetworksAndChecksTheSsid() {
        LockIconWifiListAdapter adapter = new LockIconWifiListAdapter(context);
        adapter.setWifiList(levels());
        // This adapter needs no theme flags: setSsid alone marks row 6 (WPA2PSK60) as checked, and
        // every other row's check is INVISIBLE rather than GONE.
        adapter.setSsid("WPA2PSK60");
        int[] expected = {R.drawable.deviceaddflow_selectwifi_015_an, R.drawable.deviceaddflow_selectwifi_014_an,
                R.drawable.deviceaddflow_selectwifi_013_an, R.drawable.deviceaddflow_selectwifi_012_an};

        assertEquals(8, adapter.getCount());
        for (int i = 0; i < 8; i++) {
            View row = row(adapter, i);
            ImageView signal = row.findViewById(R.id.wifi_level);
            assertEquals("row " + i, expected[i % 4], resId(signal.getBackground()));
            assertEquals("row " + i, i < 4 ? View.GONE : View.VISIBLE, visibility(row, R.id.iv_lock));
            assertEquals("row " + i, i == 6 ? View.VISIBLE : View.INVISIBLE, visibility(row, R.id.wifi_checked));
            assertEquals(adapter.getWifiList().get(i).ssid, name(row).getText().toString());
        }
        // Locked rows here use icon_wifi_lock in iv_lock, not the deviceaddflow lock drawable that
        // WifiListAdapter uses in the new UI.
        assertEquals(R.drawable.icon_wifi_lock, image(row(adapter, 6), R.id.iv_lock));
        assertEquals(R.drawable.icon_wifi_check_checked, image(row(adapter, 6), R.id.wifi_checked));
    }
}
