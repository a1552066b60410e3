/*
 * Tests the pages LinkDeviceAddActivity shows in vlink_add_frame after a Wi-Fi setup, reached the
 * way the launcher reaches them. open() builds MusicContentPagersActivity with the speaker,
 * "linkStep" and "message" extras, takes the Intent it starts and builds LinkDeviceAddActivity
 * from it. @Before sets the phone's SSID to HomeNet, which the pages quote, and @After stops the
 * speaker and clears the theme flag. Success-page tests press Next through AliasSettingActivity
 * with nameSpeaker(), whose result is fed back so the speaker's state picks the next page;
 * failed-page tests tap through to the other setup steps.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.TestSupport;
import com.galsaza.stubs.SpeakerStandIn;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.views.FragBLEConnFailed;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.views.FragBLEConnSuccess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

/** The Wi-Fi setup result pages, opened as the start opens them (launcher Intent extra "linkStep"). */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupResultTest {
    /**
     * Each test instance gets one speaker, shared by every page that test opens.
     */
    SpeakerStandIn speaker = new SpeakerStandIn("Kitchen", "uuid-kitchen").start();

    @Before
    public void phoneOnHomeNet() {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // A WifiInfo from ShadowWifiInfo gets the SSID, and the WifiManager shadow then reports it
        // as the current connection.
        shadowOf(wifi).setSSID("HomeNet");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @After
    public void stop() {
        speaker.stop();
        // altTheme is a static flag, so without this reset a themed test would change the pages of
        // later tests.
        config.ThemeFlags.altTheme = false;
    }

    LinkDeviceAddActivity open(String step, String message) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicContentPagersActivity.class)
                .putExtra("speaker", speaker.address()).putExtra("linkStep", step).putExtra("message", message);
        Activity launcher = Robolectric.buildActivity(MusicContentPagersActivity.class, intent).setup().get();
        // Robolectric records a started Intent without starting it; peek waits without taking it,
        // and getNextStartedActivity then takes it.
        TestSupport.waitUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The page activity is built from exactly the Intent the launcher started.
        return Robolectric.buildActivity(LinkDeviceAddActivity.class, next).setup().get();
    }

    /** The success page once the speaker's signal has arrived. */
    LinkDeviceAddActivity openSuccess() {
        LinkDeviceAddActivity a = open("success", null);
        // The signal text ends in "%" only after the speaker's RSSI has been read and shown.
        TestSupport.waitUntil(() -> text(a, R.id.wifi_strength_tip).endsWith("%"));
        return a;
    }

    static Fragment page(Activity a) {
        // Null when nothing is in the frame, and view() then throws.
        return a.getFragmentManager().findFragmentById(R.id.vlink_add_frame);
    }

    static View view(Activity a, int id) {
        return page(a).getView().findViewById(id);
    }

    static String text(Activity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    static void tap(Activity a, int id) {
        view(a, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int icon(Activity a) {
        // The resource id the signal icon's drawable was created from.
        return shadowOf(((ImageView) view(a, R.id.wifi_strength)).getDrawable()).getCreatedFromResId();
    }

    /** Next on the success page, then the naming step saves name; its result goes back to the page. */
    void nameSpeaker(LinkDeviceAddActivity a, String name) {
        tap(a, R.id.btn_connect_success_next);
        // The startActivityForResult request is recorded together with its Intent and request
        // code.
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AliasSettingActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("fromWPS", request.intent.getStringExtra("fromWPS"));
        AliasSettingActivity alias = Robolectric.buildActivity(AliasSettingActivity.class, request.intent).setup().get();
        assertEquals("Kitchen (" + speaker.address() + ")",
                ((TextView) alias.findViewById(R.id.valias_device)).getText().toString());
        ((EditText) alias.findViewById(R.id.valias_edit)).setText(name);
        alias.findViewById(R.id.valias_save).performClick();
        // The save must finish the alias activity before its result code and Intent are read.
        TestSupport.waitUntil(alias::isFinishing);
        assertEquals("setDeviceName:" + name, speaker.lastReceived());
        assertEquals(name, speaker.state.get("DeviceName"));
        // The alias result goes back to the success page, and idling lets it act on it.
        shadowOf(a).receiveResult(request.intent, shadowOf(alias).getResultCode(), shadowOf(alias).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Job 1: the success page

    @Test
    public void successPageShowsNetworkAndSignal_namingLeadsToTheAlexaPage() {
        // -80 dBm shows as 40% (2 × (-80 + 100)), with icon 004 and the weak-signal advice.
        speaker.state.put("RSSI", "-80");
        speaker.state.put("alexaLogin", "login");
        LinkDeviceAddActivity a = openSuccess();
        assertTrue(page(a) instanceof FragBLEConnSuccess);
        assertEquals("CONNECTED", text(a, R.id.easy_link_title));
        assertEquals("Device is connected to HomeNet successfully", text(a, R.id.vezlink_success_hinta));
        assertEquals("Current Wi-Fi strength of device: 40%", text(a, R.id.wifi_strength_tip));
        assertEquals(R.drawable.deviceaddflow_addsucess_004_default_an, icon(a));
        assertEquals(View.VISIBLE, view(a, R.id.wifi_strength_tip_wifiweak).getVisibility());
        // By the time the signal shows, the speaker has had two status requests and nothing else.
        assertEquals(List.of("getStatusEx", "getStatusEx"), speaker.received());

        nameSpeaker(a, "Kitchen Speaker");
        TestSupport.waitUntil(() -> page(a) instanceof FragAmazonAlexaReadyInfo);
        // The page names the speaker by the name just saved.
        assertEquals("Alexa is signed in on Kitchen Speaker.", text(a, R.id.vplain_text));
        assertEquals("getAlexaLoginStatus:ALEXA", speaker.lastReceived());
        tap(a, R.id.easy_link_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void namingADuerosSpeakerLeadsToTheDuerosPage() {
        // "dueros" sends naming on to FragDuerosReadyInfo instead of FragAmazonAlexaReadyInfo.
        speaker.state.put("assistant", "dueros");
        LinkDeviceAddActivity a = openSuccess();
        nameSpeaker(a, "Den");
        TestSupport.waitUntil(() -> page(a) instanceof FragDuerosReadyInfo);
        assertEquals("DuerOS is not signed in on Den yet.", text(a, R.id.vplain_text));
        assertTrue(speaker.lastReceived().startsWith("getDuerosLoginStatus:"));
        // getLatestDialog must be non-null here, so a dialog was shown during this flow and is
        // closed by the end.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void namingASpeakerWithoutAssistantFinishes() {
        // With an empty assistant, naming leads to no assistant page.
        speaker.state.put("assistant", "");
        LinkDeviceAddActivity a = openSuccess();
        nameSpeaker(a, "Den");
        assertTrue(a.isFinishing());
        // setDeviceName is still the last command, so no login-status query was sent.
        assertEquals("setDeviceName:Den", speaker.lastReceived());
    }

    @Test
    public void backOnTheSuccessPageFinishes() {
        LinkDeviceAddActivity a = openSuccess();
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void successPageThemed() {
        // Set before open so the page is built themed; @After clears it.
        config.ThemeFlags.altTheme = true;
        LinkDeviceAddActivity a = openSuccess();
        assertEquals("Your speaker has successfully connected.", text(a, R.id.vezlink_success_hinta));
        assertEquals(R.drawable.deviceaddflow_addsucess_006,
                shadowOf(((ImageView) view(a, R.id.img_hint)).getDrawable()).getCreatedFromResId());
        assertEquals(config.ThemeColors.buttonTextColor, ((TextView) view(a, R.id.btn_connect_success_next)).getCurrentTextColor());
    }

    // Job 2: the failed page

    @Test
    public void failedPageShowsTipsAndMessage_tryAgainGoesToThePasswordStep() {
        // The message extra becomes tip1.
        LinkDeviceAddActivity a = open("failed", "The speaker did not answer.");
        assertTrue(page(a) instanceof FragBLEConnFailed);
        assertEquals("WI-FI SETUP TIMEOUT", text(a, R.id.easy_link_title));
        assertEquals("UH OH!", text(a, R.id.txt_dev_add_failed));
        assertEquals("1. Please make sure the correct password is entered", text(a, R.id.tiptvv1));
        assertEquals("3. Please make sure the device is close to the router", text(a, R.id.tiptvv3));
        assertEquals("The speaker did not answer.", text(a, R.id.tip1));
        // The back arrow is hidden on this page.
        assertEquals(View.INVISIBLE, view(a, R.id.easy_link_back).getVisibility());
        assertEquals("Try Again", text(a, R.id.vtxt_retry));

        tap(a, R.id.vtxt_retry);
        assertEquals("Wi-Fi password", text(a, R.id.easy_link_title));
        assertEquals("Kitchen", text(a, R.id.vplain_text));
        // Only the launcher's status request: the failed page sends nothing.
        assertEquals(List.of("getStatusEx"), speaker.received());
    }

    @Test
    public void failedPageBackGoesToThePasswordStep_alternateWayToItsStep_cancelFinishes() {
        LinkDeviceAddActivity a = open("failed", null);
        // With no message, a default tip shows.
        assertEquals("Tap Next to try an alternate way of connecting your AllStream speaker.", text(a, R.id.tip1));
        // System back, not the hidden arrow, leads to the password step; idling lets the page
        // change.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wi-Fi password", text(a, R.id.easy_link_title));

        // A fresh launcher and page for each path, since each path leaves the previous page.
        a = open("failed", null);
        tap(a, R.id.vtxt_connect);
        assertEquals("Select your device", text(a, R.id.easy_link_title));

        a = open("failed", null);
        tap(a, R.id.vtxt_cancel);
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedPageThemed() {
        config.ThemeFlags.altTheme = true;
        LinkDeviceAddActivity a = open("failed", "The speaker did not answer.");
        assertEquals("CONNECTION FAILED", text(a, R.id.easy_link_title));
        assertEquals("Failed to connect to Wi-Fi network HomeNet, please try again.", text(a, R.id.tip1));
        // The themed layout has no tiptvv1, so view() returns null.
        assertNull(view(a, R.id.tiptvv1));
        assertEquals(config.ThemeColors.secondaryText, ((TextView) view(a, R.id.vtxt_cancel)).getCurrentTextColor());
        assertEquals(config.ThemeColors.pageBackgroundColor, ((ColorDrawable) page(a).getView().getBackground()).getColor());
        // In the themed layout vtxt_connect carries "Try Again" and leads to device selection.
        assertEquals("Try Again", text(a, R.id.vtxt_connect));
        tap(a, R.id.vtxt_connect);
        assertEquals("Select your device", text(a, R.id.easy_link_title));
    }

    // Rules

    @Test
    public void signalPercentPicksTheIconAndTheWeakAdviceAtFiftyOrBelow() {
        // Each case is {RSSI, percent, icon, advice}. The percent is 2 × (dBm + 100) kept within
        // 0–100: -84 gives 32, -40 gives 120 then 100, and -105 gives -10 then 0. -75/-74 mark the
        // advice cut at 50 vs 52, and -67/-66 mark the icon cut at 66 vs 68.
        Object[][] cases = {
                {"-84", "32%", R.drawable.deviceaddflow_addsucess_003_default_an, View.VISIBLE},
                {"-75", "50%", R.drawable.deviceaddflow_addsucess_004_default_an, View.VISIBLE},
                {"-74", "52%", R.drawable.deviceaddflow_addsucess_004_default_an, View.INVISIBLE},
                {"-67", "66%", R.drawable.deviceaddflow_addsucess_004_default_an, View.INVISIBLE},
                {"-66", "68%", R.drawable.deviceaddflow_addsucess_005_default_an, View.INVISIBLE},
                {"-40", "100%", R.drawable.deviceaddflow_addsucess_005_default_an, View.INVISIBLE},
                {"-105", "0%", R.drawable.deviceaddflow_addsucess_003_default_an, View.VISIBLE}};
        for (Object[] c : cases) {
            speaker.state.put("RSSI", (String) c[0]);
            // Each case opens a fresh launcher and page against the same speaker, with the RSSI
            // updated.
            LinkDeviceAddActivity a = openSuccess();
            assertEquals("Current Wi-Fi strength of device: " + c[1], text(a, R.id.wifi_strength_tip));
            // The dBm goes in the message so that a failure names its case.
            assertEquals(c[0] + " dBm", c[2], icon(a));
            assertEquals(c[0] + " dBm", c[3], view(a, R.id.wifi_strength_tip_wifiweak).getVisibility());
        }
    }

    /** A device already renamed skips the naming step: with an alias it goes to Alexa, else finishes. */
    @Test
    public void alexaLoginStateDecidesThePage() {
        // "not login" and "expired" both give the not-signed-in text.
        String[][] cases = {{"login", "Alexa is signed in on Den."}, {"not login", "Alexa is not signed in on Den yet."},
                {"expired", "Alexa is not signed in on Den yet."}};
        for (String[] c : cases) {
            speaker.state.put("alexaLogin", c[0]);
            LinkDeviceAddActivity a = openSuccess();
            // Name and alias are set directly on the device item, so Next skips naming.
            a.getDeviceItem().name = a.getDeviceItem().alias = "Den";
            tap(a, R.id.btn_connect_success_next);
            TestSupport.waitUntil(() -> page(a) instanceof FragAmazonAlexaReadyInfo);
            assertEquals(c[1], text(a, R.id.vplain_text));
            // No naming activity was started.
            assertNull(shadowOf(a).peekNextStartedActivity());
        }

        LinkDeviceAddActivity a = openSuccess();
        a.getDeviceItem().name = "Den";
        a.getDeviceItem().alias = "";
        tap(a, R.id.btn_connect_success_next);
        // A name with an empty alias makes Next finish the activity.
        assertTrue(a.isFinishing());

        LinkDeviceAddActivity down = openSuccess();
        down.getDeviceItem().name = down.getDeviceItem().alias = "Den";
        // The speaker stops after the signal was read, so only the login-status query fails.
        speaker.stop();
        tap(down, R.id.btn_connect_success_next);
        TestSupport.waitUntil(() -> page(down) instanceof FragAmazonAlexaReadyInfo);
        assertEquals("Alexa is not signed in on Den yet.", text(down, R.id.vplain_text));
        // A failed query still opens the page with the not-signed-in text, and also shows a
        // "Failed" toast.
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
    }
}
