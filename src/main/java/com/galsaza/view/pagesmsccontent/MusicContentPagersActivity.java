package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.deviceapi.DeviceCommands;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceStatus;
import com.galsaza.service.DeviceManager2;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

/**
 * The launcher: connects to the speaker at the configured address (the Intent's "speaker" extra
 * overrides the default) and makes it the current device. With a "linkStep" extra ("success" or
 * "failed") it then opens the add-speaker activity at that Wi-Fi setup result page.
 */
public class MusicContentPagersActivity extends Activity {
    public static final String EXTRA_SPEAKER = "speaker";

    TextView deviceNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_music_content_pagers);
        deviceNameView = (TextView) findViewById(R.id.vdevice_name);
        String address = getIntent().getStringExtra(EXTRA_SPEAKER);
        if (address == null) {
            address = getString(R.string.speaker_address);
        }
        connect(address);
    }

    void connect(final String address) {
        deviceNameView.setText(getString(R.string.speaker_connecting, address));
        DeviceCommands.getDeviceStatusByAddress(address, new DeviceCommands.StatusCallback() {
            @Override
            public void onStatus(String content, DeviceStatus status) {
                DeviceItem item = DeviceItem.fromStatus(address, status);
                DeviceManager2.getInstance().addDevice(item);
                WAApplication.instance.currentDevice = item;
                deviceNameView.setText(item.name);
                if (getIntent().hasExtra(LinkDeviceAddActivity.EXTRA_STEP)) {
                    startActivity(new Intent(MusicContentPagersActivity.this, LinkDeviceAddActivity.class)
                            .putExtras(getIntent()));
                }
            }

            @Override
            public void onError(Throwable e) {
                deviceNameView.setText(getString(R.string.speaker_not_found, address));
            }
        });
    }
}
