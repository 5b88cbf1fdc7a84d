/*
 * Starts the app's launcher activity under Robolectric and prints its visible view tree with ids
 * and texts. It then runs the main looper for about three seconds and prints the first screen that
 * activity started, if any. The activity class is read from the launch intent, not named in the
 * code.
 */
package com.vallerix.proj;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.os.Looper;

import java.time.Duration;

/**
 * Run by Launcher (not a test: Surefire skips the name): starts the manifest's MAIN/LAUNCHER
 * activity, prints its view tree, lets the app run for a few seconds and prints the screen it moves
 * on to.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The intent's component names the class. asSubclass fails if that class is not an
        // Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the lifecycle through create, start and resume, so the views are laid out
        // before printing.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        print(activity);
        // Each of the 30 rounds advances the paused main looper by 100 ms and then sleeps 100 ms.
        // Together they give about 3 s of looper time, and at least 3 s of real time for
        // background threads to post back.
        for (int i = 0; i < 30; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // Takes a started intent recorded by the shadow. It is null when the activity started
        // nothing.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            Class<? extends Activity> nextCls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            print(Robolectric.buildActivity(nextCls, next).setup().get());
        }
    }

    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws when the id has no resource name, such as an id made
                // at runtime. The line is then printed without a name.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                // an id with no resource name
            }
        }
        // Only TextViews (and subclasses such as Button) with non-empty text get their text
        // printed, in quotes.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level down adds two spaces of indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
