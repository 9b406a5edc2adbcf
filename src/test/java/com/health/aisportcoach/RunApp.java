package com.health.aisportcoach;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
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

    /** The TV's network: Wi-Fi connected (on), or no network at all (off), as ConnectivityManager reports it. */
    public static void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setActiveNetworkInfo(wifi);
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

    /** The texts a view shows (views that are not visible left out). */
    public static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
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
            wifi(true);
            settle(1000);
            System.out.println("application: " + app.getClass().getName() + ", server setting: "
                    + com.health.aisportcoach.base.MApplication.getInstance().getServerUrl() + ", player from the server's config: "
                    + com.health.player.util.PlayerConfigUtil.getPlayerType());
            Intent intent = launcherIntent(app);
            // -Drun.behind=true: after the trial check closes a screen, call its onCreated as the tests do and follow
            // the screens it opens (at most run.hops of them)
            int hops = Boolean.getBoolean("run.behind") ? Integer.getInteger("run.hops", 2) : 0;
            for (int hop = 0; intent != null; hop++) {
                shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                        android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                Activity a = Robolectric.buildActivity(cls, intent).setup().get();
                settle(1500);
                System.out.println("screen: " + cls.getName() + (a.isFinishing() ? " (finished)" : "") + ", toasts: " + toasts());
                if (hop >= hops) {
                    break;
                }
                ShadowToast.reset();
                ReflectionHelpers.callInstanceMethod(BaseActivity.class, a, "onCreated",
                        ReflectionHelpers.ClassParameter.from(Bundle.class, null));
                Intent next = null;
                for (int t = 0; t < 100 && next == null; t++) {
                    settle(100);
                    next = shadowOf(app).getNextStartedActivity();
                }
                System.out.println("  behind the check it shows: " + texts(a.getWindow().getDecorView()).replaceAll("\\s+", " ")
                        + "\n  toasts: " + toasts() + "\n  it opens: " + (next == null ? "nothing" : next.getComponent().getClassName()));
                ShadowToast.reset();
                intent = next;
            }
        }
    }
}
