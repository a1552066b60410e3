/*
 * Shows the current speaker's play queue by sending getPlayQueue and turning the JSON answer into
 * lines in the inherited list. The title starts as the generic queue title and changes to the
 * queue's name when the answer has one.
 */
package com.galsaza.view.pagesmsccenter;

import android.os.Bundle;

import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.PlaybackController;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;
import com.galsaza.view.pagesmsccontent.SimplePageActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The current speaker's play queue (getPlayQueue): its name and tracks, the playing one marked. */
public class CurrPlayListActivity extends SimplePageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.play_queue_title);
        DeviceItem device = WAApplication.instance.currentDevice;
        // With no current speaker nothing is sent, so the page keeps its title and an empty list.
        if (device == null) {
            return;
        }
        PlaybackController.send(device.ip, "getPlayQueue", new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject queue = new JSONObject(((HttpResponse) object).content);
                    // optString returns an empty string when name is absent, so the generic title
                    // stays in that case.
                    if (!queue.optString("name").isEmpty()) {
                        titleView.setText(queue.getString("name"));
                    }
                    JSONArray tracks = queue.getJSONArray("tracks");
                    List<String> lines = new ArrayList<>();
                    for (int i = 0; i < tracks.length(); i++) {
                        // The playing track is the one whose position equals index, and optInt
                        // gives 0 when index is missing, so the first track is marked then. For
                        // index 2 in a five-track queue, the third line gets the play mark in
                        // front.
                        lines.add((i == queue.optInt("index") ? "▶ " : "") + tracks.getString(i));
                    }
                    showItems(lines);
                } catch (Exception e) {
                    // Any parse failure, such as a missing tracks array, puts the exception text
                    // in the title and shows no list.
                    titleView.setText(e.toString());
                }
            }
        });
    }
}
