/*
 * Hosts the add-speaker steps as single pages swapped in one frame. onCreate keeps the app's
 * current device, which the text steps name, then opens the first step from the intent. goToStep
 * can be called later to move on, and each step replaces the last without a back-stack entry. The
 * back key goes to the page's own onBackClick when the page has the shared nav bar.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragPlainPage;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.views.FragBLEConnFailed;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.views.FragBLEConnSuccess;
import com.skin.LocalizedStrings;

/**
 * Adding a speaker: one step page at a time in R.id.vlink_add_frame, for the current speaker. The
 * Intent's "linkStep" ("success" or "failed") picks the first step, "message" the failed page's text.
 * The phone's back key is the page's back.
 */
public class LinkDeviceAddActivity extends Activity {
    public static final String EXTRA_STEP = "linkStep";
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Only the password and select steps show a plain text page; success and failed get their BLE
     * result pages.
     */
    public enum LinkStep {
        LINK_BLE_PWD, LINK_DIRECT_SELECT_DEVICE, LINK_BLE_SUCCESS, LINK_BLE_FAILED
    }

    private DeviceItem deviceItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_link_device_add);
        deviceItem = WAApplication.instance.currentDevice;
        String step = getIntent().getStringExtra(EXTRA_STEP);
        // equals is called on the literals, so a missing extra (null) causes no error. It falls
        // through to LINK_BLE_PWD, as does any unknown value.
        goToStep("success".equals(step) ? LinkStep.LINK_BLE_SUCCESS
                : "failed".equals(step) ? LinkStep.LINK_BLE_FAILED : LinkStep.LINK_BLE_PWD);
    }

    public DeviceItem getDeviceItem() {
        return deviceItem;
    }

    public void goToStep(LinkStep step) {
        switch (step) {
            case LINK_BLE_SUCCESS:
                showFragment(new FragBLEConnSuccess(), false);
                break;
            case LINK_BLE_FAILED:
                FragBLEConnFailed failed = new FragBLEConnFailed();
                // The message is read from the intent each time this step is shown, and is null
                // without the extra.
                failed.setMessage(getIntent().getStringExtra(EXTRA_MESSAGE));
                showFragment(failed, false);
                break;
            case LINK_BLE_PWD:
                // deviceItem must be non-null, meaning a current device existed when onCreate ran,
                // or this throws.
                showFragment(FragPlainPage.of(LocalizedStrings.getString("adddevice_step_ble_pwd"), deviceItem.name), false);
                break;
            case LINK_DIRECT_SELECT_DEVICE:
                showFragment(FragPlainPage.of(LocalizedStrings.getString("adddevice_step_select_device"), deviceItem.name), false);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Fragment page = getFragmentManager().findFragmentById(R.id.vlink_add_frame);
        // Nav-bar pages handle back themselves (a FragPlainPage ends the activity). Other pages
        // get the default, which finishes the activity when nothing is on the back stack.
        if (page instanceof FragEasyLinkBackBase) {
            ((FragEasyLinkBackBase) page).onBackClick();
        } else {
            super.onBackPressed();
        }
    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .replace(R.id.vlink_add_frame, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Lets the commit run after the state is saved, so a late step change does not throw, at
        // the risk of the change being lost on restore.
        transaction.commitAllowingStateLoss();
    }
}
