package com.health.aisportcoach;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.health.aisportcoach.base.BaseActivity;
import com.health.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The program's start on this machine: Robolectric is the app's host. main() starts the stand-in server, then runs
 * {@link Launch}: the Application made from the manifest, the launcher activity started from its intent filter, and
 * what the screen shows printed (toasts, the activity on top, whether it finished).
 */
public class RunApp {
    public static void main(String[] args) throws Exception {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        StandInServer.startOnce(Integer.getInteger("standin.port", StandInServer.DEFAULT_PORT));
        Result r = new JUnitCore().run(Launch.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** The launcher activity of the app's manifest. */
    public static Intent launcherIntent(Application app) {
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveActivity(i, 0);
        return i.setClassName(app, ri.activityInfo.name);
    }

    /** Lets the app's background work and main-thread posts run for the given time. */
    public static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Runs a screen behind the trial check: builds it (BaseActivity's check shows its toast and closes it), then
     * calls its onCreated itself and lets its work run.
     */
    public static <T extends Activity> T behind(Class<T> cls, Intent intent) throws InterruptedException {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        ReflectionHelpers.callInstanceMethod(BaseActivity.class, a, "onCreated",
                ReflectionHelpers.ClassParameter.from(Bundle.class, null));
        settle(300);
        return a;
    }

    /** Waits (letting the main looper run) until the condition holds, at most the given time. */
    public static boolean await(long ms, java.util.function.BooleanSupplier cond) throws InterruptedException {
        for (long t = 0; t < ms && !cond.getAsBoolean(); t += 50) {
            settle(50);
        }
        return cond.getAsBoolean();
    }

    /** The texts of the toasts shown so far (custom toast views included). */
    public static List<String> toasts() {
        List<String> out = new ArrayList<>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            out.add(t.getView() != null ? texts(t.getView()) : ShadowToast.getTextOfLatestToast());
        }
        return out;
    }

    public static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String s = texts(((ViewGroup) v).getChildAt(i));
                b.append(b.length() > 0 && !s.isEmpty() ? " " : "").append(s);
            }
        }
        return b.toString();
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    public static class Launch {
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());
            settle(1000);
            System.out.println("server setting: " + com.health.aisportcoach.base.MApplication.getInstance().getServerUrl());
            System.out.println("player from the server's config: " + com.health.player.util.PlayerConfigUtil.getPlayerType());
            Intent launcher = launcherIntent(app);
            System.out.println("launcher: " + launcher.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
            try (ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, launcher)) {
                Activity a = c.setup().get();
                settle(1500);
                System.out.println("toasts: " + toasts());
                System.out.println("on top: " + a.getClass().getName() + (a.isFinishing() ? " (finished)" : ""));
                Intent next = shadowOf(app).getNextStartedActivity();
                System.out.println("started next: " + (next == null ? "nothing" : next.getComponent().getClassName()));
            }
        }
    }
}
