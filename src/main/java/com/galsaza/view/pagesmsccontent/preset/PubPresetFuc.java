/*
 * Asks the current speaker for its presets and shows them as a numbered list. On a pick, it sends
 * one setPreset command with the chosen key and the queue's fields from PresetAlbumsParams. Either
 * request ends in a toast if it fails, and only the store shows a success toast. Without a current
 * device nothing is asked and nothing is shown.
 */
package com.galsaza.view.pagesmsccontent.preset;

import android.app.AlertDialog;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetAlbumsParams;
import com.galsaza.service.PlayService;
import com.galsaza.service.PlaybackController;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;
import com.skin.LocalizedStrings;

import org.json.JSONArray;

/**
 * Stores a queue under one of the current speaker's preset keys: the user picks the key from the
 * speaker's list of presets, and the speaker keeps the queue's name, source, URL and cover.
 */
public class PubPresetFuc {

    public void doPresetAlbums(final PresetAlbumsParams params) {
        final DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) {
            return;
        }
        // The answer's content must be a JSON array with one object per preset key, in key order.
        PlaybackController.send(device.ip, "getPresetInfo", new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONArray presets = new JSONArray(((HttpResponse) object).content);
                    String[] names = new String[presets.length()];
                    for (int i = 0; i < names.length; i++) {
                        String name = presets.getJSONObject(i).optString("name");
                        // Rows are numbered from 1, and an unnamed preset shows the preset_Empty
                        // text, e.g. the second entry with no name becomes "2. " plus that text.
                        names[i] = (i + 1) + ". " + (name.isEmpty() ? LocalizedStrings.getString("preset_Empty") : name);
                    }
                    // The dialog's row index starts at 0 and the key at 1, so tapping the third
                    // row stores under key 3.
                    new AlertDialog.Builder(params.activity)
                            .setTitle(LocalizedStrings.getString("preset_Preset"))
                            .setItems(names, (dialog, which) -> store(device, which + 1, params))
                            .show();
                } catch (Exception e) {
                    // Content that is not a JSON array, or an entry that is not an object, lands
                    // here and ends in the same fail toast as a failed request.
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                WAApplication.instance.showToast(params.activity, true, LocalizedStrings.getString("preset_Fail"));
            }
        });
    }

    /**
     * The last field, 1 for a radio queue and 0 otherwise, is not encoded on its own, only as part
     * of the whole argument.
     */
    void store(DeviceItem device, int key, final PresetAlbumsParams params) {
        // each field is encoded, then the whole argument once more: the speaker decodes the command before it splits it at ':'
        String command = "setPreset:" + PlayService.enc(key + ":" + PlayService.enc(params.queueName) + ":" + PlayService.enc(params.source) + ":"
                + PlayService.enc(params.queueUrl) + ":" + PlayService.enc(params.coverUrl) + ":" + (params.isRadio ? 1 : 0));
        PlaybackController.send(device.ip, command, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                WAApplication.instance.showToast(params.activity, true, LocalizedStrings.getString("preset_Done"));
            }

            @Override
            public void onFailure(Exception e) {
                WAApplication.instance.showToast(params.activity, true, LocalizedStrings.getString("preset_Fail"));
            }
        });
    }
}
