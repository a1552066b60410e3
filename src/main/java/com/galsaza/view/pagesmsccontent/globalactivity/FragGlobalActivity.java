/*
 * Shows a simple list page under the global page title, listing the requested type and the current
 * speaker's name. titleView and showItems come from SimplePageActivity.
 */
package com.galsaza.view.pagesmsccontent.globalactivity;

import android.os.Bundle;

import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.SimplePageActivity;

import java.util.ArrayList;
import java.util.List;

/** The global page of the current speaker, opened with the page type it should show. */
public class FragGlobalActivity extends SimplePageActivity {
    public static final String EXTRA_TYPE = "type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.global_page_title);
        List<String> lines = new ArrayList<>();
        // A missing type extra shows as type 0. For example, an intent with type 3 lists "type 3"
        // then the speaker's name; with no current device, only the type line is listed.
        lines.add("type " + getIntent().getIntExtra(EXTRA_TYPE, 0));
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device != null) {
            lines.add(device.name);
        }
        showItems(lines);
    }
}
