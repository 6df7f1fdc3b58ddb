package com.dorromex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waiting for the app under Robolectric's paused main looper. */
public final class Screens {

    private Screens() {
    }

    /**
     * Waits for the app to start its next activity, as the device would, and brings that one up.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> expected, long timeoutMillis) {
        // A one-slot array, so the lambda can hand back the intent it took.
        Intent[] started = new Intent[1];
        waitUntil("an activity to start", timeoutMillis,
                () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Fails at once on a different activity rather than waiting on.
        if (!started[0].getComponent().getClassName().equals(expected.getName()))
            throw new AssertionError("started " + started[0].getComponent().getClassName() + ", not " + expected.getName());
        // Built from the started intent, so its extras reach the new activity.
        return (T) Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /**
     * Runs the main looper (and its clock, so delayed posts fire) until the condition holds,
     * while the app's own threads (HTTP, AsyncTask, timers) go on; fails after timeoutMillis.
     */
    public static void waitUntil(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Each round advances the looper clock 50 ms. The timeout runs on the wall clock, so
            // it can span more looper time than its length.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            try {
                // A short sleep lets the app's background threads make progress between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
