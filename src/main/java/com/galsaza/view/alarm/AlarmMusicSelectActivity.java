/*
 * Hosts the content pages for choosing an alarm's music and turns the choice into an activity
 * result.
 */
package com.galsaza.view.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galsaza.AllStream.R;
import com.galsaza.model.alarm.AlarmMusicItem;
import com.galsaza.view.pagesmsccontent.FragNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

/**
 * Picks what the current speaker's alarm plays: the content pages open in alarm mode in
 * R.id.vfrag (the page that the launching Intent names, else the Rhapsody home), and the item chosen there is the result (extras source, title, url, index).
 */
public class AlarmMusicSelectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_alarm_music_select);
        // Back closes without setResult, so the caller gets RESULT_CANCELED.
        findViewById(R.id.vback).setOnClickListener(v -> finish());
        String page = getIntent().getStringExtra(MusicContentPagersActivity.EXTRA_PAGE);
        // The launching Intent goes to openPage along with the page name.
        MusicContentPagersActivity.openPage(this, page == null ? "rhapsody" : page, getIntent());
    }

    public void onMusicSelected(AlarmMusicItem item) {
        // The url and index extras come straight from item.info's c and f.
        setResult(RESULT_OK, new Intent().putExtra("source", item.source).putExtra("title", item.title)
                .putExtra("url", item.info.c).putExtra("index", item.info.f));
        // Finishing right away hands the result back to the caller.
        finish();
    }

    /**
     * Empties the fragment back stack of the R.id.vfrag container.
     */
    public void clearBackStack() {
        FragNavigator.clearBackStack(this, R.id.vfrag);
    }
}
