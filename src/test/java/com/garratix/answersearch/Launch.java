/*
 * Starts the app's launcher activity under Robolectric and lets three seconds of main-looper time
 * pass. If that activity started another in that time, it follows that one hop and starts it too.
 * It then prints the simple class name of the activity on screen, followed by the resource entry
 * name and view class of every view with an ID in its content tree.
 */
package com.garratix.answersearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

// Runs the app in Robolectric from the manifest's launcher: mvn -q test -Dtest=Launch
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = start(intent);
        // Moves the main looper's clock forward three seconds, so delayed tasks due within that
        // time run now instead of after a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // This is null when nothing was started, and the launcher activity is kept; only one hop
        // is followed.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = start(next);
        }
        System.out.println("On screen: " + activity.getClass().getSimpleName());
        // The first child of android.R.id.content is the root of whatever the activity set as its
        // content view.
        print(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    /**
     * The intent must name an explicit component, since its class name is loaded by reflection;
     * setup() then takes the activity through create, start, resume and visible.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
        // Views without an ID are not printed, but their children are still visited depth-first
        // below.
        if (view.getId() != View.NO_ID) {
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId())
                    + " (" + view.getClass().getSimpleName() + ")");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
