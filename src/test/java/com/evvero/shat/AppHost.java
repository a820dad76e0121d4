package com.evvero.shat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvero.shat.base.BaseActivity;
import com.evvero.shat.internal.ShatLib;
import com.evvero.shat.preference.Cogwheel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

/** The host's part of a phone, for the tests and the start: launches the app and follows what it starts. */
public class AppHost {

    /** The threads that ran before the app was last started. */
    private static Set<Thread> before = new HashSet<>();

    /** Starts the app, as a new process, from its launcher intent and returns the activity in front. */
    public static Activity launch() throws Exception {
        before = new HashSet<>(Thread.getAllStackTraces().keySet());
        Application app = RuntimeEnvironment.getApplication();
        // A phone always has a native library folder; Fresco's SoLoader needs one
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        BaseActivity.cogwheel = null;
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(Robolectric.buildActivity(MainActivity.class, launcher).setup().get());
    }

    /** Starts each activity that the given one started, in turn, and returns the last; one that finished ends first. */
    public static Activity follow(Activity from) throws Exception {
        shadowOf(from.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return from;
        }
        if (from.isFinishing()) {
            getInstrumentation().callActivityOnPause(from);
            getInstrumentation().callActivityOnStop(from);
            getInstrumentation().callActivityOnDestroy(from);
        }
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return follow(Robolectric.buildActivity(type, next).setup().get());
    }

    /** The preferences as the app opens them. */
    public static Cogwheel preferences() {
        return new Cogwheel(RuntimeEnvironment.getApplication(), new ShatLib().getPrefPass());
    }

    /** A profile saved as CreationActivity saves a new one, with the given coins. */
    public static void saveProfile(String name, int avatar, long coins) {
        Cogwheel cog = preferences();
        cog.save("lishi", 0L);
        cog.save("gaurda", 1);
        cog.save("rooma", 1);
        cog.save("sent", 0);
        cog.save("recved", 0);
        cog.save("okan", coins);
        cog.save("namae", name);
        cog.save("avdianxin", avatar);
    }

    /** The texts of the visible views under the given one, in order (an AppMsg shows in the decor view). */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /** The texts on the activity's screen, after idling the main looper. */
    public static List<String> texts(Activity activity) {
        idle();
        return texts(activity.getWindow().getDecorView());
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the threads the app started, then runs what they posted to the main thread. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            idle();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                    thread.join(5000);
                }
            }
        }
        idle();
    }

    /** The row at the given position of the list found under root, after idling and laying the list out. */
    public static View row(View root, int list, int position) {
        idle();
        RecyclerView recycler = root.findViewById(list);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        recycler.layout(0, 0, 1080, recycler.getMeasuredHeight());
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }
}
