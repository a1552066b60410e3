package com.galsaza;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.stubs.SpeakerStandIn;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of the start (README): starts the speaker stand-in at the address the app's
 * setting names (or -Dspeaker=host:port), launches the app's activity and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        String address = System.getProperty("speaker", RuntimeEnvironment.getApplication().getString(R.string.speaker_address));
        SpeakerStandIn speaker = new SpeakerStandIn(System.getProperty("speakerName", "Living Room"), "uuid-living-room")
                .start(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicContentPagersActivity.class)
                    .putExtra(MusicContentPagersActivity.EXTRA_SPEAKER, address);
            MusicContentPagersActivity activity = Robolectric.buildActivity(MusicContentPagersActivity.class, intent).setup().get();
            TextView name = activity.findViewById(R.id.vdevice_name);
            TestSupport.waitUntil(() -> !name.getText().toString().startsWith("Connecting"));
            System.out.println("---- screen ----");
            print(activity.getWindow().getDecorView(), "");
            System.out.println("---- speaker received: " + speaker.received());
        } finally {
            speaker.stop();
        }
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
