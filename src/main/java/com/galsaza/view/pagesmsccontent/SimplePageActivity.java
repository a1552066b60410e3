/*
 * Base activity for list pages: onCreate inflates the shared layout and binds the title, list and
 * back button. Subclasses call super first, then set the title and pass lines to showItems.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AllStream.R;

import java.util.List;

/** The plainest page: a title bar with back, and a list of lines. */
public class SimplePageActivity extends Activity {
    protected TextView titleView;
    protected ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_simple_page);
        titleView = findViewById(R.id.vpage_title);
        listView = findViewById(R.id.vpage_list);
        findViewById(R.id.vpage_back).setOnClickListener(v -> finish());
    }

    /**
     * Each call sets a new adapter, so the list shows only the latest items, and an empty list
     * shows an empty page.
     */
    protected void showItems(List<String> items) {
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }
}
