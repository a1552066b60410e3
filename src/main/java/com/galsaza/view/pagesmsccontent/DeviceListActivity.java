/*
 * Lists the speakers that DeviceManager2 has registered, one line each in the form name (address,
 * role), using the inherited title and list.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;

import com.galsaza.AllStream.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager2;

import java.util.ArrayList;
import java.util.List;

/** The registered speakers: name, address and role. */
public class DeviceListActivity extends SimplePageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.device_list_title);
        List<String> lines = new ArrayList<>();
        // The list is read once at creation, so speakers added later appear only when the page is
        // opened again.
        for (DeviceItem item : DeviceManager2.getInstance().getDevices()) {
            lines.add(item.name + " (" + item.ip + ", " + item.role + ")");
        }
        showItems(lines);
    }
}
