/*
 * Walks the same splash-then-login launch as LaunchTest but asserts nothing, only printing what
 * each screen shows.
 */
package com.belvetec.ang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user does from the launcher, with the server stand-in, and prints each screen that shows.
 * Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Activity splash = App.launch();
        show(splash);
        // Idling 500 ms lets the splash hand over to login before App.next looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        show(App.next(LoginActivity.class));
    }

    private static void show(Activity activity) {
        System.out.println(activity.getClass().getSimpleName() + ": "
                + App.texts(activity.findViewById(android.R.id.content)));
    }
}
