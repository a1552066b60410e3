/*
 * Shows the speaker of the static connectionInfo, lets the user edit its name and sends the name
 * to the speaker over HTTP. On an "OK" answer the local DeviceItem takes the name and the activity
 * finishes with a result that depends on where it was opened from. Any other answer, or a failed
 * request, shows a toast and keeps the screen open.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ConnectionInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.HttpRequests;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;
import com.skin.LocalizedStrings;

/**
 * The naming step: names the speaker of connectionInfo ({@code setDeviceName:<name>}). Opened from
 * device setup (extra "fromWPS"), it answers resultCode 2 with the extra "Alexa" or "DUEROS" when the
 * speaker has that voice assistant; otherwise RESULT_OK. Back cancels.
 */
public class AliasSettingActivity extends Activity {
    /**
     * Must be set before the activity starts: onCreate reads connectionInfo.device without a null
     * check.
     */
    public static ConnectionInfo connectionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_alias_setting);
        final DeviceItem device = connectionInfo.device;
        ((TextView) findViewById(R.id.valias_title)).setText(LocalizedStrings.getString("alias_title"));
        ((TextView) findViewById(R.id.valias_device)).setText(device.name + " (" + device.ip + ")");
        final EditText edit = (EditText) findViewById(R.id.valias_edit);
        // Starts from the current name, so the user edits it rather than typing it anew.
        edit.setText(device.name);
        findViewById(R.id.valias_back).setOnClickListener(v -> finish());
        Button save = (Button) findViewById(R.id.valias_save);
        save.setText(LocalizedStrings.getString("alias_save"));
        // The text is read and trimmed at tap time, so the latest edit is what gets sent.
        save.setOnClickListener(v -> save(device, edit.getText().toString().trim()));
    }

    void save(final DeviceItem device, final String name) {
        // Uri.encode turns spaces and non-ASCII text into %xx, which HttpRequests.quote keeps, so
        // the name is not encoded twice.
        HttpRequests.get("http://" + device.ip + "/httpapi.asp?command=setDeviceName:" + Uri.encode(name),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        // Only a body of exactly "OK" counts; anything else goes through onFailure
                        // with the body as the message.
                        if (!"OK".equals(((HttpResponse) object).content)) {
                            onFailure(new Exception(((HttpResponse) object).content));
                            return;
                        }
                        // Both name and alias change only after the speaker has accepted the name.
                        device.name = name;
                        device.alias = name;
                        String assistant = device.status.assistant;
                        // Code 2 is answered only for launches from setup; otherwise the assistant
                        // makes no difference.
                        boolean fromSetup = getIntent().hasExtra("fromWPS");
                        if (fromSetup && "alexa".equals(assistant)) {
                            setResult(2, new Intent().putExtra("Alexa", true));
                        } else if (fromSetup && "dueros".equals(assistant)) {
                            setResult(2, new Intent().putExtra("DUEROS", true));
                        } else {
                            setResult(RESULT_OK, new Intent());
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        WAApplication.instance.showToast(AliasSettingActivity.this, true,
                                LocalizedStrings.getString("adddevice_Fail"));
                    }
                });
    }
}
