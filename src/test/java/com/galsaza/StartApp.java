package com.galsaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.stubs.SpeakerStandIn;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's part of the start (README): starts the speaker stand-in at the address the app's
 * setting names (or -Dspeaker=host:port), launches the app's activity and prints what it shows.
 * -DlinkStep=success|failed opens the add-speaker activity at that Wi-Fi setup result page (the
 * phone is on the speaker's Wi-Fi network; -Dmessage gives the failed page's text).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        String address = System.getProperty("speaker", RuntimeEnvironment.getApplication().getString(R.string.speaker_address));
        SpeakerStandIn speaker = new SpeakerStandIn(System.getProperty("speakerName", "Living Room"), "uuid-living-room")
                .start(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicContentPagersActivity.class)
                    .putExtra(MusicContentPagersActivity.EXTRA_SPEAKER, address);
            if (System.getProperty("linkStep") != null) {
                intent.putExtra(LinkDeviceAddActivity.EXTRA_STEP, System.getProperty("linkStep"))
                        .putExtra(LinkDeviceAddActivity.EXTRA_MESSAGE, System.getProperty("message"));
                WifiInfo wifi = ShadowWifiInfo.newInstance();
                shadowOf(wifi).setSSID(speaker.state.get("essid"));
                shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
            }
            Activity activity = Robolectric.buildActivity(MusicContentPagersActivity.class, intent).setup().get();
            TextView name = activity.findViewById(R.id.vdevice_name);
            TestSupport.waitUntil(() -> !name.getText().toString().startsWith("Connecting"));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(LinkDeviceAddActivity.class, next).setup().get();
                View root = activity.getWindow().getDecorView();
                TestSupport.waitUntil(() -> !screen(root).contains("Loading"));
            }
            System.out.println("---- screen ----");
            print(activity.getWindow().getDecorView(), "");
            System.out.println("---- speaker received: " + speaker.received());
        } finally {
            speaker.stop();
        }
    }

    static String screen(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(screen(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
