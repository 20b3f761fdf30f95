/*
 * Checks the launch path. App.launch yields a SplashActivity that finishes once the main looper
 * has idled 500 ms, after which LoginActivity follows. A splash started with
 * FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes at once and starts nothing.
 */
package com.belvetec.ang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        App.reset();
    }

    @Test
    public void splashGivesWayToLoginAfterHalfASecond() throws Exception {
        Activity splash = App.launch();
        assertTrue(splash instanceof SplashActivity);
        assertFalse(splash.isFinishing());
        // idleFor runs only the main-looper tasks due within 500 ms, so the splash's hand-over
        // delay must not exceed that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(splash.isFinishing());
        LoginActivity login = App.next(LoginActivity.class);
        assertEquals(login.getString(R.string.login_change_btn_tips), login.binding.tvTitle.getText().toString());
    }

    @Test
    public void broughtToFrontFromRecentsOnlyFinishes() {
        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(splash.isFinishing());
        // A full second of idling gives any delayed start time to run, so a null here means none
        // was scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
