package com.evvero.shat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The host's part of a phone, for the tests and the start: launches the app and follows what it starts. */
public class AppHost {

    /** Starts the app from its launcher intent and returns the activity in front. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A phone always has a native library folder; Fresco's SoLoader needs one
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(Robolectric.buildActivity(MainActivity.class, launcher).setup().get());
    }

    /** Starts each activity that the given one started, in turn, and returns the last. */
    public static Activity follow(Activity from) throws Exception {
        shadowOf(from.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return from;
        }
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return follow(Robolectric.buildActivity(type, next).setup().get());
    }
}
