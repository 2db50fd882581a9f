/*
 * Checks SplashActivity's timed hand-off to MainActivity by moving the main looper's clock forward
 * instead of waiting. The tests show that nothing starts after one second, and that MainActivity
 * has started and the splash is finishing by three seconds. A recreate during the wait still gives
 * exactly one start, and pressing back before the timer means MainActivity never starts.
 */
package com.garratix.answersearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startsMainActivityOnlyWhenTheTimerRunsOut() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The content's first child is a TextView that shows the app name.
        TextView shown = (TextView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(splash.getString(R.string.app_name), shown.getText().toString());
        ShadowActivity shadow = shadowOf(splash);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadow.getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Three seconds have passed in all, so the delay lies after the first second and no later
        // than the third.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent started = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void turningTheScreenStartsMainActivityOnce() {
        // The controller is kept so the activity can be recreated halfway through the wait, as a
        // screen rotation would.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Starts are read from the application, not the activity, because recreate replaces the
        // activity instance. Starts made by either instance show up here.
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(MainActivity.class.getName(),
                application.getNextStartedActivity().getComponent().getClassName());
        // A second start, one from each instance, would not be null here.
        assertNull(application.getNextStartedActivity());
    }

    @Test
    public void backFinishesTheSplashAndMainActivityNeverStarts() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        // Five seconds is well past the timer, so a start that back failed to cancel would have
        // shown up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
