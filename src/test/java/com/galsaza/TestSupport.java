/*
 * Polling helpers for Robolectric tests whose answers arrive on other threads. waitUntil
 * repeatedly runs the main looper's due tasks and sleeps briefly until a condition holds or 8
 * seconds of wall time pass. nowPlaying asks StatusSync to poll the current device inside that
 * loop and reads the play view's labels once the title matches.
 */
package com.galsaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.StatusSync;

import java.util.function.BooleanSupplier;

/** Runs the main looper until an HTTP answer has arrived; reads what the play view shows. */
public class TestSupport {

    public static void waitUntil(BooleanSupplier done) {
        // The deadline is wall-clock time, not the looper's clock, so slow HTTP answers count
        // against it.
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle() runs only tasks that are due now and never advances the clock; callers that
            // need delayed tasks call idleFor inside their condition.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background threads time to deliver answers that post back
                // to the main looper.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after success runs whatever the last check's answer posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polls the current speaker until the launcher's play view shows title; gives its "title / artist / album". */
    public static String nowPlaying(Activity activity, String title) {
        View view = activity.findViewById(R.id.vplay_container);
        waitUntil(() -> {
            // Polls on every check, so the title changes as soon as the speaker reports the new
            // song.
            StatusSync.getInstance().poll(WAApplication.instance.currentDevice, null);
            return ((TextView) view.findViewById(R.id.vsong_name)).getText().toString().equals(title);
        });
        // For the demo track this would give "Blue in Green / Miles Davis / Kind of Blue".
        return title + " / " + ((TextView) view.findViewById(R.id.vsinger_name)).getText()
                + " / " + ((TextView) view.findViewById(R.id.vsong_album)).getText();
    }
}
